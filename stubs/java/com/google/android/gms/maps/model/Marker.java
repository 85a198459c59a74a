// Stand-in for the Google Maps SDK (not on Maven Central; needs the Play services host program and map tiles): Marker.
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

/** A marker on a GoogleMap. */
public final class Marker {
    private final LatLng position;
    private final String title;
    private final Consumer<Marker> onRemove;

    /** Made by the stand-in GoogleMap.addMarker; onRemove takes the marker off that map. */
    public Marker(MarkerOptions options, Consumer<Marker> onRemove) {
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.onRemove = onRemove;
    }

    /** For the stand-in GoogleMap, which lists its markers. */
    public LatLng getPosition() {
        return position;
    }

    /** For the stand-in GoogleMap, which lists its markers. */
    public String getTitle() {
        return title;
    }

    public void remove() {
        onRemove.accept(this);
    }
}
