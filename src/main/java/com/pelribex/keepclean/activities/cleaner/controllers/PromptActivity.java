/*
 * Shows the activity_prompt layout and hands its single button to PromptOpenSettingsListener,
 * which receives this activity. An activity-result launcher is registered at construction, and its
 * results go to NoopResultCallback.INSTANCE.
 */
package com.pelribex.keepclean.activities.cleaner.controllers;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import app.cleaner.listeners.NoopResultCallback;
import app.cleaner.listeners.PromptOpenSettingsListener;

import com.pelribex.keepclean.R;

public final class PromptActivity extends AppCompatActivity {

	public static final int REQUEST_CODE = 0;
	public ActivityResultLauncher<Intent> resultLauncher;

	public PromptActivity() {
		// Registration happens in the constructor because registerForActivityResult must be called
		// before the activity reaches the started state.
		resultLauncher = registerForActivityResult(
				new ActivityResultContracts.StartActivityForResult(),
				NoopResultCallback.INSTANCE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prompt);

		Button btn1 = (Button) findViewById(R.id.button1);
		btn1.setOnClickListener(new PromptOpenSettingsListener(this));

	}

}
