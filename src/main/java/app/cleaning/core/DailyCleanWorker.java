/*
 * Runs the junk clean when WorkManager fires the daily job, building a fresh JunkCleaner so the
 * current settings and whitelist apply.
 */
package app.cleaning.core;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * The daily clean scheduled by the "dailyclean" setting: the same clean as the scan button.
 */
public final class DailyCleanWorker extends Worker {
   public DailyCleanWorker(Context context, WorkerParameters params) {
      super(context, params);
   }

   @Override
   public Result doWork() {
      // No listener is passed because no screen is updated.
      new JunkCleaner(getApplicationContext()).clean(null);
      return Result.success();
   }
}
