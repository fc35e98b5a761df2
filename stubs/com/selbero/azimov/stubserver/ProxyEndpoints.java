/*
 * The content server stand-in's event proxy (registered by ContentServer), as the app's
 * ProxyRequestBuilder calls it for an event whose settings switch the proxy on:
 *   POST proxy/auth/{code}            {username, password} of a user the server holds
 *        -> {error_code: 0, data: {sso_id, sso_token}}, else {error_code: 401, msg}
 *   GET  proxy/registrations/{code}?sso_id&sso_token
 *        -> {error_code: 0, data: {registrations: [{object_id, type, subtype, status, timestamp}]}}
 *   PUT  v1/registrations/{pid}/register|cancel  {sso_id, sso_token, data: {object_id, type, subtype}}
 *        -> {error_code: 0, data: {object_id, status}}: "Registered" while the session has a free
 *           seat, else "Waitlisted"; "Cancelled" (the first waitlisted user then gets the seat);
 *           404 error_code for a session the proxy does not hold
 *   GET  proxy/meetings/{code}?sso_id&sso_token     -> {data: {meetings: [...]}} of the user (no error_code,
 *        which only a failed meetings answer has)
 *   GET  proxy/web-surveys/{code}?sso_id&sso_token  -> {data: {surveys: [{name, status, url}]}}
 *   GET  proxy/recommendations/{code}?sso_id&sso_token&type&subtype -> {data: {recommendations:
 *        [{object_id (an original serial), type, subtype, phrase}]}} (no error_code): the user's matches as
 *        MatchEndpoints computes them (attendees only, so for type "a")
 * Each request must carry the proxy's headers: X-UUID, X-EB-Authorization (HMAC-SHA256 in hex of
 * "<X-UUID>:<event code>" with the key the app signs with: the code of the URL, or the pid's code
 * for the PUT), X-EB-cluster-group naming the proxy's cluster group, and X-EB-Token "Bearer <token>",
 * whose token, when one is given, must be a live one. Else 401, or 403 for another cluster group.
 */
