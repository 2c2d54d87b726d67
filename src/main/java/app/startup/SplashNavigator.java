/*
 * Decides where the splash screen goes next. It reads the stored user id, adds "Uganda" to the
 * shared country list and asks for location permission on API 23 and above, where runtime
 * permissions apply. An empty id opens FirstOpenActivity; otherwise MainActivity opens.
 */
package app.startup;

import android.content.Intent;
import android.os.Build;

import app.database.DatabaseHelper;
import app.helpers.LocationHelper;

import com.pelribex.keepclean.activities.MainActivity;
import com.pelribex.keepclean.activities.firstopen.FirstOpenActivity;

public class SplashNavigator implements Runnable {

  public final SplashState state;

  public SplashNavigator(final SplashState state) {
    this.state = state;
  }

  @Override
  public void run(){
    SplashState state = this.state;
    String userId = new DatabaseHelper(state.activity).getUserId();
    state.countries.add("Uganda");
    if (Build.VERSION.SDK_INT >= 23) {
      new LocationHelper(state.activity).requestPermissions();
    }
    state.activity.getSharedPreferences("location", 0).getString("country", null);
    // no stored user yet: show the first-open flow, else go to the main screen
    if (userId.isEmpty()) {
      state.activity.startActivity(new Intent(state.activity, FirstOpenActivity.class));
    } else {
      Intent intent = new Intent(state.activity, MainActivity.class);
      state.activity.startActivity(intent);
      // Only this branch finishes the splash, so the first-open flow keeps it on the back stack.
      state.activity.finish();
    }
  }

}
