/*
 * What the content server stand-in holds when the start command runs it: the sample event's users
 * (who log in with the passwords below) and its attendee list database, built from the readable
 * script stubs/sample/attendees.sql. Every name here is made up.
 */
package com.selbero.azimov.stubserver;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class SampleContent {

    /** The sample attendee who logs in at the start command's login screen. */
    public static final String LOGIN = "mira.quellen@example.org";
    public static final String PASSWORD = "harbour-lantern-7";

    /** The script that makes the sample attendee list database. */
    public static final File ATTENDEES_SQL = new File("stubs/sample/attendees.sql");

    private SampleContent() {
    }

    /** Gives the server the sample users and attendee list. */
    public static void load(ContentServer server) throws IOException {
        User mira = server.addUser(LOGIN, PASSWORD);
        mira.firstName = "Mira";
        mira.lastName = "Quellen";
        mira.email = LOGIN;
        mira.permissions.add("attendee.list");
        mira.qrCode = "B-1001^Mira Quellen";

        File attendees = File.createTempFile("attendees", ".sqlite");
        attendees.delete();
        attendees.deleteOnExit();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(attendees, null);
        try {
            for (String statement : new String(Files.readAllBytes(ATTENDEES_SQL.toPath()), StandardCharsets.UTF_8)
                    .replaceAll("(?m)^--.*$", "").split("(?m);\\s*$")) {
                if (!statement.trim().isEmpty()) {
                    db.execSQL(statement);
                }
            }
        } finally {
            db.close();
        }
        server.addAttendeeDatabase(1, attendees);
    }
}
