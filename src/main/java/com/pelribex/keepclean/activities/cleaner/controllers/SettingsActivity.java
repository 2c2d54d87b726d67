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
import androidx.preference.PreferenceInflater;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import app.cleaner.listeners.AggressiveFilterChangeListener;
import app.cleaner.listeners.OnDailyCleanChangeListener;

import com.pelribex.keepclean.R;

import kotlin.jvm.internal.Intrinsics;

public final class SettingsActivity extends AppCompatActivity {

	// preference listeners are set in the fragment below
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Uses replace rather than add, so a recreated activity swaps out the restored fragment
		// instead of stacking a second settings list on top of it.
		transaction.replace(R.id.layout, new SettingsFragment(), null);
		transaction.commit();
	}

	public static final class SettingsFragment extends PreferenceFragmentCompat {
		public static final int DEFAULT_ARG = 0;

		@Override
        public void onCreatePreferences(Bundle bundle, String str) {
			PreferenceManager preferenceManager = getPreferenceManager();
			if (preferenceManager == null) {
				throw new RuntimeException("This should be called after super.onCreate.");
			}
			Context context = requireContext();
			PreferenceScreen preferenceScreen = getPreferenceManager().mPreferenceScreen;
			// While this flag is set, defaults written during inflation collect in one shared
			// editor instead of being committed one by one. The editor is applied once below.
			preferenceManager.mNoCommit = true;
			PreferenceInflater preferenceInflater = new PreferenceInflater(context, preferenceManager);
			XmlResourceParser xml = context.getResources().getXml(R.xml.preferences);
			Preference inflated;
			try {
				inflated = preferenceInflater.inflate(xml, preferenceScreen);
			} finally {
				xml.close();
			}
			// The root element of preferences.xml must be a PreferenceScreen, or this cast throws
			// ClassCastException.
			PreferenceScreen inflate2 = (PreferenceScreen) inflated;
			inflate2.onAttachedToHierarchy(preferenceManager);

			// Apply the editor, if there is one (inflating the XML may have
			// created one)
			SharedPreferences.Editor editor = preferenceManager.mEditor;
			if (editor != null) {
				editor.apply();
			}

			boolean result = false;
			preferenceManager.mNoCommit = false;

			Preference oldScreen = preferenceManager.mPreferenceScreen;
			// Only a different screen detaches the old one and marks preferences as present.
			// Message 1 is queued only when none is pending, so repeated calls post it once.
			if (inflate2 != oldScreen) {
				if (oldScreen != null) {
					oldScreen.onDetached();
				}
				preferenceManager.mPreferenceScreen = inflate2;
				result = true;
			}
			if (result) {
				mHavePrefs = true;
				if (mInitDone && !mHandler.hasMessages(1)) {
					mHandler.obtainMessage(1).sendToTarget();
					return;
				}
				return;
			}
			return;
		}

		// preference listeners
		@Override
		public void onActivityCreated(Bundle bundle) {
			super.onActivityCreated(bundle);
			// enable the options menu
			if (!mHasMenu) {
				// The flag keeps the menu from being invalidated again on every call.
				mHasMenu = true;
				if (isAdded() && !mHidden) {
					mHost.onSupportInvalidateOptionsMenu();
				}
			}
			Preference findPreference = findPreference("aggressive");
			// This throws if the key "aggressive" or "dailyclean" is missing from preferences.xml.
			Intrinsics.checkNotNull(findPreference);
            Preference findPreference2;
			findPreference.setOnPreferenceChangeListener(
				new AggressiveFilterChangeListener(this));
			findPreference2 = findPreference("dailyclean");
			Intrinsics.checkNotNull(findPreference2);
			findPreference2.setOnPreferenceChangeListener(
				new OnDailyCleanChangeListener(this));
		}
	}
}
