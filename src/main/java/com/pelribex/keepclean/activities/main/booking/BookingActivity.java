/*
 * Runs a three-step booking screen in which a form, a services and a finished fragment share one
 * container and are switched by hiding the visible one and showing another. The bottom navigation
 * drives each switch through showFragment, which relies on currentFragment to know what to hide
 * and passes the service and address from the launching intent to the fragment it shows. Back, the
 * back arrow and the toolbar Up button each choose between closing the screen and popping the
 * fragment back stack.
 */
package com.pelribex.keepclean.activities.main.booking;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.booking.details.BookingDetailsFragment;
import app.booking.details.BookingFragment;
import app.booking.details.FinishedFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pelribex.keepclean.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class BookingActivity extends AppCompatActivity {

    public final Fragment formFragment     = new BookingDetailsFragment();
    public final Fragment serviceFragment  = new BookingFragment();
    public final Fragment detailsFragment  = new FinishedFragment();
    public final FragmentManager fragmentManager   = getSupportFragmentManager();
    /**
     * Starts at the form because onCreate adds the form as the only fragment left visible.
     */
    public Fragment currentFragment        = formFragment;
    public String service, address;
    public BottomNavigationView bottomNavigation;
    public BottomNavigationView.OnNavigationItemSelectedListener onItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Returning true marks the tapped item as selected; an unknown id returns false and
            // the selection stays as it was.
            switch (item.getItemId()) {
                case R.id.bottom_navigation__details:
                    showFragment(BookingActivity.this,formFragment, "Booking Details");
                    return true;
                case R.id.bottom_navigation__services:
                    showFragment(BookingActivity.this,serviceFragment, "Booking Services");
                    return true;
                case R.id.bottom_navigation__schedule:
                    showFragment(BookingActivity.this,detailsFragment, "Booking Success");
                    return true;
            }
            return false;
        }
    };

    /**
     * With a reselection listener set, tapping the already selected item no longer calls the
     * selection listener, so showFragment does not run again.
     */
    public BottomNavigationView.OnNavigationItemReselectedListener onItemReselectedListener = new BottomNavigationView.OnNavigationItemReselectedListener() {
        @Override
        public void onNavigationItemReselected(@NonNull MenuItem item) {

        }
    };

    /**
     * Hide and show share one transaction, so the switch happens in a single commit. If fragment
     * is already the current one, it is hidden and shown again and stays visible. currentFragment
     * is updated before the commit runs, so a quick second call still hides the right fragment.
     */
    public static void showFragment(BookingActivity bookingActivity, Fragment fragment, String tab) {
        FragmentTransaction fragmentTransaction = bookingActivity.fragmentManager.beginTransaction();
        fragmentTransaction.hide(bookingActivity.currentFragment);
        fragmentTransaction.show(fragment);
        fragmentTransaction.commit();
        bookingActivity.currentFragment = fragment;
        Bundle bundle = new Bundle();
        bundle.putString("service",bookingActivity.service);
        bundle.putString("address",bookingActivity.address);
        fragment.setArguments(bundle);
        bookingActivity.setToolbarTitle(tab);
    }

    public final void setToolbarTitle(String title) {
        // Before setSupportActionBar there is no support action bar and nothing happens; onCreate
        // sets the toolbar before the first call.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        int count = getSupportFragmentManager().getBackStackEntryCount();
        Log.e("Count Fragment:", String.valueOf(count));
        // In this file only the form transaction goes on the back stack, so the count is normally
        // 1. Popping that entry would remove the form and leave only hidden fragments in the
        // container, so back closes the screen instead.
        if (count == 0) {
            finish();
        } else if (count == 1) {
            finish();
        } else {
            // Entries above the first are popped one at a time, and the title falls back to
            // "KeepClean".
            getSupportFragmentManager().popBackStack();
            setToolbarTitle("KeepClean");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setToolbarTitle("Details");

        bottomNavigation = findViewById(R.id.bottom_navigation_details);
        bottomNavigation.setOnNavigationItemSelectedListener(onItemSelectedListener);
        bottomNavigation.setOnNavigationItemReselectedListener(onItemReselectedListener);

        // Every bottom-navigation item starts disabled, so taps on the bar do not switch fragments
        // until an item is enabled.
        for (int i = 0; i < bottomNavigation.getMenu().size(); i++) {
            bottomNavigation.getMenu().getItem(i).setEnabled(false);
        }

        // As in the first-open flow, fragments are added in reverse, and all but the form are
        // hidden. Only the form transaction goes on the back stack.
        // A recreated activity has them back from the fragment manager: none is added then.
        if (savedInstanceState == null) {
        fragmentManager.beginTransaction().add(R.id.details_container, detailsFragment, "3").hide(detailsFragment).commit();
        fragmentManager.beginTransaction().add(R.id.details_container, serviceFragment, "2").hide(serviceFragment).commit();
        fragmentManager.beginTransaction().add(R.id.details_container, formFragment, "1").addToBackStack("Details Form").commit();
        }

        TextView title = findViewById(R.id.title_service);
        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry extras: getExtras returns null otherwise and this line
        // throws; a missing key only gives a null string.
        service = bundle.getString("service");
        address = bundle.getString("address");
        title.setText(service);
        Bundle args = new Bundle();
        args.putString("service",service);
        args.putString("address",address);
        formFragment.setArguments(args);
        // With more than one back-stack entry, the visible fragment is taken from the container
        // rather than assumed to be the form.
        if (fragmentManager.getBackStackEntryCount() > 1) {
            currentFragment = fragmentManager.findFragmentById(R.id.details_container);
        }
        RelativeLayout backArrow = findViewById(R.id.back_arrow);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow goes through onBackPressed, so it follows the same count rules as
                // the system back button.
                onBackPressed();
            }
        });
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // getFragmentManager returns the framework fragment manager, which is separate from
            // the support manager holding the booking fragments and the "Details Form" entry, so
            // this count does not include that entry.
            if (getFragmentManager().getBackStackEntryCount() > 0) {
                getFragmentManager().popBackStack();
                setToolbarTitle("KeepClean");
            } else {
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
