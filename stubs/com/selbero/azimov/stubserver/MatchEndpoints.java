/*
 * The content server stand-in's attendee matches (registered by ContentServer), computed from the
 * attendee list it serves (SampleContent.ATTENDEES_SQL: each attendee's category and tags, in
 * attendee_tag_links) for the logged-in user:
 *   GET v2/profile/matches/?criteria=["tags","category"]&filters=["a"]  -> [{serial, type: "a",
 *       match: {type, phrase, serials}}], best first. An attendee matches on the tags it shares
 *       with the user (serials: the shared tags) and on the user's category; both make a "tile",
 *       tags alone a "tag", the category alone a "cell". Empty criteria match on both; filters
 *       without "a" find nothing, since only attendees are matched.
 * The user is the attendee of the profile's original_serial (else of the user's email); the tags
 * and category the user last sent in a profile update (ProfileEndpoints) count over the list's.
 */
package com.selbero.azimov.stubserver;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class MatchEndpoints {

    private static final String PATH = "/v2/profile/matches";

    private final ContentServer server;

    MatchEndpoints(ContentServer server) {
        this.server = server;
        server.addContext(PATH, this::matches);
    }

    private void matches(HttpExchange exchange) throws IOException {
        if (!ContentServer.isPath(exchange, PATH) || !ContentServer.isMethod(exchange, "GET")) {
            return;
        }
        User user = server.userOf(exchange);
        if (user == null) {
            ContentServer.sendError(exchange, 401, ContentServer.ERROR_AUTH, "a valid token is needed");
            return;
        }
        try {
            String criteria = ContentServer.query(exchange).getOrDefault("criteria", "[]");
            String filters = ContentServer.query(exchange).get("filters");
            Set<String> asked = strings(new JSONArray(criteria.isEmpty() ? "[]" : criteria));
            JSONArray answer = filters != null && !strings(new JSONArray(filters)).contains("a")
                    ? new JSONArray() : find(user, asked.isEmpty() || asked.contains("tags"),
                    asked.isEmpty() || asked.contains("category"));
            byte[] body = ContentServer.utf8(answer.toString());
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ContentServer.send(exchange, 200, body);
        } catch (JSONException e) {
            ContentServer.sendError(exchange, 400, 400, "criteria and filters must be JSON arrays");
        }
    }

    /** The user's matches among the other active attendees of the list, best first (with their original_serial). */
    static JSONArray find(User user, boolean byTags, boolean byCategory) throws IOException, JSONException {
        List<JSONObject> found = new ArrayList<>();
        List<Integer> scores = new ArrayList<>();
        SQLiteDatabase db = attendeeList();
        try {
            long self;
            String ownCategory;
            try (Cursor row = db.rawQuery("SELECT serial, category FROM attendee WHERE original_serial = ? OR email = ?"
                    + " ORDER BY original_serial = ? DESC", new String[]{String.valueOf(user.profile.get("original_serial")),
                    String.valueOf(user.email), String.valueOf(user.profile.get("original_serial"))})) {
                if (!row.moveToFirst()) {
                    return new JSONArray();
                }
                self = row.getLong(0);
                ownCategory = user.category != null ? String.valueOf(user.category) : row.getString(1);
            }
            Set<String> ownTags = user.profile.containsKey("tags")
                    ? strings(new JSONArray(user.profile.get("tags"))) : tags(db, self);
            String categoryName = null;
            try (Cursor row = db.rawQuery("SELECT name FROM attendee_category WHERE serial = ?",
                    new String[]{String.valueOf(ownCategory)})) {
                if (row.moveToFirst()) {
                    categoryName = row.getString(0);
                }
            }
            try (Cursor row = db.rawQuery("SELECT serial, category, original_serial FROM attendee WHERE active = 1 AND serial <> ?"
                    + " ORDER BY serial", new String[]{String.valueOf(self)})) {
                while (row.moveToNext()) {
                    Set<String> shared = byTags ? tags(db, row.getLong(0)) : new LinkedHashSet<>();
                    shared.retainAll(ownTags);
                    boolean sameCategory = byCategory && ownCategory != null && ownCategory.equals(row.getString(1));
                    if (shared.isEmpty() && !sameCategory) {
                        continue;
                    }
                    String kind = shared.isEmpty() ? "cell" : sameCategory ? "tile" : "tag";
                    String phrase = sameCategory ? "Also in " + categoryName : "Shares " + String.join(", ", shared);
                    JSONObject match = new JSONObject().put("type", kind).put("phrase", phrase)
                            .put("serials", new JSONArray(shared));
                    int score = shared.size() * 2 + (sameCategory ? 1 : 0);
                    int at = 0;
                    while (at < scores.size() && scores.get(at) >= score) {
                        at++;
                    }
                    scores.add(at, score);
                    found.add(at, new JSONObject().put("serial", String.valueOf(row.getLong(0))).put("type", "a")
                            .put("original_serial", row.getString(2)).put("match", match));
                }
            }
        } finally {
            db.close();
        }
        return new JSONArray(found);
    }

    /** The tags of an attendee in the list, by name. */
    private static Set<String> tags(SQLiteDatabase db, long attendee) {
        Set<String> tags = new LinkedHashSet<>();
        try (Cursor row = db.rawQuery("SELECT tag FROM attendee_tag_links WHERE attendee = ? ORDER BY tag",
                new String[]{String.valueOf(attendee)})) {
            while (row.moveToNext()) {
                tags.add(row.getString(0));
            }
        }
        return tags;
    }

    private static Set<String> strings(JSONArray array) {
        Set<String> values = new LinkedHashSet<>();
        for (int i = 0; i < array.length(); i++) {
            values.add(array.optString(i));
        }
        return values;
    }

    /** The attendee list the server serves, made afresh in memory from its script. */
    static SQLiteDatabase attendeeList() throws IOException {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        for (String statement : new String(Files.readAllBytes(SampleContent.ATTENDEES_SQL.toPath()), StandardCharsets.UTF_8)
                .replaceAll("(?m)^--.*$", "").split("(?m);\\s*$")) {
            if (!statement.trim().isEmpty()) {
                db.execSQL(statement);
            }
        }
        return db;
    }
}
