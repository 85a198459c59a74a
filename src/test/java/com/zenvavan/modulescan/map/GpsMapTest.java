/*
 * Robolectric tests for location on saved rows and for the sheet map. setUp builds a fresh install
 * with an ordinary sheet made from template 1, turns on the GPS provider with fine-location
 * permission, and makes that sheet active. Rows reach the database in two ways: through
 * vc2_Detail's save button (saveRow), or directly through cData with given coordinates (row). The
 * device position comes from fix, which pushes a GPS location to the shadow LocationManager.
 * vc5_mapview's map fragment shows its state as text here, so the map tests read that text
 * (mapText) and match marker, camera, control and map-type lines.
 */
package com.zenvavan.modulescan.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvavan.modulescan.R;
import com.zenvavan.modulescan.data.Session;
import com.zenvavan.modulescan.data.SessionRowValues;
import com.zenvavan.modulescan.data.cData;
import com.zenvavan.modulescan.detail.vc2_Detail;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** GPS on saved rows (vc2_Detail) and the map of a sheet (vc5_mapview). */
@RunWith(RobolectricTestRunner.class)
public class GpsMapTest {

    /**
     * Application context shared by setUp and the helpers.
     */
    private Context ctx;
    /**
     * The shadowed location manager that fix feeds and that the tests query for active requests.
     */
    private LocationManager lm;
    /**
     * Id of the sheet created in setUp. row writes into it and the session points at it.
     */
    private String sheet;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // No active network during these tests.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider must be enabled for a simulated fix to be delivered.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        cData db = new cData(ctx).open();
        // newInstall sets up the base records, such as the default user and template 1, that the
        // calls below use.
        db.newInstall(db.androidDeviceID());
        // The 0 makes an ordinary sheet. The template tests in PropertiesTest pass 1 for a
        // template.
        sheet = db.addSpreadsheet("Sheet1", 0, db.defaultUserID());
        // Copies template 1's columns onto the new sheet.
        db.applyTemplateID("1", sheet);
        db.close();
        new Session(ctx).setValue("ACTIVE_SHEETID", sheet);
    }

    /** The device's GPS reports a fix. */
    private void fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // An accuracy of 8 m is set on the fix.
        l.setAccuracy(8f);
        // Hands the location to every listener registered for GPS.
        shadowOf(lm).simulateLocation(l);
        // Runs the main looper so the activity's location callback has run before the caller saves
        // or opens the map.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Enters the first two values of a row and saves it with vc2_Detail's btnSave. */
    private static void saveRow(vc2_Detail detail, String v1, String v2) {
        // Writes straight into the row values vc2_Detail keeps in the session. Positions are
        // 1-based, so 1 and 2 are the first two columns.
        SessionRowValues values = new SessionRowValues(detail);
        values.setRowValue(1, v1);
        values.setRowValue(2, v2);
        detail.findViewById(R.id.btnSave).performClick();
        // Lets the save and any follow-up posted to the main looper finish before the database is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String sql(String query) {
        cData db = new cData(ctx).open();
        String value = db.getID(query);
        db.close();
        return value;
    }

    /** A row saved the way rowController does it: values, then its GPS. */
    private void row(String v1, String v2, String lat, String lng) {
        cData db = new cData(ctx).open();
        // addRow returns the new row's id, and saveRowGPS attaches the coordinates to it. The
        // tests pass null, empty and non-numeric coordinates to see which rows the map skips.
        db.saveRowGPS(db.addRow(Arrays.asList(v1, v2, ""), sheet), lat, lng);
        db.close();
    }

    private static String mapText(vc5_mapview map) {
        // The map fragment's view is a TextView that lists the map type, camera, controls, device
        // location and markers, one per line.
        return ((TextView) map.getSupportFragmentManager().findFragmentById(R.id.map).getView()).getText().toString();
    }

    @Test
    public void savedRowKeepsTheDevicesFix() {
        // display_gps makes the status line show the current fix.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("display_gps", true).commit();
        vc2_Detail detail = Robolectric.buildActivity(vc2_Detail.class).setup().get();
        fix(52.5, 4.25);
        saveRow(detail, "AB 12", "X");

        // The saved row stores the fix that was current when it was saved.
        assertEquals("AB 12|52.5|4.25", sql("SELECT val1||'|'||latitude||'|'||longitude FROM spreadsheetrows"));
        String status = ((TextView) detail.findViewById(R.id.txtModuleScanStatus)).getText().toString();
        // Trace: 52.5° is 52° plus 0.5 × 60 = 30', so the status reads 52°30'0. Likewise 4.25°
        // becomes 4°15'0" E.
        assertTrue(status, status.contains("GPS:52\u00b030'0"));
        assertTrue(status, status.contains("4\u00b015'0\" E"));
    }

    @Test
    public void gpsUpdatesStopWhileTheDetailIsPaused() {
        ActivityController<vc2_Detail> detail = Robolectric.buildActivity(vc2_Detail.class).setup();
        // The activity is resumed after setup. Pause, resume, pause must leave no GPS request, so
        // each pause removes the request the resume before it made.
        detail.pause().resume().pause();
        assertTrue(shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        detail.resume();
        // A single resume registers exactly one request, not one more for each time the activity
        // was resumed.
        assertEquals(1, shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).size());
    }

    @Test
    public void gpsOffSavesNoFixAndMissingPermissionIsAsked() {
        // admin_usegps "0" turns location off for the app even though the provider is on and a fix
        // arrives.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("admin_usegps", "0").commit();
        vc2_Detail detail = Robolectric.buildActivity(vc2_Detail.class).setup().get();
        fix(52.5, 4.25);
        saveRow(detail, "AB 12", "X");
        // A row saved without GPS stores 0.0 for both coordinates.
        assertEquals("0.0|0.0", sql("SELECT latitude||'|'||longitude FROM spreadsheetrows"));
        assertTrue(((TextView) detail.findViewById(R.id.txtModuleScanStatus)).getText().toString().endsWith("NO GPS"));

        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("admin_usegps", "1").commit();
        // GPS is wanted again but permission is refused. The next vc2_Detail then has to ask for
        // the permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        detail = Robolectric.buildActivity(vc2_Detail.class).setup().get();
        // The permission is requested with request code 10.
        assertEquals(10, shadowOf(detail).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(detail).getLastRequestedPermission().requestedPermissions[0]);
        // Without the permission, no location updates are requested.
        assertTrue(shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void titleMapButtonOpensTheSheetsMapWithItsRowsAndTheDevice() {
        row("AB 12", "X", "52.5", "4.25");
        // A row with null coordinates, which must not become a marker.
        row("CD", "Y", null, null);
        // The fix comes before the detail opens, so the map already knows the device location.
        fix(51.0, 3.5);
        vc2_Detail detail = Robolectric.buildActivity(vc2_Detail.class).setup().get();
        RecyclerView cells = detail.findViewById(R.id.rvDetail);
        // Measuring and laying the list out 4000 px tall makes RecyclerView bind its rows.
        // Position 0 holds the title row with the map button.
        cells.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        cells.layout(0, 0, 480, 4000);
        cells.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnDetailMap).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(vc5_mapview.class.getName(), next.getComponent().getClassName());

        String shown = mapText(Robolectric.buildActivity(vc5_mapview.class, next).setup().get());
        // Only the row with coordinates is a marker. Its title joins the first two values with "/"
        // and removes spaces, so "AB 12" and "X" give "AB12/X".
        assertTrue(shown, shown.contains("Markers: 1\n\u2022 AB12/X (52.500000, 4.250000)\n"));
        // With one marker, the camera centres on it at zoom 18.
        assertTrue(shown, shown.contains("Camera: 52.500000, 4.250000 zoom 18.0\n"));
        // The map shows the device fix passed by fix above.
        assertTrue(shown, shown.contains("My location: 51.000000, 3.500000\n"));
    }

    @Test
    public void markersAreTitledFromTheFirstTwoValuesAndTheCameraFollowsPermission() {
        fix(51.0, 3.5);
        String shown = mapText(Robolectric.buildActivity(vc5_mapview.class).setup().get());
        // With no rows, the camera goes to the device fix at zoom 18, and the my-location control
        // is offered because permission is granted.
        assertTrue(shown, shown.contains("Camera: 51.000000, 3.500000 zoom 18.0\nControls: zoom toolbar my-location\nMy location: 51.000000, 3.500000\nMarkers: 0\n"));

        row("", "", "1.0", "2.0");
        row("", "B 2", "1.0", "2.0");
        row("A 1", "", "1.0", "2.0");
        // A non-numeric latitude and an empty pair are the cases expected to give no marker. Three
        // of the five rows remain.
        row("bad", "", "north", "2.0");
        row("none", "", "", "");
        // Permission is refused only for the second map, to show how the camera and my-location
        // lines depend on it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shown = mapText(Robolectric.buildActivity(vc5_mapview.class).setup().get());
        assertTrue(shown, shown.contains("Markers: 3\n"));
        // When both values are empty, the title is a fixed text. When only one is present, the
        // title is that value alone, without "/", and spaces are removed.
        assertTrue(shown, shown.contains("\u2022 First 2 scan fields empty (1.000000, 2.000000)\n"));
        assertTrue(shown, shown.contains("\u2022 B2 (1.000000, 2.000000)\n"));
        assertTrue(shown, shown.contains("\u2022 A1 (1.000000, 2.000000)\n"));
        // Without permission the camera moves to the markers at zoom 2, not to the device.
        assertTrue(shown, shown.contains("Camera: 1.000000, 2.000000 zoom 2.0\n"));
        // No my-location line appears without permission.
        assertFalse(shown, shown.contains("My location"));
    }

    @Test
    public void mapTypeDialogSwitchesBetweenTheFourTypes() {
        vc5_mapview map = Robolectric.buildActivity(vc5_mapview.class).setup().get();
        String[] names = {"Normal", "Satellite", "Terrain", "Hybrid"};
        // The map starts as type 0, "Normal".
        int shownType = 0;
        // Picks 1, 2, 3 and then 0, so every type is chosen once and the map ends back on Normal.
        for (int item : new int[] {1, 2, 3, 0}) {
            map.findViewById(R.id.btnMapType).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Each time it opens, the dialog marks the type the map currently shows.
            assertEquals(shownType, dialog.getListView().getCheckedItemPosition());
            shadowOf(dialog).clickOnItem(item);
            // Choosing an item closes the dialog at once, with no OK button.
            assertFalse(dialog.isShowing());
            // The first line of the map text names the chosen type.
            assertTrue(mapText(map).startsWith("Map type: " + names[item] + "\n"));
            shownType = item;
        }
    }
}
