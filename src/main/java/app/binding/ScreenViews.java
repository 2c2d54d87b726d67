/*
 * Holds the cleaner screen's views as final fields, set once by the constructor and read directly.
 * The cleaner code reaches its views through this object. ScanClickListener advances scanProgress
 * and sets statusTextView, ShowStatusRunnable adds lines to fileListView, and
 * ScrollToBottomRunnable scrolls scrollContainer.
 */
package app.binding;

import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.button.MaterialButton;

/**
 * The views of activity_cleaner, bound by Cleaner. topLayout and rootView are the same root layout.
 */
public final class ScreenViews {
   public final LinearLayout topLayout;
   public final LinearLayout fileListView;
   public final ScrollView scrollContainer;
   public final FrameLayout flAdplaceholder;
   public final LinearLayout frameLayout;
   public final LinearLayout rootView;
   public final LinearLayout mainLayout;
   public final Toolbar myToolbar;
   public final ProgressBar scanProgress;
   public final MaterialButton submitButton;
   public final TextView statusTextView;
   public final TextView toolbarTitle;

   /**
    * Arguments are stored in the order given with no checks, so each view must be passed in its
    * declared position; two LinearLayout slots swapped would still compile.
    */
   public ScreenViews(LinearLayout topLayout, LinearLayout fileListView, ScrollView scrollContainer,
         FrameLayout flAdplaceholder, LinearLayout frameLayout, LinearLayout rootView, LinearLayout mainLayout,
         Toolbar myToolbar, ProgressBar scanProgress, MaterialButton submitButton, TextView statusTextView,
         TextView toolbarTitle) {
      this.topLayout = topLayout;
      this.fileListView = fileListView;
      this.scrollContainer = scrollContainer;
      this.flAdplaceholder = flAdplaceholder;
      this.frameLayout = frameLayout;
      this.rootView = rootView;
      this.mainLayout = mainLayout;
      this.myToolbar = myToolbar;
      this.scanProgress = scanProgress;
      this.submitButton = submitButton;
      this.statusTextView = statusTextView;
      this.toolbarTitle = toolbarTitle;
   }
}
