/*
 * The quiz submit endpoint of the content server stand-in (a quiz's submission_url names it). It
 * checks what it is sent and keeps each accepted submission in memory:
 *   POST v1/quiz/submit/  {quiz_id, name, email, phone, answers: [answer ids], add_to_mailing_list,
 *                          add_to_mailing_list2} -> {success: true}, or {error} when the quiz id,
 *                          the answers or a well-formed email address is missing
 */
package com.selbero.azimov.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class QuizEndpoints {

    /** The accepted submissions, oldest first. Guarded by this. */
    private final List<JSONObject> submissions = new ArrayList<>();

    QuizEndpoints(ContentServer server) {
        server.addContext("/v1/quiz/submit", GameEndpoints.json(this::submit));
    }

    private void submit(HttpExchange exchange) throws IOException, JSONException {
        if (!ContentServer.isPath(exchange, "/v1/quiz/submit") || !ContentServer.isMethod(exchange, "POST")) {
            return;
        }
        JSONObject submission;
        try {
            submission = new JSONObject(new String(ContentServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            ContentServer.sendJson(exchange, 400, new JSONObject().put("error", "not JSON"));
            return;
        }
        JSONArray answers = submission.optJSONArray("answers");
        String error = null;
        if (submission.optLong("quiz_id") <= 0) {
            error = "no quiz_id";
        } else if (answers == null || answers.length() == 0) {
            error = "no answers";
        } else if (!submission.optString("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            error = "no valid email";
        }
        if (error != null) {
            ContentServer.sendJson(exchange, 200, new JSONObject().put("error", error));
            return;
        }
        synchronized (this) {
            submissions.add(submission);
        }
        ContentServer.sendJson(exchange, 200, new JSONObject().put("success", true));
    }
}
