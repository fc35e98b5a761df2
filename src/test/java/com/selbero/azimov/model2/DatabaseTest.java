/*
 * Checks the event database: the bundled copy opened on a first start, the check that refuses
 * files that are not event databases, and changelists. A changelist is a set of statements split
 * by ";;;;;" that is applied as a whole or not at all. Each test starts from a fresh install, and
 * count reads single-number query results.
 */
package com.selbero.azimov.model2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;

import com.selbero.azimov.Controller;
import com.selbero.azimov.services.ContentServerFixture;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The event database: the bundled copy on a first start, the validity check and changelists. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    private Context context;

    /**
     * Runs before each test so no database file or state is left over from an earlier test.
     */
    @Before
    public void freshInstall() {
        ContentServerFixture.freshInstall();
        context = Controller.getAppContext();
    }

    /**
     * Reads the first column of the first row as an int, so it fits COUNT-style queries; the
     * cursor is closed even if reading fails.
     */
    private static int count(String sql) {
        Cursor c = Database.getOpenDatabase().rawQuery(sql);
        try {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            c.close();
        }
    }

    @Test
    public void firstStartOpensTheBundledDatabase() throws Exception {
        // On a first start the bundled database is copied; the copy's name ends in "_1", it
        // becomes the preferred file, and version 1 is read.
        ContentServerFixture.openSampleDatabase(context);

        File copy = new File(Database.getDatabaseDir(context) + "azimov_demo.sqlite_1");
        assertTrue(copy.exists());
        assertEquals(copy, Database.getPreferredFile());
        assertEquals(1, Database.getDbVersion());

        // Event2(1) loads the event with serial 1 from the open database.
        Event2 keynote = new Event2(1);
        assertEquals("Opening Keynote: Building Calm Software", keynote.getName());
        assertEquals(1L, keynote.getVenueId());
        assertEquals("E-1", keynote.getOriginalSerial());
        assertTrue(keynote.getStartDate().before(keynote.getStopDate()));
    }

    @Test
    public void fileThatIsNotAnEventDatabaseIsRefused() throws Exception {
        // A plain text file is refused.
        File text = new File(context.getFilesDir(), "text.sqlite");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not a database at all, just some text".getBytes(StandardCharsets.UTF_8));
        }
        assertFalse(Database.isValidDatabase(text));

        // A real SQLite file is also refused when it has only an event table and no info table.
        File noInfo = new File(context.getFilesDir(), "noinfo.sqlite");
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(noInfo, null);
        db.execSQL("CREATE TABLE event (serial INTEGER PRIMARY KEY, name TEXT)");
        db.close();
        assertFalse(Database.isValidDatabase(noInfo));
    }

    @Test
    public void invalidVersionFileIsDeletedAndTheBundledDatabaseUsed() throws Exception {
        // Text is written into the version file before opening; opening deletes it and uses the
        // bundled version 1.
        File broken = Database.getVersionFile();
        broken.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("truncated download".getBytes(StandardCharsets.UTF_8));
        }

        ContentServerFixture.openSampleDatabase(context);

        assertFalse(broken.exists());
        assertEquals(1, Database.getDbVersion());
    }

    @Test
    public void changelistIsAppliedInOneTransaction() throws Exception {
        ContentServerFixture.openSampleDatabase(context);
        int events = count("SELECT COUNT(*) FROM event");

        // Both statements take effect: the version becomes 2 and the event count grows by exactly
        // one.
        Database.applyIncrementalUpdate("UPDATE info SET db_version = 2 WHERE serial = 1\n;;;;;\n"
                + "INSERT INTO event (serial, name, time_start, time_stop, venue) "
                + "VALUES (100, 'Late Addition', '2027-05-13 17:00:00', '2027-05-13 17:30:00', 1)\n;;;;;\n");

        assertEquals(2, Database.getDbVersion());
        assertEquals(events + 1, count("SELECT COUNT(*) FROM event"));
        assertEquals("Late Addition", new Event2(100).getName());
    }

    @Test
    public void failingChangelistLeavesNothingApplied() throws Exception {
        ContentServerFixture.openSampleDatabase(context);
        int events = count("SELECT COUNT(*) FROM event");
        // Offline, so the full update that follows a failed changelist stops at the network check.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);

        // The third statement names a missing table, so the whole changelist is undone: the
        // version stays 1 and the count is unchanged.
        Database.applyIncrementalUpdate("UPDATE info SET db_version = 2 WHERE serial = 1;;;;;"
                + "INSERT INTO event (serial, name) VALUES (101, 'Never');;;;;"
                + "INSERT INTO no_such_table VALUES (1)");

        assertEquals(1, Database.getDbVersion());
        assertEquals(events, count("SELECT COUNT(*) FROM event"));
        // No download is left running after the failed changelist.
        assertFalse(Database.isDownloading());
    }
}
