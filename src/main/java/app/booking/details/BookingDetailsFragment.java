/*
 * Builds the first step of a booking. The fragment inflates the form layout chosen by the
 * "service" argument, wires the time fields to a picker and the add-picture button to the content
 * picker, and on Next reads the form into JSON. Picked pictures fill up to four ImageViews in
 * order, counted by pictures, which the Home Cleaning and Basic Cleaning builders use. When the
 * form reads complete, the fragment replaces itself in its parent container with BookingFragment
 * and pushes the change onto the back stack, so Back returns to the form.
 */
package app.booking.details;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelribex.keepclean.R;
import com.pelribex.keepclean.activities.main.booking.BookingActivity;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * First booking page: the form of the service named in the arguments, one layout per
 * ServiceFormBuilder method. Next reads the form with that method and, when it is complete, opens
 * BookingFragment with the service, the address and the details as JSON text.
 */
public class BookingDetailsFragment extends Fragment {

    /** AM or PM of the last time picked, written by TimePickerClickListener. */
    public String extraInfo;
    /**
     * Both are read from the arguments in onCreateView and passed unchanged to the next page.
     */
    public String service, address;
    /**
     * The four picture slots, filled front to back; a form without some of these ids holds null in
     * those places.
     */
    public ImageView[] images;
    /** Pictures placed so far; the builders take this plus one as rowID. */
    public int pictures;

    /** The picked picture goes into the next empty ImageView. */
    public final ActivityResultLauncher<String> pickPicture = registerForActivityResult(new ActivityResultContracts.GetContent(), new ActivityResultCallback<Uri>() {
        @Override
        public void onActivityResult(Uri uri) {
            // The callback runs on the main thread after the picker returns, so addPicture may
            // touch the ImageViews directly.
            addPicture(uri);
        }
    });

    public BookingDetailsFragment() {
        // Required empty public constructor
    }

    /** Two-digit text for the time picker: 5 gives "05". */
    public static String padTwoDigits(BookingDetailsFragment fragment, int value) {
        // Only values below 10 get a leading zero: 14 stays "14".
        if (value < 10) {
            return "0" + value;
        }
        return String.valueOf(value);
    }

    /** The form layout of each service in the catalogue. */
    public static int formLayout(String service) {
        // The names must match those in buildForm exactly; an unknown or differently cased name
        // throws before any view is inflated.
        switch (service) {
            case "Nanny": return R.layout.form_nanny;
            case "Car Wash": return R.layout.form_car;
            case "Carpet Cleaning": return R.layout.form_carpet;
            case "Fumigation": return R.layout.form_fumigation;
            case "Function Cleaning": return R.layout.form_function;
            case "Maids": return R.layout.form_guest;
            case "Home Cleaning": return R.layout.form_cleaning;
            case "Laundry": return R.layout.form_laundry;
            case "Office Cleaning": return R.layout.form_office;
            case "Basic Cleaning": return R.layout.form_basic_cleaning;
            case "Shopping": return R.layout.form_shopping;
        }
        throw new IllegalArgumentException("No form for service " + service);
    }

    /** Reads the form with the service's builder; null when input is missing. */
    public final JSONObject buildForm(View view) throws JSONException {
        ServiceFormBuilder builder = new ServiceFormBuilder();
        switch (service) {
            case "Nanny": return builder.buildNannyForm(view);
            case "Car Wash": return builder.buildCarForm(view);
            case "Carpet Cleaning": return builder.buildCarpetForm(view);
            case "Fumigation": return builder.buildFumigationForm(view);
            case "Function Cleaning": return builder.buildFunctionForm(view);
            case "Maids": return builder.buildGuestForm(view);
            // These two builders also get the row number after the last picture: with two pictures
            // placed they get 3.
            case "Home Cleaning": return builder.buildCleaningForm(view, pictures + 1);
            case "Laundry": return builder.buildLaundryForm(view);
            case "Office Cleaning": return builder.buildOfficeForm(view);
            case "Basic Cleaning": return builder.buildBasicCleaningForm(view, pictures + 1);
            case "Shopping": return builder.buildShoppingForm(view);
        }
        throw new IllegalArgumentException("No form for service " + service);
    }

