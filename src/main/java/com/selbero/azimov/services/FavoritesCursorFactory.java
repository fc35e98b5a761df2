/*
 * Returns a cursor over the favorites not yet synchronised for one data type. Each supported type
 * is served by one static query on its own favorites store, and this class adds no filtering or
 * caching of its own.
 */
package com.selbero.azimov.services;

import android.database.Cursor;

import com.selbero.azimov.util.Logger;
import com.selbero.azimov.model.DataObjectType;
import com.selbero.azimov.data.favorites.AttendeeFavoriteStore;
import com.selbero.azimov.data.favorites.EventFavoriteStore;
import com.selbero.azimov.data.favorites.FavoriteVenues;
import com.selbero.azimov.data.favorites.FavoritesIndex;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Factory for favorite data
 */
public class FavoritesCursorFactory {

    private static final String TAG = "aq";

    private Map<DataObjectType, Set<Integer>> idsByType = new HashMap<>();


    /**
     * Returns null, after logging a warning, for any type other than INDEX, EVENT, VENUE or
     * ATTENDEE, so callers must check the result. A null type throws from the switch itself.
     */
    public Cursor getFavoritesCursor(DataObjectType type) {
        switch (type) {
            case INDEX:
                return FavoritesIndex.getUnsynchronisedExt();
            case EVENT:
                return EventFavoriteStore.queryUnsynchronisedExtEvents();
            case VENUE:
                return FavoriteVenues.getUnsynchronisedExt();
            case ATTENDEE:
                return AttendeeFavoriteStore.queryUnsynchronisedExt();
            default:
                Logger.warn(TAG, "unknown favorite type =\'" + type.name() + "\'");
        }
        return null;
    }

}
