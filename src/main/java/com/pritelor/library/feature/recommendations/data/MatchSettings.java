package com.pritelor.library.feature.recommendations.data;

import com.selbero.azimov.Settings;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Settings of the matches: what the server matches on, how the matches are filtered, and how
 * empty places are filled. Every value is read from the event's settings on each call.
 */
public class MatchSettings {

    /**
     * @return the criteria the server matches on, such as tags; empty for the server's default
     */
    public List<String> getCriteria() {
        final List<String> criteria = new ArrayList<>();
        final JSONArray array = Settings.getJSONArray("CONFIG_matches_criteria");
        for (int i = 0; array != null && i < array.length(); i++) {
            criteria.add(array.optString(i));
        }
        return criteria;
    }

    /**
     * @return whether only matches that are happening now may be shown
     */
    public boolean isFilterByTime() {
        return Settings.getBoolean("CONFIG_matches_filter_by_time", false);
    }

    /**
     * @return how long before its end, in ms, a match stops counting as happening now
     */
    public long getStartOffset() {
        return TimeUnit.MINUTES.toMillis(Settings.getInteger("CONFIG_matches_start_offset_minutes", 0));
    }

    /**
     * @return how long before its start, in ms, a match already counts as happening now
     */
    public long getEndOffset() {
        return TimeUnit.MINUTES.toMillis(Settings.getInteger("CONFIG_matches_end_offset_minutes", 0));
    }

    /**
     * @return whether matches the user has no access to are left out
     */
    public boolean isFilterByAccess() {
        return Settings.getBoolean("CONFIG_matches_filter_by_access", false);
    }

    /**
     * @return whether empty places in a row are filled with other objects of the same type
     *         rather than left blank
     */
    public boolean isSerialMode() {
        return Settings.getBoolean("CONFIG_matches_serial_mode", false);
    }
}