package com.selbero.azimov.stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public final class ProxyEndpoints {

    private static final String PROXY = "/proxy/";
    private static final String REGISTRATIONS = "/v1/registrations/";

    private final ContentServer server;

    /** The cluster group that requests must name. */
    private String clusterGroup = "azimov-proxy";
    /** The event code of each pid that the proxy serves. */
    private final Map<String, String> codes = new HashMap<>();
    /** The sso token and the user of each sso id (a user id) that logged in through the proxy. */
    private final Map<String, String> ssoTokens = new HashMap<>();
    private final Map<String, User> ssoUsers = new HashMap<>();
    /** Seats of each session (an original serial) and its registrations in order, sso id to status. */
    private final Map<String, Integer> seats = new HashMap<>();
    private final Map<String, LinkedHashMap<String, JSONObject>> registrations = new HashMap<>();
    /** Meetings and web surveys of each user (by login). */
    private final Map<String, List<JSONObject>> meetings = new HashMap<>();
    private final Map<String, List<JSONObject>> surveys = new HashMap<>();

    ProxyEndpoints(ContentServer server) {
        this.server = server;
        server.addContext(PROXY, this::proxy);
        server.addContext(REGISTRATIONS, this::register);
    }

    public synchronized String getClusterGroup() {
        return clusterGroup;
    }

    /** Serves the event pid, whose requests are signed with its event code. */
    public synchronized void addEvent(String pid, String code) {
        codes.put(pid, code);
    }

    /** Holds the session (by its original serial) with the given number of seats. */
    public synchronized void addSession(String objectId, int seatCount) {
        seats.put(objectId, seatCount);
        registrations.putIfAbsent(objectId, new LinkedHashMap<>());
    }

    /** Registers the user for the session: on a seat, or on the waitlist when all are taken. */
    public synchronized String register(User user, String objectId, String type, String subtype) throws JSONException {
        LinkedHashMap<String, JSONObject> list = registrations.get(objectId);
        String id = String.valueOf(user.id);
        long registered = list.values().stream().filter(r -> "Registered".equals(r.optString("status"))).count();
        JSONObject entry = list.get(id);
        if (entry == null) {
            entry = new JSONObject().put("object_id", objectId).put("type", type).put("subtype", subtype)
                    .put("status", registered < seats.get(objectId) ? "Registered" : "Waitlisted")
                    .put("timestamp", Instant.now().toString());
            list.put(id, entry);
        }
        return entry.getString("status");
    }

    public synchronized void addMeeting(User user, JSONObject meeting) {
        meetings.computeIfAbsent(user.login, key -> new ArrayList<>()).add(meeting);
    }

    public synchronized void addSurvey(User user, String name, boolean completed, String url) throws JSONException {
        surveys.computeIfAbsent(user.login, key -> new ArrayList<>())
                .add(new JSONObject().put("name", name).put("status", completed ? "completed" : "open").put("url", url));
    }

    /** Each session's {seats, registered, waitlisted}, by its original serial. */
    public synchronized Map<String, int[]> seatCounts() {
        Map<String, int[]> counts = new TreeMap<>();
        for (Map.Entry<String, Integer> session : seats.entrySet()) {
            LinkedHashMap<String, JSONObject> list = registrations.get(session.getKey());
            int registered = (int) list.values().stream().filter(r -> "Registered".equals(r.optString("status"))).count();
            counts.put(session.getKey(), new int[]{session.getValue(), registered, list.size() - registered});
        }
        return counts;
    }

    /** The status of the user's registration for the session, or null. */
    public synchronized String statusOf(User user, String objectId) {
        JSONObject entry = registrations.getOrDefault(objectId, new LinkedHashMap<>()).get(String.valueOf(user.id));
        return entry == null ? null : entry.optString("status");
    }

    /** Whether the headers are the proxy's: signed over the event code, of its cluster group, with no dead token. */
    private boolean checkHeaders(HttpExchange exchange, String code) throws IOException {
        if (!ContactMeEndpoints.isSigned(exchange, code)) {
            ContentServer.sendError(exchange, 401, 401, "the request is not signed");
            return false;
        }
        if (!getClusterGroup().equals(exchange.getRequestHeaders().getFirst("X-EB-cluster-group"))) {
            ContentServer.sendError(exchange, 403, 403, "another cluster group");
            return false;
        }
        // "Bearer " and a token, or no token before the user has a live one
        String bearer = String.valueOf(exchange.getRequestHeaders().getFirst("X-EB-Token")).trim();
        if (!bearer.startsWith("Bearer") || bearer.length() > "Bearer".length()
                && server.userOfToken(bearer.substring("Bearer".length()).trim()) == null) {
            ContentServer.sendError(exchange, 401, ContentServer.ERROR_AUTH, "the token is not a live one");
            return false;
        }
        return true;
    }

    /** The user of the sso id and token that the proxy handed out, or null. */
    synchronized User ssoUser(String ssoId, String ssoToken) {
        return ssoToken != null && ssoToken.equals(ssoTokens.get(ssoId)) ? ssoUsers.get(ssoId) : null;
    }

    private void proxy(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring(PROXY.length()).split("/");
        if (path.length != 2) {
            ContentServer.sendError(exchange, 404, 404, "not found");
            return;
        }
        if (!checkHeaders(exchange, path[1])) {
            return;
        }
        try {
            if (path[0].equals("auth") && ContentServer.isMethod(exchange, "POST")) {
                auth(exchange);
                return;
            }
            if (!ContentServer.isMethod(exchange, "GET")) {
                return;
            }
            Map<String, String> query = ContentServer.query(exchange);
            User user = ssoUser(query.get("sso_id"), query.get("sso_token"));
            if (user == null) {
                ContentServer.sendJson(exchange, 200, new JSONObject().put("error_code", 401).put("msg", "log in first"));
                return;
            }
            JSONObject data = new JSONObject();
            if (path[0].equals("recommendations")) {
                JSONArray found = "a".equals(query.get("type")) ? MatchEndpoints.find(user, true, true) : new JSONArray();
                JSONArray list = new JSONArray();
                for (int i = 0; i < found.length(); i++) {
                    list.put(new JSONObject().put("object_id", found.getJSONObject(i).getString("original_serial"))
                            .put("type", "a").put("subtype", query.get("subtype"))
                            .put("phrase", found.getJSONObject(i).getJSONObject("match").getString("phrase")));
                }
                data.put("recommendations", list);
            }
            synchronized (this) {
                if (path[0].equals("registrations")) {
                    JSONArray list = new JSONArray();
                    for (LinkedHashMap<String, JSONObject> session : registrations.values()) {
                        if (session.containsKey(query.get("sso_id"))) {
                            list.put(session.get(query.get("sso_id")));
                        }
                    }
                    data.put("registrations", list);
                } else if (path[0].equals("meetings")) {
                    data.put("meetings", new JSONArray(meetings.getOrDefault(user.login, new ArrayList<>())));
                } else if (path[0].equals("web-surveys")) {
                    data.put("surveys", new JSONArray(surveys.getOrDefault(user.login, new ArrayList<>())));
                } else if (!path[0].equals("recommendations")) {
                    ContentServer.sendError(exchange, 404, 404, "not found");
                    return;
                }
            }
            // an error_code marks a failed answer, so the meetings and recommendations come without one
            ContentServer.sendJson(exchange, 200, path[0].equals("meetings") || path[0].equals("recommendations") ? new JSONObject().put("data", data)
                    : new JSONObject().put("error_code", 0).put("data", data));
        } catch (JSONException e) {
            ContentServer.sendError(exchange, 400, 400, "a JSON body is needed");
        }
    }

    /** Checks the user name and password against the server's users and hands out an sso id and token. */
    private void auth(HttpExchange exchange) throws IOException, JSONException {
        JSONObject body = new JSONObject(new String(ContentServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        User user = server.getUser(body.optString("username"));
        if (user == null || !user.password.equals(body.optString("password"))) {
            ContentServer.sendJson(exchange, 200, new JSONObject().put("error_code", 401).put("msg", "wrong user name or password"));
            return;
        }
        String token = UUID.randomUUID().toString();
        synchronized (this) {
            ssoTokens.put(String.valueOf(user.id), token);
            ssoUsers.put(String.valueOf(user.id), user);
        }
        ContentServer.sendJson(exchange, 200, new JSONObject().put("error_code", 0)
                .put("data", new JSONObject().put("sso_id", String.valueOf(user.id)).put("sso_token", token)));
    }

    private void register(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring(REGISTRATIONS.length()).split("/");
        if (path.length != 2 || !ContentServer.isMethod(exchange, "PUT")) {
            ContentServer.sendError(exchange, 404, 404, "not found");
            return;
        }
        String code;
        synchronized (this) {
            code = codes.get(path[0]);
        }
        if (code == null) {
            ContentServer.sendError(exchange, 404, 404, "no such event");
            return;
        }
        if (!checkHeaders(exchange, code)) {
            return;
        }
        try {
            JSONObject body = new JSONObject(new String(ContentServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            User user = ssoUser(body.optString("sso_id"), body.optString("sso_token"));
            JSONObject data = body.getJSONObject("data");
            String objectId = data.optString("object_id");
            JSONObject answer = new JSONObject().put("error_code", 0);
            synchronized (this) {
                if (user == null) {
                    answer.put("error_code", 401).put("msg", "log in first");
                } else if (!seats.containsKey(objectId)) {
                    answer.put("error_code", 404).put("msg", "no registration for this session");
                } else if (path[1].equals("register")) {
                    answer.put("data", new JSONObject().put("object_id", objectId)
                            .put("status", register(user, objectId, data.optString("type"), data.optString("subtype"))));
                } else if (path[1].equals("cancel")) {
                    LinkedHashMap<String, JSONObject> list = registrations.get(objectId);
                    boolean hadSeat = list.containsKey(String.valueOf(user.id))
                            && "Registered".equals(list.remove(String.valueOf(user.id)).optString("status"));
                    for (JSONObject waiting : list.values()) {
                        if (hadSeat && "Waitlisted".equals(waiting.optString("status"))) {
                            waiting.put("status", "Registered");
                            break;
                        }
                    }
                    answer.put("data", new JSONObject().put("object_id", objectId).put("status", "Cancelled"));
                } else {
                    answer.put("error_code", 404).put("msg", "not found");
                }
            }
            ContentServer.sendJson(exchange, 200, answer);
        } catch (JSONException e) {
            ContentServer.sendError(exchange, 400, 400, "data is needed");
        }
    }
}
