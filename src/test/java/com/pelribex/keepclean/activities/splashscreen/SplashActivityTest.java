/*
 * Checks where SplashActivity sends the user after its delay, depending on whether DatabaseHelper
 * holds a user row. Each test builds the splash, lets 1500 ms of main-looper time pass and reads
 * the next started activity. With no row it goes to FirstOpenActivity with a permission request;
 * with a row it goes to MainActivity and the splash finishes. The second test then starts
 * MainActivity from that same intent against a local server, to check the account fields.
 */
package com.pelribex.keepclean.activities.splashscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.pelribex.keepclean.AppTestSupport;
import com.pelribex.keepclean.activities.MainActivity;
import com.pelribex.keepclean.activities.firstopen.FirstOpenActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.database.DatabaseHelper;
import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void noUserRowLeadsToFirstOpenAndAsksForLocation() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Nothing is started right after setup, so the switch waits on a delayed post.
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Advances the looper clock by 1500 ms and runs every post that falls due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(FirstOpenActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // On this path the splash stays open, unlike the path with a user row.
        assertFalse(splash.isFinishing());
        // Records the last permission request made from the splash, identified by its request code
        // of 123.
        assertEquals(123, shadowOf(splash).getLastRequestedPermission().requestCode);
    }

    @Test
    public void userRowLeadsToMainActivityAndFinishes() throws Exception {
        ContentValues user = new ContentValues();
        user.put("id", "7");
        user.put("firstname", "Ann");
        user.put("contact", "+256700000001");
        // Inserted before the splash is built, so the splash finds it when it checks.
        new DatabaseHelper(ApplicationProvider.getApplicationContext())
                .getWritableDatabase().insert("user", null, user);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The server is needed only by MainActivity, so it is started after the splash checks.
        AppTestSupport.startProviders();
        BackendServer server = AppTestSupport.startServer();
        try {
            // Started with the very intent the splash sent; its account id and contact must match
            // the inserted row.
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            assertEquals("7", main.accountId);
            assertEquals("+256700000001", main.contact);
        } finally {
            server.stop();
        }
    }
}
