package app.cleaner.listeners;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;

import com.pelribex.keepclean.R;
import com.pelribex.keepclean.activities.cleaner.controllers.WhitelistActivity;

import java.util.Objects;

/**
 * Asks for confirmation before removing one whitelist path. Delete drops the path and its footer
 * button, and Cancel only closes the dialog.
 */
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
      e.a.a.h.d_2 alignment = e.a.a.h.d_2.CENTER;
      e.a.a.h.c_2 dialogTitle = new e.a.a.h.c_2(title, alignment);
      e.a.a.h.b_2.b_3 message = new e.a.a.h.b_2.b_3(path, alignment);
      String deleteLabel = activity.getString(R.string.delete);
      // The delete action carries both the path and the button, so that one tap updates the list,
      // the stored set and the footer together.
      RemoveWhitelistPathAction deleteAction = new RemoveWhitelistPathAction(path, activity, button);
      e.a.a.h.a deleteButton = new e.a.a.h.a(deleteLabel, -111, deleteAction);
      String cancelLabel = activity.getString(R.string.cancel);
      CancelDialogAction cancelAction = CancelDialogAction.INSTANCE;
      e.a.a.h.a cancelButton = new e.a.a.h.a(cancelLabel, -111, cancelAction);
      e.a.a.c_2 dialog = new e.a.a.d_2(activity, dialogTitle, message, false, deleteButton, cancelButton, -111, null, null);
      Dialog shownDialog = dialog.a_4;
      // The dialog must exist before show(). A null fails here with the builder hint instead of
      // later.
      Objects.requireNonNull(shownDialog,
              "Called method on null Dialog. Create dialog using `Builder` before calling on Dialog");
      shownDialog.show();
   }
}
