/*
 * Static accessors for API settings, each reading one Settings key, with a default for some of
 * them. getUploadImageUrl chains two keys: API_url_upload_image, then CONFIG_psn_image_upload_url,
 * then a built-in URL.
 */
package com.pritelor.config;

import com.selbero.azimov.Settings;

public class ApiConfig {

    public static String getInstagramHashtag() {
        return Settings.getString("API_instagram_hashtag", null);
    }

    public static int getShareFrequencySecs() {
        // Interval in seconds, 60 when the key is unset.
        return Settings.getInteger("API_share_my_sched_frequency_secs", 60);
    }

    public static String getTicketsAvailabilityUrl() {
        return Settings.getString("API_url_tickets_availability");
    }

    public static String getSeatsUrl() {
        return Settings.getString("API_get_seats_url");
    }

    public static String getRegisterSessionsUrl() {
        return Settings.getString("API_register_for_sessions_url");
    }

    public static String getUploadImageUrl() {
        return Settings.getString("API_url_upload_image",
                Settings.getString("CONFIG_psn_image_upload_url", "https://util.vendor.example/proxy/image"));
    }
}
