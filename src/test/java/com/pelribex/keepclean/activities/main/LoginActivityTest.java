/*
 * Tests LoginActivity under Robolectric against a local BackendServer that AppTestSupport starts
 * before each test and stop() shuts down after it. typeAndSave builds the activity, ticks the
 * checkbox that enables saving, types a number and clicks save. The answer arrives later, so the
 * tests idle the main looper before they check the toast, the next started activity and the user
 * row kept by DatabaseHelper. The valid case also sends a later request with the saved token, and
 * the invalid cases check that no user is stored.
 */
package com.pelribex.keepclean.activities.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.test.core.app.ApplicationProvider;

import app.database.DatabaseHelper;
import app.helpers.AppointmentUtils;
import app.net.ApiRequestTask;

import com.pelribex.keepclean.AppTestSupport;
import com.pelribex.keepclean.R;
import com.pelribex.keepclean.activities.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private BackendServer server;
    private final Context app = ApplicationProvider.getApplicationContext();

    @Before
    public void start() throws Exception {
        AppTestSupport.startProviders();
        // Kept in a field so the @After method stops it even when a test fails midway.
        server = AppTestSupport.startServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * On the way it asserts that save stays disabled until the checkbox is ticked, so every caller
     * also checks that gate. It returns as soon as save is clicked, before any answer is handled.
     */
    private LoginActivity typeAndSave(String number) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Button save = activity.findViewById(R.id.save_user);
        assertFalse(save.isEnabled());
        ((CheckBox) activity.findViewById(R.id.checkbox)).performClick();
        assertTrue(save.isEnabled());
        activity.phone.setNumber(number);
        save.performClick();
        return activity;
    }

    @Test
    public void validNumberLogsInSavesUserAndOpensMain() throws Exception {
        AppointmentUtils.getFirebaseToken(app);
        // The looper is idled between the two calls so that work the first call leaves on the main
        // thread has run before the token is read back and checked.
        shadowOf(Looper.getMainLooper()).idle();
        String firebaseToken = AppointmentUtils.getFirebaseToken(app);
        assertFalse(firebaseToken.isEmpty());

        // A national number, read with the SIM's country; the user is filed under its international form.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("ug");
        // The SIM country is set before typeAndSave builds the activity because the phone field
        // reads it once, when it is built; with UG, 0772 123456 parses to +256772123456.
        LoginActivity activity = typeAndSave("0772 123456");
        // The click does not wait for the answer; the main thread handles it when it comes.
        assertNull(ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        DatabaseHelper db = new DatabaseHelper(app);
        Cursor row = db.getUser(db.getUserId());
        assertTrue(row.moveToFirst());
        assertEquals("+256772123456", row.getString(row.getColumnIndex("contact")));
        assertEquals(firebaseToken, row.getString(row.getColumnIndex("firebase_token")));
        assertFalse(row.getString(row.getColumnIndex("access_token")).isEmpty());
        row.close();

        // A later request carries the stored token, which the server knows (it answers 401 otherwise).
        ApiRequestTask task = new ApiRequestTask(app);
        task.url = app.getString(R.string.receiver);
        task.body = new JSONObject().put("update_user", new JSONObject().put("firstname", "A")
                .put("lastname", "B").put("phonenumber", "+256772123456").put("email", "a@b.co")
                .put("user_identity", "+256772123456")).toString();
        // Blocks until the task's result arrives; status 200 rather than 401 or 404 shows that the
        // server knew both the token and the user filed under +256772123456.
        assertEquals(200, task.execute().get().getJSONObject(0).getInt("status"));

        // No server: the user is told
        server.stop();
        // The same number against the stopped server: the request fails, and idling lets the
        // failure toast appear.
        typeAndSave("0772 123456");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Something is wrong", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void invalidOrEmptyNumberOnlyShowsToast() {
        // Neither text is a valid number, the empty one included, so both must give the same toast
        // and start nothing.
        for (String number : new String[]{"12345", ""}) {
            LoginActivity activity = typeAndSave(number);
            assertEquals("The phone number entered is not valid", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
        // An empty id means neither attempt stored a user row.
        assertEquals("", new DatabaseHelper(app).getUserId());
    }
}
