/*
 * Drives BookingActivity under Robolectric through its pages, which are fragments tagged Booking
 * and Success in the support fragment manager, after the service form fragment. The first test
 * seeds a user row with a token from a real login against the local BackendServer, fills the
 * carpet form and books. It then checks the appointment on the server, the success page and the
 * notification, and finally stops the server and books again to get the retry toast. The second
 * test needs no server: it checks the booking page's field checks and that the pages survive a
 * recreation. click idles the main looper after each click, so that fragment transactions have run
 * before page() looks a fragment up.
 */
package com.pelribex.keepclean.activities.main.booking;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import androidx.test.core.app.ApplicationProvider;

import app.database.DatabaseHelper;

import com.pelribex.keepclean.AppTestSupport;
import com.pelribex.keepclean.R;

import net.rimoto.intlphoneinput.IntlPhoneInput;

import okhttp3.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class BookingActivityTest {
    /**
     * ADDRESS goes in through the intent and must come back prefilled on the booking page; PHONE
     * becomes the user's contact and must appear in the contact field.
     */
    static final String PHONE = "+256772123456", ADDRESS = "Plot 5, Kampala";

    @Test
    public void bookingReachesTheServerOrAsksToRetry() throws Exception {
        AppTestSupport.startProviders();
        BackendServer server = AppTestSupport.startServer();
        try {
            // The user row as the login leaves it.
            String token = post("receiver", "{\"login\":{\"phoneNumber\":\"" + PHONE + "\"}}").getString("token");
            ContentValues user = new ContentValues();
            user.put("id", "7");
            user.put("contact", PHONE);
            user.put("access_token", token);
            new DatabaseHelper(ApplicationProvider.getApplicationContext()).getWritableDatabase().insert("user", null, user);

            BookingActivity activity = open("Carpet Cleaning");
            View form = activity.formFragment.getView();
            assertTrue(form.findViewById(R.id.carpets).isShown());
            type(form, R.id.carpets, "3");
            // click idles the looper, so the Booking fragment is attached and has a view by the
            // time page() asks for it.
            click(form, R.id.details_next);

            View page = page(activity, "Booking");
            assertEquals(ADDRESS, text(page, R.id.address));
            // Prefilled from the user row; for a valid number, getText gives the E.164 form.
            assertEquals(PHONE, ((IntlPhoneInput) page.findViewById(R.id.contact)).getText().toString());
            // Date and time from their pickers.
            pick(page, R.id.date);
            // Each pick accepts whatever value the picker dialog opens with, so the test fixes no
            // date or time of its own.
            pick(page, R.id.time);
            // Two digits, a dot, a three-letter month with a capital, a dot and a four-digit year.
            assertTrue(text(page, R.id.date).matches("\\d\\d\\.[A-Z][a-z][a-z]\\.\\d{4}"));
            page.findViewById(R.id.book).performClick();
            // The click does not wait for the answer; the main thread handles it when it comes.
            NotificationManager notifications = activity.getSystemService(NotificationManager.class);
            // Nothing is posted yet, because the answer has not been handled.
            assertEquals(0, shadowOf(notifications).getAllNotifications().size());
            shadowOf(Looper.getMainLooper()).idle();

            // post returns the body whatever the status, so if no appointment had been stored, the
            // 404 error object would make getJSONArray throw here.
            JSONObject appointment = post("responder", "{\"get_appointment_info\":{\"user_contact\":\"" + PHONE + "\"}}")
                    .getJSONArray("appointments").getJSONObject(0);
            assertEquals("Carpet Cleaning", appointment.getString("serviceRequested"));
            assertEquals("Pending", appointment.getString("appointmentStatus"));
            // The 3 typed in the carpets field, sent under this label in the appointment details.
            assertEquals("3", appointment.getJSONObject("details").getString("Number of carpets"));

            View done = page(activity, "Success");
            assertTrue(done.isShown());
            assertEquals("Service: Carpet Cleaning", text(done, R.id.finished_service));
            assertEquals("Address: " + ADDRESS, text(done, R.id.finished_address));
            assertEquals("Contact: " + PHONE, text(done, R.id.finished_contact));
            Notification sent = shadowOf(notifications).getAllNotifications().get(0);
            // Only the start is checked; the text goes on after it.
            assertTrue(sent.extras.getString(Notification.EXTRA_TEXT).startsWith("A request for Carpet Cleaning has been sent. "));

            // Back to the booking page with the server gone: the booking asks to retry.
            server.stop();
            // The back arrow lies outside the pages, so it is looked up from the whole window;
            // going back leaves the Success page.
            click(activity.getWindow().getDecorView(), R.id.back_arrow);
            page = page(activity, "Booking");
            click(page, R.id.book);
            assertEquals("Error, Retry", ShadowToast.getTextOfLatestToast());
            // A failed booking must not add the Success page again.
            assertNull(activity.getSupportFragmentManager().findFragmentByTag("Success"));
        } finally {
            // Runs even when an assertion fails, so the port is not left in use.
            server.stop();
        }
    }

    @Test
    public void bookingPageAsksForEveryDetailAndAValidPhone() {
        // No server is started: every click here must stop at the page's own checks, as the toasts
        // show.
        ActivityController<BookingActivity> controller = start("Laundry");
        BookingActivity activity = controller.get();
        click(activity.formFragment.getView(), R.id.details_next);
        View page = page(activity, "Booking");
        int[] fields = {R.id.date, R.id.time, R.id.address};
        // Each pass leaves one of the three fields empty and fills the other two with x, so each
        // field on its own must raise the toast.
        for (int missing : fields) {
            for (int field : fields) {
                type(page, field, field == missing ? "" : "x");
            }
            click(page, R.id.book);
            assertEquals("Please fill in all the details", ShadowToast.getTextOfLatestToast());
        }
        // The last pass left the address empty, so once it is filled only the phone number can
        // fail.
        type(page, R.id.address, "x");
        ((IntlPhoneInput) page.findViewById(R.id.contact)).setNumber("12345");
        click(page, R.id.book);
        assertEquals("Please enter a valid phone number", ShadowToast.getTextOfLatestToast());

        // Recreated, as on a rotation: the same pages, the booking page still on top
        activity = controller.recreate().get();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        assertEquals(2, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(page(activity, "Booking").isShown());
    }

    /** Opened as ServiceListFragment opens it. */
    public static BookingActivity open(String service) {
        return start(service).get();
    }

    /**
     * setup() runs create, start, postCreate, resume and visible, so the activity is on screen
     * when it is returned.
     */
    static ActivityController<BookingActivity> start(String service) {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), BookingActivity.class)
                .putExtra("service", service).putExtra("address", ADDRESS);
        return Robolectric.buildActivity(BookingActivity.class, intent).setup();
    }

    public static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * Clicking the field opens a picker dialog; date and time pickers are AlertDialogs, so the
     * positive button accepts the value they show.
     */
    static void pick(View page, int id) {
        click(page, id);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
    }

    static View page(BookingActivity activity, String tag) {
        // Throws a NullPointerException when no fragment has that tag, since findFragmentByTag
        // gives null then.
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static JSONObject post(String path, String body) throws Exception {
        // The URL is fixed to port 8765, so it works only while the server runs on that port.
        Request request = new Request.Builder().url("http://localhost:8765/" + path)
                .post(RequestBody.create(MediaType.get("application/json"), body)).build();
        return new JSONObject(new OkHttpClient().newCall(request).execute().body().string());
    }
}
