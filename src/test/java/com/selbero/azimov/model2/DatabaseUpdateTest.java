/*
 * Checks how Database.open brings the event database up to date from the stub content server.
 * Listener callbacks are collected in Outcome, and the test waits until Outcome reports success or
 * an error. When no changelist leads from version 1, the server sends a whole version-2 file,
 * which applyNextDatabase switches to; a later check runs a changelist from 2 to 3 on the open
 * database. When offline, open reports a retry message and leaves version 1 in place.
 */
package com.selbero.azimov.model2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selbero.azimov.R;
import com.selbero.azimov.services.ContentServerFixture;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The event database is brought up to date from the content server, as Database.open does it. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseUpdateTest {

    /**
     * The fixture gives the stub server, the context and the pid; TemporaryFolder holds the
     * version-2 file and deletes it after each test.
     */
    @Rule
    public final ContentServerFixture app = new ContentServerFixture();

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /** What Database tells its listeners. */
    private static class Outcome implements Database.DatabaseListener {
        /**
         * Volatile so the polling thread sees values written by the callbacks; onUrlPrompt and
         * onAuthError are recorded as errors too.
         */
        volatile boolean success;
        volatile String error;

        @Override public void onProgress(int progress) { }
        @Override public void onUrlPrompt(String url) { error = "url prompt: " + url; }
        @Override public void onError(String message) { error = message; }
        @Override public void onUpdateComplete(boolean downloaded) { }
        @Override public void onSuccess() { success = true; }
        @Override public void onAuthError() { error = "auth error"; }

        /**
         * True once any final callback has come, whether success or error.
         */
        boolean done() {
            return success || error != null;
        }
    }

    /**
     * Name of the event with serial 1, used to tell which version is open.
     */
    private static String firstEventName() {
        return Database.getOpenDatabase().queryFirstString("SELECT name FROM event WHERE serial = 1");
    }

    /** Version 2 of the open database, with the first event renamed. */
    private File version2(String eventName) throws Exception {
        // A copy of the currently preferred file becomes version 2 only in its info row and the
        // first event's name, so the two versions differ in that name.
        File file = folder.newFile("v2.sqlite");
        Files.copy(Database.getPreferredFile().toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("UPDATE info SET db_version = 2 WHERE serial = 1");
        db.execSQL("UPDATE event SET name = ? WHERE serial = 1", new Object[]{eventName});
        db.close();
        return file;
    }

    @Test
    public void updatesFromWholeFileThenFromChangelist() throws Exception {
        Context context = app.context;
        // The test starts from the bundled version 1.
        assertEquals(1, Database.getDbVersion());
        app.server.addDatabase(app.pid(), 2, version2("Opening Keynote (moved)"));

        // No changelist leads from version 1: the server answers with the whole file of
        // version 2, which is downloaded and, once the listener is told, switched to (as
        // DatabaseDownloadPresenter does).
        Outcome whole = new Outcome();
        Database.open(context, whole);
        ContentServerFixture.await("the file update", whole::done);
        // A null error means the whole file was downloaded; it is only used after
        // applyNextDatabase returns true.
        assertNull(whole.error);
        assertTrue(Database.applyNextDatabase(context));
        assertEquals(2, Database.getDbVersion());
        assertEquals("Opening Keynote (moved)", firstEventName());

        // At the next check (the check interval passed: resetLastCheck) the server answers with
        // the changelist from 2 to 3, which is run on the open database.
        app.server.addDatabaseChangelist(app.pid(), 2, 3,
                "UPDATE event SET name = 'Opening Keynote (final)' WHERE serial = 1\n;;;;;\n"
                        + "UPDATE info SET db_version = 3 WHERE serial = 1");
        Database.resetLastCheck();
        Outcome changes = new Outcome();
        Database.open(context, changes);
        ContentServerFixture.await("the changelist update", changes::done);
        assertNull(changes.error);
        // The changelist ran on the open database, changing both the version and the name.
        assertEquals(3, Database.getDbVersion());
        assertEquals("Opening Keynote (final)", firstEventName());
    }

    @Test
    public void offlineCheckReportsRetryAndKeepsDatabase() throws Exception {
        Context context = app.context;
        app.server.addDatabase(app.pid(), 2, version2("Opening Keynote (moved)"));
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A disconnected Wi-Fi network makes the update check stop before contacting the server.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false,
                NetworkInfo.State.DISCONNECTED));

        Outcome outcome = new Outcome();
        Database.open(context, outcome);
        ContentServerFixture.await("the offline report", outcome::done);

        // The error is the "click to retry" string. Nothing is downloading, no next database is
        // waiting, and version 1 stays open.
        assertEquals(context.getString(R.string.discover_click_to_retry), outcome.error);
        assertFalse(Database.isDownloading());
        assertFalse(Database.hasNextDatabase());
        assertEquals(1, Database.getDbVersion());
    }
}
