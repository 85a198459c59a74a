/*
 * Builds an old-format modulescan.db and an old photo folder in the test's file system, then
 * drives the main screen's import offer and the vc_databasemanager screen through their buttons.
 * Afterwards it checks the app database through cData and the files on disk. makeOldDatabase
 * writes the four old tables the import reads. The tests press btnTEST for the photo step and
 * btnStart for the database stages. TestHost.waitFor then waits until the tv_log text or the start
 * button's label shows that the step has ended.
 */
package com.zenvavan.modulescan;

import static com.zenvavan.modulescan.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.zenvavan.modulescan.data.cData;
import com.zenvavan.modulescan.data.legacydb.vc_databasemanager;
import com.zenvavan.modulescan.fileexport.ExportFileFunctions;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The import of the old app's database (modulescan.db) and photos. */
@RunWith(RobolectricTestRunner.class)
public class LegacyImportTest {

    private Context ctx;
    /**
     * ExportFileFunctions gives the same directories the app uses, so the old database and photos
     * are written where the import looks for them, and the copies are read back from where they
     * land.
     */
    private final ExportFileFunctions files = new ExportFileFunctions();

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // With no active network the device is offline for each test.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** The old app's tables, as far as the import reads them. */
    private void makeOldDatabase() {
        // Builds the twenty ColNameN, ColKeypadN and ValueN column definitions for the CREATE
        // statements below; each piece starts with a comma so it can follow the fixed columns
        // directly.
        StringBuilder names = new StringBuilder(), keys = new StringBuilder(), values = new StringBuilder();
        for (int i = 1; i <= 20; i++) {
            names.append(", ColName").append(i).append(" TEXT");
            keys.append(", ColKeypad").append(i).append(" INTEGER");
            values.append(", Value").append(i).append(" TEXT");
        }
        File path = files.bwDatabaseDirectory(ctx, "modulescan.db");
        // openOrCreateDatabase cannot create a file in a folder that does not exist yet, so the
        // database folder is made first.
        path.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("CREATE TABLE Spreadsheets (SpreadsheetID INTEGER PRIMARY KEY, SpreadsheetName TEXT, IsTemplate INTEGER, Delimiter TEXT, ClearOnScan INTEGER, AutoSave INTEGER" + names + keys + ")");
        old.execSQL("CREATE TABLE Rows (RowID INTEGER PRIMARY KEY, SpreadsheetID INTEGER, GPSLatitude TEXT, GPSLongitude TEXT, t DATETIME" + values + ")");
        old.execSQL("CREATE TABLE dropdownlist (ListID, ListName)");
        old.execSQL("CREATE TABLE dropdownlistitems (ItemID, DisplayValue, ExportValue, ListID)");
        // Three templates (IsTemplate 1) and one data sheet; the asserts expect DEFAULT (id 1) and
        // WARRANTY to be left out, while Inventory and site_jd come across.
        old.execSQL("INSERT INTO Spreadsheets (SpreadsheetID, SpreadsheetName, IsTemplate, Delimiter, ClearOnScan, AutoSave, ColName1, ColName2, ColKeypad1) VALUES "
                + "(1, 'DEFAULT', 1, ',', 0, 0, 'SUB ID', NULL, 1), (2, 'Inventory', 1, ';', 1, 0, 'Part', NULL, 2), (3, 'WARRANTY', 1, ',', 0, 0, 'X', NULL, 0), "
                + "(4, 'site_jd', 0, ',', 0, 1, 'SUB ID', 'Failure Code', 1)");
        // Rows 1 and 2 belong to sheet 4 and row 3 to sheet 1, which is not imported, so the log
        // counts 3 rows but only two R-prefixed rows arrive.
        old.execSQL("INSERT INTO Rows (RowID, SpreadsheetID, GPSLatitude, GPSLongitude, t, Value1, Value2) VALUES "
                + "(1, 4, '45.1', '-93.2', '2020-01-02 03:04:05', 'S1', 'A'), (2, 4, '45.2', '-93.3', '2020-01-02 03:05:00', 'S2', 'B'), (3, 1, '', '', '2020-01-01', 'D1', '')");
        old.execSQL("INSERT INTO dropdownlist VALUES ('L1', 'Colours')");
        old.execSQL("INSERT INTO dropdownlistitems VALUES ('I1', 'Red', 'R', 'L1')");
        old.close();
    }


    /**
     * Text of the import screen's log view, which the tests search for each stage's outcome.
     */
    private static String log(vc_databasemanager screen) {
        return ((TextView) screen.findViewById(R.id.tv_log)).getText().toString();
    }

