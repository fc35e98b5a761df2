/*
 * What the content server stand-in holds when the start command runs it: the sample event's users
 * (who log in with the passwords below) and its attendee list database, built from the readable
 * script stubs/sample/attendees.sql, and the document attached to a session (stubs/sample/workshop-handout.pdf).
 * Every name here is made up.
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
        server.addFile(HANDOUT_PDF.getName(), Files.readAllBytes(HANDOUT_PDF.toPath()), "application/pdf");
        loadSocial(server, mira);
        loadLive(server);
    }

    /** Issue 16: the live session event:::1600 (sample event database): its stream, polls and radar. */
    private static void loadLive(ContentServer server) {
        String session = "event:::1600";
        server.live.addStreamMessage(session, 1500, "Will the slides be shared after the session?", "2027-05-12T14:05:00Z");
        server.live.addStreamMessage(session, 1501, "How do you test releases without a staging server?", "2027-05-12T14:07:00Z");
        server.live.addPoll(session, 1600, "How often do you ship?", true, "Daily", "Weekly", "Monthly");
        server.live.addPoll(session, 1601, "Did you enjoy the keynote?", false, "Yes", "No");
        server.live.join(session, 1500);
        server.live.join(session, 1501);
    }

    /** Issue 15: direct messages to Mira and the private social network's posts. */
    private static void loadSocial(ContentServer server, User mira) {
        mira.profileData.put("messaging", "1");
        mira.permissions.add("attendee.stream");
        server.social.addDirectMessage(1500, mira.id, "Hi Mira, are you going to the keynote?", "2027-05-12T08:30:00Z");
        server.social.addDirectMessage(mira.id, 1500, "Yes, see you in the main hall.", "2027-05-12T08:34:00Z");
        server.social.addDirectMessage(1500, mira.id, "Great, I'll save you a seat.", "2027-05-12T08:36:00Z");
        server.social.addDirectMessage(2, mira.id, "Thanks for the workshop notes!", "2027-05-12T15:10:00Z");
        String post = server.social.addPost(1501, "Coffee corner is open on level 2 #coffee #demodays", "2027-05-12T07:45:00Z");
        server.social.addComment(post, 1500, "The oat latte is excellent.", "2027-05-12T08:05:00Z");
        server.social.addPost(2, "Slides from my talk are up #slides", "2027-05-12T12:20:00Z");
    }
}
