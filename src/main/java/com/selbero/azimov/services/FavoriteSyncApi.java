package com.selbero.azimov.services;

import com.selbero.azimov.interfaces.FinishListener;

/**
 * Syncs the user's favourites with the server.
 */
public interface FavoriteSyncApi {

    /**
     * @param callback told the outcome, may be null
     */
    void sync(FinishListener callback);
}
