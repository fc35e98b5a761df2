/*
 * Keeps a map of schedule items keyed by id, loaded from the tickets availability URL. refresh
 * fetches at most once per configured interval with a GET request, parses each entry of the
 * response's schedule array, and skips entries with a missing field or a color that cannot be
 * parsed. The new map then replaces the old one on the main thread, and a TicketUpdateEvent is
 * posted. getInstance creates the shared instance lazily on first use.
 */
package com.selbero.azimov.services;

import android.graphics.Color;

import com.pritelor.config.ApiConfig;
import com.pritelor.config.AppSettings;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model2.logging.Logger;
import com.selbero.azimov.schedule2.TicketUpdateEvent;
import com.selbero.azimov.t.ScheduleItem;
import com.selbero.azimov.util.AppUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleManager {

    /**
     * Replaced as a whole, never changed in place, so a reader holds either the old map or the new
     * one.
     */
    private HashMap<String, ScheduleItem> items;

    private static ScheduleManager instance;

    private String scheduleUrl;

    /**
     * Set to -1 before the first fetch, so the first elapsed time is about the whole current epoch
     * time.
     */
    private long lastFetchTime;

    private long refreshIntervalSeconds;

    public static ScheduleManager getInstance() {
        if (instance == null) {
            instance = new ScheduleManager();
        }
        return instance;
    }

    /**
     * Reads the URL and the interval once, at construction.
     */
    public ScheduleManager() {
        items = new HashMap<>();
        scheduleUrl = ApiConfig.getTicketsAvailabilityUrl();
        lastFetchTime = -1;
        refreshIntervalSeconds = AppSettings.getScheduleRefreshIntervalSeconds();
    }

    public ScheduleItem getItem(String code) {
        return items.get(code);
    }

    /**
     * Refresh schedule items
     */
    public void refresh() {

        // A null URL from ApiConfig turns refresh into a no-op.
        if (scheduleUrl == null) {
            // Nothing to do here
            return;
        }

        // shouldRefresh sets lastFetchTime when it returns true, so the interval counts from the
        // start of the request, and a failed request still waits the full interval.
        if (shouldRefresh()) {
            ApiRequest.create(Controller.getContext(), scheduleUrl)
                    .useGet()
                    .setDeprecatedObjectCallback((success, data) -> {

                        // A failed or empty response keeps the old items.
                        if (success && data != null) {
                            final JSONArray schedule = data.optJSONArray("schedule");
                            if (schedule != null) {

                                final HashMap<String, ScheduleItem> parsed = new HashMap<>();

                                for (int i=0;i<schedule.length();i++) {
                                    try {
                                        JSONObject scheduleItemJson = schedule.getJSONObject(i);
                                        String id = scheduleItemJson.getString("id");
                                        String imageURL = scheduleItemJson.getString("detail_picture_url");
                                        String title = scheduleItemJson.getString("title");
                                        String color = scheduleItemJson.getString("color");
                                        String link = scheduleItemJson.getString("url");


                                        // Color.parseColor throws IllegalArgumentException for an
                                        // unknown color; the catch below drops only that entry.
                                        int parsedColor = Color.parseColor(color);

                                        parsed.put(id, new ScheduleItem(imageURL, title, parsedColor, link));

                                    } catch (JSONException | IllegalArgumentException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // The swap and the event both happen on the main thread, after
                                // parsing has finished off it.
                                AppUtil.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Move the processed to hashmap items
                                        items =  parsed;
                                        Logger.post(new TicketUpdateEvent());
                                    }
                                });

                            }
                        }
                    })
                    .execute();
        }
    }

    /**
     * Determines whether more than refreshIntervalSeconds have passed since the last fetch
     * @return true if we are supposed to refresh
     */
    private boolean shouldRefresh() {
        boolean shouldRefresh = false;

        // Get the time
        long currentTime = System.currentTimeMillis();

        // Determine whether it is time to refresh (to avoid refreshing too much)
        final long diffSeconds = (currentTime - lastFetchTime);

        if (diffSeconds > (refreshIntervalSeconds * 1000)) {
            shouldRefresh = true;
            lastFetchTime = currentTime;
        } else {
            shouldRefresh = false;
        }
        return shouldRefresh;
    }
}
