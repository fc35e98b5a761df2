/*
 * Supplies a venue map: the starting camera location and zoom, a tile overlay and venue markers.
 * For a venue with a map location, startLoaders restarts two loaders. One queries the venue's map
 * region, from which the location and zoom are read before the host is told it is ready; the other
 * loads sub-venues, which become markers. onMapReady downloads the venue's tile set and adds it as
 * an overlay on the main thread. A marker uses the venue's pin image, then its category's pin,
 * then the default marker; without a qualifying venue, loaders and overlay are skipped.
 */
package com.selbero.azimov.schedule;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.pritelor.config.AppSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.selbero.azimov.Controller;
import com.selbero.azimov.fragments.BaseMapFragment;
import com.selbero.azimov.interfaces.DatabaseUpdateCallback;
import com.selbero.azimov.interfaces.MapReadyCallback;
import com.selbero.azimov.interfaces.VenuePresenter;
import com.selbero.azimov.model2.MapRegion;
import com.selbero.azimov.model2.Venue;
import com.selbero.azimov.model2.VenueCategory;
import com.selbero.azimov.services.MapTileDownloader;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.ImageUtils;
import androidx.loader.app.LoaderManager;
import com.selbero.azimov.util.MapOverlays;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlStatement;

import java.util.ArrayList;
import java.util.List;

public class VenueMapPresenter implements androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor>, VenuePresenter {
    /**
     * Holds the main venue when one was accepted; sub-venues from the loader are appended after
     * it.
     */
    private List<Venue> venues  = new ArrayList<>();
    /**
     * Placeholder values, (0,0) and a zoom of -1, until the region loader fills them in.
     */
    private LatLng location     = new LatLng(0d, 0d);
    private float  zoom         = -1f;
    private final Context     context;
    private Venue venue;
    /**
     * Receives the ready signal and every marker the presenter builds.
     */
    private MapReadyCallback mapHost;

    public VenueMapPresenter(Venue venue, MapReadyCallback mapHost) {
        // Store context
        this.context = Controller.getContext();

        // Set local objects
        if (venue != null && venue.hasMapLocation()) {
            // A venue without a map location is dropped, leaving venue null, so loaders and the
            // overlay are skipped.
            this.venue = venue;
            this.venues.add(venue);
        }

        this.mapHost = mapHost;
    }

    @Override
    public LatLng getLocation() {
        return location;
    }

    @Override
    public float getZoom() {
        return zoom;
    }

    // Interface Methods

    @Override
    public void startLoaders(Activity activity) {
        // Start the venue region and sub-venue loaders
        if (venue != null) {
            // restartLoader drops earlier results; the two ids must match those in onCreateLoader
            // and onLoadFinished, and the activity must be a FragmentActivity or the cast throws.
            LoaderManager.getInstance((androidx.fragment.app.FragmentActivity) activity).restartLoader(1235233, null, this);
            LoaderManager.getInstance((androidx.fragment.app.FragmentActivity) activity).restartLoader(1235234, null, this);
        }
    }

