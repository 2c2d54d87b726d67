/*
 * Tests Cleaner's scan on the emulated external storage, the permission request path, and
 * formatSize. Each test starts from a fresh Cleaner built in newProcess after its static
 * preference cache is cleared. write lays out files that are junk, whitelisted, or cleaned only in
 * aggressive mode. The scan runs off the main thread, so the test polls the main looper until the
 * status text appears.
 */
package com.pelribex.keepclean.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import app.cleaner.listeners.PromptOpenSettingsListener;
import app.cleaning.core.JunkCleaner;

import com.pelribex.keepclean.R;
import com.pelribex.keepclean.activities.cleaner.controllers.PromptActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CleanerTest {
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private SharedPreferences prefs;
    private Cleaner cleaner;

    @Before
    public void newProcess() {
        // Cleaner caches its preferences in a static field; clearing it makes this test read them
        // afresh, as a new process would.
        Cleaner.preferences = null;
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Keeps the night mode, so Cleaner is not recreated mid-setup
        prefs.edit().putString("theme", RuntimeEnvironment.getApplication().getString(R.string.theme_system)).commit();
        cleaner = Robolectric.buildActivity(Cleaner.class).setup().get();
    }

    /**
     * Creates a zero-filled file of the given size under external storage, making parent folders
     * as needed.
     */
    private static File write(String path, int size) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    @Test
    public void scanDeletesListedJunkSkipsWhitelistAndAggressiveFoldersOnlyWhenOn() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // Expected to be deleted: a .tmp file, an upper-case .LOG file, and a file under
        // .thumbnails. Only the first has any size: 1536 bytes.
        File[] junk = {write("Download/a.tmp", 1536), write("keeper/b.LOG", 0), write("DCIM/.thumbnails/c.jpg", 0)};
        // d.log sits under the whitelisted keep folder; e.jpg is an ordinary photo and is never
        // junk.
        File kept = write("keep/d.log", 10), photo = write("DCIM/e.jpg", 10);
        // cache/ is cleaned only in aggressive mode, and cache/keep stays because it is
        // whitelisted.
        File cached = write("cache/f.bin", 10), keptCache = write("cache/keep/g.bin", 10);
        prefs.edit().putStringSet("whitelist", new HashSet<>(Arrays.asList("keep", "cache/keep"))).commit();
        cleaner.binding.submitButton.performClick();
        TextView status = cleaner.binding.statusTextView;
        // Polls for up to 200 × 25 ms = 5 s, idling the main looper each time so that the scan's
        // result can post.
        for (int i = 0; i < 200 && status.getText().length() == 0; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // 1536 + 0 + 0 bytes freed, which formatSize renders as 1.5 KB.
        assertEquals("Freed 1.5 KB", status.getText().toString());
        // One list row per deleted file.
        assertEquals(3, cleaner.binding.fileListView.getChildCount());
        for (File file : junk) {
            assertFalse(file.getPath(), file.exists());
        }
        assertTrue(kept.exists() && photo.exists() && cached.exists() && keptCache.exists());
        prefs.edit().putBoolean("aggressive", true).commit();
        // clean(null) returns the bytes freed. Only cache/f.bin (10 bytes) is left to remove,
        // because keep/ and cache/keep are whitelisted and the rest is already gone.
        assertEquals(10, new JunkCleaner(cleaner).clean(null));
        assertFalse(cached.exists());
        assertTrue(kept.exists() && photo.exists() && keptCache.exists());
    }

    @Test
    public void scanWithoutPermissionAsksWithCode1AndARefusalOpensThePrompt() {
        // No storage permission is granted here, so the click asks for it with request code 1.
        cleaner.binding.submitButton.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(cleaner).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(STORAGE, request.requestedPermissions);
        shadowOf(cleaner).getNextStartedActivity(); // the system's permission screen
        // 0 is PERMISSION_GRANTED: no prompt is started.
        cleaner.onRequestPermissionsResult(1, STORAGE, new int[]{0});
        assertNull(shadowOf(cleaner).getNextStartedActivity());
        // -1 is PERMISSION_DENIED, which starts PromptActivity.
        cleaner.onRequestPermissionsResult(1, STORAGE, new int[]{-1});
        Intent prompt = shadowOf(cleaner).getNextStartedActivity();
        assertEquals(PromptActivity.class.getName(), prompt.getComponent().getClassName());
        // Not clicked: the prompt's button ends the process.
        PromptActivity activity = Robolectric.buildActivity(PromptActivity.class, prompt).setup().get();
        assertTrue(shadowOf(activity.<View>findViewById(R.id.button1)).getOnClickListener() instanceof PromptOpenSettingsListener);
    }

    @Test
    public void formatSizeChangesUnitOnlyAboveEachBoundary() {
        // Each unit changes only above 1024 of the smaller one: 1024 stays B, and 1048576 is still
        // 1024 KB.
        assertEquals("1024 B", Cleaner.formatSize(1024));
        assertEquals("1.5 KB", Cleaner.formatSize(1536));
        assertEquals("1024 KB", Cleaner.formatSize(1048576));
        assertEquals("1.5 MB", Cleaner.formatSize(1572864));
    }
}
