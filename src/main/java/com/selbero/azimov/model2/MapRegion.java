package com.selbero.azimov.model2;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.config.AppSettings;
import com.selbero.azimov.fragments.MapFragment;
import com.selbero.azimov.model.MapType;
import com.selbero.azimov.services.MapTileDownloader;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.ColumnProjection;
import com.selbero.azimov.util.CursorUtils;
import com.selbero.azimov.util.DbHelper;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.MapFeatures;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlStatement;

import java.io.IOException;
import java.io.InputStream;

import net.sqlcipher.SQLException;

/**
 * Map region rows and the currently selected map region
 */
public class MapRegion extends DataObject {

    /**
     * Serial number of the map that is currently selected
     *
     * @return long stored serial value, or the serial of the first map (-1 if there is none)
     */
    public static long getSelectedSerial() {
        // try and get stored region id
        final Preferences prefs = Preferences.getInstance();
        // The contains check keeps the 0 default from being returned. A stored serial is used even
        // if no row has it any more.
        if (prefs.contains("map_region_serial")) {
            return prefs.getLong("map_region_serial", 0L);
        }
        // get first region in the database
        return getFirstSerial();
    }

    /**
     * Change the selected region
     *
     * @param serial
     */
    public static void setSelectedSerial(long serial) {
        Preferences.getInstance().putLong("map_region_serial", serial);
    }

