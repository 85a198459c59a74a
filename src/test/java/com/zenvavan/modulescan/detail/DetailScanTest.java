/*
 * Robolectric tests that drive vc2_Detail's scan buttons and check what lands in spreadsheetrows.
 * Each test first writes a sheet row straight into the spreadsheets table with chosen column
 * titles and types (openSheet), then opens the activity on it. A test then clicks a scan button,
 * captures the intent the activity started, and hands a result back, either a made-up intent or
 * the real scanner run on a camera scene (runScanner). Finally it saves and reads the stored row
 * back as text (savedRows). The column type decides the route: 1 starts the barcode scanner, 2
 * speech recognition and 3 the scanner in text-recognition mode.
 */
package com.zenvavan.modulescan.detail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;

import androidx.camera.lifecycle.ProcessCameraProvider;

import com.google.zxing.BarcodeFormat;
import com.zenvavan.modulescan.barcodescanner.mlkit.ScannerTest;
import com.zenvavan.modulescan.barcodescanner.mlkit.zenvavanScannerCamera;
import com.zenvavan.modulescan.data.Session;
import com.zenvavan.modulescan.data.cData;
import com.zenvavan.modulescan.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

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

/** Scans, speech and text recognition into a row of vc2_Detail. */
@RunWith(RobolectricTestRunner.class)
public class DetailScanTest {

    /**
     * Gives each test its own directory, where the ScannerTest scene helpers write the picture the
     * scanner camera will see.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Application context shared by the helpers. It is set in setUp, so it is never null inside a
     * test.
     */
    private Context ctx;
    /**
     * Default preferences that the scan-formatting and OCR tests change before they act.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // The same application object is used for both the context and the permission grants
        // below.
        ctx = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // With no active network, the activity works without a connection during these tests.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Grants every permission the manifest requests, so the camera and microphone paths go
        // ahead without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ctx.getPackageManager()
                .getPackageInfo(ctx.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Turns GPS off, so no location request or fix affects the rows saved here.
        prefs.edit().putString("admin_usegps", "0").apply();
    }

    @After
    public void tearDown() {
        // Drops the camera scene property after each test, so a scene written by one test cannot
        // feed the scanner in the next.
        System.clearProperty(ProcessCameraProvider.SCENE_PROPERTY);
    }

    /** A sheet "s1" with the given column titles and types, opened in vc2_Detail. */
    private vc2_Detail openSheet(int autosaverow, String cols) {
        // cols holds "column list;value list": the part before ';' names the columns and the part
        // after gives their values. For example, "tlt1;'Serial'" inserts tlt1='Serial'. A value
        // therefore must not contain ';'.
        cData db = new cData(ctx).open();
        db.execSQL_NOUPLOAD("INSERT INTO spreadsheets (sheetid, sheetname, autosaverow, " + cols.split(";")[0] + ") VALUES ('s1', 'Parts', " + autosaverow + ", " + cols.split(";")[1] + ")");
        db.close();
        // The active sheet id must be in the session before the activity is built, because
        // vc2_Detail opens on that sheet.
        new Session(ctx).setValue("ACTIVE_SHEETID", "s1");
        vc2_Detail detail = Robolectric.buildActivity(vc2_Detail.class).setup().get();
        // Runs main-looper work posted up to 200 ms ahead, so the screen has finished loading
        // before the test clicks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return detail;
    }

    private String savedRows() {
        cData db = new cData(ctx).open();
        // Joins each row of sheet s1 as val1/val2/val3, with a null value written as empty, and
        // separates rows with ';'. A single row P100, L7, L9 gives "P100/L7/L9".
        String rows = db.getID("SELECT group_concat(val1 || '/' || ifnull(val2, '') || '/' || ifnull(val3, ''), ';') FROM spreadsheetrows WHERE sheetid = 's1'");
        db.close();
        return rows;
    }

