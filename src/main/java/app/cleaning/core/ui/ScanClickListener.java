/*
 * Guards the clean behind the storage permission, then moves the work off the UI thread. The
 * clean's per-file callbacks arrive on the worker thread. Log lines go through Cleaner.showStatus,
 * and progress bar changes are posted to the UI thread. The freed size replaces the status text
 * once the clean returns.
 */
package app.cleaning.core.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ProgressBar;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.cleaning.core.JunkCleaner;

import com.pelribex.keepclean.R;
import com.pelribex.keepclean.activities.Cleaner;

import java.io.File;

/**
 * The scan button. Without storage permission it asks for it (request code 1, answered in
 * Cleaner.onRequestPermissionsResult); with it, it runs the clean on a background thread, logs each
 * deleted file, advances the progress bar and ends with the size freed.
 */
public final class ScanClickListener implements View.OnClickListener {
   public final Cleaner activity;

   public ScanClickListener(Cleaner activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      Cleaner activity = this.activity;
      String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
      if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
         // On this path the tap only asks for permission, and no clean runs.
         ActivityCompat.requestPermissions(activity, new String[]{permission}, 1);
         return;
      }
      ProgressBar progress = activity.binding.scanProgress;
      // The bar is reset before the thread starts, so a second run begins from an empty bar.
      progress.setProgress(0);
      new Thread(new Runnable() {
         @Override
         public void run() {
            long freed = new JunkCleaner(activity).clean(new JunkCleaner.Listener() {
               @Override
               public void onDeleted(File file, int done, int total) {
                  activity.showStatus(file.getPath());
                  activity.runOnUiThread(new Runnable() {
                     @Override
                     public void run() {
                        // Max is set on every update from the callback's total: with total 40 and
                        // done 10, the bar shows a quarter.
                        progress.setMax(total);
                        progress.setProgress(done);
                     }
                  });
               }
            });
            // The status string is formatted on the worker thread; only the view changes are
            // posted.
            String status = activity.getString(R.string.cleaner_freed, Cleaner.formatSize(freed));
            activity.runOnUiThread(new Runnable() {
               @Override
               public void run() {
                  // Filling the bar to its max also covers the case where the last found file
                  // failed to delete and done never reached total.
                  progress.setProgress(progress.getMax());
                  activity.binding.statusTextView.setText(status);
               }
            });
         }
      }).start();
   }
}
