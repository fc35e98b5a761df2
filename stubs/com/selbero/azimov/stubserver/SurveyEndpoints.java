/*
 * Content server stand-in endpoints for the surveys (the app's SurveysService and AnswerSyncApi,
 * under its surveys address). It keeps the survey definitions it is given and the answers it is
 * sent, each stamped with the data version at which it last changed.
 *
 *   GET  v1/surveys/sync?data_version=N     -> {data: {data_version, surveys: [definitions changed after N]}}
 *   GET  v1/surveys/answers?data_version=N  -> {data: {data_version, surveys: [answers changed after N]}}
 *   POST v1/surveys/answers {data_version, surveys: [{id, links: [{object_id, object_type}],
 *        questions: [{id, answer: {id, values}}]}]} submits the surveys: each must name a survey it
 *        holds and only that survey's items; the answers are merged by survey and links (the latest
 *        per item wins, a new answer gets an id) and marked submitted. Answers like the GET, from the data_version sent.
 */
package com.selbero.azimov.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SurveyEndpoints {

    private static final String SYNC = "/v1/surveys/sync";
    private static final String ANSWERS = "/v1/surveys/answers";

    /** Guarded by this: the data version, raised by each change. */
    private int version;
    /** Survey definitions by id, with the version at which each last changed. */
    private final Map<String, JSONObject> surveys = new LinkedHashMap<>();
    private final Map<String, Integer> surveyVersions = new LinkedHashMap<>();
    /** Submitted answers by "survey id|links", with the version at which each last changed. */
    private final Map<String, JSONObject> answers = new LinkedHashMap<>();
    private final Map<String, Integer> answerVersions = new LinkedHashMap<>();
    private int answerIds;

    SurveyEndpoints(ContentServer server) {
        server.addContext(SYNC, this::sync);
        server.addContext(ANSWERS, this::answers);
    }

    /** Holds a survey definition ({id, name, type, link_type, link_parent, is_visible, items, links}). */
    public synchronized void addSurvey(JSONObject survey) throws JSONException {
        String id = survey.getString("id");
        surveys.put(id, survey);
        surveyVersions.put(id, ++version);
    }

    /** The answer sets submitted for a survey ({id, is_submitted, links, questions}). */
    public synchronized List<JSONObject> answersOf(String surveyId) {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject answer : answers.values()) {
            if (surveyId.equals(answer.optString("id"))) {
                result.add(answer);
            }
        }
        return result;
    }

    private void sync(HttpExchange exchange) throws IOException {
        if (!ContentServer.isPath(exchange, SYNC) || !ContentServer.isMethod(exchange, "GET")) {
            return;
        }
        sendChanged(exchange, surveys, surveyVersions, after(ContentServer.query(exchange).get("data_version")));
    }

    private void answers(HttpExchange exchange) throws IOException {
        if (!ContentServer.isPath(exchange, ANSWERS)) {
            return;
        }
        if ("GET".equals(exchange.getRequestMethod())) {
            sendChanged(exchange, answers, answerVersions, after(ContentServer.query(exchange).get("data_version")));
            return;
        }
        if (!ContentServer.isMethod(exchange, "POST")) {
            return;
        }
        int from;
        try {
            JSONObject request = new JSONObject(new String(ContentServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            from = after(request.optString("data_version", null));
            submit(request.getJSONArray("surveys"));
        } catch (JSONException | IllegalArgumentException e) {
            ContentServer.sendError(exchange, 400, 400, "bad answers: " + e.getMessage());
            return;
        }
        sendChanged(exchange, answers, answerVersions, from);
    }

    /** Checks every survey sent, then stores them all under one new version. */
    private synchronized void submit(JSONArray sent) throws JSONException {
        Map<String, JSONObject> checked = new LinkedHashMap<>();
        for (int i = 0; i < sent.length(); i++) {
            JSONObject survey = sent.getJSONObject(i);
            JSONObject definition = surveys.get(survey.getString("id"));
            if (definition == null) {
                throw new IllegalArgumentException("no survey " + survey.getString("id"));
            }
            TreeSet<String> items = new TreeSet<>();
            JSONArray definedItems = definition.optJSONArray("items");
            for (int j = 0; definedItems != null && j < definedItems.length(); j++) {
                items.add(definedItems.getJSONObject(j).getString("id"));
            }
            JSONArray links = survey.getJSONArray("links");
            TreeSet<String> linkKeys = new TreeSet<>();
            for (int j = 0; j < links.length(); j++) {
                linkKeys.add(links.getJSONObject(j).getString("object_type") + ":" + links.getJSONObject(j).getString("object_id"));
            }
            String key = survey.getString("id") + "|" + linkKeys;
            JSONObject stored = checked.containsKey(key) ? checked.get(key) : answers.get(key);
            Map<String, JSONObject> questions = new LinkedHashMap<>();
            JSONArray storedQuestions = stored == null ? new JSONArray() : stored.getJSONArray("questions");
            for (int j = 0; j < storedQuestions.length(); j++) {
                questions.put(storedQuestions.getJSONObject(j).getString("id"), storedQuestions.getJSONObject(j));
            }
            JSONArray sentQuestions = survey.getJSONArray("questions");
            for (int j = 0; j < sentQuestions.length(); j++) {
                JSONObject question = sentQuestions.getJSONObject(j);
                if (!items.contains(question.getString("id"))) {
                    throw new IllegalArgumentException("no item " + question.getString("id") + " in survey " + survey.getString("id"));
                }
                JSONObject answer = question.getJSONObject("answer");
                if (!answer.has("id")) {
                    // a new answer gets the id the server keeps it under
                    JSONObject old = questions.get(question.getString("id"));
                    answer.put("id", old != null ? old.getJSONObject("answer").getString("id") : String.valueOf(++answerIds));
                }
                questions.put(question.getString("id"), question);
            }
            checked.put(key, new JSONObject().put("id", survey.getString("id")).put("is_submitted", true)
                    .put("links", links).put("questions", new JSONArray(questions.values())));
        }
        version++;
        for (Map.Entry<String, JSONObject> entry : checked.entrySet()) {
            answers.put(entry.getKey(), entry.getValue());
            answerVersions.put(entry.getKey(), version);
        }
    }

    /** The version a request asks for changes after: 0 (everything) when it sends none. */
    private static int after(String dataVersion) {
        if (dataVersion == null || dataVersion.isEmpty()) {
            return 0;
        }
        try {
            return Integer.parseInt(dataVersion.trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("bad data_version " + dataVersion);
        }
    }

    private void sendChanged(HttpExchange exchange, Map<String, JSONObject> items, Map<String, Integer> versions, int after)
            throws IOException {
        JSONObject answer;
        synchronized (this) {
            JSONArray changed = new JSONArray();
            for (Map.Entry<String, JSONObject> entry : items.entrySet()) {
                if (versions.get(entry.getKey()) > after) {
                    changed.put(entry.getValue());
                }
            }
            try {
                answer = new JSONObject().put("msg", "ok").put("data",
                        new JSONObject().put("data_version", String.valueOf(version)).put("surveys", changed));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        ContentServer.sendJson(exchange, 200, answer);
    }
}
