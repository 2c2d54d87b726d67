/*
 * Holds the splash activity and a country list that SplashNavigator fills before choosing the next
 * screen.
 */
package app.startup;

import com.pelribex.keepclean.activities.splashscreen.SplashActivity;

import java.util.ArrayList;

public class SplashState {
  public SplashActivity activity;
  public ArrayList<String> countries = new ArrayList<>();
  public SplashState(final SplashActivity activity) {
    this.activity = activity;
  }

}
