/*
 * Shows a popup-sized login window that asks for a phone number, sends it to a server and stores
 * the returned user locally. The platform version picks the input: from API 26 an IntlPhoneInput
 * with its own validation fills phone, and below that a plain text field fills phone2. The same
 * version check is repeated in the click handler and in requestLogin, because the other field
 * stays null. requestLogin posts the number through ApiRequestTask, and its result listener passes
 * the first response element's "body" to saveUser, which inserts a user row and then opens
 * MainActivity or finishes.
 */
package com.pelribex.keepclean.activities.main;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.database.DatabaseHelper;
import app.helpers.AppointmentUtils;
import app.net.ApiRequestTask;

import com.google.android.material.textfield.TextInputEditText;
import com.pelribex.keepclean.R;
import com.pelribex.keepclean.activities.MainActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.UUID;

import net.rimoto.intlphoneinput.IntlPhoneInput;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

	public IntlPhoneInput phone;
	public TextInputEditText phone2;


    /**
     * All five getString calls run before anything is written, so a missing key throws
     * JSONException and no row is inserted; the caller turns that into a toast.
     */
    public void saveUser(JSONObject value) throws JSONException {
	    DatabaseHelper db = new DatabaseHelper(this);
	    String firstname = value.getString("firstName");
	    String lastname = value.getString("lastName");
	    String contact = value.getString("phoneNumber");
        String email = value.getString("email");
        String accessToken = value.getString("token");
        String firebaseToken = AppointmentUtils.getFirebaseToken(LoginActivity.this);
	    SQLiteDatabase sqLiteDatabase = db.getWritableDatabase();
	    ContentValues values = new ContentValues();
	    // The id is a fresh random UUID, so every successful login adds a new row rather than
	    // updating an earlier one.
	    values.put("id", UUID.randomUUID().toString());
	    values.put("firstname", firstname);
	    values.put("lastname", lastname);
	    values.put("contact", contact);
	    values.put("email", email);
	    values.put("access_token", accessToken);
	    values.put("firebase_token", firebaseToken);
	    sqLiteDatabase.insert("user", null, values);
        // Success is decided by db.getUserId returning a non-empty string after the insert, not by
        // the result of insert itself.
        String recoveredUser = db.getUserId();
        db.close();
        if (!recoveredUser.isEmpty()) {
            Toast.makeText(LoginActivity.this, "Success", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(LoginActivity.this, MainActivity.class));
        } else {
            finish();
            Toast.makeText(LoginActivity.this, "Something is wrong", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
	public void attachBaseContext(Context newBase) {
		super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
	}

	@Override
	public void onBackPressed() {
		// With false, moveTaskToBack only acts when this activity is the root of its task, and
		// back never finishes the popup.
		moveTaskToBack(false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT>=26){
			setContentView(R.layout.popup_window);
			phone = findViewById(R.id.number);
			phone.setDefault();
		}else{
			setContentView(R.layout.popup_window_v25);
			phone2 = findViewById(R.id.numberv25);
		}
		DatabaseHelper db = new DatabaseHelper(this);
		DisplayMetrics display = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(display);
		int width = display.widthPixels;
		int height = display.heightPixels;

		// The window takes 90% of the screen width and 40% of its height; a 1080 x 1920 display
		// gives a 972 x 768 window.
		this.getWindow().setLayout((int) (width*.9), (int) (height*.4));
		//can't click out of popup
		this.setFinishOnTouchOutside(false);
		// switch for enabling save button
		Button save = findViewById(R.id.save_user);
		// Save stays disabled until the checkbox is checked, and is disabled again whenever the
		// checkbox is unchecked.
		save.setEnabled(false);
		CheckBox checkBox = findViewById(R.id.checkbox);
		checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				save.setEnabled(isChecked);
			}
		});

		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Build.VERSION.SDK_INT>=26) {
					if (phone.isValid()) {
						String intNumber = phone.getNumber();
						requestLogin();
					} else {
						Toast.makeText(LoginActivity.this, "The phone number entered is not valid", Toast.LENGTH_SHORT).show();
					}
				}else{
					// Below API 26 the only check is that the field is not empty; the text is sent
					// as typed.
					if (phone2.getText().toString().isEmpty()){
						Toast.makeText(LoginActivity.this, "The phone number entered is not valid", Toast.LENGTH_SHORT).show();
					}else{
						requestLogin();
					}
				}
			}
		});
	}

	public final void requestLogin(){
		JSONObject login = new JSONObject();
		JSONObject mainObject = new JSONObject();
		try {
			String number;
			if (Build.VERSION.SDK_INT>=26) {
				// The number sent is the validated number in its international form.
				number = phone.getNumber();
			} else {
				number = phone2.getText().toString();
			}
			login.put("phoneNumber", number);
			// The request body takes the form {"login":{"phoneNumber": number}}.
			mainObject.put("login",login);
			ApiRequestTask task = new ApiRequestTask(LoginActivity.this);
			task.body = mainObject.toString();
			task.url = getResources().getString(R.string.receiver);
			// The answer is handled when it arrives, so the click does not wait for the network.
			// The first array element must hold a "body" object; a failure shows a toast.
			task.resultListener = new ApiRequestTask.OnResultListener() {
				@Override
				public void onResult(JSONArray response) {
					try {
			JSONObject result = response.getJSONObject(0);
			JSONObject body = result.getJSONObject("body");
			saveUser(body);
					} catch (JSONException e) {
						Toast.makeText(LoginActivity.this, "Something is wrong", Toast.LENGTH_SHORT).show();
					}
				}
			};
			task.execute();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

}
