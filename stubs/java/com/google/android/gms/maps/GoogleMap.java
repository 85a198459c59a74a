// Stand-in for the Google Maps SDK (not on Maven Central; needs the Play services host program and map tiles): GoogleMap.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The map. Nothing is drawn: this stand-in keeps the markers, the camera target and zoom, the map
 * type and the device's own location (the my-location layer, fed by LocationManager's GPS
 * provider), and its SupportMapFragment shows them as text.
 */
public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    private final Context context;
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private LatLng cameraTarget = new LatLng(0.0, 0.0);
    private float zoom = 2.0f;
    private int mapType = MAP_TYPE_NORMAL;
    private LocationListener myLocationListener;
    private Location myLocation;
    /** Called after each change, to redraw the fragment's view. */
    Runnable onChange;

    GoogleMap(Context context) {
        this.context = context;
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
        cameraTarget = update.target;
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

    /** Shows the device's location, kept up to date; needs a location permission (SecurityException otherwise). */
    public void setMyLocationEnabled(boolean enabled) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (enabled && myLocationListener == null) {
            if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
            }
            myLocationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    myLocation = location;
                    changed();
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            if (lm.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
                myLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0f, myLocationListener, Looper.getMainLooper());
            }
        } else if (!enabled && myLocationListener != null) {
            lm.removeUpdates(myLocationListener);
            myLocationListener = null;
            myLocation = null;
        }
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
        // Index 0 stands for the none type. A map type outside 0 to 4 is shown as its number,
        // because setMapType here stores any int.
        String type = mapType >= 0 && mapType < names.length ? names[mapType] : String.valueOf(mapType);
        StringBuilder sb = new StringBuilder();
        sb.append("Map type: ").append(type).append('\n');
        sb.append(String.format(Locale.US, "Camera: %.6f, %.6f zoom %.1f\n",
                cameraTarget.latitude, cameraTarget.longitude, zoom));
        sb.append(uiSettings.describe());
        if (myLocationListener != null) {
            sb.append(myLocation == null ? "My location: no fix yet\n" : String.format(Locale.US,
                    "My location: %.6f, %.6f\n", myLocation.getLatitude(), myLocation.getLongitude()));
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
