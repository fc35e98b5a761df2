/*
 * Describes a named rectangular map region read from JSON, with corners ne and sw and two zoom
 * ranges: "zoom" for the Google map and "scale" for the deep map. isInRange decides whether the
 * current view falls within the region for the given map kind, and getScaleLimit returns that
 * kind's out limit. All values are parsed once, in the constructor.
 */
package com.selbero.azimov.model2;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.json.JSONException;
import org.json.JSONObject;

import com.selbero.azimov.interfaces.MapRegion;
import com.selbero.azimov.util.Logger;

public class MapRegion2 implements MapRegion {
    private static final String TAG = MapRegion2.class.toString();
    private JSONObject json;

    private LatLng northEast;
    private LatLng southWest;
    private float deepScaleIn;
    private float deepScaleOut;
    private float gmapZoomIn;
    private float gmapZoomOut;
    private String name;


    public MapRegion2(JSONObject jsonObject) {
        json = jsonObject;
        load();
    }

    private void load() {
        name = json.optString("name");
        loadBounds();
        loadScales();
    }

    /**
     * For gmap, the zoom must exceed zoom.in and the centre must lie inside the bounds. With
     * zoom.in 15, a zoom of 16 with the centre inside gives true, and 15 gives false. Any other
     * type compares the same zoom value against the deep scale and ignores the centre.
     */
    @Override
    public boolean isInRange(MapScaleType type, double gmapZoom, LatLng centerLatLng) {
        return type == MapScaleType.gmap ?
                     // GMAP
                     isWithinGmapScale(gmapZoom, centerLatLng) :
                     // Deep Map
                     isWithinDeepScale(gmapZoom);
    }

    @Override public float getScaleLimit(MapScaleType type) {
        if (type == MapScaleType.gmap) {
            return gmapZoomOut;
        } else {
            return deepScaleOut;
        }
    }

    /**
     * The value must be strictly between 0 and scale.out. With out 4, a value of 3 gives true,
     * while 4 or 0 give false.
     */
    private boolean isWithinDeepScale(double deepScale) {
        boolean rv = false;
        if (deepScale > 0) {
            rv = deepScale < deepScaleOut;
        }
        return rv;
    }

    private boolean isWithinGmapScale(double gmapZoom, LatLng centerLatLng) {
        boolean rv = false;
        if (gmapZoom > gmapZoomIn) {
            rv = containsLatLng(centerLatLng);
        }
        return rv;
    }


    /**
     * The bounds are rebuilt on each call from the sw and ne corners loaded at construction.
     */
    public boolean containsLatLng(final LatLng latLng) {
        final LatLngBounds bounds = new LatLngBounds(southWest, northEast);
        return bounds.contains(latLng);
    }


    private void loadScales() {
        loadDeepScale();
        loadGmapZoom();
    }

    /**
     * When "zoom" or one of its keys is missing, the exception is logged. Values read before the
     * failure are kept and the rest stay 0, so a missing "out" leaves gmapZoomOut at 0.
     */
    private void loadGmapZoom() {
        try {
            JSONObject gmapZoomConfig = json.getJSONObject("zoom");
            gmapZoomIn = (float) gmapZoomConfig.getDouble("in");
            gmapZoomOut = (float) gmapZoomConfig.getDouble("out");
        } catch (JSONException e) {
            Logger.error(TAG, "initGMAPScale", e);
        }
    }

    private void loadDeepScale() {
        try {
            JSONObject deepZoomConfig = json.getJSONObject("scale");
            deepScaleIn = (float) deepZoomConfig.getDouble("in");
            deepScaleOut = (float) deepZoomConfig.getDouble("out");

        } catch (JSONException e) {
            Logger.error(TAG, "initDeepMapScale", e);
        }
    }

    private void loadBounds() {
        northEast = parseLatLng(json.optJSONObject("ne"));
        southWest = parseLatLng(json.optJSONObject("sw"));
    }

    /**
     * A missing corner object becomes (0, 0). Inside a present object, optDouble returns NaN for a
     * missing key.
     */
    private LatLng parseLatLng(JSONObject jsonLatLng) {
        double lat = 0D;
        double lng = 0D;

        if (jsonLatLng != null) {
            lat = jsonLatLng.optDouble("latitude");
            lng = jsonLatLng.optDouble("longitude");
        }
        return new LatLng(lat, lng);
    }
}
