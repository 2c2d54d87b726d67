/*
 * Runs MainActivity's account page against a local BackendServer. start logs in through
 * ApiRequestTask, stores the user row with the returned token, launches MainActivity and opens the
 * account menu item; stop shuts the server down. One test checks the fields shown, that save is
 * enabled only after an edit, that the edit is stored once the answer is handled, and that logout
 * clears the user and restarts into login. The other test checks that a bad email only shows a
 * toast.
 */
package app.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import app.database.DatabaseHelper;
import app.net.ApiRequestTask;

import com.pelribex.keepclean.AppTestSupport;
import com.pelribex.keepclean.R;
import com.pelribex.keepclean.activities.MainActivity;
import com.pelribex.keepclean.activities.main.LoginActivity;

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
public class AccountFragmentTest {
    private static final String BAD_EMAIL = "Please enter a email e.g. 'example@site.com'";
    private BackendServer server;
    private final Context app = ApplicationProvider.getApplicationContext();
    private MainActivity main;
    private View page;

    /** Logs in at the server, stores that user as the app does, opens MainActivity's account page. */
    @Before
    public void start() throws Exception {
        AppTestSupport.startProviders();
        // Granted, so the only activities started are the ones the account page starts.
        shadowOf((Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        server = AppTestSupport.startServer();
        ApiRequestTask login = new ApiRequestTask(app);
        login.url = app.getString(R.string.receiver);
        login.body = "{\"login\":{\"phoneNumber\":\"+256772123456\"}}";
        // execute().get() waits for the task; the token is in the body of the answer's first
        // element.
        JSONObject user = login.execute().get().getJSONObject(0).getJSONObject("body");
        ContentValues row = new ContentValues();
        row.put("id", "u1");
        row.put("firstname", "Ann");
        row.put("lastname", "Okello");
        row.put("contact", "+256772123456");
        row.put("email", "ann@example.com");
        row.put("access_token", user.getString("token"));
        row.put("firebase_token", "");
        // These are the columns stored for a logged-in user, so MainActivity opens on its tabs and
        // not on login.
        new DatabaseHelper(app).getWritableDatabase().insert("user", null, row);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shadowOf(main).clickMenuItem(R.id.account));
        // Idle so that the fragment transaction completes before its view is read.
        shadowOf(Looper.getMainLooper()).idle();
        page = main.accountFragment.getView();
        assertTrue(main.accountFragment.isVisible());
    }

    @After
    public void stop() {
        server.stop();
    }

    private TextView field(int id) {
        return page.findViewById(id);
    }

    private String stored(String column) {
        Cursor cursor = new DatabaseHelper(app).getUser("u1");
        cursor.moveToFirst();
        String value = cursor.getString(cursor.getColumnIndex(column));
        cursor.close();
        return value;
    }

    @Test
    public void showsUserSavesEditAndLogsOut() throws Exception {
        assertEquals("Ann", field(R.id.fnameDisplay).getText().toString());
        assertEquals("Okello", field(R.id.lnameDisplay).getText().toString());
        assertEquals("+256772123456", field(R.id.contactDisplay).getText().toString());
        assertEquals("ann@example.com", field(R.id.emailDisplay).getText().toString());
        View save = page.findViewById(R.id.saveButton);
        // Save starts disabled and is enabled by the edits below.
        assertFalse(save.isEnabled());

        field(R.id.fnameDisplay).setText("Annet");
        field(R.id.emailDisplay).setText("annet@example.com");
        assertTrue(save.isEnabled());
        save.performClick();
        // The click does not wait for the answer; the main thread handles it when it comes.
        assertEquals("Ann", stored("firstname"));
        shadowOf(Looper.getMainLooper()).idle();
        // After idle the answer has been handled: an Updated toast is shown and both edits are
        // stored.
        assertEquals("Updated", ShadowToast.getTextOfLatestToast());
        assertEquals("Annet", stored("firstname"));
        assertEquals("annet@example.com", stored("email"));

        page.findViewById(R.id.logout).performClick();
        // Logout leaves an empty user id.
        assertEquals("", new DatabaseHelper(app).getUserId());
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // Relaunched with the restart intent and no stored user, MainActivity sends on to
        // LoginActivity.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyOrMalformedEmailShowsToastAndSendsNothing() {
        // An empty email and one without a domain both fail.
        for (String email : new String[]{"", "ann@"}) {
            ShadowToast.reset();
            field(R.id.emailDisplay).setText(email);
            page.findViewById(R.id.saveButton).performClick();
            assertEquals(BAD_EMAIL, ShadowToast.getTextOfLatestToast());
            // Exactly one toast per click, and the stored email stays as it was.
            assertEquals(1, ShadowToast.shownToastCount());
            assertEquals("ann@example.com", stored("email"));
        }
    }
}
