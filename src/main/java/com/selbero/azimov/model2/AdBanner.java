/*
 * Represents one advertising banner row, holding only its serial until loadFields fills its fields
 * from advertising_banners through the HYDRATOR query. getBannersForPage works out a page key from
 * the fragment's navigation argument or its type, then joins advertising_links to build a list of
 * unloaded banners ordered by sort_order or serial. download picks a picture URL for the
 * orientation and either fetches it remotely through ImageUtils or hands a locally stored image to
 * the callback. The pictureUrl field is shared by the hydrator, getPictureUrl and download.
 */
package com.selbero.azimov.model2;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.t.Nav;
import com.selbero.azimov.fragments.AttendeeListFragment2;
import com.selbero.azimov.fragments.CategoryListFragment;
import com.selbero.azimov.fragments.CursorListFragment2;
import com.selbero.azimov.fragments.EventCategoryListFragment;
import com.selbero.azimov.fragments.LoaderListFragment;
import com.selbero.azimov.fragments.MasterListFragment;
import com.selbero.azimov.fragments.NavigationFragment;
import com.selbero.azimov.fragments.SessionListFragment;
import com.selbero.azimov.fragments.VenueCategoryFragment;
import com.selbero.azimov.fragments.VenueListFragment;
import com.selbero.azimov.util.DbHelper;
import com.selbero.azimov.util.ImageUtils;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.resources.ResourceCallback;

import java.util.ArrayList;
import java.util.Date;

import net.sqlcipher.SQLException;

/**
 * Banner image for the Ad
 *
 */
public final class AdBanner extends DataObject implements Downloadable  {

    /**
     * SQL to get the banner information from the database
     */
    private static final CursorQuery HYDRATOR = new CursorQuery("SELECT text, sponsor, link_url, time_start, " +
            "time_stop, gps_lat, gps_long, picture_url  FROM advertising_banners WHERE serial = ?1") {
        @Override
        protected String describe(DataObject o) {
            return "hydrate( " + o.getSerial() + " )";
        }

        @Override
        protected void readRow(DataObject o, Cursor c) throws SQLException {
            // Column indexes 0 to 7 follow the order of the SELECT list, so changing the query's
            // columns means renumbering these reads.
            AdBanner banner = (AdBanner) o;

            banner.name = DbHelper.getStringOrDefault(c, 0, null);
            banner.sponsor = DbHelper.getStringOrDefault(c, 1, null);
            banner.linkUrl = DbHelper.getStringOrDefault(c, 2, null);

            banner.startTime = DbHelper.getDate(c, 3);
            banner.stopTime = DbHelper.getDate(c, 4);

            banner.latitude = DbHelper.getDoubleOrNull(c, 5);
            banner.longitude = DbHelper.getDoubleOrNull(c, 6);
            // picture_url defaults to "" rather than null, so once hydrated, getPictureUrl sees a
            // non-null value and skips its own query.
            banner.pictureUrl = DbHelper.getStringOrDefault(c, 7, "");
        }
    };
    /**
     * Banner data
     */
    String linkUrl, sponsor;
    Date startTime, stopTime;
    /**
     * Boxed Double keeps a NULL coordinate column as null instead of turning it into 0.0.
     */
    Double latitude, longitude;

    /**
     * Constructor
     * @param serial the serial number for the object
     */
    public AdBanner(long serial) {
        super(serial);
    }

    @Override
    protected final void loadFields() {
        HYDRATOR.load(this);
    }

    @Override
    public String getName() {
        ensureLoaded();
        // Returns the link_url column value, read after ensureLoaded has had the chance to hydrate
        // the fields.
        return linkUrl;
    }

    /**
     * The banner's text, which labels its clicks
     */
    @Override
    public String getUrl() {
        return super.getName();
    }

