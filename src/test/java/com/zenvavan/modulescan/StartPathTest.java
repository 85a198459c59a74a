/*
 * Drives the app's opening screens under Robolectric. It covers the launch screen's first-run
 * setup and routing, the welcome screen's start button and help link, the main screen's template
 * and sheet lists with their sort buttons, and the mute button. Tests check what a click stored by
 * reading the default shared preferences, and the database through cData. setUp cuts the network
 * so no sync runs alongside the screens. The launch helper and shownSheets turn a built activity
 * into the intent it started or the sheet titles it shows.
 */
package com.zenvavan.modulescan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvavan.modulescan.data.cData;
import com.zenvavan.modulescan.data.secure.cDataKeyChain;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start path: first launch, welcome, help link, main lists and mute. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    /**
     * Both are set again before each test; prefs is the default shared preferences file the
     * screens write their settings to.
     */
    private Context ctx;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // no network: the sync chain stops at its first step
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * Builds the activity through its full create-start-resume setup, then advances the main
     * looper by 200 ms so work the screen posts or delays can run before the started intent is
     * read; it returns null if the screen has started nothing by then.
     */
    private static Intent launch(Class<? extends Activity> cls) {
        Activity a = Robolectric.buildActivity(cls).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void firstLaunchCopiesDatabaseRegistersDeviceAndOpensWelcome() {
        Intent next = launch(LaunchScreen.class);

        // On a first launch the next screen is the welcome screen, not the main screen.
        assertEquals(vc0_Startup.class.getName(), next.getComponent().getClassName());
        cData db = new cData(ctx).open();
        // The first launch leaves exactly one device row and one user row, and that user is the
        // one defaultUserID returns.
        assertEquals("1", db.getID("SELECT COUNT(*) FROM appdevice"));
        assertEquals("1", db.getID("SELECT COUNT(*) FROM appuser"));
        assertEquals(db.getID("SELECT userid FROM appuser"), db.defaultUserID());
        // The database version row reads 107 after the first launch.
        assertEquals("107", db.getID("SELECT versionnumber FROM dbversion"));
        db.close();
    }

    @Test
    public void welcomeChecksPermissionsThenStartsAndHidesItself() {
        vc0_Startup welcome = Robolectric.buildActivity(vc0_Startup.class).setup().get();
        Button start = welcome.findViewById(R.id.btnStart);

        // The first click asks for permissions; external storage sits at index 1 of the requested
        // list, so the request holds at least two.
        start.performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(welcome).getLastRequestedPermission().requestedPermissions[1]);
        // App status stays 0 while the permissions are unanswered.
        assertEquals(0, new cDataKeyChain().getAppStatus(ctx));
        // Even with the permission denied under request code 1, the button keeps its start label.
        welcome.onRequestPermissionsResult(1, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(ctx.getString(R.string.vc0_start), start.getText().toString());

        ((android.widget.ToggleButton) welcome.findViewById(R.id.swHideWelcome)).setChecked(true);
        // With hide welcome switched on, the second click sets app status to 10, stores
        // hide_welcome, opens the main screen and finishes the welcome screen.
        start.performClick();
        assertEquals(10, new cDataKeyChain().getAppStatus(ctx));
        assertTrue(prefs.getBoolean("hide_welcome", false));
        assertEquals(vc1_Main.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        // Once hide_welcome is stored, the launch screen goes straight to the main screen.
        assertEquals(vc1_Main.class.getName(), launch(LaunchScreen.class).getComponent().getClassName());
    }

    @Test
    public void helpLinkOpensItsAddress() {
        vc0_Startup welcome = Robolectric.buildActivity(vc0_Startup.class).setup().get();
        welcome.findViewById(R.id.btnLearnV6).performClick();
        Intent view = shadowOf(welcome).getNextStartedActivity();
        // The help button sends a view intent for a fixed web address.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://scanapp.example/v6-help/", view.getDataString());
    }

    private static String[] shownSheets(vc1_Main main) {
        RecyclerView list = main.findViewById(R.id.recycler_view_spreadsheets);
        // A RecyclerView creates its row holders only during layout, so without measure and layout
        // findViewHolderForAdapterPosition returns null; the 2000-pixel height leaves room for
        // every row here.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        String[] names = new String[list.getAdapter().getItemCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.title_text_view)).getText().toString();
        }
        return names;
    }

    @Test
    public void mainListsShowTemplatesAndSheetsInTheChosenOrder() {
        cData db = new cData(ctx).open();
        // Creation dates run Alpha 01-01, gamma 01-02, beta 01-03, so each sort order below is
        // distinct.
        db.execSQL_NOUPLOAD("INSERT INTO spreadsheets (sheetid, sheetname, datecreated) VALUES ('a', 'beta', '2026-01-03'), ('b', 'Alpha', '2026-01-01'), ('c', 'gamma', '2026-01-02')");
        db.close();
        vc1_Main main = Robolectric.buildActivity(vc1_Main.class).setup().get();

        ListView templates = main.findViewById(R.id.lvTemplateList);
        // The template list holds one row, and its cursor column 1 reads DEFAULT.
        assertEquals(1, templates.getAdapter().getCount());
        assertEquals("DEFAULT", ((Cursor) templates.getAdapter().getItem(0)).getString(1));
        // Without a stored choice the sheets show by name: Alpha, beta, gamma.
        assertEquals("Alpha,beta,gamma", String.join(",", shownSheets(main)));

        // Newest first stores main_sort 1 and gives beta (01-03), gamma, Alpha (01-01).
        main.findViewById(R.id.btn_sortnew).performClick();
        assertEquals(1, prefs.getInt("main_sort", 0));
        assertEquals("beta,gamma,Alpha", String.join(",", shownSheets(main)));
        main.findViewById(R.id.btn_sortold).performClick();
        // Oldest first is checked on a newly built main screen, so the order must come from the
        // stored preference and not from the old screen's state.
        assertEquals("Alpha,gamma,beta", String.join(",", shownSheets(Robolectric.buildActivity(vc1_Main.class).setup().get())));
    }

    @Test
    public void muteMovesTheRowSaveToneAndTheScannerBeepTogether() {
        vc1_Main main = Robolectric.buildActivity(vc1_Main.class).setup().get();
        ImageButton mute = main.findViewById(R.id.btnMute);
        // The mute button starts with the mute picture.
        assertEquals(R.drawable.btn_sound_mute, shadowOf(mute.getBackground()).getCreatedFromResId());

        // One click turns on both the row-save tone and the scanner beep ("1") and swaps the
        // picture to sound on; a second click turns both off ("0").
        mute.performClick();
        assertTrue(prefs.getBoolean("rowsave_ping", false));
        assertEquals("1", prefs.getString("scanner_beep", ""));
        assertEquals(R.drawable.btn_sound_on, shadowOf(mute.getBackground()).getCreatedFromResId());

        mute.performClick();
        assertFalse(prefs.getBoolean("rowsave_ping", true));
        assertEquals("0", prefs.getString("scanner_beep", ""));
    }
}
