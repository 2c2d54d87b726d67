/*
 * When run, adds a button captured at construction to the footer layout in a WhitelistActivity's
 * bound views, using the given layout parameters. As a Runnable, the change can be handed off and
 * done later.
 */
package app.cleaner.listeners;

import android.widget.Button;
import android.widget.LinearLayout;

import app.binding.FormViews;

import com.pelribex.keepclean.activities.cleaner.controllers.WhitelistActivity;

public final class AddButtonRunnable implements Runnable {
   public final WhitelistActivity activity;
   public final Button button;
   public final LinearLayout.LayoutParams layout;

   public AddButtonRunnable(WhitelistActivity activity, Button button, LinearLayout.LayoutParams layout) {
      this.activity = activity;
      this.button = button;
      this.layout = layout;
   }

   @Override
   public final void run() {
      WhitelistActivity activity = this.activity;
      Button button = this.button;
      LinearLayout.LayoutParams layout = this.layout;
      FormViews binding = activity.binding;
      // Adding a view that already has a parent throws, so each instance should run only once.
      binding.footerLayout.addView(button, layout);
   }
}
