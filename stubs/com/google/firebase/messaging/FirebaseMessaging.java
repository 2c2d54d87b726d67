/*
 * Tokens here are random UUIDs, ready at once, not issued by FCM servers.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * Stand-in for Firebase Cloud Messaging, a push service that is not served here. Only the members
 * the app calls: getInstance() and getToken(), which issues one random registration token per
 * process (the app keeps the first one it gets, so one per install). No messages are delivered.
 */
public class FirebaseMessaging {
    public static FirebaseMessaging instance;
    public final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
