/*
 * Single shared result callback that discards every result, for launchers whose outcome is not
 * used.
 */
package app.cleaner.listeners;

import androidx.activity.result.ActivityResultCallback;

public final class NoopResultCallback implements ActivityResultCallback {
   public static final NoopResultCallback INSTANCE = new NoopResultCallback();

   @Override
   public final void onActivityResult(Object result) {
      // The activity result is ignored.
   }
}
