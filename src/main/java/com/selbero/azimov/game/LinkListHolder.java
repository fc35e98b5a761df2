package com.selbero.azimov.game;

import java.util.ArrayList;

/**
 * Holds a list of leaderboard entries; the list passed in is stored and returned without copying,
 * so changes to it show through.
 */
public class LinkListHolder {

    private final ArrayList<GameLeaderboardEntry> entries;

    public LinkListHolder(ArrayList<GameLeaderboardEntry> entries) {
        this.entries = entries;
    }

    public ArrayList<GameLeaderboardEntry> getEntries() {
        return entries;
    }
}
