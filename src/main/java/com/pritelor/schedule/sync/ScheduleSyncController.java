package com.pritelor.schedule.sync;

import com.pritelor.core.product.DeviceInfo2;

/**
 * Whether the user's schedule is synced, and whether the user opted out of it; both are kept in
 * the user's preferences for the current event.
 */
public class ScheduleSyncController {

    private static final String KEY_ENABLED = "schedule_sync_enabled";
    private static final String KEY_OPTED_OUT = "schedule_sync_opted_out";

    private final DeviceInfo2 prefs;

    public ScheduleSyncController(DeviceInfo2 prefs) {
        this.prefs = prefs;
    }

    public boolean isEnabled() {
        return prefs.getPreferences().getBoolean(KEY_ENABLED, true);
    }

    public void enable() {
        prefs.getPreferences().putBoolean(KEY_ENABLED, true);
    }

    public void disable() {
        prefs.getPreferences().putBoolean(KEY_ENABLED, false);
    }

    public boolean isOptedOut() {
        return prefs.getPreferences().getBoolean(KEY_OPTED_OUT, false);
    }

    public void setOptedOut(boolean optedOut) {
        prefs.getPreferences().putBoolean(KEY_OPTED_OUT, optedOut);
    }
}
