/*
 * doWork reads the current user's contact through DatabaseHelper, posts a runnable that does the
 * fetch to the main looper, and blocks on a one-count latch. The fetch listener or a thrown
 * exception releases that latch. The outcome travels in a one-element array written on the main
 * thread and read after await. The latch's countDown and await order that write before the read.
 */
package com.pelribex.keepclean.services;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.pelribex.keepclean.activities.MainActivity;

import app.appointments.list.AppointmentsListFragment;
import app.database.DatabaseHelper;
import app.net.ApiRequestTask;

import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;

/**
 * MainActivity's periodic appointment sync: fetches the stored user's appointments and stores and
 * notifies status changes through AppointmentsListFragment.syncAppointments. Both the fetch and
 * the sync build a MainActivity, which is allowed only on the main thread, so that part runs there.
 * The request itself runs in the background; this worker's thread waits for its answer.
 */
public class BackgroundService extends Worker {

    public BackgroundService(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        final Context context = getApplicationContext();
        final DatabaseHelper databaseHelper = new DatabaseHelper(context);
        String userContact = "";
        Cursor cursor = databaseHelper.getUser(databaseHelper.getUserId());
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // getColumnIndex returns -1 for an unknown column, so the contact is read only
                // when the column exists.
                int contactIndex = cursor.getColumnIndex("contact");
                if (contactIndex >= 0) {
                    userContact = cursor.getString(contactIndex);
                }
            }
            cursor.close();
        }
        // No user (or no contact): nothing to sync
        if (userContact == null || userContact.isEmpty()) {
            return Result.success();
        }
        // A final copy, since the anonymous classes below can capture only effectively final
        // locals.
        final String contact = userContact;

        // Retry unless the fetch and the sync both went through
        final Result[] result = { Result.retry() };
        final CountDownLatch done = new CountDownLatch(1);
        Runnable sync = new Runnable() {
            @Override
            public void run() {
                try {
                    new MainActivity().fetchAppointments(contact, context, new ApiRequestTask.OnResultListener() {
                        @Override
                        public void onResult(JSONArray appointments) {
                            try {
                                // An unreachable server leaves the list empty: a failed fetch
                                if (appointments != null && appointments.length() > 0) {
                                    new AppointmentsListFragment().syncAppointments(context, appointments, databaseHelper);
                                    result[0] = Result.success();
                                }
                            } catch (Exception e) {
                                Log.e("Appointments sync", String.valueOf(e));
                            } finally {
                                // In finally, so the worker is released even when the sync throws;
                                // in that case the result stays retry.
                                done.countDown();
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.e("Appointments sync", String.valueOf(e));
                    // Counted down here as well, because a throw from fetchAppointments may mean
                    // the listener never runs. A second countDown on a zero count does nothing.
                    done.countDown();
                }
            }
        };
        // If doWork itself ran on the main thread, await would block the looper that has to run
        // sync. A Worker runs doWork on a background executor.
        new Handler(Looper.getMainLooper()).post(sync);
        try {
            done.await();
        } catch (InterruptedException e) {
            // An interrupted wait ends with retry, whatever the posted runnable does afterwards.
            return Result.retry();
        }
        return result[0];
    }
}
