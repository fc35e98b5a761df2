package com.selbero.azimov.services;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.selbero.azimov.Settings;
import com.selbero.azimov.data.favorites.UserDatabase;
import com.selbero.azimov.model2.CachePreferences;
import com.selbero.azimov.model2.Database;
import com.selbero.azimov.model2.GlobalPreferences;
import com.selbero.azimov.model2.Preferences;
import com.selbero.azimov.model2.StorageUtils;
import com.selbero.azimov.stubkeystore.AndroidKeyStoreProvider;
import com.selbero.azimov.stubserver.ContentServer;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * For tests of the app's requests: a content server stand-in on a free port of 127.0.0.1, and the
 * app started on its sample event database (opened as the Loader opens it) with its
 * API_url_prefix_secure setting naming that server. Each test gets a new server and a fresh copy
 * of the sample database.
 */
public class ContentServerFixture extends ExternalResource {

    /** The longest any wait for the app's executors may take. */
    private static final long TIMEOUT_MS = 10_000;

    public ContentServer server;

    public Context context;

    @Override
    protected void before() throws Throwable {
        context = RuntimeEnvironment.getApplication();

        // The app keeps its preference keys in the device's key store.
        AndroidKeyStoreProvider.install();

        // The stores are process-wide singletons: drop what an earlier test left in them.
        GlobalPreferences.resetInstance();
        Preferences.clearProfiles();
        CachePreferences.getInstance().clearAll();
        AttendeeApi.clearInstances();
        UserDatabase.getInstance().reset();
        Database.clearDownloading();

        server = ContentServer.start(0);

        // The Loader's CHECK_DATABASE_AVAILABLE and DATABASE_READY_TO_OPEN steps.
        assertTrue("sample database prepared", Database.prepareDatabase(context));
        assertTrue("sample database opened", Database.tryOpen(context));
        ShadowLooper.idleMainLooper();
        // Opening leaves the schedule sync to a background queue; let it finish.
        TaskExecutor.getSecondSerial().getExecutorService().submit(() -> { })
                .get(TIMEOUT_MS, TimeUnit.MILLISECONDS);

        // The "ANDROID_" form of a setting in the database comes before the app's resources.
        Database.getOpenDatabase().getDatabase().execSQL(
                "INSERT OR REPLACE INTO settings (key, value) VALUES (?, ?)",
                new Object[]{"ANDROID_API_url_prefix_secure", server.getBaseUrl()});
        Settings.reload();
        CachePreferences.getInstance().clearAll();
    }

    @Override
    protected void after() {
        server.close();
    }

    /** The event's pid, under which the server holds its database versions. */
    public String pid() {
        return StorageUtils.getPid();
    }

    /**
     * Runs the main looper and waits until the condition holds, at most ten seconds.
     */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }
}
