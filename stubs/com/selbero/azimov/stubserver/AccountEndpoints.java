/*
 * The content server stand-in's account creation (registered by ContentServer):
 *   POST v1/live/create-account/  {email, password, first_name, last_name, other fields}: makes a
 *        user who logs in with that email and password, with the names and the other fields as
 *        the profile; answers {id}. An email without "@", an empty password or an email that
 *        already has an account is refused (400, 409).
 */
package com.selbero.azimov.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccountEndpoints {

    private static final String CREATE = "/v1/live/create-account";

    private final ContentServer server;

    AccountEndpoints(ContentServer server) {
        this.server = server;
        server.addContext(CREATE, this::create);
    }

    private void create(HttpExchange exchange) throws IOException {
        if (!ContentServer.isPath(exchange, CREATE) || !ContentServer.isMethod(exchange, "POST")) {
            return;
        }
        JSONObject fields;
        try {
            fields = new JSONObject(new String(ContentServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            ContentServer.sendError(exchange, 400, 400, "the body is not a JSON object");
            return;
        }
        String email = fields.optString("email").trim();
        String password = fields.optString("password");
        if (email.indexOf('@') < 1 || password.isEmpty()) {
            ContentServer.sendError(exchange, 400, 400, "an email and a password are needed");
            return;
        }
        User user;
        synchronized (server) {
            if (server.getUser(email) != null) {
                user = null;
            } else {
                user = server.addUser(email, password);
                user.email = email;
                user.firstName = fields.optString("first_name", null);
                user.lastName = fields.optString("last_name", null);
                for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    if (!key.matches("email|password|first_name|last_name")) {
                        user.profile.put(key, fields.optString(key));
                    }
                }
            }
        }
        if (user == null) {
            ContentServer.sendError(exchange, 409, 409, "an account with this email exists");
        } else {
            ContentServer.sendJson(exchange, 200, new JSONObject(Map.of("id", user.id)));
        }
    }
}
