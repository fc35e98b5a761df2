/*
 * Stand-in for Google Play services' com.google.android.gms.maps.Projection. Play services' maps are
 * not here; the stand-in works out the visible region from the camera and the size of the map's view,
 * with the Web Mercator projection that map tiles use (the world is 256 dp wide at zoom 0).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    /** The latitude at the top and bottom edges of the square Web Mercator world. */
    private static final double MAX_LATITUDE = 85.05112878;

    private final CameraPosition camera;
    private final float widthDp;
    private final float heightDp;

    Projection(CameraPosition camera, float widthDp, float heightDp) {
        this.camera = camera;
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    public VisibleRegion getVisibleRegion() {
        double world = 256.0 * Math.pow(2.0, camera.zoom);
        double centerX = (camera.target.longitude + 180.0) / 360.0 * world;
        double latRad = Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, camera.target.latitude)));
        double centerY = (1.0 - Math.log(Math.tan(latRad) + 1.0 / Math.cos(latRad)) / Math.PI) / 2.0 * world;

        double west;
        double east;
        if (widthDp >= world) {
            west = -180.0;
            east = 179.999999;
        } else {
            west = (centerX - widthDp / 2.0) / world * 360.0 - 180.0;
            east = (centerX + widthDp / 2.0) / world * 360.0 - 180.0;
        }
        double north = latitudeAt(Math.max(0.0, centerY - heightDp / 2.0), world);
        double south = latitudeAt(Math.min(world, centerY + heightDp / 2.0), world);
        return new VisibleRegion(new LatLngBounds(new LatLng(south, west), new LatLng(north, east)));
    }

    private static double latitudeAt(double y, double world) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * y / world))));
    }
}
