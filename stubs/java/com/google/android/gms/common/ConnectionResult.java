// Stand-in for Google Play services base (not on Maven Central; needs the Play services host program): ConnectionResult.
package com.google.android.gms.common;

/** Why a GoogleApiClient connection failed. */
public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private final int statusCode;

    public ConnectionResult(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getErrorCode() {
        return statusCode;
    }

    public boolean isSuccess() {
        return statusCode == SUCCESS;
    }
}
