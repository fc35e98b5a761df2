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

import org.json.JSONException;
import org.json.JSONObject;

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

        server.addAttendeeDatabase(1, database(ATTENDEES_SQL));
        loadEvents(server);
    }

    /** The sample event's SQL script, from which the other sample events' databases are made. */
    public static final File EVENT_SQL = new File("src/main/assets/databases/azimov_demo.sql");

    /**
     * The events of the multi-event list (cluster "azimov", the app's cid): the bundled sample
     * event, one that runs now (featured) and one that is over, each in a category. The other two
     * get databases made from the sample event's script, with their own name and first session.
     */
    public static void loadEvents(ContentServer server) throws IOException {
        MultiEventEndpoints list = MultiEventEndpoints.of(server);
        list.addCategory(1900, "Conferences");
        list.addCategory(1901, "Trade fairs");
        list.addEvent("azimov", event(1910, "azimov_demo", "Azimov Demo Days 2027", "2027-03-10", "2027-03-11",
                "Demoville", 38.72, -9.14, 1900), false);
        list.addEvent("azimov", event(1911, "azimov_expo", "Harbour Expo", "2026-01-05", "2028-12-20",
                "Portsea", 50.80, -1.09, 1901), true);
        list.addEvent("azimov", event(1912, "azimov_summit_2025", "Azimov Summit 2025", "2025-05-06", "2025-05-07",
                "Lakeby", 46.20, 6.14, 1900), false);
        // the sample login's events: the bundled one and the one that is over
        list.join(LOGIN, "azimov_demo");
        list.join(LOGIN, "azimov_summit_2025");
        server.addDatabase("azimov_expo", 1, eventDatabase("Harbour Expo", "Expo opening walk"));
        server.addDatabase("azimov_summit_2025", 1, eventDatabase("Azimov Summit 2025", "Summit welcome"));
    }

    private static JSONObject event(int originalId, String pid, String title, String start, String stop, String city,
                                    double lat, double lng, int category) {
        try {
            return new JSONObject().put("pid", pid).put("original_id", originalId).put("title", title)
                    .put("time_start", start + " 09:00:00").put("time_stop", stop + " 18:00:00")
                    .put("start_date_tz", start + "T09:00:00Z").put("end_date_tz", stop + "T18:00:00Z")
                    .put("tz", "UTC").put("city", city).put("country", "Examplia")
                    .put("gps_lat", lat).put("gps_lng", lng).put("active", 1).put("category", category)
                    .put("description", title + " is a made-up event of the sample.");
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A database made from the sample event's script, under another event name and first session title. */
    private static File eventDatabase(String name, String firstSession) throws IOException {
        return database(EVENT_SQL,
                "UPDATE settings SET value = ? WHERE key = 'INFO_event_name'", name,
                "UPDATE event SET name = ? WHERE serial = (SELECT MIN(serial) FROM event)", firstSession);
    }

    /** A temporary database file made by the script, then by each statement with its one value. */
    private static File database(File script, String... statementsAndValues) throws IOException {
        File file = File.createTempFile("sample", ".sqlite");
        file.delete();
        file.deleteOnExit();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        try {
            for (String statement : new String(Files.readAllBytes(script.toPath()), StandardCharsets.UTF_8)
                    .replaceAll("(?m)^--.*$", "").split("(?m);\\s*$")) {
                if (!statement.trim().isEmpty()) {
                    db.execSQL(statement);
                }
            }
            for (int i = 0; i < statementsAndValues.length; i += 2) {
                db.execSQL(statementsAndValues[i], new Object[]{statementsAndValues[i + 1]});
            }
        } finally {
            db.close();
        }
        return file;
    }
}
