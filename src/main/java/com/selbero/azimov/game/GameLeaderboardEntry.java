/*
 * Holds one leaderboard row read once from a JSON object; the fields are final and only exposed
 * through getters.
 */
package com.selbero.azimov.game;

import org.json.JSONObject;

/**
 * One row of the game's leaderboard: a player's rank, name and points.
 */
public class GameLeaderboardEntry {

    private final int rank;
    private final long attendeeId;
    private final String name;
    private final int points;

    public GameLeaderboardEntry(JSONObject json) {
        // The opt getters do not throw: an absent or unconvertible key gives 0, and an absent name
        // gives an empty string.
        rank = json.optInt("rank");
        attendeeId = json.optLong("attendee_id");
        name = json.optString("name");
        points = json.optInt("points");
    }

    public int getRank() {
        return rank;
    }

    public long getAttendeeId() {
        return attendeeId;
    }

    public String getName() {
        return name;
    }

    public int getPoints() {
        return points;
    }
}