    public static boolean hasMeridianMap(long mapSerial) {
        String meridianId = null;
        Cursor cursor = getRegionCursor(mapSerial);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int col = cursor.getColumnIndex("map_region.meridian_map_id");
                // getColumnIndex gives -1 when the Meridian column was not added to the
                // projection.
                if (col > 0) {
                    meridianId = cursor.getString(col);
                }
            }
            cursor.close();
        }
        // An id of one character or less counts as no map.
        return meridianId != null && meridianId.length() > 1;
    }

    public static String getSelectedTilesUrl() {
        return getTilesUrl(getSelectedSerial());
    }

    public static boolean isSelectedOceanMap() {
        return isOceanMap(getSelectedSerial());
    }

    public static boolean isOceanMap(long mapSerial) {
        String value = getRegionString(mapSerial, "map_region.ocean_map");
        // Only the exact text "1" marks an ocean map.
        return "1".equals(value);
    }

    /**
     * Get the count of map rows in the database
     *
     * @return int count of rows
     */
    public static int countMapRegions() {
        Cursor cursor = getRegionsCursor();
        if (cursor == null) {
            return 0;
        }
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Get the serial of the first map in the database
     *
     * @return long
     */
    public static long getFirstSerial() {

        long serial = -1L;
        Cursor cursor = getRegionsCursor();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int serialColumn = COLUMNS.indexOf("_id");
                serial = cursor.getLong(serialColumn);
            }
            cursor.close();
        }
        return serial;

    }

    /**
     * Query of the maps shown in the main map list
     *
     * @return
     */
    public static SqlStatement mainMapsQuery() {

        SqlStatement select = new SqlStatement();
        // Must run before COLUMNS.toSql(), so the projection used for cursor positions includes the
        // deep-map columns.
        ensureDeepMapColumns();
        select.append("SELECT " + COLUMNS.toSql() + " FROM map_region" + " WHERE map_region.show_main_map=1" +
                " ORDER BY map_region.sort_order, map_region.name, map_region.subtitle");
        return select;
    }

    /**
     * Appends to the shared static projection, which changes the column list for every later
     * query.
     */
    public static void ensureDeepMapColumns() {
        if (MapFeatures.getInstance().isDeepMapEnabled()) {
            COLUMNS.add("map_region.is_deep_map");
            COLUMNS.add("map_region.deep_map_centre_id");
            if (MapFeatures.getInstance().isMeridianEnabled()) {
                COLUMNS.add("map_region.meridian_map_id");
            }
        }
    }

    public static SqlStatement singleRegionQuery(long mapRegion) {

        SqlStatement select = new SqlStatement();

        ensureDeepMapColumns();
        // Limited to main-list regions, so a serial with show_main_map other than 1 returns no
        // row.
        select.append("SELECT " + COLUMNS.toSql() + " FROM map_region" + " WHERE map_region.show_main_map=1 AND serial=" + mapRegion);

        return select;

    }

    /**
     * Get an adapter of 'main' maps, IE the ones marked as using in the central map list
     */
    public static SqlCursorLoader createMainMapsAdapter(Context context) {

        SqlStatement select = mainMapsQuery();
        return new SqlCursorLoader(context, select);

    }

    /**
     * Get the region serial for a particular venue
     *
     * @param venueSerial
     * @return
     */
    public static long getSerialFromVenue(long venueSerial) {

        DbHelper database = Database.getOpenDatabase();
        if (database == null) return -1L;
        long regionSerial = -1L;

        Cursor cursor = null;
        try {
            // Uses the first link row only. Gives -1 when there is no link, no database, or an SQL
            // error.
            cursor = database.rawQuery("SELECT map_region FROM venue_map_region_links WHERE venue=" + venueSerial);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    regionSerial = cursor.getLong(0);
                }
            }
        } catch (SQLException e) {
            Logger.error("MapRegion", "getMapRegionSerialFromVenueSerial", e);
        } finally {
            CursorUtils.closeQuietly(cursor);
        }

        return regionSerial;

    }

    /**
     * Gives null on an SQL error. Callers must check for null and close the cursor.
     */
    public static Cursor getRegionCursor(long serial) {

        Cursor cursor = null;

        try {
            SqlStatement select = singleRegionQuery(serial);
            cursor = Database.getOpenDatabase().runQuery(select);
        } catch (SQLException e) {
            Logger.error("MapRegion", "getMapRegionCursor", e);
        }

        return cursor;

    }

    public static String getRegionsQueryForVenue(long venue) {

        ensureDeepMapColumns();
        return "SELECT " + COLUMNS.toSql() + " FROM map_region" +
                " JOIN  venue_map_region_links ON venue_map_region_links.map_region = serial" +
                " WHERE map_region.show_main_map=1 AND " +
                " venue_map_region_links.venue = " + venue;

    }

    public static Cursor getRegionsCursor() {

        Cursor cursor = null;

        try {
            SqlStatement select = mainMapsQuery();
            cursor = Database.getOpenDatabase().rawQuery(select.getSql());
        } catch (SQLException e) {
            Logger.error("MapRegion", "getMapRegionsCursor", e);
        }

        return cursor;

    }

    /**
     * Get map region from venue serial
     * Get map tiles url from map region serial
     *
     * @param venueSerial
     * @return
     */
    public static String getTilesUrlForVenue(long venueSerial) {

        // get map region serial
        long mapSerial = getSerialFromVenue(venueSerial);

        // lookup tiles url from db
        return getTilesUrl(mapSerial);

    }

    /**
     * Get tiles url from map serial
     *
     * @param serial
     * @return
     */
    public static String getTilesUrl(long serial) {
        return getRegionString(serial, "tiles_url");
    }

    /**
     * Get a string column for a map region
     *
     * @param mapSerial Serial of the map to get the row for
     * @param qualified Column name as 'table.column' which uniquely identifies the column
     * @return String value, or null if the value could not be found
     */
    public static String getRegionString(long mapSerial, String qualified) {

        String value = null;
        // callers also name a column alone ("tiles_url"), which COLUMNS holds qualified
        qualified = qualified.contains(".") ? qualified : "map_region." + qualified;

        // The name must match an entry of COLUMNS, because its position there is used as the
        // cursor column index. Any other name gives null without a query.
        if (COLUMNS.indexOf(qualified) > -1) {
            Cursor cursor = null;
            SqlStatement select;

            try {
                select = singleRegionQuery(mapSerial);
                cursor = Database.getOpenDatabase().runQuery(select);
                if (cursor.moveToFirst()) {
                    value = cursor.getString(COLUMNS.indexOf(qualified));
                }
            } catch (SQLException sqe) {
                Logger.error("MapRegion", "getMapRegionString", sqe);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return value;
    }

    public static String getTitle() {
        long serial = getSelectedSerial();
        String title = getRegionString(serial, "name");
        String subtitle = getRegionString(serial, "subtitle");
        if (!TextUtils.isEmpty(subtitle)) {
            // An en dash joins the two, e.g. "Hall A – Level 2".
            title = title + " \u2013 " + subtitle;
        }
        return title;
    }

    /**
     * Try and get an overlay URL for a map in the database based on the name of the packaged map
     * Packaged maps are stored in the 'assets/overlays' directory in the APK
     *
     * @param packageName Name of the map file packaged in the APK to check for
     * @return the tiles url of the first map region matching the name, or null otherwise
     */
    public static String getOverlayUrlForPackage(String packageName) {

        String url = null;

        SqlStatement select;
        Cursor cursor = null;

        try {
            select = new SqlStatement();
            // Matches tiles URLs that contain the name followed by a dot, e.g. "hall" matches
            // ".../hall.zip". Returns the first match only.
            select.append("SELECT tiles_url FROM map_region WHERE tiles_url LIKE '%" + packageName + ".%'");
            cursor = Database.getOpenDatabase().runQuery(select);
            if (cursor.moveToFirst()) {
                url = cursor.getString(0);
            }
        } catch (SQLException sqe) {
            Logger.error("MapRegion", "getOverlayUrlFromPackagedMapName", sqe);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return url;

    }

    /**
     * Check if a map region with the given tiles URL has a equivalent packaged map
     *
     * @param context Android context
     * @param url     URL to check
     * @return True if a packaged map overlay can be found, or false otherwise, or if there is a problem
     */
    public static boolean isPackagedMap(Context context, String url) {

        boolean packaged = false;

        if (url != null) {

            AssetManager assetManager;
            assetManager = context.getAssets();

            try {
                String[] packagedFiles = assetManager.list("overlays");
                for (String filename : packagedFiles) {
                    // Packaged overlay files end in ".mp3". Stripping it gives the name to look
                    // up, e.g. "hall.mp3" becomes "hall".
                    filename = filename.replace(".mp3", "");
                    String overlay = getOverlayUrlForPackage(filename);
                    // The loop continues after a match. The result is true if any packaged file
                    // maps to this URL.
                    if (!TextUtils.isEmpty(overlay) && overlay.equals(url)) {
                        packaged = true;
                    }
                }

            } catch (IOException e) {
                Logger.error("MapRegion.isMapRegionPackaged()", "Failed to check assets overlays", e);
            }
        }
        return packaged;

    }

    public static void copyOverlaysToDevice(Context context) {
        // bypass if the platform does not support GL2
        if (!AppUtil.supportsOpenGlEs2(context)) {
            return;
        }
        // The copied flag limits the asset copy to one run per preference store. The copying flag
        // stops a second call from starting while one is in progress.
        if (AppSettings.isOverlayCopyEnabled() && !areOverlaysCopied() && !isOverlayCopying()) {
            // mark the copy as in progress
            setOverlayCopying(true);
            AssetManager assetManager = context.getAssets();
            try {
                String[] packagedFiles = assetManager.list("overlays");
                for (String assetFile : packagedFiles) {
                    String key = assetFile.replace(".mp3", "");
                    String overlayUrl = getOverlayUrlForPackage(key);
                    if (!TextUtils.isEmpty(overlayUrl)) {
                        InputStream inputStream = assetManager.open("overlays/" + assetFile);
                        MapTileDownloader.extractOverlay(context, inputStream, 0L, null, overlayUrl);
                        // Each extracted overlay posts a refresh so a visible map picks it up.
                        com.selbero.azimov.model2.logging.Logger.post(new MapFragment.MapRefreshEvent(overlayUrl));
                    }
                }
            } catch (IOException e) {
                Logger.error("MapRegion.copyOverlaysToDevice()", "Failed to copy assets overlays", e);
            }
            setOverlayCopying(false);
            // Marked as copied after the loop even if listing or opening assets threw.
            markOverlaysCopied();
        }
        // dispatch all map overlays to the downloader if enabled
        if (AppSettings.isOverlayDownloadEnabled()) {
            Cursor c = getRegionsCursor();
            if (c != null) {
                while (c.moveToNext()) {
                    String tilesUrl = c.getString(c.getColumnIndex("map_region.tiles_url"));
                    MapTileDownloader.download(context, tilesUrl, null);
                }
                c.close();
            }
        }
    }

    private static void setOverlayCopying(boolean value) {
        Preferences.getInstance().putBoolean("com.selbero.azimov.model.Model.PREF_OVERLAY_FILES_COPYING", value);
    }

    public static boolean isOverlayCopying() {
        return Preferences.getInstance().getBoolean("com.selbero.azimov.model.Model.PREF_OVERLAY_FILES_COPYING", false);
    }

    private static boolean areOverlaysCopied() {
        return Preferences.getInstance().getBoolean("com.selbero.azimov.model.Model.PREF_OVERLAY_FILES_COPIED", false);
    }

    private static void markOverlaysCopied() {
        Preferences.getInstance().putBoolean("com.selbero.azimov.model.Model.PREF_OVERLAY_FILES_COPIED", true);
    }

    public static boolean hasDeepMapSupport() {
        return DbHelper.fieldExists(Database.getOpenDatabase(), "map_region", "map_region.is_deep_map");
    }

    public static boolean hasMeridianColumn() {
        return DbHelper.fieldExists(Database.getOpenDatabase(), "map_region", "map_region.meridian_map_id");
    }

    public static MapType getMapType() {
        MapType type = MapType.gmap;
        if (MapFeatures.getInstance().isDeepMapEnabled()) {
            long serial = getSelectedSerial();
            String deep = getRegionString(serial, "map_region.is_deep_map");
            // The Meridian id is only checked when the column exists, since the query for it would
            // otherwise fail.
            boolean meridian = hasMeridianColumn() ? hasMeridianMap(serial) : false;
            if ("1".equals(deep) || meridian) {
                type = MapType.deepMap;
            }
        }
        return type;
    }

    /**
     * The entry order sets the cursor column positions. ensureDeepMapColumns may append more
     * entries at runtime.
     */
    public static final ColumnProjection COLUMNS = new ColumnProjection(
            "map_region.serial _id",
            "map_region.name",
            "map_region.tiles_url",
            "map_region.gps_lat",
            "map_region.gps_long",
            "map_region.zoom_level",
            "map_region.show_main_map",
            "map_region.min_zoom",
            "map_region.max_zoom",
            "map_region.sort_order",
            "map_region.subtitle",
            "map_region.ocean_map"
    );

    @Override
    protected void loadFields() {

    }

    @Override
    public String getTableName() {
        return "map_region";
    }

}
