/*
 * Moves the cleaner's scroll view to its end so the latest log line stays in view; it must run on
 * the UI thread because it touches a view.
 */
package app.cleaning.core.ui;

import android.view.View;

import com.pelribex.keepclean.activities.Cleaner;

/**
 * Scrolls the cleaner's status log to its last line.
 */
public final class ScrollToBottomRunnable implements Runnable {
   public final Cleaner activity;

   public ScrollToBottomRunnable(Cleaner activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      activity.binding.scrollContainer.fullScroll(View.FOCUS_DOWN);
   }
}
