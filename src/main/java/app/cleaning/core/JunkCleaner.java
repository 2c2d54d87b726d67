/*
 * Collects the junk files first and deletes them afterwards, so the walk never lists a folder it
 * is changing. The constructor snapshots the filters, the aggressive folders and the whitelist.
 * find recurses through directories and passes down whether an ancestor already matched. clean
 * deletes the list in order, summing the sizes of files actually removed and reporting progress.
 */
package app.cleaning.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import androidx.preference.PreferenceManager;

import com.pelribex.keepclean.R;
import com.pelribex.keepclean.activities.cleaner.controllers.WhitelistActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * The clean run by the scan button and by the daily job. It walks external storage and deletes
 * every file whose name matches R.array.filters (equal to an entry or ending with it, case
 * ignored), every file under a folder so matched, and, with the "aggressive" setting on, every
 * file under R.array.aggressive_filter_folders. Paths under a whitelisted one are skipped.
 */
public final class JunkCleaner {
   /** Told of each deleted file; done of total files found so far. */
   public interface Listener {
      void onDeleted(File file, int done, int total);
   }

   public final File root;
   public final String[] filters;
   /**
    * Folders whose whole contents count as junk; the list stays empty unless the aggressive
    * setting is on.
    */
   public final ArrayList<File> folders = new ArrayList<>();
   /**
    * Full whitelisted paths as strings, compared by prefix in isWhitelisted.
    */
   public final ArrayList<String> whitelist = new ArrayList<>();

   /** Reads the settings and the saved whitelist at the time of the clean. */
   public JunkCleaner(Context context) {
      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
      // Loading fills WhitelistActivity.whitelist, which the loop below reads, so it must run
      // first.
      WhitelistActivity.loadWhitelist(preferences);
      root = Environment.getExternalStorageDirectory();
      filters = context.getResources().getStringArray(R.array.filters);
      if (preferences.getBoolean("aggressive", false)) {
         for (String folder : context.getResources().getStringArray(R.array.aggressive_filter_folders)) {
            folders.add(new File(root, folder));
         }
      }
      // Saved paths are relative to external storage (the part of a picked tree after ':').
      for (String path : WhitelistActivity.whitelist) {
         // Joining each saved path with root gives the same path form that File.getPath yields
         // during the walk, so isWhitelisted can compare strings.
         whitelist.add(new File(root, path).getPath());
      }
   }

   /** Deletes the junk and returns the bytes freed. listener may be null. */
   public long clean(Listener listener) {
      ArrayList<File> junk = new ArrayList<>();
      find(root, false, junk);
      long freed = 0;
      for (int i = 0; i < junk.size(); i++) {
         File file = junk.get(i);
         // The size is read before deleting because length() gives 0 once the file is gone.
         long size = file.length();
         // A file that fails to delete adds nothing and gets no callback, and total counts files
         // found, not deleted: with 5 found and the third undeletable, the listener sees 1, 2, 4
         // and 5 of 5.
         if (file.delete()) {
            freed += size;
            if (listener != null) {
               listener.onDeleted(file, i + 1, junk.size());
            }
         }
      }
      return freed;
   }

   public final void find(File dir, boolean junkDir, ArrayList<File> junk) {
      File[] files = dir.listFiles();
      // listFiles gives null for unreadable folders and for non-folders; both are treated as
      // empty.
      if (files == null) {
         return;
      }
      for (File file : files) {
         // A whitelisted folder is skipped whole, so nothing inside it is visited.
         if (isWhitelisted(file)) {
            continue;
         }
         boolean isJunk = junkDir || isJunkName(file.getName());
         if (file.isDirectory()) {
            // A directory is junk through its own name, through an ancestor, or by being an
            // aggressive folder; the flag is passed down so that every file below it is collected.
            find(file, isJunk || folders.contains(file), junk);
         } else if (isJunk) {
            junk.add(file);
         }
      }
   }

   public final boolean isJunkName(String name) {
      String lower = name.toLowerCase();
      for (String filter : filters) {
         // Matching is a case-insensitive suffix test: a filter ".log" matches both ".log" and
         // "Debug.LOG".
         if (lower.endsWith(filter.toLowerCase())) {
            return true;
         }
      }
      return false;
   }

   public final boolean isWhitelisted(File file) {
      String path = file.getPath();
      for (String kept : whitelist) {
         // The trailing slash stops a sibling with the same prefix from matching: "/a/b" covers
         // "/a/b/c" but not "/a/bc".
         if (path.equals(kept) || path.startsWith(kept + "/")) {
            return true;
         }
      }
      return false;
   }
}
