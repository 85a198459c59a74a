/*
 * Checks that a text file picked through the document picker replaces the rows of the validation
 * lookup sheet, sheet id 2. setUp seeds a STALE row in that sheet so each test can tell whether an
 * import replaced the old rows or left them. importFile clicks the choose button and answers the
 * picker with a file Uri that write created in the cache folder. It then returns the result text
 * the screen shows.
 */
package com.zenvavan.modulescan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.zenvavan.modulescan.data.cData;
import com.zenvavan.modulescan.fileimport.vc11_fileimport;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A picked text file becomes the rows of the validation (lookup) sheet. */
@RunWith(RobolectricTestRunner.class)
public class ValidationFileImportTest {

    private Context ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        cData db = new cData(ctx).open();
        // The STALE row is the marker: gone after a good import, still there after one that stores
        // nothing.
        db.execSQL_NOUPLOAD("INSERT INTO spreadsheetrows (rowid, sheetid, val1) VALUES ('old1', '2', 'STALE')"); // the seed's lookup sheet
        db.close();
    }

    /** Picks the file through the screen's button and answers the document picker with its Uri. */
    private static String importFile(vc11_fileimport screen, Uri file) {
        screen.findViewById(R.id.btnChooseFile).performClick();
        // The button must start the picker for a result, so answering it here runs the screen's
        // result handler with the chosen Uri.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(file));
        return ((TextView) screen.findViewById(R.id.tvFileImportResult)).getText().toString();
    }

    private Uri write(String name, String text) throws Exception {
        File f = new File(ctx.getCacheDir(), name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return Uri.fromFile(f);
    }

    @Test
    public void aPickedFileBecomesTheLookupRowsAndTheSearchButtonShows() throws Exception {
        vc1_Main main = Robolectric.buildActivity(vc1_Main.class).setup().get();
        // The validation entry sits behind the menu button, so the menu is opened first.
        main.findViewById(R.id.btnMenu).performClick();
        main.findViewById(R.id.btnVALIDATE).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(vc11_fileimport.class.getName(), open.getComponent().getClassName());
        vc11_fileimport screen = Robolectric.buildActivity(vc11_fileimport.class, open).setup().get();

        // Four lines with one blank: the blank line is skipped and not counted, giving 3 of 3, and
        // the apostrophe in O'Ring must survive storage.
        String said = importFile(screen, write("codes.csv", "X100,Pump,Bay 1\nX200,Valve,Bay 2\n\nX300,O'Ring,Bay 3\n"));

        assertEquals("3 of 3 rows imported into the validation list.", said);
        cData db = new cData(ctx).open();
        assertEquals(3, db.lookupTableCount());
        // A successful import removes the sheet's old rows.
        assertEquals(0, db.getINT("SELECT COUNT(*) FROM spreadsheetrows WHERE val1 = 'STALE'"));
        // Each comma-separated field lands in its own column: the third field of X200 is in val3.
        assertEquals("Bay 2", db.getID("SELECT val3 FROM spreadsheetrows WHERE sheetid = '2' AND val1 = 'X200'"));
        // Lowercase x300 still finds X300, and the returned cursor is read without moving, so it
        // arrives on the match with the second field at column 1.
        Cursor found = db.lookupValues("x300");
        assertEquals("O'Ring", found.getString(1));
        db.close();

        vcms1_NewSheet newSheet = Robolectric.buildActivity(vcms1_NewSheet.class).setup().get();
        // With lookup rows present, the new-sheet screen shows its search button.
        assertEquals(View.VISIBLE, newSheet.findViewById(R.id.btnNewSpreadsheetSearch).getVisibility());
    }

    @Test
    public void anEmptyOrUnreadableFileStoresNothing() throws Exception {
        vc11_fileimport screen = Robolectric.buildActivity(vc11_fileimport.class).setup().get();
        String empty = importFile(screen, write("empty.csv", "\n  \n"));
        // The same screen is used twice; the second pick names a file that was never written, so
        // reading it fails.
        String missing = importFile(screen, Uri.fromFile(new File(ctx.getCacheDir(), "missing.csv")));

        assertEquals("No rows were imported: the file is empty or could not be read.", empty);
        // A file of only blank lines and an unreadable file get the same message, and the old
        // lookup row stays.
        assertEquals(empty, missing);
        cData db = new cData(ctx).open();
        assertEquals("STALE", db.getID("SELECT val1 FROM spreadsheetrows WHERE sheetid = '2'"));
        assertEquals(1, db.lookupTableCount());
        db.close();

        // a line wider than the sheet's 30 columns is refused, the others are stored
        String wide = importFile(screen, write("wide.csv", "A1\n" + String.join(",", Collections.nCopies(31, "v")) + "\n"));
        // The 31-field line is refused but still counted, so one of two lines is stored.
        assertEquals("1 of 2 rows imported into the validation list.", wide);
    }
}
