// Stand-in for the Google Maps SDK (not on Maven Central; needs the Play services host program and map tiles): BitmapDescriptor.
package com.google.android.gms.maps.model;

/** A marker image; here only the hue of a default marker is kept. */
public final class BitmapDescriptor {
    private final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }

    float getHue() {
        return hue;
    }
}
