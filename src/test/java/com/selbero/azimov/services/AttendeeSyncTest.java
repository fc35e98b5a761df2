/*
 * Runs the attendee flow against a ContentServerFixture. A user with the "attendee.list"
 * permission logs in, syncAttendees fetches a version-1 attendee database built in a temporary
 * file, and the rows are read back through the "attendees" schema of the open event database. A
 * second test logs in through SampleLogin and checks that ensureLoggedIn reports "logged in"
 * without posting a LogoutEvent on the logger's bus. Each callback fills an atomic holder, and
 * ContentServerFixture.await polls that holder while idling the main looper, so every wait ends
 * only once a callback has run or the timeout fails the test.
 */
package com.selbero.azimov.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selbero.azimov.Screens;
import com.selbero.azimov.model2.Database;
import com.selbero.azimov.stubserver.User;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The attendee list database comes from the content server once the user has logged in. */
@RunWith(RobolectricTestRunner.class)
public class AttendeeSyncTest {

    @Rule
    public final ContentServerFixture app = new ContentServerFixture();

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /** An attendee list database of version 1 with two attendees. */
    private File attendeeList() throws Exception {
        // newFile reserves a unique name in the temporary folder, and deleting the file keeps only
        // that name, so openOrCreateDatabase builds the database itself.
        File file = folder.newFile("attendees.sqlite");
        file.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE info (key TEXT PRIMARY KEY, value TEXT)");
        // Version '1' matches both the 1 passed to addAttendeeDatabase and the version asserted
        // after the sync.
        db.execSQL("INSERT INTO info (key, value) VALUES ('version', '1')");
        db.execSQL("CREATE TABLE attendee (serial INTEGER PRIMARY KEY, original_serial TEXT, "
                + "first_name TEXT, last_name TEXT, active INTEGER, picture_url TEXT, picture_big_url TEXT)");
        // The values follow the column order: serial, original_serial, first_name, last_name,
        // active, then the two picture URLs.
        db.execSQL("INSERT INTO attendee VALUES (1, 'A-1', 'Mira', 'Quellen', 1, '', '')");
        db.execSQL("INSERT INTO attendee VALUES (2, 'A-2', 'Tobin', 'Arkwright', 1, '', '')");
        db.close();
        return file;
    }

    @Test
    public void attendeeListIsFetchedAndAttached() throws Exception {
        User user = app.server.addUser("mira.quellen@example.org", "harbour-lantern-7");
        user.permissions.add("attendee.list");
        app.server.addAttendeeDatabase(1, attendeeList());

        AtomicReference<Boolean> loggedIn = new AtomicReference<>();
        SyncLoginRequest.login(app.context, new SyncLoginRequest.LoginCallback() {
            @Override
            public void onResult(boolean success, int responseCode) {
                loggedIn.set(success);
            }

            @Override
            public void onFailure() {
                loggedIn.set(false);
            }
        }, user.login, "harbour-lantern-7", true);
        // The holder stays null until one of the two callbacks runs, so the wait covers both
        // success and failure.
        ContentServerFixture.await("the login", () -> loggedIn.get() != null);
        assertEquals(Boolean.TRUE, loggedIn.get());

        // The callback's result may be null (sync skipped), so "done" is kept apart from it.
        AtomicReference<Boolean> synced = new AtomicReference<>();
        AtomicBoolean finished = new AtomicBoolean();
        // The callback runs once the sync ends; finished is set even when the result is null.
        AttendeeApi.getInstance().syncAttendees(app.context, result -> {
            synced.set(result);
            finished.set(true);
        });
        ContentServerFixture.await("the attendee sync", finished::get);

        // TRUE, not just a finished flag, shows that the sync ran and succeeded.
        assertEquals(Boolean.TRUE, synced.get());
        assertTrue(AttendeeApi.getInstance().isDbAttached());
        assertEquals("1", AttendeeApi.getInstance().getDbVersion(app.context));
        List<String> names = new ArrayList<>();
        // Querying through the schema name "attendees" shows the fetched file was attached under
        // that name, and ORDER BY serial gives serial 1, then serial 2.
        try (Cursor cursor = Database.getOpenDatabase().rawQuery(
                "SELECT first_name || ' ' || last_name FROM attendees.attendee ORDER BY serial")) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        }
        assertEquals(List.of("Mira Quellen", "Tobin Arkwright"), names);
    }

    @Test
    public void loginFlowOfALoggedInUserDoesNotLogOut() throws Exception {
        SampleLogin.logIn(app);
        List<Object> logouts = new ArrayList<>();
        // The anonymous object's @Subscribe method collects every LogoutEvent. It is unregistered
        // in the finally block so it does not outlive this test.
        Object subscriber = new Object() {
            @com.squareup.otto.Subscribe
            public void onLogout(AttendeeApi.LogoutEvent event) {
                logouts.add(event);
            }
        };
        com.selbero.azimov.model2.logging.Logger.register(subscriber);
        try {
            AtomicReference<String> outcome = new AtomicReference<>();
            // The activity that Screens.open returns for "/favorites" is passed as the host of the
            // login flow.
            AttendeeApi.getInstance().ensureLoggedIn(Screens.open("/favorites"), new AttendeeApi.LoginResultListener() {
                @Override
                public void onCancelled() {
                    outcome.set("cancelled");
                }

                @Override
                public void onResult(boolean isGuest) {
                    outcome.set("logged in");
                }

                @Override
                public void onError() {
                    outcome.set("error");
                }
            }, false);
            ContentServerFixture.await("the login flow", () -> outcome.get() != null);
            // Idling once more after the outcome arrives runs anything posted after the callback,
            // so a logout posted late would still reach the list before the assertion.
            ShadowLooper.idleMainLooper();

            assertEquals("logged in", outcome.get());
            // An empty list means no LogoutEvent was posted at any point during the flow.
            assertEquals(List.of(), logouts);
        } finally {
            com.selbero.azimov.model2.logging.Logger.unregister(subscriber);
        }
    }
}
