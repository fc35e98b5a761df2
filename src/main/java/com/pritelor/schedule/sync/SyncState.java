package com.pritelor.schedule.sync;

/**
 * The state of schedule sync that the user chose.
 */
public class SyncState {

    private final boolean enabled;

    public SyncState(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
