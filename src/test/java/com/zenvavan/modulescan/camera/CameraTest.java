/*
 * Covers how a detail row gets photos. btnCamera checks the column 1 value and the Failure Code,
 * then opens either the system camera through an image capture intent or the overlay camera
 * screen. Each saved photo is shrunk and queued in commands_uploadfiles. setUp builds a sheet from
 * template 1 and makes it the session's active sheet, so vc2_Detail works on it. shoot acts as the
 * capture app by writing a large JPEG where the capture Uri points and returning OK, and
 * assertShrunk and sql then check the file on disk and the queue in the database.
 */
package com.zenvavan.modulescan.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;


import com.zenvavan.modulescan.R;
import com.zenvavan.modulescan.TestHost;
import com.zenvavan.modulescan.data.Session;
import com.zenvavan.modulescan.data.SessionRowValues;
import com.zenvavan.modulescan.data.cData;
import com.zenvavan.modulescan.detail.vc2_Detail;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Photos for a row: btnCamera, the system camera loop, the overlay camera screen and ImageResize. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    /**
     * Each test gets these anew in setUp; row writes the column values vc2_Detail reads when it
     * opens.
     */
    private Application ctx;
    private Session session;
    private SessionRowValues row;
    private String sheet;

    @Before
    public void setUp() throws Exception {
        // FileProvider caches its roots per authority in a static map while each test's external
        // files folder is new, so the cache is cleared before any Uri is built.
        TestHost.resetFileProvider();
        ctx = RuntimeEnvironment.getApplication();
        session = new Session(ctx);
        row = new SessionRowValues(ctx);
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Registers an activity with an image capture filter plus the default category, so the
        // capture intent resolves to a handler and the system camera path can be taken.
        ComponentName camera = new ComponentName("org.example.camera", "org.example.camera.Capture");
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(ctx.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(ctx.getPackageManager()).addIntentFilterForActivity(camera, filter);
        // a sheet from the default template: SUB ID, Failure Code, Notes
        cData db = new cData(ctx).open();
        // newInstall prepares the database for this device; the new sheet then gets template 1's
        // columns.
        db.newInstall(db.androidDeviceID());
        sheet = db.addSpreadsheet("Sheet1", 0, db.defaultUserID());
        db.applyTemplateID("1", sheet);
        db.close();
        // vc2_Detail and the camera screens find the sheet through this session value.
        session.setValue("ACTIVE_SHEETID", sheet);
    }

    /**
     * Opens, reads one value and closes, so every check sees what the screens have committed.
     */
    private String sql(String query) {
        cData db = new cData(ctx).open();
        String value = db.getID(query);
        db.close();
        return value;
    }

    private File photoFolder() {
        // Photos go into a folder named after the sheet inside the app's external files folder.
        return new File(ctx.getExternalFilesDir(null), "Sheet1");
    }

    /** Plays the camera app: writes a 3200x2400 JPEG to the file the capture uri names, and returns OK. */
    private File shoot(Activity a, Intent capture) throws Exception {
        // The capture Uri must come from the app's FileProvider authority.
        Uri uri = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.zenvavan.modulescan.provider", uri.getAuthority());
        // Maps the provider path back to disk: /external_files/Sheet1/x.jpg becomes <external
        // files>/Sheet1/x.jpg.
        File file = new File(ctx.getExternalFilesDir(null), uri.getPath().substring("/external_files/".length()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(3200, 2400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // The capture app returns no data, so the screen must know the file from the Uri it handed
        // out.
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
        return file;
    }

    private static void assertShrunk(File photo) {
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Reads only the size, so no pixels are decoded.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo.getPath(), size);
        // A 3200x2400 shot is stored at 1600x1200, half each side.
        assertEquals(1600, size.outWidth);
        assertEquals(1200, size.outHeight);
    }

    @Test
    public void systemCameraPhotoIsCompressedQueuedAndTheNextPhotoStarts() throws Exception {
        row.setRowValue(1, "123456789012");
        row.setRowValue(2, "B");
        vc2_Detail detail = Robolectric.buildActivity(vc2_Detail.class).setup().get();
        // Marks the row as changed before the camera is used.
        detail.setDirty(true);

        detail.findViewById(R.id.btnCamera).performClick();
        // Without the camera permission the first click only asks for it; any started activity is
        // cleared and the permission granted before the second click.
        assertEquals(Manifest.permission.CAMERA, shadowOf(detail).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(detail).clearNextStartedActivities();
        shadowOf(ctx).grantPermissions(Manifest.permission.CAMERA);
        detail.findViewById(R.id.btnCamera).performClick();

        Intent capture = shadowOf(detail).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        File photo = shoot(detail, capture);
        // Names join the column 1 value, the sheet name and a timestamp, as in
        // 123456789012_Sheet1_ followed by the date and time digits.
        assertTrue(photo.getName().matches("123456789012_Sheet1_\\d{4}-\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d\\d\\d*\\.jpg"));
        assertEquals(photoFolder(), photo.getParentFile());
        assertShrunk(photo);
        // The saved photo's absolute path is the only entry in the upload queue.
        assertEquals(photo.getAbsolutePath(), sql("SELECT fileName FROM commands_uploadfiles"));

        // the next photo starts at once, still named by column 1; cancelling it deletes its empty file
        Intent next = shadowOf(detail).getNextStartedActivity();
        // After a saved photo the next capture starts at once.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, next.getAction());
        assertTrue(((Uri) next.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment().startsWith("123456789012_Sheet1_"));
        // The next capture's file exists before the shot, which makes two files in the folder.
        assertEquals(2, photoFolder().list().length);
        // Cancelling removes that empty file and adds nothing to the upload queue.
        shadowOf(detail).receiveResult(next, Activity.RESULT_CANCELED, null);
        assertEquals(photo.getName(), String.join(",", photoFolder().list()));
        assertEquals("1", sql("SELECT COUNT(*) FROM commands_uploadfiles"));
    }

    @Test
    public void overlayCameraTakesNamedPhotosAndTheRowSavesOnReturn() throws Exception {
        shadowOf(ctx).grantPermissions(Manifest.permission.CAMERA);
        row.setRowValue(1, "123456789012");
        // With Failure Code C btnCamera opens the overlay camera screen, where B in the first test
        // got the system camera.
        row.setRowValue(2, "C");
        ActivityController<vc2_Detail> detail = Robolectric.buildActivity(vc2_Detail.class).setup();
        shadowOf(detail.get()).clearNextStartedActivities();
        detail.get().findViewById(R.id.btnCamera).performClick();
        Intent open = shadowOf(detail.get()).getNextStartedActivity();
        assertEquals(zenvavanCamera.class.getName(), open.getComponent().getClassName());
        // Pausing the detail screen matches it going to the background behind the overlay camera,
        // so resume later runs its return path.
        detail.pause();

        zenvavanCamera camera = Robolectric.buildActivity(zenvavanCamera.class, open).setup().get();
        // The overlay shows the name prefix it will use and the Failure Code.
        assertEquals("123456789012_Sheet1_", ((TextView) camera.findViewById(R.id.cameraPictureName)).getText().toString());
        assertEquals("C", ((TextView) camera.findViewById(R.id.cameraFailureCode)).getText().toString());
        camera.findViewById(R.id.btnCameraShutter).performClick();
        File photo = shoot(camera, shadowOf(camera).getNextStartedActivity());
        assertTrue(photo.getName().matches("123456789012_Sheet1_\\d{4}-\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d\\d\\d*\\.jpg"));
        assertEquals(photoFolder(), photo.getParentFile());
        assertShrunk(photo);
        assertEquals(photo.getAbsolutePath(), sql("SELECT fileName FROM commands_uploadfiles"));
        // A saved photo sets the SAVEROW session flag for the detail screen.
        assertEquals("SAVEROW", session.getValue("SAVEROW"));

        camera.findViewById(R.id.btnCameraShutter).performClick();
        // A cancelled capture from the overlay leaves only the first photo.
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals(photo.getName(), String.join(",", photoFolder().list()));
        camera.findViewById(R.id.btnCameraClose).performClick();
        assertTrue(camera.isFinishing());

        // On resume the detail screen saves the row because of the flag, writing val1 and val2,
        // and clears the flag.
        detail.resume();
        assertEquals("123456789012|C", sql("SELECT val1||'|'||val2 FROM spreadsheetrows WHERE sheetid='" + sheet + "'"));
        assertEquals("", session.getValue("SAVEROW"));
    }

    /** What btnCamera opens, and each refusal: its message and no photo. */
    @Test
    public void cameraButtonRoutesByTemplateAndFailureCodeAndRefusesWithoutName() {
        // The permission is granted first so each case reaches the name and code checks, not the
        // permission request.
        shadowOf(ctx).grantPermissions(Manifest.permission.CAMERA);
        // Each case holds the column 1 value, the column 2 value and the expected message.
        String[][] cases = {
                {"", "B", "Please enter a SUB ID before taking pictures.\n\nThe SUB ID is used to name the photos taken with the camera."},
                {"12345", "B", "SUB ID must be 12 characters. The barcode scanned was not vaild.\n12345"},
                {"123456789012", "", "Please select a Failure Code before taking pictures."}};
        for (String[] c : cases) {
            row.setRowValue(1, c[0]);
            row.setRowValue(2, c[1]);
            vc2_Detail detail = Robolectric.buildActivity(vc2_Detail.class).setup().get();
            shadowOf(detail).clearNextStartedActivities();
            detail.findViewById(R.id.btnCamera).performClick();
            // Each refusal shows as a dialog message; no activity starts and the photo folder is
            // never created.
            assertEquals(c[2], ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
            assertEquals(null, shadowOf(detail).getNextStartedActivity());
            assertFalse(photoFolder().exists());
        }

        // the logistics claim template opens the overlay camera before the SUB ID and code checks
        cData db = new cData(ctx).open();
        // Under the logistics claim template btnCamera opens the overlay camera even with a
        // five-character SUB ID and no Failure Code.
        db.execSQL_NOUPLOAD("UPDATE spreadsheets SET templateid='" + ctx.getString(R.string.templateid_logisticsclaim) + "' WHERE sheetid='" + sheet + "'");
        db.close();
        row.setRowValue(1, "12345");
        vc2_Detail detail = Robolectric.buildActivity(vc2_Detail.class).setup().get();
        shadowOf(detail).clearNextStartedActivities();
        detail.findViewById(R.id.btnCamera).performClick();
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals(zenvavanCamera.class.getName(), open.getComponent().getClassName());
        // That intent carries an empty FAILURECODE, since column 2 is still empty from the last
        // case.
        assertEquals("", open.getStringExtra("FAILURECODE"));

        // with no Failure Code column ("nocode") the system camera opens
        db = new cData(ctx).open();
        // Clearing the template id and retitling the columns Part and Code leaves no Failure Code
        // column, and the system camera then opens even with the short column 1 value.
        db.execSQL_NOUPLOAD("UPDATE spreadsheets SET templateid='', tlt1='Part', tlt2='Code' WHERE sheetid='" + sheet + "'");
        db.close();
        detail = Robolectric.buildActivity(vc2_Detail.class).setup().get();
        shadowOf(detail).clearNextStartedActivities();
        detail.findViewById(R.id.btnCamera).performClick();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(detail).getNextStartedActivity().getAction());
    }
}
