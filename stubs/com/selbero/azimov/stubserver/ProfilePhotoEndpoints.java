/*
 * The content server stand-in's profile picture upload (registered by ContentServer), the app's
 * API_url_upload_image:
 *   POST v1/profile/upload-image/   the picture's bytes as the body (image/png), from the logged-in
 *                                   user that the Authorization-Token names. The picture is kept
 *                                   per user and served under files/; its URL becomes the user's
 *                                   picture_url and picture_big_url. Answers {url}.
 */
package com.selbero.azimov.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

final class ProfilePhotoEndpoints {

    private static final String UPLOAD = "/v1/profile/upload-image";

    private final ContentServer server;

    ProfilePhotoEndpoints(ContentServer server) {
        this.server = server;
        server.addContext(UPLOAD, this::upload);
    }

    private void upload(HttpExchange exchange) throws IOException {
        if (!ContentServer.isPath(exchange, UPLOAD) || !ContentServer.isMethod(exchange, "POST")) {
            return;
        }
        User user = server.userOf(exchange);
        if (user == null) {
            ContentServer.sendError(exchange, 401, ContentServer.ERROR_AUTH, "a valid token is needed");
            return;
        }
        byte[] picture = ContentServer.readAll(exchange.getRequestBody());
        if (picture.length == 0) {
            ContentServer.sendError(exchange, 400, 400, "the picture is empty");
            return;
        }
        String url = server.addFile("profile/" + user.id + ".png", picture, "image/png");
        synchronized (user) {
            user.profile.put("picture_url", url);
            user.profile.put("picture_big_url", url);
        }
        try {
            ContentServer.sendJson(exchange, 200, new JSONObject().put("url", url));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
