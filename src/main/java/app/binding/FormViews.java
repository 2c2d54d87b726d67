/*
 * Holds the whitelist screen's root layout, its add button and the footer layout as final fields,
 * set once by the constructor and read directly.
 */
package app.binding;

import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The views of activity_whitelist, bound by WhitelistActivity. footerLayout holds one button per
 * whitelisted path.
 */
public final class FormViews {
   public final LinearLayout rootView;
   public final Button addButton;
   public final LinearLayout footerLayout;

   public FormViews(LinearLayout rootView, Button addButton, LinearLayout footerLayout) {
      this.rootView = rootView;
      this.addButton = addButton;
      this.footerLayout = footerLayout;
   }
}
