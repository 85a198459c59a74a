/*
 * Imports a template by scanning its barcode. The Scan button checks connectivity and launches the
 * scanner activity for a result. onActivityResult hands the scanned text to
 * processTemplateBarcode, which rejects "TMP::" and unknown barcodes. For "scantoss:|" barcodes it
 * extracts the template ID, asks before replacing a local copy, then calls downloadTemplate. That
 * method shows a progress dialog, downloads the spreadsheet and then its dropdown lists through
 * ProcessCommands callbacks, and posts the outcome to the main thread, where the dialog is hidden
 * and importFinished reports it.
 */
package com.zenvavan.modulescan;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenvavan.modulescan.barcodescanner.mlkit.zenvavanScannerCamera;
import com.zenvavan.modulescan.data.cData;
import com.zenvavan.modulescan.data.cloud.ProcessCommands;

public class vcms2_ScanTemplate extends AppCompatActivity {
    ProgressDialog dialog;
    /**
     * Logging is on by default in this screen.
     */
    boolean bDisplayLog = true;
    TextView status;
    private String LOG_ID = "TEMPLATESCAN";
    private static cData oData;

    /**
     * Returns true only when an active network exists and reports itself connected; any exception
     * while asking counts as offline.
     */
    private boolean checkInternet() {
        boolean bInternet = false;
        if (bDisplayLog)
        {
            Log.i("MODULESCAN", "====================== ScanAddTemplate.checkInternet");
        }

        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                bInternet=true;
            } else {
                bInternet = false;  // FALSE
                if (bDisplayLog)
                {
                    Log.i("MODULESCAN", "====================== SEND COMMANDS SpreadsheetDetail.checkInternet - NO INTERNET ACCESS");
                }
            }
        } catch (Exception e) {
            if (bDisplayLog)
            {
                Log.i("MODULESCAN", "====================== SEND COMMANDS SpreadsheetDetail.checkInternet ERROR:" + e.toString());
            }
            bInternet=false;
        }

        return bInternet;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vcms2_scan_template);

        status = findViewById(R.id.lblStatus);
        oData = new cData(vcms2_ScanTemplate.this);

        ImageButton btnClose = findViewById(R.id.btnCloseAddTemplate);
        btnClose.setOnClickListener(new ImageButton.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Button btnScan = findViewById(R.id.btnScanTemplate);
        btnScan.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                status.setText("");
                // When offline, sets the status text, shows a dialog and returns before the
                // scanner is started.
                if (!checkInternet()) {
                    status.setText("NO INTERNET CONNECTION");
                    AlertDialog.Builder builder = new AlertDialog.Builder(vcms2_ScanTemplate.this);
                    builder.setTitle("Module scan")
                            .setMessage("Internet Access is required to add templates.\r\nPlease check your Internet Connection.")
                            .setCancelable(false)
                            .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                    return;
                }

                startScanner();
            }
        });
    }

    /**
     * Touches views, so it must run on the main thread; downloadTemplate posts it there. A null or
     * empty ID means the import failed and shows the error dialog. Otherwise the sheet's name is
     * read from the local database into the status label.
     */
    public void importFinished(String templateid) {
        if(!TextUtils.isEmpty(templateid)) {
            oData.open();
            String sheetname = oData.sheetName(templateid);
            oData.close();
            status.setText("Template Imported:\r\n" + sheetname);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(vcms2_ScanTemplate.this);
            builder.setTitle("ERROR")
                .setMessage("Something went wrong when importing this template from the scanned barcode")
                .setCancelable(false)
                 .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // close
                    }
                });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * The dropdown lists are fetched only after the spreadsheet download succeeds, and the import
     * is reported only when both steps succeed; a failure of either (-1 is no network) shows the
     * error dialog.
     */
    private void downloadTemplate(String sheetid) {
            // showWait posts the dialog creation to the UI thread, so this may be called from any
            // thread.
            showWait();
            ProcessCommands pProcess = new ProcessCommands(vcms2_ScanTemplate.this);
            pProcess.downloadSpreadsheet(sheetid , new ProcessCommands.downloadResultHandler(){
                    @Override
                    public void onSuccess(int columnCount) {
                        // A negative count is handled exactly like a thrown failure, so both end
                        // in the error dialog.
                        if (columnCount < 0) { onFailure(null); return; }
                        pProcess.downloadDropdownLists(sheetid, new ProcessCommands.downloadResultHandler(){
                            @Override
                            public void onSuccess(int columnCount) {
                                if (columnCount < 0) { onFailure(null); return; }
                                // Posting to the main looper keeps hideWait and the view updates
                                // on the UI thread, whichever thread the callback arrives on.
                                Handler uiHandler = new Handler(Looper.getMainLooper());
                                uiHandler.post(new Runnable(){
                                    @Override
                                    public void run() {
                                        hideWait();
                                        importFinished(sheetid);
                                    }
                                });
                            }
                            @Override
                            public void onFailure(Exception ex) {
                                new Handler(Looper.getMainLooper()).post(new Runnable(){
                                    @Override
                                    public void run() {
                                        hideWait();
                                        importFinished(null);
                                    }
                                });
                            }
                        });
                    }

                @Override
                public void onFailure(Exception ex) {
                    new Handler(Looper.getMainLooper()).post(new Runnable(){
                        @Override
                        public void run() {
                            hideWait();
                            importFinished(null);
                        }
                    });
                }
            });
    }

    /**
     * Dispatches on the barcode's prefix; only "scantoss:|" barcodes lead to a download.
     */
    private void processTemplateBarcode(String sbc)
    {
        if(sbc.startsWith("DELETETEMPLATE_")) {
            // Delete barcodes are recognised but not acted on.
            String strTill = sbc.substring(sbc.indexOf("DELETETEMPLATE_"));
            if(strTill.equals("DEFAULT")) {
                return;
            }
        } else if (sbc.startsWith("TMP::")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(vcms2_ScanTemplate.this);
            builder.setTitle("ERROR")
                .setMessage("This is an older template barcode and will not be imported. Please contact your administrator for a new one.")
                .setCancelable(false)
                 .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // close
                    }
                });
            AlertDialog alert = builder.create();
            alert.show();
        } else if (sbc.startsWith("scantoss:|")) { // SCAN TO SS EXPAND
            // For example, "scantoss:|ABC|x" becomes "ABC|x" after the prefix is removed. The
            // split yields "ABC", and the pipe is escaped because a bare | is alternation in a
            // regex. With no further pipe, the whole remainder is the ID.
            final String templateid = sbc.replace("scantoss:|","").split("\\|")[0];

            oData.open();
            int existingType = oData.sheetType(templateid);
            oData.close();
            // A type above -1 is taken to mean the template is already stored locally.
            if(existingType > -1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Import template").setMessage("This template exists, replace with updated one?").setCancelable(false).setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // close
                    }
                }).setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //KILL SPREADSHEET
                        oData.open();
                        // The local copy is deleted before the download, so the import starts
                        // fresh; choosing NO leaves it unchanged.
                        oData.killSpreadsheet(templateid);
                        oData.close();

                        downloadTemplate(templateid);
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                // Download spreadsheet
                downloadTemplate(templateid);
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(vcms2_ScanTemplate.this);
            builder.setTitle("ERROR")
                    .setMessage("This is not a valid barcode.")
                    .setCancelable(false)
                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // close
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    private void startScanner() {
        Intent intent=new Intent(vcms2_ScanTemplate.this, zenvavanScannerCamera.class);
        intent.putExtra("SCANNER_PROMPT","Scan a template barcode");
        // The result comes back through onActivityResult, matched by this request code.
        startActivityForResult(intent, BARCODE_SCAN_REQUEST);
    }
    static final int BARCODE_SCAN_REQUEST = 309;

    int COLLECTION_MODE;
    @Override
    public void     onActivityResult    (int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode,intent);
        if(bDisplayLog) { Log.i(LOG_ID,"---- onActivityResult " + String.valueOf(resultCode)); }
        if(bDisplayLog) { Log.i(LOG_ID,"---- onActivityResult.EMBEDDED BARCODE SCANNER"); }
        String strType="";
        String strCode="";
        // Cancelled scans and other request codes are ignored.
        if (requestCode == BARCODE_SCAN_REQUEST && resultCode == RESULT_OK)
        {
            // These extra names must match the ones the scanner activity sets on its result.
            strCode=intent.getStringExtra("result");
            strType=intent.getStringExtra("barcode_type");
            if(bDisplayLog) { Log.i(LOG_ID,"---- onActivityResult TEMPLATE:" + strCode); }
            processTemplateBarcode(strCode);
        }
    }
    private void showWait() {
        runOnUiThread(new Runnable() {
            public void run() {
                // Stored in the field so hideWait can dismiss the dialog from the most recent
                // showWait.
                dialog = ProgressDialog.show(vcms2_ScanTemplate.this, "Loading", "Please wait...", true);
            }
        });
    }
    private void hideWait() {
        // Called only from the main-thread runnables in downloadTemplate, after showWait has
        // started the dialog.
        dialog.dismiss();
    }
}
