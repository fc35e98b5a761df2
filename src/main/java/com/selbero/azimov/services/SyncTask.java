package com.selbero.azimov.services;

import com.selbero.azimov.interfaces.FinishListener;

/**
 * The plain favourite sync: runs FavoriteSync. Subclasses add work around it.
 */
public class SyncTask implements FavoriteSyncApi {

    @Override
    public void sync(FinishListener callback) {
        FavoriteSync.getInstance().sync(callback);
    }
}
