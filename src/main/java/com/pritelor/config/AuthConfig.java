/*
 * Static accessors for authentication credentials and host overrides. Each reads one Settings key
 * with no default, except getSsoPrefix, which reads the sso_prefix string resource through the
 * application context held by Controller.
 */
package com.pritelor.config;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;

public class AuthConfig {

    public static String getInstagramClientId() {
        return Settings.getString("AUTH_instagram_client_id");
    }

    public static String getInstagramClientSecret() {
        return Settings.getString("AUTH_instagram_client_secret");
    }

    public static String getInstagramRedirectUri() {
        return Settings.getString("AUTH_instagram_redirect_uri");
    }

    public static String getLinkedinKey() {
        return Settings.getString("AUTH_linkedin_key");
    }

    public static String getLinkedinSecret() {
        return Settings.getString("AUTH_linkedin_secret");
    }

    public static String getSsoPrefix() {
        // Unlike the other getters this goes through the Android resource system and not through
        // Settings, so its value is fixed in the built resources.
        return Controller.getAppContext()
                .getString(R.string.sso_prefix);
    }

    public static String getCustomApiHost() {
        return Settings.getString("AUTH_custom_api_host");
    }

    public static String getCustomWebHost() {
        return Settings.getString("AUTH_custom_web_host");
    }

    public static String getCustomWebHost2() {
        return Settings.getString("AUTH_custom_web_host_2");
    }
}
