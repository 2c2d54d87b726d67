/*
 * Exercises the services page of MainActivity's home tab under Robolectric. With the local
 * BackendServer running, the page lists services as cards, reloads them asynchronously, loads each
 * card's picture through Picasso, and opens BookingActivity with the saved address when a card is
 * tapped, including after a recreate. Without a network, on a slow one, or with no server, it
 * shows its error layout instead. setUp seeds a user row and installs a Picasso singleton whose
 * request transformer writes every picture request into pictures, which the card test then reads.
 * start sets the active network before the activity is built.
 */
package app.services.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import app.database.DatabaseHelper;
import app.main.TabsFragment;

import com.pelribex.keepclean.AppTestSupport;
import com.pelribex.keepclean.R;
import com.pelribex.keepclean.activities.MainActivity;
import com.pelribex.keepclean.activities.main.booking.BookingActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ServiceListFragmentTest {
    private final Context app = ApplicationProvider.getApplicationContext();
    /**
     * One entry per picture request that passes the transformer, written as "uri WIDTHxHEIGHT".
     * JUnit builds a new test instance per test, so the list starts empty each time.
     */
    private final List<String> pictures = new ArrayList<>();

    @Before
    public void setUp() {
        AppTestSupport.startProviders();
        // Inserts a user row before any activity starts. MainActivityTest shows that with no user
        // row, MainActivity starts LoginActivity.
        new DatabaseHelper(app).getWritableDatabase().execSQL("insert into user (id, contact) values (?, ?)", new Object[]{"u1", "+254712345678"});
        // Records the cards' picture requests
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        Picasso.setSingletonInstance(new Picasso.Builder(app).requestTransformer(r -> {
            pictures.add(r.uri + " " + r.targetWidth + "x" + r.targetHeight);
            // Returns the request unchanged, so recording has no effect on what loads.
            return r;
        }).build());
    }

    @After
    public void tearDown() {
        // Clears the recording singleton so the next test's providers and setUp can install their
        // own.
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
    }

    @Test
    public void servicesShowAsCardsAndATapOpensBooking() throws Exception {
        // The address is saved before the activity starts; the booking intent must carry it.
        app.getSharedPreferences("location", 0).edit().putString("address", "12 Main St").commit();
        BackendServer server = AppTestSupport.startServer();
        try {
            // The test comment below calls subtype 13 a fast connection, so the page loads from
            // the server instead of showing an error.
            ActivityController<MainActivity> controller = start(13);
            MainActivity main = controller.get();
            ServiceListFragment page = page(main);
            // The running BackendServer answers with 11 services, even though its data folder is
            // empty.
            assertEquals(11, page.recyclerView.getAdapter().getItemCount());
            // A reload does not wait for the answer; the main thread handles it when it comes.
            page.services = new JSONArray();
            page.loadServices(page.getView());
            // Still empty right after the call, which proves that loadServices returned before the
            // answer was applied.
            assertEquals(0, page.services.length());
            // Idling the main looper delivers the queued answer, which refills services.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(11, page.services.length());
            // Child 1 is the second card, which the server lists as Car Wash.
            View card = page.recyclerView.getChildAt(1);
            assertEquals("Car Wash", text(card, R.id.service_type));
            assertTrue(text(card, R.id.description).startsWith("Washing and interior cleaning"));
            // The transformer recorded this card's picture request together with the target size
            // the card asked for.
            assertTrue(pictures.contains("http://localhost:8765/uploads/car_wash.png 314x315"));

            card.performClick();
            // getNextStartedActivity removes the intent it returns, so each later check sees only
            // newer starts.
            Intent booking = shadowOf(main).getNextStartedActivity();
            assertEquals(BookingActivity.class.getName(), booking.getComponent().getClassName());
            assertEquals("Car Wash", booking.getStringExtra("service"));
            assertEquals("12 Main St", booking.getStringExtra("address"));

            // Recreated, as on a rotation: the rebuilt page still passes the address on
            main = controller.recreate().get();
            // After recreate, the restored page is read from homeFragment's child fragment manager
            // rather than through page(), which reads the pager adapter's list.
            page = (ServiceListFragment) main.homeFragment.getChildFragmentManager().getFragments().get(0);
            page.recyclerView.getChildAt(1).performClick();
            assertEquals("12 Main St", shadowOf(main).getNextStartedActivity().getStringExtra("address"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void noNetworkSlowConnectionAndFailedAnswerShowTheirStates() {
        // start(-1) clears the active network, so the page reports no connection.
        MainActivity main = start(-1).get();
        assertTrue(ShadowToast.showedToast("No internet connection!"));
        assertStateShown(page(main));
        // Retry restarts the activity
        page(main).getView().findViewById(R.id.btn_try_again).performClick();
        // Retry finishes this activity and starts a new one with the same intent.
        assertTrue(main.isFinishing());
        assertEquals(main.getIntent(), shadowOf(main).getNextStartedActivity());

        // Subtype 1 counts as slow: the error state shows along with a slow-connection toast.
        assertStateShown(page(start(1).get()));
        assertTrue(ShadowToast.showedToast("Slow Connection!"));

        // A fast connection, but no server answers
        ServiceListFragment page = page(start(13).get());
        assertStateShown(page);
        // The error title is found by its view tag, not by an id.
        assertEquals("Sorry", ((TextView) page.errorLayout.findViewWithTag("state_title")).getText().toString());
    }

    /**
     * The error layout shows and the pull-to-refresh list is hidden.
     */
    private static void assertStateShown(ServiceListFragment page) {
        assertEquals(View.VISIBLE, page.errorLayout.getVisibility());
        assertEquals(View.GONE, page.getView().findViewById(R.id.pullToRefresh).getVisibility());
    }

    /**
     * A negative subtype means no active network at all; otherwise the network is a connected
     * mobile one with that subtype. It must be set before setup because the page checks
     * connectivity while it is created.
     */
    private ActivityController<MainActivity> start(int subtype) {
        NetworkInfo info = subtype < 0 ? null : ShadowNetworkInfo.newInstance(DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, subtype, true, State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * The services page is the first fragment in the home TabsFragment's pager adapter.
     */
    private static ServiceListFragment page(MainActivity main) {
        return (ServiceListFragment) ((TabsFragment.PagerAdapter) ((TabsFragment) main.homeFragment).viewPager.getAdapter()).fragments.get(0);
    }

    /**
     * Reads the text of the TextView with the given id inside a card.
     */
    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }
}
