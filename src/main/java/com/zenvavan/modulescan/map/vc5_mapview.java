/*
 * Shows spreadsheet rows that carry coordinates as markers on a Google map, and centres the camera
 * on them or on the device position. onCreate requests the map asynchronously and builds a
 * location client. It also reads the active sheet id and an optional row id from the session, and
 * onMapReady later uses these to load either that single row or the sheet's location rows. The
 * client connects in onStart and disconnects in onStop. Its last known location fills the current
 * coordinates, which serve as the fallback centre. A button opens a dialog that switches the map
 * type.
 */
package com.zenvavan.modulescan.map;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.zenvavan.modulescan.R;
import com.zenvavan.modulescan.data.Session;
import com.zenvavan.modulescan.data.cData;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class vc5_mapview extends FragmentActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {
    private final String LOG_ID = "SCANtoSS";
    private final String TAG_SHORT = "Module Scan";
    private final String TAG = "ScanToSpreadsheet";

    /**
     * Set only in onMapReady; the map-type dialog and onLocationChanged dereference it, so they
     * rely on the map having loaded first.
     */
    private GoogleMap mMap;
    /**
     * The current coordinates default to 0.0 and are overwritten only when getCurrentLocation
     * obtains a non-null last known location.
     */
    private double currentlatitude;
    private double currentlongitude;
    private GoogleApiClient googleApiClient;
    Location mLastLocation;
    /**
     * Kept so the next onLocationChanged can remove it before adding a new one, which leaves at
     * most one current-position marker.
     */
    Marker mCurrLocationMarker;

    Cursor curRows;
    /**
     * Static, so each onCreate replaces the data helper that every instance of this activity
     * shares.
     */
    private static cData oData;

    Intent detailIntent;
    Bundle extras;
    String RowID;
    String SpreadsheetID;
    /**
     * The order matches the dialog index: index + 1 equals the GoogleMap MAP_TYPE constant, e.g.
     * Road Map 0 gives NORMAL 1 and Hybrid 3 gives HYBRID 4.
     */
    private static final CharSequence[] MAP_TYPE_ITEMS =
            {"Road Map", "Satellite", "Terrain", "Hybrid"};

    /**
     * Connecting here lets onConnected fetch the last location; onCreate always builds the client
     * before onStart runs, so it is set by this point.
     */
    protected void onStart() {
        googleApiClient.connect();
        super.onStart();
    }


    /**
     * Paired with the connect in onStart, so the client is released while the activity is stopped.
     */
    protected void onStop() {
        googleApiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Only refreshes the stored coordinates; they are used to move the camera only when
        // onMapReady runs after this.
        getCurrentLocation();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vc5_mapview);
        // The layout must contain the map fragment under R.id.map; getMapAsync calls onMapReady
        // later on the main thread, after onCreate returns.
        final SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        // Only the location services API is added, and both connection callbacks come back to this
        // activity.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        oData = new cData(this);

        Button btnMapType = this.findViewById(R.id.btnMapType);
        btnMapType.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showMapTypeSelectorDialog();
            }
        });
        // get data from last / active session
        SpreadsheetID = new Session(this).getValue("ACTIVE_SHEETID");
        // An empty RowID makes onMapReady show all location rows of the sheet; a value limits the
        // map to that one row.
        RowID = new Session(this).getValue("MAPPING_ROWID");
        Log.i("MAP TEST", "VALUES OF: SpreadsheetID:" + SpreadsheetID + ": RowID:" + RowID + ":");
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.i(LOG_ID, "---- onMapReady ACTIVE_SPREADSHEETID=" + SpreadsheetID);
        mMap = googleMap;

        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.getUiSettings().setMapToolbarEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(true);

        // if a RowID was passed display it, otherwise display all rows with location data
        oData.open();
        // TextUtils.isEmpty treats both null and "" as no row id.
        if (TextUtils.isEmpty(RowID)) {
            curRows = oData.locationSheets(SpreadsheetID, 20);
        } else {
            curRows = oData.locationRow(RowID);
        }
        oData.close();

        // If the client has not connected yet, this returns early and lat/lng start from the field
        // values, which are 0.0 if never set.
        getCurrentLocation();
        double lat = currentlatitude;
        double lng = currentlongitude;

        // Both queries are read the same way: column 0 is latitude, 1 is longitude, and 2 and 3
        // are the first two scan fields used for the title.
        if (curRows != null) {
            curRows.moveToFirst();
            Log.i(LOG_ID, "---- onMapReady ROWS:" + curRows.getCount());
            while (!curRows.isAfterLast()) {

                // get the string data for Latitude and Longitude
                String rowLat = curRows.getString(0);
                String rowLng = curRows.getString(1);
                String rowTextCol1 = "";
                String rowTextCol2 = "";
                if (!TextUtils.isEmpty(curRows.getString(2))) {
                  // Spaces are removed from the title text, e.g. "AB 12" becomes "AB12".
                  rowTextCol1 = curRows.getString(2).replace(" ", "");
                }
                if (!TextUtils.isEmpty(curRows.getString(3))) {
                  rowTextCol2 = curRows.getString(3).replace(" ", "");
                }

                // A row with an empty latitude gets no marker, and a value that fails to parse
                // skips the marker in the catch below.
                if (!TextUtils.isEmpty(rowLat)) {
                    try {
                        //Parse strings as double and create an object for the latitude/longitude.
                        lat = Double.parseDouble(rowLat);
                        lng = Double.parseDouble(rowLng);
                        LatLng coord = new LatLng(lat, lng);

                        //Add a marker and move the camera
                        if (rowTextCol1.isEmpty() && rowTextCol2.isEmpty()) {
                            mMap.addMarker(new MarkerOptions().position(coord).title("First 2 scan fields empty"));
                        } else {
                            if (rowTextCol1.isEmpty())
                                mMap.addMarker(new MarkerOptions().position(coord).title(rowTextCol2));
                            else if (rowTextCol2.isEmpty())
                                mMap.addMarker(new MarkerOptions().position(coord).title(rowTextCol1));
                            else
                                mMap.addMarker(new MarkerOptions().position(coord).title(rowTextCol1 + "/" + rowTextCol2));
                        }
                        // The camera follows each marker without changing the zoom, and lat/lng
                        // keep the last parsed row, so moveMap below ends on that row.
                        mMap.moveCamera(CameraUpdateFactory.newLatLng(coord));
                    } catch (NumberFormatException e) {
                    }
                }
                curRows.moveToNext();
            } // Cursor while
            // The cursor is closed once all markers are added and is not read again.
            curRows.close();
        } else {
            // With no cursor the map centres on the device coordinates from getCurrentLocation.
            lat = currentlatitude;
            lng = currentlongitude;
            Log.i(LOG_ID, "---- onMapReady EMPTY");
        }

        // Without either location permission the method returns before the location layer and the
        // zoom-18 move, so the camera stays where the marker loop left it, at an unchanged zoom.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mMap.setMyLocationEnabled(true);
        // Zooms in close on the last marker or the device position; with no marker rows and no
        // known location, this centres on 0.0, 0.0.
        moveMap(lat, lng);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each update replaces the single magenta marker and recentres at zoom 11, a wider view
        // than the zoom 18 used by moveMap.
        mLastLocation = location;
        if (mCurrLocationMarker != null) {
            mCurrLocationMarker.remove();
        }
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.title("Current Position");
        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA));
        mCurrLocationMarker = mMap.addMarker(markerOptions);
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 11));
    }

    private void moveMap(double cLat, double cLong) {
        LatLng latLng = new LatLng(cLat, cLong);
        CameraUpdate camera = CameraUpdateFactory.newLatLngZoom(latLng, 18);
        mMap.moveCamera(camera);
    }

    private void getCurrentLocation() {
        // Without location permission, or before the client has connected (onConnected reads it
        // then), the coordinates keep their previous values, which are 0.0 if never set.
        if (!googleApiClient.isConnected()) {
            return;
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // getLastLocation can return null when no fix is cached; the previous coordinates then
        // stay in place.
        Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        if (location != null) {
            currentlongitude = location.getLongitude();
            currentlatitude = location.getLatitude();
        }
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

    private void showMapTypeSelectorDialog() {
        // Prepare the dialog by setting up a Builder.
        final String fDialogTitle = "Select Map Type";
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(fDialogTitle);

        // Find the current map type to pre-check the item representing the current state.
        int checkItem = mMap.getMapType() - 1;

        // Add an OnClickListener to the dialog, so that the selection will be handled.
        builder.setSingleChoiceItems(
                MAP_TYPE_ITEMS,
                checkItem,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // Perform an action depending on which item was selected.
                        Log.i(LOG_ID, "---- showMapTypeSelectorDialog SELECTED:" + item + " " + String.valueOf(MAP_TYPE_ITEMS[item]));
                        // Item 0, and any index not listed, falls to the default Road Map.
                        switch (item) {
                            case 1:
                                mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                                break;
                            case 2:
                                mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                                break;
                            case 3:
                                mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                                break;
                            default:
                                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        }
                        // The dialog closes as soon as a type is chosen; touching outside it also
                        // closes it without a change.
                        dialog.dismiss();
                    }
                });
        // Build the dialog and show it.
        AlertDialog fMapTypeDialog = builder.create();
        fMapTypeDialog.setCanceledOnTouchOutside(true);
        fMapTypeDialog.show();
    }
}
