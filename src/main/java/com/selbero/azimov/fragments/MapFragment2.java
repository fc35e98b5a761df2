/*
 * Shows venues on a Google map through the presenter from the base map fragment. After the
 * activity is created, it asks for the map asynchronously; setupMap then registers a click
 * listener that does nothing, starts the presenter's loaders and hands it the map. The presenter
 * reports back through the markers callback. onReady initializes the map and installs an
 * info-window listener, and addVenueMarker places one marker per venue id. Tapping an info window
 * reloads data for the venue whose stored marker matches. A back press pops the back stack when
 * the arguments mark this fragment as the "slave" side.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.selbero.azimov.interfaces.MapReadyCallback;
import com.selbero.azimov.interfaces.VenuePresenter;
import com.selbero.azimov.model2.Venue;
import com.selbero.azimov.schedule.VenueMapPresenter;
import com.selbero.azimov.util.ReplaceInfoUtil;

import java.util.HashMap;
import java.util.Map;

public class MapFragment2 extends BaseMapFragment2 {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The map is requested here, not in onViewCreated, so setupMap can depend on getActivity()
        // and start loaders with it as the context.
        getMapAsync(this::setupMap);
    }

    /**
     * Runs only while getActivity() returns non-null. Otherwise the listener and the presenter are left
     * unattached.
     */
    private void setupMap(GoogleMap googleMap) {
        final FragmentActivity context = getActivity();
        if (context != null) {
            googleMap.setOnMapClickListener(mapClickListener);
            mapPresenter.startLoaders(context);
            mapPresenter.onMapReady(googleMap);
        }
    }

    @Override
    protected VenuePresenter createPresenter() {
        // The presenter gets the inherited venue and the markers callback below, which is how the
        // marker calls reach this fragment.
        return new VenueMapPresenter(venue, markers);
    }

    protected MapReadyCallback markers = new MapReadyCallback() {
        private Map<Long, Marker> markerById = new HashMap<>();

        @Override
        public void onReady() {
            initMap();
            // The info-window listener is installed on a separate async map request, after
            // initMap() has run.
            getMapAsync(this::setInfoWindowListener);
        }

        private void setInfoWindowListener(GoogleMap googleMap) {
            googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    // markerById is keyed by venue id, not by marker, so finding the id for a
                    // tapped marker means scanning every stored entry.
                    for (Map.Entry<Long, Marker> entry : markerById.entrySet()) {
                        if (marker.equals(entry.getValue())) {
                            // The reload gets a Venue built from the id alone.
                            ReplaceInfoUtil.reloadData(new Venue(entry.getKey()));
                        }
                    }
                }
            });
        }

        @Override
        public void addVenueMarker(MarkerOptions venueMarker, long venueId) {
            // Each marker waits for its own getMapAsync callback, so markers added before the map
            // is ready are placed once it is.
            getMapAsync(googleMap -> placeMarker(venueMarker, venueId, googleMap));
        }

        // Placing a marker for an id that already has one replaces the stored entry. The old
        // marker is removed from the map, so each venue keeps a single entry.
        private void placeMarker(MarkerOptions venueMarker, long venueId, GoogleMap googleMap) {
            final Marker marker = googleMap.addMarker(venueMarker);
            final Marker oldMarker = markerById.put(venueId, marker);
            if (oldMarker != null) {
                oldMarker.remove();
            }
        }
    };

    /**
     * Intentionally does nothing.
     */
    private static void handleMapClick(LatLng latLng) {
    }

    /**
     * A no-op listener registered in setupMap.
     */
    private GoogleMap.OnMapClickListener mapClickListener = MapFragment2::handleMapClick;

    @Override
    public boolean handleBackPress() {
        if (isSlaveSide()) {
            // On the slave side the back stack is popped at once and true is returned, so the base
            // back handling is skipped.
            getActivity().getSupportFragmentManager().popBackStackImmediate();
            return true;
        }
        return super.handleBackPress();
    }

    protected final boolean isSlaveSide() {
        final Bundle args = getArguments();
        // Calling equals on the literal covers a missing "side" key, where getString returns null.
        if ((args != null) && ("slave".equals(args.getString("side")))) {
            return true;
        }

        return false;
    }
}
