/*
 * Content server stand-in endpoints for the two-way sync of a logged-in user's favourites and
 * notes (the app's FavoriteSync and NoteSync). Each user's items are kept by list
 * (schedule_list, index_list, venue_list, attendee_list) and object_id; an item sent replaces the
 * held one unless the held one has a later timestamp. Every change gets the next version, and an
 * answer holds the items changed after the version the app sent, with the newest version.
 *
 *   POST v1/favorite/sync/  {favorites: {<list>: [{object_id, timestamp, active}]}, version}
 *   GET  v1/favorite/sync/?favorites={}&version=N
 *   POST v1/note/sync/      {notes: {<list>: [{object_id, note, timestamp, active}]}, version}
 *   GET  v1/note/sync/?notes={}&version=N
 *     -> {version, favorites|notes: {<list>: [...]}}; all need the user's token
 */
package com.selbero.azimov.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class UserSyncEndpoints {

    private static final String FAVORITES = "/v1/favorite/sync";
    private static final String NOTES = "/v1/note/sync";

    /** One user's items of one kind: list -> object_id -> item, with the versions they got. */
    private static final class Store {
        final Map<String, Map<Long, JSONObject>> lists = new TreeMap<>();
        final Map<JSONObject, Long> versions = new HashMap<>();
        long version;
    }

    /** By kind ("favorites" or "notes"), then by user id. Guarded by this. */
    private final Map<String, Map<Long, Store>> stores = new HashMap<>();

    UserSyncEndpoints(ContentServer server) {
        server.addContext(FAVORITES, exchange -> sync(server, exchange, FAVORITES, "favorites"));
        server.addContext(NOTES, exchange -> sync(server, exchange, NOTES, "notes"));
    }

    private void sync(ContentServer server, HttpExchange exchange, String path, String kind) throws IOException {
        if (!ContentServer.isPath(exchange, path)) {
            return;
        }
        User user = server.userOf(exchange);
        if (user == null) {
            ContentServer.sendError(exchange, 401, ContentServer.ERROR_AUTH, "a valid token is needed");
            return;
        }
        JSONObject request;
        try {
            if ("POST".equals(exchange.getRequestMethod())) {
                request = new JSONObject(new String(ContentServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            } else if (ContentServer.isMethod(exchange, "GET")) {
                request = new JSONObject(ContentServer.query(exchange));
            } else {
                return;
            }
        } catch (JSONException e) {
            ContentServer.sendError(exchange, 400, 400, "the body is not a JSON object");
            return;
        }
        long since = request.optLong("version", 0);
        JSONObject sent = request.optJSONObject(kind);

        JSONObject answer = new JSONObject();
        try {
            synchronized (this) {
                Store store = stores.computeIfAbsent(kind, k -> new HashMap<>())
                        .computeIfAbsent(user.id, k -> new Store());
                if (sent != null) {
                    merge(store, sent);
                }
                JSONObject changed = new JSONObject();
                for (Map.Entry<String, Map<Long, JSONObject>> list : store.lists.entrySet()) {
                    JSONArray items = new JSONArray();
                    for (JSONObject item : list.getValue().values()) {
                        if (store.versions.get(item) > since) {
                            items.put(item);
                        }
                    }
                    if (items.length() > 0) {
                        changed.put(list.getKey(), items);
                    }
                }
                answer.put("version", String.valueOf(store.version)).put(kind, changed);
            }
        } catch (JSONException | IllegalArgumentException e) {
            ContentServer.sendError(exchange, 400, 400, "bad " + kind + ": " + e.getMessage());
            return;
        }
        ContentServer.sendJson(exchange, 200, answer);
    }

    /** Keeps each item sent unless the held item of the same object is newer. */
    private static void merge(Store store, JSONObject sent) throws JSONException {
        Iterator<String> keys = sent.keys();
        while (keys.hasNext()) {
            String list = keys.next();
            JSONArray items = sent.getJSONArray(list);
            Map<Long, JSONObject> held = store.lists.computeIfAbsent(list, k -> new TreeMap<>());
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                long objectId = item.getLong("object_id");
                Instant timestamp = timestamp(item);
                JSONObject old = held.get(objectId);
                if (old != null && timestamp(old).isAfter(timestamp)) {
                    continue;
                }
                if (old != null) {
                    store.versions.remove(old);
                }
                held.put(objectId, item);
                store.versions.put(item, ++store.version);
            }
        }
    }

    private static Instant timestamp(JSONObject item) throws JSONException {
        try {
            return Instant.parse(item.getString("timestamp"));
        } catch (DateTimeParseException e) {
            throw new IllegalArgumentException("timestamp " + item.optString("timestamp"));
        }
    }
}
