/*
 * Keeps the background schedule in step with the daily clean switch, using the settings fragment
 * only as the context for WorkManager. The work is keyed by one unique name, so switching on twice
 * never queues two jobs, and switching off removes whichever one is queued.
 */
package app.cleaner.listeners;

import androidx.preference.Preference;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import app.cleaning.core.DailyCleanWorker;

import com.pelribex.keepclean.activities.cleaner.controllers.SettingsActivity;

import java.util.concurrent.TimeUnit;

/**
 * Change hook for the daily clean switch: on schedules the clean once a day as unique work, off
 * cancels it. The change is always kept.
 */
public final class OnDailyCleanChangeListener implements Preference.OnPreferenceChangeListener {
   public static final String WORK_NAME = "DailyClean";
   public final SettingsActivity.SettingsFragment fragment;

   public OnDailyCleanChangeListener(SettingsActivity.SettingsFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final boolean onPreferenceChange(Preference preference, Object newValue) {
      WorkManager workManager = WorkManager.getInstance(fragment.requireContext());
      // Boolean.TRUE.equals treats null or any non-Boolean value as off.
      if (Boolean.TRUE.equals(newValue)) {
         PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(DailyCleanWorker.class, 1, TimeUnit.DAYS).build();
         // KEEP leaves an already scheduled job and its timing alone instead of restarting the
         // one-day period.
         workManager.enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, request);
      } else {
         workManager.cancelUniqueWork(WORK_NAME);
      }
      return true;
   }
}
