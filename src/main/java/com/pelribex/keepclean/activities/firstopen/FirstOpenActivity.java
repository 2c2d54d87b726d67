package com.pelribex.keepclean.activities.firstopen;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.onboarding.SlideOneFragment;
import app.onboarding.SlideThreeFragment;
import app.onboarding.SlideTwoFragment;
import app.onboarding.TermsFragment;

import com.pelribex.keepclean.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class FirstOpenActivity extends AppCompatActivity {
	public final Fragment firstPage = new TermsFragment();
	public final Fragment secondPage = new SlideOneFragment();
	public final Fragment thirdPage = new SlideTwoFragment();
	public final Fragment fourthPage = new SlideThreeFragment();
	public final FragmentManager fragmentManager = this.getSupportFragmentManager();

	@Override
	public void attachBaseContext(Context newBase) {
		super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_firsttime);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// Pages are added in reverse order, each in its own transaction, and every page but "1" is
		// hidden. The commits run in order, so page "1" is added last, sits on top and is the only
		// one visible. The tags "1" to "4" let pages be found by tag.
		// A recreated activity has its pages back from the fragment manager: none is added then.
		if (savedInstanceState == null) {
		fragmentManager.beginTransaction().add(R.id.firsttime_container, fourthPage, "4").hide(fourthPage).commit();
		fragmentManager.beginTransaction().add(R.id.firsttime_container, thirdPage, "3").hide(thirdPage).commit();
		fragmentManager.beginTransaction().add(R.id.firsttime_container, secondPage, "2").hide(secondPage).commit();
		fragmentManager.beginTransaction().add(R.id.firsttime_container, firstPage, "1").commit();
		}
	}

	@Override
	public void onBackPressed() {
		// back is ignored during the first-open flow
	}

}
