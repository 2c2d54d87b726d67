/*
 * Single shared, stateless handler for platform dialog buttons that dismisses the dialog whichever
 * button fired.
 */
package app.cleaner.listeners;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
   public static final DismissDialogListener INSTANCE = new DismissDialogListener();

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
   }
}
