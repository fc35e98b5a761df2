package com.pritelor.multievent;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pritelor.config.AppSettings;
import com.selbero.azimov.R;

import java.util.concurrent.TimeUnit;

/**
 * Holds only the context. Every getter reads its source again, so a changed value shows on the
 * next call.
 */
public class MultiEventConfig {

    @NonNull
    private final Context context;

    public MultiEventConfig(@NonNull Context context) {
        this.context = context;
    }

    /**
     * Get the syncer interval in millis.
     * @return millis between updates.
     */
    public long getSyncIntervalMillis() {
        // The setting is in minutes; for example, 15 gives 900,000 ms.
        return TimeUnit.MINUTES.toMillis(AppSettings.getMultiEventSyncIntervalMinutes());
    }

    /**
     * Whether to show formatted dates per event in the list.
     * @return dates.
     */
    public boolean isShowDates() {
        return context.getResources().getBoolean(
                R.bool.CONFIG_multievent_main_show_dates);
    }

    /**
     * Whether to show formatted city per event in the list.
     * @return city.
     */
    public boolean isShowCity() {
        return context.getResources().getBoolean(
                R.bool.CONFIG_multievent_main_show_city);
    }

    /**
     * Gets the number of days allowed to show in the recently viewed list.
     * @return the limit in millis.
     */
    public long getRecentlyViewedLimitMillis() {
        // Days come as an int and become a long in toMillis. For example, 30 days gives
        // 2,592,000,000 ms, which is beyond the int range.
        int limitDays = context.getResources().getInteger(
                R.integer.CONFIG_multi_event_recently_viewed_limit_days);
        return TimeUnit.DAYS.toMillis(limitDays);
    }

    /**
     * Gets the list style for the content.
     * @return all style.
     */
    @NonNull
    public String getListStyle() {
        String all = context.getString(R.string.CONFIG_multi_event_list_all_style);
        // Any value other than the two tile styles, including an empty string, falls back to
        // "list".
        switch (all) {
            case "tile_overlay":
                return "tile_overlay";
            case "tile":
                return "tile";
            case "list":
            default:
                return "list";
        }
    }

}
