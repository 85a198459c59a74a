// Stand-in for the Google Maps SDK (not on Maven Central; needs the Play services host program and map tiles): UiSettings.
package com.google.android.gms.maps;

/** Which map controls are shown. */
public final class UiSettings {
    private boolean zoomControlsEnabled;
    private boolean mapToolbarEnabled = true;
    private boolean myLocationButtonEnabled = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    /** The controls shown, as a line of text. */
    String describe() {
        return "Controls:" + (zoomControlsEnabled ? " zoom" : "") + (mapToolbarEnabled ? " toolbar" : "")
                + (myLocationButtonEnabled ? " my-location" : "") + "\n";
    }
}
