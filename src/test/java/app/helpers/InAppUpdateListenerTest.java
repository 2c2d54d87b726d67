/*
 * Checks UpdateChecker with a FakeAppUpdateManager placed in its appUpdateManager field.
 * checkForUpdate starts no flow while there is no update or only a flexible one. recheckForUpdate
 * starts the immediate flow, with request code 530, once one is offered.
 */
package app.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InAppUpdateListenerTest {

    @Test
    public void availableImmediateUpdateStartsFlow530AndRecheckAsksAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] requestCode = {0};
        // Subclassed only to record the request code passed to the update flow; 0 means the flow
        // was never requested.
        FakeAppUpdateManager store = new FakeAppUpdateManager(activity) {
            @Override
            public boolean startUpdateFlowForResult(AppUpdateInfo info, int type, Activity a, int code) {
                requestCode[0] = code;
                return super.startUpdateFlowForResult(info, type, a, code);
            }
        };
        UpdateChecker checker = new UpdateChecker(activity);
        checker.appUpdateManager = store;

        // No update, then a flexible-only one: no flow is asked for
        checker.checkForUpdate();
        // Idle so that the fake's answer reaches the checker before the next step.
        shadowOf(Looper.getMainLooper()).idle();
        // Version code 23 is offered, allowing only the flexible type.
        store.setUpdateAvailable(23, AppUpdateType.FLEXIBLE);
        checker.checkForUpdate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, requestCode[0]);

        // An immediate update now available: the check after a failed flow starts it
        store.setUpdateAvailable(23, AppUpdateType.IMMEDIATE);
        checker.recheckForUpdate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(store.isImmediateFlowVisible());
        assertEquals(530, requestCode[0]);
    }
}
