/*
 * Fills {:...:} placeholders in a URL with user, session and host values taken from the attendee
 * API, the product, external preferences and auth config. buildReplacements applies each token in
 * turn through replaceToken, which inserts a non-empty value or else removes the query parameter
 * holding the token. resolvePlaceholders then strips any placeholders still left.
 * buildReplacements and replaceToken are protected, so subclasses can change which values go in.
 */
package com.selbero.azimov.util;

import android.content.Context;
import android.net.Uri;

import com.pritelor.config.AuthConfig;
import com.pritelor.core.product.Product;
import com.selbero.azimov.model2.Attendee2;
import com.selbero.azimov.interfaces.PreferenceStore;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.SyncUserPrefs;

import java.util.Set;

/**
 * Replace remote resource tokens
 */
public class TokenReplacer {

    /**
     * Get replaced replacements
     */
    public final String resolvePlaceholders(Context context, String url) {
        return stripPlaceholders(buildReplacements(context, url));
    }

    /**
     * Get the remote resource tokens
     */
    protected String buildReplacements(Context context, String url) {

        // Get the sso userid
        final String ssoId = Product.getInstance().getExternalUserId();

        // Get the azimov id if valid
        long azimovId = AttendeeApi.getInstance().getAttendeeId();
        // An attendee id of -1 becomes null, so replaceToken drops the {:user.Id:} query parameter
        // instead of inserting "-1".
        String azimovIdStr = azimovId == -1 ? null : Long.toString(azimovId);

        // Get the attendee
        Attendee2 attendee = AttendeeApi.getInstance().getCurrentAttendee();
        PreferenceStore pf = SyncUserPrefs.getExternalPrefs();

        // Do replacements
        url = replaceToken(url, "{:user.Id:}", azimovIdStr);
        url = replaceToken(url, "{:user.name:}", attendee == null ? null : attendee.getName());
        url = replaceToken(url, "{:user.picture_url:}", attendee == null ? null : attendee.getPictureUrl());
        // When the key is absent, this token never reaches replaceToken, so its parameter is kept
        // and stripPlaceholders later blanks only the token: "u={:user.user_name:}" becomes "u=".
        if (pf.contains("Sync_username")) {
            url = replaceToken(url, "{:user.user_name:}", pf.getString("Sync_username", ""));
        }
        url = replaceToken(url, "{:user.original_serial:}", AttendeeApi.getInstance().getOriginalSerial());
        url = replaceToken(url, "{:client_auth_token:}", Product.getInstance().getExternalToken());
        url = replaceToken(url, "{:client_auth_user_id:}", Product.getInstance().getExternalUserId());

        // User profile
        url = replaceToken(url, "{:auth.custom.sso_id:}", ssoId);
        url = replaceToken(url, "{:auth.custom.access_token:}", Product.getInstance().getExternalToken());
        url = replaceToken(url, "{:auth.custom.email:}", SyncUserPrefs.getExternalPrefs().getString("external_user_profile_email", null));
        url = replaceToken(url, "{:auth.custom.sso_token:}", SyncUserPrefs.getExternalPrefs().getString("external_token", null));
        url = replaceToken(url, "{:auth.custom.host:}", AuthConfig.getCustomApiHost());
        url = replaceToken(url, "{:auth.custom.web_host:}", AuthConfig.getCustomWebHost());
        url = replaceToken(url, "{:auth.custom.web_host_2:}", AuthConfig.getCustomWebHost2());

        // Replace the user id token again
        url = replaceToken(url, "{:user.Id:}", azimovIdStr);

        // Other
        url = replaceToken(url, "{:user.rsvp_token:}", SyncUserPrefs.getUserData("rsvp_token"));

        return url;
    }

    /**
     * Strip the placeholders from the URL
     */
    private String stripPlaceholders(String str) {
        // Removes leftover tokens made of word parts joined by '.' or '|', such as
        // "{:user.unknown:}", and leaves the text around them in place.
        return str.replaceAll("\\{:(\\w+[\\.\\|]?\\w*)+:\\}", "");
    }

    /**
     * Replace the given token with the value
     */
    protected String replaceToken(String url, String token, String value) {
        if (url.contains(token)) {
            if (AppUtil.isNotEmpty(value)) {
                url = url.replace(token, value);
            } else {
                url = removeQueryParam(url, token);
            }
        }
        return url;
    }

    /**
     * Remove the query parameter whose value is the given token
     */
    private String removeQueryParam(String url, String token) {
        Uri uri = Uri.parse(url);
        Set<String> params = uri.getQueryParameterNames();
        if (params == null || params.isEmpty()) {
            return url;
        } else {
            // Find keys for token value and remove the key condition
            for (String key : params) {
                // Get the value for the key
                String val = uri.getQueryParameter(key);
                // The value is the decoded parameter value, so only a parameter whose whole value
                // is the token matches; a token inside a longer value or in the path leaves the
                // URL unchanged here.
                if (val != null && val.equals(token)) {
                    // Remove using normal/question mark variant first
                    String withAnd = "&" + key + "=" + token;
                    String withQuestion = "?" + key + "=" + token;
                    // For "h?a={:user.Id:}&b=1" the first replace gives "h?b=1"; for
                    // "h?b=1&a={:user.Id:}" the "&" form gives "h?b=1"; a sole "h?a={:user.Id:}"
                    // becomes "h".
                    url = url.replace(withQuestion + "&", "?").replace(withAnd, "").replace(withQuestion, "");
                    // Only the first key whose value equals the token is handled.
                    break;
                }
            }
        }
        return url;
    }
}
