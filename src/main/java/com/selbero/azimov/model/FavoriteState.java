/*
 * Lists the favorite states and lets each constant carry a rank.
 */
package com.selbero.azimov.model;

public enum FavoriteState {
    UNSET,
    FAVORITED,
    UNFAVORITED,
    HIDDEN,
    UNFAVORITABLE,
    PENDING;

    /**
     * Enum constants are singletons, so a rank set here is shared by every user of that constant
     * and starts at zero.
     */
    private int mRank;

    public int getRank() {
        return mRank;
    }

    public void setRank(int rank) {
        mRank = rank;
    }

    public static FavoriteState fromOrdinal(int ordinal) {
        // Ordinals outside 0 to 5 return UNSET.
        for (int i = 0; i < FavoriteState.values().length; i++) {
            if (FavoriteState.values()[i].ordinal() == ordinal) {
                return FavoriteState.values()[i];
            }
        }

        return UNSET;
    }
}
