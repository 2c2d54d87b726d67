package app.cleaner.listeners;

/**
 * Stateless shared action for the Cancel button of the remove-from-whitelist dialog.
 */
public final class CancelDialogAction implements e.a.a.c_2.a {
   public static final CancelDialogAction INSTANCE = new CancelDialogAction();

   @Override
   public final void a(e.a.a.g.a dialogInterface, int which) {
      ((e.a.a.c_2) dialogInterface).a();
   }
}
