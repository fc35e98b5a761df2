/*
 * The content server stand-in's e-mail between attendees (registered by ContentServer):
 *   POST v1/message/email/  {recipient_id, subject, body}: a logged-in user who agreed to e-mails
 *        (profile "email_opt_in" = "1") writes to an attendee; the e-mail, from the user's address,
 *        is kept in an outbox, as no mail leaves this machine. An empty body or no recipient is
 *        refused (400), a user who has not agreed too (403).
 */
package com.selbero.azimov.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class EmailEndpoints {

    private static final String EMAIL = "/v1/message/email";

    private final ContentServer server;

    /** The e-mails sent, each {sender_id, from, recipient_id, subject, body}. Guarded by this. */
    private final List<JSONObject> outbox = new ArrayList<>();

    EmailEndpoints(ContentServer server) {
        this.server = server;
        server.addContext(EMAIL, this::email);
    }

    /** Whether the user (by id) has e-mailed the attendee (by serial) with this body. */
    public synchronized boolean hasEmail(long sender, long recipient, String body) {
        for (JSONObject sent : outbox) {
            if (sent.optLong("sender_id") == sender && sent.optLong("recipient_id") == recipient
                    && body.equals(sent.optString("body"))) {
                return true;
            }
        }
        return false;
    }

    private void email(HttpExchange exchange) throws IOException {
        if (!ContentServer.isPath(exchange, EMAIL) || !ContentServer.isMethod(exchange, "POST")) {
            return;
        }
        User user = server.userOf(exchange);
        if (user == null) {
            ContentServer.sendError(exchange, 401, ContentServer.ERROR_AUTH, "a valid token is needed");
            return;
        }
        if (!"1".equals(user.profile.get("email_opt_in"))) {
            ContentServer.sendError(exchange, 403, 403, "the user has not agreed to e-mails");
            return;
        }
        try {
            JSONObject sent = new JSONObject(new String(ContentServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            long recipient = sent.getLong("recipient_id");
            String body = sent.optString("body").trim();
            if (body.isEmpty()) {
                ContentServer.sendError(exchange, 400, 400, "an empty e-mail");
                return;
            }
            JSONObject email = new JSONObject().put("sender_id", user.id).put("from", user.email)
                    .put("recipient_id", recipient).put("subject", sent.optString("subject")).put("body", body);
            synchronized (this) {
                outbox.add(email);
            }
            ContentServer.sendJson(exchange, 200, new JSONObject());
        } catch (JSONException e) {
            ContentServer.sendError(exchange, 400, 400, "a recipient_id and a body are needed");
        }
    }
}
