/*
 * Tests WhitelistActivity, which shows the saved whitelist paths as buttons in its footer. It adds
 * a folder picked through the document-tree picker and removes a path after a confirmation dialog.
 * Both the activity's static whitelist list and the "whitelist" preference set must change
 * together. setUp clears Cleaner's cached preferences and saves one path, Music, before the
 * activity is built.
 */
package com.pelribex.keepclean.activities.cleaner.controllers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.preference.PreferenceManager;
import androidx.test.core.app.ApplicationProvider;

import com.pelribex.keepclean.R;
import com.pelribex.keepclean.activities.Cleaner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WhitelistActivityTest {
    private SharedPreferences prefs;
    private WhitelistActivity activity;
    private LinearLayout footer;

    @Before
    public void setUp() {
        Cleaner.preferences = null;
        prefs = PreferenceManager.getDefaultSharedPreferences(ApplicationProvider.getApplicationContext());
        // The activity reads this saved set when it builds its footer buttons.
        prefs.edit().putStringSet("whitelist", Collections.singleton("Music")).commit();
        activity = Robolectric.buildActivity(WhitelistActivity.class).setup().get();
        footer = activity.binding.footerLayout;
    }

    @Test
    public void savedPathsShowAsButtonsAndAPickedFolderIsAddedAndSaved() {
        assertEquals("Music", ((Button) footer.getChildAt(0)).getText().toString());
        activity.binding.addButton.performClick();
        // Add starts the system folder picker for a result.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.getAction());
        // The tree's document id is primary:Download/keep; the activity turns it into the relative
        // path Download/keep.
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3ADownload%2Fkeep");
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(tree));
        // The static list keeps order: saved paths first, then the one just added.
        assertEquals(Arrays.asList("Music", "Download/keep"), WhitelistActivity.whitelist);
        // The preference stores the same paths as an unordered set.
        assertEquals(new HashSet<>(WhitelistActivity.whitelist), prefs.getStringSet("whitelist", null));
        assertEquals(2, footer.getChildCount());
        assertEquals("Download/keep", ((Button) footer.getChildAt(1)).getText().toString());
    }

    @Test
    public void deleteInTheConfirmationRemovesThePathAndCancelKeepsIt() {
        Button music = (Button) footer.getChildAt(0);
        music.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel closes the dialog and leaves the path, its button, and the preference as they
        // were.
        dialog.findViewById(R.id.button_negative).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Collections.singletonList("Music"), WhitelistActivity.whitelist);
        assertEquals(1, footer.getChildCount());
        music.performClick();
        dialog = ShadowDialog.getLatestDialog();
        // Delete closes the dialog and removes the path from the list, the preference, and the
        // footer.
        dialog.findViewById(R.id.button_positive).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(WhitelistActivity.whitelist.isEmpty());
        assertTrue(prefs.getStringSet("whitelist", null).isEmpty());
        assertEquals(0, footer.getChildCount());
    }
}
