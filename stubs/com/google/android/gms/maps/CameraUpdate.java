/*
 * Stand-in for Google Play services' com.google.android.gms.maps.CameraUpdate: a move of the map's
 * camera, made by CameraUpdateFactory. Play services' maps are not here; the stand-in GoogleMap applies it.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
