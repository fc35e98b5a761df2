/*
 * What the content server stand-in holds when the start command runs it: the sample event's users
 * (who log in with the passwords below) and its attendee list database, built from the readable
 * script stubs/sample/attendees.sql, and the document attached to a session (stubs/sample/workshop-handout.pdf).
 * Every name here is made up.
 */
package com.selbero.azimov.stubserver;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SampleContent {

    /** The sample attendee who logs in at the start command's login screen. */
    public static final String LOGIN = "mira.quellen@example.org";
    public static final String PASSWORD = "harbour-lantern-7";

    /** The script that makes the sample attendee list database. */
    public static final File ATTENDEES_SQL = new File("stubs/sample/attendees.sql");

    /** The sample event's terms of use (HTML), served by TermsEndpoints. */
    public static final File TERMS = new File("stubs/sample/terms_of_use.html");
    /** The document that the sample event's data extension of session 2 points at (files/workshop-handout.pdf). */
    public static final File HANDOUT_PDF = new File("stubs/sample/workshop-handout.pdf");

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

        server.addAttendeeDatabase(1, database(ATTENDEES_SQL));
        server.terms.setTerms("Terms of Use", new String(Files.readAllBytes(TERMS.toPath()), StandardCharsets.UTF_8));
        // the event theme's picture (the theme table's intro_bg)
        server.addFile("intro_bg.png", Files.readAllBytes(new File("stubs/sample/intro_bg.png").toPath()), "image/png");
        server.addFile(HANDOUT_PDF.getName(), Files.readAllBytes(HANDOUT_PDF.toPath()), "application/pdf");
        // The profile categories and Mira's profile
        server.profiles.addCategory(1301, "Speakers");
        server.profiles.addCategory(1302, "Visitors");
        mira.profile.put("profile_visible", "1");
        mira.profile.put("original_serial", "A-1");
        mira.roles.put("1301", "Speaker");
        loadSocial(server, mira);
        loadLive(server);
        loadEvents(server);
        loadProxy(server, mira);
        loadSurveys(server);
        // The session with registration (event 1000), two seats on the event proxy, which the
        // proxy event registers for and the sample event's ticket pages count
        server.proxy.addSession("S-1000", 2);
    }

    /** The sample surveys (stubs/sample/surveys.json) that the sample event's pages link to. */
    public static void loadSurveys(ContentServer server) throws IOException {
        try {
            JSONArray surveys = new JSONArray(new String(Files.readAllBytes(new File("stubs/sample/surveys.json").toPath()), StandardCharsets.UTF_8));
            for (int i = 0; i < surveys.length(); i++) {
                server.surveys.addSurvey(surveys.getJSONObject(i));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** The live session event:::1600 (sample event database): its stream, polls and radar. */
    private static void loadLive(ContentServer server) {
        String session = "event:::1600";
        server.live.addStreamMessage(session, 1500, "Will the slides be shared after the session?", "2027-05-12T14:05:00Z");
        server.live.addStreamMessage(session, 1501, "How do you test releases without a staging server?", "2027-05-12T14:07:00Z");
        server.live.addPoll(session, 1600, "How often do you ship?", true, "Daily", "Weekly", "Monthly");
        server.live.addPoll(session, 1601, "Did you enjoy the keynote?", false, "Yes", "No");
        server.live.join(session, 1500);
        server.live.join(session, 1501);
    }

    /** Direct messages to Mira and the private social network's posts. */
    private static void loadSocial(ContentServer server, User mira) {
        mira.profile.put("messaging", "1");
        mira.permissions.add("attendee.stream");
        server.social.addDirectMessage(1500, mira.id, "Hi Mira, are you going to the keynote?", "2027-05-12T08:30:00Z");
        server.social.addDirectMessage(mira.id, 1500, "Yes, see you in the main hall.", "2027-05-12T08:34:00Z");
        server.social.addDirectMessage(1500, mira.id, "Great, I'll save you a seat.", "2027-05-12T08:36:00Z");
        server.social.addDirectMessage(2, mira.id, "Thanks for the workshop notes!", "2027-05-12T15:10:00Z");
        String post = server.social.addPost(1501, "Coffee corner is open on level 2 #coffee #demodays", "2027-05-12T07:45:00Z");
        server.social.addComment(post, 1500, "The oat latte is excellent.", "2027-05-12T08:05:00Z");
        server.social.addPost(2, "Slides from my talk are up #slides", "2027-05-12T12:20:00Z");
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

    /** The proxy event's settings, its pid's extra info: its logins through the proxy, registrations and meetings. */
    public static final String PROXY_SETTINGS = "{\"auth_source\": {\"type\": \"proxy\"}, \"CONFIG_proxy_uses_favorites\": true,"
            + " \"CONFIG_proxy_uses_registrations\": true, \"CONFIG_proxy_uses_meetings\": true}";

    /**
     * The multi-event list's event whose settings (its pid's extra info) switch the event
     * proxy on: login through the proxy, registrations as favourites, meetings and web surveys. Its
     * database is made from the sample event's script. The proxy holds seats for sessions E-1 (one,
     * which Tobin has taken), E-2 and E-3 (and S-1000, see load), Mira's registration for E-2, her
     * meetings and surveys.
     */
    public static void loadProxy(ContentServer server, User mira) throws IOException {
        try {
            MultiEventEndpoints.of(server).addEvent("azimov", event(1913, "azimov_proxy", "Azimov Partner Forum",
                    "2026-01-05", "2028-12-20", "Ferrow Bay", 53.35, -6.26, 1900)
                    .put("original_code", "PRX27").put("extra", PROXY_SETTINGS), false);
            // its side menu also offers the proxy's web surveys
            File proxyEvent = database(EVENT_SQL,
                    "UPDATE settings SET value = ? WHERE key = 'INFO_event_name'", "Azimov Partner Forum",
                    "INSERT INTO navigation_item (serial, navigation_section_ref, icon, title, link, options, device,"
                            + " sort_order) VALUES (1800, 1, '', ?, '/proxy_surveys', '', 'all', 6)", "Web Surveys",
                    // the sessions with seats on the proxy are registered for (their priority, access_effect)
                    "UPDATE event SET access_effect = ? WHERE original_serial IN ('E-1', 'E-2', 'E-3', 'S-1000')", "1");
            // its attendee stubs, by which the proxy's recommendations find their attendees
            SQLiteDatabase db = SQLiteDatabase.openDatabase(proxyEvent.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            for (Object[] stub : attendeeStubs()) {
                db.execSQL("INSERT INTO attendee (serial, original_serial) VALUES (?, ?)", stub);
            }
            db.close();
            server.addDatabase("azimov_proxy", 1, proxyEvent);
            server.proxy.addEvent("azimov_proxy", "PRX27");
            server.proxy.addSession("E-1", 1);
            server.proxy.addSession("E-2", 20);
            server.proxy.addSession("E-3", 20);
            server.proxy.register(server.addUser("tobin.arkwright@example.org", "quiet-orchard-3"), "E-1", "event", "e");
            server.proxy.register(mira, "E-2", "event", "e");
            server.proxy.addMeeting(mira, new JSONObject().put("id", "1800").put("name", "Meeting with Lumefield Instruments")
                    .put("start_time", "2027-05-12T11:45:00Z").put("end_time", "2027-05-12T12:15:00Z").put("status", "Accepted")
                    .put("description", "Sensor kits for the town pilot.")
                    .put("location", new JSONObject().put("id", "3").put("name", "Expo Hall, stand 1"))
                    .put("organizer", new JSONObject().put("id", "1501").put("name", "Ines Lumefield")
                            .put("title", "Sales lead").put("company", "Lumefield Instruments"))
                    .put("participants", new JSONArray().put(new JSONObject().put("id", "1").put("name", "Mira Quellen")
                            .put("company", "Quellen Studio"))));
            server.proxy.addMeeting(mira, new JSONObject().put("id", "1801").put("name", "Map data review")
                    .put("start_time", "2027-05-13T14:00:00Z").put("end_time", "2027-05-13T14:30:00Z").put("status", "Pending")
                    .put("location", new JSONObject().put("id", "2").put("name", "Workshop Room A")));
            server.proxy.addSurvey(mira, "Partner Forum feedback", false, server.addFile("partner-survey.html",
                    ContentServer.utf8("<h1>Partner Forum feedback</h1><p>How useful were your meetings?</p>"), "text/html"));
            server.proxy.addSurvey(mira, "Registration survey", true, server.addFile("registration-survey.html",
                    ContentServer.utf8("<h1>Registration survey</h1><p>Thank you, your answers are in.</p>"), "text/html"));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The attendee list's [serial, original_serial] rows, for an event database's attendee stubs, by
     * which the proxy's recommendations (of original serials) find their attendees (Attendee2.findSerial).
     */
    public static List<Object[]> attendeeStubs() throws IOException {
        List<Object[]> stubs = new ArrayList<>();
        SQLiteDatabase list = MatchEndpoints.attendeeList();
        try (Cursor row = list.rawQuery("SELECT serial, original_serial FROM attendee", null)) {
            while (row.moveToNext()) {
                stubs.add(new Object[]{row.getLong(0), row.getString(1)});
            }
        } finally {
            list.close();
        }
        return stubs;
    }
}