    /** Runs the scanner on the intent vc2 started and hands its result back to the activity that started it. */
    private static Intent runScanner(Activity caller, Intent started) {
        // Starts the real scanner activity with the exact intent vc2_Detail built, so its prompt
        // and mode extras reach the scanner.
        zenvavanScannerCamera scanner = Robolectric.buildActivity(zenvavanScannerCamera.class, started).setup().get();
        // Waits until the scanner has read the scene and finished, or until the 5000 limit runs
        // out.
        ScannerTest.runUntilFinished(scanner, 5000);
        // Delivers the scanner's result code and intent to the caller, just as the framework would
        // after the scanner finishes.
        shadowOf(caller).receiveResult(started, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        // Returns the next activity the caller starts in reaction, for example the next scanner
        // prompt when autosave is on, or null if it starts none.
        return shadowOf(caller).getNextStartedActivity();
    }

    @Test
    public void scanFillsTheRowSplitsItAndWithAutosaveSavesAndScansAgain() throws Exception {
        // Autosave is on. Serial and Lot are scan columns (type 1). Part has no type, so it only
        // receives the second piece of a split scan.
        vc2_Detail detail = openSheet(1, "tlt1, typ1, tlt2, tlt3, typ3;'Serial', 1, 'Part', 'Lot', 1");
        // The QR code holds "P100,L7". Nothing sets delimiterbarcodeparse here, so the comma split
        // the assertions show is the default behaviour.
        ScannerTest.barcodeScene(tmp.getRoot(), BarcodeFormat.QR_CODE, "P100,L7");

        detail.findViewById(R.id.btnScan_left).performClick();
        Intent started = shadowOf(detail).getNextStartedActivity();
        assertEquals(zenvavanScannerCamera.class.getName(), started.getComponent().getClassName());
        // The scanner prompt is the title of the first scan column.
        assertEquals("Serial", started.getStringExtra("SCANNER_PROMPT"));

        // The first piece, P100, fills Serial and L7 fills Part. The next empty scan column, Lot,
        // is then prompted.
        Intent next = runScanner(detail, started);
        assertEquals("Lot", next.getStringExtra("SCANNER_PROMPT"));
        // The Lot result is handed back directly, without running the camera again.
        shadowOf(detail).receiveResult(next, Activity.RESULT_OK, new Intent().putExtra("result", "L9").putExtra("barcode_type", "CODE_128"));

        // Once the last scan column is filled, autosave stores the row, and it holds the values of
        // all three fields.
        assertEquals("P100/L7/L9", savedRows());
        // After saving, autosave starts the scanner again on the first scan column, ready for the
        // next row.
        assertEquals("Serial", shadowOf(detail).getNextStartedActivity().getStringExtra("SCANNER_PROMPT"));
    }

    @Test
    public void scanIsSplitAtTheLiteralDelimiterAndALonePipeGivesAnEmptyValue() {
        // The delimiter is '.'. The scan "P100.L7" splitting into P100 and L7 shows that the dot
        // is taken as a literal character, not as a pattern that matches any character.
        vc2_Detail detail = openSheet(0, "tlt1, typ1, tlt2, delimiterbarcodeparse;'Part', 1, 'Lot', '.'");
        // Both scans go through the same click, result and save steps, which stores two rows.
        for (String scan : new String[] {"P100.L7", "S|"}) {
            detail.findViewById(R.id.btnScan_left).performClick();
            shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().putExtra("result", scan).putExtra("barcode_type", "CODE_128"));
            detail.findViewById(R.id.btnSave).performClick();
        }
        // The second row shows what "S|" gave: an empty first value. Part still holds L7 from the
        // first row, because clearonsave is not set here.
        assertEquals("P100/L7/;/L7/", savedRows());
    }

    @Test
    public void scanButtonWithoutAScanColumnShowsTheMessage() {
        // tlt1 has no type, so the sheet has no column that accepts scans, OCR or speech.
        vc2_Detail detail = openSheet(0, "tlt1;'Serial'");
        detail.findViewById(R.id.btnScan_right).performClick();
        // Runs the main looper so the alert is built and shown before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("None of the fields are set to receive barcode scans, OCR, or speech to text.\n\nSet at least one field target.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The activity starts nothing when no column can take the input.
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void scanResultIsFormattedByTheScanSettings() {
        // A single scan column, so each result goes to val1.
        vc2_Detail detail = openSheet(0, "tlt1, typ1;'Code', 1");
        // Drops 1 character from the front and 2 from the end, wraps the result in "[" and "]",
        // and uses hidden_characters mode 1.
        prefs.edit().putString("scan_stringfront", "1").putString("scan_stripend", "2").putString("scan_resultprefix", "[")
                .putString("scan_resultsuffix", "]").putString("hidden_characters", "1").apply();
        detail.findViewById(R.id.btnScan_left).performClick();
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("result", "xAB\u001DCDyz").putExtra("barcode_type", "CODE_128"));
        detail.findViewById(R.id.btnSave).performClick();

        // Resets the trimming, prefix and suffix, and switches to hidden_characters mode 2.
        prefs.edit().putString("scan_stringfront", "0").putString("scan_stripend", "0").putString("scan_resultprefix", "")
                .putString("scan_resultsuffix", "").putString("hidden_characters", "2").apply();
        detail.findViewById(R.id.btnScan_left).performClick();
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("result", "AB\u001DCD").putExtra("barcode_type", "CODE_128"));
        detail.findViewById(R.id.btnSave).performClick();

        assertEquals("[AB<GS>CD]//;ABCD//", savedRows());
    }

    @Test
    public void speechColumnStartsTheRecognizerAndTakesTheSpokenText() {
        // Note has type 2, so the scan button starts speech recognition instead of the scanner.
        vc2_Detail detail = openSheet(0, "tlt1, typ1, tlt2;'Note', 2, 'Qty'");
        detail.findViewById(R.id.btnScan_right).performClick();
        Intent started = shadowOf(detail).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, started.getAction());

        // The recognizer returns two candidates, and only the first, "red pallet", is kept.
        shadowOf(detail).receiveResult(started, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("red pallet", "bed pallet"))));
        detail.findViewById(R.id.btnSave).performClick();
        assertEquals("red pallet//", savedRows());
    }

    @Test
    public void textRecognitionColumnStartsTheScannerInOcrModeAndTakesTheText() throws Exception {
        // The pattern asks for three capitals followed by four digits. In the scene text "LOT
        // KXR4821", only "KXR4821" matches.
        prefs.edit().putString("ocr_regex", "[A-Z]{3}[0-9]{4}").apply();
        ScannerTest.textScene(tmp.getRoot(), "LOT KXR4821");
        // Batch has type 3, which is the text-recognition route.
        vc2_Detail detail = openSheet(0, "tlt1, typ1;'Batch', 3");
        detail.findViewById(R.id.btnScan_left).performClick();
        Intent started = shadowOf(detail).getNextStartedActivity();
        // The scanner is told through the scandetection_type extra to look for text (3) instead of
        // barcodes.
        assertEquals(3, started.getIntExtra("scandetection_type", 0));

        // The returned intent is not used: autosave is off, so nothing further is started.
        runScanner(detail, started);
        detail.findViewById(R.id.btnSave).performClick();
        assertEquals("KXR4821//", savedRows());
    }
}
