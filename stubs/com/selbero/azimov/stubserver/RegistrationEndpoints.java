/*
 * The session registration endpoints of the event proxy, in the content server stand-in. The server
 * holds each session with registration (its original serial, which the app sends as object_id, and
 * its seats) and the users who hold a seat or wait for one. Each request names its user by the
 * proxy's bearer token (X-EB-Token "Bearer <a live token>"); without one it gets 401. Paths:
 *   PUT v1/registrations/<app id>/register  {sso_id, sso_token, data: {object_id, type, subtype}}
 *                                -> {error_code: 0, data: {object_id, status: Registered|Waitlisted}}
 *   PUT v1/registrations/<app id>/cancel    the same body -> status Cancelled; a seat set free goes
 *                                to the first on the waiting list
 *   GET proxy/registrations/<event code>    -> {error_code: 0, data: {registrations: [...]}}
 *   GET tickets/<object_id>      the session's ticket page (its tickets_url in the sample event): the
 *                                seats left, counted from the registrations, or the waiting list
 *   GET tickets-availability     -> {schedule: [{id: object_id, detail_picture_url, title, color, url}]}
 *                                each session's seats left (its status picture: green while seats are
 *                                left, red when sold out) and its ticket page
 */
package com.selbero.azimov.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RegistrationEndpoints {

    /** The colours of the availability: seats left, sold out. */
    public static final int SEATS_LEFT = 0x2E7D32, SOLD_OUT = 0xC62828;

    /** A session with registration. */
    private static final class Session {
        final String objectId;
        final int seats;
        final List<User> registered = new ArrayList<>();
        final List<User> waiting = new ArrayList<>();

        Session(String objectId, int seats) {
            this.objectId = objectId;
            this.seats = seats;
        }
    }

    private final ContentServer server;
    /** The status pictures of the availability, a solid colour each. */
    private final String seatsLeftPicture, soldOutPicture;
    /** The sessions by object_id. Guarded by this. */
    private final Map<String, Session> sessions = new LinkedHashMap<>();

    RegistrationEndpoints(ContentServer server) throws IOException {
        this.server = server;
        seatsLeftPicture = server.addFile("tickets/seats-left.png", MediaFiles.png(48, 48, new Color(SEATS_LEFT)), "image/png");
        soldOutPicture = server.addFile("tickets/sold-out.png", MediaFiles.png(48, 48, new Color(SOLD_OUT)), "image/png");
        server.addContext("/tickets-availability", GameEndpoints.json(this::availability));
        server.addContext("/v1/registrations/", GameEndpoints.json(this::register));
        server.addContext("/proxy/registrations/", GameEndpoints.json(this::registrations));
        server.addContext("/tickets/", this::tickets);
    }

    /** Offers registration for a session of the sample event with this many seats. */
    public synchronized void addSession(String objectId, int seats) {
        sessions.put(objectId, new Session(objectId, seats));
    }

    /** The logins of the users who hold a seat of the session, in the order they got it. */
    public synchronized List<String> registered(String objectId) {
        List<String> logins = new ArrayList<>();
        for (User user : sessions.get(objectId).registered) {
            logins.add(user.login);
        }
        return logins;
    }

    /** The logged-in user of the proxy's X-EB-Token bearer token, or null. */
    private User bearerUser(HttpExchange exchange) {
        String bearer = exchange.getRequestHeaders().getFirst("X-EB-Token");
        return bearer == null || !bearer.startsWith("Bearer ") ? null
                : server.userOfToken(bearer.substring("Bearer ".length()).trim());
    }

    private void register(HttpExchange exchange) throws IOException, JSONException {
        if (!ContentServer.isMethod(exchange, "PUT")) {
            return;
        }
        User user = bearerUser(exchange);
        if (user == null) {
            sendResult(exchange, 401, "a valid token is needed", null);
            return;
        }
        String path = exchange.getRequestURI().getPath();
        String action = path.substring(path.lastIndexOf('/') + 1);
        JSONObject body = new JSONObject(new String(ContentServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        String objectId = body.getJSONObject("data").optString("object_id");
        String status;
        synchronized (this) {
            Session session = sessions.get(objectId);
            if (session == null) {
                sendResult(exchange, 404, "no registration for " + objectId, null);
                return;
            }
            if ("register".equals(action)) {
                if (!session.registered.contains(user) && !session.waiting.contains(user)) {
                    (session.registered.size() < session.seats ? session.registered : session.waiting).add(user);
                }
                status = session.registered.contains(user) ? "Registered" : "Waitlisted";
            } else if ("cancel".equals(action)) {
                if (session.registered.remove(user) && !session.waiting.isEmpty()) {
                    session.registered.add(session.waiting.remove(0));
                }
                session.waiting.remove(user);
                status = "Cancelled";
            } else {
                sendResult(exchange, 404, "unknown action " + action, null);
                return;
            }
        }
        sendResult(exchange, 200, null, new JSONObject().put("object_id", objectId).put("type", "event").put("status", status));
    }

    private void registrations(HttpExchange exchange) throws IOException, JSONException {
        User user = bearerUser(exchange);
        if (user == null) {
            sendResult(exchange, 401, "a valid token is needed", null);
            return;
        }
        JSONArray list = new JSONArray();
        synchronized (this) {
            for (Session session : sessions.values()) {
                String status = session.registered.contains(user) ? "Registered"
                        : session.waiting.contains(user) ? "Waitlisted" : null;
                if (status != null) {
                    list.put(new JSONObject().put("object_id", session.objectId).put("type", "event").put("status", status));
                }
            }
        }
        sendResult(exchange, 200, null, new JSONObject().put("registrations", list));
    }

    private void tickets(HttpExchange exchange) throws IOException {
        String objectId = exchange.getRequestURI().getPath().substring("/tickets/".length());
        String seats;
        synchronized (this) {
            Session session = sessions.get(objectId);
            if (session == null) {
                ContentServer.sendError(exchange, 404, 404, "no tickets for " + objectId);
                return;
            }
            seats = seatsLeft(session);
        }
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ContentServer.send(exchange, 200, ContentServer.utf8("<html><body><h1>Tickets</h1><p id=\"seats\">" + seats + "</p></body></html>"));
    }

    private void availability(HttpExchange exchange) throws IOException, JSONException {
        JSONArray schedule = new JSONArray();
        synchronized (this) {
            for (Session session : sessions.values()) {
                boolean left = session.registered.size() < session.seats;
                schedule.put(new JSONObject().put("id", session.objectId)
                        .put("detail_picture_url", left ? seatsLeftPicture : soldOutPicture)
                        .put("title", seatsLeft(session))
                        .put("color", String.format("#%06X", left ? SEATS_LEFT : SOLD_OUT))
                        .put("url", server.getBaseUrl() + "tickets/" + session.objectId));
            }
        }
        ContentServer.sendJson(exchange, 200, new JSONObject().put("schedule", schedule));
    }

    private static String seatsLeft(Session session) {
        int left = session.seats - session.registered.size();
        return left > 0 ? left + " of " + session.seats + " seats left"
                : "Sold out, " + session.waiting.size() + " on the waiting list";
    }

    /** The proxy's answer: error_code 0 and data, or the HTTP status as error_code and msg. */
    private static void sendResult(HttpExchange exchange, int status, String error, JSONObject data) throws IOException, JSONException {
        JSONObject answer = new JSONObject().put("error_code", status == 200 ? 0 : status);
        if (error != null) {
            answer.put("msg", error);
        }
        ContentServer.sendJson(exchange, status, data == null ? answer : answer.put("data", data));
    }
}
