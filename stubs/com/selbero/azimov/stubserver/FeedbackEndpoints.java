/*
 * Content server stand-in endpoint for session feedback answers (the app's AnswerSyncService).
 * It checks and keeps the answers a logged-in user sends, the latest per user, item, set and
 * question.
 *
 *   POST v2/feedback/sync/  {answers: [{event_id, owner_type, set_id, question_id, answer: [...],
 *                           timestamp}], automatic}  -> {received: n}; needs the user's token
 */
package com.selbero.azimov.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FeedbackEndpoints {

    private static final String FEEDBACK_SYNC = "/v2/feedback/sync";

    /** By "user/owner_type/event_id/set_id/question_id". Guarded by this. */
    private final Map<String, JSONObject> answers = new LinkedHashMap<>();

    FeedbackEndpoints(ContentServer server) {
        server.addContext(FEEDBACK_SYNC, exchange -> sync(server, exchange));
    }

    /** The answers held for a user, oldest first. */
    public synchronized List<JSONObject> answersOf(long userId) {
        List<JSONObject> result = new ArrayList<>();
        for (Map.Entry<String, JSONObject> entry : answers.entrySet()) {
            if (entry.getKey().startsWith(userId + "/")) {
                result.add(entry.getValue());
            }
        }
        return result;
    }

    private void sync(ContentServer server, HttpExchange exchange) throws IOException {
        if (!ContentServer.isPath(exchange, FEEDBACK_SYNC) || !ContentServer.isMethod(exchange, "POST")) {
            return;
        }
        User user = server.userOf(exchange);
        if (user == null) {
            ContentServer.sendError(exchange, 401, ContentServer.ERROR_AUTH, "a valid token is needed");
            return;
        }
        int received = 0;
        try {
            JSONObject request = new JSONObject(new String(ContentServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            JSONArray sent = request.getJSONArray("answers");
            Map<String, JSONObject> checked = new LinkedHashMap<>();
            for (int i = 0; i < sent.length(); i++) {
                JSONObject answer = sent.getJSONObject(i);
                answer.getJSONArray("answer");
                checked.put(user.id + "/" + answer.getString("owner_type") + "/"
                        + answer.getString("event_id") + "/" + answer.getLong("set_id") + "/"
                        + answer.getLong("question_id"), answer);
            }
            synchronized (this) {
                for (Map.Entry<String, JSONObject> entry : checked.entrySet()) {
                    answers.remove(entry.getKey());
                    answers.put(entry.getKey(), entry.getValue());
                }
            }
            received = checked.size();
        } catch (JSONException e) {
            ContentServer.sendError(exchange, 400, 400, "bad answers: " + e.getMessage());
            return;
        }
        try {
            ContentServer.sendJson(exchange, 200, new JSONObject().put("received", received));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
