/*
 * Builds the list of profile tiles from a JSON array in the app settings. When that setting is
 * empty or fails to parse, it falls back to a fixed default set. getProfileTiles drives the flow,
 * calling parseTile on each array entry and keeping the tiles that report themselves available.
 * parseTile takes a tile type from its type field or infers it from the link, then applies colour,
 * icon, login flag and size. In both paths, height and column span default to theme values, and
 * createBarcodeTile is a hook that subclasses can override.
 */
package com.selbero.azimov.factory;

import android.content.Context;
import android.text.TextUtils;

import com.pritelor.config.AppSettings;
import com.google.zxing.BarcodeFormat;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model2.tiles.ProfileTile;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.model2.tiles.BarcodeTile;
import com.selbero.azimov.model2.tiles.InboxTile;
import com.selbero.azimov.model2.tiles.LeadsTile;
import com.selbero.azimov.model2.tiles.NewLeadTile;
import com.selbero.azimov.model2.tiles.NotesTile;
import com.selbero.azimov.model2.tiles.RolesTile;
import com.selbero.azimov.model2.tiles.SettingsTile;
import com.selbero.azimov.model2.tiles.WebsiteTile;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileTileFactory implements ProfileTileProvider {

    protected List<ProfileTile> createDefaultTiles() {
        // Theme values, falling back to one column and a height of 130 when the theme has none.
        final int defaultColSpan = ThemeManager.getInt("my_profile_tile_default_tile_col_span", 1);
        final int defaultHeight = ThemeManager.getInt("my_profile_tile_default_tile_height", 130);

        Context context = Controller.getAppContext();

        List<ProfileTile> tiles = new ArrayList<>();

        tiles.add(new NewLeadTile(context.getString(R.string.attendee_my_profile_add_lead)));
        tiles.add(new LeadsTile(context.getString(R.string.attendee_my_profile_leads)));
        tiles.add(new NotesTile(context.getString(R.string.attendee_my_profile_notes)));
        tiles.add(new InboxTile(context.getString(R.string.attendee_my_profile_inbox)));

        boolean showSettings = AppSettings.isSettingsTileEnabled();
        boolean isSettingsInTab = AppSettings.isSettingsInTab();
        // The settings tile is added only when it is enabled and not already shown as a tab.
        if (showSettings && !isSettingsInTab) {
            tiles.add(new SettingsTile(context.getString(R.string.attendee_my_profile_settings)));
        }

        List<ProfileTile> visibleTiles = new ArrayList<>();

        // Size is set on every tile, but only tiles available in the application context are
        // returned.
        for (ProfileTile tile : tiles) {
            if (tile.isAvailable(context)) {
                visibleTiles.add(tile);
            }

            tile.setHeight(defaultHeight);
            tile.setColumnSpan(defaultColSpan);
        }

        return visibleTiles;
    }

    @Override
    public List<ProfileTile> getProfileTiles() {
        String json = AppSettings.getProfileTilesJson();

        List<ProfileTile> result = null;
        if (!TextUtils.isEmpty(json)) {
            List<ProfileTile> tileList = new ArrayList<>();
            try {
                JSONArray tilesJson = new JSONArray(json);
                for (int i = 0; i < tilesJson.length(); i++) {
                    ProfileTile tile = parseTile(tilesJson.getJSONObject(i));
                    // Null tiles, such as a website tile with no link, are skipped. Availability
                    // here is checked against the current activity, not the application context.
                    if (tile != null && tile.isAvailable(Controller.getCurrentActivity())) {
                        tileList.add(tile);
                    }
                }
                result = tileList;
            } catch (JSONException ex) {
                // One malformed entry discards the whole list, including tiles already parsed, and
                // the defaults are used instead.
                Logger.error("ProfileTileFactory", "getMyProfileTiles", ex);
            }
        }
        // A valid array whose tiles are all unavailable still returns an empty list rather than
        // the defaults, because result is non-null.
        return result == null ? createDefaultTiles() : result;
    }

    protected ProfileTile parseTile(JSONObject tileJson) throws JSONException {
        final int defaultColSpan = ThemeManager.getInt("my_profile_tile_default_tile_col_span", 1);
        final int defaultHeight = ThemeManager.getInt("my_profile_tile_default_tile_height", 130);

        ProfileTile tile;
        // optString returns an empty string for a missing key.
        String title = tileJson.optString("title");

        TileType type = null;
        String typeToken = tileJson.optString("type");
        if (typeToken != null) {
            try {
                // Locale.ROOT keeps the uppercase conversion independent of the device language,
                // so "barcode_viewer" maps to BARCODE_VIEWER. An unknown or empty token leaves
                // type null.
                type = TileType.valueOf(typeToken.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException ex) {
                /* ignore */
            }
        }

        String url = tileJson.optString("link_url");
        // link_url wins over url when both are present.
        if (TextUtils.isEmpty(url)) url = tileJson.optString("url");

        // Without a valid type, the link decides. "/barcode_viewer?barcode_format=QR_CODE" matches
        // by prefix and gives BARCODE_VIEWER, the other routes need an exact match, and any other
        // link, even an empty one, gives WEBSITE.
        if (type == null && url != null) {
            if (url.equals("/inbox")) {
                type = TileType.INBOX;
            } else if (url.equals("/notes")) {
                type = TileType.NOTES;
            } else if (url.equals("/qr_viewer")) {
                Logger.logIfDatePassed("ProfileTileFactory", "2016-10-26", "Type.QR_VIEWER should be replaced by " +
                    "Type.BARCODE_VIEWER now");
                type = TileType.QR_VIEWER;
            } else if (url.startsWith("/barcode_viewer")) {
                type = TileType.BARCODE_VIEWER;
            } else if (url.equals("/settings")) {
                type = TileType.SETTINGS;
            } else {
                type = TileType.WEBSITE;
            }
        }

        if (type == null) {
            Logger.error("ProfileTileFactory", "Invalid profile tile type: " + typeToken);
            return null;
        }

        switch (type) {
            case NOTES:
                tile = new NotesTile(title);
                break;
            case LEAD_ADD:
                tile = new NewLeadTile(title);
                break;
            case LEAD_LIST:
                tile = new LeadsTile(title);
                break;
            case INBOX:
                tile = new InboxTile(title);
                break;
            case SETTINGS:
                tile = new SettingsTile(title);
                break;
            case QR_VIEWER:
                Logger.logIfDatePassed("ProfileTileFactory", "2016-10-26", "Type.QR_VIEWER should be replaced by " +
                    "Type.BARCODE_VIEWER now");
                // The QR type becomes a barcode tile whose link fixes the QR_CODE format at 512 by
                // 512.
                tile = createBarcodeTile(title, "/barcode_viewer?barcode_format=" + BarcodeFormat.QR_CODE + "&width=512&height=512");
                break;
            case BARCODE_CODE_39:
                Logger.logIfDatePassed("ProfileTileFactory", "2016-10-26", "Type.BARCODE_CODE_39 should be replaced by " +
                        "Type.BARCODE_VIEWER now");
                // Likewise, CODE_39 becomes a barcode link sized 512 by 256.
                tile = createBarcodeTile(title, "/barcode_viewer?barcode_format=" + BarcodeFormat.CODE_39 + "&width=512&height=256");
                break;
            case BARCODE_VIEWER:
                // Uses the link from the JSON unchanged, query parameters included.
                tile = createBarcodeTile(title, url);
                break;
            case WEBSITE:
                // A website tile without a link returns null, which getProfileTiles skips. This
                // also covers entries with neither type nor link.
                if (TextUtils.isEmpty(url)) return null;
                tile = new WebsiteTile(title, url);
                break;
            case ROLES:
                tile = new RolesTile(title);
                break;
            default:
                tile = null;
        }

        String titleColor = tileJson.optString("titleColor");
        if (!TextUtils.isEmpty(titleColor)) {
            // A colour that ViewUtils cannot parse leaves the tile's colour untouched.
            Integer tileColor = ViewUtils.parseHexColor(titleColor);
            if (tileColor != null) {
                tile.setColor(tileColor);
            }
        }

        String thumb = tileJson.optString("thumb-android");
        if (!TextUtils.isEmpty(thumb)) {
            tile.setIconName(thumb);
        }

        boolean needsLogin;
        // Accepts needs_login as a JSON boolean, or failing that as an integer where only 1 means
        // true. A missing key or any other value gives false, and the result is passed to
        // setEnabled.
        try {
            needsLogin = tileJson.getBoolean("needs_login");
        } catch (JSONException ex) {
            needsLogin = tileJson.optInt("needs_login", 0) == 1;
        }
        tile.setEnabled(needsLogin);

        // A missing height or column_span falls back to the theme defaults read at the top.
        tile.setHeight(tileJson.optInt("height", defaultHeight));
        tile.setColumnSpan(tileJson.optInt("column_span", defaultColSpan));

        return tile;
    }

    /**
     * Override point for barcode tiles, used by the QR and CODE_39 types as well as
     * BARCODE_VIEWER.
     */
    protected BarcodeTile createBarcodeTile(String title, String url) {
        return new BarcodeTile(title, url);
    }

    /**
     * Matched against the type field after uppercasing, so the JSON may use any case.
     */
    public enum TileType {
        LEAD_LIST, LEAD_ADD, NOTES, INBOX, SETTINGS, WEBSITE, BARCODE_VIEWER, QR_VIEWER, BARCODE_CODE_39, ROLES,
    }
}
