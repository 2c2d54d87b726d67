/*
 * Checks BookingDetailsFragment.buildForm against every service layout. With each required input
 * filled the form builds; leaving out any single one gives null and a toast. fill inflates a
 * service's layout and applies inputs through set, which types text into an EditText for
 * name=value and checks a CompoundButton for a bare name. build runs buildForm on a fresh fragment
 * with only its service set. Two further tests check which value the conditional fields send, and
 * that picked pictures are counted and attached.
 */
package app.booking.details;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.*;

import androidx.test.core.app.ApplicationProvider;

import com.pelribex.keepclean.R;
import com.pelribex.keepclean.activities.main.booking.BookingActivity;
import com.pelribex.keepclean.activities.main.booking.BookingActivityTest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServiceFormBuilderTest {
    /** Required inputs: "id=text" types, "id" checks (car, shopping: one box). */
    static final String[][] FORMS = {
            {"Nanny", "num_babies=2", "age_youngest=1", "age_oldest=6", "from_time_baby=8", "to_time_baby=5", "health_none"},
            {"Car Wash", "num_cars=2", "small"},
            {"Carpet Cleaning", "carpets=3"},
            {"Fumigation", "premises_home", "fumigation_insects", "room_num=4", "rooms_small"},
            {"Function Cleaning", "function_yes", "num_people=5", "textArea_information=x"},
            {"Maids", "num_maids=1", "num_adults=2", "num_children=1", "from_time=8", "to_time=5"},
            {"Home Cleaning", "inside_inside", "category_regular", "type_home", "state_clean"},
            {"Office Cleaning", "number_off_rooms=3", "office_inside", "office_regular"},
            {"Basic Cleaning", "basic_inside", "tools_yes"},
            {"Shopping", "grocery"},
            {"Laundry"},
    };

    @Test
    public void everyFormNeedsEachRequiredInput() throws Exception {
        // missing runs from 0, and index 0 is the service name, which fill never sets, so missing
        // 0 means a complete form. Laundry has no inputs, so only that case runs for it.
        for (String[] form : FORMS) {
            for (int missing = 0; missing < form.length; missing++) {
                // Reset so that the toast check below sees only this build's toast.
                ShadowToast.reset();
                JSONObject result = build(form[0], fill(form, missing));
                // For example, Car Wash with missing 2 leaves small unchecked and must give null.
                assertEquals(form[0] + " without " + form[missing], missing == 0, result != null);
                if (missing > 0) {
                    assertNotNull(ShadowToast.getLatestToast());
                }
            }
        }
    }

    @Test
    public void healthConditionAndPremisesChooseWhatIsSent() throws Exception {
        // health_none is checked and text is typed too; the typed text is sent only once
        // health_specify is checked.
        View nanny = fill(FORMS[0], 0, "textArea_health=Asthma");
        assertEquals("None", build("Nanny", nanny).getString("Health Condition:"));
        set(nanny, "health_specify");
        assertEquals("Asthma", build("Nanny", nanny).getString("Health Condition:"));

        // type_home sends bedrooms and leaves out the office room count; type_office swaps them.
        // Values come back as strings.
        View cleaning = fill(FORMS[6], 0, "bedrooms=3", "number_office_rooms=5");
        JSONObject home = build("Home Cleaning", cleaning);
        assertEquals("3", home.getString("bedrooms"));
        assertFalse(home.has("numberOfficeRooms"));
        set(cleaning, "type_office");
        JSONObject office = build("Home Cleaning", cleaning);
        assertEquals("5", office.getString("numberOfficeRooms"));
        assertFalse(office.has("bedrooms"));
    }

    @Test
    public void pickedPicturesAreCountedAndSent() throws Exception {
        BookingActivity activity = BookingActivityTest.open("Basic Cleaning");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 40 by 30 PNG in memory. The content Uri is registered to return its bytes, so the
        // activity can open the picked picture.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picture = Uri.parse("content://p/1");
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(png.toByteArray()));

        View form = activity.formFragment.getView();
        set(form, "basic_inside");
        set(form, "tools_yes");
        // The same picture is picked twice, and both picks count.
        for (int i = 0; i < 2; i++) {
            form.findViewById(R.id.add_picture).performClick();
            // Each click starts a pick for result, and the result hands back the registered Uri.
            Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
            shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        }
        // Idle so that both results are handled before moving on.
        shadowOf(Looper.getMainLooper()).idle();
        BookingActivityTest.click(form, R.id.details_next);
        // The built details travel as a JSON string in the arguments of the fragment tagged
        // Booking.
        JSONObject details = new JSONObject(activity.getSupportFragmentManager().findFragmentByTag("Booking").getArguments().getString("details"));
        assertEquals("2", details.getString("numberOfPictures"));
        assertEquals(2, details.getJSONObject("images").length());
    }

    /** The form with its inputs but the one at missing, and the extra ones. */
    static View fill(String[] form, int missing, String... extra) {
        View view = LayoutInflater.from(ApplicationProvider.getApplicationContext()).inflate(BookingDetailsFragment.formLayout(form[0]), null);
        for (int i = 1; i < form.length; i++) {
            if (i != missing) {
                set(view, form[i]);
            }
        }
        for (String input : extra) {
            set(view, input);
        }
        return view;
    }

    static JSONObject build(String service, View view) throws Exception {
        BookingDetailsFragment page = new BookingDetailsFragment();
        page.service = service;
        return page.buildForm(view);
    }

    static void set(View view, String input) {
        // num_babies=2 splits into the id num_babies and the text 2; health_none has no = and is
        // checked.
        String[] parts = input.split("=");
        // getIdentifier turns the name into a resource id at run time.
        int id = view.getResources().getIdentifier(parts[0], "id", view.getContext().getPackageName());
        if (parts.length > 1) {
            ((EditText) view.findViewById(id)).setText(parts[1]);
        } else {
            ((CompoundButton) view.findViewById(id)).setChecked(true);
        }
    }
}
