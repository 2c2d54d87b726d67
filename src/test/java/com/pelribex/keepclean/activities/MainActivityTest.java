/*
 * Tests MainActivity's toolbar, tabs, ad slot, scheduled appointment sync, and the menu that
 * switches between the home, account, and about pages, including across recreate. Every test gets
 * the providers and a running BackendServer from start, which stop shuts down. The first test
 * inserts a user with an access token; the second has none and sees LoginActivity. syncWork reads
 * the unique sync work, and idle runs pending main-looper work so that fragment transactions
 * commit before visibility checks.
 */
package com.pelribex.keepclean.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.android.material.tabs.TabLayout;
import com.pelribex.keepclean.AppTestSupport;
import com.pelribex.keepclean.R;
import com.pelribex.keepclean.activities.main.LoginActivity;

import app.database.DatabaseHelper;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    BackendServer server;

    @Before
    public void start() throws Exception {
        AppTestSupport.startProviders();
        server = AppTestSupport.startServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void mainScreenMenuAndSyncWork() throws Exception {
        // A user row with an access token, so the Account item shows the account page instead of
        // starting login.
        ContentValues user = new ContentValues();
        user.put("id", "u1");
        user.put("firstname", "Ann");
        user.put("contact", "0712345678");
        user.put("access_token", "t");
        new DatabaseHelper(ApplicationProvider.getApplicationContext()).getWritableDatabase().insert("user", null, user);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals("KeepClean", activity.getSupportActionBar().getTitle());
        TabLayout tabs = activity.findViewById(R.id.result_tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Services", tabs.getTabAt(0).getText());
        assertEquals("Appointments", tabs.getTabAt(1).getText());
        FrameLayout ad = activity.findViewById(R.id.fl_adplaceholder);
        assertEquals(View.VISIBLE, ad.getVisibility());
        // The ad placeholder's first child is a TextView labelled "Advertisement".
        assertEquals("Advertisement", ((TextView) ad.getChildAt(0)).getText());

        // Exactly one sync is enqueued under the unique name, tagged AppointmentsSync.
        List<WorkInfo> work = syncWork();
        assertEquals(1, work.size());
        assertTrue(work.get(0).getTags().contains("AppointmentsSync"));
        // KEEP: a second start leaves the one scheduled sync in place
        Robolectric.buildActivity(MainActivity.class).setup();
        // The same work id before and after the second start shows the existing work was kept
        // rather than replaced.
        assertEquals(work.get(0).getId(), syncWork().get(0).getId());
        assertEquals(1, syncWork().size());

        // Account, then back home
        shadow.clickMenuItem(R.id.account);
        idle();
        assertTrue(activity.accountFragment.isVisible());
        assertFalse(activity.homeFragment.isVisible());
        // Back from Account returns to the home page.
        activity.onBackPressed();
        idle();
        assertTrue(activity.homeFragment.isVisible());
        assertFalse(activity.accountFragment.isVisible());

        shadow.clickMenuItem(R.id.share);
        // Share starts a chooser wrapping the actual send intent, which carries the app's message.
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Please Try out this great App, KeepClean."));

        shadow.clickMenuItem(R.id.about_us);
        idle();
        View about = activity.aboutFragment.getView();
        assertTrue(activity.aboutFragment.isVisible());
        // The version line joins the version name and version code with " - ".
        assertEquals("1.0 - 22", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
        about.findViewById(R.id.legal).performClick();
        Intent view = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The legal link opens the policy page on the same port as the BackendServer.
        assertEquals("http://localhost:8765/policy", view.getDataString());

        // About, Account, back to About, Account again: only Account shows
        shadow.clickMenuItem(R.id.account);
        idle();
        activity.onBackPressed();
        idle();
        // Back from Account returns to the page it came from, here About, not home.
        assertTrue(activity.aboutFragment.isVisible());
        shadow.clickMenuItem(R.id.account);
        idle();
        // Opening Account from About hides About, so only one page shows.
        assertFalse(activity.aboutFragment.isVisible());

        // Recreated, as on a rotation: the same three pages, Account still shown, the menu working
        activity = controller.recreate().get();
        // Recreate restores the three page fragments without adding duplicates, and keeps Account
        // on top.
        assertEquals(3, activity.getSupportFragmentManager().getFragments().size());
        assertTrue(activity.accountFragment.isVisible());
        shadowOf(activity).clickMenuItem(R.id.about_us);
        idle();
        assertTrue(activity.aboutFragment.isVisible());
        assertFalse(activity.accountFragment.isVisible());
    }

    @Test
    public void accountWithoutUserOpensLogin() {
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // With no user row, starting MainActivity already opens LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        shadow.clickMenuItem(R.id.account);
        idle();
        // The Account item opens LoginActivity again instead of showing the account page.
        assertEquals(LoginActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertFalse(activity.accountFragment.isVisible());
    }

    static List<WorkInfo> syncWork() throws Exception {
        // get() blocks until WorkManager returns the WorkInfo list for the unique name.
        return WorkManager.getInstance(ApplicationProvider.getApplicationContext()).getWorkInfosForUniqueWork("SYNC_APPOINTMENTS_WORK_NAME").get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
