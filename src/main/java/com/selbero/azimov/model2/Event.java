package com.selbero.azimov.model2;

import android.database.Cursor;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.services.AttendeeApi;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * An event of the multi-event catalog: one row of the pid table (see PidTable), or one entry of the
 * event list that fills it. It is passed between screens as a Serializable.
 */
public class Event implements Serializable {

    private static final long serialVersionUID = 1L;

    private String pid;
    private String title;
    private String timeStart;
    private String timeStop;
    private String startDateTz;
    private String endDateTz;
    private String tz;
    private String city;
    private String country;
    private double gpsLat;
    private double gpsLng;
    private String pictureUrl;
    private String pictureThumb;
    private String backgroundImageUrl;
    private String description;
    private String website;
    private String venue;
    private int active;
    private String originalId;
    private String originalCode;
    private String registrationLink;
    private String storeLink;
    private int category;
    private String passwordResetPageUrl;
    private String authUrl;
    private String authToken;
    private boolean loginRequired;
    private String extra;
    private boolean magicLinkEnabled;
    private String packageName;
    private String path;

    /**
     * Reads the cursor's current row. Columns the cursor doesn't carry stay null, 0 or false; the
     * pid table's queries leave out category, and it has no package_name or path column.
     */
    public Event(Cursor cursor) {
        pid = getString(cursor, "pid");
        title = getString(cursor, "title");
        timeStart = getString(cursor, "time_start");
        timeStop = getString(cursor, "time_stop");
        startDateTz = getString(cursor, "start_date_tz");
        endDateTz = getString(cursor, "end_date_tz");
        tz = getString(cursor, "tz");
        city = getString(cursor, "city");
        country = getString(cursor, "country");
        gpsLat = getDouble(cursor, "gps_lat");
        gpsLng = getDouble(cursor, "gps_lng");
        pictureUrl = getString(cursor, "picture_url");
        pictureThumb = getString(cursor, "picture_thumb");
        backgroundImageUrl = getString(cursor, "background_image_url");
        description = getString(cursor, "description");
        website = getString(cursor, "website");
        venue = getString(cursor, "venue");
        active = getInt(cursor, "active");
        originalId = getString(cursor, "original_id");
        originalCode = getString(cursor, "original_code");
        registrationLink = getString(cursor, "registration_link");
        storeLink = getString(cursor, "store_link");
        category = getInt(cursor, "category");
        passwordResetPageUrl = getString(cursor, "password_reset_page_url");
        authUrl = getString(cursor, "auth_url");
        authToken = getString(cursor, "auth_token");
        loginRequired = getInt(cursor, "login_required") > 0;
        extra = getString(cursor, "extra");
        magicLinkEnabled = getInt(cursor, "magic_link_enabled") > 0;
        packageName = getString(cursor, "package_name");
        path = getString(cursor, "path");
    }

    /**
     * Reads an entry of the event list, whose keys are the pid table's column names. Absent keys
     * and JSON nulls stay null, 0 or false.
     */
    public Event(JSONObject json) {
        pid = getString(json, "pid");
        title = getString(json, "title");
        timeStart = getString(json, "time_start");
        timeStop = getString(json, "time_stop");
        startDateTz = getString(json, "start_date_tz");
        endDateTz = getString(json, "end_date_tz");
        tz = getString(json, "tz");
        city = getString(json, "city");
        country = getString(json, "country");
        gpsLat = json.optDouble("gps_lat", 0);
        gpsLng = json.optDouble("gps_lng", 0);
        pictureUrl = getString(json, "picture_url");
        pictureThumb = getString(json, "picture_thumb");
        backgroundImageUrl = getString(json, "background_image_url");
        description = getString(json, "description");
        website = getString(json, "website");
        venue = getString(json, "venue");
        active = json.optInt("active", 0);
        originalId = getString(json, "original_id");
        originalCode = getString(json, "original_code");
        registrationLink = getString(json, "registration_link");
        storeLink = getString(json, "store_link");
        category = json.optInt("category", 0);
        passwordResetPageUrl = getString(json, "password_reset_page_url");
        authUrl = getString(json, "auth_url");
        authToken = getString(json, "auth_token");
        // the flags come as booleans or as 0/1
        loginRequired = json.optBoolean("login_required", json.optInt("login_required", 0) > 0);
        extra = getString(json, "extra");
        magicLinkEnabled = json.optBoolean("magic_link_enabled", json.optInt("magic_link_enabled", 0) > 0);
    }

    private static String getString(Cursor cursor, String column) {
        final int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }

    private static int getInt(Cursor cursor, String column) {
        final int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getInt(index);
    }

    private static double getDouble(Cursor cursor, String column) {
        final int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getDouble(index);
    }

    private static String getString(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key);
    }

    /**
     * Asks the user to log in (see AttendeeApi.requireLogin) and runs onLoggedIn once they have.
     * Nothing runs when the login is cancelled or fails.
     */
    public void login(FragmentActivity activity, final Runnable onLoggedIn) {
        AttendeeApi.getInstance().requireLogin(activity, new AttendeeApi.LoginResultListener() {
            @Override
            public void onCancelled() {
            }

            @Override
            public void onResult(boolean isGuest) {
                onLoggedIn.run();
            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * @return the event's pid, which names its database
     */
    public String getPid() {
        return pid;
    }

    public String getTitle() {
        return title;
    }

    /**
     * @return the start as UTC "yyyy-MM-dd HH:mm:ss"
     */
    public String getTimeStart() {
        return timeStart;
    }

    /**
     * @return the end as UTC "yyyy-MM-dd HH:mm:ss"
     */
    public String getTimeStop() {
        return timeStop;
    }

    /**
     * @return the start as ISO 8601 with the event's offset
     */
    public String getStartDateTz() {
        return startDateTz;
    }

    public String getEndDateTz() {
        return endDateTz;
    }

    /**
     * @return the event's time zone id
     */
    public String getTz() {
        return tz;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public double getGpsLat() {
        return gpsLat;
    }

    public double getGpsLng() {
        return gpsLng;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getPictureThumb() {
        return pictureThumb;
    }

    public String getBackgroundImageUrl() {
        return backgroundImageUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getWebsite() {
        return website;
    }

    public String getVenue() {
        return venue;
    }

    /**
     * @return 1 when the event is open, 0 while it is coming soon
     */
    public int getActive() {
        return active;
    }

    public String getOriginalId() {
        return originalId;
    }

    public String getOriginalCode() {
        return originalCode;
    }

    public String getRegistrationLink() {
        return registrationLink;
    }

    public String getStoreLink() {
        return storeLink;
    }

    public int getCategory() {
        return category;
    }

    public String getPasswordResetPageUrl() {
        return passwordResetPageUrl;
    }

    public String getAuthUrl() {
        return authUrl;
    }

    public String getAuthToken() {
        return authToken;
    }

    public boolean isLoginRequired() {
        return loginRequired;
    }

    /**
     * @return the event's extra settings, a JSON text, or null
     */
    public String getExtra() {
        return extra;
    }

    public boolean isMagicLinkEnabled() {
        return magicLinkEnabled;
    }

    /**
     * @return the package of the separate app that holds this event, or null
     */
    public String getPackageName() {
        return packageName;
    }

    public String getPath() {
        return path;
    }
}
