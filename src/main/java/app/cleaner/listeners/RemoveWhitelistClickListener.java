/*
 * Asks for confirmation before a whitelist entry is removed. Each click builds a MaterialDialog
 * with the remove title and the path as a centered message. Its delete button is bound to
 * RemoveWhitelistPathAction and its cancel button only dismisses. The listener holds the path and
 * the button that shows it, so the delete action can remove both.
 */
package app.cleaner.listeners;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;

import com.pelribex.keepclean.R;
import com.pelribex.keepclean.activities.cleaner.controllers.WhitelistActivity;

import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.MaterialDialog;
import dev.shreyaspatil.MaterialDialog.model.TextAlignment;

public final class RemoveWhitelistClickListener implements View.OnClickListener {
   public final WhitelistActivity activity;
   public final String path;
   public final Button button;

   public RemoveWhitelistClickListener(WhitelistActivity activity, String path, Button button) {
      this.activity = activity;
      this.path = path;
      this.button = button;
   }

   @Override
   public final void onClick(View view) {
      WhitelistActivity activity = this.activity;
      String path = this.path;
      Button button = this.button;
      String title = activity.getString(R.string.remove_from_whitelist);
      TextAlignment alignment = TextAlignment.CENTER;
      String deleteLabel = activity.getString(R.string.delete);
      // A fresh action per click carries this entry's path and button.
      RemoveWhitelistPathAction deleteAction = new RemoveWhitelistPathAction(path, activity, button);
      String cancelLabel = activity.getString(R.string.cancel);
      CancelDialogAction cancelAction = CancelDialogAction.INSTANCE;
      // setCancelable(false) keeps back presses and outside taps from closing the dialog, so one
      // of the two buttons must be chosen.
      AbstractDialog dialog = new MaterialDialog.Builder(activity).setTitle(title, alignment).setMessage(path, alignment)
              .setCancelable(false).setPositiveButton(deleteLabel, deleteAction).setNegativeButton(cancelLabel, cancelAction).build();
      dialog.show();
   }
}
