/*
 * Puts a preference fragment into the R.id.layout container. The fragment builds its screen from
 * R.xml.preferences and then attaches change listeners to the "aggressive" and "dailyclean"
 * preferences, each listener given the fragment itself. The listeners can only be attached after
 * onCreatePreferences has inflated the XML, and the fragment lifecycle runs that before
 * onActivityCreated.
 */
package com.pelribex.keepclean.activities.cleaner.controllers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import app.cleaner.listeners.AggressiveFilterChangeListener;
import app.cleaner.listeners.OnDailyCleanChangeListener;

import com.pelribex.keepclean.R;

public final class SettingsActivity extends AppCompatActivity {

	// preference listeners are set in the fragment below
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// replace removes any fragment already in the container before adding the new one, so the
		// container holds one settings fragment after the commit.
		transaction.replace(R.id.layout, new SettingsFragment(), null);
		transaction.commit();
	}

	public static final class SettingsFragment extends PreferenceFragmentCompat {
		public static final int DEFAULT_ARG = 0;

		@Override
        public void onCreatePreferences(Bundle bundle, String str) {
			addPreferencesFromResource(R.xml.preferences);
		}

		// preference listeners
		@Override
		public void onActivityCreated(Bundle bundle) {
			super.onActivityCreated(bundle);
			// enable the options menu
			setHasOptionsMenu(true);
			// Both keys must exist in the preferences XML: findPreference returns null for an
			// unknown key, and the listener call would then throw.
			Preference findPreference = findPreference("aggressive");
            Preference findPreference2;
			findPreference.setOnPreferenceChangeListener(
				new AggressiveFilterChangeListener(this));
			findPreference2 = findPreference("dailyclean");
			findPreference2.setOnPreferenceChangeListener(
				new OnDailyCleanChangeListener(this));
		}
	}
}
