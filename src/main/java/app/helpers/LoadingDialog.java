/*
 * Wraps one ProgressDialog made with the given context, shown and hidden through show and dismiss;
 * the same dialog is reused for every show.
 */
package app.helpers;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A plain "Loading..." progress dialog. dismiss() when it is not showing does nothing.
 */
public class LoadingDialog {
    public final ProgressDialog dialog;

    public LoadingDialog(Context context) {
        dialog = new ProgressDialog(context);
        dialog.setMessage("Loading...");
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
