/*
 * Stand-in for Google Play services' com.google.android.gms.maps.OnMapReadyCallback: told when a map
 * is ready to use. Play services' maps are not here; see SupportMapFragment.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
