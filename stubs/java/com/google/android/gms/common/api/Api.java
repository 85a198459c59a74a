// Stand-in for Google Play services base (not on Maven Central; needs the Play services host program): Api.
package com.google.android.gms.common.api;

/** Names an API that a GoogleApiClient can use (LocationServices.API). */
public final class Api {
    public Api() {
    }
}
