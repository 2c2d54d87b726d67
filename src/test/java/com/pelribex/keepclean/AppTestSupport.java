/*
 * Shared setup for the Robolectric tests. startProviders must run before the activity under test
 * is built, since it creates the startup and Picasso providers that WorkManager and Picasso depend
 * on. startServer gives a test a BackendServer on PORT, which the test must stop in a finally
 * block or an @After method.
 */
package com.pelribex.keepclean;

import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.impl.WorkManagerImpl;

import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.nio.file.Files;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import server.BackendServer;

/**
 * The start steps that Android takes and Robolectric leaves out (the manifest's content
 * providers), and the backend stand-in on the port that the app's server strings name.
 */
public final class AppTestSupport {
    public static final int PORT = 8765;

    private AppTestSupport() {
    }

    /**
     * Creates the manifest's providers, after clearing singletons that keep an earlier test's app,
     * and runs the app's requests at once, so that their answers wait on the main looper.
     */
    public static void startProviders() {
        // AsyncTask background work now runs on the calling thread, while onPostExecute is still
        // posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ReflectionHelpers.setStaticField(AppInitializer.class, "sInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
        // The authority strings must match the manifest entries for these providers.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.pelribex.keepclean.androidx-startup");
        Robolectric.setupContentProvider(PicassoProvider.class, "com.pelribex.keepclean.com.squareup.picasso");
    }

    /** Starts the backend stand-in with an empty data folder; the caller stops it. */
    public static BackendServer startServer() throws Exception {
        // A new temporary folder for each call, so no server state carries over between tests.
        File data = Files.createTempDirectory("keepclean-server").toFile();
        return BackendServer.start(PORT, data);
    }
}
