/*
 * The static helpers supply the two tokens requests need. One is the access token, read from the
 * local user table through DatabaseHelper. The other is the messaging token, cached in
 * preferences. getFirebaseToken never waits: a first call returns "" and starts the fetch, and a
 * later call returns the saved token. The instance method attaches the time picker listener to a
 * time field.
 */
package app.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.messaging.FirebaseMessaging;

import app.booking.details.BookingDetailsFragment;
import app.booking.details.TimePickerClickListener;
import app.database.DatabaseHelper;

/**
 * Tokens for the requests (the stored user's access token, this install's messaging token) and
 * the booking time field.
 */
public class AppointmentUtils {

    public AppointmentUtils() {
    }

    /**
     * The access_token column of the stored user row, "" when there is no row.
     */
    public static String getAccessToken(Context context) {
        String token = "";
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        // The row is looked up by the id that DatabaseHelper reports for the current user.
        Cursor cursor = databaseHelper.getUser(databaseHelper.getUserId());
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int tokenIndex = cursor.getColumnIndex("access_token");
                // getColumnIndex gives -1 when the column is absent, which leaves the token empty.
                if (tokenIndex >= 0) {
                    token = cursor.getString(tokenIndex);
                }
            }
            // The cursor is closed whether or not a row was found.
            cursor.close();
        }
        return token;
    }

    /**
     * The messaging token kept in the "firebase" preferences, "" until one has been issued. The
     * first call asks Firebase Messaging for it and keeps it when it arrives.
     */
    public static String getFirebaseToken(Context context) {
        final SharedPreferences preferences = context.getSharedPreferences("firebase", Context.MODE_PRIVATE);
        String token = preferences.getString("token", "");
        if (token.isEmpty()) {
            // The token is saved asynchronously through apply, so it only shows up on a later
            // call. A failed fetch leaves the preference empty, and the next call asks again.
            FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
                @Override
                public void onSuccess(String issuedToken) {
                    preferences.edit().putString("token", issuedToken).apply();
                }
            });
        }
        // Returns the value read before the fetch started.
        return token;
    }

    /**
     * A tap on the time field opens a time picker that writes the 12-hour time into it.
     */
    public void bindTimePicker(Context context, TextInputEditText timeText) {
        timeText.setOnClickListener(new TimePickerClickListener(new BookingDetailsFragment(), context, timeText));
    }
}
