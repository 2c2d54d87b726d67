/*
 * Drives MainActivity's appointments tab against a local BackendServer whose appointments.json the
 * test writes. It checks the rows shown, their colours, both sort buttons, the stored appointments
 * table and the notifications posted. start fakes the active network before launching
 * MainActivity, and page digs the fragment out of the home tab pager. column idles the main looper
 * before reading one text view per laid-out row, so every read sees answers already handled.
 */
package app.appointments.list;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.test.core.app.ApplicationProvider;

import app.database.DatabaseHelper;
import app.main.TabsFragment;

import com.pelribex.keepclean.AppTestSupport;
import com.pelribex.keepclean.R;
import com.pelribex.keepclean.activities.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import server.BackendServer;

/**
 * The tall screen lets all three rows be laid out as child views, which column reads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class AppointmentsListFragmentTest {
    private static final String CONTACT = "+254712345678";
    private final Context app = ApplicationProvider.getApplicationContext();

    @Test
    public void appointmentsShowSortAndStoreAndAChangeNotifies() throws Exception {
        AppTestSupport.startProviders();
        addUser();
        BackendServer server = AppTestSupport.startServer();
        try {
            // The server's private dataDir field, read by reflection, is the folder that
            // writeAppointments fills.
            File data = ReflectionHelpers.getField(server, "dataDir");
            writeAppointments(data, "Pending");
            AppointmentsListFragment page = page(start(13));
            // Unsorted, the rows keep the file's order: a1, a2, a3.
            assertEquals(asList("Pending", "Approved", "Declined"), column(page, R.id.status_app));
            // A null amount shows as Not yet set, and 500 shows as its number.
            assertEquals(asList("Not yet set", "500", "Not yet set"), column(page, R.id.amount_app));
            // Status colours in row order: Pending orange, Approved green, Declined red.
            int[] colours = {R.color.main_orange_color, R.color.main_green_color, R.color.red};
            for (int i = 0; i < 3; i++) {
                assertEquals(ContextCompat.getColor(app, colours[i]),
                        ((TextView) page.recyclerView.getChildAt(i).findViewById(R.id.status_app)).getCurrentTextColor());
            }
            assertEquals("a1=Pending a2=Approved a3=Declined", stored());
            // The first load finds no earlier stored status, so nothing is announced.
            assertEquals(0, posted().size());

            // A reload does not wait for the answer; the main thread handles it when it comes.
            page.appointments = null;
            page.loadAppointments(page.getView());
            assertEquals(null, page.appointments);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(3, page.appointments.length());

            page.getView().findViewById(R.id.by_status).performClick();
            // By status, the order is alphabetical: Approved, Declined, Pending.
            assertEquals(asList("Approved", "Declined", "Pending"), column(page, R.id.status_app));
            page.getView().findViewById(R.id.by_date).performClick();
            // By date, the order is ascending from January to March, the reverse of the file.
            assertEquals(asList("20.Jan.2024", "10.Feb.2024", "05.Mar.2024"), column(page, R.id.when_app));

            // a1 approved: the next load notifies once and stores it
            writeAppointments(data, "Approved");
            page(start(13));
            // A new MainActivity reloads. a1 was stored as Pending and now comes back Approved, so
            // exactly one notification is posted, naming the service and the new status.
            assertEquals(1, posted().size());
            assertTrue(posted().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString()
                    .startsWith("Your request for Nanny has been Approved."));
            assertEquals("a1=Approved a2=Approved a3=Declined", stored());
        } finally {
            server.stop();
        }
    }

    @Test
    public void noAppointmentsShowsItsStateAndNoNetworkTheRetryView() throws Exception {
        AppTestSupport.startProviders();
        addUser();
        BackendServer server = AppTestSupport.startServer();
        AppointmentsListFragment page;
        try {
            // Nothing was written to the server's data folder in this test, and the page shows its
            // no-appointments state.
            page = page(start(13));
        } finally {
            server.stop();
        }
        assertEquals(View.VISIBLE, page.errorLayout.getVisibility());
        // The empty state hides the pull-to-refresh list and shows the error layout, whose title
        // view is found by tag.
        assertEquals(View.GONE, page.getView().findViewById(R.id.pullToRefresh22).getVisibility());
        assertEquals("No appointments.", ((TextView) page.errorLayout.findViewWithTag("state_title")).getText().toString());

        // A negative subtype clears the active network, and the server has already been stopped.
        page = page(start(-1));
        assertEquals(View.VISIBLE, page.errorLayout.getVisibility());
        // Nothing loaded: the sort buttons have nothing to sort
        page.getView().findViewById(R.id.by_status).performClick();
        page.getView().findViewById(R.id.by_date).performClick();
        // With nothing loaded, the sort clicks lay out no rows.
        assertEquals(0, page.recyclerView.getChildCount());
    }

    private void addUser() {
        // The user row whose contact matches the contact in every written appointment.
        new DatabaseHelper(app).getWritableDatabase().execSQL("insert into user (id, contact) values ('u1', ?)", new Object[]{CONTACT});
    }

    // Dated so that no other order matches a sort
    private static void writeAppointments(File data, String firstStatus) throws Exception {
        // Columns are id, service, date, amount and status; only a1's status changes between
        // writes.
        Object[][] rows = {{"a1", "Nanny", "05.Mar.2024", null, firstStatus},
                {"a2", "Laundry", "10.Feb.2024", 500, "Approved"}, {"a3", "Maids", "20.Jan.2024", null, "Declined"}};
        JSONArray list = new JSONArray();
        for (Object[] r : rows) {
            // A null amount is written as JSONObject.NULL, so the key is present with a JSON null
            // instead of being left out.
            list.put(new JSONObject().put("appointmentId", r[0]).put("serviceRequested", r[1]).put("dateRequested", r[2])
                    .put("timeRequested", "10:00").put("address", "x").put("contact", CONTACT)
                    .put("amount", r[3] == null ? JSONObject.NULL : r[3]).put("appointmentStatus", r[4]));
        }
        // Written as one object holding the appointments array, replacing the previous file.
        Files.write(new File(data, "appointments.json").toPath(), new JSONObject().put("appointments", list).toString().getBytes());
    }

    private List<Notification> posted() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private String stored() {
        // Gives one line such as a1=Pending a2=Approved a3=Declined, with rows ordered by the
        // table's first column.
        return DatabaseUtils.stringForQuery(new DatabaseHelper(app).getReadableDatabase(),
                "select group_concat(appointment_id || '=' || status, ' ') from (select * from appointments order by 1)", null);
    }

    private MainActivity start(int subtype) {
        // A connected mobile network with the given subtype, or no active network for a negative
        // one.
        NetworkInfo info = subtype < 0 ? null : ShadowNetworkInfo.newInstance(DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, subtype, true, State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        // setup runs create, start and resume and makes the activity visible.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static AppointmentsListFragment page(MainActivity main) {
        // The appointments list is the pager's second fragment, at index 1.
        return (AppointmentsListFragment) ((TabsFragment.PagerAdapter) ((TabsFragment) main.homeFragment).viewPager.getAdapter()).fragments.get(1);
    }

    private static List<String> column(AppointmentsListFragment page, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < page.recyclerView.getChildCount(); i++) {
            texts.add(((TextView) page.recyclerView.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }
}
