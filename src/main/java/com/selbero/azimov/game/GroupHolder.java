/*
 * Holds one ScoreStats value, set once in the constructor and exposed through a getter.
 */
package com.selbero.azimov.game;

public class GroupHolder {

    private final ScoreStats stats;

    public GroupHolder(ScoreStats stats) {
        this.stats = stats;
    }

    public ScoreStats getStats() {
        return stats;
    }
}
