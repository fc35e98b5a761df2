package com.selbero.azimov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pritelor.screen.intro.LoaderIntroActivity;
import com.selbero.azimov.services.ContentServerFixture;
import com.selbero.azimov.model2.GlobalPreferences;
import com.selbero.azimov.model2.Database;
import com.selbero.azimov.model2.Event2;
import com.selbero.azimov.model2.StorageUtils;
import com.selbero.azimov.services.TaskExecutor;
import com.selbero.azimov.stubserver.ContentServer;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.view.PasswordDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

/** The launcher's load steps, run for real: the event database download, the app password, the update prompt. */
@RunWith(RobolectricTestRunner.class)
public class LoaderTest {

    private Context context;
    private ContentServer server;

    @Before
    public void freshInstall() throws Exception {
        // The stores, the open event database and the routed flag are process-wide; each test
        // starts from an empty install in a new process.
        ContentServerFixture.freshInstall();
        Database.resetDatabase();
        Loader.firstActivityRouted = false;
        // a user who accepted the terms of use earlier (StartScreensTest starts a new one)
        GlobalPreferences.getInstance().putBooleanValue("com.pritelor.screen.tos.PREF_TERMS_OF_SERVICE_ACCEPTED", true);
        context = Controller.getAppContext();
        // The app's resources name 127.0.0.1:8765: a first start asks for its event database
        // before any database, with its settings, is open.
        server = ContentServer.start(8765);
    }

    @After
    public void stopServer() {
        server.close();
    }

    /** The bundled event database, open with its settings applied, and this row in its settings table. */
    private void openEventDatabase(String key, String value) throws Exception {
        assertTrue(Database.prepareDatabase(context));
        assertTrue(Database.applyNextDatabase(context));
        TaskExecutor.getSecondSerial().getExecutorService().submit(() -> { }).get(10, TimeUnit.SECONDS);
        Database.getOpenDatabase().getDatabase().execSQL(
                "INSERT OR REPLACE INTO settings (key, value) VALUES (?, ?)", new Object[]{key, value});
        Settings.initDefault(context);
    }

    private static Loader startLoader() {
        return Robolectric.buildActivity(Loader.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    }

    /**
     * Runs the main looper until the condition gives a value, for at most 10 s: the load steps
     * hand work to background threads and the server.
     */
    private static <T> T waitFor(Supplier<T> condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            T value = condition.get();
            if (value != null) {
                return value;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** @return the name of the activity the Loader routed to, or null */
    private static String waitForRoute(Loader loader) throws InterruptedException {
        Intent next = waitFor(() -> shadowOf(loader).getNextStartedActivity());
        if (next != null && next.getComponent().getClassName().equals(LoaderIntroActivity.class.getName())) {
            // the sample event's intro pages, gone through
            shadowOf(loader).receiveResult(next, 342, null);
            next = waitFor(() -> shadowOf(loader).getNextStartedActivity());
        }
        return next == null ? null : next.getComponent().getClassName();
    }

    private static AlertDialog waitForDialog() throws InterruptedException {
        return waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
        });
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void submitPassword(AlertDialog dialog, String password) {
        assertTrue(dialog instanceof PasswordDialog);
        passwordField(dialog.getWindow().getDecorView()).setText(password);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    private static EditText passwordField(View view) {
        if (view instanceof EditText
                && (((EditText) view).getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText field = passwordField(((ViewGroup) view).getChildAt(i));
                if (field != null) {
                    return field;
                }
            }
        }
        return null;
    }

    @Test
    public void firstStartDownloadsTheEventDatabaseThatIsNotBundled() throws Exception {
        // The server's version 2 of an event whose database the app does not bring along.
        File served = new File(context.getCacheDir(), "served.sqlite");
        try (InputStream bundled = context.getAssets().open("databases/azimov_demo.sqlite")) {
            Files.copy(bundled, served.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(served.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("UPDATE info SET db_version = 2 WHERE serial = 1");
        db.execSQL("INSERT INTO event (serial, name, time_start, time_stop, venue) "
                + "VALUES (200, 'Only On The Server', '2027-05-13 17:00:00', '2027-05-13 17:30:00', 1)");
        db.close();
        server.addDatabase("azimov_next", 2, served);
        StorageUtils.setCurrentPid("azimov_next");
        // The device has room for it (Robolectric's file systems report none).
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100_000, 100_000, 100_000);

        Loader loader = startLoader();

        assertEquals(DualPanelActivity.class.getName(), waitForRoute(loader));
        assertEquals(2, Database.getDbVersion());
        assertEquals("Only On The Server", new Event2(200).getName());
    }

    @Test
    public void appPasswordRefusesAWrongOneAndAcceptsTheRightOne() throws Exception {
        openEventDatabase("app_password", "open sesame");
        Loader loader = startLoader();

        submitPassword(waitForDialog(), "open barley");
        AlertDialog retry = waitForDialog();
        assertEquals(context.getString(R.string.password_error), message(retry));
        assertNull(shadowOf(loader).getNextStartedActivity());

        click(retry, DialogInterface.BUTTON_POSITIVE);
        submitPassword(waitForDialog(), "open sesame");
        assertEquals(DualPanelActivity.class.getName(), waitForRoute(loader));
    }

    @Test
    public void newerAppVersionIsOfferedAndLaterGoesOn() throws Exception {
        server.setAppUpdate(AppUtil.getVersionCode() + 1, "Update", "A new version is out");
        // CHECK_APP_UPDATE comes before the Loader opens the event database, so the row is read
        // from settings applied earlier in the process.
        openEventDatabase("CONFIG_app_update_url", server.getAppUpdateUrl());
        Loader loader = startLoader();

        AlertDialog prompt = waitForDialog();
        assertNotNull(prompt);
        assertEquals("A new version is out", message(prompt));
        assertNull(shadowOf(loader).getNextStartedActivity());

        click(prompt, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(DualPanelActivity.class.getName(), waitForRoute(loader));
    }

    @Test
    public void sameAppVersionIsNotOffered() throws Exception {
        server.setAppUpdate(AppUtil.getVersionCode(), "Update", "A new version is out");
        openEventDatabase("CONFIG_app_update_url", server.getAppUpdateUrl());
        Loader loader = startLoader();

        assertEquals(DualPanelActivity.class.getName(), waitForRoute(loader));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
