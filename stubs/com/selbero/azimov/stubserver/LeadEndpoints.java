/*
 * The lead capture endpoints of the content server stand-in. Each logged-in user's leads are kept
 * in memory by uuid, each with the sync version that last changed it. A scanned badge's private
 * data is looked up in the sample attendee list (stubs/sample/attendees.sql, whose attendees carry
 * a badge_id, company and position). Paths, for a logged-in user:
 *   POST v1/lead/sync/                       {leads: [{uuid, date, active, data}], version} merges the
 *                                            leads (a newer date wins) -> {leads changed since version, version}
 *   GET  v1s/profile/get-private-data/?badge_id=B  -> {data: {badge_id, first_name, last_name, company,
 *                                            position}}, 404 for an unknown badge
 */
package com.selbero.azimov.stubserver;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class LeadEndpoints {

    private final ContentServer server;
    /** Each user's leads by uuid, by user id. Guarded by this. */
    private final Map<Long, Map<String, JSONObject>> leads = new HashMap<>();
    private final Map<Long, Integer> versions = new HashMap<>();

    LeadEndpoints(ContentServer server) {
        this.server = server;
        server.addContext("/v1/lead/sync", GameEndpoints.json(this::sync));
        server.addContext("/v1s/profile/get-private-data", GameEndpoints.json(this::privateData));
    }

    private void sync(HttpExchange exchange) throws IOException, JSONException {
        if (!ContentServer.isMethod(exchange, "POST")) {
            return;
        }
        User user = server.userOf(exchange);
        if (user == null) {
            ContentServer.sendError(exchange, 401, ContentServer.ERROR_AUTH, "not logged in");
            return;
        }
        JSONObject body = new JSONObject(new String(ContentServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        int since = body.optInt("version", 0);
        JSONArray sent = body.optJSONArray("leads");
        JSONArray changed = new JSONArray();
        int version;
        synchronized (this) {
            Map<String, JSONObject> own = leads.computeIfAbsent(user.id, id -> new LinkedHashMap<>());
            version = versions.getOrDefault(user.id, 0) + 1;
            for (int i = 0; sent != null && i < sent.length(); i++) {
                JSONObject lead = sent.getJSONObject(i);
                JSONObject held = own.get(lead.getString("uuid"));
                // ISO dates in one zone compare as text
                if (held == null || held.optString("date").compareTo(lead.optString("date")) <= 0) {
                    own.put(lead.getString("uuid"), lead.put("server_version", version));
                }
            }
            versions.put(user.id, version);
            for (JSONObject lead : own.values()) {
                if (lead.optInt("server_version") > since) {
                    JSONObject copy = new JSONObject(lead.toString());
                    copy.remove("server_version");
                    changed.put(copy);
                }
            }
        }
        ContentServer.sendJson(exchange, 200, new JSONObject().put("leads", changed).put("version", version));
    }

    private void privateData(HttpExchange exchange) throws IOException, JSONException {
        if (server.userOf(exchange) == null) {
            ContentServer.sendError(exchange, 401, ContentServer.ERROR_AUTH, "not logged in");
            return;
        }
        String badge = ContentServer.query(exchange).get("badge_id");
        JSONObject data = null;
        SQLiteDatabase db = SQLiteDatabase.create(null);
        try {
            for (String statement : new String(Files.readAllBytes(SampleContent.ATTENDEES_SQL.toPath()), StandardCharsets.UTF_8)
                    .replaceAll("(?m)^--.*$", "").split("(?m);\\s*$")) {
                if (!statement.trim().isEmpty()) {
                    db.execSQL(statement);
                }
            }
            try (Cursor row = db.rawQuery("SELECT badge_id, first_name, last_name, company, position FROM attendee"
                    + " WHERE badge_id = ?", new String[]{String.valueOf(badge)})) {
                if (row.moveToFirst()) {
                    data = new JSONObject();
                    for (int i = 0; i < row.getColumnCount(); i++) {
                        data.put(row.getColumnName(i), row.getString(i));
                    }
                }
            }
        } finally {
            db.close();
        }
        if (data == null) {
            ContentServer.sendError(exchange, 404, 404, "unknown badge");
        } else {
            ContentServer.sendJson(exchange, 200, new JSONObject().put("data", data));
        }
    }
}
