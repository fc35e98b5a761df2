/*
 * Checks that an attendee database written where AttendeeApi looks for it is attached to the open
 * event database and read through Attendee2, and that one whose version is empty is refused. The
 * @Before step resets the process-wide stores and opens the sample event database, so each test
 * starts with nothing attached. The helper writes the file and records its path in global
 * preferences, and both steps happen before attachDb is called.
 */
package com.selbero.azimov.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model2.Attendee2;
import com.selbero.azimov.model2.Database;
import com.selbero.azimov.model2.GlobalPreferences;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The attendee database: attached to the open event database as "attendees" and queried there. */
@RunWith(RobolectricTestRunner.class)
public class AttendeeApiTest {

    private Context context;

    @Before
    public void openEventDatabase() throws Exception {
        ContentServerFixture.freshInstall();
        context = Controller.getAppContext();

        ContentServerFixture.openSampleDatabase(context);
    }

    /**
     * Writes an attendee database with the tables and columns Attendee2 reads, and records it as
     * the current attendee database file (as a finished download does).
     */
    private File attendeeDatabase(String version) {
        // The file name is the base path with "1" appended, and this is the path stored in the
        // preference at the end of the helper.
        File file = new File(AttendeeApi.getInstance().getDbBasePath() + "1");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE info (key TEXT PRIMARY KEY, value TEXT)");
        // The version is bound as a parameter, so the second test stores an empty string and not
        // NULL.
        db.execSQL("INSERT INTO info VALUES ('version', ?)", new Object[]{version});
        db.execSQL("CREATE TABLE attendee (serial INTEGER PRIMARY KEY, first_name TEXT, last_name TEXT,"
                + " subtitle TEXT, picture_url TEXT, picture_big_url TEXT, original_serial TEXT, active INTEGER,"
                + " search TEXT, category INTEGER, top_filter_ref TEXT, details_display_type TEXT, badge_id TEXT)");
        // Three rows are written and serial 9 is the only inactive one, so a query for active
        // attendees yields two rows.
        db.execSQL("INSERT INTO attendee (serial, first_name, last_name, subtitle, original_serial, active)"
                + " VALUES (7, 'Ada', 'Zeller', 'Speaker', 'A-7', 1)");
        db.execSQL("INSERT INTO attendee (serial, first_name, last_name, subtitle, original_serial, active)"
                + " VALUES (8, 'Bo', 'Abel', 'Guest', 'A-8', 1)");
        db.execSQL("INSERT INTO attendee (serial, first_name, last_name, subtitle, original_serial, active)"
                + " VALUES (9, 'Cy', 'Moser', 'Gone', 'A-9', 0)");
        db.close();
        // This runs after close, so the file is complete by the time the recorded path is read.
        GlobalPreferences.getInstance().putStringValue("pref_db_version_path", file.getPath());
        return file;
    }

    @Test
    public void attachedAttendeeDatabaseIsQueried() {
        attendeeDatabase("3");

        assertTrue(AttendeeApi.getInstance().attachDb());
        assertTrue(AttendeeApi.getInstance().isDbAttached());

        // loadInBackground is called directly, so the query runs on the test thread and the cursor
        // is ready at once.
        Cursor c = Attendee2.queryAll(context, null).loadInBackground();
        try {
            // active attendees only, by last name
            assertEquals(2, c.getCount());
            c.moveToFirst();
            // Serial 8 comes first because "Abel" sorts before "Zeller", and serial 9 is left out
            // as inactive.
            assertEquals(8, c.getLong(Attendee2.ID_COLUMN));
            assertEquals("Abel", c.getString(Attendee2.LAST_NAME_COLUMN));
            c.moveToNext();
            // The second row is serial 7, whose subtitle is "Speaker".
            assertEquals("Speaker", c.getString(Attendee2.SUBTITLE_COLUMN));
        } finally {
            c.close();
        }
        // The name is built from first_name "Ada" and last_name "Zeller", looked up by serial 7.
        assertEquals("Ada Zeller", new Attendee2(7).getFullName());
    }

    @Test
    public void attendeeDatabaseWithoutVersionIsDetachedAndDeleted() {
        File file = attendeeDatabase("");

        // The empty version makes attachDb return false, and the two checks below show it also
        // leaves nothing attached and removes the file.
        assertFalse(AttendeeApi.getInstance().attachDb());

        assertFalse(AttendeeApi.getInstance().isDbAttached());
        assertFalse(file.exists());
    }
}