    public final void addPicture(Uri uri) {
        // A cancelled pick gives null, and there are only four places.
        if (uri == null || pictures == images.length) {
            return;
        }
        try {
            InputStream in = requireContext().getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            // decodeStream gives null for data that is not an image, so the slot and the count
            // stay unchanged in that case.
            if (bitmap != null) {
                images[pictures].setImageBitmap(bitmap);
                // Counting only after a successful decode keeps images[pictures] pointing at the
                // first empty slot.
                pictures++;
            }
        } catch (IOException e) {
            // A stream that cannot be opened leaves the count unchanged, so the next pick tries
            // the same slot.
            e.printStackTrace();
        }
    }

    /** Opens BookingFragment in this page's container, as BookingFragment opens FinishedFragment. */
    public final void showBookingPage(JSONObject details) {
        Fragment bookingPage = new BookingFragment();
        Bundle args = new Bundle();
        args.putString("service", service);
        args.putString("address", address);
        // The details travel as their JSON text under "details", next to the plain service and
        // address strings.
        args.putString("details", details.toString());
        bookingPage.setArguments(args);

        FragmentManager manager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // The container is this page's parent view, so the booking page takes the same slot
        // without this class knowing the activity's layout id.
        transaction.replace(((ViewGroup) getView().getParent()).getId(), bookingPage, "Booking");
        transaction.hide(BookingDetailsFragment.this);
        // The back stack entry makes Back reverse this transaction and bring the form page back.
        transaction.addToBackStack("Booking Details");
        transaction.commit();

        ((BookingActivity) getActivity()).setToolbarTitle("Book Appointment");
    }

    /** The time fields open the time picker; only the nanny and maids forms have them. */
    public final void bindTimePicker(View view, int r_id) {
        EditText timeText = view.findViewById(r_id);
        // findViewById gives null when the form lacks this id, so forms without time fields are
        // skipped.
        if (timeText != null) {
            // The listener gets this fragment so that it can write extraInfo.
            timeText.setOnClickListener(new TimePickerClickListener(this, view.getContext(), timeText));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment must be created with arguments holding "service" and "address".
        Bundle bundle = getArguments();
        service = bundle.getString("service");
        address = bundle.getString("address");

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View view = inflater.inflate(formLayout(service), container, false);

        bindTimePicker(view, R.id.from_time);
        bindTimePicker(view, R.id.to_time);
        bindTimePicker(view, R.id.from_time_baby);
        bindTimePicker(view, R.id.to_time_baby);

        // A view made again after the back stack starts with empty ImageViews.
        pictures = 0;
        // Forms without picture slots leave null entries; slots are only written after a pick, and
        // a pick needs the add_picture button.
        images = new ImageView[]{view.findViewById(R.id.uploadedImage1), view.findViewById(R.id.uploadedImage2),
                view.findViewById(R.id.uploadedImage3), view.findViewById(R.id.uploadedImage4)};
        Button addPicture = view.findViewById(R.id.add_picture);
        if (addPicture != null) {
            addPicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Limits the picker to image types; the result arrives in pickPicture's
                    // callback.
                    pickPicture.launch("image/*");
                }
            });
        }

        // Every form layout must contain details_next, since the listener is set without a null
        // check.
        Button next = view.findViewById(R.id.details_next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The builder has shown its own toast when it gives null.
                    JSONObject details = buildForm(view);
                    if (details != null) {
                        showBookingPage(details);
                    }
                } catch (JSONException e) {
                    // A JSON error from a builder is only logged, and the page stays where it is.
                    e.printStackTrace();
                }
            }
        });

        return view;
    }
}
