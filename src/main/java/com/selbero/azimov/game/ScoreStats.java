/*
 * Holds a player's rank, player count and score from JSON. Each value is left null when its key is
 * absent, so a missing value stays distinct from 0, and the no-argument constructor leaves all
 * three null.
 */
package com.selbero.azimov.game;

import org.json.JSONObject;

public class ScoreStats {
    private Integer rank;
    private Integer players;
    private Integer score;

    public ScoreStats() {}

    public Integer getScore() {
        return score;
    }

    public Integer getPlayers() {
        return players;
    }

    public Integer getRank() {
        return rank;
    }

    public ScoreStats(JSONObject json) {
        // optInt gives 0 for a present key whose value is not a number.
        rank = json.has("rank") ? json.optInt("rank") : null;
        players = json.has("players") ? json.optInt("players") : null;
        score = json.has("score") ? json.optInt("score") : null;
    }
}
