/*
 * The content server stand-in's contact-me endpoint of the event proxy (registered by
 * ContentServer):
 *   POST v1/contact_me/{pid}  {sso_id, sso_token, data: {object_id, subtype, interest: {message}}}
 *        with the proxy's signed headers: X-UUID, X-EB-Authorization (HMAC-SHA256 in hex of
 *        "<X-UUID>:<pid>" with the key the app signs with), X-EB-Token "Bearer <a live token>".
 *        Keeps the request for the logged-in user and answers {msg: "Success"}; a bad signature
 *        or token gets 401, a body without data 400.
 */
package com.selbero.azimov.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public final class ContactMeEndpoints {

    private static final String PATH = "/v1/contact_me/";

    /** The key the app's ProxyRequestBuilder signs its requests with. */
    static final String SIGNING_KEY = "<EB_PROXY_HMAC_KEY>";

    private final ContentServer server;

    /** The contact requests received, in order. Guarded by this. */
    private final List<Request> requests = new ArrayList<>();

    /** One contact request: who sent it, about what, and the message. */
    public static final class Request {
        public final User user;
        public final String pid;
        public final String objectId;
        public final String subtype;
        public final String message;

        Request(User user, String pid, String objectId, String subtype, String message) {
            this.user = user;
            this.pid = pid;
            this.objectId = objectId;
            this.subtype = subtype;
            this.message = message;
        }
    }

    ContactMeEndpoints(ContentServer server) {
        this.server = server;
        server.addContext(PATH, this::contactMe);
    }

    /** The contact requests received so far. */
    public synchronized List<Request> getRequests() {
        return new ArrayList<>(requests);
    }

    /** Whether the request carries the proxy signature of its X-UUID and pid, in hex. */
    static boolean isSigned(HttpExchange exchange, String pid) {
        String uuid = exchange.getRequestHeaders().getFirst("X-UUID");
        String signature = exchange.getRequestHeaders().getFirst("X-EB-Authorization");
        if (uuid == null || signature == null) {
            return false;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SIGNING_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal((uuid + ":" + pid).getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString().equalsIgnoreCase(signature);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The logged-in user of the X-EB-Token bearer token, or null. */
    User bearerUser(HttpExchange exchange) {
        String bearer = exchange.getRequestHeaders().getFirst("X-EB-Token");
        if (bearer == null || !bearer.startsWith("Bearer ")) {
            return null;
        }
        return server.userOfToken(bearer.substring("Bearer ".length()).trim());
    }

    private void contactMe(HttpExchange exchange) throws IOException {
        if (!ContentServer.isMethod(exchange, "POST")) {
            return;
        }
        String pid = exchange.getRequestURI().getPath().substring(PATH.length()).replaceAll("/$", "");
        if (!isSigned(exchange, pid)) {
            ContentServer.sendError(exchange, 401, 401, "the request is not signed");
            return;
        }
        User user = bearerUser(exchange);
        if (user == null) {
            ContentServer.sendError(exchange, 401, ContentServer.ERROR_AUTH, "a valid token is needed");
            return;
        }
        try {
            JSONObject data = new JSONObject(new String(ContentServer.readAll(exchange.getRequestBody()),
                    StandardCharsets.UTF_8)).getJSONObject("data");
            Request request = new Request(user, pid, data.optString("object_id"), data.optString("subtype"),
                    data.getJSONObject("interest").optString("message"));
            synchronized (this) {
                requests.add(request);
            }
            ContentServer.sendJson(exchange, 200, new JSONObject().put("msg", "Success"));
        } catch (JSONException e) {
            ContentServer.sendError(exchange, 400, 400, "data.interest is needed");
        }
    }
}
