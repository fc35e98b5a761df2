/*
 * The game's endpoints of the content server stand-in. The game (its sections and actions, the
 * codes hidden at the event and the other players' scores) is read from stubs/sample/game.json;
 * each logged-in user's progress is kept in memory. The server checks each tracked action against
 * the game: a code scores once and only when it is known (or is another player's code, which adds
 * that player to the network), an action scores until its max_uses. Paths, all for a logged-in user:
 *   GET  v1/action/get-sections/   the sections, each action with the user's count and points
 *   GET  v1/action/get-rank/       {rank, players, score}
 *   GET  v1/action/leaderboard/    [{rank, attendee_id, name, points}], names when show_names=1
 *   POST v1s/action/add-actions/   actions=[{key, data, timestamp}] -> {rank, request: [{info} or {error}]}
 */
package com.selbero.azimov.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class GameEndpoints {

    static final File GAME_JSON = new File("stubs/sample/game.json");

    /** A player's code is this prefix and the user id; entering it adds the player to the network. */
    private static final String PLAYER_CODE = "P-";

    private final ContentServer server;
    private final JSONObject game;
    /** Each user's progress, by user id. Guarded by this. */
    private final Map<Long, Progress> progress = new HashMap<>();

    private static final class Progress {
        final User user;
        final Map<String, Integer> counts = new HashMap<>();
        final Map<String, Integer> points = new HashMap<>();
        final Set<String> codes = new LinkedHashSet<>();
        final Set<Long> network = new LinkedHashSet<>();
        int score;

        Progress(User user) {
            this.user = user;
        }
    }

    GameEndpoints(ContentServer server) throws IOException {
        this.server = server;
        try {
            game = new JSONObject(new String(Files.readAllBytes(GAME_JSON.toPath()), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        server.addContext("/v1/action/get-sections", json(this::sections));
        server.addContext("/v1/action/get-rank", json(this::rank));
        server.addContext("/v1/action/leaderboard", json(this::leaderboard));
        server.addContext("/v1s/action/add-actions", json(this::addActions));
    }

    interface JsonEndpoint {
        void handle(HttpExchange exchange) throws IOException, JSONException;
    }

    static ContentServer.Endpoint json(JsonEndpoint endpoint) {
        return exchange -> {
            try {
                endpoint.handle(exchange);
            } catch (JSONException e) {
                throw new IOException(e);
            }
        };
    }

    private synchronized Progress progressOf(HttpExchange exchange) throws IOException {
        User user = server.userOf(exchange);
        if (user == null) {
            ContentServer.sendError(exchange, 401, ContentServer.ERROR_AUTH, "not logged in");
            return null;
        }
        return progress.computeIfAbsent(user.id, id -> new Progress(user));
    }

    private void sections(HttpExchange exchange) throws IOException, JSONException {
        Progress player = progressOf(exchange);
        if (player == null) {
            return;
        }
        JSONArray answer = new JSONArray();
        synchronized (this) {
            JSONArray sections = game.optJSONArray("sections");
            for (int i = 0; i < sections.length(); i++) {
                JSONObject section = new JSONObject(sections.optJSONObject(i).toString());
                switch (section.optString("type")) {
                    case "actions":
                        JSONArray actions = section.optJSONArray("actions");
                        for (int j = 0; j < actions.length(); j++) {
                            JSONObject action = actions.optJSONObject(j);
                            String key = action.optString("key");
                            if (player.counts.containsKey(key)) {
                                action.put("user", new JSONObject().put("count", player.counts.get(key))
                                        .put("points", player.points.get(key)));
                            }
                        }
                        break;
                    case "my_code":
                        section.put("code", PLAYER_CODE + player.user.id);
                        break;
                    case "my_network":
                        section.put("attendees", new JSONArray(player.network));
                        break;
                    default:
                        break;
                }
                answer.put(section);
            }
        }
        ContentServer.send(exchange, 200, ContentServer.utf8(answer.toString()));
    }

    private void rank(HttpExchange exchange) throws IOException, JSONException {
        Progress player = progressOf(exchange);
        if (player != null) {
            ContentServer.sendJson(exchange, 200, rankOf(player));
        }
    }

    private void leaderboard(HttpExchange exchange) throws IOException, JSONException {
        if (progressOf(exchange) == null) {
            return;
        }
        boolean names = "1".equals(ContentServer.query(exchange).get("show_names"));
        JSONArray answer = new JSONArray();
        List<JSONObject> board = board();
        for (int i = 0; i < board.size(); i++) {
            JSONObject entry = board.get(i);
            answer.put(new JSONObject().put("rank", i + 1).put("attendee_id", entry.optLong("attendee_id"))
                    .put("name", names ? entry.optString("name") : "").put("points", entry.optInt("points")));
        }
        ContentServer.send(exchange, 200, ContentServer.utf8(answer.toString()));
    }

    /** Every player, the sample ones and those who have played here, highest score first. */
    private synchronized List<JSONObject> board() throws JSONException {
        List<JSONObject> board = new ArrayList<>();
        JSONArray others = game.optJSONArray("players");
        for (int i = 0; i < others.length(); i++) {
            board.add(others.optJSONObject(i));
        }
        for (Progress player : progress.values()) {
            String name = ((player.user.firstName == null ? "" : player.user.firstName) + " "
                    + (player.user.lastName == null ? "" : player.user.lastName)).trim();
            board.add(new JSONObject().put("attendee_id", player.user.id).put("name", name).put("points", player.score)
                    .put("user_id", player.user.id));
        }
        board.sort((a, b) -> Integer.compare(b.optInt("points"), a.optInt("points")));
        return board;
    }

    private JSONObject rankOf(Progress player) throws JSONException {
        List<JSONObject> board = board();
        int rank = 0;
        for (int i = 0; i < board.size(); i++) {
            if (board.get(i).has("user_id") && board.get(i).optLong("user_id") == player.user.id) {
                rank = i + 1;
            }
        }
        return new JSONObject().put("rank", rank).put("players", board.size()).put("score", player.score);
    }

    private void addActions(HttpExchange exchange) throws IOException, JSONException {
        if (!ContentServer.isMethod(exchange, "POST")) {
            return;
        }
        Progress player = progressOf(exchange);
        if (player == null) {
            return;
        }
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : new String(ContentServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        JSONArray actions;
        try {
            actions = new JSONArray(form.getOrDefault("actions", ""));
        } catch (JSONException e) {
            ContentServer.sendError(exchange, 400, 400, "actions must be a JSON array");
            return;
        }
        JSONArray results = new JSONArray();
        synchronized (this) {
            for (int i = 0; i < actions.length(); i++) {
                JSONObject action = actions.optJSONObject(i);
                results.put(apply(player, action.optString("key"), action.optJSONObject("data")));
            }
        }
        ContentServer.sendJson(exchange, 200, new JSONObject().put("rank", rankOf(player)).put("request", results));
    }

    /** Scores one tracked action; answers {info} when it scored, else {error}. */
    private JSONObject apply(Progress player, String key, JSONObject data) throws JSONException {
        JSONObject definition = actionNamed(key);
        if (definition == null) {
            return new JSONObject().put("error", "No such action: " + key);
        }
        int value = definition.optInt("value");
        int maxUses = definition.optInt("max_uses");
        if (maxUses > 0 && player.counts.getOrDefault(key, 0) >= maxUses) {
            return new JSONObject().put("error", "Already done");
        }
        if ("code".equals(key)) {
            String code = data == null ? "" : data.optString("code").trim().toUpperCase(Locale.ROOT);
            JSONObject codes = game.optJSONObject("codes");
            if (player.codes.contains(code)) {
                return new JSONObject().put("error", "Code already entered");
            } else if (codes.has(code)) {
                value = codes.optInt(code);
            } else if (code.startsWith(PLAYER_CODE) && !code.equals(PLAYER_CODE + player.user.id)
                    && isPlayer(code.substring(PLAYER_CODE.length()))) {
                player.network.add(Long.parseLong(code.substring(PLAYER_CODE.length())));
            } else {
                return new JSONObject().put("error", "Unknown code");
            }
            player.codes.add(code);
        }
        player.counts.merge(key, 1, Integer::sum);
        player.points.merge(key, value, Integer::sum);
        player.score += value;
        return new JSONObject().put("info", "+" + value + " points");
    }

    private boolean isPlayer(String id) {
        for (Progress other : progress.values()) {
            if (String.valueOf(other.user.id).equals(id)) {
                return true;
            }
        }
        return false;
    }

    private JSONObject actionNamed(String key) {
        JSONArray sections = game.optJSONArray("sections");
        for (int i = 0; i < sections.length(); i++) {
            JSONArray actions = sections.optJSONObject(i).optJSONArray("actions");
            for (int j = 0; actions != null && j < actions.length(); j++) {
                if (actions.optJSONObject(j).optString("key").equalsIgnoreCase(key)) {
                    return actions.optJSONObject(j);
                }
            }
        }
        return null;
    }
}
