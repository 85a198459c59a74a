/*
 * Exercises the new-sheet screen, the detail entry screen and the full preview against the app
 * database. Data is set up through cData and results are read with raw queries on modulescan3.db.
 * Helpers build sheets with titled columns and add rows. detail opens vc2_Detail on a sheet by
 * setting ACTIVE_SHEETID in the Session before the activity is built. cell reaches rvDetail by
 * adapter position: position 0 is the title cell and position n is column n. Dialog texts come
 * from the newest AlertDialog, so each assert follows the action that should show it. Screens that
 * return results are joined by passing one activity's result to another with receiveResult.
 */
package com.zenvavan.modulescan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvavan.modulescan.data.SQLiteAssetHelper;
import com.zenvavan.modulescan.data.Session;
import com.zenvavan.modulescan.data.SessionRowValues;
import com.zenvavan.modulescan.data.cData;
import com.zenvavan.modulescan.detail.vc2_Detail;
import com.zenvavan.modulescan.lists.listTemplateItems;
import com.zenvavan.modulescan.preview.vc6_SpreadsheetPreview;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** New sheet, row entry and its rules, continuous entry, row edit/delete, search sheet, preview. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class SheetEntryTest {

    private Context ctx;
    /**
     * Values set here, such as ACTIVE_SHEETID, are what the screens read, and the tests also read
     * the ACTIVE_ROWID and ACTIVE_SCANCOLUMN values the screens leave.
     */
    private Session session;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        session = new Session(ctx);
        // no network: the sync chain after each save stops at its first step
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private static void idle() {
        // 100 ms of main-looper time for focus moves, list refreshes and posted dialog work after
        // an action.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The rows of a query on the app's database, the values bound as parameters. */
    private List<String[]> rows(String sql, String... args) {
        // A separate connection to modulescan3.db, opened and closed on every call.
        SQLiteDatabase db = new SQLiteAssetHelper(ctx, "modulescan3.db", null, 1).getWritableDatabase();
        List<String[]> out = new ArrayList<>();
        // Every column is read as a string, so counts and flags come back as text such as "1";
        // try-with-resources closes the cursor before the database.
        try (Cursor c = db.rawQuery(sql, args)) {
            while (c.moveToNext()) {
                String[] r = new String[c.getColumnCount()];
                for (int i = 0; i < r.length; i++) r[i] = c.getString(i);
                out.add(r);
            }
        }
        db.close();
        return out;
    }

    private String one(String sql, String... args) {
        List<String[]> r = rows(sql, args);
        // First column of the first row, or null when the query matched nothing.
        return r.isEmpty() ? null : r.get(0)[0];
    }

    /** A sheet of the given type with the given column titles, made through cData. */
    private String sheet(int type, String... titles) {
        cData db = new cData(ctx).open();
        // The sheet is named Sheet plus its type, and column i + 1 gets titles[i].
        String id = db.addSpreadsheet("Sheet" + type, type, db.defaultUserID());
        for (int i = 0; i < titles.length; i++) db.columnSetTitle(titles[i], id, i + 1);
        db.close();
        return id;
    }

    private String addRow(String sheetId, String... values) {
        cData db = new cData(ctx).open();
        // addRow returns the new row's id, which the tests use to find that row again.
        String row = db.addRow(Arrays.asList(values), sheetId);
        db.close();
        return row;
    }

    private vc2_Detail detail(String sheetId) {
        // ACTIVE_SHEETID must be set before the activity is built, so the screen opens on that
        // sheet.
        session.setValue("ACTIVE_SHEETID", sheetId);
        vc2_Detail d = Robolectric.buildActivity(vc2_Detail.class).setup().get();
        idle();
        return d;
    }

    private static View cell(vc2_Detail d, int column) {
        RecyclerView rv = d.findViewById(R.id.rvDetail);
        // Null when the position is not laid out; the tall screen set in @Config keeps the first
        // columns on it, and the thirty-column test scrolls before reading column 30.
        return rv.findViewHolderForAdapterPosition(column).itemView;
    }

    private static EditText text(vc2_Detail d, int column) {
        return cell(d, column).findViewById(R.id.txtValue);
    }

    private static String lastMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // null when no dialog has been shown in this test; otherwise the message of the newest
        // dialog.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    private static View previewRow(Activity a, int i) {
        ListView rows = a.findViewById(R.id.lvdetailspreadsheet);
        return rows.getChildAt(i);
    }

    private static String previewValue(Activity a, int i, int column) {
        // Preview cells carry numbered ids txtPreviewRowCol1, txtPreviewRowCol2 and so on, looked
        // up by name at run time.
        int id = a.getResources().getIdentifier("txtPreviewRowCol" + column, "id", a.getPackageName());
        return ((TextView) previewRow(a, i).findViewById(id)).getText().toString();
    }

    private static TextView header(Activity a, int column) {
        ListView header = a.findViewById(R.id.lvdetailspreadsheetcolumnnames);
        int id = a.getResources().getIdentifier("txtPreviewCol" + column, "id", a.getPackageName());
        // The header is a one-row ListView, so its child 0 holds every column title.
        return header.getChildAt(0).findViewById(id);
    }

    /** Taps a value of preview row i and answers the row dialog with the given button. */
    private static void tapRow(Activity a, int i, int button) {
        // Tapping the first value opens the row dialog; its title is checked before a button is
        // pressed, so a different dialog fails here.
        int id = a.getResources().getIdentifier("txtPreviewRowCol1", "id", a.getPackageName());
        previewRow(a, i).findViewById(id).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Edit or delete this row?", shadowOf(dialog).getTitle().toString());
        dialog.getButton(button).performClick();
        idle();
    }

    private static void enter(EditText t, String value) {
        // Focus, text and the Next action together act like typing a value and pressing Next,
        // which runs the column's checks on leaving the cell.
        t.requestFocus();
        t.setText(value);
        t.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        idle();
    }

    /**
     * The tapped template gives the new sheet its templateid and column titles. The name is built
     * from site, initials and a timestamp, and the new sheet becomes active and opens in
     * vc2_Detail.
     */
    @Test
    public void newSheetIsBuiltFromTheTappedTemplate() {
        String template = sheet(1, "Bin", "Qty");
        vc1_Main main = Robolectric.buildActivity(vc1_Main.class).setup().get();
        main.findViewById(R.id.btnNew).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(vcms1_NewSheet.class.getName(), next.getComponent().getClassName());

        vcms1_NewSheet ns = Robolectric.buildActivity(vcms1_NewSheet.class, next).setup().get();
        idle();
        ListView templates = ns.findViewById(R.id.lvTemplateList);
        // The template made here is at position 0 or 1, so the cursor's first column, the sheet
        // id, decides which one to tap.
        int pos = ((Cursor) templates.getItemAtPosition(0)).getString(0).equals(template) ? 0 : 1;
        templates.performItemClick(templates.getChildAt(pos), pos, templates.getItemIdAtPosition(pos));
        ((TextView) ns.findViewById(R.id.txtNewSpreadsheetName)).setText("Dock");
        ((TextView) ns.findViewById(R.id.txtNewSpreadsheetInitals)).setText("AB");
        ns.findViewById(R.id.btnNewSpreadsheetStart).performClick();

        String[] made = rows("SELECT sheetid, sheetname, templateid, tlt1, tlt2 FROM spreadsheets WHERE sheettype = 0").get(0);
        // The name is Dock_AB_, then four digits, then five groups of a dash and two digits.
        assertTrue(made[1], made[1].matches("Dock_AB_\\d{4}(-\\d\\d){5}"));
        assertEquals(Arrays.asList(template, "Bin", "Qty"), Arrays.asList(made[2], made[3], made[4]));
        assertEquals(made[0], session.getValue("ACTIVE_SHEETID"));
        assertEquals(vc2_Detail.class.getName(), shadowOf(ns).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Only the bottom row shows btnTemplateMore. Binding the bottom row before the top one must
     * not move it, and showMore(false) hides it.
     */
    @Test
    public void theTemplateListShowsItsMoreButtonOnTheBottomRow() {
        sheet(1, "Bin");
        vcms1_NewSheet ns = Robolectric.buildActivity(vcms1_NewSheet.class).setup().get();
        ListView templates = ns.findViewById(R.id.lvTemplateList);
        // A second adapter over the same cursor, so that showMore can be set before the ListView
        // binds any row.
        listTemplateItems more = new listTemplateItems(ns, ((listTemplateItems) templates.getAdapter()).getCursor());
        more.showMore(true); // before any row is bound
        templates.setAdapter(more);
        idle();
        assertEquals(View.GONE, templates.getChildAt(0).findViewById(R.id.btnTemplateMore).getVisibility());
        assertEquals(View.VISIBLE, templates.getChildAt(1).findViewById(R.id.btnTemplateMore).getVisibility());
        more.getView(1, templates.getChildAt(1), templates); // the bottom row bound, then the top one
        more.getView(0, templates.getChildAt(0), templates);
        more.showMore(false);
        idle();
        assertEquals(View.GONE, templates.getChildAt(1).findViewById(R.id.btnTemplateMore).getVisibility());
    }

    /**
     * Each missing field and each forbidden character gets its own message; afterwards no sheet
     * exists and nothing is started.
     */
    @Test
    public void newSheetRefusesMissingOrPunctuatedNames() {
        vcms1_NewSheet ns = Robolectric.buildActivity(vcms1_NewSheet.class).setup().get();
        TextView name = ns.findViewById(R.id.txtNewSpreadsheetName);
        TextView initials = ns.findViewById(R.id.txtNewSpreadsheetInitals);
        View start = ns.findViewById(R.id.btnNewSpreadsheetStart);

        start.performClick();
        assertEquals("Site is required to start a new file.", lastMessage());
        name.setText("Dock");
        start.performClick();
        assertEquals("Your name or initials are required to start a new file.", lastMessage());
        initials.setText("A/B");
        start.performClick();
        // The message lists the offending character on its own indented line.
        assertTrue(lastMessage().contains("unusable punctuation character;\n\n     /\n"));
        name.setText("Dock#1");
        initials.setText("AB");
        start.performClick();
        assertTrue(lastMessage().contains("\n     #\n"));

        // Only sheets of type 1 or 2 exist afterwards, so no new sheet was made.
        assertEquals("0", one("SELECT COUNT(*) FROM spreadsheets WHERE sheettype NOT IN (1, 2)"));
        assertEquals(null, shadowOf(ns).getNextStartedActivity());
    }

    @Test
    public void tappingASheetOpensItsDetail() {
        String id = sheet(0, "Part");
        vc1_Main main = Robolectric.buildActivity(vc1_Main.class).setup().get();
        RecyclerView list = main.findViewById(R.id.recycler_view_spreadsheets);
        // Measuring and laying out the list by hand gives position 0 a view holder to click.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(vc2_Detail.class.getName(), next.getComponent().getClassName());
        assertEquals(id, session.getValue("ACTIVE_SHEETID"));
        vc2_Detail d = Robolectric.buildActivity(vc2_Detail.class, next).setup().get();
        idle();
        // The detail's title cell shows the sheet's name.
        assertEquals(one("SELECT sheetname FROM spreadsheets WHERE sheetid = ?", id),
                ((TextView) cell(d, 0).findViewById(R.id.lblCellTitle)).getText().toString());
    }

    /**
     * The four columns are a numeric keypad, plain text, a dropdown and a switch. Clear-on-save is
     * on, column 2 is set not to clear, and the save ping is enabled.
     */
    @Test
    public void typedChosenAndSwitchedValuesSaveAsARow() {
        String id = sheet(0, "Serial", "Notes", "Code", "OK");
        cData db = new cData(ctx).open();
        db.columnSetKeypad("1", id, 1);
        db.columnSetType(4, id, 3);
        db.columnSetKeypad("04593C32-4EF3-4E2D-9F29-742A7AF4967F", id, 3);
        db.columnSetType(5, id, 4);
        db.columnSetOnClear(1, id, 2);
        db.setSheetClearonsave(1, id);
        db.close();
        // Turns on the save ping and registers the raw piano_ping resource with ShadowMediaPlayer
        // so that it can be prepared; the create listener captures the player's shadow.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("rowsave_ping", true).apply();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + ctx.getPackageName() + "/" + R.raw.piano_ping),
                new ShadowMediaPlayer.MediaInfo());
        // A one-element array lets the lambda hand the shadow back to the test.
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);
        vc2_Detail d = detail(id);

        // Keypad value 1 makes column 1's field numeric.
        assertEquals(InputType.TYPE_CLASS_NUMBER, text(d, 1).getInputType());
        enter(text(d, 1), "123");
        // Next moves focus from column 1 to column 2.
        assertTrue(text(d, 2).hasFocus());
        text(d, 2).setText("dock 4");
        ((Spinner) cell(d, 3).findViewById(R.id.dropdownValue)).setSelection(2);
        idle();
        // Clicking the switch turns it on, which saves as Y.
        cell(d, 4).findViewById(R.id.switchValue).performClick();
        d.findViewById(R.id.btnSave).performClick();
        idle();

        // Dropdown index 2 saves as B, and the row gets a creation time.
        String[] saved = rows("SELECT val1, val2, val3, val4, datecreatedrow FROM spreadsheetrows WHERE sheetid = ?", id).get(0);
        assertEquals(Arrays.asList("123", "dock 4", "B", "Y"), Arrays.asList(saved).subList(0, 4));
        assertNotNull(saved[4]);
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
        // clear-on-save empties every column but the one marked "do not clear"
        assertEquals("", text(d, 1).getText().toString());
        assertEquals("dock 4", text(d, 2).getText().toString());
        // The value held in SessionRowValues for column 1 is cleared together with its cell.
        assertEquals("", new SessionRowValues(ctx).getRowValue(1));
        // The preview strip now lists the saved row.
        assertEquals(1, ((ListView) d.findViewById(R.id.lvdetailspreadsheet)).getAdapter().getCount());
    }

    /**
     * Next from a text column opens the following dropdown as a popup. Each dropdown keeps its own
     * items: column 2's list has C at index 3, while column 3 uses SIZES1.
     */
    @Test
    public void nextOpensADropdownColumnAndEachDropdownKeepsItsOwnList() {
        String id = sheet(0, "Serial", "Code", "Size");
        cData db = new cData(ctx).open();
        db.execSQL_NOUPLOAD("INSERT INTO dropdownlistitems (itemid, listid, displayvalue) VALUES ('S-X', 'SIZES1', 'X'), ('S-Y', 'SIZES1', 'Y')");
        db.columnSetKeypad("04593C32-4EF3-4E2D-9F29-742A7AF4967F", id, 2);
        db.columnSetKeypad("SIZES1", id, 3);
        db.close();
        vc2_Detail d = detail(id);

        enter(text(d, 1), "123");
        // The newest PopupWindow is the dropdown that Next opened.
        PopupWindow list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(list != null && list.isShowing());
        ((Spinner) cell(d, 2).findViewById(R.id.dropdownValue)).setSelection(3);
        idle();
        d.findViewById(R.id.btnSave).performClick();
        idle();
        assertEquals("123|C", one("SELECT val1 || '|' || val2 FROM spreadsheetrows WHERE sheetid = ?", id));
        // Column 2 still shows C after the save.
        assertEquals("C", ((Spinner) cell(d, 2).findViewById(R.id.dropdownValue)).getSelectedItem());
    }

    /**
     * Column 1 is type 1, required, and 3 to 5 characters long. Column 2 rejects a value already
     * in the sheet, compared without regard to case, and has no length limit.
     */
    @Test
    public void columnRulesRefuseAtEntryAndSave() {
        String id = sheet(0, "Part", "Lot");
        cData db = new cData(ctx).open();
        db.columnSetType(1, id, 1);
        db.columnSetRequired(1, id, 1);
        db.columnSetMin(3, id, 1);
        db.columnSetMax(5, id, 1);
        db.columnSetOnExit(-1, id, 2);
        db.columnSetMax(0, id, 2); // no limit
        db.close();
        addRow(id, "AAA", "L1");
        vc2_Detail d = detail(id);

        enter(text(d, 1), "");
        // Leaving column 1 empty shows the required message.
        assertEquals("Required value is missing Part", lastMessage());
        enter(text(d, 1), "AB");
        assertEquals("Does not meet minimum length Part", lastMessage());
        // The too-short value keeps focus in the cell.
        assertTrue(text(d, 1).hasFocus());
        // a scan is not held back by the cell's length filter
        d.findViewById(R.id.btnScan_left).performClick();
        // The scan comes back as an activity result with result and barcode_type extras; at 7
        // characters it fails the 5-character maximum.
        Intent scan = shadowOf(d).getNextStartedActivity();
        shadowOf(d).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "ABCDEFG").putExtra("barcode_type", "QR"));
        assertEquals("Value is longer than the 5 maximum characters Part\nValidation Rules:FAILED", lastMessage());
        enter(text(d, 2), "l1");
        assertEquals("l1 is already in this spreadsheet Lot", lastMessage());

        // Save repeats the checks in order: the empty Part is caught first, then the duplicate
        // Lot, and no row is added.
        text(d, 1).setText("");
        d.findViewById(R.id.btnSave).performClick();
        assertEquals("Required value is missing Part", lastMessage());
        text(d, 1).setText("BBB");
        d.findViewById(R.id.btnSave).performClick();
        assertEquals("l1 is already in this spreadsheet Lot", lastMessage());
        assertEquals("1", one("SELECT COUNT(*) FROM spreadsheetrows WHERE sheetid = ?", id));
    }

    /**
     * validation_mode 2 reports a found value and 3 a missing one, matched without regard to case.
     * Mode 0 copies the lookup row into the entry. The +1 option on column 3 raises the count on
     * an existing row.
     */
    @Test
    public void validationListModesAndTheCounterColumn() {
        String lookup = "2"; // the seed's lookup sheet
        String id = sheet(0, "Part", "Name", "Count");
        cData db = new cData(ctx).open();
        // Puts P100, Widget, 9 into the lookup sheet that validation searches.
        db.addRowValidateTable(Arrays.asList("P100", "Widget", "9"), lookup);
        // Column 1's on-exit option 3 is the setting under which column 3 is counted up below.
        db.columnSetOnExit(3, id, 1);
        db.close();
        String box = addRow(id, "BOX", "Carton", "4");
        vc2_Detail d = detail(id);
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

        prefs.edit().putString("validation_mode", "2").apply();
        enter(text(d, 1), "p100");
        assertEquals("p100\r\nwas found in validation list.", lastMessage());
        prefs.edit().putString("validation_mode", "3").apply();
        enter(text(d, 1), "Q200");
        assertEquals("Q200\r\nwas NOT found in validation list.", lastMessage());
        // The not-found case keeps focus in column 1.
        assertTrue(text(d, 1).hasFocus());

        // any other mode fills the row from the lookup sheet
        prefs.edit().putString("validation_mode", "0").apply();
        enter(text(d, 1), "P100");
        SessionRowValues values = new SessionRowValues(ctx);
        // The lookup row fills all three session values and column 3's cell.
        assertEquals(Arrays.asList("P100", "Widget", "9"), Arrays.asList(values.getRowValue(1), values.getRowValue(2), values.getRowValue(3)));
        assertEquals("9", text(d, 3).getText().toString());
        // Clears the filled values so that the next entry starts empty.
        values.clearRowValues();

        // "+1 to column 3" on an existing value counts it on that row
        enter(text(d, 1), "box");
        // box matches the existing BOX row without regard to case; its count 4 becomes 5, and save
        // updates that row instead of adding one.
        assertEquals("5", text(d, 3).getText().toString());
        d.findViewById(R.id.btnSave).performClick();
        idle();
        assertEquals(Arrays.asList("BOX", "Carton", "5"), Arrays.asList(rows("SELECT val1, val2, val3 FROM spreadsheetrows WHERE rowid = ?", box).get(0)));
        // a value not yet in the sheet goes on as a new row
        enter(text(d, 1), "CUP");
        // CUP is not in the sheet, so focus simply moves on to column 2.
        assertTrue(text(d, 2).hasFocus());
        d.findViewById(R.id.btnSave).performClick();
        idle();
        // The sheet now holds BOX and CUP.
        assertEquals("2", one("SELECT COUNT(*) FROM spreadsheetrows WHERE sheetid = ?", id));
    }

    /**
     * The repeat button turns autosaverow on. With both columns set to type 1, Enter in column 1
     * starts the scanner for column 2. The scan result fills the last column, saves the row and
     * starts the scanner again at column 1.
     */
    @Test
    public void continuousEntrySavesAFullRowByItselfAndStartsAgain() {
        String id = sheet(0, "Box", "Item");
        cData db = new cData(ctx).open();
        db.columnSetType(1, id, 1);
        db.columnSetType(1, id, 2);
        db.close();
        vc2_Detail d = detail(id);
        View tools = d.findViewById(R.id.toolbarFeatures);
        d.findViewById(R.id.btnSubToolbar).performClick();
        assertEquals(View.VISIBLE, tools.getVisibility());
        ImageButton repeat = d.findViewById(R.id.btnScan_repeat);
        repeat.performClick();
        assertEquals("1", one("SELECT autosaverow FROM spreadsheets WHERE sheetid = ?", id));
        // The drawable's resource id shows the on state.
        assertEquals(R.drawable.btn_repeat_on, shadowOf(repeat.getDrawable()).getCreatedFromResId());

        // a wedge scanner types the value and ends it with Enter
        EditText box = text(d, 1);
        box.setText("B-7");
        // A key down and key up of Enter, as a wedge scanner sends them.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        Intent scan = shadowOf(d).getNextStartedActivity();
        // The scanner is started with the next column's title as its prompt.
        assertEquals("Item", scan.getStringExtra("SCANNER_PROMPT"));
        shadowOf(d).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "W-1").putExtra("barcode_type", "QR"));
        idle();

        assertEquals(Arrays.asList("B-7", "W-1"), Arrays.asList(rows("SELECT val1, val2 FROM spreadsheetrows WHERE sheetid = ?", id).get(0)));
        // After the save a new scan starts with the Box prompt, and ACTIVE_SCANCOLUMN points back
        // at column 1.
        assertEquals("Box", shadowOf(d).getNextStartedActivity().getStringExtra("SCANNER_PROMPT"));
        assertEquals(1, session.getValueINT("ACTIVE_SCANCOLUMN"));

        repeat.performClick();
        assertEquals("0", one("SELECT autosaverow FROM spreadsheets WHERE sheetid = ?", id));
        assertEquals(R.drawable.btn_repeat_off, shadowOf(repeat.getDrawable()).getCreatedFromResId());
        d.findViewById(R.id.btnSubToolbar).performClick();
        assertEquals(View.GONE, tools.getVisibility());
    }

    /**
     * Edit loads the row into the cells and switches the save button to its save-edits picture.
     * Save then updates the row in place and keeps its GPS unless edit_replacegps is on.
     */
    @Test
    public void editLoadsARowAndSaveUpdatesIt() {
        String id = sheet(0, "Part", "Qty");
        String row = addRow(id, "P1", "3");
        cData db = new cData(ctx).open();
        // Gives the row a location so the update can be shown to keep it.
        db.saveRowGPS(row, "51.5", "-0.1");
        db.close();
        vc2_Detail d = detail(id);

        tapRow(d, 0, DialogInterface.BUTTON_POSITIVE);
        // The chosen row becomes ACTIVE_ROWID.
        assertEquals(row, session.getValue("ACTIVE_ROWID"));
        assertEquals("3", text(d, 2).getText().toString());
        assertEquals(R.drawable.btn_saveedits, shadowOf(((ImageButton) d.findViewById(R.id.btnSave)).getDrawable()).getCreatedFromResId());
        text(d, 2).setText("7");
        d.findViewById(R.id.btnSave).performClick();
        idle();
        assertEquals(Arrays.asList("P1", "7", "51.5"), Arrays.asList(rows("SELECT val1, val2, latitude FROM spreadsheetrows WHERE sheetid = ?", id).get(0)));

        // EDIT from the full preview does the same
        cell(d, 0).findViewById(R.id.btntbPreview).performClick();
        // Edit in the full preview finishes it with a result, and passing that result to the
        // detail screen loads the same row there.
        Intent next = shadowOf(d).getNextStartedActivity();
        vc6_SpreadsheetPreview p = Robolectric.buildActivity(vc6_SpreadsheetPreview.class, next).setup().get();
        idle();
        tapRow(p, 0, DialogInterface.BUTTON_POSITIVE);
        assertTrue(p.isFinishing());
        shadowOf(d).receiveResult(next, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        idle();
        assertEquals("7", text(d, 2).getText().toString());
        assertEquals(R.drawable.btn_saveedits, shadowOf(((ImageButton) d.findViewById(R.id.btnSave)).getDrawable()).getCreatedFromResId());
        text(d, 2).setText("8");
        d.findViewById(R.id.btnSave).performClick();
        idle();
        assertEquals(Arrays.asList("P1", "8"), Arrays.asList(rows("SELECT val1, val2 FROM spreadsheetrows WHERE sheetid = ?", id).get(0)));

        // With edit_replacegps on, saving the edit sets the latitude to 0.0, and the sheet still
        // holds one row.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("edit_replacegps", true).apply();
        tapRow(d, 0, DialogInterface.BUTTON_POSITIVE);
        d.findViewById(R.id.btnSave).performClick();
        assertEquals("0.0", one("SELECT latitude FROM spreadsheetrows WHERE rowid = ?", row));
        assertEquals("1", one("SELECT COUNT(*) FROM spreadsheetrows WHERE sheetid = ?", id));
    }

    /**
     * The neutral button moves the row and its values to deleted_spreadsheetrows, and the preview
     * strip empties.
     */
    @Test
    public void deleteMovesARowToTheRecycleBin() {
        String id = sheet(0, "Part");
        String row = addRow(id, "P1");
        vc2_Detail d = detail(id);

        tapRow(d, 0, DialogInterface.BUTTON_NEUTRAL);
        assertEquals("0", one("SELECT COUNT(*) FROM spreadsheetrows WHERE rowid = ?", row));
        assertEquals("P1", one("SELECT val1 FROM deleted_spreadsheetrows WHERE rowid = ?", row));
        assertEquals(0, ((ListView) d.findViewById(R.id.lvdetailspreadsheet)).getAdapter().getCount());
    }

    /**
     * The search sheet is named SEARCH_ plus site and initials and has the single column SCAN.
     * Each scanned value saves a row: a lookup hit copies the lookup row, and a miss saves NOT A
     * MATCH beside the value.
     */
    @Test
    public void searchSheetSavesFoundAndUnmatchedValues() {
        String lookup = "2"; // the seed's lookup sheet
        cData db = new cData(ctx).open();
        db.addRowValidateTable(Arrays.asList("P100", "Widget", "Blue"), lookup);
        db.close();
        vcms1_NewSheet ns = Robolectric.buildActivity(vcms1_NewSheet.class).setup().get();
        View search = ns.findViewById(R.id.btnNewSpreadsheetSearch);
        // The search button is visible on the new-sheet screen.
        assertEquals(View.VISIBLE, search.getVisibility());
        ((TextView) ns.findViewById(R.id.txtNewSpreadsheetName)).setText("Yard");
        ((TextView) ns.findViewById(R.id.txtNewSpreadsheetInitals)).setText("CD");
        search.performClick();
        String[] made = rows("SELECT sheetid, sheetname, tlt1 FROM spreadsheets WHERE sheettype = 3").get(0);
        assertTrue(made[1], made[1].startsWith("SEARCH_Yard_CD_"));
        assertEquals("SCAN", made[2]);

        vc2_Detail d = Robolectric.buildActivity(vc2_Detail.class, shadowOf(ns).getNextStartedActivity()).setup().get();
        idle();
        enter(text(d, 1), "p100");
        // p100 is saved as P100 together with the lookup row's two other values.
        assertEquals(Arrays.asList("P100", "Widget", "Blue"), Arrays.asList(rows("SELECT val1, val2, val3 FROM spreadsheetrows WHERE sheetid = ?", made[0]).get(0)));
        Intent box = shadowOf(d).getNextStartedActivity();
        // The hit opens a MessageBox in mode 9; OK returns its result to the detail screen, after
        // which the session value for column 2 is empty.
        assertEquals(9, box.getIntExtra("MSG_MODE", -1));
        Activity message = Robolectric.buildActivity(com.zenvavan.modulescan.zenvavanAlert.MessageBox.class, box).setup().get();
        message.findViewById(R.id.btnMessageOK).performClick();
        shadowOf(d).receiveResult(box, shadowOf(message).getResultCode(), shadowOf(message).getResultIntent());
        assertEquals("", new SessionRowValues(ctx).getRowValue(2));

        enter(text(d, 1), "Z999");
        assertEquals("NOT A MATCH", one("SELECT val2 FROM spreadsheetrows WHERE val1 = ?", "Z999"));
        // The miss adds a second row to the search sheet.
        assertEquals("2", one("SELECT COUNT(*) FROM spreadsheetrows WHERE sheetid = ?", made[0]));
    }

    /**
     * With thirty columns, the header and preview reach column 30 with DATE - TIME after it, and
     * the last column's dropdown is bound once scrolled to.
     */
    @Test
    public void aSheetOfThirtyColumnsShowsThemAllAndItsLastDropdown() {
        String[] titles = new String[30];
        String[] values = new String[30];
        for (int i = 0; i < 30; i++) {
            titles[i] = "C" + (i + 1);
            values[i] = "v" + (i + 1);
        }
        String id = sheet(0, titles);
        cData db = new cData(ctx).open();
        db.execSQL_NOUPLOAD("INSERT INTO dropdownlistitems (itemid, listid, displayvalue) VALUES ('S-X', 'SIZES1', 'X'), ('S-Y', 'SIZES1', 'Y')");
        db.columnSetKeypad("SIZES1", id, 30);
        db.close();
        addRow(id, values);
        vc2_Detail d = detail(id);
        assertEquals("C30", header(d, 30).getText().toString());
        assertEquals("DATE - TIME", header(d, 31).getText().toString());
        assertEquals("v30", previewValue(d, 0, 30));
        RecyclerView rv = d.findViewById(R.id.rvDetail);
        // Position 30 has no view holder until the list scrolls to it.
        rv.scrollToPosition(30);
        idle();
        // The two SIZES1 items give a count of 3, so the spinner holds one entry beyond them.
        assertEquals(3, ((Spinner) cell(d, 30).findViewById(R.id.dropdownValue)).getCount());
    }

    /**
     * Tapping a header shows the column controls. The width, alignment and sort buttons change
     * spreadsheetproperties or the row order, both in the detail strip and in the full preview.
     */
    @Test
    public void previewShowsTheSheetAndArrangesItsColumns() {
        String id = sheet(0, "Part", "Qty");
        addRow(id, "P1", "3");
        addRow(id, "P2", "8");
        vc2_Detail d = detail(id);
        assertEquals("Qty", header(d, 2).getText().toString());
        header(d, 2).performClick();
        assertEquals(View.VISIBLE, d.findViewById(R.id.columnControls).getVisibility());
        d.findViewById(R.id.btnpreview_col_wider).performClick();
        // In the |-separated columnwidths, the field at split index 2 is column 2, which one press
        // of wider sets to 230.
        assertEquals("230", one("SELECT columnwidths FROM spreadsheetproperties WHERE sheetid = ?", id).split("\\|")[2]);
        d.findViewById(R.id.btnpreview_sort_zeda).performClick();
        idle();
        // The Z-A sort on Qty puts 8 first.
        assertEquals("8", previewValue(d, 0, 2));

        ((RecyclerView) d.findViewById(R.id.rvDetail)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btntbPreview).performClick();
        Intent next = shadowOf(d).getNextStartedActivity();
        assertEquals(vc6_SpreadsheetPreview.class.getName(), next.getComponent().getClassName());
        vc6_SpreadsheetPreview p = Robolectric.buildActivity(vc6_SpreadsheetPreview.class, next).setup().get();
        idle();
        assertEquals("Part", header(p, 1).getText().toString());
        header(p, 1).performClick();
        View controls = p.findViewById(R.id.columnControls);
        assertEquals(View.VISIBLE, controls.getVisibility());
        p.findViewById(R.id.btnpreview_col_smaller).performClick();
        p.findViewById(R.id.btnpreview_r).performClick();
        idle();
        assertEquals(View.GONE, controls.getVisibility());
        // Characters 4 to 11 cover the fields for columns 1 and 2, which assumes a three-character
        // first field: smaller set column 1 to 210, and column 2 kept 230.
        assertEquals("210|230", one("SELECT columnwidths FROM spreadsheetproperties WHERE sheetid = ?", id).substring(4, 11));
        // Right alignment stores 3 in columnalign field 1, and the preview cells then align to the
        // text end; centre later stores 1.
        assertEquals("3", one("SELECT columnalign FROM spreadsheetproperties WHERE sheetid = ?", id).split("\\|")[1]);
        int cellId = p.getResources().getIdentifier("txtPreviewRowCol1", "id", p.getPackageName());
        assertEquals(View.TEXT_ALIGNMENT_TEXT_END, previewRow(p, 0).findViewById(cellId).getTextAlignment());
        header(p, 1).performClick();
        p.findViewById(R.id.btnpreview_c).performClick();
        idle();
        assertEquals("1", one("SELECT columnalign FROM spreadsheetproperties WHERE sheetid = ?", id).split("\\|")[1]);
        header(p, 1).performClick();
        p.findViewById(R.id.btnpreview_sort_zeda).performClick();
        idle();
        // Z-A on Part puts P2 first, and A-Z then puts P1 back on top.
        assertEquals("P2", previewValue(p, 0, 1));
        header(p, 1).performClick();
        p.findViewById(R.id.btnpreview_sortaz).performClick();
        idle();
        assertEquals("P1", previewValue(p, 0, 1));
    }
}
