/*
 * When run, puts a captured TextView into the footer layout of the activity's bound views with the
 * given parameters, so the insertion can be deferred instead of done in place.
 */
package app.cleaner.listeners;

import android.widget.LinearLayout;
import android.widget.TextView;

import app.binding.FormViews;

import com.pelribex.keepclean.activities.cleaner.controllers.WhitelistActivity;

public final class AddTextViewRunnable implements Runnable {
   public final WhitelistActivity activity;
   public final TextView textView;
   public final LinearLayout.LayoutParams layout;

   public AddTextViewRunnable(WhitelistActivity activity, TextView textView, LinearLayout.LayoutParams layout) {
      this.activity = activity;
      this.textView = textView;
      this.layout = layout;
   }

   @Override
   public final void run() {
      WhitelistActivity activity = this.activity;
      TextView textView = this.textView;
      LinearLayout.LayoutParams layout = this.layout;
      FormViews binding = activity.binding;
      // addView with only parameters appends at the end of the footer, so the order in which these
      // runnables run sets the on-screen order.
      binding.footerLayout.addView(textView, layout);
   }
}
