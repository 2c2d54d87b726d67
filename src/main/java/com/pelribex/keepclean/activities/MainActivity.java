/*
 * Hosts three pages (home tabs, account and about) as fragments stacked in main_container, and
 * switches between them by hiding and showing them rather than replacing them. onCreate loads the
 * stored user and contact, sends users without an account ID to login, requests location and
 * passes the saved address to home. It then sizes the container to the screen height and adds the
 * pages on first creation. After that it enqueues a periodic network-bound work request, fetches
 * appointments for the contact, and starts update checks and an ad load. Menu items and the back
 * button both change the shared currentFragment, which must always match the visible page because
 * showFragment hides it on the next switch.
 */
package com.pelribex.keepclean.activities;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.Logger;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.impl.WorkContinuationImpl;
import androidx.work.impl.WorkManagerImpl;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.pelribex.keepclean.R;
import com.pelribex.keepclean.activities.main.LoginActivity;
import com.pelribex.keepclean.services.BackgroundService;

import app.helpers.LoadingDialog;
import app.helpers.AppointmentUtils;
import app.helpers.LocationHelper;
import app.helpers.UpdateChecker;
import app.helpers.InAppUpdateListener;
import app.database.DatabaseHelper;
import app.net.ApiRequestTask;
import app.ads.NativeAdLoader;
import app.main.AboutFragment;
import app.main.AccountFragment;
import app.main.TabsFragment;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    /**
     * These instances are used on first creation; after recreation onCreate replaces them with the
     * fragments the manager restored under tags "1", "2" and "3".
     */
    public Fragment homeFragment = new TabsFragment();
    public Fragment accountFragment =  new AccountFragment();
    public Fragment aboutFragment = new AboutFragment();

    // FragmentManager used to switch between fragments
    public final FragmentManager fragmentManager = getSupportFragmentManager();
    /**
     * ll and height fix main_container to the full display height in pixels. They are rebuilt
     * before each menu-driven page switch.
     */
    public LinearLayout.LayoutParams ll;
    public int height;
    public Fragment currentFragment = homeFragment;
    public LoadingDialog loadingDialog;
    /**
     * An empty ID means no user is stored. It decides whether the account item opens the page or
     * the login screen.
     */
    public String accountId;
    /**
     * Stays "" when the user query has no row or no contact column, and an empty contact skips the
     * appointment fetch.
     */
    public String contact="";
    public FrameLayout frameLayout;
    public WorkManager workManager;

    /**
     * currentFragment must always be the fragment on screen, because the next switch passes it to
     * hide. Every switch hides the ad placeholder, and only onCreate shows it again.
     */
    public final void showFragment(Fragment fragment, String title)
    {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.hide(currentFragment);
        fragmentTransaction.show(fragment);
        // The title names the back stack entry. Popping it undoes this hide/show pair, which is
        // how onBackPressed returns to the previous page.
        fragmentTransaction.addToBackStack(title);
        fragmentTransaction.commit();
        currentFragment = fragment;
        // Hidden here on every switch; only onCreate sets it visible again.
        findViewById(R.id.fl_adplaceholder).setVisibility(View.GONE);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 530 is handled. Any result other than RESULT_OK is logged and followed by
        // recheckForUpdate.
        if (requestCode == 530) {
            if (resultCode == RESULT_OK) {
            } else {
                Log.d("Update flow failed! Result code", String.valueOf(resultCode));
                // Optionally check again for an update
                UpdateChecker updateChecker = new UpdateChecker(this);
                updateChecker.recheckForUpdate();
            }
        }
    }

    @Override
    public void onBackPressed()
    {
            int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
            // With a count of 1, currentFragment is reset to homeFragment before the call below.
            // With larger counts it becomes the page that the pop shows again.
            if (backStackCount == 0) {
                // With nothing on the back stack, the default back behavior runs.
                super.onBackPressed();
            } else if (backStackCount == 1) {
                currentFragment = homeFragment;
                FragmentManager fragmentManager =getSupportFragmentManager();
                fragmentManager.popBackStack();
            } else {
                FragmentManager fragmentManager =getSupportFragmentManager();
                // The immediate pop updates the fragments' hidden flags before findShownFragment
                // reads them. An asynchronous pop would leave the old page still showing at that
                // point.
                fragmentManager.popBackStackImmediate();
                currentFragment = findShownFragment();
            }

    }

    /** The one of the three pages that is not hidden. */
    public final Fragment findShownFragment() {
        // The search order is home, account, about. If all three are hidden, home is returned.
        for (Fragment fragment : new Fragment[]{homeFragment, accountFragment, aboutFragment}) {
            if (!fragment.isHidden()) {
                return fragment;
            }
        }
        return homeFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState != null) {
            // A recreated activity gets its pages back from the fragment manager, as they were.
            homeFragment = fragmentManager.findFragmentByTag("1");
            accountFragment = fragmentManager.findFragmentByTag("2");
            aboutFragment = fragmentManager.findFragmentByTag("3");
            currentFragment = findShownFragment();
        }

        // Creating a database helper instance
        DatabaseHelper databaseHelper = new DatabaseHelper(this);

        // The contact is read from the first row only. If the column index is -1, contact keeps
        // its "" default.
        accountId = databaseHelper.getUserId();
        Cursor cursor = databaseHelper.getUser(databaseHelper.getUserId());
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int contactIndex = cursor.getColumnIndex("contact");
                if(contactIndex >= 0)
                    contact = cursor.getString(contactIndex);
            }

            // Close the cursor to release resources
            cursor.close();
        }


        // Login is started, but this activity is not finished, so the rest of onCreate still runs
        // with the empty ID.
        if(accountId.isEmpty())
        {
            startActivity(new Intent(this, LoginActivity.class));
        }
        LocationHelper locationHelper = new LocationHelper(this);
        locationHelper.requestLocation();

        Bundle bundle = new Bundle();
        // Pass the saved address to the home fragment
        SharedPreferences locationPreferences = getSharedPreferences("location", Context.MODE_PRIVATE);
        // If no address was saved, the home page gets a null "address" argument.
        String address = locationPreferences.getString("address", null);
        bundle.putString("address", address);
        homeFragment.setArguments(bundle);
        // getSize gives the display size in pixels; only the height is kept, in the height field.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        height = size.y;

        frameLayout = (FrameLayout) findViewById(R.id.main_container);
        ll=new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,height);
        frameLayout.setLayoutParams(ll);

        // Only on first creation; after recreation the fragment manager restores the three pages
        // and their hidden state itself.
        if (savedInstanceState == null) {
        //Add about Fragment
        FragmentTransaction facf = fragmentManager.beginTransaction();
        // Tags "3", "2" and "1" mark about, account and home. Home is added last and is the only
        // one not passed to hide, which matches currentFragment starting as homeFragment.
        facf.add(R.id.main_container, aboutFragment, "3");
        facf.hide(aboutFragment);
        facf.commit();

        //Add account Fragment
        FragmentTransaction faf = fragmentManager.beginTransaction();
        faf.add(R.id.main_container, accountFragment, "2");
        faf.hide(accountFragment);
        faf.commit();

        //Add home Fragment
        FragmentTransaction fhf = fragmentManager.beginTransaction();
        fhf.add(R.id.main_container, homeFragment, "1");
        fhf.commit();
        }
        // WorkManagerImpl.getInstance returns null when WorkManager has not been initialized, and
        // that case is turned into this exception.
        WorkManagerImpl workManagerImpl = WorkManagerImpl.getInstance();
        if (workManagerImpl == null) {
            throw new IllegalStateException("WorkManager is not initialized properly.  The most likely cause is that you disabled WorkManagerInitializer in your manifest but forgot to call WorkManager#initialize in your Application#onCreate or a ContentProvider.");
        }
        workManager = workManagerImpl;

        Constraints.Builder builder = new Constraints.Builder();
        builder.setRequiredNetworkType(NetworkType.CONNECTED);
        Constraints constraints = builder.build();
        PeriodicWorkRequest.Builder workAppointment =
                new PeriodicWorkRequest.Builder(BackgroundService.class, 5, TimeUnit.MINUTES);
        workAppointment.addTag("AppointmentsSync");
        workAppointment.setConstraints(constraints);

        // Linear backoff of 10 seconds, kept within WorkManager's limits
        TimeUnit unit = TimeUnit.MILLISECONDS;
        // The same bounds WorkManager applies, from 10 s up to 5 h (18000000 ms). Here 10000 ms
        // converts to 10000, which is neither above the maximum nor below the minimum, so the
        // backoff is 10000 ms. A value under the minimum would only warn and keep the 10000
        // default.
        long backoffDelay = 10000L;
        long toMillis = unit.toMillis(10000L);
        if (toMillis > 18000000L) {
            Logger.get().warning("WorkSpec", "Backoff delay duration exceeds maximum value");
            toMillis = 18000000L;
        }
        if (toMillis < 10000L) {
            Logger.get().warning("WorkSpec", "Backoff delay duration less than minimum value");
        } else {
            backoffDelay = toMillis;
        }
        workAppointment.setBackoffCriteria(BackoffPolicy.LINEAR, backoffDelay, TimeUnit.MILLISECONDS);

        PeriodicWorkRequest appointmentWork = workAppointment.build();
        // As unique work under this name with KEEP, any work already enqueued under the same name
        // is left in place, so each onCreate does not add another copy. The cast relies on
        // workManager being the WorkManagerImpl fetched above.
        new WorkContinuationImpl((WorkManagerImpl) workManager, "SYNC_APPOINTMENTS_WORK_NAME", ExistingWorkPolicy.KEEP,
                Collections.singletonList(appointmentWork), null).enqueue();
        try {
            // The fetch does not hold up onCreate; its result arrives later. A JSON error is
            // caught and printed, and onCreate then continues.
            if(!contact.isEmpty())
            {
                // Only fetchAppointments can throw the JSONException, while it builds the request
                // body.
                fetchAppointments(contact, this, new ApiRequestTask.OnResultListener() {
                    @Override
                    public void onResult(JSONArray appointments) {
                // A null array reaches the listener as well, so it is checked before use.
                if(appointments!=null)
                {
                    int size2 =appointments.length();
                }
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        // Set the title and turn off the action bar's default options
        if ((getSupportActionBar()) != null) {
            // Only after setSupportActionBar does getSupportActionBar return the toolbar-backed
            // bar, so this block must stay after that call.
            getSupportActionBar().setTitle("KeepClean");
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowCustomEnabled(false);
        }

        // onPause dismisses this dialog, so it depends on onCreate having reached this line.
        this.loadingDialog = new LoadingDialog(this);


        // Check for an app update
        UpdateChecker checker = new UpdateChecker(this);
        checker.checkForUpdate();

        AppointmentUtils.getFirebaseToken(this);
        NativeAdLoader adLoader = new NativeAdLoader(this);
        adLoader.loadNativeAd();

        findViewById(R.id.fl_adplaceholder).setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id)
        {
            case R.id.account:
                // Before the account page is shown, the container is reset to the full-height
                // params.
                if(!accountId.isEmpty()) {
                    ll=new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,height);
                    frameLayout.setLayoutParams(ll);
                    showFragment(accountFragment, "Account Details");
                }
                else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                return true;
            case R.id.share:
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "Please Try out this great App, KeepClean. An App for all your cleaning services!\n https://play.google.com/store/apps/details?id=com.pelribex.keepclean";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                try {
                    // The chooser is wrapped in a try block. If no activity can take it, the
                    // ActivityNotFoundException is dropped and the item still counts as handled.
                    startActivity(Intent.createChooser(shareIntent, "Select an action"));
                } catch (ActivityNotFoundException exception) {
                }
                return true;
            case R.id.about_us:
                ll=new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,height);
                frameLayout.setLayoutParams(ll);
                showFragment(aboutFragment, "About Us");
                return true;
        }
        // Unknown items return false, so other menu handlers can process them.
        return false;
    }


    @Override
    public void onPause() {
        super.onPause();

        loadingDialog.dismiss();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String permissions[], int[] grantResults) {

        switch (requestCode) {
            // Code 123 is the location request. A grant repeats requestLocation, and a denial
            // shows a toast. This code is not passed to super; any other code is.
            case 123: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 0) {

                } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission is granted. Continue the action or workflow
                    // in your app.
                    LocationHelper locationHelper = new LocationHelper(this);
                    locationHelper.requestLocation();
                } else {
                    Toast.makeText(this, "Please allow Location in settings to be able to use app", Toast.LENGTH_SHORT).show();
                }
                return;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        UpdateChecker updateChecker = new UpdateChecker(this);
        // On every resume, update info is fetched again. InAppUpdateListener gets the result on
        // the main thread through TaskExecutors.MAIN_THREAD.
        Task<AppUpdateInfo> updateInfoTask = updateChecker.appUpdateManager.getAppUpdateInfo();
        InAppUpdateListener updateListener = new InAppUpdateListener(updateChecker);
        updateInfoTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, updateListener);
    }
    /**
     * Sends {"get_appointment_info":{"user_contact":contact}} to the responder URL. The listener
     * gets the task's result on the main thread, so the caller does not wait for it.
     */
    public void fetchAppointments(String contact, Context context, ApiRequestTask.OnResultListener listener) throws JSONException {
        JSONObject userObject = new JSONObject();

        final JSONObject objectToSend = new JSONObject();

        userObject.put("user_contact", contact);
        // For example, contact "abc" produces the body
        // {"get_appointment_info":{"user_contact":"abc"}}.
        objectToSend.put("get_appointment_info", userObject);

        ApiRequestTask appointmentTask = new ApiRequestTask(context);
        appointmentTask.type = "appointments";
        appointmentTask.body = objectToSend.toString();
        // The target URL is the responder string resource, read through the context that was
        // passed in, not this activity.
        appointmentTask.url = context.getResources().getString(R.string.responder);
        appointmentTask.resultListener = listener;
        appointmentTask.execute(new Void[0]);
    }
}
