/*
 * Robolectric tests for the sheet, column and app property screens, the settings screen, and the
 * template and dropdown list managers. Each test starts the screens it needs, changes property
 * rows found by adapter position and checked by their widget class, then checks the stored value
 * with sql or reads preferences and the session. Several shared helpers make this work: row lays a
 * list out tall enough to bind every row; shortList and scrollTo force rows to reuse each other's
 * views; answer fills and confirms the latest dialog; swipeDelete performs a swipe made of touch
 * events. The row indexes stand for a fixed property order, so adding or moving a property changes
 * which setting a test touches.
 */
package com.zenvavan.modulescan.properties;

import static com.zenvavan.modulescan.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvavan.modulescan.R;
import com.zenvavan.modulescan.data.Session;
import com.zenvavan.modulescan.data.cData;
import com.zenvavan.modulescan.detail.vc2_Detail;
import com.zenvavan.modulescan.dropdownlist.vc_dropdownlistmanager;
import com.zenvavan.modulescan.lists.listTemplateListAdapter;
import com.zenvavan.modulescan.preview.vc6_SpreadsheetPreview;
import com.zenvavan.modulescan.properties.classes.propButton;
import com.zenvavan.modulescan.properties.classes.propColumn;
import com.zenvavan.modulescan.properties.classes.propDropdown;
import com.zenvavan.modulescan.properties.classes.propLabel;
import com.zenvavan.modulescan.properties.classes.propShortText;
import com.zenvavan.modulescan.properties.classes.propSwitch;
import com.zenvavan.modulescan.properties.classes.propText;
import com.zenvavan.modulescan.templates.vc105_templatemanager;
import com.zenvavan.modulescan.vc1_Main;

import java.lang.ref.WeakReference;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import syncserver.SyncServer;

/** Sheet and column properties, app properties and settings, template and dropdown list managers. */
@RunWith(RobolectricTestRunner.class)
public class PropertiesTest {

