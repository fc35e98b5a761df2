package com.selbero.azimov.fragments;

import com.pritelor.schedule.sync.SyncState;

/**
 * The user turned schedule sync on or off in the settings.
 */
public class SettingsChange extends SyncState {

    private final boolean oldEnabled;

    /**
     * @param oldEnabled whether schedule sync was on before the change
     * @param enabled whether it is on now
     */
    public SettingsChange(boolean oldEnabled, boolean enabled) {
        super(enabled);
        this.oldEnabled = oldEnabled;
    }

    public boolean wasEnabled() {
        return oldEnabled;
    }
}
