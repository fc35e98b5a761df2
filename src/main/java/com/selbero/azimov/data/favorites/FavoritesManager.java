package com.selbero.azimov.data.favorites;

import android.database.Cursor;

import com.selbero.azimov.interfaces.FinishListener;
import com.selbero.azimov.services.FavoriteSync;

/**
 * Favourite changes of the current pid that the server has not received yet.
 */
public class FavoritesManager {

    /**
     * True when an event, index, venue or attendee favourite of the current pid is unsynchronised.
     */
    public static boolean hasPendingChanges() {
        return hasRows(EventFavoriteStore.queryUnsynchronisedEvents())
                || hasRows(FavoritesIndex.getUnsynchronised())
                || hasRows(FavoriteVenues.getUnsynchronised())
                || hasRows(AttendeeFavoriteStore.queryUnsynchronised());
    }

    /**
     * Sends the pending changes with the favourite sync.
     */
    public static void flushPendingChanges() {
        FavoriteSync.getInstance().sync((FinishListener) null);
    }

    private static boolean hasRows(Cursor cursor) {
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }
}
