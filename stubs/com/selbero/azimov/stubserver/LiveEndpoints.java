/*
 * The content server stand-in's live sessions: each session's message stream, its polls with the
 * answers given, and its radar (who has joined the session). A session is named by its serial key
 * ("event:::<serial>"). It keeps what logged-in users post and answer, in memory. Parameters come
 * in the query or as a form body.
 *
 *   GET      v1/session/info/?session_id=   {users, messages, polls}: joined users, stream
 *            messages and polls of the session
 *   GET/POST v1/stream/sync/   stream_id, messages (JSON [{uuid, stream_type, message, timestamp,
 *            parent_uuid, anonymous}]), version: stores the messages, answers {messages, version}
 *            with the stream's messages newer than the version sent
 *   GET/POST v1/poll/sync/     session_id, answers (JSON [{poll_id, answers: [option ids]}]),
 *            version: stores the answers, answers {polls (with their results: votes by option id),
 *            answers (the user's own), version}
 *   GET      v1/poll/object/?status=open|closed   [{guid}]: the sessions with open (or closed) polls
 *   GET      v1/radar/join/?session_id=, v1/radar/leave/?session_id=   the user joins or leaves
 *   GET      v1/radar/details/?session_id=   [{user_id}]: the users who have joined
 */
package com.selbero.azimov.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LiveEndpoints {

    private static final String SESSION_INFO = "/v1/session/info";
    private static final String STREAM_SYNC = "/v1/stream/sync";
    private static final String POLL_SYNC = "/v1/poll/sync";
    private static final String POLL_OBJECTS = "/v1/poll/object";
    private static final String RADAR = "/v1/radar/";

    private final ContentServer server;

    // All state below is guarded by this.
    private final Map<String, List<JSONObject>> streams = new HashMap<>();
    private final Map<String, List<JSONObject>> polls = new LinkedHashMap<>();
    /** Answers by poll id, then by user id: the chosen option ids. */
    private final Map<Integer, Map<Long, JSONArray>> answers = new HashMap<>();
    private final Map<String, Set<Long>> joined = new HashMap<>();

    LiveEndpoints(ContentServer server) {
        this.server = server;
        server.addContext(SESSION_INFO, this::sessionInfo);
        server.addContext(STREAM_SYNC, this::streamSync);
        server.addContext(POLL_SYNC, this::pollSync);
        server.addContext(POLL_OBJECTS, this::pollObjects);
        server.addContext(RADAR, this::radar);
    }

    //region What tests and the start command give the server

    /** Holds a message of a session's stream, by an attendee (serial). */
    public synchronized void addStreamMessage(String session, long sender, String message, String timestamp) {
        try {
            stream(session).add(new JSONObject().put("uuid", java.util.UUID.randomUUID().toString())
                    .put("sender_id", sender).put("stream_type", "m").put("message", message)
                    .put("timestamp", timestamp).put("status", "allowed").put("visible", 1).put("anonymous", 0));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Holds a single-choice poll of a session; open or closed. */
    public synchronized void addPoll(String session, int id, String question, boolean open, String... options) {
        try {
            JSONArray choices = new JSONArray();
            for (int i = 0; i < options.length; i++) {
                choices.put(new JSONObject().put("id", i + 1).put("text", options[i]));
            }
            polls.computeIfAbsent(session, key -> new ArrayList<>()).add(new JSONObject().put("id", id)
                    .put("question", question).put("type", "single").put("options", choices.toString())
                    .put("layout", "list").put("active", open ? "1" : "0").put("open", "2027-05-12T09:00:00Z")
                    .put("added", "2027-05-12T08:00:00Z"));
            if (!open) {
                polls.get(session).get(polls.get(session).size() - 1).put("closed", "2027-05-12T10:00:00Z");
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The option ids that the user gave as the answer to the poll, or null. */
    public synchronized JSONArray answerOf(long user, int pollId) {
        Map<Long, JSONArray> byUser = answers.get(pollId);
        return byUser == null ? null : byUser.get(user);
    }

    /** Whether the session's stream holds this message. */
    public synchronized boolean hasStreamMessage(String session, long sender, String message) {
        for (JSONObject held : stream(session)) {
            if (held.optLong("sender_id") == sender && message.equals(held.optString("message"))) {
                return true;
            }
        }
        return false;
    }

    /** Lets an attendee (serial) join a session's radar. */
    public synchronized void join(String session, long user) {
        joined.computeIfAbsent(session, key -> new LinkedHashSet<>()).add(user);
    }

    /** Whether the attendee (serial) has joined the session's radar. */
    public synchronized boolean hasJoined(String session, long user) {
        return joined.getOrDefault(session, Set.of()).contains(user);
    }

    //endregion

    private List<JSONObject> stream(String session) {
        return streams.computeIfAbsent(session, key -> new ArrayList<>());
    }

    /** The query and form parameters of a request from a logged-in user; null after an error answer. */
    private Map<String, String> params(HttpExchange exchange) throws IOException {
        if (server.userOf(exchange) == null) {
            ContentServer.sendError(exchange, 401, ContentServer.ERROR_AUTH, "a valid token is needed");
            return null;
        }
        Map<String, String> params = new HashMap<>(ContentServer.query(exchange));
        String body = new String(ContentServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        for (String pair : body.isEmpty() ? new String[0] : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                params.put(java.net.URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        java.net.URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private void sessionInfo(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange);
        if (params == null) {
            return;
        }
        String session = String.valueOf(params.get("session_id"));
        JSONObject answer = new JSONObject();
        try {
            synchronized (this) {
                answer.put("users", joined.getOrDefault(session, Set.of()).size())
                        .put("messages", stream(session).size())
                        .put("polls", polls.getOrDefault(session, List.of()).size());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        ContentServer.sendJson(exchange, 200, answer);
    }

    private void streamSync(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange);
        if (params == null) {
            return;
        }
        User user = server.userOf(exchange);
        String session = String.valueOf(params.get("stream_id"));
        JSONObject answer = new JSONObject();
        try {
            JSONArray sent = new JSONArray(params.getOrDefault("messages", "[]"));
            int version = parse(params.get("version"));
            synchronized (this) {
                List<JSONObject> stream = stream(session);
                for (int i = 0; i < sent.length(); i++) {
                    JSONObject message = sent.getJSONObject(i);
                    stream.add(new JSONObject().put("uuid", message.getString("uuid")).put("sender_id", user.id)
                            .put("stream_type", message.optString("stream_type", "m"))
                            .put("message", message.getString("message"))
                            .put("timestamp", message.optString("timestamp", SocialEndpoints.now()))
                            .put("parent_uuid", message.opt("parent_uuid")).put("status", "allowed")
                            .put("visible", 1).put("anonymous", message.optInt("anonymous", 0)));
                }
                JSONArray messages = new JSONArray();
                for (int i = Math.min(version, stream.size()); i < stream.size(); i++) {
                    messages.put(stream.get(i));
                }
                answer.put("messages", messages).put("version", String.valueOf(stream.size()));
            }
        } catch (JSONException e) {
            ContentServer.sendError(exchange, 400, 400, "bad messages: " + e.getMessage());
            return;
        }
        ContentServer.sendJson(exchange, 200, answer);
    }

    private void pollSync(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange);
        if (params == null) {
            return;
        }
        User user = server.userOf(exchange);
        String session = String.valueOf(params.get("session_id"));
        JSONObject answer = new JSONObject();
        try {
            JSONArray given = new JSONArray(params.getOrDefault("answers", "[]"));
            synchronized (this) {
                List<JSONObject> sessionPolls = polls.getOrDefault(session, List.of());
                for (int i = 0; i < given.length(); i++) {
                    JSONObject answered = given.getJSONObject(i);
                    JSONObject poll = find(sessionPolls, answered.getInt("poll_id"));
                    if (poll == null || !"1".equals(poll.optString("active"))) {
                        ContentServer.sendError(exchange, 409, 409, "no open poll " + answered.getInt("poll_id"));
                        return;
                    }
                    answers.computeIfAbsent(poll.getInt("id"), key -> new HashMap<>())
                            .put(user.id, answered.getJSONArray("answers"));
                }
                JSONArray pollList = new JSONArray();
                JSONArray own = new JSONArray();
                for (JSONObject poll : sessionPolls) {
                    Map<Long, JSONArray> byUser = answers.getOrDefault(poll.getInt("id"), Map.of());
                    JSONObject results = new JSONObject();
                    for (JSONArray chosen : byUser.values()) {
                        for (int i = 0; i < chosen.length(); i++) {
                            results.put(chosen.getString(i), results.optInt(chosen.getString(i)) + 1);
                        }
                    }
                    pollList.put(new JSONObject(poll.toString()).put("results", results.toString())
                            .put("num_users", byUser.size()));
                    if (byUser.containsKey(user.id)) {
                        own.put(new JSONObject().put("poll_id", poll.getInt("id")).put("answers", byUser.get(user.id)));
                    }
                }
                answer.put("polls", pollList).put("answers", own).put("version", String.valueOf(answers.size()));
            }
        } catch (JSONException e) {
            ContentServer.sendError(exchange, 400, 400, "bad answers: " + e.getMessage());
            return;
        }
        ContentServer.sendJson(exchange, 200, answer);
    }

    private static JSONObject find(List<JSONObject> sessionPolls, int id) {
        for (JSONObject poll : sessionPolls) {
            if (poll.optInt("id") == id) {
                return poll;
            }
        }
        return null;
    }

    private void pollObjects(HttpExchange exchange) throws IOException {
        if (!ContentServer.isPath(exchange, POLL_OBJECTS)) {
            return;
        }
        Map<String, String> params = params(exchange);
        if (params == null) {
            return;
        }
        boolean open = !"closed".equals(params.get("status"));
        JSONArray sessions = new JSONArray();
        try {
            synchronized (this) {
                for (Map.Entry<String, List<JSONObject>> session : polls.entrySet()) {
                    for (JSONObject poll : session.getValue()) {
                        if ("1".equals(poll.optString("active")) == open) {
                            sessions.put(new JSONObject().put("guid", session.getKey()));
                            break;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        ContentServer.send(exchange, 200, ContentServer.utf8(sessions.toString()));
    }

    private void radar(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("/$", "");
        Map<String, String> params = params(exchange);
        if (params == null) {
            return;
        }
        long user = server.userOf(exchange).id;
        String session = String.valueOf(params.get("session_id"));
        try {
            synchronized (this) {
                Set<Long> here = joined.computeIfAbsent(session, key -> new LinkedHashSet<>());
                if (path.equals("/v1/radar/join")) {
                    here.add(user);
                } else if (path.equals("/v1/radar/leave")) {
                    here.remove(user);
                } else if (path.equals("/v1/radar/details")) {
                    JSONArray users = new JSONArray();
                    for (long id : here) {
                        users.put(new JSONObject().put("user_id", id));
                    }
                    ContentServer.send(exchange, 200, ContentServer.utf8(users.toString()));
                    return;
                } else {
                    ContentServer.sendError(exchange, 404, 404, "not found");
                    return;
                }
                ContentServer.sendJson(exchange, 200, new JSONObject().put("users", here.size()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int parse(String version) {
        try {
            return version == null ? 0 : Integer.parseInt(version.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
