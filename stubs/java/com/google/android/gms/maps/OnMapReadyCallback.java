// Stand-in for the Google Maps SDK (not on Maven Central; needs the Play services host program and map tiles): OnMapReadyCallback.
package com.google.android.gms.maps;

/** Receives the GoogleMap once it can be used. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
