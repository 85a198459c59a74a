// Stand-in for Google Play services location (not on Maven Central; needs the Play services host program): LocationSettingsResponse.
package com.google.android.gms.location;

/** The successful result of SettingsClient.checkLocationSettings. */
public class LocationSettingsResponse {
    LocationSettingsResponse() {
    }
}
