// Stand-in for the Google Maps SDK (not on Maven Central; needs the Play services host program and map tiles): BitmapDescriptor.
package com.google.android.gms.maps.model;

/** A marker image. The text map draws no images, so it carries nothing. */
public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
