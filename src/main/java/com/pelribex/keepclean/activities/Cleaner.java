/*
 * Runs the cleaning screen: the first time it is created in a process it picks the night mode from
 * the saved theme, then binds the layout's views into a ScreenViews holder and attaches a
 * ScanClickListener to the submit button. It also loads the whitelist, asks UpdateChecker for an
 * update and loads a native ad into the placeholder. Progress text reaches the screen through
 * showStatus, which appends a yellow TextView and scrolls, and can be called off the main thread.
 * Sizes for that text come from formatSize. If request code 1 comes back denied, PromptActivity is
 * opened.
 */
package com.pelribex.keepclean.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.google.android.material.button.MaterialButton;
import com.pelribex.keepclean.R;
import com.pelribex.keepclean.activities.cleaner.controllers.PromptActivity;
import com.pelribex.keepclean.activities.cleaner.controllers.WhitelistActivity;

import app.cleaning.core.ui.ShowStatusRunnable;
import app.cleaning.core.ui.ScrollToBottomRunnable;
import app.cleaning.core.ui.ScanClickListener;
import app.binding.ScreenViews;
import app.ads.NativeAdLoader;
import app.helpers.AppointmentUtils;
import app.helpers.UpdateChecker;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.text.DecimalFormat;
import java.util.Objects;

public final class Cleaner extends AppCompatActivity {
    /**
     * Static, so it is shared by every instance and survives recreation. It is null only until the
     * first onCreate in the process, which means the theme block runs once per process.
     */
    public static SharedPreferences preferences;
    /**
     * Set in onCreate only after every required view has been found, so showStatus must not run
     * before onCreate finishes.
     */
    public ScreenViews binding;

    /**
     * Picks the largest unit the size strictly exceeds and keeps at most two decimals. For
     * example, 1536 gives "1.5 KB" and 1500000 gives "1.43 MB". Exactly 1024 stays "1024 B",
     * exactly 1048576 gives "1024 KB", and zero or negative sizes use " B".
     */
    public static final String formatSize(long size) {
        String suffix = null;
        double value = size;
        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        if (size>1048576L) {
            value = size / 1048576.0;
            suffix = " MB";
        }
        else if (size>1024) {
            value = size / 1024.0;
            suffix = " KB";
        }
        else
            suffix = " B";
        return decimalFormat.format(value) + suffix;
    }
    public final void showStatus(String str) {
        // setTextColor reads -256 as an ARGB int; it equals Color.YELLOW.
        TextView textView = createStatusView(str, -256);
        // Adding the view goes through runOnUiThread, so background scan threads can report
        // progress.
        runOnUiThread(new ShowStatusRunnable(this,textView));
        ScreenViews screenViews = this.binding;
        // Posted to the scroll container rather than run directly, so it is queued after the add
        // above when called from another thread.
        screenViews.scrollContainer.post(new ScrollToBottomRunnable(this));
    }
    /**
     * The view has 3 px padding on every side and is not attached to any parent; the caller adds
     * it.
     */
    public final TextView createStatusView(String str, int textColor) {
        TextView textView = new TextView(this);
        textView.setTextColor(textColor);
        textView.setText(str);
        textView.setPadding(3, 3, 3, 3);
        return textView;
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wrapping the base context makes views inflated by this activity pass through ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The night mode is set before super.onCreate, so the activity is created with it. Theme
        // entry 2 is the default when nothing is saved.
        if (preferences==null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(this);
            String str = getResources().getStringArray(R.array.themes)[2];
            String str2 = getResources().getStringArray(R.array.themes)[1];
            SharedPreferences sharedPreferences = preferences;
            String string = sharedPreferences.getString("theme", str);
            // Entry 2 forces night mode and entry 1 forces day mode. Any other saved value leaves
            // the default night mode unchanged.
            if (Objects.equals(string, str)) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            } else if (Objects.equals(string, str2)) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cleaner);

