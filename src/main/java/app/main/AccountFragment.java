package app.main;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.pelribex.keepclean.R;
import com.pelribex.keepclean.activities.MainActivity;
import app.net.ApiRequestTask;
import app.database.DatabaseHelper;
import app.helpers.AppointmentUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account screen. It fills four fields from the local user row, sends edits to the server, and on
 * status 200 writes them to the local database. Logout empties the user table and starts
 * MainActivity again.
 */
public class AccountFragment extends Fragment {

    public DatabaseHelper dbHelper;
    public Button saveButton;
    public String userContact;
    public TextInputEditText firstNameInput;
    public TextInputEditText lastNameInput;
    public TextInputEditText phoneInput;
    public TextInputEditText emailInput;

    public AccountFragment() {
        // Required empty public constructor
    }

    /**
     * beforeTextChanged disables the save button and onTextChanged enables it, so after any edit
     * it ends up enabled. Each edit sets a new click listener that replaces the old one. The
     * button always holds only the listener from the last edited field, but every listener reads
     * all four fields.
     */
    public final void watchField(TextInputEditText input, Context context) {
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // making buttons enabled...
                saveButton.setClickable(true);
                saveButton.setEnabled(true);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Calling adding listener
                saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ApiRequestTask apiRequest;

                        // Extracting firebase Id...
                        String userFirebaseToken = AppointmentUtils.getFirebaseToken(context);

                        // Getting email
                        String email = emailInput.getText().toString();

                        // check for a valid email address.
                        boolean exit = true;
                        // Empty and malformed emails get the same message, and exit stays false so
                        // no request is sent. Only the email is checked; names and phone go out as
                        // typed, even empty.
                        if (TextUtils.isEmpty(email)) {
                            String message = "Please enter a email e.g. 'example@site.com'";
                            exit = false;
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        } else {
                            if(!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                                String message = "Please enter a email e.g. 'example@site.com'";
                                exit = false;
                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                            }
                        }

                        // check if the update requires exit...
                        if(!exit) return;

                        // JSON object...
                        JSONObject userJSON = new JSONObject();
                        // Body shape: {"update_user": {firstname, lastname, phonenumber, email,
                        // firebaseToken, user_identity}}. user_identity is the contact loaded in
                        // onCreateView, not the phone field. A changed phone is therefore sent beside the old
                        // identity. If userContact is null, JSONObject.put drops that key.
                        JSONObject jsonParam = new JSONObject();

                        try {
                            userJSON.put("firstname", firstNameInput.getText().toString());
                            userJSON.put("lastname",  lastNameInput.getText().toString());
                            userJSON.put("phonenumber", phoneInput.getText().toString());
                            userJSON.put("email", emailInput.getText().toString());
                            userJSON.put("firebaseToken", userFirebaseToken);
                            userJSON.put("user_identity", userContact);

                            // putting userJSON into json param..
                            jsonParam.put("update_user", userJSON);

                            // sending the update to the server...
                            apiRequest = new ApiRequestTask(context);
                            apiRequest.body = jsonParam.toString();
                            apiRequest.url = getResources().getString(R.string.receiver);

                            // Executing command...
                            // The answer is handled when it arrives, so the click does not wait.
                            apiRequest.resultListener = new ApiRequestTask.OnResultListener() {
                                @Override
                                public void onResult(JSONArray response) {
                            try {
                            // Only the first element of the response is read. An empty array makes
                            // getJSONObject throw; the catch below shows an error and nothing is
                            // saved locally.
                            JSONObject jsonStatus = response.getJSONObject(0);

                            // Extracting status...
                            int status = jsonStatus.getInt("status");

                            // Only status 200 is handled. Any other status leaves the local row
                            // unchanged and shows no message.
                            switch (status) {
                                // The local row gets the same field values that were sent, plus
                                // the stored access token and the same firebase token.
                                case 200:
                                    // confirming the update...
                                    Toast.makeText(context, "Updated", Toast.LENGTH_LONG).show();

                                    // Updating userdata...
                                    dbHelper.updateUser(
                                            dbHelper.getUserId(),
                                            firstNameInput.getText().toString(),
                                            lastNameInput.getText().toString(),
                                            phoneInput.getText().toString(),
                                            emailInput.getText().toString(),
                                            AppointmentUtils.getAccessToken(context),
                                            userFirebaseToken
                                    );
                                    break;
                            }
                            } catch (JSONException e) {
                                Toast.makeText(context, "Error, Retry", Toast.LENGTH_SHORT).show();
                            }
                                }
                            };
                            apiRequest.execute();
                        } catch (Exception e) { e.printStackTrace(); }
                    }
                });
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // disabling buttons...
                saveButton.setClickable(false);
                saveButton.setEnabled(false);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_page, container, false);

        // Initiallizing db...
        dbHelper = new DatabaseHelper(view.getContext());

        // Buttons
        saveButton = view.findViewById(R.id.saveButton);

        // Getting inputs...
        firstNameInput = view.findViewById(R.id.fnameDisplay);
        lastNameInput = view.findViewById(R.id.lnameDisplay);
        phoneInput = view.findViewById(R.id.contactDisplay);
        emailInput = view.findViewById(R.id.emailDisplay);

        // Getting cursor...
        Cursor userCursor = dbHelper.getUser(dbHelper.getUserId());
        // Getting data (if set)...
        if (userCursor != null) {
            // With no user row, moveToFirst is false: the fields stay empty and userContact stays
            // null.
            if (userCursor.moveToFirst()) {
                String firstname = "";
                String lastname = "";
                String email = "";

                // getColumnIndex returns -1 for an absent column. Each guard then keeps the
                // default: an empty string, or null for userContact.
                int contactIndex = userCursor.getColumnIndex("contact");
                if (contactIndex >= 0) { userContact = userCursor.getString(contactIndex); }

                int firstnameIndex = userCursor.getColumnIndex("firstname");
                if (firstnameIndex >= 0) { firstname = userCursor.getString(firstnameIndex); }

                int lastnameIndex = userCursor.getColumnIndex("lastname");
                if (lastnameIndex >= 0) { lastname = userCursor.getString(lastnameIndex); }

                int userEmailIndex = userCursor.getColumnIndex("email");
                if (userEmailIndex >= 0) { email = userCursor.getString(userEmailIndex); }

                // Setting fields data...
                firstNameInput.setText(firstname);
                lastNameInput.setText(lastname);
                // The phone field shows the contact column, the same value later sent as
                // user_identity.
                phoneInput.setText(userContact);
                emailInput.setText(email);
            }

            // close cursor...
            userCursor.close();
        }

        // Adding text change listener for each field...
        watchField(firstNameInput, view.getContext());
        // The watchers are added only after the fields are filled, so the setText calls above do
        // not enable the save button.
        watchField(lastNameInput, view.getContext());
        watchField(phoneInput, view.getContext());
        watchField(emailInput, view.getContext());

        // Setting on click listeners...
        TextView logout = view.findViewById(R.id.logout);
        logout.setMovementMethod(LinkMovementMethod.getInstance());
        // Logout deletes every row of the user table and sends no request to the server. After
        // that, onCreateView finds no row and shows empty fields.
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // sqlite database
                SQLiteDatabase database = dbHelper.getWritableDatabase();
                // deleting everything in the user table...
                database.execSQL("delete from user");

                // resetting activity...
                Intent mainActivity = new Intent(view.getContext(), MainActivity.class);
                startActivity(mainActivity);
            }
        });

        return view;
    }
}
