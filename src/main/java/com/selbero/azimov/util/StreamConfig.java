package com.selbero.azimov.util;

import android.text.format.DateUtils;

import com.pritelor.config.AppSettings;

import org.json.JSONObject;

/**
 * Configurator for the content stream
 */
public class StreamConfig {

    /**
     * The TAG
     */
    private final static String TAG = StreamConfig.class.toString();

    /**
     * Get the configuration
     *
     * @return JSONObject The configuration
     */
    private static JSONObject getConfig() {
        return AppSettings.getStreamConfig();
    }

    /**
     * Get the stream update frequency (in milliseconds)
     *
     * @return The update frequency
     */
    public static long getStreamUpdateFrequency() {
        // By default the stream update frequency is 1 minute
        long frequency = getConfig().optLong("stream_update_frequency", 60) * DateUtils.SECOND_IN_MILLIS;
        // The config value is in seconds. For example, 60 becomes 60000 ms, and 1 becomes 1000 ms,
        // which is raised to the 2000 ms floor.
        return frequency < 2000 ? 2000 : frequency; // must be at least 2 seconds between updates
    }

    /**
     * Get the start of a session
     *
     * @return Long The start time
     */
    public static long getSessionLiveStart() {
        // optLong returns a long, so the default of Integer.MAX_VALUE seconds becomes
        // 2147483647000 ms without overflow.
        return getConfig().optLong("session_live_start", Integer.MAX_VALUE) * DateUtils.SECOND_IN_MILLIS;
    }

    /**
     * Get the close of a session
     *
     * @return Long The close time
     */
    public static long getSessionLiveClose() {
        return getConfig().optLong("session_live_close", Integer.MAX_VALUE) * DateUtils.SECOND_IN_MILLIS;
    }

}
