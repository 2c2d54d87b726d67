/*
 * Single shared, stateless MaterialDialog button handler that only dismisses its dialog; the
 * whitelist removal prompt uses it for cancel.
 */
package app.cleaner.listeners;

import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

public final class CancelDialogAction implements AbstractDialog.OnClickListener {
   public static final CancelDialogAction INSTANCE = new CancelDialogAction();

   @Override
   public final void onClick(DialogInterface dialogInterface, int which) {
      dialogInterface.dismiss();
   }
}
