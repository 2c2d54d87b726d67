/*
 * Keeps a static list of excluded paths, reloads it from shared preferences on each onCreate, and
 * shows it as a column of buttons in the footer layout. onCreate makes sure Cleaner.preferences
 * exists, loads the list, inflates and binds the view, wires the add button to a
 * PickDataDirectoryListener and then calls refreshWhitelist. The folder picker hands its result to
 * a WhitelistPathResultCallback. Each button carries a RemoveWhitelistClickListener for its own
 * path. refreshWhitelist can be called again to redraw after the list changes.
 */
package com.pelribex.keepclean.activities.cleaner.controllers;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import app.binding.FormViews;
import app.cleaner.listeners.AddButtonRunnable;
import app.cleaner.listeners.AddTextViewRunnable;
import app.cleaner.listeners.PickDataDirectoryListener;
import app.cleaner.listeners.RemoveWhitelistClickListener;
import app.cleaner.listeners.WhitelistPathResultCallback;

import com.pelribex.keepclean.R;
import com.pelribex.keepclean.activities.Cleaner;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The folders the clean never touches, one button each; a tap on one asks to remove it, the add
 * button picks a folder. Paths are relative to external storage and saved as the "whitelist" set.
 */
public final class WhitelistActivity extends AppCompatActivity {
   /**
    * Set on every onCreate, so it points at the most recently created screen.
    */
   public static WhitelistActivity instance;
   public static ArrayList<String> whitelist = new ArrayList<>();
   public FormViews binding;
   /**
    * Registered in a field initializer, during construction. registerForActivityResult must be
    * called before the activity reaches STARTED, or it throws.
    */
   public ActivityResultLauncher<Uri> folderPickerLauncher =
         registerForActivityResult(new ActivityResultContracts.OpenDocumentTree(), new WhitelistPathResultCallback(this));

   /** Replaces the list with the saved set (a new list, so a clean reading the old one is not disturbed). */
   public static void loadWhitelist(SharedPreferences preferences) {
      // A set keeps no insertion order, so the buttons follow the set's iteration order, not the
      // order the paths were added.
      whitelist = new ArrayList<>(preferences.getStringSet("whitelist", new HashSet<>()));
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      instance = this;
      // Opened before Cleaner in this process, the listeners still need the shared preferences.
      if (Cleaner.preferences == null) {
         Cleaner.preferences = PreferenceManager.getDefaultSharedPreferences(this);
      }
      loadWhitelist(Cleaner.preferences);
      // The root must be a LinearLayout, or the cast into FormViews throws. With a null parent,
      // the root's own layout attributes are not applied.
      View view = getLayoutInflater().inflate(R.layout.activity_whitelist, null, false);
      binding = new FormViews((LinearLayout) view, (Button) view.findViewById(R.id.addButton),
            (LinearLayout) view.findViewById(R.id.footerLayout));
      setContentView(binding.rootView);
      binding.addButton.setOnClickListener(new PickDataDirectoryListener(this));
      refreshWhitelist();
   }

   /** Rebuilds the footer: one button per path, or a line saying the list is empty. */
   public void refreshWhitelist() {
      // Cleared first so that a repeat call redraws the list instead of appending duplicates.
      binding.footerLayout.removeAllViews();
      for (String path : whitelist) {
         Button button = new Button(this);
         button.setText(path);
         button.setOnClickListener(new RemoveWhitelistClickListener(this, path, button));
         // runOnUiThread runs the runnable at once when called on the main thread, as it is from
         // onCreate, and posts it otherwise.
         runOnUiThread(new AddButtonRunnable(this, button, newLayoutParams()));
      }
      if (whitelist.isEmpty()) {
         TextView textView = new TextView(this);
         textView.setText(R.string.whitelist_empty);
         runOnUiThread(new AddTextViewRunnable(this, textView, newLayoutParams()));
      }
   }

   public static final LinearLayout.LayoutParams newLayoutParams() {
      return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
   }
}