        // Bind the layout's views; the first missing one ends in the exception below
        View view = getLayoutInflater().inflate(R.layout.activity_cleaner, null, false);
        // missingId is set to each ID before that view is looked up. When a lookup returns null,
        // control falls out of the nested ifs to the exception at the end, which names the last ID
        // set.
        int missingId = R.id.fileListView;
        LinearLayout fileListView = (LinearLayout) view.findViewById(R.id.fileListView);
        if (fileListView != null) {
            missingId = R.id.fileScrollView;
            ScrollView fileScrollView = (ScrollView) view.findViewById(R.id.fileScrollView);
            if (fileScrollView != null) {
                // The placeholder is looked up before missingId is updated, which is why its else
                // branch below sets the ID itself.
                FrameLayout adPlaceholder = (FrameLayout) view.findViewById(R.id.fl_adplaceholder);
                if (adPlaceholder != null) {
                    missingId = R.id.frameLayout;
                    LinearLayout frameLayout = (LinearLayout) view.findViewById(R.id.frameLayout);
                    if (frameLayout != null) {
                        // The inflated root is the top LinearLayout and is passed to ScreenViews
                        // twice.
                        LinearLayout rootLayout = (LinearLayout) view;
                        missingId = R.id.main_layout;
                        LinearLayout mainLayout = (LinearLayout) view.findViewById(R.id.main_layout);
                        if (mainLayout != null) {
                            missingId = R.id.my_toolbar;
                            Toolbar toolbar = (Toolbar) view.findViewById(R.id.my_toolbar);
                            if (toolbar != null) {
                                missingId = R.id.scanProgress;
                                ProgressBar scanProgress = (ProgressBar) view.findViewById(R.id.scanProgress);
                                if (scanProgress != null) {
                                    missingId = R.id.scanTextView;
                                    MaterialButton scanButton = (MaterialButton) view.findViewById(R.id.scanTextView);
                                    if (scanButton != null) {
                                        missingId = R.id.statusTextView;
                                        TextView statusTextView = (TextView) view.findViewById(R.id.statusTextView);
                                        if (statusTextView != null) {
                                            missingId = R.id.toolbar_title;
                                            TextView toolbarTitle = (TextView) view.findViewById(R.id.toolbar_title);
                                            if (toolbarTitle != null) {
                                                ScreenViews views = new ScreenViews(rootLayout, fileListView, fileScrollView,
                                                        adPlaceholder, frameLayout, rootLayout, mainLayout, toolbar,
                                                        scanProgress, scanButton, statusTextView, toolbarTitle);
                                                binding = views;
                                                // This replaces the content set earlier with the
                                                // freshly inflated tree, so the binding fields refer
                                                // to the views actually on screen.
                                                setContentView(views.topLayout);
                                                ScreenViews screenViews = this.binding;
                                                screenViews.submitButton.setOnClickListener(new ScanClickListener(this));
                                                // The whitelist is loaded from the same static
                                                // preferences that the theme code filled in.
                                                WhitelistActivity.loadWhitelist(preferences);
                                                AppointmentUtils.getFirebaseToken(this);
                                                UpdateChecker checker = new UpdateChecker(this);
                                                checker.checkForUpdate();

                                                NativeAdLoader adLoader = new NativeAdLoader(this);
                                                adLoader.loadNativeAd();
                                                // The placeholder starts hidden or unset in the
                                                // layout and is made visible only after the ad load
                                                // has been started.
                                                findViewById(R.id.fl_adplaceholder).setVisibility(View.VISIBLE);
                                                return;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    missingId = R.id.fl_adplaceholder;
                }
            }
        }
        // getResourceName returns "package:id/name". For example, if the toolbar is absent, the
        // message ends with ":id/my_toolbar".
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled, and only its first result is checked. An empty array,
        // which means the request was cancelled, opens nothing.
        if (requestCode == 1) {
            if (grantResults.length != 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                startActivity(new Intent(this, PromptActivity.class));
            }
        }
    }
}
