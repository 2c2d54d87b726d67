/*
 * Shows the booking form for one service, fills it from fragment arguments and the locally stored
 * user record, and sends the appointment to a server when the book button is pressed. onCreateView
 * binds the views, reads serviceType, address and details from the arguments, loads the stored
 * contact through DatabaseHelper, and wires the button. The button's click checks the fields and
 * calls submitBooking, which wraps the entries in a "new_appointment" object, keeps its text in
 * appointmentJson and starts the request. A reply with status 200 leads to showSuccessScreen,
 * which replaces this form with FinishedFragment. The host must be a BookingActivity, because
 * onCreateView casts it to read its bottom navigation.
 */
package app.booking.details;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.textfield.TextInputEditText;
import com.pelribex.keepclean.R;
import com.pelribex.keepclean.activities.main.booking.BookingActivity;
import com.pelribex.keepclean.services.NotificationService;

import app.ads.NativeAdLoader;
import app.database.DatabaseHelper;
import app.helpers.AppointmentUtils;
import app.helpers.DatePickerListener;
import app.helpers.LoadingDialog;
import app.net.ApiRequestTask;

import net.rimoto.intlphoneinput.IntlPhoneInput;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookingFragment extends Fragment {
    public BottomNavigationView bottomNav;
    /**
     * Parsed from the "details" argument. It stays null when no arguments are given or the text is
     * not valid JSON, and putting a null value makes JSONObject drop the "details" key from the
     * request.
     */
    public JSONObject details;
    public LoadingDialog progressDialog;
    public String contactNumber;
    /**
     * Static, so every BookingFragment instance shares it: the last onCreateView that received
     * arguments sets the value that submitBooking and the notification text read.
     */
    public static String serviceType;
    /**
     * Read from DatabaseHelper in onCreateView. It serves both as the key to look up the stored
     * contact and as "user_identity" in the request.
     */
    public String userRecordId;
    /**
     * Set by submitBooking before the request starts, so showSuccessScreen can hand the same
     * payload to FinishedFragment when the reply comes.
     */
    public String appointmentJson;

    public ActionBar supportActionBar;


    /**
     * Only the exact empty string counts as unfilled. A field holding just spaces, such as " ",
     * returns true.
     */
    public final boolean isFilled(EditText verify) {
        String temp = verify.getText().toString();


        return !temp.equals("");
    }

    /**
     * Passes the submitted appointment JSON under "data" and selects the schedule tab in the bottom
     * navigation. The action bar is updated only if onCreateView obtained one.
     */
    public final void showSuccessScreen(BottomNavigationView navigation) {
        Fragment successScreen = new FinishedFragment();
        FragmentManager manager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Swaps FinishedFragment into the container that holds this fragment's view, so getView()
        // must not be null here; the caller only gets here while the fragment is resumed.
        transaction.replace(((ViewGroup) getView().getParent()).getId(), successScreen, "Success");
        transaction.hide(BookingFragment.this);
        // With this back stack entry, pressing back reverses the replace and hide and shows the
        // booking form again.
        transaction.addToBackStack("Book Appointment");
        transaction.commit();

        Bundle args = new Bundle();
        args.putString("data", appointmentJson);
        successScreen.setArguments(args);
        navigation.setSelectedItemId(R.id.bottom_navigation__schedule);

        if (supportActionBar != null) {
            supportActionBar.setTitle("Finished");
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowHomeEnabled(true);
        }

    }

    /**
     * Throws JSONException only from the put calls that build the payload. Errors in the reply are
     * caught inside the listener instead.
     */
    public final void submitBooking(Context mContext, String contact) throws JSONException {
        JSONObject appointemnt = new JSONObject();
        JSONObject data = new JSONObject();

        // getText() returns an Editable. JSONObject writes such non-JSON values out through
        // toString, so the typed text is what reaches the server.
        appointemnt.put("date_requested", dateInput.getText());
        appointemnt.put("time_requested", timeInput.getText());
        appointemnt.put("address", addressInput.getText());
        appointemnt.put("contact", contact);
        appointemnt.put("service_needed", serviceType);
        appointemnt.put("user_identity", userRecordId);
        appointemnt.put("details", details);
        // The body sent is a single object of the form {"new_appointment": {...}} holding the
        // fields above.
        data.put("new_appointment", appointemnt);

        // Stored before execute() so the result listener can still pass it on after this method
        // has returned.
        appointmentJson = data.toString();


        String requestData = data.toString();
        ApiRequestTask apiTask = new ApiRequestTask(mContext);
        apiTask.body = requestData;
        apiTask.url = getResources().getString(R.string.receiver);

        // The answer is handled when it arrives, so the click does not wait for the network.
        apiTask.resultListener = new ApiRequestTask.OnResultListener() {
            @Override
            public void onResult(JSONArray result) {
        try {
            // Only the first element of the reply is read. An empty array or a missing "status"
            // key throws JSONException and ends in the retry toast below.
            JSONObject status = result.getJSONObject(0);

            // Any status other than 200 counts as a failure and shows the retry toast.
            if (status.getInt("status") == 200) {

                // A page left while the request ran stays as it is; the notification still tells.
                if (isResumed()) {
                    showSuccessScreen(bottomNav);
                }
                new NotificationService().showNotification("A request for " + serviceType + " has been sent." + " " + "You will get a call shortly to confirm your appointment.", mContext);

            } else {
                Toast.makeText(mContext, "Error, Retry", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            Log.e("Booking Error", e.getMessage());
            Toast.makeText(mContext, "Error, Retry", Toast.LENGTH_SHORT).show();
        }
            }
        };
        apiTask.execute();

        Log.i("Booking Data", data.toString());


    }

    public TextInputEditText dateInput, addressInput, timeInput;
    public IntlPhoneInput phoneInput;
    public TextInputEditText phoneInput_v24;
    public DatabaseHelper database;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;

        // Inflate the layout for this fragment
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            rootView = inflater.inflate(R.layout.fragment_book, container, false);

            phoneInput = rootView.findViewById(R.id.contact);
        } else {
            rootView = inflater.inflate(R.layout.fragment_book_v24, container, false);

            phoneInput_v24 = rootView.findViewById(R.id.contactv24);

        }
        progressDialog = new LoadingDialog(rootView.getContext());

        NativeAdLoader nativeAdLoader = new NativeAdLoader(rootView.getContext());
        nativeAdLoader.loadNativeAd();

        // Retrieve user id from database
        database = new DatabaseHelper(rootView.getContext());
        userRecordId = database.getUserId();


        timeInput = rootView.findViewById(R.id.time);
        dateInput = rootView.findViewById(R.id.date);
        addressInput = rootView.findViewById(R.id.address);

        Bundle bundle = getArguments();
        // Without arguments, serviceType keeps whatever an earlier instance stored, the address
        // stays empty and details stays null.
        if (bundle != null) {
            serviceType = bundle.getString("service");
            addressInput.setText(bundle.getString("address"));

            try {
                details = new JSONObject(bundle.getString("details"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // Set up the time picker for the input
        AppointmentUtils utils = new AppointmentUtils();
        utils.bindTimePicker(rootView.getContext(), timeInput);


        // Set up the date input
        AppointmentUtils appointmentUtils = new AppointmentUtils();
        Context context = rootView.getContext();
        // This local shadows the field but refers to the same view, and it is the one the click
        // listener below reads.
        final TextInputEditText dateInput = this.dateInput;

        dateInput.setOnClickListener(new DatePickerListener(appointmentUtils,new int[1],new int[1],new int[1],context, dateInput));


        // Retrieve contact details from the database
        Cursor u = database.getUser(userRecordId);

        if (u != null) {
            if (u.moveToFirst()) {
                int contactIndex = u.getColumnIndex("contact");
                // If the contact column is missing, contactNumber keeps its prior value, null on a
                // fresh fragment, and that value is still passed to the phone field below.
                if (contactIndex >= 0) {
                    contactNumber = u.getString(contactIndex);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    phoneInput.setNumber(contactNumber);
                } else {
                    phoneInput_v24.setText(contactNumber);
                }
            }
            u.close(); // Close the cursor to free up resources
        }

        progressDialog.dismiss();

        // submit booking data -> to the internet server
        Button book = rootView.findViewById(R.id.book);

        book.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = rootView.getContext();
                String service = serviceType;

                try {
                    // Date, time and address are checked before the phone, so if any of them is
                    // missing this toast appears whatever the phone entry holds.
                    if (isFilled(dateInput) &&
                            isFilled(timeInput) &&
                            isFilled(addressInput)
                    ) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // On O and newer, the booking is sent only when phoneInput.isValid() returns
                            // true; otherwise a centered toast is shown.
                            if (phoneInput.isValid()) {
                                submitBooking(context, phoneInput.getNumber());
                            } else {
                                Toast toast = Toast.makeText(context, "Please enter a valid phone number", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        } else {
                            // Below O the phone entry only has to be non-empty; its format is not
                            // checked.
                            if (isFilled(phoneInput_v24)) {
                                submitBooking(context, phoneInput_v24.getText().toString());
                            }
                        }

                    } else {
                        Toast toast = Toast.makeText(context, "Please fill in all the details", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        // Reference bottom navigation
        supportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        // Assigned after the click listener is set. The result listener later passes this
        // reference to showSuccessScreen.
        bottomNav = ((BookingActivity) getActivity()).bottomNavigation;


        return rootView;
    }

    /**
     * progressDialog is created in onCreateView, so this assumes onCreateView has already run.
     */
    @Override
    public void onPause() {
        // Set the flag indicating that the lifecycle call was handled
        super.onPause();

        // Dismiss the loading dialog
        progressDialog.dismiss();
    }
}
