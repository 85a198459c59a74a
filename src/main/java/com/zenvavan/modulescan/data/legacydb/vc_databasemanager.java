/*
 * Imports data from the legacy database into the current store and moves old photo and note files
 * into folders named by serial number. onCreate reports how many spreadsheets and rows the old
 * database holds. The Start button then runs five background stages in a fixed chain: rows,
 * sheets, templates, dropdown lists and file migration. Each stage runs on its own executor thread
 * and reports through an importResultHandler, whose callbacks are posted back to the UI thread
 * before the next stage begins. When the chain completes, importFinished renames the old database,
 * syncs records and files, and turns Start into a button that closes the screen.
 */
package com.zenvavan.modulescan.data.legacydb;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.zenvavan.modulescan.R;
import com.zenvavan.modulescan.data.cData;
import com.zenvavan.modulescan.fileexport.ExportFileFunctions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.Calendar;
import java.util.concurrent.Executors;

/**
 * View controller for importing spreadsheets, templates, dropdown lists
 * and files from the legacy version of the module scan app
 */
public class vc_databasemanager extends AppCompatActivity {
    /**
     * Created anew by each showProgressDialog call, and dismissed by hideProgressDialog either
     * when the chain completes or when any database stage fails.
     */
    AlertDialog progressDialog;
    AlertDialog.Builder dialogBuilder;
    /**
     * Caption inside the progress dialog that each stage overwrites with its own name; it is null
     * until showProgressDialog has run.
     */
    TextView txtP;

