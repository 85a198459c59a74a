/*
 * Robolectric tests that drive the app's activities against a SyncServer listening on the address
 * in R.string.scantossURL, with its files in a per-test temporary folder. setUp starts a server
 * for each test and tearDown stops it, and one test restarts it with another version. The helpers
 * read the app's local SQLite database read-only and the server's sync.db through the sqlite JDBC
 * driver, so each test can check both sides of a sync. The tests cover the upload of queued
 * commands, the version warning, per-device command queues, publishing a template and importing it
 * by barcode, dropdown list download, support and welcome pages, and the browser's WebView client
 * handling.
 */
package com.zenvavan.modulescan;

import static com.zenvavan.modulescan.TestHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvavan.modulescan.browser.scantowebBrowser;
import com.zenvavan.modulescan.browser.vc_browser;
import com.zenvavan.modulescan.data.Session;
import com.zenvavan.modulescan.data.cData;
import com.zenvavan.modulescan.dropdownlist.vc_dropdownlistmanager;
import com.zenvavan.modulescan.properties.vc110_app_properties;
import com.zenvavan.modulescan.properties.vc3_spreadsheetproperties;
import com.zenvavan.modulescan.zenvavanAlert.MessageBox;

import java.io.File;
import java.io.InputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.sqlite.JDBC;

import syncserver.SyncServer;

