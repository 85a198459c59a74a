/*
 * Runs the barcode scanner activity against scene images. Helpers draw a QR code, a linear barcode
 * or a line of text into a PNG and point the camera provider's scene property at that file.
 * runUntilFinished then advances the main looper so frames are analysed and results posted. Tests
 * check the result intent, beep, prompt, stored settings, tap mode and the template screen that
 * starts the scanner. setUp grants every requested permission and registers the beep sound with
 * the media player shadow, and tearDown clears the scene property so one test's image never
 * reaches the next.
 */
package com.zenvavan.modulescan.barcodescanner.mlkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.camera.lifecycle.ProcessCameraProvider;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.zenvavan.modulescan.R;
import com.zenvavan.modulescan.vcms2_ScanTemplate;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The scanner activity on the stand-in camera: a scene image holding a real barcode or text. */
@RunWith(RobolectricTestRunner.class)
public class ScannerTest {

    /**
     * A fresh folder per test holds the scene file, so scene files never collide between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Context ctx;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // Grants every permission the manifest requests, so the camera starts without a permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ctx.getPackageManager()
                .getPackageInfo(ctx.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // The media player shadow can only play a source it has media info for; the 60000 ms
        // length keeps the beep playing when a test checks isPlaying right after the scan.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + ctx.getPackageName() + "/" + R.raw.beep_beep),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @After
    public void tearDown() {
        System.clearProperty(ProcessCameraProvider.SCENE_PROPERTY);
    }

    /** A 400x400 white scene with the barcode drawn in its middle; returns the scene file. */
    public static File barcodeScene(File dir, BarcodeFormat format, String value) throws Exception {
        // Linear formats get a 300x120 matrix and QR a 300x300 one, both smaller than the 400x400
        // scene.
        BitMatrix m = new MultiFormatWriter().encode(value, format, 300, format == BarcodeFormat.QR_CODE ? 300 : 120);
        BufferedImage img = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 400; x++) {
                // Scene pixel (x, y) takes matrix pixel (x-50, y-50); for a QR this fills 50..349
                // on both axes and leaves a white margin of 50 pixels all round, which the tap
                // test relies on.
                boolean ink = x >= 50 && y >= 50 && x - 50 < m.getWidth() && y - 50 < m.getHeight() && m.get(x - 50, y - 50);
                // 0 is black ink, 0xffffff is white.
                img.setRGB(x, y, ink ? 0 : 0xffffff);
            }
        }
        return scene(dir, img);
    }

    public static File textScene(File dir, String text) throws Exception {
        // A 480x240 white image with the text in 36-point bold monospace, its baseline at y 130,
        // starting at x 40.
        BufferedImage img = new BufferedImage(480, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 480, 240);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 36));
        g.drawString(text, 40, 130);
        g.dispose();
        return scene(dir, img);
    }

    private static File scene(File dir, BufferedImage img) throws Exception {
        // Every scene is written as scene.png, so a second call in the same folder replaces the
        // first image.
        File f = new File(dir, "scene.png");
        ImageIO.write(img, "png", f);
        // The scanner's frames come from the file named by this property until tearDown clears it.
        System.setProperty(ProcessCameraProvider.SCENE_PROPERTY, f.getPath());
        return f;
    }

    /** Runs the main looper (camera frames, posted results) until the activity finishes or the time is up. */
    public static void runUntilFinished(Activity a, long millis) {
        // Advances in 100 ms steps and stops at the first step after the activity starts
        // finishing; 3000 ms gives at most 30 steps.
        for (long t = 0; t < millis && !a.isFinishing(); t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void scannerReadsTheBarcodeInItsSceneBeepsAndReturnsIt() throws Exception {
        barcodeScene(tmp.getRoot(), BarcodeFormat.QR_CODE, "P100,L7");
        // SCANNER_PROMPT sets the text shown above the preview.
        zenvavanScannerCamera scanner = Robolectric.buildActivity(zenvavanScannerCamera.class,
                new Intent(ctx, zenvavanScannerCamera.class).putExtra("SCANNER_PROMPT", "Serial")).setup().get();
        assertEquals("Serial", ((TextView) scanner.findViewById(R.id.scannerPrompt)).getText().toString());

        runUntilFinished(scanner, 3000);

        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        // The result intent carries the decoded value and, for a QR code, the type CODE_QR.
        assertEquals("P100,L7", shadowOf(scanner).getResultIntent().getStringExtra("result"));
        assertEquals("CODE_QR", shadowOf(scanner).getResultIntent().getStringExtra("barcode_type"));
        // With the beep setting untouched, the beep plays on a read.
        assertTrue(scanner.mp.isPlaying());
    }

    @Test
    public void controlsKeepTheirSettingsAndIcons() {
        zenvavanScannerCamera scanner = Robolectric.buildActivity(zenvavanScannerCamera.class).setup().get();
        ImageButton light = scanner.findViewById(R.id.btnScanOverlayLight);
        // Turning the light on stores scan_light true and shows the lightoff picture; a second
        // click reverses both.
        light.performClick();
        assertTrue(prefs.getBoolean("scan_light", false));
        assertEquals(R.drawable.scan_lightoff, shadowOf(light.getDrawable()).getCreatedFromResId());
        light.performClick();
        assertFalse(prefs.getBoolean("scan_light", true));
        assertEquals(R.drawable.scan_lighton, shadowOf(light.getDrawable()).getCreatedFromResId());

        // The switch button stores camera3_pos true.
        scanner.findViewById(R.id.btnScanOverlaySwitchCamera).performClick();
        assertTrue(prefs.getBoolean("camera3_pos", false));

        ImageButton lock = scanner.findViewById(R.id.btnScanRotateLock);
        // The screen starts locked in portrait; the lock button stores orientation_lock "0" and
        // frees the orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, scanner.getRequestedOrientation());
        lock.performClick();
        assertEquals("0", prefs.getString("orientation_lock", ""));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, scanner.getRequestedOrientation());
        assertEquals(R.drawable.scan_lockoff, shadowOf(lock.getDrawable()).getCreatedFromResId());

        SeekBar delay = scanner.findViewById(R.id.delaySlider);
        // The slider starts at 12; moving it to 7 stores scan_delay "1.0" and writes the same
        // value into its label.
        assertEquals(12, delay.getProgress());
        delay.setProgress(7);
        assertEquals("1.0", prefs.getString("scan_delay", ""));
        assertEquals("Delay: 1.0", ((TextView) scanner.findViewById(R.id.delayLabel)).getText().toString());

        // Closing by hand ends the activity with RESULT_CANCELED and no value.
        scanner.findViewById(R.id.btnScanOverlayClose).performClick();
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
    }

    @Test
    public void tapModeReturnsTheBarcodeOnlyWhenItIsTapped() throws Exception {
        // The beep is off, so the media player must stay silent in this test.
        prefs.edit().putString("scanner_beep", "0").apply();
        barcodeScene(tmp.getRoot(), BarcodeFormat.QR_CODE, "T-55");
        zenvavanScannerCamera scanner = Robolectric.buildActivity(zenvavanScannerCamera.class).setup().get();
        // Tap mode stores scan_method "1" and hides the delay slider.
        scanner.findViewById(R.id.btnScanTypeTap).performClick();
        assertEquals("1", prefs.getString("scan_method", ""));
        assertEquals(View.GONE, scanner.findViewById(R.id.delaySlider).getVisibility());

        // In tap mode a read barcode does not end the activity; its value is shown on the READ
        // button instead.
        runUntilFinished(scanner, 1000);
        Button read = scanner.findViewById(R.id.btnREAD);
        assertFalse(scanner.isFinishing());
        assertEquals(View.VISIBLE, read.getVisibility());
        assertEquals("T-55", read.getText().toString());

        // the screen point is compared, halved, with the barcode's box in the frame
        scanner.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        // The tap at (20, 20) becomes (10, 10) in the frame, outside the barcode's 50..349 box, so
        // the scanner keeps running.
        runUntilFinished(scanner, 2000);
        assertFalse(scanner.isFinishing());
        // The tap at (400, 400) becomes (200, 200), inside the box, so the activity returns T-55
        // with type TAPPED.
        scanner.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 400, 0));
        runUntilFinished(scanner, 2000);
        assertTrue(scanner.isFinishing());
        assertEquals("T-55", shadowOf(scanner).getResultIntent().getStringExtra("result"));
        assertEquals("TAPPED", shadowOf(scanner).getResultIntent().getStringExtra("barcode_type"));
        // No beep, because scanner_beep is "0".
        assertFalse(scanner.mp.isPlaying());
    }

    @Test
    public void targetTextScanTypesReadTheDefaultPattern() throws Exception {
        textScene(tmp.getRoot(), "WVWZZZ1KZ6W612345");
        // Detection types 66 and 7 must both read the same text from the same scene, each in a
        // newly built activity.
        for (int type : new int[] {66, 7}) {
            zenvavanScannerCamera scanner = Robolectric.buildActivity(zenvavanScannerCamera.class,
                    new Intent(ctx, zenvavanScannerCamera.class).putExtra("scandetection_type", type)).setup().get();
            // Text reading gets 5000 ms where barcode reads get 3000.
            runUntilFinished(scanner, 5000);
            assertTrue(scanner.isFinishing());
            assertEquals("WVWZZZ1KZ6W612345", shadowOf(scanner).getResultIntent().getStringExtra("result"));
        }
    }

    @Test
    public void templateScanStartsTheScannerAndTakesItsResult() throws Exception {
        // The scene holds TMP::42, the value the template screen is expected to refuse.
        barcodeScene(tmp.getRoot(), BarcodeFormat.QR_CODE, "TMP::42");
        vcms2_ScanTemplate scan = Robolectric.buildActivity(vcms2_ScanTemplate.class).setup().get();
        scan.findViewById(R.id.btnScanTemplate).performClick();
        Intent started = shadowOf(scan).getNextStartedActivity();
        // The template button starts the scanner with its own prompt.
        assertEquals("Scan a template barcode", started.getStringExtra("SCANNER_PROMPT"));

        zenvavanScannerCamera scanner = Robolectric.buildActivity(zenvavanScannerCamera.class, started).setup().get();
        runUntilFinished(scanner, 3000);
        // The scanner's result code and intent are handed back to the template screen as if the
        // scanner had returned to it.
        shadowOf(scan).receiveResult(started, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        // The value is refused with an alert asking for a new template barcode.
        assertEquals("This is an older template barcode and will not be imported. Please contact your administrator for a new one.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
