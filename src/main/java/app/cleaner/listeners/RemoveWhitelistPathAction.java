/*
 * Carries out a confirmed whitelist removal. It closes the dialog, drops the path from the shared
 * static list, saves the whole list under the whitelist preference key, and removes the entry's
 * button from the footer.
 */
package app.cleaner.listeners;

import android.content.SharedPreferences;
import android.widget.Button;

import app.binding.FormViews;

import com.pelribex.keepclean.activities.Cleaner;
import com.pelribex.keepclean.activities.cleaner.controllers.WhitelistActivity;

import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

import java.util.HashSet;

public final class RemoveWhitelistPathAction implements AbstractDialog.OnClickListener {
   public final String path;
   public final WhitelistActivity activity;
   public final Button button;

   public RemoveWhitelistPathAction(String path, WhitelistActivity activity, Button button) {
      this.path = path;
      this.activity = activity;
      this.button = button;
   }

   @Override
   public final void onClick(DialogInterface dialogInterface, int which) {
      String path = this.path;
      WhitelistActivity activity = this.activity;
      Button button = this.button;
      dialogInterface.dismiss();
      // remove(Object) drops only the first equal entry, so a path stored twice keeps one copy.
      WhitelistActivity.whitelist.remove(path);
      SharedPreferences preferences = Cleaner.preferences;
      // The list is copied into a new set on every save, so the stored form loses duplicates and
      // order; apply writes in the background.
      preferences.edit().putStringSet("whitelist", new HashSet<>(WhitelistActivity.whitelist)).apply();
      FormViews binding = activity.binding;
      binding.footerLayout.removeView(button);
   }
}
