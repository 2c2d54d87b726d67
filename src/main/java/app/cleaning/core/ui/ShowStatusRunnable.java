/*
 * Carries a ready-made text view to the UI thread and appends it to the cleaner's file list. Each
 * instance must run once, since a view can have only one parent.
 */
package app.cleaning.core.ui;

import android.widget.TextView;

import com.pelribex.keepclean.activities.Cleaner;

/**
 * Adds one status line to the cleaner's file list. Run on the UI thread, once per line.
 */
public final class ShowStatusRunnable implements Runnable {
   public final Cleaner activity;
   public final TextView textView;

   public ShowStatusRunnable(Cleaner activity, TextView textView) {
      this.activity = activity;
      this.textView = textView;
   }

   @Override
   public final void run() {
      activity.binding.fileListView.addView(textView);
   }
}
