/*
 * Robolectric tests drive the detail screen's export, share and upload buttons against a seeded
 * database, a loopback SFTP server and a local HTTP endpoint that records metric calls. setUp
 * seeds one sheet with one row and one photo file and marks it active in the Session before any
 * activity is built. startServers must run before any upload, and tearDown stops only what was
 * started. Each test sets the app status through cDataKeyChain before opening the detail screen;
 * the export test shows the default status producing no file at all.
 */
package com.zenvavan.modulescan;

import static com.zenvavan.modulescan.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;
import com.zenvavan.modulescan.data.Session;
import com.zenvavan.modulescan.data.cData;
import com.zenvavan.modulescan.data.cloud.ProcessCommands;
import com.zenvavan.modulescan.data.secure.cDataKeyChain;
import com.zenvavan.modulescan.data.secure.statusScanToSpreadsheet;
import com.zenvavan.modulescan.detail.vc2_Detail;
import com.zenvavan.modulescan.zenvavanAlert.MessageBox;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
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

/** Export to the device, share by email, upload to the SFTP server and the file queue. */
@RunWith(RobolectricTestRunner.class)
public class SheetExportTest {

    /**
     * A fresh directory for each test that serves as the SFTP root, so onServer can read an
     * uploaded file back by its plain name.
     */
    @Rule public TemporaryFolder serverRoot = new TemporaryFolder();
    private Context ctx;
    private String sheet;
    private File files;
    private SshServer sftp;
    private HttpServer http;
    /**
     * A thread-safe list because the HttpServer handler thread appends to it while the test thread
     * polls its size in waitFor.
     */
    private final List<String> reported = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestHost.resetFileProvider();
        ctx = RuntimeEnvironment.getApplication();
        cData db = new cData(ctx).open();
        // The sheet name "Lot 7" reappears in the CSV name "DEFAULT-Lot 7.csv", in the photo
        // folder and in the photo file names.
        sheet = db.addSpreadsheet("Lot 7", 0, db.defaultUserID());
        db.applyTemplateID(db.defaultTemplateID(), sheet);
        // The cells of the one row (SUB ID, failure code, notes) are the values the CSV line check
        // in the export test matches.
        db.addRow(Arrays.asList("SUB000000001", "A", "cracked"), sheet);
        db.close();
        new Session(ctx).setValue("ACTIVE_SHEETID", sheet);
        files = ctx.getExternalFilesDir(null);
        new File(files, "Lot 7").mkdirs();
        // The photo follows the <SUB ID>_<sheet>_<index>.jpg pattern, and its four-byte text body
        // lets the upload tests compare the server copy exactly.
        Files.writeString(new File(files, "Lot 7/SUB000000001_Lot 7_1.jpg").toPath(), "jpeg");
    }

    @After
    public void tearDown() throws Exception {
        // Null checks are needed because only the tests that call startServers set these fields.
        if (sftp != null) sftp.stop(true);
        if (http != null) http.stop(0);
    }

    /** The SFTP server the settings name, on loopback, taking the given password; and the metrics page of uploadFileSuccess. */
    private void startServers(String password) throws Exception {
        sftp = SshServer.setUpDefaultServer();
        // Host, port and user come from the app's own string resources, so the app connects to
        // this server without further setup.
        sftp.setHost(ctx.getString(R.string.sftp_host));
        sftp.setPort(Integer.parseInt(ctx.getString(R.string.sftp_port)));
        sftp.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        // Only the configured user with the given password is accepted, so passing any other
        // password makes the app's login fail.
        sftp.setPasswordAuthenticator((user, pass, session) -> user.equals(ctx.getString(R.string.sftp_user)) && pass.equals(password));
        sftp.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        sftp.setFileSystemFactory(new VirtualFileSystemFactory(serverRoot.getRoot().toPath()));
        sftp.start();
        // Retries binding port 8085 once a second; i counts failures, so the 61st failed attempt
        // (i == 60) rethrows. The loop ends as soon as create succeeds and http is set.
        for (int i = 0; http == null; i++) {
            try {
                http = HttpServer.create(new InetSocketAddress("127.0.0.1", 8085), 0);
            } catch (BindException busy) { // another run's mock: wait for it
                if (i == 60) throw busy;
                Thread.sleep(1000);
            }
        }
        http.createContext("/metrics/fileuploadsuccess.ashx", ex -> {
            reported.add(ex.getRequestURI().getQuery());
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        http.start();
    }

    /**
     * Reads an uploaded file as text, failing if it never arrived.
     */
    private String onServer(String name) throws Exception {
        return Files.readString(new File(serverRoot.getRoot(), name).toPath());
    }


    private static vc2_Detail openDetail() {
        vc2_Detail detail = Robolectric.buildActivity(vc2_Detail.class).setup().get();
        shadowOf(detail).clearNextStartedActivities(); // the location permission request
        return detail;
    }

    /**
     * Robolectric does not lay the list out on its own, so measure and layout are needed before
     * position 0 has a view holder; without them the lookup returns null.
     */
    private static vc2_Detail press(vc2_Detail detail, int button) {
        RecyclerView rows = detail.findViewById(R.id.rvDetail);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 2000);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(button).performClick();
        return detail;
    }

    /** The message of the next dialog that has one (the upload's progress dialog has none). */
    private static String dialogMessage() {
        // Waits past dialogs whose message is empty, such as the progress dialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().length() > 0);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The title row's upload button, then Start on the MessageBox it opens. */
    private static void upload(vc2_Detail detail) {
        press(detail, R.id.btnExportUpload);
        // The upload button first starts a MessageBox prompt; MSG_MODE 0 marks this start prompt,
        // while the finished message uses 1.
        Intent prompt = shadowOf(detail).getNextStartedActivity();
        assertEquals(0, prompt.getIntExtra("MSG_MODE", -1));
        MessageBox box = Robolectric.buildActivity(MessageBox.class, prompt).setup().get();
        box.findViewById(R.id.btnMessageOK).performClick();
        // Hands the MessageBox result back to the detail screen as its activity result, which is
        // what starts the upload.
        shadowOf(detail).receiveResult(prompt, shadowOf(box).getResultCode(), shadowOf(box).getResultIntent());
    }

    @Test
    public void exportWritesTheCsvCopiesQueuesAndTellsOnlyWhenPaid() throws Exception {
        File csv = new File(files, "DEFAULT-Lot 7.csv");
        // Removing any earlier CSV means the exists check below reflects only this press.
        csv.delete();
        press(openDetail(), R.id.btnExportToFile);
        // With the default status, one second of idling brings no file, no dialog and no queued
        // upload.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(csv.exists());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("0", new cData(ctx).open().getID("SELECT COUNT(*) FROM commands_uploadfiles"));

        // Setting the purchased status before building a new detail screen makes the same press
        // export.
        new cDataKeyChain().setAppStatus(statusScanToSpreadsheet.kPurchasedNOADVERTISEMENTS, ctx);
        vc2_Detail detail = openDetail();
        ByteArrayOutputStream documents = new ByteArrayOutputStream();
        // the shadow resolver answers the MediaStore insert with .../file/1
        shadowOf(detail.getContentResolver()).registerOutputStream(Uri.withAppendedPath(MediaStore.Files.getContentUri("external"), "1"), documents);
        press(detail, R.id.btnExportToFile);
        assertEquals("Files were created and saved locally to this device.\r\nDEFAULT-Lot 7.csv", dialogMessage());

        List<String> lines = Files.readAllLines(csv.toPath());
        assertEquals("Row#,Date - Time,SUB ID,Failure Code,Notes,Photo Count,Latitude,Longitude", lines.get(0));
        // The date starts with 20xx; Photo Count is 1 from the single jpg; Latitude and Longitude
        // print null because the row was added without a location.
        assertTrue(lines.get(1), lines.get(1).matches("1,20\\d\\d-.*,SUB000000001,A,cracked,1,null,null"));
        assertEquals(Files.readString(csv.toPath()), documents.toString());
        assertEquals("Documents/Module Scan", shadowOf(detail.getContentResolver()).getInsertStatements().get(0).getContentValues().getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        cData db = new cData(ctx).open();
        assertFalse(db.sheetDateUploaded(sheet).isEmpty());
        // Export queues the CSV path in commands_uploadfiles as pending (cmdStatus 0).
        assertEquals(csv.getAbsolutePath(), db.getID("SELECT fileName FROM commands_uploadfiles WHERE cmdStatus = 0"));
        // A ';' delimiter is stored so the next export's header can show it in place of commas.
        db.setSheetDelimiterFile(";", sheet);
        db.close();

        // Clears the old dialog so dialogMessage waits for the next export's dialog.
        ShadowAlertDialog.reset();
        press(detail, R.id.btnExportToFile);
        dialogMessage();
        assertEquals("Row#;Date - Time;SUB ID;Failure Code;Notes;Photo Count;Latitude;Longitude", Files.readAllLines(csv.toPath()).get(0));
    }

    @Test
    public void shareSendsTheCsvAndThePhotosThroughAChooser() {
        new cDataKeyChain().setAppStatus(statusScanToSpreadsheet.kPreviousPurchase, ctx);
        vc2_Detail detail = press(openDetail(), R.id.btnExportToFile);
        dialogMessage();
        // The neutral button of the export dialog starts the share.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("message/rfc822", send.getType());
        assertEquals("Module Scan Lot 7", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // Both attachments are FileProvider content URIs with spaces encoded as %20, the CSV first
        // and then the photo.
        assertEquals("[content://com.zenvavan.modulescan.provider/external_files/DEFAULT-Lot%207.csv, "
                + "content://com.zenvavan.modulescan.provider/external_files/Lot%207/SUB000000001_Lot%207_1.jpg]",
                send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void uploadSendsTheCsvAndUnsentPhotosRecordsAndReportsEach() throws Exception {
        new cDataKeyChain().setAppStatus(statusScanToSpreadsheet.kProSubscription, ctx);
        // A second photo recorded as already uploaded must be skipped: it stays off the server and
        // is not counted.
        Files.writeString(new File(files, "Lot 7/SUB000000001_Lot 7_0.jpg").toPath(), "sent before");
        new cData(ctx).open().fileuploadSuccess(sheet, "SUB000000001_Lot 7_0.jpg");
        startServers(ctx.getString(R.string.sftp_password));
        vc2_Detail detail = openDetail();

        upload(detail);
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent done = shadowOf(detail).getNextStartedActivity();
        assertEquals(MessageBox.class.getName(), done.getComponent().getClassName());
        assertEquals(1, done.getIntExtra("MSG_MODE", -1));
        // The count of 2 is the CSV plus photo _1.
        assertTrue(done.getStringExtra("MESSAGE"), done.getStringExtra("MESSAGE").startsWith("2 FILES WERE SUCCESSFULLY UPLOADED."));
        assertEquals(Files.readString(new File(files, "DEFAULT-Lot 7.csv").toPath()), onServer("DEFAULT-Lot 7.csv"));
        assertEquals("jpeg", onServer("SUB000000001_Lot 7_1.jpg"));
        assertFalse(new File(serverRoot.getRoot(), "SUB000000001_Lot 7_0.jpg").exists());
        // group_concat over the ordered subquery lists every fileupload name for the sheet in
        // sorted order, including the skipped one.
        assertEquals("DEFAULT-Lot 7.csv,SUB000000001_Lot 7_0.jpg,SUB000000001_Lot 7_1.jpg",
                new cData(ctx).open().getID("SELECT group_concat(filename) FROM (SELECT filename FROM fileupload WHERE sheetid = '" + sheet + "' ORDER BY filename)"));
        String device = new cData(ctx).open().defaultDeviceID();
        // Reports arrive on the server thread in any order; the TreeSet sorts them before
        // comparison.
        waitFor(() -> reported.size() == 2);
        assertEquals("[data=DEFAULT-Lot 7.csv|" + device + ", data=SUB000000001_Lot 7_1.jpg|" + device + "]", new TreeSet<>(reported).toString());
    }

    @Test
    public void uploadShowsTheLoginErrorAndTheNoNetworkMessage() throws Exception {
        new cDataKeyChain().setAppStatus(statusScanToSpreadsheet.kProSubscription, ctx);
        startServers("another password");
        vc2_Detail detail = openDetail();

        upload(detail);
        String error = dialogMessage();
        // A wrong password surfaces the JSch "Auth fail" exception text inside the error message.
        assertTrue(error, error.startsWith("An error occured when attempting to upload.\r\nPlease try again.\r\n\r\ncom.jcraft.jsch.JSchException: Auth fail"));
        // A failed login records no fileupload rows.
        assertEquals("0", new cData(ctx).open().getID("SELECT COUNT(*) FROM fileupload"));

        ShadowAlertDialog.reset();
        // With no active network, the upload shows the no-network message.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        upload(detail);
        assertEquals("Internet Access is required to upload files.\r\nPlease check your Internet Connection.", dialogMessage());
    }

    @Test
    public void fileQueueAndDatabaseCopiesGoToTheServer() throws Exception {
        startServers(ctx.getString(R.string.sftp_password));
        File photo = new File(files, "Lot 7/SUB000000001_Lot 7_1.jpg");
        cData db = new cData(ctx).open();
        // Queues an existing photo and a file that does not exist, to check both outcomes.
        db.addFileToSync(photo.getAbsolutePath());
        db.addFileToSync(new File(files, "gone.csv").getAbsolutePath());
        db.close();

        new ProcessCommands(ctx).uploadAllFiles();
        // Polls until no queue row is still pending (cmdStatus 0).
        waitFor(() -> new cData(ctx).open().getID("SELECT COUNT(*) FROM commands_uploadfiles WHERE cmdStatus = 0").equals("0"));
        assertEquals("jpeg", onServer(photo.getName()));
        db.open();
        // The photo ends with status 1 and response SUCCESS, the missing file with status 2 and a
        // FileNotFound response.
        assertEquals("SUCCESS", db.getID("SELECT serverResponse FROM commands_uploadfiles WHERE cmdStatus = 1 AND fileName LIKE '%.jpg'"));
        assertTrue(db.getID("SELECT serverResponse FROM commands_uploadfiles WHERE cmdStatus = 2 AND fileName LIKE '%gone.csv'").contains("FileNotFound"));
        db.close();

        // The database copy is uploaded under the name modulescan342.db; the test waits until that
        // file has content.
        new ProcessCommands(ctx).uploadDatabase("42", ctx);
        waitFor(() -> new File(serverRoot.getRoot(), "modulescan342.db").length() > 0);
        // Two reports come here, one for the queued photo and one for the database; the missing
        // file gets none.
        waitFor(() -> reported.size() == 2);
        String device = db.open().defaultDeviceID();
        assertEquals("[data=SUB000000001_Lot 7_1.jpg|" + device + ", data=modulescan342.db|" + device + "]", new TreeSet<>(reported).toString());
    }
}
