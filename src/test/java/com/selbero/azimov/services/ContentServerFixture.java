package com.selbero.azimov.services;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.selbero.azimov.Screens;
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
import java.util.concurrent.atomic.AtomicReference;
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
    private static final long TIMEOUT_MS = 30_000;

    public ContentServer server;

    public Context context;

    @Override
    protected void before() throws Throwable {
        context = RuntimeEnvironment.getApplication();

        freshInstall();
        Preferences.clearProfiles();
        Database.clearDownloading();

        server = ContentServer.start(0);

        // The Loader's CHECK_DATABASE_AVAILABLE and DATABASE_READY_TO_OPEN steps.
        assertTrue("sample database prepared", Database.prepareDatabase(context));
        assertTrue("sample database opened", Database.tryOpen(context));
        ShadowLooper.idleMainLooper();
        awaitScheduleSync();

        // The "ANDROID_" form of a setting in the database comes before the app's resources.
        Database.getOpenDatabase().getDatabase().execSQL(
                "INSERT OR REPLACE INTO settings (key, value) VALUES (?, ?)",
                new Object[]{"ANDROID_API_url_prefix_secure", server.getBaseUrl()});
        Settings.reload();
        CachePreferences.getInstance().clearAll();
    }

    @Override
    protected void after() {
        // the screens that the test opened and the app started, before their server goes
        Screens.closeAll();
        server.close();
    }

    /**
     * The app as just installed: the device's key store (which keeps the user database's password)
     * and the process-wide stores emptied of what an earlier test left in them.
     */
    public static void freshInstall() {
        AndroidKeyStoreProvider.install();
        GlobalPreferences.resetInstance();
        CachePreferences.getInstance().clearAll();
        AttendeeApi.clearInstances();
        UserDatabase.getInstance().reset();
    }

    /** The sample event database prepared and opened as on the app's first start. */
    public static void openSampleDatabase(Context context) throws Exception {
        assertTrue("sample database prepared", Database.prepareDatabase(context));
        assertTrue("sample database opened", Database.applyNextDatabase(context));
        awaitScheduleSync();
    }

    /** Opening a database leaves the schedule sync to a background queue; waits for it. */
    public static void awaitScheduleSync() throws Exception {
        TaskExecutor.getSecondSerial().getExecutorService().submit(() -> { })
                .get(TIMEOUT_MS, TimeUnit.MILLISECONDS);
    }

    /** Logs in as the login dialog does (not silent); returns what the login reported. */
    public Boolean logIn(String login, String password) throws InterruptedException {
        AtomicReference<Boolean> loggedIn = new AtomicReference<>();
        SyncLoginRequest.login(context, new SyncLoginRequest.LoginCallback() {
            @Override
            public void onResult(boolean success, int responseCode) {
                loggedIn.set(success);
            }

            @Override
            public void onFailure() {
                loggedIn.set(false);
            }
        }, login, password, false);
        await("the login", () -> loggedIn.get() != null);
        return loggedIn.get();
    }

    /** The event's pid, under which the server holds its database versions. */
    public String pid() {
        return StorageUtils.getPid();
    }

    /**
     * Runs the main looper and waits until the condition holds, at most thirty seconds.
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
