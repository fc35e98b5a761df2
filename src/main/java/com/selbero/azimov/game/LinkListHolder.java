package com.selbero.azimov.game;

import java.util.ArrayList;

/**
 * Holds the given list itself, so later changes to it show through.
 */
public class LinkListHolder {

    private final ArrayList<GameLeaderboardEntry> links;

    public LinkListHolder(ArrayList<GameLeaderboardEntry> links) {
        this.links = links;
    }

    public ArrayList<GameLeaderboardEntry> getLinks() {
        return links;
    }
}