    @Override
    public void onMapReady(final com.google.android.gms.maps.GoogleMap map) {
        // Return if no venue
        if (venue == null) {
            return;
        }

        final String tilesUrl = getTilesUrl();

        // A null URL from the download adds nothing; the overlay is added on the main thread, as
        // map objects require.
        MapTileDownloader.download(context, tilesUrl, new DatabaseUpdateCallback() {
            @Override
            public void onStringReady(boolean success, final String url, boolean cached) {
                if (url != null) {
                    AppUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            MapOverlays.addFileTileOverlay(map, url);
                        }
                    });
                }
            }
        });
    }

    // // LOADER METHODS

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // An unknown id returns a null loader.
        SqlCursorLoader loader = null;

        switch (id) {
            case 1235233:
                // Query map region for Venue
                SqlStatement sql = new SqlStatement();
                sql.append(MapRegion.getRegionsQueryForVenue(venue.getSerial()));
                loader = new SqlCursorLoader(Controller.getAppContext(), sql);
                break;
            case 1235234:
                // Index 0 is the main venue added in the constructor; this only runs when venue is
                // set.
                loader = venues.get(0).createSubVenuesLoader(Controller.getContext());
                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case 1235233:
                // The location and zoom are filled in before onReady, so the host can read
                // getLocation and getZoom once it is notified.
                readVenueLocation(data);

                // Notify host
                mapHost.onReady();

                break;
            case 1235234:
                collectVenues(data);
                break;
        }
    }

    @Override
    public void onLoaderReset(final androidx.loader.content.Loader<Cursor> loader) {
        // Nothing
    }
    // // LOADER METHODS

    /**
     * Collect venue cursor into venues list
     *
     * @param cursor the cursor with venues
     */

    private void collectVenues(Cursor cursor) {
        while (cursor.moveToNext()) {
            // Column 0 holds each sub-venue's serial.
            Venue item = new Venue(cursor.getLong(0));
            venues.add(item);
        }

        // Only add the default venue if there is nothing from the loader
        if (venues.isEmpty()) {
            venues.add(venue);
        }

        // Markers are built for every venue in the list, including the main venue.
        addMarkers();
    }

    private void addMarkers() {
        for (final Venue v : venues) {
            // Venues without a name or position get no marker.
            if (TextUtils.isEmpty(v.getName())) continue;

            final String url = resolvePinUrl(v);

            if (v.getLatLng() == null) continue;

            if (!TextUtils.isEmpty(url)) {
                // The icon is loaded asynchronously, and the marker is added when the bitmap
                // arrives.
                loadMarkerIcon(url, v);
            } else {
                addVenueMarker(v, null);
            }
        }
    }

    private void addVenueMarker(Venue v, Bitmap bmp) {
        MarkerOptions options = new MarkerOptions().position(v.getLatLng())
                                                   .title(v.getName())
                                                   .snippet(buildMarkerSnippet(v.getSerial()));

        if (bmp != null) {
            options.icon(BitmapDescriptorFactory.fromBitmap(bmp));
        } else {
            options.icon(BitmapDescriptorFactory.defaultMarker());
        }

        // The serial is passed alongside so the host can link the marker back to its venue.
        mapHost.addVenueMarker(options, v.getSerial());
    }

    // Marker text holding the marker type and serial
    private String buildMarkerSnippet(long serial) {
        // For serial 42 this yields the marker type name, an en dash, 42, another en dash and
        // trailing spaces.
        return BaseMapFragment.MarkerTag.MarkerType.VENUE.name() + " \u2013 " + serial + " \u2013  ";
    }

    private void loadMarkerIcon(String url, final Venue v) {
        ImageUtils.loadBitmap(url, new ImageUtils.BitmapCallback() {
            @Override
            public void onFinish(final Bitmap bitmap) {
                // A null bitmap falls back to the default marker in addVenueMarker.
                AppUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        addVenueMarker(v, bitmap);
                    }
                });
            }
        });
    }

    private String resolvePinUrl(Venue v) {
        String url = v.getPinPictureUrl();
        // Falls back to the category's pin; the result may still be empty, which leads to the
        // default marker.
        if (TextUtils.isEmpty(url)) {
            VenueCategory category = new VenueCategory(v.getVenueCategoryRef());
            url = category.getPinPictureUrl();
        }
        return url;
    }

    private void readVenueLocation(Cursor cursor) {
        // Read location of venue directly
        location = venue.getLatLng();

        if (cursor.moveToFirst()) {

            // Fall back to the region's location if the venue has none
            if (location == null) {
                // Columns 3 and 4 hold the region's latitude and longitude.
                double lat = cursor.getDouble(3);
                double lng = cursor.getDouble(4);
                location = new LatLng(lat, lng);
            }

            // Column 5 plus the configured offset; for example, a region zoom of 15 with an offset
            // of 1 gives 16. With an empty cursor the zoom stays -1.
            zoom = cursor.getFloat(5) + AppSettings.getMapZoomOffset();
        }
    }

    private String getTilesUrl() {
        return MapRegion.getTilesUrlForVenue(venue.getSerial());
    }
}
