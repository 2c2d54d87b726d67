/*
 * Tests three settings in SettingsActivity's preference fragment. Ticking aggressive shows a
 * dialog listing the extra folders. dailyclean enqueues, then cancels, a one-day periodic
 * DailyCleanWorker job. theme sets the night mode that the next Cleaner applies. setUp clears
 * Cleaner's static preference cache and creates the providers so that WorkManager is available,
 * then finds the fragment in R.id.layout.
 */
package com.pelribex.keepclean.activities.cleaner.controllers;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import app.cleaning.core.DailyCleanWorker;

import com.pelribex.keepclean.AppTestSupport;
import com.pelribex.keepclean.R;
import com.pelribex.keepclean.activities.Cleaner;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private ActivityController<SettingsActivity> settings;
    private SettingsActivity.SettingsFragment fragment;

    @Before
    public void setUp() {
        Cleaner.preferences = null;
        AppTestSupport.startProviders();
        settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        fragment = (SettingsActivity.SettingsFragment) settings.get().getSupportFragmentManager().findFragmentById(R.id.layout);
    }

    @Test
    public void tickingAggressiveShowsTheFoldersItAdds() {
        Preference aggressive = fragment.findPreference("aggressive");
        // The first click ticks the box and opens the explanation dialog.
        aggressive.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // The dialog text ends with the aggressive folder list.
        assertTrue(message, message.endsWith("[LOST.DIR, cache, temp]"));
        dialog.dismiss();
        aggressive.performClick();
        // Unticking shows no new dialog: the latest dialog is still the dismissed one.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void dailyCleanOnEnqueuesTheDailyJobAndOffCancelsIt() throws Exception {
        Preference daily = fragment.findPreference("dailyclean");
        WorkManager workManager = WorkManager.getInstance(fragment.requireContext());
        daily.performClick();
        // The job is enqueued as unique work named DailyClean and is not yet finished.
        WorkInfo info = workManager.getWorkInfosForUniqueWork("DailyClean").get().get(0);
        assertFalse(info.getState().isFinished());
        assertTrue(info.getTags().contains(DailyCleanWorker.class.getName()));
        String id = info.getId().toString();
        // The interval is read straight from WorkManager's stored WorkSpec, on a separate thread
        // whose result is waited for.
        long interval = Executors.newSingleThreadExecutor().submit(() -> ((WorkManagerImpl) workManager)
                .getWorkDatabase().workSpecDao().getWorkSpec(id).intervalDuration).get();
        // A one-day repeat: 86,400,000 ms.
        assertEquals(TimeUnit.DAYS.toMillis(1), interval);
        daily.performClick();
        // The second click cancels the same unique work.
        assertEquals(WorkInfo.State.CANCELLED, workManager.getWorkInfosForUniqueWork("DailyClean").get().get(0).getState());
    }

    @Test
    public void themeChoiceSetsCleanersNightModeInANewProcess() {
        ListPreference theme = fragment.findPreference("theme");
        String[] themes = fragment.getResources().getStringArray(R.array.themes);
        theme.setValue(themes[1]);
        // Only destroyed activities are left out of the night mode's recreation
        settings.pause().stop().destroy();
        // themes[1] gives MODE_NIGHT_NO in a new Cleaner.
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, newCleaner());
        theme.setValue(themes[2]);
        // Still NO: Cleaner reads the theme through its static cached preferences, which still
        // hold the earlier value.
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, newCleaner());
        Cleaner.preferences = null;
        // Once the cache is cleared, the next Cleaner picks up themes[2] and sets MODE_NIGHT_YES.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, newCleaner());
        // The default night mode is process-wide static state, so it is reset for the tests that
        // follow.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    /**
     * Creates and destroys a Cleaner, then returns the default night mode it left behind.
     */
    private static int newCleaner() {
        Robolectric.buildActivity(Cleaner.class).create().destroy();
        return AppCompatDelegate.getDefaultNightMode();
    }
}
