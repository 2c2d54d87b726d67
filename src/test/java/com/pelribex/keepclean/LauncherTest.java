/*
 * Finds a launcher activity through the package manager, starts it, and follows the first activity
 * it starts. It then draws the resulting window to a PNG. The default entry is the splash, which
 * with no user row must route to FirstOpenActivity; other entries are only started and drawn. The
 * BackendServer runs throughout and is stopped in finally.
 */
package com.pelribex.keepclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.test.core.app.ApplicationProvider;

import com.pelribex.keepclean.activities.firstopen.FirstOpenActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import server.BackendServer;

/**
 * Starts a launcher activity from the manifest the way the launcher does, follows where it routes,
 * and writes the screen to target/screen.png. `-Dlaunch=Cleaner` starts the cleaner's entry.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherTest {

    @Test
    public void launcherActivityStartsFromTheManifestAndShowsItsScreen() throws Exception {
        AppTestSupport.startProviders();
        BackendServer server = AppTestSupport.startServer();
        try {
            Context app = ApplicationProvider.getApplicationContext();
            // The system property picks the entry by simple class name, defaulting to the splash.
            String name = System.getProperty("launch", "SplashActivity");
            Intent launch = null;
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            for (ResolveInfo info : app.getPackageManager().queryIntentActivities(main, 0)) {
                // Matches on the name after the last dot; when several match, the last one wins.
                if (info.activityInfo.name.endsWith("." + name)) {
                    launch = new Intent(main).setClassName(app, info.activityInfo.name);
                }
            }
            Activity activity = start(launch);
            // The content frame having children shows that the layout was inflated.
            assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount() > 0);

            // The splash routes on after its delay: with no user row, to the first-open flow.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Intent next = shadowOf(activity).getNextStartedActivity();
            // The routing target is asserted only for the splash; another entry may start nothing,
            // leaving next null.
            if (name.equals("SplashActivity")) {
                assertEquals(FirstOpenActivity.class.getName(), next.getComponent().getClassName());
            }
            if (next != null) {
                // The followed activity is started in turn, and it is that screen that gets drawn.
                activity = start(next);
            }
            View screen = activity.getWindow().getDecorView();
            // NATIVE graphics mode makes the draw produce real pixels at the decor view's laid-out
            // size.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The path is relative to the working directory, so target must already exist there.
            try (FileOutputStream out = new FileOutputStream(new File("target/screen.png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } finally {
            server.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        // The class comes from the intent's component, so the intent must name an explicit
        // activity.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
