/*
 * The content server stand-in's passwordless login (registered by ContentServer):
 *   POST v3/events/{pid}/request-magic-link/  {email}: for a user whose email or login it is,
 *        starts a session and "mails" the link /magic-link?token=...&refresh=... (kept in the
 *        outbox, as no mail leaves this machine); answers {} either way, so that the answer
 *        tells nobody which addresses have accounts.
 */
package com.selbero.azimov.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class MagicLinkEndpoints {

    private static final String PREFIX = "/v3/events/";
    private static final String SUFFIX = "/request-magic-link";

    private final ContentServer server;

    /** The last link mailed to each address. Guarded by this. */
    private final Map<String, String> outbox = new HashMap<>();

    MagicLinkEndpoints(ContentServer server) {
        this.server = server;
        server.addContext(PREFIX, this::request);
    }

    /** The last link mailed to the address, or null. */
    public synchronized String mailedLink(String email) {
        return outbox.get(email);
    }

    /** Starts a session for the user and mails its link to the user's address; returns the link. */
    public String issueLink(User user) {
        String[] tokens = server.startSession(user);
        String link = "/magic-link?token=" + URLEncoder.encode(tokens[0], StandardCharsets.UTF_8)
                + "&refresh=" + URLEncoder.encode(tokens[1], StandardCharsets.UTF_8);
        synchronized (this) {
            outbox.put(user.email != null ? user.email : user.login, link);
        }
        return link;
    }

    private void request(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!path.endsWith(SUFFIX) && !path.endsWith(SUFFIX + "/")) {
            ContentServer.sendError(exchange, 404, 404, "not found");
            return;
        }
        if (!ContentServer.isMethod(exchange, "POST")) {
            return;
        }
        String email;
        try {
            email = new JSONObject(new String(ContentServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8))
                    .getString("email").trim();
        } catch (JSONException e) {
            ContentServer.sendError(exchange, 400, 400, "an email is needed");
            return;
        }
        User user = server.getUser(email);
        if (user != null) {
            issueLink(user);
        }
        ContentServer.sendJson(exchange, 200, new JSONObject());
    }
}