    /**
     * Application context, set fresh in setUp for each test.
     */
    private Context ctx;
    /**
     * Default preferences, which the app properties write passwords to and the settings screen
     * writes to.
     */
    private SharedPreferences prefs;
    /**
     * Session values such as ACTIVE_SHEETID and ACTIVE_COLUMN, which pick the sheet and column the
     * property screens edit.
     */
    private Session session;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        session = new Session(ctx);
        // No active network unless a test installs one.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        cData db = new cData(ctx).open();
        // Creates the base install, including template '1' named DEFAULT and one dropdown list,
        // which the list counts in later tests start from.
        db.newInstall(db.androidDeviceID());
        db.close();
    }

    /** A sheet made from the default template (columns SUB ID, Failure Code, Notes), made active. */
    private String activeSheet() {
        cData db = new cData(ctx).open();
        String sheet = db.addSpreadsheet("Sheet1", 0, db.defaultUserID());
        db.applyTemplateID("1", sheet);
        db.close();
        // The new sheet is made active before any screen starts, because the property screens read
        // ACTIVE_SHEETID.
        session.setValue("ACTIVE_SHEETID", sheet);
        return sheet;
    }

    private String sql(String query) {
        cData db = new cData(ctx).open();
        String value = db.getID(query);
        db.close();
        return value;
    }

    private static <T extends Activity> T start(Class<T> cls) {
        // setup() takes the activity through create, start, resume and visible.
        return Robolectric.buildActivity(cls).setup().get();
    }

    private static String next(Activity a) {
        // getNextStartedActivity removes the intent it returns, so each call checks the following
        // start.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** The list laid out tall enough to hold every row, and the view of row pos. */
    private static View row(Activity a, int listId, int pos) {
        // Idles first so pending adapter changes reach the list before it is measured.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = a.findViewById(listId);
        // 4000 px of height binds every property row, so any position has a view holder. The item
        // view is the prop widget itself, which lets callers cast it.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** The screen's list laid out one short row tall, with no view cache: rows reuse the views of rows above and below. */
    private static RecyclerView shortList(Class<? extends Activity> cls, int listId) {
        // Built without visible(), then sized by hand below.
        RecyclerView rv = Robolectric.buildActivity(cls).create().start().resume().get().findViewById(listId);
        // With no view cache, a row scrolled out of sight goes straight to the shared pool and is
        // rebound to another position. That is the reuse under test.
        rv.setItemViewCacheSize(0);
        // 60 px is about one short row, so nearly every scroll step rebinds a view.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 60);
        return rv;
    }

    /** Scrolls the list dy at a time until row pos shows, and the view of that row. */
    private static View scrollTo(RecyclerView rv, int pos, int dy) {
        // Scrolls until the row is bound. The sign of dy picks the direction: positive goes down,
        // negative goes up.
        while (rv.findViewHolderForAdapterPosition(pos) == null) {
            rv.scrollBy(0, dy);
        }
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static <T extends View> T find(View v, Class<T> cls) {
        // The search includes v itself, then goes depth first through children and returns the
        // first match, or null if there is none.
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Types text into the latest dialog and presses its OK button. */
    private static void answer(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Fills the first EditText found in the dialog.
        find(d.getWindow().getDecorView(), EditText.class).setText(text);
        // button1 is the dialog's positive button.
        d.findViewById(android.R.id.button1).performClick();
        // Lets the dialog's handler and any follow-up dialog or screen start run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View v, int action, float x, float y, long t) {
        // The down time is 0 for every event, and t is the event time in ms, so the events read as
        // one gesture.
        v.dispatchTouchEvent(MotionEvent.obtain(0, t, action, x, y, 0));
        // One 16 ms frame between events, so the list handles each move as it would on a device.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    /** Swipes the row left and taps the Delete button it uncovers. */
    private static void swipeDelete(Activity a, int pos) {
        View item = row(a, R.id.lvTemplateList, pos);
        RecyclerView list = a.findViewById(R.id.lvTemplateList);
        float y = item.getTop() + item.getHeight() / 2f;
        // Drags from x=460 to x=100 in 30 px steps, one every 16 ms. That is 13 events, starting
        // with a DOWN followed by MOVEs.
        for (int x = 460, t = 0; x >= 100; x -= 30, t += 16) {
            touch(list, x == 460 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, t);
        }
        touch(list, MotionEvent.ACTION_UP, 100, y, 400);
        // Waits for the swipe to settle, so the uncovered button is in place before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Taps 50 px in from the row's right edge, where the swipe uncovered the Delete button.
        touch(list, MotionEvent.ACTION_DOWN, item.getRight() - 50, y, 2000);
        touch(list, MotionEvent.ACTION_UP, item.getRight() - 50, y, 2050);
    }

    private static String latestMessage() {
        // Message text of the latest dialog, used for alerts and refusals.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void sheetPropertiesChangeTheSheetAndATemplateBecomesTheDefault() {
        String sheet = activeSheet();
        vc2_Detail detail = start(vc2_Detail.class);
        // The properties button on the detail screen opens vc3_spreadsheetproperties.
        detail.findViewById(R.id.btnDetailProperties).performClick();
        assertEquals(vc3_spreadsheetproperties.class.getName(), next(detail));

        vc3_spreadsheetproperties props = start(vc3_spreadsheetproperties.class);
        ((propText) row(props, R.id.rvSheetProperties, 0)).txtValue.setText("Renamed");
        ((propSwitch) row(props, R.id.rvSheetProperties, 1)).pSwitch.setChecked(true);
        ((propSwitch) row(props, R.id.rvSheetProperties, 2)).pSwitch.setChecked(false);
        ((propShortText) row(props, R.id.rvSheetProperties, 3)).txtValue.setText(";");
        ((propShortText) row(props, R.id.rvSheetProperties, 4)).txtValue.setText("|");
        // Rows 5 to 7 are read-only information. Rows 0 to 4, changed above, are name, autosave,
        // clear on save, scan delimiter and export delimiter.
        assertEquals("Created by: Module Scan User", find(row(props, R.id.rvSheetProperties, 5), TextView.class).getText().toString());
        assertTrue(find(row(props, R.id.rvSheetProperties, 6), TextView.class).getText().toString().startsWith("Created on: 20"));
        assertEquals("Not exported", find(row(props, R.id.rvSheetProperties, 7), TextView.class).getText().toString());
        // Every change is stored as soon as it is made, with no save button. The export delimiter
        // "|" shows up as the last field, so the string ends in "||".
        assertEquals("Renamed|1|0|;||", sql("SELECT sheetname||'|'||autosaverow||'|'||clearonsave||'|'||delimiterbarcodeparse||'|'||delimiterexport FROM spreadsheets WHERE sheetid='" + sheet + "'"));

        cData db = new cData(ctx).open();
        // Type 1 makes this a template. After DEFAULT it is the second row in the manager.
        String template = db.addSpreadsheet("Other", 1, db.defaultUserID());
        db.applyTemplateDefaults(template);
        db.close();
        vc105_templatemanager manager = start(vc105_templatemanager.class);
        // Clicking a template makes it the active sheet and opens its properties.
        row(manager, R.id.lvTemplateList, 1).performClick();
        assertEquals(vc3_spreadsheetproperties.class.getName(), next(manager));
        assertEquals(template, session.getValue("ACTIVE_SHEETID"));
        props = start(vc3_spreadsheetproperties.class);
        // For a template, the header reads Template Properties instead of the sheet title.
        assertEquals("Template Properties", ((TextView) props.findViewById(R.id.textView9sp)).getText().toString());
        ((propSwitch) row(props, R.id.rvSheetProperties, 8)).pSwitch.setChecked(true);
        // Row 8's switch records the template as the default in the defaults table.
        assertEquals(template, sql("SELECT templateid FROM defaults WHERE defaultid=1"));
    }

    @Test
    public void scrollingReusesRowsWithoutSavingIntoAnotherSettingOrOverAnEdit() {
        String sheet = activeSheet();
        cData db = new cData(ctx).open();
        // Sets values that differ from what the scrolled-through rows show, so a rebound view
        // writing a wrong value would change one of them.
        db.execSQL_NOUPLOAD("UPDATE spreadsheets SET autosaverow=1, clearonsave=1, req2=1, ocl2=0 WHERE sheetid='" + sheet + "'");
        db.close();
        RecyclerView sheetList = shortList(vc3_spreadsheetproperties.class, R.id.rvSheetProperties);
        // Scrolls through the sheet properties in 20 px steps, so views are rebound to other
        // positions.
        scrollTo(sheetList, 8, 20);
        session.setValue("ACTIVE_COLUMN", "2");
        RecyclerView columnList = shortList(vc4_columnproperties.class, R.id.rvColumnProperties);
        scrollTo(columnList, 6, 20);
        // All four values are unchanged after scrolling, so rebinding a view did not save its old
        // value into the setting now shown.
        assertEquals("1|1|1|0", sql("SELECT autosaverow||'|'||clearonsave||'|'||req2||'|'||ocl2 FROM spreadsheets WHERE sheetid='" + sheet + "'"));

        // an edit scrolled out of sight and back is shown again, not the value the screen opened with
        ((propText) scrollTo(sheetList, 0, -20)).txtValue.setText("Renamed");
        // Scrolls to the last row and back, so the edited row's view is recycled and rebound.
        scrollTo(sheetList, sheetList.getAdapter().getItemCount() - 1, 20);
        assertEquals("Renamed", ((propText) scrollTo(sheetList, 0, -20)).txtValue.getText().toString());
        ((propText) scrollTo(columnList, 0, -20)).txtValue.setText("Code");
        scrollTo(columnList, columnList.getAdapter().getItemCount() - 1, 20);
        assertEquals("Code", ((propText) scrollTo(columnList, 0, -20)).txtValue.getText().toString());
        // Both edits were stored as well as shown.
        assertEquals("Renamed|Code", sql("SELECT sheetname||'|'||tlt2 FROM spreadsheets WHERE sheetid='" + sheet + "'"));
    }

    @Test
    public void closedPropertyScreensAreNotKeptInMemory() throws InterruptedException {
        activeSheet();
        session.setValue("ACTIVE_COLUMN", "2");
        ActivityController<vc3_spreadsheetproperties> sheet = Robolectric.buildActivity(vc3_spreadsheetproperties.class).setup();
        ActivityController<vc4_columnproperties> column = Robolectric.buildActivity(vc4_columnproperties.class).setup();
        // Binds rows up to 13 and 7, so every property row's view and listener exists before the
        // screens close.
        row(sheet.get(), R.id.rvSheetProperties, 13);
        row(column.get(), R.id.rvColumnProperties, 7);
        WeakReference<Activity> closedSheet = new WeakReference<>(sheet.get());
        WeakReference<Activity> closedColumn = new WeakReference<>(column.get());
        column.pause().stop().destroy();
        sheet.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing the controllers leaves only the weak references pointing at the activities.
        sheet = null;
        column = null;
        // Runs the garbage collector up to 20 times, 50 ms apart, until both activities can be
        // collected.
        for (int i = 0; i < 20 && (closedSheet.get() != null || closedColumn.get() != null); i++) {
            System.gc();
            Thread.sleep(50);
        }
        // A non-null value here means something still holds the closed screen.
        assertEquals(null, closedSheet.get());
        assertEquals(null, closedColumn.get());
    }

    @Test
    public void promoteMakesATemplateWithTheSheetsColumns() {
        activeSheet();
        vc3_spreadsheetproperties props = start(vc3_spreadsheetproperties.class);
        ((propButton) row(props, R.id.rvSheetProperties, 9)).btnProp.performClick();
        // The name dialog suggests Template2 as its hint.
        assertEquals("Template2", find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).getHint().toString());
        // An empty answer falls back to the suggested name.
        answer("");
        // The new template copies the sheet's column titles and types and has sheettype 1.
        assertEquals("SUB ID|Failure Code|Notes|4|1", sql("SELECT tlt1||'|'||tlt2||'|'||tlt3||'|'||typ2||'|'||sheettype FROM spreadsheets WHERE sheetname='Template2'"));
        assertEquals("Template Created", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void columnPropertiesAreStoredForTheColumnAndANewTitleAddsAColumn() {
        String sheet = activeSheet();
        vc3_spreadsheetproperties props = start(vc3_spreadsheetproperties.class);
        ((propColumn) row(props, R.id.rvSheetProperties, 11)).btnEditCol.performClick();
        assertEquals(vc4_columnproperties.class.getName(), next(props));
        assertEquals("2", session.getValue("ACTIVE_COLUMN"));

        vc4_columnproperties column = start(vc4_columnproperties.class);
        ((propText) row(column, R.id.rvColumnProperties, 0)).txtValue.setText("Code");
        ((propDropdown) row(column, R.id.rvColumnProperties, 1)).dropdownValue.setSelection(1);
        ((propDropdown) row(column, R.id.rvColumnProperties, 2)).dropdownValue.setSelection(1);
        ((propSwitch) row(column, R.id.rvColumnProperties, 3)).pSwitch.setChecked(true);
        ((propShortText) row(column, R.id.rvColumnProperties, 4)).txtValue.setText("20");
        ((propShortText) row(column, R.id.rvColumnProperties, 5)).txtValue.setText("2");
        ((propSwitch) row(column, R.id.rvColumnProperties, 6)).pSwitch.setChecked(true);
        ((propDropdown) row(column, R.id.rvColumnProperties, 7)).dropdownValue.setSelection(2);
        row(column, R.id.rvColumnProperties, 7); // the next layout reports the selection
        // Rows 0 to 7 map to tlt2, typ2, key2, req2, max2, min2, ocl2 and oex2. Position 2 in row
        // 7's dropdown is stored as -1.
        assertEquals("Code|1|1|1|20|2|1|-1", sql("SELECT tlt2||'|'||typ2||'|'||key2||'|'||req2||'|'||max2||'|'||min2||'|'||ocl2||'|'||oex2 FROM spreadsheets WHERE sheetid='" + sheet + "'"));

        ((propButton) row(props, R.id.rvSheetProperties, 13)).btnProp.performClick();
        assertEquals(vc4_columnproperties.class.getName(), next(props));
        // Row 13 adds a column. The sheet has three, so the new one is column 4.
        assertEquals("4", session.getValue("ACTIVE_COLUMN"));
        ((propText) row(start(vc4_columnproperties.class), R.id.rvColumnProperties, 0)).txtValue.setText("Extra");
        // Typing a title on the new column stores it in tlt4.
        assertEquals("Extra", sql("SELECT tlt4 FROM spreadsheets WHERE sheetid='" + sheet + "'"));
    }

    @Test
    public void appPropertiesStorePasswordsResetUploadsAndShowVersionAndDevice() {
        vc1_Main main = start(vc1_Main.class);
        // Both settings buttons on the main screen open the app properties.
        main.findViewById(R.id.btnModuleScanSettings).performClick();
        assertEquals(vc110_app_properties.class.getName(), next(main));
        main.findViewById(R.id.btnSETTINGS).performClick();
        assertEquals(vc110_app_properties.class.getName(), next(main));
        cData db = new cData(ctx).open();
        // Two pending file uploads, for the reset button to count.
        db.execSQL_NOUPLOAD("INSERT INTO fileupload (sheetid, filename) VALUES ('a', 'a.csv'), ('b', 'b.csv')");
        String device = db.defaultDeviceDisplayName();
        db.close();

        vc110_app_properties app = start(vc110_app_properties.class);
        assertEquals("Version 3.0.19 Database 107", find(row(app, R.id.rvAppProperties, 8), TextView.class).getText().toString());
        assertEquals("Device: " + device, find(row(app, R.id.rvAppProperties, 9), TextView.class).getText().toString());
        propButton reset = (propButton) row(app, R.id.rvAppProperties, 7);
        // The reset button shows the pending file count, here 2.
        assertEquals("Reset file upload FILES:2", reset.btnProp.getText().toString());
        reset.btnProp.performClick();
        // Reset removes every pending upload and then tells the user.
        assertEquals("0", sql("SELECT COUNT(*) FROM fileupload"));
        assertEquals("Reset complete", latestMessage());
        // With no admin password set, the main menu button is visible.
        assertEquals(View.VISIBLE, start(vc1_Main.class).findViewById(R.id.btnMenu).getVisibility());

        ((propText) row(app, R.id.rvAppProperties, 0)).txtValue.setText("file1");
        ((propText) row(app, R.id.rvAppProperties, 1)).txtValue.setText("1234");
        // Rows 0 and 1 store the file password and the admin password in preferences as soon as
        // they are typed.
        assertEquals("file1", prefs.getString("module_scan_filepassword", null));
        assertEquals("1234", prefs.getString("module_scan_adminpassword", null));
        // Once an admin password is set, the main menu button is hidden.
        assertEquals(View.INVISIBLE, start(vc1_Main.class).findViewById(R.id.btnMenu).getVisibility());
    }

    @Test
    public void syncDropdownListsBringsTheServersListsAndTellsSo() throws Exception {
        SyncServer server = null;
        // Starts a local sync server at the app's sync URL, using a fresh data folder and the
        // app's SQL schema.
        for (int i = 0; server == null; i++) {
            try {
                server = new SyncServer(ctx.getString(R.string.scantossURL), Files.createTempDirectory("sync"), Paths.get("src/main/sql/modulescan3.sql"), "3.0.19", 319);
            } catch (BindException busy) { // another test run holds the address: wait for it
                // Gives up after 61 attempts made 1 s apart.
                if (i == 60) throw busy;
                Thread.sleep(1000);
            }
        }
        try {
            cData db = new cData(ctx).open();
            // Empties the items, so every item afterwards must have come from the server.
            db.execSQL_NOUPLOAD("DELETE FROM dropdownlistitems");
            db.close();
            // A connected Wi-Fi network lets the sync go ahead.
            shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            ((propButton) row(start(vc110_app_properties.class), R.id.rvAppProperties, 3)).btnProp.performClick();
            // The sync runs off the main thread, so the test polls until its success toast
            // appears.
            waitFor(() -> "Dropdown lists updated.".equals(ShadowToast.getTextOfLatestToast()));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // After a further second there is still one toast, so no failure message followed the
            // success.
            assertEquals(1, ShadowToast.shownToastCount());
            // The inner query sorts the items, so the joined string does not depend on insert
            // order.
            assertEquals("A,B,C,D,E", sql("SELECT group_concat(displayvalue) FROM (SELECT displayvalue FROM dropdownlistitems ORDER BY displayvalue)"));
        } finally {
            // Stopping the server frees the address for the next run.
            server.stop();
        }
    }

    @Test
    public void allAppSettingsChangeWhatTheCodeReads() {
        String sheet = activeSheet();
        cData db = new cData(ctx).open();
        for (int i = 0; i < 3; i++) {
            // Three rows, one more than the preview limit set below.
            db.execSQL_NOUPLOAD("INSERT INTO spreadsheetrows (rowid, sheetid, val1) VALUES ('r" + i + "', '" + sheet + "', 'v" + i + "')");
        }
        db.close();
        vc110_app_properties app = start(vc110_app_properties.class);
        ((propButton) row(app, R.id.rvAppProperties, 4)).btnProp.performClick();
        assertEquals(vc110_SettingsActivity.class.getName(), next(app));

        vc110_SettingsActivity settings = start(vc110_SettingsActivity.class);
        RecyclerView list = settings.findViewById(androidx.preference.R.id.recycler_view);
        // Only preference rows already bound can be checked, and the loop clicks the one titled
        // Preview row limit.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), TextView.class).getText().toString().equals("Preview row limit")) {
                list.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The limit is stored as the string "2".
        answer("2");
        assertEquals("2", prefs.getString("preview_limit", null));
        // After the settings screen has run, export_photocount reads true.
        assertTrue(prefs.getBoolean("export_photocount", false));

        vc6_SpreadsheetPreview preview = start(vc6_SpreadsheetPreview.class);
        // The preview shows 2 of the 3 rows.
        assertEquals(2, ((ListView) preview.findViewById(R.id.lvdetailspreadsheet)).getAdapter().getCount());
    }

    @Test
    public void templateManagerListsMakesAndRecyclesTemplates() {
        vc1_Main main = start(vc1_Main.class);
        main.findViewById(R.id.btnTEMPLATEMANAGER).performClick();
        assertEquals(vc105_templatemanager.class.getName(), next(main));

        vc105_templatemanager manager = start(vc105_templatemanager.class);
        // Row 0 of the manager is the DEFAULT template.
        assertEquals("DEFAULT", find(row(manager, R.id.lvTemplateList, 0), TextView.class).getText().toString());
        manager.findViewById(R.id.btnNewTemplate).performClick();
        // An empty name uses the suggested Template2. The new template opens in the properties
        // screen.
        answer("");
        assertEquals(vc3_spreadsheetproperties.class.getName(), next(manager));
        String template = session.getValue("ACTIVE_SHEETID");
        // A new template starts with columns A to E, and column 1 has type 1.
        assertEquals("Template2|1|A|1|B|C|D|E", sql("SELECT sheetname||'|'||sheettype||'|'||tlt1||'|'||typ1||'|'||tlt2||'|'||tlt3||'|'||tlt4||'|'||tlt5 FROM spreadsheets WHERE sheetid='" + template + "'"));

        manager = start(vc105_templatemanager.class);
        // Row 1 is Template2.
        swipeDelete(manager, 1);
        // The template is gone from spreadsheets and recorded once in deleted_spreadsheets.
        assertEquals("0|1", sql("SELECT COUNT(*)||'|'||(SELECT COUNT(*) FROM deleted_spreadsheets WHERE sheetid='" + template + "') FROM spreadsheets WHERE sheetid='" + template + "'"));

        // a name in the template name list opens the properties of that template
        cData db = new cData(ctx).open();
        listTemplateListAdapter names = new listTemplateListAdapter(manager, db.returnAllTemplates(false), 0);
        db.close();
        // Clicking the name of row 0 opens the properties of template "1", the default one.
        names.getView(0, null, new ListView(manager)).findViewById(R.id.lvSSText).performClick();
        assertEquals(vc3_spreadsheetproperties.class.getName(), next(manager));
        assertEquals("1", session.getValue("ACTIVE_SHEETID"));
    }

    @Test
    public void dropdownListManagerListsAndAddsLists() {
        vc1_Main main = start(vc1_Main.class);
        main.findViewById(R.id.btnDROPDOWNMANAGER).performClick();
        assertEquals(vc_dropdownlistmanager.class.getName(), next(main));

        vc_dropdownlistmanager manager = start(vc_dropdownlistmanager.class);
        ListView lists = manager.findViewById(R.id.lvManageLists);
        // Records the toast count first, so the wait below looks for a new toast.
        int toasts = ShadowToast.shownToastCount();
        // No network is installed in this test, so the download fails.
        manager.findViewById(R.id.btnDownloadLists).performClick(); // no network
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("Dropdown lists could not be downloaded.", ShadowToast.getTextOfLatestToast());
        manager.findViewById(R.id.btnNewList).performClick();
        answer("Colours");
        assertEquals("1", sql("SELECT COUNT(*) FROM dropdownlist WHERE listname='Colours'"));
        // Colours plus the list made by setUp, with Colours in row 0.
        assertEquals(2, lists.getAdapter().getCount());
        View first = lists.getAdapter().getView(0, null, lists);
        assertEquals("Colours", ((TextView) first.findViewById(R.id.lvDDText)).getText().toString());

        // tap the list and add two items and an empty one; the list's items show at once
        for (String item : new String[]{"Red", "", "Blue"}) {
            // Tapping the list opens its dialog. The positive button there opens the entry dialog
            // for a new item.
            lists.performItemClick(first, 0, 0);
            ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            EditText display = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class);
            ((EditText) ((ViewGroup) display.getParent()).getChildAt(1)).setText(item.toLowerCase());
            // The empty entry is not stored, which leaves 2 items.
            answer(item);
        }
        ListView items = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        assertEquals(2, items.getAdapter().getCount());
        View red = items.getAdapter().getView(0, null, items);
        // Each item row shows its display value and its export value.
        assertEquals("Red|red", ((TextView) red.findViewById(R.id.lvItemText)).getText() + "|" + ((TextView) red.findViewById(R.id.lvItemExportValue)).getText());

        // the column bound to the list offers its items
        activeSheet();
        session.setValue("ACTIVE_COLUMN", "2");
        vc4_columnproperties column = start(vc4_columnproperties.class);
        ((propDropdown) row(column, R.id.rvColumnProperties, 2)).dropdownValue.setSelection(2);
        // The next layout reports the selection.
        row(column, R.id.rvColumnProperties, 2);
        Spinner spinner = row(start(vc2_Detail.class), R.id.rvDetail, 2).findViewById(R.id.dropdownValue);
        assertEquals(3, spinner.getCount());
        // Blue comes before Red even though Red was added first.
        assertEquals("Blue|Red", spinner.getItemAtPosition(1) + "|" + spinner.getItemAtPosition(2));
    }

    @Test
    public void namesWithRefusedPunctuationAndEmptyListNamesStoreNothing() {
        String refused = "The template name contains\nan unusable punctuation character;\n\n     /\n\nPlease remove the punctuation.";
        start(vc105_templatemanager.class).findViewById(R.id.btnNewTemplate).performClick();
        // A "/" in a new template name is refused with the alert above.
        answer("Bad/Name");
        assertEquals(refused, latestMessage());
        activeSheet();
        ((propButton) row(start(vc3_spreadsheetproperties.class), R.id.rvSheetProperties, 9)).btnProp.performClick();
        answer("Bad/Name");
        // Promoting a sheet under a name with "/" is refused with the same message.
        assertEquals(refused, latestMessage());
        // Only the DEFAULT template exists, so neither refused name was stored.
        assertEquals("1", sql("SELECT COUNT(*) FROM spreadsheets WHERE sheettype=1"));

        vc_dropdownlistmanager lists = start(vc_dropdownlistmanager.class);
        lists.findViewById(R.id.btnNewList).performClick();
        // An empty list name stores no list.
        answer("");
        lists.findViewById(R.id.btnNewList).performClick();
        answer("a:b");
        assertEquals("The list name contains\nan unusable punctuation character;\n\n     :\n\nPlease remove the punctuation.", latestMessage());
        // The count is still the one list made by setUp.
        assertEquals("1", sql("SELECT COUNT(*) FROM dropdownlist"));
    }

    @Test
    public void nonNumericLimitsTheDefaultTemplateAndAdminRowsWithoutThePasswordAreRefused() {
        String sheet = activeSheet();
        session.setValue("ACTIVE_COLUMN", "1");
        vc4_columnproperties column = start(vc4_columnproperties.class);
        ((propShortText) row(column, R.id.rvColumnProperties, 4)).txtValue.setText("abc");
        assertEquals("MAX Value must be a number", ShadowToast.getTextOfLatestToast());
        ((propShortText) row(column, R.id.rvColumnProperties, 5)).txtValue.setText("x");
        assertEquals("MIN Value must be a number", ShadowToast.getTextOfLatestToast());
        // The refused values leave the column's stored 255 and 0 as they were.
        assertEquals("255|0", sql("SELECT max1||'|'||min1 FROM spreadsheets WHERE sheetid='" + sheet + "'"));

        // Row 0 is the default template, which cannot be deleted.
        swipeDelete(start(vc105_templatemanager.class), 0);
        assertEquals("You may not delete the default template.\nChange your default template first, then remove this one.", latestMessage());
        assertEquals("DEFAULT", sql("SELECT sheetname FROM spreadsheets WHERE sheetid='1'"));

        // With an admin password set, the property screens show fewer rows.
        prefs.edit().putString("module_scan_adminpassword", "1234").commit();
        // The sheet properties list shrinks to 3 rows.
        assertEquals(3, ((RecyclerView) start(vc3_spreadsheetproperties.class).findViewById(R.id.rvSheetProperties)).getAdapter().getItemCount());
        // Row 4 of the app properties, which opened the settings screen without a password, now
        // offers a support ticket instead.
        assertEquals("Open Support Ticket", ((propButton) row(start(vc110_app_properties.class), R.id.rvAppProperties, 4)).btnProp.getText().toString());
    }
}
