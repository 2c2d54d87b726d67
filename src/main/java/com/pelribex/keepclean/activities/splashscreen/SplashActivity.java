/*
 * Sets the splash layout and, 1500 ms later, runs on the main thread a SplashNavigator built
 * around a SplashState of this activity; the activity does nothing else itself.
 */
package com.pelribex.keepclean.activities.splashscreen;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.pelribex.keepclean.R;

import app.startup.SplashNavigator;
import app.startup.SplashState;

/**
 * Launcher screen: shows the splash layout, then hands over to SplashNavigator after a short delay.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Route on after 1.5 s on the main looper
        new Handler(Looper.getMainLooper()).postDelayed(new SplashNavigator(new SplashState(this)), 1500);
    }
}
