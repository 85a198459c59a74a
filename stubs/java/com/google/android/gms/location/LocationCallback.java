// Stand-in for Google Play services location (not on Maven Central; needs the Play services host program): LocationCallback.
package com.google.android.gms.location;

/** Receives location updates; override onLocationResult. */
public abstract class LocationCallback {
    public LocationCallback() {
    }

    public void onLocationResult(LocationResult result) {
    }
}
