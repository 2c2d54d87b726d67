/*
 * Runs BackgroundService as a one-time WorkManager job against a local BackendServer whose
 * appointments.json the test rewrites between runs, acting as the operator. runWorker enqueues the
 * job, then idles the main looper and polls its WorkInfo in turn until the job has finished or
 * waits to retry, so each call is one sync pass. The first test walks one appointment from no
 * user, to first sight, to a status change, to no change, counting notifications and checking the
 * stored status each time. The second test posts notifications straight through
 * NotificationService.
 */
package com.pelribex.keepclean.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.pelribex.keepclean.AppTestSupport;

import app.database.DatabaseHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {
    final Context context = ApplicationProvider.getApplicationContext();

    @Test
    public void statusChangeIsNotifiedAndStoredOnce() throws Exception {
        AppTestSupport.startProviders();
        // A fresh temporary folder for each run, so the server starts with empty user and
        // appointment lists.
        File data = Files.createTempDirectory("keepclean-server").toFile();
        // Started directly rather than through AppTestSupport, so the test knows the data folder
        // it must write into.
        BackendServer server = BackendServer.start(AppTestSupport.PORT, data);
        try {
            // No user yet: nothing to sync
            assertEquals(WorkInfo.State.SUCCEEDED, runWorker());

            ContentValues user = new ContentValues();
            user.put("id", "u1");
            // Must equal the contact written by setStatus, because the server matches appointments
            // on the exact contact string.
            user.put("contact", "0712345678");
            // The server does not know token t; this does not matter because get_appointment_info
            // checks no token.
            user.put("access_token", "t");
            DatabaseHelper db = new DatabaseHelper(context);
            db.getWritableDatabase().insert("user", null, user);
            setStatus(data, "Pending");

            // The first sync stores the status without a notification
            assertEquals(WorkInfo.State.SUCCEEDED, runWorker());
            assertEquals(0, notifications().size());

            // The operator approves it
            setStatus(data, "Approved");
            // The stored Pending now differs from the server's Approved, so this pass posts one
            // notification and stores the new status.
            assertEquals(WorkInfo.State.SUCCEEDED, runWorker());
            List<Notification> posted = notifications();
            assertEquals(1, posted.size());
            assertEquals("Your request for Car Wash has been Approved. Please check your email for details",
                    posted.get(0).extras.getString(Notification.EXTRA_TEXT));
            // Looked up by a1, the appointmentId that setStatus writes.
            Cursor row = db.getAppointment("a1");
            row.moveToFirst();
            assertEquals("Approved", row.getString(row.getColumnIndex("status")));
            row.close();

            // Unchanged since: nothing more
            assertEquals(WorkInfo.State.SUCCEEDED, runWorker());
            assertEquals(1, notifications().size());
        } finally {
            server.stop();
        }
        // With the server gone the fetch fails: the work is retried
        assertEquals(WorkInfo.State.ENQUEUED, runWorker());
    }

    @Test
    public void eachNotificationStandsOnTheAppChannel() {
        new NotificationService().showNotification("first", context);
        new NotificationService().showNotification("second", context);
        List<Notification> posted = notifications();
        assertEquals(2, posted.size());
        assertEquals("first", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals("second", posted.get(1).extras.getString(Notification.EXTRA_TEXT));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Checks that the channel named by the notification was created.
        assertNotNull(manager.getNotificationChannel(posted.get(1).getChannelId()));
    }

    static void setStatus(File data, String status) throws Exception {
        // Overwrites the file with the single appointment a1; the server reads the file on every
        // request, so the next pass sees the new status.
        String json = "{\"appointments\": [{\"appointmentId\": \"a1\", \"serviceRequested\": \"Car Wash\", \"contact\": \"0712345678\","
                + " \"amount\": null, \"appointmentStatus\": \"" + status + "\"}]}";
        Files.write(new File(data, "appointments.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    List<Notification> notifications() {
        // The shadow lists every notification posted so far in the test, so counts add up across
        // passes.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Enqueues the worker with WorkManager and lets the main thread run until it has finished or is to retry. */
    WorkInfo.State runWorker() throws Exception {
        // A new request on every call, since a one-time request runs only once.
        OneTimeWorkRequest request = OneTimeWorkRequest.from(BackgroundService.class);
        WorkManager workManager = WorkManager.getInstance(context);
        workManager.enqueue(request);
        // Up to 500 rounds of 20 ms, roughly 10 seconds, before giving up.
        for (int i = 0; i < 500; i++) {
            // Lets anything the worker posts to the main thread run.
            shadowOf(Looper.getMainLooper()).idle();
            WorkInfo info = workManager.getWorkInfoById(request.getId()).get();
            // && binds tighter than ||: ENQUEUED counts as a result only once the run count is
            // above zero, because before its first run the request is ENQUEUED as well.
            if (info.getState().isFinished() || info.getRunAttemptCount() > 0 && info.getState() == WorkInfo.State.ENQUEUED) {
                return info.getState();
            }
            // Gives WorkManager's background threads time to progress between polls.
            Thread.sleep(20);
        }
        throw new AssertionError("worker did not finish");
    }
}
