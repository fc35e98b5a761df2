/*
 * Static accessors for event information, sharing texts, interstitial and banner settings,
 * analytics codes and location, each reading one Settings key. Keys mix the INFO_ and info_
 * prefixes. Most string getters fall back to an empty string, a few pass no default, and the
 * numeric ones supply fixed defaults.
 */
package com.pritelor.config;

import android.graphics.Bitmap;

import com.selbero.azimov.R;
import com.selbero.azimov.Settings;

public class InfoConfig {

    public static String getGoogleAnalyticsCode() {
        // The default here is a string resource id, not literal text as in the other string
        // getters.
        return Settings.getString("INFO_google_analytics_application_code",
                R.string.UA_number);
    }

    public static String getEventName() {
        return Settings.getString("INFO_event_name", "");
    }

    public static Bitmap getInterstitialPictureIpad(int element, int index) {
        // Reads a bitmap from this key for the given element and index; both are passed to
        // Settings.getBitmap unchanged.
        return Settings.getBitmap("INFO_interstitial_picture_ipad", element, index);
    }

    public static Bitmap getInterstitialPictureTall(int element, int index) {
        return Settings.getBitmap("INFO_interstitial_picture_tall", element, index);
    }

    public static boolean hasInterstitialPictureTall() {
        // Reads the same key as getInterstitialPictureTall, but as a boolean that is false when
        // the key is unset.
        return Settings.getBoolean("INFO_interstitial_picture_tall", false);
    }

    public static int getInterstitialIntervalHours() {
        // Defaults to 4. getBannerAdDurationSecs and getInterstitialDurationSecs supply defaults
        // of 5 and 2 in the same way.
        return Settings.getInteger("INFO_interstitial_interval_hours", 4);
    }

    public static double getGpsLat() {
        // Both coordinates default to 0.0, so an unset location reads as latitude 0, longitude 0
        // and not as missing.
        return Settings.getDouble("INFO_gps_lat", 0.0);
    }

    public static double getGpsLong() {
        return Settings.getDouble("INFO_gps_long", 0.0);
    }

    public static String getWebvcWebsiteUrl() {
        return Settings.getString("INFO_webvc_website_url", "");
    }

    public static String getFeedbackBody() {
        return Settings.getString("info_info_feedback_body", "");
    }

    public static String getFeedbackSubject() {
        return Settings.getString("info_info_feedback_subject", "");
    }

    public static int getBannerAdDurationSecs() {
        return Settings.getInteger("info_banner_ad_duration_secs", 5);
    }

    public static String getTellAFriendFacebookBody() {
        return Settings.getString("info_info_tellafriend_facebook_body", "");
    }

    public static String getTellAFriendFacebookSubject() {
        return Settings.getString("info_info_tellafriend_facebook_subject", "");
    }

    public static int getInterstitialDurationSecs() {
        return Settings.getInteger("info_interstitial_duration_secs", 2);
    }

    public static String getTellAFriendBody() {
        return Settings.getString("info_info_tellafriend_body", "");
    }

    public static String getTellAFriendSubject() {
        return Settings.getString("info_info_tellafriend_subject", "");
    }

    public static String getWebsiteUrl() {
        return Settings.getString("info_info_website_url", "");
    }

    public static String getGoogleAnalyticsMobileCode() {
        return Settings.getString("INFO_google_analytics_mobile_application_code");
    }

    public static String getShareScheduleInviteUrl() {
        // The default is a template containing the {:INFO_pid:} token, and this getter returns it
        // without substituting anything.
        return Settings.getString("INFO_share_my_schedule_invite_url",
                "http://live.app.example/app/{:INFO_pid:}");
    }

    public static String getInterstitialPictureLocal() {
        return Settings.getString("INFO_interstitial_picture_local");
    }

    public static String getInterstitialPictureLink() {
        return Settings.getString("INFO_interstitial_picture_link");
    }

    public static String getTellAFriendTwitter() {
        return Settings.getString("INFO_info_tellafriend_twitter");
    }

    public static String getInfoText() {
        return Settings.getString("info_info_text");
    }

    public static String getFeedbackEmail() {
        return Settings.getString("info_info_feedback_email");
    }
}
