/*
 * The multi-event list of the content server stand-in: the events of each cluster (a cid) and the
 * categories they are filed under, as a test or the start command gives them. Each answer is
 * worked out from what it holds when asked: the cluster's events, split into those marked featured
 * and the others (the app keeps the two lists apart, an event in one of them only), and the
 * categories that hold at least one of its events, each with its event count.
 *
 *   GET v1/admin/info/cluster/guides/?method=pid_featured_category_json&cid=C&lang=L
 *       -> {pids: [event...], featured: [event...], categories: [{id, title, count}...], cluster_group}
 *
 *   GET v1/myevents   (the user's token as ContentServer.token reads it)
 *       -> [{EventID: original_id}...] of the events the logged-in user joined; 401 without a
 *          live token
 *
 * An event's keys are the app's pid table columns (pid, title, time_start, time_stop,
 * start_date_tz, end_date_tz, tz, city, gps_lat, gps_lng, active, category, ...). Its database is
 * served by ContentServer.addDatabase under its pid.
 */
package com.selbero.azimov.stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class MultiEventEndpoints {

    private static final String GUIDES = "/v1/admin/info/cluster/guides";
    private static final String MY_EVENTS = "/v1/myevents";
    private static final String LIST_METHOD = "pid_featured_category_json";

    private static final Map<ContentServer, MultiEventEndpoints> BY_SERVER =
            Collections.synchronizedMap(new WeakHashMap<>());

    /** Events by pid, each with the cid of its cluster and whether it is featured. */
    private final Map<String, JSONObject> events = new LinkedHashMap<>();
    private final Map<String, String> clusters = new LinkedHashMap<>();
    private final Map<String, Boolean> featured = new LinkedHashMap<>();
    private final Map<Integer, String> categories = new LinkedHashMap<>();
    /** The pids each user (by login) joined. */
    private final Map<String, Set<String>> joined = new LinkedHashMap<>();

    private final ContentServer server;

    private MultiEventEndpoints(ContentServer server) {
        this.server = server;
    }

    /** Adds the endpoints to the server; of(server) gives them events. */
    static void register(ContentServer server) {
        MultiEventEndpoints endpoints = new MultiEventEndpoints(server);
        BY_SERVER.put(server, endpoints);
        server.addContext(GUIDES, endpoints::guides);
        server.addContext(MY_EVENTS, endpoints::myEvents);
    }

    public static MultiEventEndpoints of(ContentServer server) {
        return BY_SERVER.get(server);
    }

    public synchronized void addCategory(int id, String title) {
        categories.put(id, title);
    }

    /** Lists the event (keys as the pid table's columns) in the cluster cid; a later one with its pid replaces it. */
    public synchronized void addEvent(String cid, JSONObject event, boolean isFeatured) {
        String pid = event.optString("pid");
        events.put(pid, event);
        clusters.put(pid, cid);
        featured.put(pid, isFeatured);
    }

    /** Records that the user (by login) joined the event pid. */
    public synchronized void join(String login, String pid) {
        joined.computeIfAbsent(login, key -> new LinkedHashSet<>()).add(pid);
    }

    private void myEvents(HttpExchange exchange) throws IOException {
        if (!ContentServer.isPath(exchange, MY_EVENTS) || !ContentServer.isMethod(exchange, "GET")) {
            return;
        }
        User user = server.userOf(exchange);
        if (user == null) {
            ContentServer.sendError(exchange, 401, 401, "a live token is needed");
            return;
        }
        JSONArray answer = new JSONArray();
        try {
            synchronized (this) {
                for (String pid : joined.getOrDefault(user.login, Collections.emptySet())) {
                    JSONObject event = events.get(pid);
                    if (event != null && event.has("original_id")) {
                        answer.put(new JSONObject().put("EventID", event.getLong("original_id")));
                    }
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        ContentServer.send(exchange, 200, ContentServer.utf8(answer.toString()));
    }

    private void guides(HttpExchange exchange) throws IOException {
        if (!ContentServer.isPath(exchange, GUIDES) || !ContentServer.isMethod(exchange, "GET")) {
            return;
        }
        Map<String, String> query = ContentServer.query(exchange);
        String cid = query.get("cid");
        if (!LIST_METHOD.equals(query.get("method")) || cid == null || cid.isEmpty()) {
            ContentServer.sendError(exchange, 400, 400, "method " + LIST_METHOD + " and a cid are needed");
            return;
        }
        JSONObject answer = new JSONObject();
        try {
            synchronized (this) {
                JSONArray pids = new JSONArray();
                JSONArray featuredPids = new JSONArray();
                Map<Integer, Integer> counts = new LinkedHashMap<>();
                for (Map.Entry<String, JSONObject> entry : events.entrySet()) {
                    if (!cid.equals(clusters.get(entry.getKey()))) {
                        continue;
                    }
                    (featured.get(entry.getKey()) ? featuredPids : pids).put(entry.getValue());
                    counts.merge(entry.getValue().optInt("category"), 1, Integer::sum);
                }
                JSONArray categoryList = new JSONArray();
                for (Map.Entry<Integer, String> category : categories.entrySet()) {
                    Integer count = counts.get(category.getKey());
                    if (count != null) {
                        categoryList.put(new JSONObject().put("id", category.getKey())
                                .put("title", category.getValue()).put("count", count));
                    }
                }
                answer.put("pids", pids).put("featured", featuredPids).put("categories", categoryList);
                // the cluster group that the event proxy's requests name
                answer.put("cluster_group", server.proxy.getClusterGroup());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        ContentServer.sendJson(exchange, 200, answer);
    }
}