    /**
     * Get the picture URL
     *
     * @param isLandscape whether it's landscape orientation
     * @return the picture url
     */
    public String getPictureUrl(boolean isLandscape, boolean dualOrientation) {
        // The first call caches its result, so later calls return the same URL whatever
        // orientation arguments they pass.
        if (this.pictureUrl == null) {
            // Each CASE turns an empty string into NULL so COALESCE falls through to the next
            // column. For example, landscape and not dual, with picture_url_landscape_full '' and
            // picture_ipad_url '', yields picture_url.
            this.pictureUrl = getText(isLandscape ? (dualOrientation ? "COALESCE( CASE picture_url_landscape_dual WHEN '' THEN null ELSE picture_url_landscape_dual END, picture_url )" :
                    "COALESCE( CASE picture_url_landscape_full WHEN '' THEN null ELSE picture_url_landscape_full END, CASE picture_ipad_url WHEN '' THEN null ELSE picture_ipad_url END, picture_url)") : "picture_url");
        }

        return pictureUrl;
    }

    @Override
    public void download(Context context, boolean isLandscape, boolean dualOrientation, ResourceCallback resourceCallback) {
        String pictureUrl = getPictureUrl(isLandscape, dualOrientation);
        // An empty or null URL sends the image from blob columns instead, using the same
        // orientation fallback order, with false passed as the callback's last argument.
        if (TextUtils.isEmpty(pictureUrl)) {
            // send local file
            resourceCallback.resourceLoaded(null, getImage(isLandscape ? (dualOrientation ? "ifnull(picture_landscape_dual,picture)" : "coalesce(picture_landscape_full,picture_ipad,picture)") : "picture"), false);
        } else {
            ImageUtils.ImageLoader.load(pictureUrl, resourceCallback).start();
        }
    }

    @Override
    public String getTableName() {
        return "advertising_banners";
    }

    /**
     * Get the banners for the provided page
     *
     * @param ctx      the application context
     * @param fragment the fragment showing the banners
     * @return the array list of downloadable objects
     */
    public static ArrayList<Downloadable> getBannersForPage(Context ctx, Fragment fragment) {

        ArrayList<Downloadable> resultArray = new ArrayList<Downloadable>();

        try {

            String page = "";
            // A page key from the Nav argument wins over the type-based defaults below.
            if (fragment instanceof NavigationFragment) {
                Nav nav = ((NavigationFragment) fragment).readNavigationArg();
                if (nav != null) {
                    page = nav.getAdPage();
                }
            } else if (fragment instanceof CursorListFragment2) {
                Nav nav = ((CursorListFragment2) fragment).readNavigationArg();
                if (nav != null) {
                    page = nav.getAdPage();
                }
            }

            // The first matching instanceof decides, so a fragment that is an instance of several
            // of these classes gets the earliest key. An unmatched fragment keeps "" and is
            // queried with page = ''.
            if (TextUtils.isEmpty(page)) {
                if (fragment instanceof SessionListFragment) {
                    page = "events_az";
                } else if (fragment instanceof EventCategoryListFragment) {
                    page = "event_categories";
                } else if (fragment instanceof CategoryListFragment) {
                    page = "index_categories";
                } else if (fragment instanceof MasterListFragment) {
                    page = "indexes";
                } else if (fragment instanceof VenueListFragment) {
                    page = "venues";
                } else if (fragment instanceof VenueCategoryFragment) {
                    page = "venue_categories";
                } else if (fragment instanceof AttendeeListFragment2) {
                    page = "attendees";
                } else if (fragment instanceof LoaderListFragment) {
                    page = "favorites";
                }
            }

            String sort = "";
            // The column check runs on every call, so databases without sort_order still return
            // banners, ordered by serial instead.
            if (DbHelper.fieldExists(Database.getOpenDatabase(), "advertising_banners", "sort_order")) {
                sort += " ORDER BY sort_order";
            } else {
                sort += " ORDER BY serial";
            }

            String sql = "SELECT serial FROM advertising_banners "
                    + " JOIN advertising_links ON serial = serial_ref AND page = ? WHERE ad_type LIKE ?" + sort;

            Cursor result = Database.getOpenDatabase().rawQueryWithArgs(sql, new String[]{page, "banner"});

            if (result != null) {
                while (result.moveToNext()) {
                    // Each banner carries only its serial here; its other fields are read later
                    // through loadFields.
                    resultArray.add(new AdBanner(result.getInt(0)));
                }
                result.close();
            }

        } catch (Throwable e) {
            // Any failure is logged and the banners gathered so far are returned, so callers get
            // an empty or partial list rather than an exception.
            Logger.error("Ad.getBannersForPage()", e.toString());
        }

        return resultArray;
    }
}
