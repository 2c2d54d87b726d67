package app.cleaner.listeners;

import android.content.Intent;
import android.view.View;

import com.pelribex.keepclean.activities.cleaner.controllers.PromptActivity;

public final class PromptOpenSettingsListener implements View.OnClickListener {
   public final PromptActivity activity;

   public PromptOpenSettingsListener(PromptActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      PromptActivity activity = this.activity;
      // Hands resultLauncher an intent for the system settings screen, then ends the whole
      // process at once.
      activity.resultLauncher.launch(new Intent("android.settings.SETTINGS"));
      System.exit(0);
      // System.exit never returns, so this throw runs only if it somehow does.
      throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");
   }
}
