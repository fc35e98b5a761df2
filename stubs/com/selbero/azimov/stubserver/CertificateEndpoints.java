/*
 * Content server stand-in endpoint for certificate claims (the app's certificate claim screen).
 * It checks each claim it is sent and keeps it, by event pid, oldest first.
 *
 *   POST v1/certificate/claim/<pid>/  {cert_name, email, full_name, mode, credit}
 *                                     -> {claimed: n}, the number of claims held for that email
 */
package com.selbero.azimov.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class CertificateEndpoints {

    private static final String CLAIM = "/v1/certificate/claim/";

    /** The claims by pid. Guarded by this. */
    private final Map<String, List<JSONObject>> claims = new HashMap<>();

    CertificateEndpoints(ContentServer server) {
        server.addContext(CLAIM, this::claim);
    }

    /** The claims held for an event pid, oldest first. */
    public synchronized List<JSONObject> claimsOf(String pid) {
        return new ArrayList<>(claims.getOrDefault(pid, new ArrayList<>()));
    }

    private void claim(HttpExchange exchange) throws IOException {
        String pid = exchange.getRequestURI().getPath().substring(CLAIM.length()).replaceAll("/$", "");
        if (pid.isEmpty() || pid.contains("/")) {
            ContentServer.sendError(exchange, 404, 404, "not found");
            return;
        }
        if (!ContentServer.isMethod(exchange, "POST")) {
            return;
        }
        int claimed = 0;
        try {
            JSONObject claim = new JSONObject(new String(ContentServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            String email = claim.getString("email");
            if (claim.getString("cert_name").isEmpty() || email.isEmpty() || claim.getDouble("credit") <= 0) {
                ContentServer.sendError(exchange, 400, 400, "a claim needs a certificate, an email and credits");
                return;
            }
            synchronized (this) {
                claims.computeIfAbsent(pid, key -> new ArrayList<>()).add(claim);
                for (JSONObject held : claims.get(pid)) {
                    claimed += email.equals(held.getString("email")) ? 1 : 0;
                }
            }
            ContentServer.sendJson(exchange, 200, new JSONObject().put("claimed", claimed));
        } catch (JSONException e) {
            ContentServer.sendError(exchange, 400, 400, "bad claim: " + e.getMessage());
        }
    }
}
