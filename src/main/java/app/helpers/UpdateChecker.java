/*
 * Holds the activity and the update manager created from it. checkForUpdate starts an asynchronous
 * query, and its success handler, InAppUpdateListener, reads both fields back.
 */
package app.helpers;

import android.app.Activity;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;

/**
 * Asks the Play in-app update service for this app's update state; InAppUpdateListener starts an
 * immediate update when one is available. Without the store the task fails and nothing happens.
 */
public class UpdateChecker {
    public Activity activity;
    public AppUpdateManager appUpdateManager;

    public UpdateChecker(Activity activity) {
        this.activity = activity;
        this.appUpdateManager = AppUpdateManagerFactory.create(activity);
    }

    public void checkForUpdate() {
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new InAppUpdateListener(this));
    }

    /**
     * Called after a failed or cancelled update flow: the same check again.
     */
    public void recheckForUpdate() {
        // Each call registers a new listener on a fresh query, so a second check can prompt again
        // if the update is still available.
        checkForUpdate();
    }
}
