/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.Marker. Play services' maps are
 * not here and the stand-in map draws nothing: a marker keeps its position, title and snippet, and
 * hands removal and its info window on to the stand-in GoogleMap that made it.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    /** The map a marker belongs to (the stand-in GoogleMap). */
    public interface Owner {
        void removeMarker(Marker marker);

        void showInfoWindow(Marker marker);

        void hideInfoWindow(Marker marker);
    }

    private final Owner owner;
    private LatLng position;
    private String title;
    private String snippet;

    public Marker(Owner owner, MarkerOptions options) {
        this.owner = owner;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void remove() {
        owner.removeMarker(this);
    }

    public void showInfoWindow() {
        owner.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        owner.hideInfoWindow(this);
    }
}
