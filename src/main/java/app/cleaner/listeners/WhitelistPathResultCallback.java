/*
 * Takes the URI returned by a picker and stores the part of its path after the colon in the shared
 * whitelist. It then saves the list as a string set under the whitelist key and asks the activity
 * to redraw. A null result does nothing.
 */
package app.cleaner.listeners;

import android.content.SharedPreferences;
import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;

import com.pelribex.keepclean.activities.Cleaner;
import com.pelribex.keepclean.activities.cleaner.controllers.WhitelistActivity;

import java.util.ArrayList;
import java.util.HashSet;

public final class WhitelistPathResultCallback implements ActivityResultCallback {
   public final WhitelistActivity activity;

   public WhitelistPathResultCallback(WhitelistActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onActivityResult(Object result) {
      WhitelistActivity activity = this.activity;
      Uri uri = (Uri) result;
      if (uri != null) {
         ArrayList<String> whitelist = WhitelistActivity.whitelist;
         String path = uri.getPath();
         String fullPath = uri.getPath();
         // Keeps the part of the picked path after the ':' separator.
         String relativePath = path.substring(fullPath.indexOf(":") + 1);
         // For a path such as /tree/primary:Music the entry is Music; with no colon, indexOf gives
         // -1, so the whole path is kept.
         whitelist.add(relativePath);
         SharedPreferences preferences = Cleaner.preferences;
         preferences.edit().putStringSet("whitelist", new HashSet<>(WhitelistActivity.whitelist)).apply();
         activity.refreshWhitelist();
      }
   }
}
