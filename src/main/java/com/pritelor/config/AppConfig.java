package com.pritelor.config;

import com.selbero.azimov.Settings;

/**
 * App behaviour settings: favorite states, session live timeouts and the default login.
 */
public class AppConfig {

    /**
     * @return how many states a reminder or attendee favorite cycles through (3 by default)
     */
    public static int getCycleLength() {
        return Settings.getInteger("CONFIG_favorite_cycle_length", 3);
    }

    /**
     * @return how many favorite states an event type or venue cycles through (3 by default)
     */
    public static int getFavoriteStateCount() {
        return Settings.getInteger("CONFIG_favorite_state_count", 3);
    }

    /**
     * @return the lowest priority from which favorites get their own detail (0 by default)
     */
    public static int getMinPriority() {
        return Settings.getInteger("CONFIG_favorite_min_priority", 0);
    }

    /**
     * @return for how long a joined live session still counts as joined, in seconds
     */
    public static int getJoinedTimeoutSeconds() {
        return Settings.getInteger("CONFIG_session_live_joined_timeout_seconds", 300);
    }

    /**
     * @return whether users log in to the app's own server by default, rather than through the
     *         event's proxy
     */
    public static boolean isEventBaseMode() {
        return !Settings.getBoolean("CONFIG_default_auth_proxy", false);
    }
}
