// Stand-in for Google Play services location (not on Maven Central; needs the Play services host program): SettingsClient.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Checks that the device's location settings can serve the requests. It cannot ask the user to change them. */
public class SettingsClient {
    private final Context context;

    SettingsClient(Context context) {
        this.context = context;
    }

    /** Fails when location is off, or when a high-accuracy request finds the GPS provider off. */
    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (!lm.isLocationEnabled()) {
            return Tasks.forException(new IllegalStateException("Location is turned off"));
        }
        for (LocationRequest r : request.getRequests()) {
            if (r.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY && !lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                return Tasks.forException(new IllegalStateException("High accuracy needs the GPS provider, which is off"));
            }
        }
        return Tasks.forResult(new LocationSettingsResponse());
    }
}
