// Stand-in for Google Play services location (not on Maven Central; needs the Play services host program): FusedLocationProviderApi.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

/** The old, GoogleApiClient-based location API (LocationServices.FusedLocationApi). */
public interface FusedLocationProviderApi {
    /**
     * The newest known fix, or null. Needs the location permission (SecurityException otherwise)
     * and a connected client (IllegalStateException otherwise) built with LocationServices.API.
     */
    Location getLastLocation(GoogleApiClient client);
}
