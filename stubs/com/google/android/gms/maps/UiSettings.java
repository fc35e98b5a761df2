/*
 * Stand-in for Google Play services' com.google.android.gms.maps.UiSettings: which controls the map
 * shows. Play services' maps are not here and the stand-in map draws nothing; the settings are kept.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean compassEnabled = true;
    private boolean myLocationButtonEnabled = true;

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
