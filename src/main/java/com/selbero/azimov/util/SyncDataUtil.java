package com.selbero.azimov.util;

import android.database.Cursor;

import com.selbero.azimov.data.favorites.EventFavoriteStore;

/**
 * Counts of the favourite sessions of the current event that are not yet synchronised.
 */
public class SyncDataUtil {

    private SyncDataUtil() {
    }

    /**
     * @return the favourite sessions not yet synchronised with the server
     */
    public static int getUnsyncedSessionCount() {
        return countAndClose(EventFavoriteStore.queryUnsynchronisedEvents());
    }

    /**
     * @return the favourite sessions not yet synchronised with the external service
     */
    public static int getUnsyncedExternalSessionCount() {
        return countAndClose(EventFavoriteStore.queryUnsynchronisedExtEvents());
    }

    private static int countAndClose(Cursor cursor) {
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }
}
