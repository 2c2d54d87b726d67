/*
 * showNotification gets the system NotificationManager and makes sure the channel exists on API 26
 * and above. It then posts an auto-cancelling notification titled with the app name, whose
 * expanded view shows the whole message.
 */
package com.pelribex.keepclean.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.pelribex.keepclean.R;

/**
 * Posts the app's notifications (booking sent, appointment status changed) on its one channel.
 */
public class NotificationService {
    public static final String CHANNEL_ID = "keepclean_appointments";
    // Every notification gets the next id, so earlier ones stay up
    public static int nextId = 1;

    public void showNotification(String message, Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels do not exist below API 26. Creating a channel that already exists with the same
        // settings does nothing, so repeating it on every post changes nothing.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Appointments", NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true);
        manager.notify(nextId++, builder.build());
    }
}
