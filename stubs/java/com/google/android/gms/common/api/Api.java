// Stand-in for Google Play services base (not on Maven Central; needs the Play services host program): Api.
package com.google.android.gms.common.api;

/** Names an API that a GoogleApiClient can use (e.g. LocationServices.API). */
public final class Api<O extends Api.ApiOptions> {
    private final String name;

    /** Not public in the real library, where each API makes its own. */
    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Options given with an API. */
    public interface ApiOptions {
        interface NotRequiredOptions extends ApiOptions {
        }

        final class NoOptions implements NotRequiredOptions {
            private NoOptions() {
            }
        }
    }
}
