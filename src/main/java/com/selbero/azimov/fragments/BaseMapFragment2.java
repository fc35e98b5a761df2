package com.selbero.azimov.fragments;

import android.Manifest;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.permission.PermissionHelper;
import com.selbero.azimov.model.LayoutMode;
import com.selbero.azimov.model2.Venue;
import com.selbero.azimov.interfaces.NavigableScreen;
import com.selbero.azimov.interfaces.VenuePresenter;
import com.selbero.azimov.util.Logger;

/**
 * Base map fragment
 */
abstract public class BaseMapFragment2 
    extends com.google.android.gms.maps.SupportMapFragment
    implements NavigableScreen {

    /**
     * The presenter
     */
    protected VenuePresenter mapPresenter;

    /**
     * The venue
     */
    protected Venue venue;

    /**
     * Enable location
     */
    private boolean locationEnabled = true;

    /**
     * Enable compass
     */
    private boolean compassEnabled = true;

    /**
     * Nav cache
     */
    private Nav navigationCache;

    /**
     * Location permission
     */
    private PermissionHelper locationPermission = new PermissionHelper(Manifest.permission.ACCESS_FINE_LOCATION);

    /**
     * Uses the cached Nav from readNavigationArg().
     */
    @Override public Nav getNavigation() { return readNavigationArg(); }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // The venue must load before createPresenter() so the presenter can use it. configureMap()
        // runs last. Location is turned on only if permission is already granted at this point; a
        // later grant is not picked up here.
        super.onActivityCreated(savedInstanceState);

        // Get the venue from the navigation args
        loadVenueFromArgs();

        // Create the presenter
        mapPresenter = createPresenter();

        // Configure the map
        configureMap();
    }

    /**
     * Get the venue from the navigation args
     */
    private void loadVenueFromArgs() {

        // A non-numeric serial logs a warning and leaves venue null. A serial of zero or less also
        // leaves it null.
        try {
            // Read the serial from the navigation
            long serialToLoad = Long.valueOf(readNavigationArg().getSerial());
            if (serialToLoad > 0) {

                // Load the venue if available
                venue = new Venue(serialToLoad);
            }
        } catch (java.lang.NumberFormatException e) {
            Logger.warn("BasicMapFragment", "getVenueFromArgs");
        }
    }

    /**
     * Read the navigation arguments
     */
    protected Nav readNavigationArg() {

        // Parsed once and cached. It is retried on each call while no Uri is present.
        if (navigationCache == null) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                Uri uri = (Uri) bundle.getParcelable("navigation");
                if (uri != null) {
                    navigationCache = new Nav(uri);
                }
            }
        }

        return navigationCache;
    }

    /**
     * Move the camera to the venue once the map is ready
     */
    public void initMap() {
        // moveToVenue dereferences mapPresenter, so the presenter must exist before the map
        // callback runs.
        getMapAsync(this::moveToVenue);
    }

    /**
     * Move the camera to the venue
     * @param map the map
     */
    private void moveToVenue(com.google.android.gms.maps.GoogleMap map) {
        LatLng venueLatLng = getVenueLatLng();
        // The camera stays where it is when the presenter gives no position.
        if (venueLatLng != null) {
            map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(venueLatLng, mapPresenter.getZoom()));
        }
    }

    /**
     * Get the venue lat lng
     */
    protected LatLng getVenueLatLng() { return mapPresenter.getLocation(); }

    /**
     * Set up the map
     */
    private void configureMap() {

        // Configure the map
        setupMapDisplay();

        // Configure the map events
        setupMapEvents();

        // enable location if possible
        if (locationPermission.hasPermission()) getMapAsync(BaseMapFragment2::enableMyLocation);
    }

    /**
     * Enable the current location
     * @param map the map
     */
    private static void enableMyLocation(com.google.android.gms.maps.GoogleMap map) { map.setMyLocationEnabled(true); }

    /**
     * Set up the map events
     */
    private void setupMapEvents() { getMapAsync(this::applyCompassEnabled); }

    /**
     * Apply {@link #compassEnabled} to the map's UI settings
     * @param map the map
     */
    private void applyCompassEnabled(com.google.android.gms.maps.GoogleMap map) {
        // compassEnabled and locationEnabled are private and never reassigned, so both are always
        // true here.
        map.getUiSettings().setCompassEnabled(compassEnabled);
    }

    /**
     * Apply {@link #locationEnabled} to the map's UI settings
     * @param map the map
     */
    private void applyLocationButtonEnabled(com.google.android.gms.maps.GoogleMap map) {
        map.getUiSettings().setMyLocationButtonEnabled(locationEnabled);
    }

    /**
     * Set up the map display
     */
    private void setupMapDisplay() { getMapAsync(this::applyLocationButtonEnabled); }

    /**
     * Create the presenter
     */
    protected abstract VenuePresenter createPresenter();

    @Override
    public CharSequence getTitle() { return readNavigationArg().getDisplayTitle(); }

    @Override
    public Context getAppContext() { return null; }

    /**
     * setPanelMode ignores its argument, so this screen always reports SLAVE.
     */
    @Override
    public LayoutMode getPanelMode() { return LayoutMode.SLAVE; }

    @Override
    public void setPanelMode(LayoutMode layoutMode) {}

    @Override
    public androidx.fragment.app.Fragment getHostFragment() { return null; }

    @Override
    public boolean handleBackPress() { return false; }
}
