/*
 * The content server stand-in's profile endpoints (registered by ContentServer). They work on the
 * logged-in user that the request's token names:
 *   POST v1/profile/update/          {updates: {data: {field: value}, categories: {id, category},
 *                                    tags: [...]}} (form or JSON body) merges the fields and other
 *                                    updates (as tags) into User.profile and the chosen category
 *                                    into User.category; answers
 *                                    {changelist: ""} (nothing to change in the attendee list)
 *   GET  v1/profile/get-categories/  the profile categories that the server holds, as
 *                                    [{id, category, active}]
 */
package com.selbero.azimov.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ProfileEndpoints {

    private static final String UPDATE = "/v1/profile/update";
    private static final String CATEGORIES = "/v1/profile/get-categories";

    private final ContentServer server;

    /** The profile categories an attendee can choose, id to name. Guarded by this. */
    private final Map<Integer, String> categories = new LinkedHashMap<>();

    ProfileEndpoints(ContentServer server) {
        this.server = server;
        server.addContext(UPDATE, this::update);
        server.addContext(CATEGORIES, this::categories);
    }

    /** Offers a profile category. */
    public synchronized void addCategory(int id, String name) {
        categories.put(id, name);
    }

    private void update(HttpExchange exchange) throws IOException {
        if (!ContentServer.isPath(exchange, UPDATE) || !ContentServer.isMethod(exchange, "POST")) {
            return;
        }
        User user = server.userOf(exchange);
        if (user == null) {
            ContentServer.sendError(exchange, 401, ContentServer.ERROR_AUTH, "a valid token is needed");
            return;
        }
        try {
            JSONObject updates = new JSONObject(bodyParams(exchange).get("updates"));
            JSONObject data = updates.optJSONObject("data");
            synchronized (user) {
                if (data != null) {
                    for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        user.profile.put(key, data.getString(key));
                    }
                }
                for (Iterator<String> keys = updates.keys(); keys.hasNext(); ) {
                    // other updates, such as the chosen tags ["a","b"], are kept as they were sent
                    String key = keys.next();
                    if (!key.equals("data") && !key.equals("categories")) {
                        user.profile.put(key, String.valueOf(updates.get(key)));
                    }
                }
                JSONObject category = updates.optJSONObject("categories");
                if (category != null) {
                    user.category = category.getInt("id");
                }
            }
            ContentServer.sendJson(exchange, 200, new JSONObject().put("changelist", ""));
        } catch (JSONException | NullPointerException e) {
            ContentServer.sendError(exchange, 400, 400, "updates must be a JSON object");
        }
    }

    private void categories(HttpExchange exchange) throws IOException {
        if (!ContentServer.isPath(exchange, CATEGORIES) || !ContentServer.isMethod(exchange, "GET")) {
            return;
        }
        JSONArray answer = new JSONArray();
        synchronized (this) {
            try {
                for (Map.Entry<Integer, String> category : categories.entrySet()) {
                    answer.put(new JSONObject().put("id", category.getKey()).put("category", category.getValue())
                            .put("active", "1"));
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        byte[] body = ContentServer.utf8(answer.toString());
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ContentServer.send(exchange, 200, body);
    }

    /** The request's parameters: a JSON object body, or a form body. */
    private static Map<String, String> bodyParams(HttpExchange exchange) throws IOException, JSONException {
        String body = new String(ContentServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
        Map<String, String> params = new HashMap<>();
        if (body.startsWith("{")) {
            JSONObject json = new JSONObject(body);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                params.put(key, String.valueOf(json.get(key)));
            }
        } else {
            for (String pair : body.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }
}
