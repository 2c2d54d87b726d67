package app.cleaner.listeners;

import android.widget.TextView;

import androidx.appcompat.app.AlertController;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import c.n.c.m;

import com.pelribex.keepclean.R;
import com.pelribex.keepclean.activities.cleaner.controllers.SettingsActivity;

import java.util.Arrays;

/**
 * Change hook for the aggressive filter checkbox. It only shows an informational dialog and always
 * returns true.
 */
public final class AggressiveFilterChangeListener implements Preference.d_2 {
   public final SettingsActivity.SettingsFragment fragment;

   public AggressiveFilterChangeListener(SettingsActivity.SettingsFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final boolean a(Preference preference, Object newValue) {
      m fragment = this.fragment;
      // Lists the folders the aggressive filter adds when it is not yet checked.
      if (!((CheckBoxPreference) preference).Z) {
         String[] folders = fragment.A().getStringArray(R.array.aggressive_filter_folders);
         c.b.c.i_2 dialog = new c.b.c.i_2.a(fragment.x0()).a();
         dialog.setTitle(fragment.E(R.string.aggressive_filter_what_title));
         String intro = fragment.E(R.string.adds_the_following);
         // Arrays.toString wraps the list in brackets, so two folders a and b read "[a, b]".
         String folderList = Arrays.toString(folders);
         String message = intro + " " + folderList;
         // The text is stored on the alert, and is pushed to its message view only when that view
         // already exists.
         AlertController alert = dialog.o;
         alert.f = message;
         TextView messageView = alert.F;
         if (messageView != null) {
            messageView.setText(message);
         }

         DismissDialogListener dismissListener = DismissDialogListener.INSTANCE;
         // The single OK button just closes the dialog through the shared dismiss listener.
         dialog.o.e(-3, "OK", dismissListener, null, null);
         dialog.show();
      }

      return true;
   }
}
