package com.pritelor.core.product;

import com.selbero.azimov.interfaces.PreferenceStore;
import com.selbero.azimov.model2.StorageUtils;
import com.selbero.azimov.services.SyncUserPrefs;

/**
 * Gives the preferences of the signed-in user for the current event: its sync token and what the
 * app's features keep for that user.
 */
public class DeviceInfo2 {

    /**
     * @return the store, read anew on each call so that it follows the current event
     */
    public PreferenceStore getPreferences() {
        return SyncUserPrefs.getPrefs(StorageUtils.getCurrentPid());
    }
}