/** Cloud sync against the stand-in sync server (stubs/server) on the address R.string.scantossURL names. */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {

    /**
     * Each test gets a fresh folder for the server's files, including sync.db and the commands
     * directory, and the folder is deleted afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Context ctx;
    private String url;
    private Path data;
    private SyncServer server;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        url = ctx.getString(R.string.scantossURL);
        data = tmp.getRoot().toPath();
        // The default version and build the server reports; the version-warning test replaces this
        // server with one that reports others.
        startServer("3.0.19", 319);
    }

    @After
    public void tearDown() throws Exception {
        // Stopping frees the address so the next test's startServer can bind it.
        server.stop();
    }

    private void startServer(String version, int build) throws Exception {
        // Loops until a server is built. A BindException means the address is taken, so the loop
        // sleeps one second and tries again, and it rethrows on the 61st failure, when i reaches
        // 60.
        for (int i = 0; server == null; i++) {
            try {
                // The server is built from the schema script src/main/sql/modulescan3.sql together
                // with the version and build it should report.
                server = new SyncServer(url, data, Paths.get("src/main/sql/modulescan3.sql"), version, build);
            } catch (BindException busy) { // another test run on this machine holds the address: wait for it
                if (i == 60) throw busy;
                Thread.sleep(1000);
            }
        }
    }

    // ---- helpers


    private static Intent waitForStart(Activity a) throws InterruptedException {
        // A one-element array lets the lambda hand back the intent it found, because a lambda can
        // only capture effectively final locals.
        Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent, so the poll that finds it must keep it.
        waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    /** First launch: registers the device (queues its appdevice and appuser rows); returns its id. */
    private String newDevice() {
        cData db = new cData(ctx).open();
        // Registers the id from androidDeviceID and then reads back the default device id, which
        // the tests use in server paths and queries.
        db.newInstall(db.androidDeviceID());
        String id = db.defaultDeviceID();
        db.close();
        return id;
    }

    private String local(String sql, String... args) {
        // The database is opened read-only for a single query and closed in finally. Only the
        // first column of the first row is returned, or null when there is no row.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(ctx.getDatabasePath("modulescan3.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            db.close();
        }
    }

    private String server(String sql, String... args) {
        // Each call opens a fresh JDBC connection to the server's sync.db and binds the args in
        // order to the ? placeholders. Any SQL or connection error is turned into an
        // AssertionError, so it fails the test.
        try (Connection c = new JDBC().connect("jdbc:sqlite:" + data.resolve("sync.db"), new Properties());
             PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                // JDBC parameter indexes start at 1, hence i + 1.
                ps.setString(i + 1, args[i]);
            }
            ResultSet rs = ps.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String get(String address) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(address).openConnection();
        // Any status other than 200 fails the test before the body is read, and the body is
        // decoded as UTF-8.
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private boolean allSent() {
        // Sync counts as done when no upload command is left at cmdStatus 0. Elsewhere these tests
        // treat 1 as sent and 2 as refused by the server.
        return "0".equals(local("SELECT COUNT(*) FROM commands_upload WHERE cmdStatus=0"));
    }

    /**
     * A depth-first walk that collects the root and each descendant of the given type in child
     * order, so callers can index the result, such as the first and second EditText of the login
     * dialog.
     */
    private static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root)) {
            out.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return out;
    }

    /** Clicks the property row's button with this title. */
    private static void clickRow(RecyclerView list, String title) {
        // A RecyclerView creates child views only during layout, so it is measured and laid out at
        // 480 by 4000 pixels to make the property rows' buttons exist before the search.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        for (Button b : views(list, Button.class)) {
            if (b.getText().toString().equals(title)) {
                b.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** A template whose second column is a dropdown list with two items; returns its id. */
    private String newTemplate(String name) {
        cData db = new cData(ctx).open();
        String template = db.addSpreadsheet(name, 1, db.defaultUserID());
        db.applyTemplateDefaults(template);
        String list = db.addDropdownList("Pass", "ZENVAVAN");
        db.addListItem("Yes", "Y", list);
        db.addListItem("No", "N", list);
        // Puts the list on column 2 of the template. The queries in the tests join
        // spreadsheets.key2 to this list's items.
        db.columnSetKeypad(list, template, 2);
        // these edits count as synced long before: the barcode row alone must carry the template
        db.execSQL_NOUPLOAD("UPDATE commands_upload SET cmdStatus=1");
        db.close();
        return template;
    }

    /** An admin taps the template's BARCODE row in vc3; returns the page it opens once the upload is done. */
    private Intent publish(String template) throws InterruptedException {
        // The session's ACTIVE_SHEETID value is set before vc3 is built, which makes it show this
        // template.
        new Session(ctx).setValue("ACTIVE_SHEETID", template);
        vc3_spreadsheetproperties vc3 = Robolectric.buildActivity(vc3_spreadsheetproperties.class).setup().get();
        clickRow(vc3.findViewById(R.id.rvSheetProperties), "BARCODE");
        // The started page is taken right after the click, and the wait afterwards makes sure the
        // upload has finished before any server-side assertion runs.
        Intent page = shadowOf(vc3).getNextStartedActivity();
        waitFor(this::allSent);
        return page;
    }

    // ---- jobs

    @Test
    public void backgroundSyncPostsQueuedChangesToTheServerDatabase() throws Exception {
        // newDevice queues the device's rows and addSpreadsheet queues the sheet. Building
        // vc1_Main then starts the sync that sends them.
        newDevice();
        cData db = new cData(ctx).open();
        String sheet = db.addSpreadsheet("SiteA_JD", 0, db.defaultUserID());
        db.close();

        ActivityController<vc1_Main> main = Robolectric.buildActivity(vc1_Main.class).setup();
        waitFor(this::allSent);
        assertEquals("SiteA_JD", server("SELECT sheetname FROM spreadsheets WHERE sheetid=?", sheet));
        // group_concat(DISTINCT ...) folds every command's response into one value, so "SUCCESS"
        // alone means no answered command got any other response.
        assertEquals("SUCCESS", local("SELECT group_concat(DISTINCT serverResponse) FROM commands_upload"));

        // a statement the server refuses keeps its error; the admin menu button runs the same sync
        db.open().addCommandToSync("UPDATE nosuchtable SET x=1");
        db.close();
        main.get().findViewById(R.id.btnMenu).performClick();
        // Waits until the first command not at status 1 has status 2; local() reads only the first
        // such row.
        waitFor(() -> "2".equals(local("SELECT cmdStatus FROM commands_upload WHERE cmdStatus<>1")));
        assertTrue(local("SELECT serverResponse FROM commands_upload WHERE cmdStatus=2").contains("no such table: nosuchtable"));
    }

    @Test
    public void aServerWithAnotherVersionWarnsUntilTheWarningIsSkippedOnce() throws Exception {
        // Setting server to null lets startServer's loop build a new server that reports another
        // version and build.
        server.stop();
        server = null;
        startServer("3.1.0", 400);
        newDevice();
        ActivityController<vc1_Main> main = Robolectric.buildActivity(vc1_Main.class).setup();

        Intent box = waitForStart(main.get());
        assertEquals(MessageBox.class.getName(), box.getComponent().getClassName());
        assertEquals(2, box.getIntExtra("MSG_MODE", -1));
        Vibrator vibrator = ctx.getSystemService(Vibrator.class);
        waitFor(() -> shadowOf(vibrator).getPattern() != null);
        // Checks the exact vibration pattern the warning plays.
        assertArrayEquals(new long[] {0, 400, 200, 400, 200, 800}, shadowOf(vibrator).getPattern());
        assertTrue("the warning stops the sync", !allSent());

        // Pressing OK on the message box sets ALERT_SKIPWARNING to "TRUE". The next resume then
        // syncs, resets the flag to "FALSE" and starts no message box.
        Robolectric.buildActivity(MessageBox.class, box).setup().get().findViewById(R.id.btnMessageOK).performClick();
        assertEquals("TRUE", new Session(ctx).getValue("ALERT_SKIPWARNING"));
        main.pause().resume();
        waitFor(() -> new Session(ctx).getValue("ALERT_SKIPWARNING").equals("FALSE") && allSent());
        assertNull(shadowOf(main.get()).getNextStartedActivity());

        // With the flag back at "FALSE", the next resume warns again, so a skip covers a single
        // sync.
        main.pause().resume();
        assertEquals(MessageBox.class.getName(), waitForStart(main.get()).getComponent().getClassName());
    }

    @Test
    public void commandsQueuedForTheDeviceRunOnItOnce() throws Exception {
        String device = newDevice();
        cData db = new cData(ctx).open();
        String sheet = db.addSpreadsheet("S1", 0, db.defaultUserID());
        db.addRow(Arrays.asList("v1"), sheet);
        db.close();
        // A one-byte file in the sheet's folder under external files gives syncAllFiles something
        // to queue.
        File photo = new File(ctx.getExternalFilesDir(null), "S1/p1.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[] {1});
        Path queue = data.resolve("commands/" + device + ".txt");
        // The server reads a device's commands from commands/<deviceid>.txt. Each line holds a
        // number, a space and the command: here one SQL statement and three named actions.
        Files.write(queue, Arrays.asList(
                "0 UPDATE spreadsheets SET sheetname='Renamed' WHERE sheetid='" + sheet + "'",
                "2 syncAllRecords", "2 syncAllFiles", "2 uploadDatabase"));

        Robolectric.buildActivity(vc1_Main.class).setup();
        // syncAllRecords queued the sheet and its row again, and the upload after it carried them
        waitFor(() -> "v1".equals(server("SELECT val1 FROM spreadsheetrows WHERE sheetid=?", sheet)) && allSent());
        // The SQL line ran on the local database, and the upload then carried the rename to the
        // server.
        assertEquals("Renamed", local("SELECT sheetname FROM spreadsheets WHERE sheetid=?", sheet));
        assertEquals("Renamed", server("SELECT sheetname FROM spreadsheets WHERE sheetid=?", sheet));
        assertEquals(photo.getAbsolutePath(), local("SELECT group_concat(fileName) FROM commands_uploadfiles"));
        // uploadDatabase leaves exactly one copy with the modulescan3_uploadrequest_ prefix next
        // to the app database.
        String[] copies = ctx.getDatabasePath("modulescan3.db").getParentFile().list((d, n) -> n.startsWith("modulescan3_uploadrequest_"));
        assertEquals(1, copies.length);
        // The queue file is gone and the server's download endpoint now returns an empty command
        // list, so a later start has nothing left to run.
        assertTrue(Files.notExists(queue));
        assertEquals("{\"devicecommand\":[]}", get(url + "/sync/download_commands.ashx?deviceid=" + device));
    }

    @Test
    public void aTemplateOneDevicePublishedIsImportedByAnotherFromItsBarcode() throws Exception {
        newDevice();
        String template = newTemplate("Inspection");
        publish(template);
        // the server keeps the upload date as a day number, a decimal: the import keeps it too
        try (Connection c = new JDBC().connect("jdbc:sqlite:" + data.resolve("sync.db"), new Properties())) {
            // The server's dateuploaded becomes a julianday real number, and the import must keep
            // that number so that date() still yields the day.
            c.createStatement().executeUpdate("UPDATE spreadsheets SET dateuploaded = julianday('2024-01-01 06:00:00')");
        }

        // another device: a new database and a new id
        ctx.deleteDatabase("modulescan3.db");
        ctx.getSharedPreferences("com.google.firebase.iid.standin", Context.MODE_PRIVATE).edit().clear().commit();
        newDevice();
        vc1_Main main = Robolectric.buildActivity(vc1_Main.class).setup().get();
        main.findViewById(R.id.btnModuleScanTemplateImport).performClick();
        vcms2_ScanTemplate scan = Robolectric.buildActivity(vcms2_ScanTemplate.class, waitForStart(main)).setup().get();
        scan.findViewById(R.id.btnScanTemplate).performClick();
        Intent scanner = shadowOf(scan).getNextStartedActivity();
        // Feeds the scanner result back as if it had read a code of the form scantoss:|<sheetid>|.
        shadowOf(scan).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("result", "scantoss:|" + template + "|"));

        TextView status = scan.findViewById(R.id.lblStatus);
        waitFor(() -> status.getText().toString().equals("Template Imported:\r\nInspection"));
        assertEquals("1", local("SELECT sheettype FROM spreadsheets WHERE sheetid=?", template));
        assertEquals("2024-01-01", local("SELECT date(dateuploaded) FROM spreadsheets WHERE sheetid=?", template));
        // The template's key2 list came across with both of its items.
        assertEquals("Yes,No", local("SELECT group_concat(i.displayvalue) FROM dropdownlistitems i, spreadsheets s WHERE s.sheetid=? AND i.listid=s.key2", template));
        ListView templates = Robolectric.buildActivity(vc1_Main.class).setup().get().findViewById(R.id.lvTemplateList);
        assertEquals(2, templates.getAdapter().getCount());

        // Publishing from the second device sends dateuploaded back, and the server still yields
        // the same day, so the number reached the server unchanged.
        publish(template); // published again from this device: the decimal goes back whole
        assertEquals("2024-01-01", server("SELECT date(dateuploaded) FROM spreadsheets WHERE sheetid=?", template));
    }

    @Test
    public void templateImportRefusesOtherBarcodesAndNeedsTheNetwork() throws Exception {
        vcms2_ScanTemplate scan = Robolectric.buildActivity(vcms2_ScanTemplate.class).setup().get();
        scan.findViewById(R.id.btnScanTemplate).performClick();
        Intent scanner = shadowOf(scan).getNextStartedActivity();
        // A plain numeric code without the scantoss: prefix is refused at once with an alert.
        shadowOf(scan).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("result", "4006381333931"));
        assertEquals("This is not a valid barcode.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The prefix with no sheet id passes the first check, but the import then fails and
        // reports it in a later alert, hence the wait.
        shadowOf(scan).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("result", "scantoss:|"));
        waitFor(() -> "Something went wrong when importing this template from the scanned barcode"
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));

        // With no active network, the scan button only sets the status text and starts no scanner.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        scan.findViewById(R.id.btnScanTemplate).performClick();
        assertEquals("NO INTERNET CONNECTION", ((TextView) scan.findViewById(R.id.lblStatus)).getText().toString());
        assertNull(shadowOf(scan).getNextStartedActivity());

        // the network went while the barcode was scanned: the download fails, and says so
        android.app.AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(scan).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("result", "scantoss:|T-9|"));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before && "Something went wrong when importing this template from the scanned barcode"
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertEquals("NO INTERNET CONNECTION", ((TextView) scan.findViewById(R.id.lblStatus)).getText().toString());
    }

    @Test
    public void downloadListsBringsTheServersListsAndItems() throws Exception {
        try (Connection c = new JDBC().connect("jdbc:sqlite:" + data.resolve("sync.db"), new Properties())) {
            // Seeds the server with one list and two items, before the manager has any copy of
            // that list.
            c.createStatement().executeUpdate("INSERT INTO dropdownlist (listid, listname, userid, companyid) VALUES ('L-COLOUR', 'Colour', 'u1', 'EXAMPLECORP');"
                    + "INSERT INTO dropdownlistitems (itemid, listid, displayvalue, exportvalue) VALUES ('I-R', 'L-COLOUR', 'Red', 'R'), ('I-G', 'L-COLOUR', 'Green', 'G')");
        }
        vc_dropdownlistmanager manager = Robolectric.buildActivity(vc_dropdownlistmanager.class).setup().get();
        ListView lists = manager.findViewById(R.id.lvManageLists);
        assertEquals(1, lists.getAdapter().getCount());

        manager.findViewById(R.id.btnDownloadLists).performClick();
        waitFor(() -> lists.getAdapter().getCount() == 2);
        assertEquals("Colour", local("SELECT listname FROM dropdownlist WHERE listid='L-COLOUR'"));
        // The subquery sorts the items by display value so that group_concat gives a predictable
        // string.
        assertEquals("Green=G,Red=R", local("SELECT group_concat(displayvalue || '=' || exportvalue) FROM (SELECT * FROM dropdownlistitems WHERE listid='L-COLOUR' ORDER BY displayvalue)"));
        assertEquals("Dropdown lists updated.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void supportAndWelcomeRowsOpenTheServersPagesAndATicketSendsTheDatabase() throws Exception {
        String device = newDevice();
        vc110_app_properties settings = Robolectric.buildActivity(vc110_app_properties.class).setup().get();
        RecyclerView rows = settings.findViewById(R.id.rvAppProperties);

        clickRow(rows, "Open Support Ticket");
        Intent open = shadowOf(settings).getNextStartedActivity();
        // The ticket page address carries the device id, and the browser activity loads the "url"
        // extra it receives.
        String page = url + "/support/newticket_app.aspx?deviceid=" + device;
        assertEquals(page, open.getStringExtra("url"));
        vc_browser browser = Robolectric.buildActivity(vc_browser.class, open).setup().get();
        WebView web = browser.findViewById(browser.BROWSERID_ACTIVE);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        assertTrue(get(page).contains("name=\"subject\""));
        // the form opens ticket 1 and lands on the address that carries it
        HttpURLConnection sent = (HttpURLConnection) new URL(page + "&subject=Scanner+stops").openConnection();
        assertEquals(200, sent.getResponseCode());
        // The form's final address is passed to onPageFinished, and after that a modulescan31.db
        // file exists next to the app database.
        shadowOf(web).getWebViewClient().onPageFinished(web, sent.getURL().toString());
        assertTrue(ctx.getDatabasePath("modulescan31.db").exists());

        clickRow(rows, "Open vendor-site.example");
        String welcome = shadowOf(settings).getNextStartedActivity().getStringExtra("url");
        assertEquals(url + "/welcome?deviceid=" + device, welcome);
        assertTrue(get(welcome).contains("Welcome to Module Scan"));
    }

    /**
     * A minimal WebResourceRequest for driving the client callbacks. Only the URL and the
     * main-frame flag vary, and the headers are null.
     */
    private static WebResourceRequest request(String address) {
        return request(address, true);
    }

    private static WebResourceRequest request(String address, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(address); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    @Test
    public void browserShowsProgressErrorPageLoginAndMailLinks() {
        vc_browser browser = Robolectric.buildActivity(vc_browser.class,
                new Intent(ctx, vc_browser.class).putExtra("url", url + "/welcome")).setup().get();
        WebView web = browser.findViewById(browser.BROWSERID_ACTIVE);
        // Progress below 100 shows the bar, and 100 hides it.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, browser.pbar.getVisibility());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, browser.pbar.getVisibility());

        // A failed main-frame load replaces the page with generated HTML that names both the error
        // description and the failing address.
        shadowOf(web).getWebViewClient().onReceivedError(web, request(url + "/nowhere"), new WebResourceError() {
            public int getErrorCode() { return -6; }
            public CharSequence getDescription() { return "net::ERR_CONNECTION_REFUSED"; }
        });
        String errorPage = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(errorPage.contains("net::ERR_CONNECTION_REFUSED") && errorPage.contains(url + "/nowhere"));

        String[] login = new String[2];
        // The client answers an HTTP auth request with a dialog. Its two EditText fields, user
        // then password, go to proceed() once the positive button is clicked and the main looper
        // has run the pending work.
        shadowOf(web).getWebViewClient().onReceivedHttpAuthRequest(web, new HttpAuthHandler() {
            public boolean useHttpAuthUsernamePassword() { return false; }
            public void proceed(String user, String password) { login[0] = user; login[1] = password; }
        }, "127.0.0.1", "support");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<EditText> fields = views(dialog.getWindow().getDecorView(), EditText.class);
        fields.get(0).setText("ann");
        fields.get(1).setText("secret");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new String[] {"ann", "secret"}, login);

        // The client takes mailto: links, returning true, and passes them on as an ACTION_SENDTO
        // intent instead of loading them.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request("mailto:help@example.com")));
        Intent mail = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:help@example.com", mail.getDataString());
    }

    @Test
    public void browserKeepsThePageOnAFailedImageRefusesBadCertificatesAndTakesShortBridgeClicks() {
        vc_browser browser = Robolectric.buildActivity(vc_browser.class,
                new Intent(ctx, vc_browser.class).putExtra("url", url + "/welcome")).setup().get();
        WebView web = browser.findViewById(browser.BROWSERID_ACTIVE);
        // A failed sub-resource, with mainFrame false, leaves the page alone, and no error HTML is
        // loaded.
        shadowOf(web).getWebViewClient().onReceivedError(web, request(url + "/logo.png", false), new WebResourceError() {
            public int getErrorCode() { return -6; }
            public CharSequence getDescription() { return "net::ERR_CONNECTION_REFUSED"; }
        });
        assertNull(shadowOf(web).getLastLoadDataWithBaseURL());

        // Records which handler method the SSL dialog's positive button calls.
        boolean[] answer = new boolean[2]; // proceeded, cancelled
        shadowOf(web).getWebViewClient().onReceivedSslError(web, new SslErrorHandler() {
            public void proceed() { answer[0] = true; }
            public void cancel() { answer[1] = true; }
        }, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "https://127.0.0.1/"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button calls cancel and not proceed for an untrusted certificate.
        assertArrayEquals(new boolean[] {false, true}, answer);

        // an input without a type attribute sends an empty last part
        scantowebBrowser page = new scantowebBrowser(browser);
        // scantowebclick takes "elementid:<id>|<tag>|<type>". An input whose last part is empty
        // and a textarea with no third part both set FIELD_INPUT_DOMID to the element id.
        page.new scantowebdom().scantowebclick("elementid:q1|INPUT|");
        assertEquals("q1", page.FIELD_INPUT_DOMID);
        page.new scantowebdom().scantowebclick("elementid:q2|TEXTAREA");
        assertEquals("q2", page.FIELD_INPUT_DOMID);
    }

    @Test
    public void theBarcodeRowPublishesTheTemplateAndOpensItsSharePage() throws Exception {
        newDevice();
        String template = newTemplate("Inspection");
        Intent page = publish(template);

        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The share page opens through ACTION_VIEW on /share/share_sheet with the sheet id, and
        // its HTML holds the same scantoss:|<sheetid>| text that the import test scans.
        assertEquals(url + "/share/share_sheet?sheetid=" + template, page.getDataString());
        assertEquals("Inspection", server("SELECT sheetname FROM spreadsheets WHERE sheetid=?", template));
        // Both dropdown items reached the server through the template's key2 list.
        assertEquals("2", server("SELECT COUNT(*) FROM dropdownlistitems i, spreadsheets s WHERE s.sheetid=? AND i.listid=s.key2", template));
        assertTrue(get(page.getDataString()).contains("scantoss:|" + template + "|"));
    }
}
