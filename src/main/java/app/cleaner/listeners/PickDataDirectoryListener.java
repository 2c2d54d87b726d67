/*
 * Click handler that starts the activity's folder picker launcher, passing a file URI for the
 * device data directory as its input.
 */
package app.cleaner.listeners;

import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.pelribex.keepclean.activities.cleaner.controllers.WhitelistActivity;

public final class PickDataDirectoryListener implements View.OnClickListener {
   public final WhitelistActivity activity;

   public PickDataDirectoryListener(WhitelistActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      WhitelistActivity activity = this.activity;
      // The picked folder is not handled here; it goes to whichever callback the launcher was
      // registered with.
      activity.folderPickerLauncher.launch(Uri.fromFile(Environment.getDataDirectory()));
   }
}
