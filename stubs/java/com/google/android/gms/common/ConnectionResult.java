// Stand-in for Google Play services base (not on Maven Central; needs the Play services host program): ConnectionResult.
package com.google.android.gms.common;

/** Why a GoogleApiClient connection failed. The stand-in's connections do not fail, so none is made. */
public final class ConnectionResult {
    private ConnectionResult() {
    }
}