    /**
     * Follows the whole offered path: the main screen asks, yes opens vc_databasemanager, the
     * photo step copies the jpg into a folder named after its three middle parts, and start
     * imports sheets, rows and lists under device-tied ids. The old file is then renamed, and a
     * later main screen no longer asks.
     */
    @Test
    public void theOfferedImportBringsInTheOldDataAndPhotosThenStopsBeingOffered() throws Exception {
        makeOldDatabase();
        // One photo named IMG_ plus three underscore parts and one text file; the photo step
        // counts both, which gives FILES COUNT:2 below.
        File oldFiles = new File(files.bwfileDirectoryV2(ctx), "Module Scan");
        oldFiles.mkdirs();
        Files.write(new File(oldFiles, "IMG_A1_B2_C3_1.jpg").toPath(), new byte[] {1, 2, 3});
        Files.write(new File(oldFiles, "notes.txt").toPath(), new byte[] {4});
        Robolectric.buildActivity(LaunchScreen.class).setup();      // registers the device
        // Lets the work posted by the launch screen run before the main screen is built.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        vc1_Main main = Robolectric.buildActivity(vc1_Main.class).setup().get();
        // The offer is the newest AlertDialog Robolectric recorded; its message shows which dialog
        // it is.
        AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Import your old database?", shadowOf(offer).getMessage().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the queued click handling so the started intent can be read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(vc_databasemanager.class.getName(), next.getComponent().getClassName());

        vc_databasemanager screen = Robolectric.buildActivity(vc_databasemanager.class, next).setup().get();
        assertTrue(log(screen), log(screen).startsWith("Old database contains\r\n4 spreadsheets\r\nwith\r\n3 rows"));

        // The A1_B2_C3 part of the photo's name becomes its folder under the photos directory.
        File photo = new File(files.bwPhotosDirectory(ctx), "A1_B2_C3/IMG_A1_B2_C3_1.jpg");
        screen.findViewById(R.id.btnTEST).performClick();
        waitFor(() -> log(screen).contains("FILES COUNT:2"));
        assertTrue(photo.exists());
        cData db = new cData(ctx).open();
        // Counting ms-prefixed sheet ids shows that the photo step alone imports no sheet; dev is
        // kept for building the expected ids below.
        String dev = db.defaultDeviceID();
        assertEquals(0, db.getINT("SELECT COUNT(*) FROM spreadsheets WHERE sheetid LIKE 'ms%'"));
        db.close();

        Button start = screen.findViewById(R.id.btnStart);
        start.performClick();
        // The start button's label turns to Finished when the import stages have run.
        waitFor(() -> start.getText().toString().equals("Finished"));

        db = new cData(ctx).open();
        // Imported sheet ids are ms, the old SpreadsheetID, a dash and the device id. For old
        // sheet 2, SpreadsheetName, IsTemplate, Delimiter, ColName1 and ColKeypad1 land in
        // sheetname, sheettype, delimiterexport, tlt1 and key1.
        assertEquals("Inventory|1|;|Part|2", db.getID("SELECT sheetname||'|'||sheettype||'|'||delimiterexport||'|'||tlt1||'|'||key1 FROM spreadsheets WHERE sheetid = 'ms2-" + dev + "'"));
        // site_jd becomes sheet type 0, and AutoSave 1 carries into autosaverow; key2 holds that
        // fixed value even though its old ColKeypad2 was NULL.
        assertEquals("site_jd|0|1|04593C32-4EF3-4E2D-9F29-742A7AF4967F", db.getID("SELECT sheetname||'|'||sheettype||'|'||autosaverow||'|'||key2 FROM spreadsheets WHERE sheetid = 'ms4-" + dev + "'"));
        assertEquals(0, db.getINT("SELECT COUNT(*) FROM spreadsheets WHERE sheetname IN ('WARRANTY') OR sheetid = 'ms1-" + dev + "'"));
        // Row ids are R, the old RowID, a dash and the device id, and each row points at its
        // sheet's new id.
        assertEquals("ms4-" + dev + "|45.1|S1|A", db.getID("SELECT sheetid||'|'||latitude||'|'||val1||'|'||val2 FROM spreadsheetrows WHERE rowid = 'R1-" + dev + "'"));
        assertEquals(2, db.getINT("SELECT COUNT(*) FROM spreadsheetrows WHERE rowid LIKE 'R%'"));
        assertEquals("Colours", db.getID("SELECT listname FROM dropdownlist WHERE listid = 'L1'"));
        assertEquals("Red|R", db.getID("SELECT displayvalue||'|'||exportvalue FROM dropdownlistitems WHERE listid = 'L1'"));
        db.close();
        // The old file is gone from its path, and exactly one old_customer_*.db3 file sits in the
        // database folder.
        assertFalse(files.bwDatabaseDirectory(ctx, "modulescan.db").exists());
        assertEquals(1, files.bwDatabaseDirectory(ctx).list((d, n) -> n.startsWith("old_customer_") && n.endsWith(".db3")).length);
        assertTrue(log(screen), log(screen).contains("have finished"));

        // A second press on the finished button closes the screen. reset clears the earlier offer,
        // so the null check looks only at what the fresh main screen shows.
        start.performClick();
        assertTrue(screen.isFinishing());
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(vc1_Main.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Each pass removes a different part of the old database so that a different stage fails; the
     * old file must remain, and the log must name old_db. without the finished text.
     */
    @Test
    public void aStageThatFailsStopsTheImportSaysWhyAndKeepsTheOldDatabase() throws Exception {
        File path = files.bwDatabaseDirectory(ctx, "modulescan.db");
        // the rows stage, the sheets stage (an old table with fewer columns), the dropdown stage
        for (String missing : new String[] {"DROP TABLE Rows", "ALTER TABLE Spreadsheets DROP COLUMN ColKeypad20", "DROP TABLE dropdownlistitems"}) {
            // Deleting first keeps makeOldDatabase's CREATE TABLE statements from meeting the
            // tables left by the previous pass.
            path.delete();
            makeOldDatabase();
            SQLiteDatabase old = SQLiteDatabase.openDatabase(path.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            old.execSQL(missing);
            old.close();
            vc_databasemanager screen = Robolectric.buildActivity(vc_databasemanager.class).setup().get();
            Button start = screen.findViewById(R.id.btnStart);
            start.performClick();
            AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
            // The progress dialog closing marks the end of the run, whether the run stopped early
            // or not.
            waitFor(() -> !progress.isShowing());
            assertTrue(missing, path.exists());
            assertTrue(log(screen), log(screen).contains("old_db.") && !log(screen).contains("have finished"));
        }
    }

    /**
     * Names with fewer than three parts after IMG_ are not moved, yet all four files are counted
     * and both well-formed photos still reach their folders.
     */
    @Test
    public void photoNamesWithFewerThanThreeUnderscoresStayAndTheRestAreStillCopied() throws Exception {
        File oldFiles = new File(files.bwfileDirectoryV2(ctx), "Module Scan");
        oldFiles.mkdirs();
        for (String name : new String[] {"IMG_1.jpg", "IMG_A1_2.jpg", "IMG_A1_B2_C3_1.jpg", "IMG_D4_E5_F6_1.jpg"}) {
            Files.write(new File(oldFiles, name).toPath(), new byte[] {1});
        }
        vc_databasemanager screen = Robolectric.buildActivity(vc_databasemanager.class).setup().get();
        screen.findViewById(R.id.btnTEST).performClick();
        waitFor(() -> log(screen).contains("FILES COUNT:4"));
        // The log must not show an index error raised by splitting the short names.
        assertFalse(log(screen), log(screen).contains("IndexOutOfBounds"));
        assertTrue(new File(files.bwPhotosDirectory(ctx), "A1_B2_C3/IMG_A1_B2_C3_1.jpg").exists());
        assertTrue(new File(files.bwPhotosDirectory(ctx), "D4_E5_F6/IMG_D4_E5_F6_1.jpg").exists());
    }

    /**
     * On a clean install the main screen offers nothing; the information menu item still opens the
     * import screen, which reports that the old database is not available.
     */
    @Test
    public void withoutAnOldDatabaseOrOldFilesNothingIsOfferedAndTheFileStepSaysSo() throws Exception {
        vc1_Main main = Robolectric.buildActivity(vc1_Main.class).setup().get();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        main.findViewById(R.id.btnMenu).performClick();
        main.findViewById(R.id.btnINFORMATION).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(vc_databasemanager.class.getName(), next.getComponent().getClassName());

        vc_databasemanager screen = Robolectric.buildActivity(vc_databasemanager.class, next).setup().get();
        assertTrue(log(screen), log(screen).startsWith("Old database not available"));
        screen.findViewById(R.id.btnTEST).performClick();
        waitFor(() -> log(screen).contains("FILES COUNT:0"));
        assertTrue(log(screen), log(screen).contains("NullPointerException"));
    }
}