    /**
     * Serves as both the start control and, once importFinished has relabelled it, the close
     * control; the click listener tells the two apart by the button's text.
     */
    Button btnIMPORT;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vc_databasemanager);

        btnIMPORT = findViewById(R.id.btnStart);

        ImageButton btnExit = findViewById(R.id.btnClosevcdbm);
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }

        });

        btnIMPORT.setOnClickListener(btnStartImport_OnClick);

        // Runs only the file migration stage, without the progress dialog or any database import,
        // and logs how many entries the source folder held.
        Button btnTEST = findViewById(R.id.btnTEST);
        btnTEST.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                taskMigrateFiles(new importResultHandler() {
                    @Override
                    public void onSuccess(int result) {

                        // on the main thread
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                appendLog("FILES COUNT:" + result);
                            }
                        });
                    }
                    // taskMigrateFiles only ever calls onSuccess, so this handler is never
                    // reached.
                    @Override
                    public void onFailure(Exception e) {

                    }
                });
            }
        });


        // Opens the old database only to read its two counts, then closes it again, so each import
        // stage later opens the file on its own. Any exception, such as a missing file or a table
        // the queries expect, is shown in the log instead of stopping the screen.
        try {
            cDataLegacy dblegacy = new cDataLegacy(this);
            dblegacy.open();
            int intSprCount = dblegacy.olddatabaseSpreadsheetCount();
            int intRowCount = dblegacy.olddatabaseRowCount();
            dblegacy.close();

            appendLog("Old database contains" + "\r\n" +
                    intSprCount + " spreadsheets" + "\r\n" +
                    "with" + "\r\n" +
                    intRowCount + " rows" + "\r\n" +
                    "\r\n" +
                    "Ready...");
        } catch (Exception ex) {
            appendLog("Old database not available" + "\r\n" + ex.toString() + "\r\nReady...");
        }

    }



    private View.OnClickListener btnStartImport_OnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The text equals "Finished" only after importFinished has set it, so a second press
            // closes the activity instead of importing again.
            if (btnIMPORT.getText().equals("Finished")) {
                vc_databasemanager.this.finish();
            } else {
                // Show the progress dialog
                showProgressDialog();
                // The five stages run strictly one after another. Each stage is started from the
                // previous one's onSuccess and posted back to the main looper, because txtP and
                // the log are views that may only be touched on the UI thread. showProgressDialog
                // must come first, since it is the only place txtP is assigned. A stage that fails
                // calls onFailure instead: the dialog closes, the error goes to the log, and the old
                // database keeps its name, so Start can run the import again.
                txtP.setText("Importing rows");
                // start async task (1 of 5)
                taskImportRows(new importResultHandler() {
                    @Override
                    public void onSuccess(int result) {

                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                txtP.setText("Importing Sheets");
                                // start async task (2 of 5)
                                taskImportSheets(new importResultHandler() {
                                    @Override
                                    public void onSuccess(int result) {

                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                txtP.setText("Importing Templates");
                                                // start async task (3 of 5)
                                                taskImportTemplates(new importResultHandler() {
                                                    @Override
                                                    public void onSuccess(int result) {

                                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                txtP.setText("Importing Dropdown Lists");
                                                                taskImportDropdowns(new importResultHandler() {
                                                                    @Override
                                                                    public void onSuccess(int result) {

                                                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                txtP.setText("Migrating photos and files");
                                                                                taskMigrateFiles(new importResultHandler() {
                                                                                    @Override
                                                                                    public void onSuccess(int result) {

                                                                                        // on the main thread
                                                                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                                                            @Override
                                                                                            public void run() {
                                                                                                // do UI stuff
                                                                                                appendLog("FILES COUNT:" + result);
                                                                                                // Runs on the main thread only after all four
                                                                                                // database stages have succeeded and the file copy
                                                                                                // has returned; it is the only place that renames
                                                                                                // the old database.
                                                                                                importFinished();
                                                                                            }
                                                                                        });
                                                                                    }
                                                                                    @Override
                                                                                    public void onFailure(Exception e) {

                                                                                    }
                                                                                });

                                                                            }
                                                                        });

                                                                    }
                                                                    @Override
                                                                    public void onFailure(Exception e) {
                                                                        runOnUiThread(() -> { hideProgressDialog(); appendLog(e.toString()); });
                                                                    }
                                                                });
                                                            }
                                                        });

                                                    }
                                                    @Override
                                                    public void onFailure(Exception e) {
                                                        runOnUiThread(() -> { hideProgressDialog(); appendLog(e.toString()); });
                                                    }
                                                });
                                            }
                                        });

                                    }
                                    @Override
                                    public void onFailure(Exception e) {
                                        runOnUiThread(() -> { hideProgressDialog(); appendLog(e.toString()); });
                                    }
                                });
                            }
                        });

                    }
                    @Override
                    public void onFailure(Exception e) {
                        // Failure callbacks arrive on the worker thread, so the dialog and the log
                        // are touched through runOnUiThread; none of the later stages are started.
                        runOnUiThread(() -> { hideProgressDialog(); appendLog(e.toString()); });
                    }
                });
            }
        }

    };



    /**
     * Copies legacy photo and note files into per-serial folders under the photos directory. It
     * reports the number of entries found in the source folder, not the number copied, and leaves
     * the original files in place.
     */
    private void taskMigrateFiles(importResultHandler resultHandler) {
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                int ifilect = 0;

                try {

                    ExportFileFunctions efile = new ExportFileFunctions();
                    // The source is the Module Scan subfolder of the V2 file directory. Only names
                    // with at least three underscores (a serial number, see below) are copied; the
                    // rest are counted but left where they are.
                    File documentsdirectory = new File(efile.bwfileDirectoryV2(getBaseContext()) + "/Module Scan");
                    File[] files = documentsdirectory.listFiles();
                    // If the folder is missing, listFiles returns null and this length access
                    // throws; the catch logs the exception and onSuccess still reports 0.
                    ifilect = files.length;

                    for (int i = 0; i < files.length; i++) {
                        if (files[i].getName().split("_").length > 3) {
                            // It's a photo or note
                            String[] parts = files[i].getName().split("_");
                            // Example: the name p_11_22_33_4.jpg splits into five parts, giving
                            // the folder 11_22_33. With exactly three underscores, as in
                            // p_11_22_33.jpg, the last part keeps the extension and the folder
                            // becomes 11_22_33.jpg.
                            String serialnumber = parts[1] + "_" + parts[2] + "_" + parts[3];
                            File newdirectory = new File(efile.bwPhotosDirectory(getBaseContext()).toString() + "/" + serialnumber);
                            if (!newdirectory.exists()) {
                                // mkdirs also creates any missing parent folders; files that share
                                // a serial number end up in the same folder.
                                newdirectory.mkdirs();
                            }
                            efile.copyFile(files[i].getAbsolutePath(), newdirectory.getAbsolutePath() + "/" + files[i].getName());
                        }
                    }



                } catch (Exception e) {
                    // log here
                    runOnUiThread(() -> appendLog(e.toString()));
                }

                // Called after the catch as well, so a failed listing or copy still lets the chain
                // reach importFinished.
                resultHandler.onSuccess(ifilect);
            }
        });
    }



    private void importFinished() {
        // Rename the old database
        cDataLegacy dblegacy = new cDataLegacy(this);
        // The rename must come last because every import stage locates the old database by its
        // fixed file name through cDataLegacy.oldDatabase. Renaming it earlier would leave the
        // later stages without a file. After renaming, renameOldDatabase also exports the renamed
        // file to documents.
        dblegacy.renameOldDatabase(newDatabaseName());

        cData dbdata = new cData(this);
        dbdata.open();
        // Runs on the main thread, which stays blocked until the sync returns; the database is
        // opened and closed just around this one call.
        dbdata.syncAllRecords();
        dbdata.close();


        ExportFileFunctions exportFile = new ExportFileFunctions(this);
        exportFile.syncAllFiles();

        // Dismissed only after both syncs have returned, so the dialog stays on screen while they
        // run.
        hideProgressDialog();
        appendLog("Imports of the old version spreadsheets, templates, and lookup table have finished.");


        // Changing the label to "Finished" is what switches the click listener to its close path.
        btnIMPORT.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.buttonshape_go, null));
        btnIMPORT.setTextColor(Color.BLACK);
        btnIMPORT.setText("Finished");

    }



    /**
     * Append text to the report log to notify completions or issues
     * @param log Text to be displayed
     */
    private void appendLog(String log) {
        // Reads the whole current log, appends the new line with CRLF and writes it back, so the
        // system log receives the full accumulated text each time. It touches a view, so callers
        // on worker threads go through runOnUiThread or the main looper.
        TextView lblLogs = findViewById(R.id.tv_log);
        String strLog = lblLogs.getText().toString();
        strLog = strLog + log + "\r\n";
        Log.i("dbimport", strLog);
        lblLogs.setText(strLog);

    }



    public void showProgressDialog() {
        dialogBuilder = new AlertDialog.Builder(this);
        final View externalViewProgress = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_progress, null);
        dialogBuilder.setView(externalViewProgress);
        // Not cancelable, so back presses and taps outside cannot dismiss it while a stage runs;
        // only hideProgressDialog closes it.
        dialogBuilder.setCancelable(false);

        // Set properties of the dialog
        txtP = externalViewProgress.findViewById(R.id.txtProgressCaption);
        // Only the header is set here; the caption in txtP is filled in by the stage that runs
        // next.
        TextView txtC = externalViewProgress.findViewById(R.id.textView9);    // header / title
        txtC.setText("Old database import");

        progressDialog = dialogBuilder.create();
        progressDialog.show();
    }

    /**
     * Dismisses the dialog created by the latest showProgressDialog call; it must run on the main
     * thread.
     */
    public void hideProgressDialog() {
        progressDialog.dismiss();
    }


    // Implementing Async operations
    private interface importResultHandler {
        /**
         * The int is a file count only for taskMigrateFiles; the database import stages always
         * pass 0.
         */
        void onSuccess(int result);
        void onFailure(Exception e);
    }


    /**
     * Both callbacks are invoked on the worker thread, not the UI thread, which is why the chain
     * posts each next step to the main looper.
     */
    private void taskImportRows(importResultHandler resultHandler) {
        //  Define the thread
        Executors.newSingleThreadExecutor().execute(new Runnable() {

            @Override
            public void run() {
                // Declared outside the try so the crash report can include the device ID when the
                // failure comes after defaultDeviceID has returned; otherwise the report carries
                // this initial text.
                String strDeviceID = "NOT SET;";
                try {
                    // Locate the old database file

                    cDataLegacy oldDB = new cDataLegacy(vc_databasemanager.this);
                    File oldDBFile =oldDB.oldDatabase();

                    cData dbdata = new cData(vc_databasemanager.this);

                    dbdata.open();
                    strDeviceID = dbdata.defaultDeviceID();
                    dbdata.importOldSpreadsheetRows(oldDBFile);
                    dbdata.close();
                } catch (Exception ex) {
                    Log.e("DBMANAGER", ex.toString());
                    String strMes = ex.toString() + " DEVICEID:" + strDeviceID;
                    // Only this stage sends its failure to Crashlytics; the other stages report
                    // failures through the callback alone.
                    FirebaseCrashlytics.getInstance().recordException(new Throwable(strMes));
                    resultHandler.onFailure(ex);
                    // Returning here keeps onSuccess from also firing, so the chain stops at this
                    // stage.
                    return;
                }

                // Done - Sending result back to caller
                resultHandler.onSuccess(0);
            }
        });
    }

    /**
     * Follows the same pattern as taskImportRows, importing spreadsheets from the old database
     * file, but records no device ID and sends nothing to Crashlytics.
     */
    private void taskImportSheets(importResultHandler resultHandler) {
        //  Define the thread
        Executors.newSingleThreadExecutor().execute(new Runnable() {

            @Override
            public void run() {
                try {
                    // Locate the old database file

                    cDataLegacy oldDB = new cDataLegacy(vc_databasemanager.this);
                    File oldDBFile =oldDB.oldDatabase();

                    cData dbdata = new cData(vc_databasemanager.this);

                    dbdata.importOldSpreadsheets(oldDBFile);
                } catch (Exception ex) {
                    resultHandler.onFailure(ex);
                    return;
                }


                // Done - Sending result back to caller
                resultHandler.onSuccess(0);
            }
        });
    }

    /**
     * Follows the same pattern as taskImportSheets, importing templates from the old database file
     * and reporting failures only through the callback.
     */
    private void taskImportTemplates(importResultHandler resultHandler) {
        //  Define the thread
        Executors.newSingleThreadExecutor().execute(new Runnable() {

            @Override
            public void run() {
                try {
                    // Locate the old database file

                    cDataLegacy oldDB = new cDataLegacy(vc_databasemanager.this);
                    File oldDBFile =oldDB.oldDatabase();

                    cData dbdata = new cData(vc_databasemanager.this);

                    dbdata.importOldTemplates(oldDBFile);
                } catch (Exception ex) {
                    resultHandler.onFailure(ex);
                    return;
                }

                // Done - Sending result back to caller
                resultHandler.onSuccess(0);
            }
        });
    }

    /**
     * Follows the same pattern as taskImportSheets, importing dropdown lists from the old database
     * file; its success starts the file migration.
     */
    private void taskImportDropdowns(importResultHandler resultHandler) {
        //  Define the thread
        Executors.newSingleThreadExecutor().execute(new Runnable() {

            @Override
            public void run() {
                try {
                    // Locate the old database file

                    cDataLegacy oldDB = new cDataLegacy(vc_databasemanager.this);
                    File oldDBFile =oldDB.oldDatabase();

                    cData dbdata = new cData(vc_databasemanager.this);

                    dbdata.importOldDropdownlists(oldDBFile);
                } catch (Exception ex) {
                    resultHandler.onFailure(ex);
                    return;
                }

                // Done - Sending result back to caller
                resultHandler.onSuccess(0);
            }
        });
    }



    /**
     * Builds old_customer_YYYY-MM-DD-HH-mm-ss.db3 from the current local time with zero-padded
     * fields. Calendar.MONTH counts from 0, hence the +1, so January becomes 01. Two names made
     * within the same second are identical.
     */
    private String newDatabaseName() {
        Calendar c = Calendar.getInstance();
        String dbdate = String.format("%04d", c.get(Calendar.YEAR)) + "-" +
                String.format("%02d", c.get(Calendar.MONTH) + 1) + "-" +
                String.format("%02d", c.get(Calendar.DAY_OF_MONTH)) + "-" +
                String.format("%02d", c.get(Calendar.HOUR_OF_DAY)) + "-" +
                String.format("%02d", c.get(Calendar.MINUTE)) + "-" +
                String.format("%02d", c.get(Calendar.SECOND));
        String strName = "old_customer_" + dbdate + ".db3";
        return strName;
    }

    private void migrateFiles() {

    }



}
