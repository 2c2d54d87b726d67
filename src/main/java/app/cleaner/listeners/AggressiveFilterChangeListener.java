/*
 * Explains the aggressive filter when it is being switched on. A plain AlertDialog, titled from
 * resources, lists the folders the filter adds and has one button that closes it. Switching the
 * option off shows nothing.
 */
package app.cleaner.listeners;

import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import androidx.fragment.app.Fragment;

import com.pelribex.keepclean.R;
import com.pelribex.keepclean.activities.cleaner.controllers.SettingsActivity;

import java.util.Arrays;

public final class AggressiveFilterChangeListener implements Preference.OnPreferenceChangeListener {
   public final SettingsActivity.SettingsFragment fragment;

   public AggressiveFilterChangeListener(SettingsActivity.SettingsFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final boolean onPreferenceChange(Preference preference, Object newValue) {
      Fragment fragment = this.fragment;
      // Lists the folders the aggressive filter adds when it is not yet checked.
      if (!((CheckBoxPreference) preference).isChecked()) {
         // Change listeners run before the preference updates, so isChecked still reports the old
         // state and false means the box is being ticked.
         String[] folders = fragment.getResources().getStringArray(R.array.aggressive_filter_folders);
         AlertDialog dialog = new AlertDialog.Builder(fragment.requireContext()).create();
         dialog.setTitle(fragment.getString(R.string.aggressive_filter_what_title));
         String intro = fragment.getString(R.string.adds_the_following);
         // Arrays.toString gives a bracketed, comma-separated list, so folders a and b show as the
         // intro, a space, then [a, b].
         String folderList = Arrays.toString(folders);
         String message = intro + " " + folderList;
         dialog.setMessage(message);

         DismissDialogListener dismissListener = DismissDialogListener.INSTANCE;
         dialog.setButton(-3, "OK", dismissListener);
         dialog.show();
      }

      // Returning true lets the new value be saved whether or not the dialog appeared.
      return true;
   }
}
