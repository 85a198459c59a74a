/*
 * Drives the main list's swipe-to-delete, the detail screen's row delete and the recycle bin
 * screen with synthetic touches and dialog clicks. It then checks spreadsheets, spreadsheetrows
 * and their deleted_ counterparts through cData. swipe and tapDelete send MotionEvents to the
 * RecyclerView itself and look the row up by adapter position, so that row must already be laid
 * out. Each gesture ends with idle, which lets the list's animations and posted work run before
 * anything is asserted.
 */
package com.zenvavan.modulescan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvavan.modulescan.data.Session;
import com.zenvavan.modulescan.data.cData;
import com.zenvavan.modulescan.detail.recyclerviewhelper.SwipeHelper;
import com.zenvavan.modulescan.detail.vc2_Detail;
import com.zenvavan.modulescan.recyclebin.vc_recyclebin;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Sheets and rows go to the recycle bin, and come back from it or are emptied out of it. */
@RunWith(RobolectricTestRunner.class)
public class RecycleBinTest {

    private Context ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // Every test runs with the device offline.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * Advances the main looper one second, running swipe animations and posted clicks that fall
     * due in that time.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Sends one event at down plus at milliseconds; all events of one gesture share down as their
     * start time, and recycle returns the event to the pool after dispatch.
     */
    private static void touch(View v, long down, long at, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(down, down + at, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A finger from the row's right end dragged dx to the left in ms milliseconds and lifted. */
    private static void swipe(RecyclerView list, int pos, float dx, int ms) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so only
        // rows on screen can be swiped.
        View row = list.findViewHolderForAdapterPosition(pos).itemView;
        float x = row.getRight() - 10, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        touch(list, t, 0, MotionEvent.ACTION_DOWN, x, y);
        // Ten even steps: with dx 300 over 200 ms, each move goes 30 px further left and comes 20
        // ms after the last.
        for (int i = 1; i <= 10; i++) {
            touch(list, t, ms * i / 10, MotionEvent.ACTION_MOVE, x - dx * i / 10, y);
        }
        // The finger lifts 20 ms after the last move, at the full distance.
        touch(list, t, ms + 20, MotionEvent.ACTION_UP, x - dx, y);
        idle();
    }

    /** A tap where the first underlay button stands: the row's right end. */
    private static void tapDelete(RecyclerView list, int pos) {
        View row = list.findViewHolderForAdapterPosition(pos).itemView;
        // Half a button width in from the right edge is the centre of the rightmost underlay
        // button.
        float x = row.getRight() - SwipeHelper.BUTTON_WIDTH / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        touch(list, t, 0, MotionEvent.ACTION_DOWN, x, y);
        // Down and up 50 ms apart at one spot read as a tap.
        touch(list, t, 50, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    /**
     * Adds a type 0 sheet for the default user and one row per value, each row holding that value
     * and x.
     */
    private static String sheet(cData db, String name, String... rowValues) {
        String id = db.addSpreadsheet(name, 0, db.defaultUserID());
        for (String v : rowValues) {
            db.addRow(Arrays.asList(v, "x"), id);
        }
        return id;
    }

    @Test
    public void swipeThenDeleteSendsTheSheetAndItsRowsToTheRecycleBin() {
        cData db = new cData(ctx).open();
        String keep = sheet(db, "alpha");
        String gone = sheet(db, "beta", "B1", "B2");
        sheet(db, "gamma");
        db.execSQL_NOUPLOAD("UPDATE spreadsheets SET datecreated = sheetname"); // NEWEST: gamma, beta, alpha
        db.close();
        vc1_Main main = Robolectric.buildActivity(vc1_Main.class).setup().get();
        // btn_sortnew orders by datecreated, newest first; with datecreated set to the names, this
        // gives gamma, beta, alpha, so beta sits at position 1.
        main.findViewById(R.id.btn_sortnew).performClick();
        idle();
        RecyclerView list = main.findViewById(R.id.recycler_view_spreadsheets);
        assertEquals(3, list.getAdapter().getItemCount());

        // A 300 px swipe in 200 ms opens the row's buttons, and the tap then hits delete.
        swipe(list, 1, 300, 200);
        tapDelete(list, 1);

        db = new cData(ctx).open();
        // The list shrinks to gamma and alpha. getID returns an empty string when nothing matches,
        // so the first check shows beta has left spreadsheets.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("gamma", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title_text_view)).getText().toString());
        assertEquals("", db.getID("SELECT sheetid FROM spreadsheets WHERE sheetid = '" + gone + "'"));
        assertEquals("beta", db.getID("SELECT sheetname FROM deleted_spreadsheets WHERE sheetid = '" + gone + "'"));
        // Both of beta's rows move to deleted_spreadsheetrows, and none remain live.
        assertEquals(2, db.getINT("SELECT COUNT(*) FROM deleted_spreadsheetrows WHERE sheetid = '" + gone + "'"));
        assertEquals(0, db.getINT("SELECT COUNT(*) FROM spreadsheetrows WHERE sheetid = '" + gone + "'"));
        assertEquals(keep, db.getID("SELECT sheetid FROM spreadsheets WHERE sheetname = 'alpha'"));
        db.close();
    }

    /**
     * Neither gesture may delete. A slow, short swipe shows no button to tap. A full swipe
     * followed by a tap at the left of the row closes the row before the delete tap arrives.
     */
    @Test
    public void onlyAFullSwipeAndATapOnTheButtonDelete() {
        cData db = new cData(ctx).open();
        sheet(db, "alpha");
        sheet(db, "beta");
        db.close();
        vc1_Main main = Robolectric.buildActivity(vc1_Main.class).setup().get();
        idle();
        RecyclerView list = main.findViewById(R.id.recycler_view_spreadsheets);

        swipe(list, 0, 60, 2000);    // slow and short of the threshold: no button shows
        tapDelete(list, 0);
        assertEquals(2, list.getAdapter().getItemCount());

        swipe(list, 0, 300, 200);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        long t = SystemClock.uptimeMillis();
        // Twenty px from the left, away from the buttons at the right end.
        touch(list, t, 0, MotionEvent.ACTION_DOWN, 20, row.getTop() + 5);
        touch(list, t, 50, MotionEvent.ACTION_UP, 20, row.getTop() + 5);   // a tap beside the button puts the row back
        idle();
        tapDelete(list, 0);
        assertEquals(2, list.getAdapter().getItemCount());

        db = new cData(ctx).open();
        // Nothing reached the bin table either.
        assertEquals(0, db.getINT("SELECT COUNT(*) FROM deleted_spreadsheets"));
        db.close();
    }

    /** Presses a button of the dialog shown last; the dialog hands the click on through the looper. */
    private static void press(int which) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(which).performClick();
        idle();
    }

    private static void pick(ListView list, int pos) {
        // populateItems lays out the ListView's children, so performItemClick has a view to click.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(pos);
    }

    private static String shown(ListView list, int pos) {
        shadowOf(list).populateItems();
        // The bin rows reuse the lvTemplateName id for the text they show.
        return ((android.widget.TextView) list.getChildAt(pos).findViewById(R.id.lvTemplateName)).getText().toString();
    }

    /**
     * Sends sheetB to the bin and deletes one of sheetA's rows from the detail screen. It then
     * restores both from the bin screen, sends sheetA in, and empties the bin.
     */
    @Test
    public void theBinListsRestoresAndEmpties() {
        cData db = new cData(ctx).open();
        String sheetA = sheet(db, "sheetA", "A1", "A2");
        String sheetB = sheet(db, "sheetB", "B1");
        db.sendToRecycleBin(sheetB);
        db.close();

        // a row deleted in the detail screen's preview strip
        new Session(ctx).setValue("ACTIVE_SHEETID", sheetA);
        vc2_Detail detail = Robolectric.buildActivity(vc2_Detail.class).setup().get();
        idle();
        ListView rows = detail.findViewById(R.id.lvdetailspreadsheet);
        shadowOf(rows).populateItems();
        rows.getChildAt(0).findViewById(R.id.txtPreviewRowCol1).performClick();
        // The row dialog's neutral button deletes the row.
        press(DialogInterface.BUTTON_NEUTRAL);

        vc_recyclebin bin = Robolectric.buildActivity(vc_recyclebin.class).setup().get();
        ListView sheets = bin.findViewById(R.id.lvRecycleBinSheets);
        ListView binRows = bin.findViewById(R.id.lvRecycleBinRows);
        // The bin lists sheetB as its only sheet and the one deleted row. The row's shown text is
        // later matched against val1, so it is that row's first value.
        assertEquals(1, sheets.getAdapter().getCount());
        assertEquals("sheetB", shown(sheets, 0));
        assertEquals(1, binRows.getAdapter().getCount());
        String deletedRow = shown(binRows, 0);

        // Picking an item asks for confirmation, and the positive button restores it: the row
        // returns to sheetA, and sheetB returns with its row B1.
        pick(binRows, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        pick(sheets, 0);
        press(DialogInterface.BUTTON_POSITIVE);

        db = new cData(ctx).open();
        assertEquals(2, db.getINT("SELECT COUNT(*) FROM spreadsheetrows WHERE sheetid = '" + sheetA + "' AND val1 IN ('A1', 'A2')"));
        assertEquals(deletedRow, db.getID("SELECT val1 FROM spreadsheetrows WHERE sheetid = '" + sheetA + "' AND val1 = '" + deletedRow + "'"));
        assertEquals("B1", db.getID("SELECT val1 FROM spreadsheetrows WHERE sheetid = '" + sheetB + "'"));
        assertEquals("sheetB", db.getID("SELECT sheetname FROM spreadsheets WHERE sheetid = '" + sheetB + "'"));
        // Both deleted_ tables are empty, and both bin lists have refreshed to zero items without
        // the screen being rebuilt.
        assertEquals(0, db.getINT("SELECT COUNT(*) FROM deleted_spreadsheets") + db.getINT("SELECT COUNT(*) FROM deleted_spreadsheetrows"));
        assertEquals(0, sheets.getAdapter().getCount() + binRows.getAdapter().getCount());

        db.sendToRecycleBin(sheetA);
        db.close();
        // A fresh bin screen is built so that it lists sheetA.
        bin = Robolectric.buildActivity(vc_recyclebin.class).setup().get();
        bin.findViewById(R.id.btnEmptyRecycleBin).performClick();
        // Empty asks first; confirming removes sheetA from the bin without putting it back in
        // spreadsheets.
        press(DialogInterface.BUTTON_POSITIVE);

        db = new cData(ctx).open();
        assertEquals(0, db.getINT("SELECT COUNT(*) FROM deleted_spreadsheets") + db.getINT("SELECT COUNT(*) FROM deleted_spreadsheetrows"));
        assertEquals(0, db.getINT("SELECT COUNT(*) FROM spreadsheets WHERE sheetid = '" + sheetA + "'"));
        assertEquals(0, ((ListView) bin.findViewById(R.id.lvRecycleBinSheets)).getAdapter().getCount());
        db.close();
    }
}
