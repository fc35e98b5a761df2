package com.selbero.azimov.game;

/**
 * Holds one ScoreStats, fixed at construction.
 */
public class GroupHolder {

    private final ScoreStats group;

    public GroupHolder(ScoreStats group) {
        this.group = group;
    }

    public ScoreStats getGroup() {
        return group;
    }
}
