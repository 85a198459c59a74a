// Stand-in for the Google Maps SDK (not on Maven Central; needs the Play services host program and map tiles): MarkerOptions.
package com.google.android.gms.maps.model;

/** Where a marker goes and its title; passed to GoogleMap.addMarker. */
public final class MarkerOptions {
    private LatLng position;
    private String title;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng latLng) {
        this.position = latLng;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    /** The text map draws no images, so the icon is not kept. */
    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    LatLng getPosition() {
        return position;
    }

    String getTitle() {
        return title;
    }
}
