/*
 * Receives the update state from UpdateChecker's query. Only when both checks pass does it hand
 * the checker's activity to the update manager, which shows the immediate update screen. The
 * result comes back to that activity under request code 530.
 */
package app.helpers;

import android.content.IntentSender;
import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

/**
 * Starts the immediate update flow (request code 530, handled by MainActivity.onActivityResult)
 * when an update is available and an immediate update is allowed.
 */
public class InAppUpdateListener implements OnSuccessListener<AppUpdateInfo> {
    public final UpdateChecker checker;

    public InAppUpdateListener(UpdateChecker checker) {
        this.checker = checker;
    }

    @Override
    public void onSuccess(AppUpdateInfo info) {
        if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
            try {
                checker.appUpdateManager.startUpdateFlowForResult(info, AppUpdateType.IMMEDIATE, checker.activity, 530);
            } catch (IntentSender.SendIntentException e) {
                // A failed launch is only logged, and the app carries on without updating.
                Log.e("Update flow", String.valueOf(e));
            }
        }
    }
}
