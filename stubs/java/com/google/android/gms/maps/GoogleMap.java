// Stand-in for the Google Maps SDK (not on Maven Central; needs the Play services host program and map tiles): GoogleMap.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The map. Nothing is drawn: this stand-in keeps the markers, the camera target and zoom, and the
 * map type, and its SupportMapFragment shows them as text.
 */
public final class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private LatLng cameraTarget = new LatLng(0.0, 0.0);
    private float zoom = 2.0f;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    /** Called after each change, to redraw the fragment's view. */
    Runnable onChange;

    GoogleMap() {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, this::removeMarker);
        markers.add(marker);
        changed();
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            cameraTarget = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            zoom = update.zoom;
        }
        changed();
    }

    public void setMapType(int type) {
        mapType = type;
        changed();
    }

    public int getMapType() {
        return mapType;
    }

    /** The real map throws SecurityException without the location permission; the app checks first. */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        changed();
    }

    private void removeMarker(Marker marker) {
        if (markers.remove(marker)) {
            changed();
        }
    }

    private void changed() {
        if (onChange != null) {
            onChange.run();
        }
    }

    /** What the map would show, as text. */
    String describe() {
        String[] names = {"None", "Normal", "Satellite", "Terrain", "Hybrid"};
        String type = mapType >= 0 && mapType < names.length ? names[mapType] : String.valueOf(mapType);
        StringBuilder sb = new StringBuilder();
        sb.append("Map type: ").append(type).append('\n');
        sb.append(String.format(Locale.US, "Camera: %.6f, %.6f zoom %.1f\n",
                cameraTarget.latitude, cameraTarget.longitude, zoom));
        if (myLocationEnabled) {
            sb.append("My location: on\n");
        }
        sb.append("Markers: ").append(markers.size()).append('\n');
        for (Marker m : markers) {
            sb.append("\u2022 ").append(m.getTitle() == null ? "" : m.getTitle());
            LatLng p = m.getPosition();
            if (p != null) {
                sb.append(String.format(Locale.US, " (%.6f, %.6f)", p.latitude, p.longitude));
            }
            sb.append('\n');
        }
        return sb.toString();
    }
}
