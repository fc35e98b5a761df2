/*
 * The ticket pages of the sessions with registration, in the content server stand-in. The seats and
 * the registrations are those that the event proxy (ProxyEndpoints) holds for each session (its
 * original serial, which the app sends as object_id); a registration there takes a seat here. Paths:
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RegistrationEndpoints {

    /** The colours of the availability: seats left, sold out. */
    public static final int SEATS_LEFT = 0x2E7D32, SOLD_OUT = 0xC62828;

    private final ContentServer server;
    /** The status pictures of the availability, a solid colour each. */
    private final String seatsLeftPicture, soldOutPicture;

    RegistrationEndpoints(ContentServer server) throws IOException {
        this.server = server;
        seatsLeftPicture = server.addFile("tickets/seats-left.png", MediaFiles.png(48, 48, new Color(SEATS_LEFT)), "image/png");
        soldOutPicture = server.addFile("tickets/sold-out.png", MediaFiles.png(48, 48, new Color(SOLD_OUT)), "image/png");
        server.addContext("/tickets-availability", GameEndpoints.json(this::availability));
        server.addContext("/tickets/", this::tickets);
    }

    private void tickets(HttpExchange exchange) throws IOException {
        String objectId = exchange.getRequestURI().getPath().substring("/tickets/".length());
        int[] counts = server.proxy.seatCounts().get(objectId);
        if (counts == null) {
            ContentServer.sendError(exchange, 404, 404, "no tickets for " + objectId);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ContentServer.send(exchange, 200, ContentServer.utf8("<html><body><h1>Tickets</h1><p id=\"seats\">" + seatsLeft(counts) + "</p></body></html>"));
    }

    private void availability(HttpExchange exchange) throws IOException, JSONException {
        JSONArray schedule = new JSONArray();
        for (Map.Entry<String, int[]> session : server.proxy.seatCounts().entrySet()) {
            boolean left = session.getValue()[1] < session.getValue()[0];
            schedule.put(new JSONObject().put("id", session.getKey())
                    .put("detail_picture_url", left ? seatsLeftPicture : soldOutPicture)
                    .put("title", seatsLeft(session.getValue()))
                    .put("color", String.format("#%06X", left ? SEATS_LEFT : SOLD_OUT))
                    .put("url", server.getBaseUrl() + "tickets/" + session.getKey()));
        }
        ContentServer.sendJson(exchange, 200, new JSONObject().put("schedule", schedule));
    }

    /** The seats left of {seats, registered, waitlisted}, or the waiting list. */
    private static String seatsLeft(int[] counts) {
        int left = counts[0] - counts[1];
        return left > 0 ? left + " of " + counts[0] + " seats left"
                : "Sold out, " + counts[2] + " on the waiting list";
    }
}
