// Stand-in for Google Play services location (not on Maven Central; needs the Play services host program): LocationRequest.
package com.google.android.gms.location;

/** How often and how accurately location updates are wanted. */
public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private int priority = 102;
    private long interval = 3_600_000L;

    /** Deprecated in the real library in favour of a builder; the app uses it. */
    @Deprecated
    public LocationRequest() {
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    /** Updates come from the platform provider no faster than the interval, so this bound is met already. */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    int getPriority() {
        return priority;
    }

    long getInterval() {
        return interval;
    }
}
