/*
 * Drives the entry screen for one sheet: a RecyclerView of cells whose values live in
 * SessionRowValues, a scrollable preview of saved rows, and a feature toolbar. Input comes from
 * the keyboard, the camera scanner, text recognition or speech; processBarcodeScan normalizes it,
 * dataCollectionResult runs it through detailRules and validationRules, and saveRow stores the row
 * and resets the cells. Shared state is the Session key store (ACTIVE_SHEETID, ACTIVE_ROWID,
 * ACTIVE_SCANCOLUMN, ACTIVE_COLUMN, ISDIRTY, SAVEROW, ENTRYINPUT_METHOD) plus the cData database,
 * which is opened around its queries. GPS fixes are kept in fields while the screen is resumed,
 * and photos are captured and queued for sync. A sheet can be exported to CSV and then shared by
 * email or uploaded over SFTP or FTP in background tasks.
 */
package com.zenvavan.modulescan.detail;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvavan.modulescan.R;
import com.zenvavan.modulescan.barcodescanner.mlkit.zenvavanScannerCamera;
import com.zenvavan.modulescan.zenvavanAlert.MessageBox;
import com.zenvavan.modulescan.camera.ImageResize;
import com.zenvavan.modulescan.camera.zenvavanCamera;
import com.zenvavan.modulescan.data.Session;
import com.zenvavan.modulescan.data.SessionRowValues;
import com.zenvavan.modulescan.data.cData;
import com.zenvavan.modulescan.data.cloud.ProcessCommands;
import com.zenvavan.modulescan.data.global.detailType;
import com.zenvavan.modulescan.data.gps.LocationConverter;
import com.zenvavan.modulescan.data.modulescanSecurity;
import com.zenvavan.modulescan.fileexport.ExportFileFunctions;
import com.zenvavan.modulescan.map.vc5_mapview;
import com.zenvavan.modulescan.preview.SpreadsheetPreview_header;
import com.zenvavan.modulescan.preview.SpreadsheetPreview_rows;
import com.zenvavan.modulescan.preview.vc6_SpreadsheetPreview;
import com.zenvavan.modulescan.properties.vc3_spreadsheetproperties;
import com.zenvavan.modulescan.sound.ModuleScanSound;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.SftpException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * One instance edits one sheet, whose id is read from the Session key ACTIVE_SHEETID on each use
 * rather than cached, so changing that key redirects every later query. onCreate builds the views
 * and listeners once, onResume reloads sheet settings and the preview and starts GPS, and onPause
 * stops GPS. The nested AsyncTasks and the export thread call back into this activity's fields and
 * methods.
 */
public class vc2_Detail extends AppCompatActivity {
    private final String LOG_ID = "vc2_Detail";
    String TAG_SHORT = "vc2_Detail UPLOAD";
    /**
     * Static, so the nested tasks share it, and it is replaced whenever onCreate runs for a new
     * instance. Queries are bracketed by open() and close(), and some lines chain the query
     * straight onto open().
     */
    private static cData oData;
    private Session session;
    /**
     * Values of the row being entered, addressed by column number from 1 upward. Cells scrolled
     * off screen have no view holder and are written here directly, and validationRules fills it
     * from lookup cursors. Static like oData, and cleared by closeDetail.
     */
    private static SessionRowValues sessionRowValues;
    /**
     * Rebuilt on every reloadDetail; dataCollectionResult notifies it when detailRules has filled
     * the row by itself.
     */
    detailController adapter;

    /**
     * Raw decimal coordinates from the latest fix, passed to rowController.saveRow with each saved
     * row; onCreate seeds them with "0.0", so a row saved before any fix carries zeros.
     */
    String gpsLatitude;
    String gpsLongitude;
    /**
     * Degree-minute-second strings from LocationConverter, shown in the status line that loadRows
     * builds when display_gps is on; they read "N/A" until the first fix.
     */
    String displayLatitude;
    String displayLongitude;
    /**
     * Accuracy of the latest fix as reported by Location.getAccuracy. It stays 0 until a fix
     * arrives, and saveRow treats 0 the same as a value above 100 when deciding to warn.
     */
    private float gpsACCURACY;
    /**
     * Digit count handed to LocationConverter when formatting the display coordinates.
     */
    static int gpsDisplayAccuracy = 6;

    LocationRequest mLocationRequest;
    private FusedLocationProviderClient fusedProvLocationClient;
    private LocationCallback locationCallback;
    /**
     * Cleared in onResume when the admin_usegps preference is "0"; nothing in this class sets it
     * back to true, so GPS stays off for this instance once disabled.
     */
    boolean requestingLocationUpdates = true;
    /**
     * Millisecond values for the LocationRequest built in startLocationUpdates: updates are asked
     * for every second and accepted as often as every half second.
     */
    private long UPDATE_INTERVAL = 1000;  /* 1 secs */
    private long FASTEST_INTERVAL = 500; /* 0.5 sec */

    /**
     * Mirror of the sheet's repeat setting, 0 for off and 1 for on. When it is 1, finishing the
     * last scan column saves the row and restarts collection at column 1.
     */
    private int ACTIVE_REPEATONSAVE;
    ImageButton btnREPEAT;
    /**
     * Request code for the system camera intent; it is also the request code used when asking for
     * the camera permission.
     */
    static final int REQUEST_TAKE_PHOTO = 99;
    /**
     * Absolute path of the file made by createImageFile. onActivityResult deletes it when the
     * capture is canceled, or compresses and queues it when the capture succeeds.
     */
    String mCurrentPhotoPath;

    RecyclerView tblDetail;
    /**
     * Column type of the scan target, read in startDataCollection: 1 starts the camera scanner, 2
     * speech input and 3 text recognition; other values start nothing.
     */
    int COLLECTION_MODE;
    boolean bDisplayLog;
    /**
     * Last keyboard state seen by the global layout listener, so onKeyboardVisibilityChanged fires
     * only on a change and not on every layout pass.
     */
    boolean isKeyboardShowing=false;

    /**
     * Horizontal container around the preview lists; it is hidden while the soft keyboard is up
     * when the detail_preview_hideonkeyboard preference is on.
     */
    private HorizontalScrollView previewContainer;
    private ListView listHEADER;
    private ListView listROWS;
    private SpreadsheetPreview_header adapterHeader;
    private SpreadsheetPreview_rows adapterRows;

    /**
     * Feature toolbar toggled by btnSubToolbar; each toggle is saved to the toolbar_show
     * preference.
     */
    LinearLayout toolbarFeatures;

    public vc2_Detail() {
    }

    /**
     * Flips the repeat flag between 0 and 1, writes it to the active sheet's record, then updates
     * the button icon to match.
     */
    private View.OnClickListener btnREPEAT_OnClick = new View.OnClickListener() {
        public void onClick(View v) {
            if (ACTIVE_REPEATONSAVE == 0){
                ACTIVE_REPEATONSAVE = 1;
            }else{
                ACTIVE_REPEATONSAVE = 0;
            }
            oData.open();
            oData.setSheetAutosaverow(ACTIVE_REPEATONSAVE,session.getValue("ACTIVE_SHEETID"));
            oData.close();
            setRepeatButton();
        }
    };
    /**
     * columnFirstScan gives the first column set up for scanned, recognized or spoken input, or 0
     * when there is none. A nonzero column becomes ACTIVE_SCANCOLUMN and starts collection for
     * that column's type.
     */
    private View.OnClickListener btnScan_OnClick = new View.OnClickListener() {
        public void onClick(View v) {
            oData.open();
            int iColumnToScan = oData.columnFirstScan(session.getValue("ACTIVE_SHEETID"));
            oData.close();
            if (iColumnToScan == 0){
                rulesPRESENT_ERROR("None of the fields are set to receive barcode scans, OCR, or speech to text.\n\nSet at least one field target.");
            }else {
                session.setValue("ACTIVE_SCANCOLUMN",iColumnToScan);
                startDataCollection();
            }
        }
    };

    /**
     * One-shot listener added by scrollToPosition when the target cell is off screen. When the
     * list comes to rest it hands positionDestination to moveToNextColumn, which calls
     * scrollToPosition again and, with the cell now visible, focuses it.
     */
    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                            if (bDisplayLog){Log.i(LOG_ID,"<<< onScrollStateChanged");}
                            // Removing the listener first keeps later scrolls, such as the user's
                            // own, from moving focus again.
                            recyclerView.removeOnScrollListener(this);
                            moveToNextColumn(positionDestination);
                        break;
            }
        }};

    /**
     * positionDestination is the cell a pending smooth scroll is heading for; previewsortColumn
     * and previewsortDirection (0 for A to Z, 1 for Z to A) are the preview order that loadRows
     * passes to sheetRows.
     */
    int positionDestination,previewsortColumn=0,previewsortDirection=0;
    /**
     * When it holds 100, the next MessageBox result is ignored once and the value drops to -1; any
     * other value lets results through.
     */
    int skipMessageboxResult;

    /**
     * Handles results from the MessageBox screen: an OKTOSEND extra of 1 starts an export in
     * upload mode, and a LOOKUPCLEAR extra of 1 wipes the looked-up values from the row.
     */
    ActivityResultLauncher<Intent> messageboxResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (skipMessageboxResult == 100) {
            skipMessageboxResult = -1;
            return;
        }
        if (result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();
            if (data.getIntExtra("OKTOSEND", -1) == 1) {
                createFile(2);
            }
            if (data.getIntExtra("LOOKUPCLEAR", -1) == 1) {
                // Blanks columns 2 through 8, then empties the stored row and resets the visible
                // cells through clearDetailValues.
                sessionRowValues.setRowValue(2,"");
                sessionRowValues.setRowValue(3,"");
                sessionRowValues.setRowValue(4,"");
                sessionRowValues.setRowValue(5,"");
                sessionRowValues.setRowValue(6,"");
                sessionRowValues.setRowValue(7,"");
                sessionRowValues.setRowValue(8,"");
                sessionRowValues.clearRowValues();
                clearDetailValues();
            }
        }
    });

    /**
     * Whatever the properties screen returns, the cells are rebuilt so changed column settings
     * show.
     */
    ActivityResultLauncher<Intent> openSheetPropertiesLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    reloadDetail();
                }
            });

    /**
     * Rebuilds the cells on return from the full preview, regardless of its result.
     */
    ActivityResultLauncher<Intent> openPreviewLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> reloadDetail());

    MediaPlayer mp;

    /**
     * Chooses how a photo is taken for the current row, checking in order: column 1 must hold a
     * value, the logistics claim template always uses the overlay camera, a SUB ID column must
     * hold exactly 12 characters, and then the failure code column decides between the overlay
     * camera and the system camera.
     */
    private View.OnClickListener btnCamera_OnClick = new View.OnClickListener() {
        public void onClick(View v) {
            oData.open();
            // All sheet facts are read in one open/close block before any dialog is shown; column
            // 1's value becomes part of every photo name.
            String SUB_NAME = sessionRowValues.getRowValue(1);
            String sColumnTitle = oData.columnTitle(session.getValue("ACTIVE_SHEETID"), 1);
            String strSpreadsheetName = oData.sheetName(session.getValue("ACTIVE_SHEETID"));
            String sTemplateID = oData.sheetTemplateID(session.getValue("ACTIVE_SHEETID"));
            boolean hasFailureCode = oData.hasFailureCode(session.getValue("ACTIVE_SHEETID"));
            oData.close();

            if (SUB_NAME.length() == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setTitle("Module Scan");
                builder.setMessage("Please enter a " + sColumnTitle + " before taking pictures.\n\nThe " + sColumnTitle + " is used to name the photos taken with the camera.");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                builder.show();
                return;
            }

            // The template check comes before the SUB ID and failure code checks, so this template
            // skips both.
            if (sTemplateID.equals(getResources().getString(R.string.templateid_logisticsclaim))) {
                openOverlayCamera(SUB_NAME, strSpreadsheetName, "", sTemplateID);
                return;
            }

            // The length is enforced only when column 1's title is a SUB ID title; an 11-character
            // value, for example, shows the dialog and plays the caution pattern, and no photo is
            // taken.
            if (isSubID(sColumnTitle) && SUB_NAME.length() != 12) {
                AlertDialog.Builder builder = new AlertDialog.Builder(vc2_Detail.this);
                builder.setTitle("Module Scan");
                builder.setMessage("SUB ID must be 12 characters. The barcode scanned was not vaild.\n" + SUB_NAME);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                builder.show();
                new masterCaution().execute("");
                return;
            }

            // moduleScanFailureCode returns "nocode" when the sheet has no failure code column, an
            // empty string when that column is blank, and otherwise the chosen code.
            String CURRENT_FAILURECODE = moduleScanFailureCode();
            if (CURRENT_FAILURECODE.equals("nocode")) {
                dispatchTakePictureIntent();
                return;
            }

            // A blank code blocks the photo only when the sheet is flagged as having failure
            // codes.
            if (hasFailureCode && TextUtils.isEmpty(CURRENT_FAILURECODE)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setTitle("Module Scan");
                builder.setMessage("Please select a Failure Code before taking pictures.");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                builder.show();
                return;
            }

            if (bDisplayLog){Log.i("TAKE_PICTURE","====================== ATTEMPT TO TAKE PICTURE");}
            // Any code other than B or E goes to the overlay camera with the code attached; B, E
            // and a blank code on a sheet without the failure code flag fall through to the system
            // camera.
            if (!TextUtils.isEmpty(CURRENT_FAILURECODE) && !CURRENT_FAILURECODE.equals("B") && !CURRENT_FAILURECODE.equals("E")) {
                openOverlayCamera(SUB_NAME, strSpreadsheetName, CURRENT_FAILURECODE, sTemplateID);
                return;
            }
            dispatchTakePictureIntent();
        }
    };

    //<editor-fold desc="Toolbar08 - ON KEYBOARD VISIBLE">
    int WIDTH_DELTA = 10;
    /**
     * Called only on a change of keyboard state. Opening records the input method as "SIP" and may
     * hide the preview; closing shows the preview again and records "BT". startScanner and
     * startTextRecognition set "CAM", and validationRules reads this key to decide whether to
     * restart camera collection.
     */
    void onKeyboardVisibilityChanged(boolean opened) {
        if (bDisplayLog){Log.d("KEYBOARD","keyboard "+opened);}
            if (opened == true) {
                SharedPreferences sharedPrefs =  PreferenceManager.getDefaultSharedPreferences(this);
                boolean hideOnKeyboard = sharedPrefs.getBoolean("detail_preview_hideonkeyboard",false);
                if (hideOnKeyboard==true) {
                    previewContainer.setVisibility(View.GONE);
                }
                session.setValue("ENTRYINPUT_METHOD","SIP");
            } else {
                previewContainer.setVisibility(View.VISIBLE);
                session.setValue("ENTRYINPUT_METHOD","BT");
            }
    }
    /**
     * Default preferences loaded in onCreate and used by the toolbar toggle; several methods fetch
     * their own local copy of the same preferences.
     */
    SharedPreferences sharedPrefs;

    //</editor-fold>

    @Override
    protected void onResume() {
        // Runs on first display and on every return from another screen: it rereads the repeat
        // setting, rebuilds the preview, performs a save requested through the SAVEROW key, and
        // restarts GPS updates.
        super.onResume();
        if (bDisplayLog){Log.i(LOG_ID,"--- onResume()");}
        oData.open();
        ACTIVE_REPEATONSAVE = oData.sheetAutosaverow(session.getValue("ACTIVE_SHEETID"));
        oData.close();
        setRepeatButton();
        loadRows();
        // The "SAVEROW" value is consumed here: the key is cleared before saveRow, so each request
        // saves once.
        String sSaveRowINIT = session.getValue("SAVEROW");
        if (sSaveRowINIT.equals("SAVEROW")){
            session.setValue("SAVEROW","");
            saveRow();
        }
        //check for permission to use gps
        try {
            // Any exception from the permission check is logged to Crashlytics, stops location
            // updates and closes the screen.
            locationPermissionCheck();
        }  catch(Exception e){
            FirebaseCrashlytics.getInstance().log(e.getMessage());
            stopLocationUpdates();
            closeDetail();
        }

        SharedPreferences sharedPrefs =  PreferenceManager.getDefaultSharedPreferences(vc2_Detail.this);
        // The preference is stored as a string; "0" turns GPS off for this instance, and a value
        // that is not a number throws here.
        int allowGPS = Integer.parseInt(sharedPrefs.getString("admin_usegps","1"));
        if (allowGPS==0){requestingLocationUpdates=false; }
        if (requestingLocationUpdates == true){
            // A fresh callback replaces the one built in onCreate; onPause already removed the old
            // one, so only this one receives updates. Each result overwrites the coordinate fields
            // with the last location in the batch.
            locationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    if (locationResult == null) {
                        return;
                    }
                    Location location = locationResult.getLastLocation();
                    gpsLatitude = String.valueOf(location.getLatitude());
                    gpsLongitude = String.valueOf(location.getLongitude());
                    displayLatitude = LocationConverter.getLatitudeAsDMS(location, gpsDisplayAccuracy);
                    displayLongitude = LocationConverter.getLongitudeAsDMS(location, gpsDisplayAccuracy);
                    gpsACCURACY = location.getAccuracy();
                }
            };
            startLocationUpdates();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the start in onResume, so no fixes arrive while the screen is in the
        // background.
        stopLocationUpdates();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player created in onCreate for the save ping.
        if (mp != null) {mp.release();}
    }

    /**
     * Inclusive on both ends: isBetween(2, 2, 30) and isBetween(30, 2, 30) are true, isBetween(31,
     * 2, 30) is false.
     */
    public static boolean isBetween(int x, int lower, int upper) {
        return lower <= x && x <= upper;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The data helpers are built before any view work, since the listeners set up below and
        // reloadDetail at the end all use oData, session and sessionRowValues.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vc2_detail);
        oData = new cData(this);
        session = new Session(this);
        sessionRowValues = new SessionRowValues(this);
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        bDisplayLog = getResources().getBoolean(R.bool.displaylog);

        // Sound played by saveRow when the rowsave_ping preference is on.
        mp = MediaPlayer.create(this, R.raw.piano_ping);



        tblDetail = findViewById(R.id.rvDetail);

        tblDetail.setLayoutManager(new LinearLayoutManager(this));
        // Removes itself on the first layout pass, so it runs once and only writes a log line.
        tblDetail.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {

                        tblDetail.getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);
                        if (bDisplayLog){Log.i(LOG_ID,"<<< onGlobalLayout");}

                    }
                });

        ConstraintLayout mainLayout = findViewById(R.id.detailLayout);
        // Detects the soft keyboard by comparing the visible frame with the root height on each
        // layout. With a root height of 2000 and r.bottom at 1200 the gap is 800, above 15 percent
        // (300), so the keyboard counts as open; with r.bottom at 1900 the gap is 100 and it
        // counts as closed.
        mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (bDisplayLog){Log.i(LOG_ID,"<<< MAIN LAYOUT");}

                        Rect r = new Rect();
                        mainLayout.getWindowVisibleDisplayFrame(r);
                        int screenHeight = mainLayout.getRootView().getHeight();

                        // r.bottom is the position above soft keypad or device button.
                        // if keypad is shown, the r.bottom is smaller than that before.
                        int keypadHeight = screenHeight - r.bottom;

                        if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
                            // keyboard is opened
                            if (!isKeyboardShowing) {
                                isKeyboardShowing = true;
                                onKeyboardVisibilityChanged(true);
                            }
                        }
                        else {
                            // keyboard is closed
                            if (isKeyboardShowing) {
                                isKeyboardShowing = false;
                                onKeyboardVisibilityChanged(false);
                            }
                        }
                    }
                });


        // <editor-fold desc="SPREADSHEET PREVIEW">
        listHEADER = findViewById(R.id.lvdetailspreadsheetcolumnnames);
        listROWS = findViewById(R.id.lvdetailspreadsheet);

        // </editor-fold>


        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v){saveRow();}});


        ImageButton btnCamera = findViewById(R.id.btnCamera);
        btnCamera.setOnClickListener(btnCamera_OnClick);

        // <editor-fold desc="Toolbar01 - LOAD A BUTTONS">
        toolbarFeatures = findViewById(R.id.toolbarFeatures);
        // The toolbar always starts hidden here, whatever toolbar_show holds.
        showhideToolbar(false);
        findViewById(R.id.btnSubToolbar).setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v){
            // Toggles against the current visibility and remembers the new state in toolbar_show.
            boolean activateToolbar = toolbarFeatures.getVisibility() != View.VISIBLE;
            showhideToolbar(activateToolbar);
            sharedPrefs.edit().putBoolean("toolbar_show", activateToolbar).apply();
        }});
        // Left and right scan buttons share one handler.
        findViewById(R.id.btnScan_left).setOnClickListener(btnScan_OnClick);
        findViewById(R.id.btnScan_right).setOnClickListener(btnScan_OnClick);
        btnREPEAT = findViewById(R.id.btnScan_repeat);
        btnREPEAT.setOnClickListener(btnREPEAT_OnClick);
        // </editor-fold>

        previewContainer = findViewById(R.id.detailhorizontalScroll);


        previewContainer.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
            }
        });

        // <editor-fold desc="Toolbar06 - PREVIEW ADJUSTMENT BUTTONS">
        findViewById(R.id.btnpreview_col_wider).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Log.i(LOG_ID,"MAKE ME WIDER!!! " + String.valueOf(session.getValueINT("ACTIVE_COLUMN")) + " W:" + String.valueOf(v.getWidth()));
                // Widens the preview column last clicked in the header by WIDTH_DELTA: a stored
                // width of "100" at index ACTIVE_COLUMN becomes "110", is written back for the
                // sheet, and loadRows redraws the preview with it.
                int SC = session.getValueINT("ACTIVE_COLUMN");

                oData.open();
                String[] asColumnWidths = oData.sheetColumnWidths(session.getValue("ACTIVE_SHEETID"));
                int iWidth = Integer.parseInt(asColumnWidths[SC]);
                asColumnWidths[SC] = String.valueOf(iWidth+WIDTH_DELTA);
                oData.setSheetWidths(session.getValue("ACTIVE_SHEETID"),asColumnWidths);
                oData.close();
                loadRows();
            }
        });
        findViewById(R.id.btnpreview_col_smaller).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Log.i(LOG_ID,"MAKE ME SMALLER!!! " + String.valueOf(session.getValueINT("ACTIVE_COLUMN")) + " W:" + String.valueOf(v.getWidth()));
                int SC = session.getValueINT("ACTIVE_COLUMN");

                oData.open();
                String[] asColumnWidths = oData.sheetColumnWidths(session.getValue("ACTIVE_SHEETID"));
                int iWidth = Integer.parseInt(asColumnWidths[SC]);
                iWidth = iWidth-WIDTH_DELTA;

                // Narrowing stops at 60: a width of 65 would drop to 55 and is raised to 60, and a
                // width of 60 stays 60.
                if (iWidth<60){iWidth=60;}
                asColumnWidths[SC] = String.valueOf(iWidth);
                oData.setSheetWidths(session.getValue("ACTIVE_SHEETID"),asColumnWidths);
                oData.close();
                loadRows();
            }
        });
        // The alignment buttons hide the column controls and store an alignment code for the
        // clicked column: 3 here for right, 0 for left and 1 for center below.
        findViewById(R.id.btnpreview_r).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Log.i(LOG_ID,"MAKE ME RIGHT " + String.valueOf(session.getValueINT("ACTIVE_COLUMN")) + " W:" + String.valueOf(v.getWidth()));
                findViewById(R.id.columnControls).setVisibility(View.GONE);

                oData.open();
                String[] arrColumnAlignments = oData.sheetColumnAlignment(session.getValue("ACTIVE_SHEETID"));
                arrColumnAlignments[session.getValueINT("ACTIVE_COLUMN")]=String.valueOf(3);
                oData.setSheetAlignments(session.getValue("ACTIVE_SHEETID"),arrColumnAlignments);
                oData.close();

                loadRows();
            }
        });
        findViewById(R.id.btnpreview_l).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Log.i(LOG_ID,"MAKE ME LEFT " + String.valueOf(session.getValueINT("ACTIVE_COLUMN")) + " W:" + String.valueOf(v.getWidth()));
                findViewById(R.id.columnControls).setVisibility(View.GONE);

                oData.open();
                String[] arrColumnAlignments = oData.sheetColumnAlignment(session.getValue("ACTIVE_SHEETID"));
                arrColumnAlignments[session.getValueINT("ACTIVE_COLUMN")]=String.valueOf(0);
                oData.setSheetAlignments(session.getValue("ACTIVE_SHEETID"),arrColumnAlignments);
                oData.close();

                loadRows();
            }
        });
        findViewById(R.id.btnpreview_c).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Log.i(LOG_ID,"MAKE ME CENTER " + String.valueOf(session.getValueINT("ACTIVE_COLUMN")) + " W:" + String.valueOf(v.getWidth()));
                findViewById(R.id.columnControls).setVisibility(View.GONE);
                oData.open();
                String[] arrColumnAlignments = oData.sheetColumnAlignment(session.getValue("ACTIVE_SHEETID"));
                arrColumnAlignments[session.getValueINT("ACTIVE_COLUMN")]=String.valueOf(1);
                oData.setSheetAlignments(session.getValue("ACTIVE_SHEETID"),arrColumnAlignments);
                oData.close();

                loadRows();
            }
        });
        // </editor-fold>

        // <editor-fold desc="Toolbar07 - SORT BY COLUMN">
        findViewById(R.id.btnpreview_sortaz).setOnClickListener(new View.OnClickListener() {
            // Sorting only changes the fields loadRows passes to sheetRows; direction 0 is A to Z
            // and 1 is Z to A, and the choice lasts for the life of this instance.
            @Override public void onClick(View v) {
                Log.i(LOG_ID,"SORT A->Z " + String.valueOf(session.getValueINT("ACTIVE_COLUMN")));
                findViewById(R.id.columnControls).setVisibility(View.GONE);
                previewsortColumn = session.getValueINT("ACTIVE_COLUMN");
                previewsortDirection = 0;
                loadRows();
            }
        });
        findViewById(R.id.btnpreview_sort_zeda).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Log.i(LOG_ID,"SORT Z->A " + String.valueOf(session.getValueINT("ACTIVE_COLUMN")));
                findViewById(R.id.columnControls).setVisibility(View.GONE);
                previewsortColumn = session.getValueINT("ACTIVE_COLUMN");
                previewsortDirection = 1;
                loadRows();
            }
        });
        // </editor-fold>

        fusedProvLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // Initial callback; onResume replaces it before starting updates.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) {
                    return;
                }
                Location location = locationResult.getLastLocation();
                gpsLatitude = String.valueOf(location.getLatitude());
                gpsLongitude = String.valueOf(location.getLongitude());
                displayLatitude = LocationConverter.getLatitudeAsDMS(location, gpsDisplayAccuracy);
                displayLongitude = LocationConverter.getLongitudeAsDMS(location, gpsDisplayAccuracy);
                gpsACCURACY = location.getAccuracy();
            }
        };
        // Values used until the first fix: a row saved before then stores zeros, and the status
        // line shows "N/A".
        gpsLatitude = "0.0";
        gpsLongitude = "0.0";
        displayLatitude = "N/A";
        displayLongitude = "N/A";

        // Builds the cell adapter for the active sheet and sets the save button icon.
        reloadDetail();

    }

    /**
     * Values other than 0 and 1 leave the icon unchanged.
     */
    private void setRepeatButton(){
        switch (ACTIVE_REPEATONSAVE) {
            case 0:
                btnREPEAT.setImageResource(R.drawable.btn_repeat_off);
                break;
            case 1:
                btnREPEAT.setImageResource(R.drawable.btn_repeat_on);
                break;
        }
    }

    private void showhideToolbar(Boolean shouldShow){
        if (shouldShow==true){
            toolbarFeatures.setVisibility(View.VISIBLE);
        }else{
            toolbarFeatures.setVisibility(View.GONE);
        }
    }

    /**
     * Runs only when sheetClearonsave returns 1 for the active sheet. It walks adapter positions
     * from 1 up to one less than the number of attached child views, resetting each one that has a
     * bound view holder; with 6 attached children, positions 1 to 5 are reset and position 0 is
     * never touched.
     */
    private void clearDetailValues(){
        oData.open();
            int iNoClear = oData.sheetClearonsave(session.getValue("ACTIVE_SHEETID"));
        oData.close();
        if (iNoClear==1) {
            for (int iCH = 1; iCH < tblDetail.getChildCount(); iCH++) {
                if (bDisplayLog){Log.i(LOG_ID,"---- clearDetailValues() " + iCH);}
                RecyclerView.ViewHolder viewHolder = tblDetail.findViewHolderForAdapterPosition(iCH);
                detailController.ViewHolder cView = (detailController.ViewHolder) viewHolder;
                if (viewHolder != null) {
                        cView.resetCell(iCH);
                }
                // The stored column type indexes detailType.values(), so it must be a valid
                // ordinal; a keypad string longer than five characters marks the column as a
                // dropdown, and that case only writes a log line.
                detailType CH_TYPE = detailType.values()[oData.open().columnType(session.getValue("ACTIVE_SHEETID"), iCH)];
                String sKeyboardPopup = oData.columnKeypad(session.getValue("ACTIVE_SHEETID"),iCH);
                oData.close();
                if (sKeyboardPopup.length()>5){CH_TYPE = detailType.dtDROPDOWN;}
                switch (CH_TYPE) {
                    case dtDROPDOWN:
                        Log.i(TAG_SHORT,"AM I RESENTING THIS DROPDOWN>> " + iCH);
                        break;
                }
            }
        }
    }

    /**
     * Creates a new detailController each time, so every cell is rebound from scratch. The save
     * button shows the edit icon when ACTIVE_ROWID names an existing row and the plain save icon
     * otherwise; adapter failures are logged and sent to Crashlytics instead of closing the
     * screen.
     */
    public void reloadDetail() {
        if (bDisplayLog){Log.i(LOG_ID,"--- reloadDetail()");}

        String sRowIDX = session.getValue("ACTIVE_ROWID");
        if (TextUtils.isEmpty(sRowIDX)) {
            ImageButton btnSave = findViewById(R.id.btnSave);
            btnSave.setImageResource(R.drawable.btn_save200x140);
        } else {
            ImageButton btnSave = findViewById(R.id.btnSave);
            btnSave.setImageResource(R.drawable.btn_saveedits);
        }

        try {
            adapter = new detailController(this);
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() { @Override public void onChanged() { super.onChanged(); Log.i("changed","was changed..."); } });
            tblDetail.setAdapter(adapter);
        }catch(Exception ex){
            Log.e("DATA","vc2_Detail reloadDetail: " + ex.toString());
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }


    // <editor-fold desc="SETTINGS/VALIDATIONS - SAVEROW ">

    private void saveRow(){
        // Saves the row through rowController with the latest raw coordinates, then resets entry
        // state. isEdit is taken before ACTIVE_ROWID is cleared: an edit rebuilds the whole
        // adapter, while a new row only clears cells when the sheet asks for it. The finally block
        // syncs and clears the dirty flag even when the save throws, after the error is shown.
        try {
            if (bDisplayLog){Log.i(LOG_ID,"<<< saveRow()");}
            boolean isEdit = false;
            String rowIDcheck = session.getValue("ACTIVE_ROWID");
            if (!TextUtils.isEmpty(rowIDcheck)){isEdit=true;}

            rowController caProcess = new rowController();
            caProcess.saveRow(session.getValue("ACTIVE_SHEETID"), session.getValue("ACTIVE_ROWID"),this,gpsLatitude,gpsLongitude);

            //ROW SAVED sound
            SharedPreferences sharedPrefs =  PreferenceManager.getDefaultSharedPreferences(vc2_Detail.this);
            boolean useWhenSaved = sharedPrefs.getBoolean("rowsave_ping",false);
            if (useWhenSaved==true) {mp.start();}

            // Clearing the row id makes the next save create a new row instead of editing this
            // one.
            session.setValue("ACTIVE_ROWID","");
            clearFocus();
            if (isEdit) {
                reloadDetail();
            }else{
                clearDetailValues();
            }
            // The preview and status counts are refreshed, and scrolling to position 0 turns into
            // focus on column 1 after the visible cells are reset.
            loadRows();
            scrollToPosition(0);


            // With GPS turned off by the admin setting, accuracy is forced to 1 so the poor-signal
            // warning below is not shown.
            if (Integer.parseInt(sharedPrefs.getString("admin_usegps","1"))==0){
                gpsACCURACY = 1;
            }

            // Warns when no fix has arrived (accuracy 0) or the fix is worse than 100: an accuracy
            // of 150 shows the snackbar, 20 does not.
            if (gpsACCURACY == 0 || gpsACCURACY > 100) {
                Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "GPS signal is poor:" + gpsACCURACY, Snackbar.LENGTH_LONG)
                        .setAction("OK", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        }).setActionTextColor(getResources().getColor(android.R.color.holo_red_light));
                snackbar.show();
            }
        }catch(Exception ex){
            Log.e("DATA","vc2_Detail ERROR: " + ex.toString());
            FirebaseCrashlytics.getInstance().recordException(ex);
            rulesPRESENT_ERROR(ex.getMessage());
        }finally {
            syncDetail();
            setDirty(false);
        }
    }

    /**
     * Stores "YES" or an empty string under ISDIRTY; onActivityResult saves after a photo only
     * when this reads "YES" and SAVEROW is set.
     */
    public void setDirty(boolean dirty) {
        if (dirty==true) {
            session.setValue("ISDIRTY", "YES");
        } else {
            session.setValue("ISDIRTY", "");
        }
    }
    // </editor-fold desc="SETTINGS/VALIDATIONS - SAVEROW ">

    // <editor-fold desc="TEXT/VOICE - startDataCollection() ">
    private void startDataCollection() {
        // Starts the input method matching the type of column ACTIVE_SCANCOLUMN. Each method
        // returns through onActivityResult into processBarcodeScan and dataCollectionResult, which
        // calls back here for the next column, so collection goes column by column until
        // dataCollectionResult stops it.
        oData.open();
        COLLECTION_MODE = oData.columnType(session.getValue("ACTIVE_SHEETID"), session.getValueINT("ACTIVE_SCANCOLUMN"));
        oData.close();

        switch (COLLECTION_MODE) {
            case 1:
                startScanner();
                break;
            case 2:
                startSpeech();
                break;
            case 3:
                startTextRecognition();
                break;
            default:
        }
    }
    // </editor-fold desc="TEXT/VOICE - startDataCollection() ">


    @Override
    public void onActivityResult(int REQ_CODE, int RESULT_TYPE, Intent RESULTS) {
        // Handles three kinds of result: the system camera (REQUEST_TAKE_PHOTO), the scanner and
        // text recognition (BARCODE_SCAN_REQUEST), and speech (SPEECH_REQUEST). Camera results
        // return early; the others pass through super.onActivityResult first.
        if (bDisplayLog){Log.i(LOG_ID,"---- onActivityResult " + RESULT_TYPE);}

        // A result code of 0 is RESULT_CANCELED; the file created before the camera was launched
        // is then deleted.
        if (REQ_CODE == REQUEST_TAKE_PHOTO && RESULT_TYPE == 0) {
            if (bDisplayLog){Log.i(LOG_ID,"---- onActivityResult PICTURE CANCELED DELETE:" + mCurrentPhotoPath);}
            File file = new File(mCurrentPhotoPath);
            if (file.exists()) {
                file.delete ( );
            }
            return;
        } else if (REQ_CODE == REQUEST_TAKE_PHOTO && RESULT_TYPE == RESULT_OK) {                                    //PHOTO COMPLETE
            Log.i(LOG_ID, "----------- photocomplete, TODO: move to SD:" + mCurrentPhotoPath);

            //compress the saved photo
            ImageResize IR = new ImageResize(this);
            // The photo is compressed at its own path, then recorded with addFileToSync for a
            // later upload.
            IR.compressImage(mCurrentPhotoPath);

            //save this to database so it can be added to upload at later point
            oData.open();
            oData.addFileToSync(mCurrentPhotoPath);
            oData.close();

            // A pending row is saved after the photo only when both the dirty flag and the SAVEROW
            // request are set.
            if (session.getValue("ISDIRTY").equals("YES") && session.getValue("SAVEROW").equals("SAVEROW")) {
                saveRow();
            }

            // Relaunching the camera after each photo keeps capture going until the user cancels,
            // which lands in the branch above.
            runOnUiThread(new Runnable() {
                public void run() {
                    //take another picture
                    dispatchTakePictureIntent();
                }
            });
            return;

        } else {

            SharedPreferences sharedPrefs =  PreferenceManager.getDefaultSharedPreferences(this);
            Integer.parseInt(sharedPrefs.getString("use_journeyscanner","0"));
            if (bDisplayLog){Log.i(LOG_ID,"---- onActivityResult.EMBEDDED BARCODE SCANNER");}
            super.onActivityResult(REQ_CODE, RESULT_TYPE, RESULTS);
            // The scanner returns text in the "result" extra and its format in "barcode_type";
            // speech takes the first recognition hypothesis and tags it "SPEECH". Both go through
            // the same cleanup in processBarcodeScan.
            if (REQ_CODE ==BARCODE_SCAN_REQUEST && RESULT_TYPE==RESULT_OK){//valid scanner result
                processBarcodeScan(RESULTS.getStringExtra("result"),RESULTS.getStringExtra("barcode_type"));
            }
            if (REQ_CODE == SPEECH_REQUEST && RESULT_TYPE == RESULT_OK) {
                processBarcodeScan(RESULTS.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS).get(0), "SPEECH");
            }

        }
        if (bDisplayLog){Log.i(LOG_ID,"---- onActivityResult <- FINISHED! ");}

    }

    // <editor-fold desc="SAVEROW - dataCollectionResult() ">
    private void dataCollectionResult(String sValue,String sBCType) {
        // Applies a collected value to the active scan column and moves collection on. If
        // detailRules.parseValue reports more than zero items it has already filled the row and
        // validation is skipped; otherwise validationRules decides, and -1 or an exception ends
        // the step.
        int ACTIVE_CELL = session.getValueINT("ACTIVE_SCANCOLUMN");
        String SHEETID = session.getValue("ACTIVE_SHEETID");
        int ITEMS = new detailRules(this).parseValue(sValue, SHEETID, ACTIVE_CELL);


        int ACTIVE_RULES_NEWVAL = 0;
        if (ITEMS > 0) {
            adapter.notifyDataSetChanged();
        }else{ //RULE FAIL...dont send HINKS, SKIP RULES IF HINK PICKS UP VALUE.

            try{
                ACTIVE_RULES_NEWVAL = validationRules(sValue);
            }catch(Exception e){
                FirebaseCrashlytics.getInstance().recordException(e);
                rulesPRESENT_ERROR(e.getMessage() + "\nValidation Rules:FAILED");
                return;
            }

            if (ACTIVE_RULES_NEWVAL==-1){
                return;      //QUIT, THE RULES FAILED... KICK IT BACK TO WAIT FOR NEW FOCUS
            }else {

                // A visible cell gets the value through its entry view; a cell scrolled off screen
                // has no view holder, so the value goes straight into the row store.
                RecyclerView.ViewHolder viewHolder = tblDetail.findViewHolderForAdapterPosition(ACTIVE_CELL);
                detailController.ViewHolder cView = (detailController.ViewHolder) viewHolder;

                if (viewHolder != null) {
                    cView.getCellEntry().setTextValue(sValue, ACTIVE_CELL);
                }else{
                    //VIEW HOLDER IS NULL
                    sessionRowValues.setRowValue(ACTIVE_CELL,sValue);
                }
            }
        }

        // onEnterKeyColumnScan picks the next scan column, or returns the value of
        // KeyEvent.KEYCODE_ENTER to signal that the row is complete.
        int NEW_ACTIVE_COLUMN = new detailRules(this).onEnterKeyColumnScan(ACTIVE_CELL,SHEETID);
        session.setValue("ACTIVE_SCANCOLUMN",NEW_ACTIVE_COLUMN);

        if (NEW_ACTIVE_COLUMN == KeyEvent.KEYCODE_ENTER) {

            // With repeat on, a complete row is saved and collection restarts at column 1; with
            // repeat off, collection stops and the row waits for a manual save.
            if (ACTIVE_REPEATONSAVE == 1) {
                saveRow();
                session.setValue("ACTIVE_SCANCOLUMN",1);
                startDataCollection();
            }
            return;
        }
        // Otherwise the next column's input method is launched at once.
        startDataCollection();
    }
    // </editor-fold desc="SAVEROW - dataCollectionResult() ">

    // <editor-fold desc="TEXT - startScanner() ">
    private void startScanner() {
        // Launches the in-app camera scanner with the target column's title as the prompt; the
        // result returns under BARCODE_SCAN_REQUEST.
        if (bDisplayLog){Log.i(LOG_ID,"---- startScanner()");}
        session.setValue("ENTRYINPUT_METHOD","CAM");

        String sColumnTitleSCAN = oData.open().columnTitle(session.getValue("ACTIVE_SHEETID"),session.getValueINT("ACTIVE_SCANCOLUMN"));
        SharedPreferences sharedPrefs =  PreferenceManager.getDefaultSharedPreferences(this);
        Integer.parseInt(sharedPrefs.getString("use_journeyscanner","0"));


        Intent intentBW = new Intent(this, zenvavanScannerCamera.class);
        intentBW.putExtra("SCANNER_PROMPT",sColumnTitleSCAN);
        startActivityForResult(intentBW, BARCODE_SCAN_REQUEST);

    }
    /**
     * Request codes for the scanner (also used for text recognition) and for speech;
     * onActivityResult routes on these values.
     */
    static final int BARCODE_SCAN_REQUEST = 909;
    // </editor-fold desc="TEXT - startScanner() ">

    private void startSpeech(){
        // Uses the platform speech recognizer in free-form mode; a device without one shows an
        // error instead.
        Intent intentSpeech = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intentSpeech.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        try {
            startActivityForResult(intentSpeech, SPEECH_REQUEST);
        } catch (ActivityNotFoundException e) {
            rulesPRESENT_ERROR("Speech to text is not available on this device.");
        }
    }
    static final int SPEECH_REQUEST = 910;

    // <editor-fold desc="TEXT - startTextRecognition() ">
    private void startTextRecognition(){
        // the scanner in its regex OCR mode (the pattern is the "ocr_regex" setting)
        session.setValue("ENTRYINPUT_METHOD","CAM");
        // Shares BARCODE_SCAN_REQUEST with the barcode scanner, so recognized text comes back
        // through the same branch of onActivityResult.
        Intent intentOCR = new Intent(this, zenvavanScannerCamera.class);
        intentOCR.putExtra("scandetection_type", 3);
        startActivityForResult(intentOCR, BARCODE_SCAN_REQUEST);
    }
    // </editor-fold desc="TEXT/PICTURE - startTextRecognition() ">


    // <editor-fold desc="BARCODE - processBarcodeScan ">
    public void processBarcodeScan(String BARCODE_SCAN_RESULT, String barcodeType) {

        // Normalizes raw input in this order: quote replacement, trimming from the end, trimming
        // from the start, control-character handling, prefix and suffix, then
        // barcodebusinessRulesModuleScan. The result goes to dataCollectionResult.
        if (bDisplayLog) {Log.i(LOG_ID, "--- processBarcodeScan " + BARCODE_SCAN_RESULT + " : " + barcodeType);}
            // A double quote becomes the right double quotation mark (U+201D) and each single
            // quote is doubled, so A'B becomes A''B.
            BARCODE_SCAN_RESULT = BARCODE_SCAN_RESULT.replace("\"","\u201d");
            BARCODE_SCAN_RESULT = BARCODE_SCAN_RESULT.replace("'","''");

            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            String sStringFront = sharedPrefs.getString("scan_resultprefix", "");
            String sStringBack = sharedPrefs.getString("scan_resultsuffix", "");
            // Trim counts come from string preferences. The end is trimmed first, then the start,
            // each only when the text is longer than the count: "ABC12345" with scan_stripend 2
            // and scan_stringfront 3 becomes "ABC123" and then "123", while "AB" with
            // scan_stripend 2 is kept whole.
            int iStripEnd = Integer.parseInt(sharedPrefs.getString("scan_stripend", "0"));
            int iStripStart = Integer.parseInt(sharedPrefs.getString("scan_stringfront", "0"));

            if (BARCODE_SCAN_RESULT != null) {
                if (BARCODE_SCAN_RESULT.length() > 0 && BARCODE_SCAN_RESULT.length() > iStripEnd) {
                    BARCODE_SCAN_RESULT = BARCODE_SCAN_RESULT.substring(0, BARCODE_SCAN_RESULT.length() - iStripEnd);
                }
            }
            if (BARCODE_SCAN_RESULT != null) {
                if (BARCODE_SCAN_RESULT.length() > 0 && BARCODE_SCAN_RESULT.length() > iStripStart) {
                    BARCODE_SCAN_RESULT = BARCODE_SCAN_RESULT.substring(iStripStart);
                }
            }

        String SEPARATE_START = "<GS>";
        String SEPARATE_FIELD = "<FS>";
        String SEPARATE_RECORD = "<RS>";
        String SEPARATE_UNIT = "<US>";
        // The ASCII group, file, record and unit separator characters.
        char cGS = 0x1D;
            char cFS = 0x1C;
            char cRS = 0x1E;
            char cUS = 0x1F;
        // Mode 0 leaves these characters in the value untouched, since the replacement below runs
        // only for modes above 0.
        int iHiddenCharacters = Integer.parseInt(sharedPrefs.getString("hidden_characters", "0"));
        // only mode 1 shows the separators as tags, other modes drop them
        if (iHiddenCharacters != 1) {
                SEPARATE_START = "";
                SEPARATE_FIELD = "";
                SEPARATE_RECORD = "";
                SEPARATE_UNIT = "";
        }

        if (BARCODE_SCAN_RESULT != null) {
            if (BARCODE_SCAN_RESULT.length() > 0 && iHiddenCharacters > 0) {
                BARCODE_SCAN_RESULT = BARCODE_SCAN_RESULT.replace(Character.toString(cGS), SEPARATE_START);
                BARCODE_SCAN_RESULT = BARCODE_SCAN_RESULT.replace(Character.toString(cFS), SEPARATE_FIELD);
                BARCODE_SCAN_RESULT = BARCODE_SCAN_RESULT.replace(Character.toString(cRS), SEPARATE_RECORD);
                BARCODE_SCAN_RESULT = BARCODE_SCAN_RESULT.replace(Character.toString(cUS), SEPARATE_UNIT);
            }
        }

            // Prefix and suffix are added after trimming, so the strip counts never cut them.
            BARCODE_SCAN_RESULT = sStringFront + BARCODE_SCAN_RESULT + sStringBack;

            if (bDisplayLog) {Log.i(TAG_SHORT,"MODULE SCAN / CLIENT ONLY");}

            detailRules rulesDETAIL = new detailRules(this);
            // The business rule pass runs on the final string; validationRules runs the same
            // method again for sheets of type 3.
            BARCODE_SCAN_RESULT = rulesDETAIL.barcodebusinessRulesModuleScan(BARCODE_SCAN_RESULT);

            dataCollectionResult(BARCODE_SCAN_RESULT,barcodeType);

    }
    // </editor-fold desc="BARCODE - processBarcodeScan ">

    private void resetCells() {
        // Resets every visible cell that has a bound view holder, starting at position 1 when
        // position 0 is the first visible one.
        LinearLayoutManager layoutManager = (LinearLayoutManager) tblDetail.getLayoutManager();
        int iFirstVisible = layoutManager.findFirstVisibleItemPosition();
        if (iFirstVisible == 0) {
            iFirstVisible = 1;
        }
        int iLastVisible = layoutManager.findLastVisibleItemPosition();
        for (int iCH = iFirstVisible; iCH <= iLastVisible; iCH++) {
            RecyclerView.ViewHolder viewHolder = tblDetail.findViewHolderForAdapterPosition(iCH);
            if (viewHolder != null) {
                ((detailController.ViewHolder) viewHolder).resetCell(iCH);
            }
        }
    }

    /**
     * Position 0 stands for a new row: it becomes column 1 and the visible cells are reset first.
     * A visible target is focused right away; an off-screen one is scrolled to, and
     * onScrollListener focuses it once scrolling stops.
     */
    private void scrollToPosition(int position) {
        if (bDisplayLog){Log.i(LOG_ID,"<<< scrollToPosition " + position);}
        if (position == 0) {
            position = 1;
            resetCells();
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) tblDetail.getLayoutManager();
        int iFirstVisible = layoutManager.findFirstVisibleItemPosition();
        int iLastVisible = layoutManager.findLastVisibleItemPosition();
        if (bDisplayLog){Log.i(LOG_ID,"<<< scrollToPosition " + position + " first=" + iFirstVisible + " last=" + iLastVisible);}
        if (position >= iFirstVisible && position <= iLastVisible) {
            RecyclerView.ViewHolder viewHolder = tblDetail.findViewHolderForAdapterPosition(position);
            if (viewHolder != null) {
                ((detailController.ViewHolder) viewHolder).setFocus(position);
            }
        } else {
            // the cell is off screen: scroll first, focus once the scroll settles
            positionDestination = position;
            // Removing before adding keeps a single registration when a new scroll starts before
            // the last one settled.
            tblDetail.removeOnScrollListener(onScrollListener);
            tblDetail.addOnScrollListener(onScrollListener);
            tblDetail.smoothScrollToPosition(position);
        }
    }

    // <editor-fold desc="VALIDATION - validationRules ">
    public int validationRules(String sValue)  throws Exception {
        //this has a return for -1 or it will log error


        int ACTIVE_RULES_NEWVAL = 0;

        // Returns 0 to let the value go into the active cell or -1 to stop; rule checks that throw
        // propagate to dataCollectionResult, which shows the message. Sheets of type 3 take a
        // lookup-only path that always returns -1; other sheets run the required, minimum, maximum
        // and duplicate rules, then a lookup, then either a duplicate check or a counter increment
        // depending on the column's on-exit setting.
        String sActiveSheet = session.getValue("ACTIVE_SHEETID");
        int GRIDID = session.getValueINT("ACTIVE_SCANCOLUMN");
        oData.open();
        int SHEETTYPE = oData.sheetType(sActiveSheet);
        oData.close();

        detailRules rules = new detailRules(this);

        switch (SHEETTYPE) {
            case 3:

                sValue = rules.barcodebusinessRulesModuleScan(sValue);
                Cursor cModuleMatch = rules.rulesLookupSearch(sValue,this);

                // No lookup match: unless the not-a-match text is empty, the scanned value is
                // saved as a row with that text in column 2 and columns 3 to 8 blank, then entry
                // is reset for the next scan.
                if (cModuleMatch.getCount()<1){

                    String SEARCH_NOTAMATCH;
                    SharedPreferences sharedPrefs =  PreferenceManager.getDefaultSharedPreferences(vc2_Detail.this);
                    SEARCH_NOTAMATCH = sharedPrefs.getString("search_notamatch",getString(R.string.notamatch));
                    
                    if (!TextUtils.isEmpty(SEARCH_NOTAMATCH)) {
                        sessionRowValues.setRowValue(1,sValue);
                        sessionRowValues.setRowValue(2, SEARCH_NOTAMATCH);
                        sessionRowValues.setRowValue(3,"");
                        sessionRowValues.setRowValue(4,"");
                        sessionRowValues.setRowValue(5,"");
                        sessionRowValues.setRowValue(6,"");
                        sessionRowValues.setRowValue(7,"");
                        sessionRowValues.setRowValue(8,"");
                        saveRow();

                        sessionRowValues.clearRowValues();
                    }
                    if (bDisplayLog){Log.i(LOG_ID," --- IGNORE AND RESET FOR NEXT SCAN ");}

                    rules.clearOnSave(sActiveSheet);
                    clearDetailValues();
                    // Camera input with repeat on loops straight back to column 1; keyboard input
                    // waits for the user.
                    if (ACTIVE_REPEATONSAVE == 1 && session.getValue("ENTRYINPUT_METHOD").equals("CAM")) {
                        session.setValue("ACTIVE_SCANCOLUMN",1);
                        startDataCollection();
                    }


                }else {
                    if (bDisplayLog){Log.i(LOG_ID," --- FOUND ONE: PROCESSING " + sValue);}
                    int maxcolumn = 0;
                    oData.open();
                    maxcolumn = oData.maxColumn(sActiveSheet);
                    oData.close();
                    // Copies the matched record into the row: cursor column i-1 goes to sheet
                    // column i, so with maxColumn 8 cursor columns 0 to 7 fill columns 1 to 8.
                    // Visible cells are updated directly as well.
                    for (int iReturnValues = 1; iReturnValues <= maxcolumn; iReturnValues++) {
                        sessionRowValues.setRowValue(iReturnValues,cModuleMatch.getString(iReturnValues-1));

                        RecyclerView.ViewHolder viewHolder = tblDetail.findViewHolderForAdapterPosition(iReturnValues);
                        detailController.ViewHolder cView = (detailController.ViewHolder) viewHolder;
                        if (viewHolder != null) {
                            cView.getCellEntry().setTextValue(cModuleMatch.getString(iReturnValues-1), iReturnValues);
                        }
                    }

                    // save the matched row without clearing, then restore the sheet setting
                    oData.open();
                    // iNoClear keeps the sheet's own value, so the restore puts back exactly what
                    // was there, whether 0 or 1.
                    int iNoClear = oData.sheetClearonsave(session.getValue("ACTIVE_SHEETID"));
                    oData.setSheetClearonsave(0, session.getValue("ACTIVE_SHEETID"));
                    oData.close();
                    saveRow();
                    oData.open().setSheetClearonsave(iNoClear, session.getValue("ACTIVE_SHEETID"));
                    oData.close();
                    syncDetail();
                    // The match path ends with the caution pattern and a MessageBox in mode 9,
                    // whose result reaches messageboxResult; a LOOKUPCLEAR of 1 there wipes the
                    // looked-up values.
                    rulesERROR_SOUND();

                    //RESULT MODAL
                    Intent intent = new Intent(this, MessageBox.class);
                    intent.putExtra("MSG_MODE", 9);
                    messageboxResult.launch(intent);

                }

                return -1;
        }

        //GENERIC/BUSINESS RULES
        rules.ruleMeetsRequired(sValue,sActiveSheet,GRIDID);
        // The rule methods are called only for their side effects; a failing rule has to throw,
        // because no return value is read.
        rules.ruleMeetsMinimum(sValue,sActiveSheet,GRIDID);
        rules.ruleMeetsMaximum(sValue,sActiveSheet,GRIDID);
        rules.ruleMeetsDuplicate(sValue,sActiveSheet,GRIDID);

        //HINK
        detailRules hinks = new detailRules(this);


        // A null cursor stops the value. A cursor with rows fills every column from it, redraws
        // the visible cells and accepts the value without the duplicate or counter checks below.
        Cursor cHinkMatch = hinks.rulesLookup(sValue,this);
        if (cHinkMatch == null) {return -1;}

        int maxcolumn = 0;
        if (cHinkMatch.getCount()>0) {
            oData.open();
            maxcolumn = oData.maxColumn(sActiveSheet);
            oData.close();
            for (int iReturnValues = 1; iReturnValues <= maxcolumn; iReturnValues++) {
                sessionRowValues.setRowValue(iReturnValues,cHinkMatch.getString(iReturnValues-1));
            }
            resetCells();
            return ACTIVE_RULES_NEWVAL;
        }


        // columnOnExit chooses the last step: -1 runs the duplicate check, a value from 2 to 30
        // names a counter column to increment on a repeat scan, and 0, 1 or anything else does
        // nothing more.
        int dbLookupScanPos = 0;
        oData.open();
        dbLookupScanPos = oData.columnOnExit(sActiveSheet,GRIDID);
        oData.close();
        if (dbLookupScanPos==-1) {
            //DUPLICATE CHECKER
            oData.open();
            int iCheckDupes = oData.countOfValue(sValue,sActiveSheet,GRIDID);
            oData.close();
            // Duplicates are refused only for new rows; while editing (ACTIVE_ROWID set) the same
            // value may be stored again. "##" in the message is replaced by the value, so "##
            // already scanned" becomes "ABC already scanned".
            if (TextUtils.isEmpty(session.getValue("ACTIVE_ROWID")) && iCheckDupes>0) {
                SharedPreferences sharedPrefs =  PreferenceManager.getDefaultSharedPreferences(vc2_Detail.this);
                String sDuplicateMessage = sharedPrefs.getString("validate_duplicate_message",getString(R.string.validate_duplicate_message));
                sDuplicateMessage = sDuplicateMessage.replace("##",sValue);
                rulesPRESENT_ERROR(sDuplicateMessage);
                return -1;
            }
        }else{
            //COLUMN SCANNER
            if (dbLookupScanPos==0 || dbLookupScanPos==1 || !isBetween(dbLookupScanPos,2,30)){
            }else{
                if (bDisplayLog){Log.i(LOG_ID,"INCREMENT THIS COLUMN BY +1 " + String.valueOf(dbLookupScanPos));}
                oData.open();
                // Finds a saved row holding this value in the scan column. If found, that row is
                // loaded, its counter column incremented, and ACTIVE_ROWID set so the next save
                // edits it: a counter of "3" in column 5 becomes "4". The counter text must parse
                // as an integer.
                String rowID = oData.rowIDwithValue(sValue,session.getValue("ACTIVE_SHEETID"),Integer.parseInt(session.getValue("ACTIVE_SCANCOLUMN")));
                oData.close();
                if (!TextUtils.isEmpty(rowID)) { // a value not yet in the sheet goes on as a new row
                    sessionRowValues.loadRowValues(rowID);
                    int iCurrentValue = Integer.parseInt(sessionRowValues.getRowValue(dbLookupScanPos));
                    session.setValue("ACTIVE_ROWID",rowID);
                    sessionRowValues.setRowValue(dbLookupScanPos,String.valueOf(iCurrentValue+1));
                    resetCells();
                }
            }
        }


        return ACTIVE_RULES_NEWVAL;
    }
    // </editor-fold desc="VALIDATION - validationRules ">

    // <editor-fold desc="HELPER - moveToNextColumn ">
    public void moveToNextColumn(int newPosition) {
        if (bDisplayLog){Log.i(LOG_ID,"---- moveToNextColumn:" + String.valueOf(newPosition));}
        // Receives either a column position or the value of KeyEvent.KEYCODE_ENTER; the latter
        // saves the row instead of moving focus.
        if (newPosition == KeyEvent.KEYCODE_ENTER) {
            saveRow();
        }else {
            if (bDisplayLog){Log.i(LOG_ID,"<<< SCROLL AND SET FOCUS TO COLUMN " + String.valueOf(newPosition));}
            scrollToPosition(newPosition);
        }
    }
    // </editor-fold desc="HELPER - moveToNextColumn ">

    // <editor-fold desc="PREVIEW - columnClicked ">
    public void columnClicked (int sortcolumn,int vLeft,int vTop){
        // Called with a preview column index and the pixel offsets for the column controls. A
        // second click on the same column toggles the controls, a click on another column always
        // shows them, and the column becomes ACTIVE_COLUMN for the width, alignment and sort
        // buttons.
        Log.i("vc2_detail","COLUMN CLICKED HERE " + String.valueOf(sortcolumn));

        View cControls = findViewById(R.id.columnControls);
        if (session.getValueINT("ACTIVE_COLUMN")==sortcolumn) {
            if (cControls.getVisibility()==View.VISIBLE) {
                cControls.setVisibility(View.GONE);
            }else{
                cControls.setVisibility(View.VISIBLE);
            }
        }else{
            cControls.setVisibility(View.VISIBLE);
        }
        session.setValue("ACTIVE_COLUMN",sortcolumn);

        ConstraintLayout.LayoutParams rlParams =
                (ConstraintLayout.LayoutParams) cControls.getLayoutParams();


        // The margins move the controls to the clicked header position.
        rlParams.topMargin = vTop;
        rlParams.leftMargin = vLeft;
        cControls.setLayoutParams(rlParams);



    }
    // </editor-fold desc="PREVIEW - columnClicked ">

    // <editor-fold desc="PREVIEW - reloadList ">
    public void reloadList(int sortCol, int sortDirection){
        // Both arguments are ignored; the order comes from previewsortColumn and
        // previewsortDirection.
        loadRows();
    }
    // </editor-fold desc="PREVIEW - reloadList ">

    // <editor-fold desc="PREVIEW - loadRows ">
    private void loadRows() {


        // Rebuilds both preview lists from fresh cursors and refreshes the status line.
        // preview_limit, 500 by default, is handed to sheetRows along with the current sort.
        SharedPreferences sharedPrefs =  PreferenceManager.getDefaultSharedPreferences(vc2_Detail.this);
        int since = Integer.parseInt(sharedPrefs.getString("preview_limit","500"));

        // HEADER
        oData.open();
        Cursor pcColumns = oData.sheetColumns(session.getValue("ACTIVE_SHEETID"));
        Cursor pcValues = oData.sheetRows(session.getValue("ACTIVE_SHEETID"),previewsortColumn,previewsortDirection,since);
        int maxcolumn = oData.maxColumn(session.getValue("ACTIVE_SHEETID"));
        int sheetRowCount = oData.sheetRowCount(session.getValue("ACTIVE_SHEETID"));
        oData.close();

        // <editor-fold desc="PREVIEW - load columns">
        if (bDisplayLog){Log.w(LOG_ID,"------------- loadRows()\r\nSTARTS HERE:" );}
        // The header list takes the column cursor; the rows list takes the row cursor and the
        // column count.
        adapterHeader = new SpreadsheetPreview_header(this,pcColumns,0);
        listHEADER.setAdapter(adapterHeader);
        // </editor-fold>

        listROWS = findViewById(R.id.lvdetailspreadsheet);

        // <editor-fold desc="PREVIEW - load ROWS">
        adapterRows = new SpreadsheetPreview_rows(this,pcValues,maxcolumn);
        listROWS.setAdapter(adapterRows);
        // </editor-fold>



        int ImageCount = sheetPhotoCount();
        TextView msummary = findViewById(R.id.txtModuleScanStatus);

        // Status line variants: counts only, counts plus DMS coordinates when display_gps is on,
        // and, overriding both when admin_usegps is "0", counts with NO GPS on a red background.
        // &emsp; is an HTML em space rendered by Html.fromHtml.
        if (sharedPrefs.getBoolean("display_gps", false) == true) {
            msummary.setText(Html.fromHtml("Row count:" + sheetRowCount + " Photo count: " + ImageCount + "&emsp;&emsp;<small>GPS:" + displayLatitude + " " + displayLongitude + "</small>"));
        }else{
            msummary.setText(Html.fromHtml("Row count:" + sheetRowCount + " Photo count: " + ImageCount));
        }
        if (Integer.parseInt(sharedPrefs.getString("admin_usegps","1"))==0){
            msummary.setText(Html.fromHtml("Row count:" + sheetRowCount + " Photo count: " + ImageCount + "&emsp;NO GPS"));
            msummary.setBackgroundColor(Color.RED);
        }


    }
    // </editor-fold desc="PREVIEW - loadRows ">


    // <editor-fold desc="RULES - rulesERROR_SOUND ">
    public void rulesERROR_SOUND(){
        // Plays the caution pattern on a background task so the pauses between tones do not block
        // the UI thread.
        new masterCaution().execute("");
    }

    // <editor-fold desc="RULES - rulesPRESENT_ERROR ">
    public void rulesPRESENT_ERROR(final String sError, final boolean errorsound){
        // Posts an error dialog to the UI thread, so it can be called from background threads such
        // as the export thread. The error sound plays first when errorsound is true; any failure
        // to show the dialog is recorded in Crashlytics with the message attached.
        try{
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        if (errorsound==true){rulesERROR_SOUND();}
                        AlertDialog.Builder builder = new AlertDialog.Builder(vc2_Detail.this);
                        builder.setTitle("Error occurred");
                        builder.setMessage(sError);
                        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }});
                        builder.show();
                    }catch(Exception e){
                        String exemssage = e.toString() + " " + sError;
                        Throwable fb_err = new Throwable(exemssage);
                        FirebaseCrashlytics.getInstance().recordException(fb_err);
                    }
                }});
        }catch(Exception e){
            String exemssage = e.toString() + " " + sError;
            Throwable fb_err = new Throwable(exemssage);
            FirebaseCrashlytics.getInstance().recordException(fb_err);
        }
    }
    public void rulesPRESENT_ERROR(final String sError) {
        // Shorthand that always plays the error sound.
        rulesPRESENT_ERROR(sError, true);
    }
    // </editor-fold desc="RULES - rulesPRESENT_ERROR ">

    // <editor-fold desc="FEATUREZ - SHEET PROPERTIES, PREVIEW, MAP,EXPORT ">

    public void openSheetProperties(){
        // The properties screen returns through openSheetPropertiesLauncher, which rebuilds the
        // cells.
        Intent pNew = new Intent(getBaseContext(), vc3_spreadsheetproperties.class);
        openSheetPropertiesLauncher.launch(pNew);
    }
    public void openSheetMap(){
        // The map is started without a result, so only onResume refreshes on return.
        Intent pNew = new Intent(this, vc5_mapview.class);
        startActivity(pNew);
    }
    public void openPreview(){
        Intent pNew = new Intent(this, vc6_SpreadsheetPreview.class);
        openPreviewLauncher.launch(pNew);
    }
    public void exportToUpload(){
        // Mode 0 asks for confirmation; an OKTOSEND of 1 in the result starts createFile(2), the
        // upload path.
        Intent intent = new Intent(this, MessageBox.class);
        intent.putExtra("MSG_MODE", 0);
        messageboxResult.launch(intent);
    }
    public void exportToFile(){
        // Mode 1 writes the CSV and offers to share it.
        createFile(1);
    }

    // </editor-fold>

    private void createFile(int mode){
        // Exports only when modulescanSecurity.filePassword() returns true, otherwise it returns
        // without a message. The CSV is written on a worker thread and the outcome handled on the
        // UI thread: mode 1 reports the file and offers email, mode 2 uploads the CSV plus the
        // sheet's photos not yet marked as uploaded.
        modulescanSecurity pro = new modulescanSecurity(this);
        final boolean isProversion = pro.filePassword();
        if (isProversion==false) {return;}


        String strSpreadsheetName = oData.open().sheetName(session.getValue("ACTIVE_SHEETID"));
        final String strTemplateUsedName = oData.open().sheetTemplateName(session.getValue("ACTIVE_SHEETID"));
        oData.close();
        if (bDisplayLog){Log.i(LOG_ID,"exportToFile " + strSpreadsheetName);}

        Thread downloadThread = new Thread() {
            public void run() {
                ExportFileFunctions helper = new ExportFileFunctions();
                // The name joins template and sheet names and turns \ / ' < > " ? : into
                // underscores; template "Audit" and sheet "Roof A/B: 2" give "Audit-Roof A_B_ 2".
                helper.strSpreadsheetName = strTemplateUsedName + "-" + strSpreadsheetName;
                helper.strSpreadsheetName = helper.strSpreadsheetName.replace("\\", "_");
                helper.strSpreadsheetName = helper.strSpreadsheetName.replace("/", "_");
                helper.strSpreadsheetName = helper.strSpreadsheetName.replace("'", "_");
                helper.strSpreadsheetName = helper.strSpreadsheetName.replace("<", "_");
                helper.strSpreadsheetName = helper.strSpreadsheetName.replace(">", "_");
                helper.strSpreadsheetName = helper.strSpreadsheetName.replace("\"", "_");
                helper.strSpreadsheetName = helper.strSpreadsheetName.replace("?", "_");
                helper.strSpreadsheetName = helper.strSpreadsheetName.replace(":", "_");


                // fileCSV builds the export on this worker thread; the file is then used on the UI
                // thread through runOnUiThread.
                final File fExport = helper.fileCSV(session.getValue("ACTIVE_SHEETID"),vc2_Detail.this);
                if (bDisplayLog){Log.i(LOG_ID,"+++ fExport SIZE:" + fExport.length());}
                vc2_Detail.this.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            switch (mode) {
                                case 1://save to device
                                    filesCreated(fExport);
                                    break;
                                case 2://upload
                                    ProcessCommands oCommands = new ProcessCommands(vc2_Detail.this);
                                    // Uploading needs a connection; offline, the error dialog
                                    // appears and nothing is sent.
                                    Boolean isOnline = oCommands.checkInternet();
                                    if (isOnline == false){
                                        rulesPRESENT_ERROR("Internet Access is required to upload files.\r\nPlease check your Internet Connection.");
                                        return; }
                                    ArrayList<String> filetoupload = new ArrayList<>();
                                    filetoupload.add(fExport.getAbsolutePath());

                                    if (bDisplayLog){Log.i(LOG_ID,"---- createFile ATTACHED :" + fExport.getAbsolutePath());}

                                    ExportFileFunctions helper = new ExportFileFunctions();
                                    // Photos live in a folder named after the sheet under
                                    // bwPhotosDirectory, the same place createImageFile writes
                                    // them.
                                    String sSheetPhotosDir = helper.bwPhotosDirectory(vc2_Detail.this).toString() + "/" + strSpreadsheetName;
                                    File[] alphoto = helper.GetFiles(sSheetPhotosDir);
                                    ArrayList<String> listofphotos = helper.getFileNames(alphoto);
                                    if (!listofphotos.isEmpty()) {
                                        for (String activeFileIn : listofphotos) {
                                            File fActivePhoto = new File(sSheetPhotosDir + "/" + activeFileIn);
                                            oData.open();
                                            int fileuploadCheck = oData.fileuploadCheck(session.getValue("ACTIVE_SHEETID"), activeFileIn);
                                            oData.close();
                                            // Only photos whose fileuploadCheck is 0 are added, so
                                            // photos already marked as uploaded are skipped; the
                                            // CSV is always first in the list.
                                            if (fileuploadCheck == 0) {
                                                filetoupload.add(fActivePhoto.getAbsolutePath());
                                            }
                                            if (bDisplayLog){Log.i(LOG_ID, "---- createFile ATTACHED : " + fileuploadCheck + " " + fActivePhoto.getAbsolutePath());}
                                        }
                                    }
                                    if (filetoupload.size()==0){
                                        String exmessage = strSpreadsheetName;
                                        String errmessage = "There is an issue with the file;\n" + exmessage + "\n\n";
                                        errmessage = errmessage + "It was not uploaded.\n";
                                        errmessage = errmessage + "Please try again or open a support ticket.";
                                        rulesPRESENT_ERROR(errmessage, false);
                                        exmessage = "createFile filetouplad.size==0 " + strSpreadsheetName + " " + session.getValue("ACTIVE_SHEETID");
                                        Throwable fb_err = new Throwable(exmessage);
                                        FirebaseCrashlytics.getInstance().recordException(fb_err);
                                    }else {
                                        if (bDisplayLog){Log.i(LOG_ID, "--- createFile() FILES TO UPLOAD:" + filetoupload.size());}

                                        // When the displaylog resource is on, files go over plain
                                        // FTP to the host in the ftp_* resources with a notice;
                                        // otherwise they go over SFTP.
                                        if (bDisplayLog) {
                                            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "DEBUG IS ON, UPLOAD LOCAL FTP", Snackbar.LENGTH_LONG)
                                                    .setAction("OK", new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                        }
                                                    }).setActionTextColor(getResources().getColor(android.R.color.holo_red_light));
                                            snackbar.show();
                                            new uploadFilesFTP().execute(filetoupload);
                                        } else {
                                            new uploadFilesSFTP().execute(filetoupload);
                                        }


                                    }
                                    break;
                            }
                        }catch (Exception e) {
                        }
                    }
                });

            }
        };
        downloadThread.start();
    }

    private void filesCreated(final File fExport){
        // A null export shows nothing.
        if (fExport==null){return;}
        String sMessage = "Files were created and saved locally to this device.\r\n" + fExport.getName();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Module Scan");
        builder.setMessage(sMessage);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        // The neutral button re-enables the export button and opens an email chooser with the CSV
        // and the sheet's photos attached.
        builder.setNeutralButton("Share by email",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                ImageButton btnExportToFile = findViewById(R.id.btnExportToFile);
                btnExportToFile.setEnabled(true);
                sendGmailModuleScan(fExport);
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Asks for location only on API 23 and above, and only when neither fine nor coarse location
     * is granted, using request code 10.
     */
    private void locationPermissionCheck() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                String[] permsNeeded = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.INTERNET};
                requestPermissions(permsNeeded, 10);
            }
        }
    }

    private void stopLocationUpdates() {
        fusedProvLocationClient.removeLocationUpdates(locationCallback);
    }

    /**
     * Requests high-accuracy fixes every second, accepting them as often as every half second,
     * delivered to locationCallback.
     */
    protected void startLocationUpdates() {
        // Create the location request to start receiving updates
        mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);

        // Create LocationSettingsRequest object using location request
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        LocationSettingsRequest locationSettingsRequest = builder.build();

        // Check whether location settings are satisfied
        SettingsClient settingsClient = LocationServices.getSettingsClient(this);
        settingsClient.checkLocationSettings(locationSettingsRequest);

        try
        {
            // Callbacks run on the calling thread's looper, the main thread when called from
            // onResume. Without permission the request throws SecurityException and the permission
            // prompt is shown instead; updates start on a later onResume.
            fusedProvLocationClient.requestLocationUpdates(mLocationRequest, locationCallback, Looper.myLooper());
        } catch (SecurityException e)
        {
            locationPermissionCheck();
        }
    }


    /**
     * Uploads one file over FTP per call: connects with a 10-second timeout, logs in, switches to
     * binary passive mode and changes into sPath. Returns true only after a successful store; on
     * failure it leaves the server reply or an exception label in sErrorFTP for the error dialog.
     */
    public boolean connnectingwithFTP(String ftphost, String ftpaccount, String ftppassword, File upFile,String sPath){


        try {
            if (bDisplayLog){Log.i(LOG_ID,"+++ connnectingwithFTP");}
            FTPClient ftpClient = new FTPClient();
            ftpClient.setConnectTimeout(10 * 1000);


            if (bDisplayLog){Log.i(LOG_ID,"+++ FTP SERVER :" + ftphost + "  " +  InetAddress.getByName(ftphost));}
            ftpClient.connect(InetAddress.getByName(ftphost));

            final boolean isLoginSuccess = ftpClient.login(ftpaccount, ftppassword);
            if (bDisplayLog){Log.i(LOG_ID,"+++ LOGIN COMPLETE "+ String.valueOf(isLoginSuccess));}

            // a positive reply code means the connection and login went through
            if (FTPReply.isPositiveCompletion(ftpClient.getReplyCode())) {
                // Binary mode keeps CSV and photo bytes unchanged, and passive mode has the client
                // open the data connection.
                ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                ftpClient.enterLocalPassiveMode();

                ftpClient.changeWorkingDirectory(sPath);


                // The remote name is the local file name.
                if (!uploadFile(ftpClient,upFile,upFile.getName())) {
                    sErrorFTP = ftpClient.getReplyString();
                    return false;
                }

                ProcessCommands oCmd = new ProcessCommands(this);
                oCmd.uploadFileSuccess(upFile.getName());

                return true;
            } else {
                if (bDisplayLog){Log.i(LOG_ID,"+++ connnectingwithFTP isPositiveCompletion=FALSE " + ftpClient.getReplyString());}
                sErrorFTP = ftpClient.getReplyString();
            }

        } catch (SocketException e) {
            if (bDisplayLog){Log.e(LOG_ID,"+++ connnectingwithFTP ERROR!!! SocketException e");}
            sErrorFTP = "Socket Exception;";
            e.printStackTrace();
        } catch (UnknownHostException e) {
            if (bDisplayLog){Log.e(LOG_ID,"+++ connnectingwithFTP ERROR!!! UnknownHostException e");}
            sErrorFTP = "Unknown Host Exception;";
            e.printStackTrace();
        } catch (IOException e) {
            if (bDisplayLog){Log.e(LOG_ID,"+++ connnectingwithFTP ERROR!!! IOException e");}
            sErrorFTP = "IO Exception;";
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Streams the file to the server under fileName, closes the stream, and marks the file as
     * uploaded for the active sheet only when storeFile reports success; any exception yields
     * false.
     */
    public boolean uploadFile(FTPClient ftpClient, File upFile, String fileName){
        try {
            if (bDisplayLog){Log.i(LOG_ID,"+++ uploadFile " + fileName);}
            InputStream fis = new FileInputStream(upFile);
            boolean fileuploaddone = ftpClient.storeFile(fileName, fis);

            if (bDisplayLog){Log.i(LOG_ID,"+++ uploadFile " + String.valueOf(fileuploaddone));}

            fis.close();

            //mark as uploaded in the database so it is not uploaded again
            if (fileuploaddone) {
                oData.open().fileuploadSuccess(session.getValue("ACTIVE_SHEETID"),fileName);
                oData.close();
            }
            return fileuploaddone;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds an ACTION_SEND_MULTIPLE email intent with the CSV first and every file in the sheet's
     * photo folder after it, each shared as a FileProvider content URI under the app's provider
     * authority. Any failure, such as a file outside the provider's paths, shows an error dialog
     * with the exception text.
     */
    private void sendGmailModuleScan(File fExport) {
        oData.open();
        String sSpreadsheetName  =  oData.sheetName(session.getValue("ACTIVE_SHEETID"))  ;
        oData.close();

        try {
            ExportFileFunctions helper = new ExportFileFunctions();
            String sSheetPhotosDir = helper.bwPhotosDirectory(this).toString() + "/" + sSpreadsheetName;
            File[] alphoto = helper.GetFiles(sSheetPhotosDir);
            ArrayList<String> listofphotos = helper.getFileNames(alphoto);

            if (bDisplayLog){Log.i(LOG_ID, "---- sendGmail :" + sSpreadsheetName);}
            Intent gmailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            gmailIntent.putExtra(Intent.EXTRA_SUBJECT, "Module Scan " + sSpreadsheetName);
            gmailIntent.setType("message/rfc822");

            ArrayList<Uri> attachments = new ArrayList<>();

            attachments.add(FileProvider.getUriForFile(getApplicationContext(), "com.zenvavan.modulescan.provider", fExport));
            if (listofphotos != null && !listofphotos.isEmpty()) {
                for (String activeFileIn : listofphotos) {
                    File fActivePhoto = new File(sSheetPhotosDir + "/" + activeFileIn);
                    Uri uriCurrentPhoto = FileProvider.getUriForFile(getApplicationContext(), "com.zenvavan.modulescan.provider", fActivePhoto);
                    attachments.add(uriCurrentPhoto);
                    if (bDisplayLog){Log.i(LOG_ID, "---- sendGmailModuleScan ATTACHED :" + uriCurrentPhoto.toString());}
                }
            }

            gmailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);


            // A chooser lets the user pick the mail app; the message/rfc822 type limits it to apps
            // that handle email.
            startActivity(Intent.createChooser(gmailIntent, "Send email..."));
        } catch (Exception e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Sending email error")
                    .setMessage("There was an error when attempting to send an email.\n" + sSpreadsheetName + "\n" + e.toString())
                    .setCancelable(false)
                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Only an EditText loses focus.
     */
    private void clearFocus() {
        View viewWithFocus = getCurrentFocus();
        if (viewWithFocus instanceof EditText)
            viewWithFocus.clearFocus();
    }

    /**
     * Starts the in-app camera with the sheet, failure code and template; photo names begin with
     * column 1's value and the sheet name, so "A1B2" on sheet "Roof" gives the prefix
     * "A1B2_Roof_". It is started without a result, so onActivityResult never sees these photos.
     */
    private void openOverlayCamera(String SUB_NAME, String strSpreadsheetName,String CURRENT_FAILURECODE,String CURRENT_TEMPLATE) {


        String sImageName  =  SUB_NAME + "_" + strSpreadsheetName + "_";
        if (bDisplayLog){Log.i(TAG_SHORT,"CURRENT Failure Code:" + CURRENT_FAILURECODE);}

        Intent intentBW = new Intent(this, zenvavanCamera.class);
        intentBW.putExtra("SPREADSHEET_ID",session.getValue("ACTIVE_SHEETID"));
        intentBW.putExtra("SPREADSHEET_NAME",strSpreadsheetName);
        intentBW.putExtra("PICTURENAME",sImageName);
        intentBW.putExtra("FAILURECODE",CURRENT_FAILURECODE);
        intentBW.putExtra("TEMPLATE_ID",CURRENT_TEMPLATE);
        intentBW.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intentBW.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivity(intentBW);

    }


    /**
     * With the camera permission denied, only the permission request is made and no photo is
     * taken; the user has to press the button again. Otherwise the system camera writes into a
     * file created beforehand, shared through FileProvider with read and write grants.
     */
    private void dispatchTakePictureIntent() {
        if (ContextCompat.checkSelfPermission(this,Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED){
            ActivityCompat.requestPermissions(this, new String [] {Manifest.permission.CAMERA}, REQUEST_TAKE_PHOTO);
        }else {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // No camera app, or a failure creating the file, ends the attempt silently.
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (IOException ex) {
                    // Error occurred while creating the File
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    if (bDisplayLog){Log.i(LOG_ID, "---- Starting Camera Intent  ");}
                    // Get the content provider URI for the new photofile
                    Uri photoURI = FileProvider.getUriForFile(this, "com.zenvavan.modulescan.provider", photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
                }
            }
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        if (bDisplayLog){Log.i(LOG_ID,"---- createImageFile()  ");}
        // The name is column 1's value, the sheet name and a timestamp in the yyyy-MM-dd-HH-mm-ss
        // pattern, joined by underscores; File.createTempFile appends random digits before .jpg,
        // so two photos in the same second still get distinct files.
        String timeStamp = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());

        oData.open();
        final String sActiveSpreadsheet = oData.sheetName(session.getValue("ACTIVE_SHEETID"));
        oData.close();

        String sImageName  =  sessionRowValues.getRowValue(1) + "_" + sActiveSpreadsheet + "_" + timeStamp;
        ExportFileFunctions helper = new ExportFileFunctions();


        // Creates the sheet's photo folder on first use.
        File directory = new File(helper.bwPhotosDirectory(this).toString() + "/" + sActiveSpreadsheet);
        if (!directory.exists()) {
            directory.mkdirs();
        }

        File image = File.createTempFile(
                sImageName,  /* prefix */
                ".jpg",         /* suffix */
                directory      /* directory */
        );
        if (bDisplayLog){Log.i(LOG_ID,"---- createImageFile()  " + image.getAbsolutePath());}
        // Stored so onActivityResult can delete, compress or queue this exact file.
        mCurrentPhotoPath = image.getAbsolutePath();

        return image;
    }

    /**
     * Case-insensitive match against the two column titles that carry a SUB ID; btnCamera_OnClick
     * enforces the 12-character rule only for them.
     */
    private boolean isSubID(String ColumnHeader){
        if (ColumnHeader.equalsIgnoreCase("SUB ID")) {
            return true;
        }else if (ColumnHeader.equalsIgnoreCase("Sub ID/serial number")) {
                return true;
        }else{
            return false;
        }

    }

    /**
     * Delegates the count for the active sheet to ExportFileFunctions; loadRows shows it in the
     * status line.
     */
    private int sheetPhotoCount(){
        //search for all files in the directory
        ExportFileFunctions helper = new ExportFileFunctions();
        return helper.sheetPhotoCount(session.getValue("ACTIVE_SHEETID"),this);
    }

    /**
     * Reads the failure code from the row value in the column the sheet assigns to it; -1 from the
     * database means the sheet has none.
     */
    private String moduleScanFailureCode(){
        oData.open();
        int iColumnGroup = oData.moduleScanFailureCodeColumn(session.getValue("ACTIVE_SHEETID"));
        oData.close();


        if (iColumnGroup==-1){
            return "nocode";
        }

        String group_value = sessionRowValues.getRowValue(iColumnGroup);
        if (TextUtils.isEmpty(group_value)){
            return "";
        }else {
            return group_value;
        }

    }
    
    /**
     * Error text shared by the FTP and SFTP paths; the SFTP dialog clears it after showing it, the
     * FTP dialog leaves it as is.
     */
    String sErrorFTP = "";
    /**
     * Chains three server steps without blocking: download the version; if versionCheck accepts
     * it, download commands; if that reports 1, upload commands and all pending files. Failures at
     * either step are ignored.
     */
    private void syncDetail() {
        final ProcessCommands oCmd = new ProcessCommands(this);
        oCmd.downloadVersion(new ProcessCommands.downloadResultHandler() {
            @Override
            public void onSuccess(int response) {
                if (versionCheck(response)==true){
                    oCmd.downloadCommands(new ProcessCommands.downloadResultHandler() {
                        @Override
                        public void onSuccess(int response) {
                            if (response ==1){
                                oCmd.uploadCommands();
                                oCmd.uploadAllFiles();
                            }
                        }
                        @Override
                        public void onFailure(Exception e) {
                        }
                    });
                }
            }
            @Override
            public void onFailure(Exception e) {
            }
        });
    }


    /**
     * With the displaylog resource on, every version response is accepted. Otherwise 0 is refused
     * with a sound and MessageBox mode 2, unless ALERT_SKIPWARNING is "TRUE", which lets one sync
     * through and resets the flag; any other value is accepted.
     */
    public boolean versionCheck(int iResult) {
        if (bDisplayLog){Log.d(LOG_ID, "Ignore version response: " + iResult ); return true;}

        if (iResult == 0) {
            if (session.getValue("ALERT_SKIPWARNING").equals("TRUE")) {
                session.setValue("ALERT_SKIPWARNING", "FALSE");
                return true;
            } else {
                ModuleScanSound ms = new ModuleScanSound(this);
                ms.execute();
                Intent intent = new Intent(this, MessageBox.class);
                intent.putExtra("MSG_MODE", 2);
                startActivity(intent);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back goes through closeDetail so the row state is cleared.
        closeDetail();
    }

    /**
     * Clears the row store and the edited row id before finishing, so the next visit starts on a
     * new, empty row.
     */
    public void closeDetail() {
        sessionRowValues.clearRowValues();
        session.setValue("ACTIVE_ROWID", "");
        finish();
    }


    // <editor-fold desc="UPLOAD - uploadFilesSFTP ">
    private class uploadFilesSFTP extends AsyncTask<ArrayList<String>, String, ArrayList<String>> {
        /**
         * Uploads a list of paths over one SFTP session in the background, showing a progress
         * dialog, then either an error dialog or a MessageBox in mode 1 with a summary.
         */
        AlertDialog progressDialog;
        AlertDialog.Builder dialogBuilder;
        ArrayList<String> files_to_upload_active;
        int iCounter;
        TextView txtP;
        /**
         * 99 marks a failure for onPostExecute; it is set wherever iCounter is set to -1.
         */
        int iError = 0;
        String FILES_MESSAGE = "";

        @Override
        protected ArrayList<String> doInBackground(ArrayList<String>... files_to_upload) {
            if (bDisplayLog){Log.i(TAG_SHORT,"====================== SFTP uploadFiles S FTP.doInBackground");}
            // Only the first list passed to execute is used.
            iCounter = files_to_upload[0].size();
            files_to_upload_active = files_to_upload[0];
            if (bDisplayLog){Log.i(TAG_SHORT,"====================== SFTP uploadFiles S FTP.doInBackground FILES TO UPLOAD=" + iCounter);}

            JSch jsch = new JSch();
            com.jcraft.jsch.Session sftpSession;
            Channel channel;
            ChannelSftp sftp;
            boolean connected;
            try {
                Properties config = new Properties();
                config.put("StrictHostKeyChecking", "no");
                sftpSession = jsch.getSession(getString(R.string.sftp_user), getString(R.string.sftp_host), Integer.parseInt(getString(R.string.sftp_port)));
                sftpSession.setPassword(getString(R.string.sftp_password));
                sftpSession.setConfig(config);
                sftpSession.connect();
                connected = sftpSession.isConnected();
                // One sftp channel on the connected session serves every file in the list.
                channel = sftpSession.openChannel("sftp");
                channel.connect();
                sftp = (ChannelSftp) channel;
                Log.i(TAG_SHORT,"====================== SFTP uploadFiles S FTP.doInBackground STATUS " + connected);
            } catch (JSchException e) {
                if (bDisplayLog){Log.e(TAG_SHORT,"====================== SFTP uploadFiles S FTP.JSchException " + e.toString());}
                sErrorFTP = e.toString();
                iCounter = -1;
                iError = 99;
                return null;
            } catch (Exception e) {
                if (bDisplayLog){Log.e(TAG_SHORT,"====================== SFTP uploadFiles S FTP.doInBackground " + Log.getStackTraceString(e));}
                sErrorFTP = e.toString();
                iCounter = -1;
                iError = 99;
                return null;
            }

            if (connected) {
                for (int iFile = 0; iFile < iCounter; iFile++) {
                    try {
                        if (bDisplayLog){Log.i(TAG_SHORT,"====================== SFTP uploadFiles S FTP.sendFile(" + files_to_upload[0].get(iFile) + ");");}
                        File upFile = new File(files_to_upload[0].get(iFile));
                        if (bDisplayLog){Log.i(LOG_ID,"+++ fExport SIZE:" + upFile.length());}
                        // The session is checked before each file; a dropped session stops the
                        // task with an error and leaves the remaining files unsent.
                        connected = sftpSession.isConnected();
                        Log.i("Session","is" + connected);
                        if (!connected) {
                            sErrorFTP = "The upload server is not available at the moment. Session was disconnected.";
                            iCounter = -1;
                            iError = 99;
                            return null;
                        }
                        if (bDisplayLog){Log.i(TAG_SHORT,"====================== SFTP uploadFiles S FTP ATTEMPT FILE " + files_to_upload[0].get(iFile));}
                        // Progress text such as "SFTP Uploading 2 OF 5" with the file name below.
                        publishProgress("SFTP Uploading " + (iFile + 1) + " OF " + iCounter + "\r\n" + upFile.getName());
                        sftp.put(new FileInputStream(upFile), upFile.getName());
                        new ProcessCommands(vc2_Detail.this).uploadFileSuccess(upFile.getName());
                        // Each stored file is reported through ProcessCommands and marked in the
                        // database so later exports skip it.
                        oData.open().fileuploadSuccess(session.getValue("ACTIVE_SHEETID"), upFile.getName());
                        oData.close();
                    } catch (SftpException e) {
                        if (bDisplayLog){Log.e(TAG_SHORT,"====================== SFTP uploadFiles S FTP.SftpException " + e.toString());}
                        // 3 = permission denied, the file already exists on the server
                        if (e.id != 3) {
                            e.printStackTrace();
                            sErrorFTP = e.toString();
                            iCounter = -1;
                            iError = 99;
                            String exemssage = e.toString() + " " + files_to_upload[0].get(iFile);
                            Throwable fb_err = new Throwable(exemssage);
                            FirebaseCrashlytics.getInstance().recordException(fb_err);
                            return null;
                        }
                        if (bDisplayLog){Log.e(TAG_SHORT,"PERMISSION DENIED, THE FILE WAS UPLOADED PREVIOUSLY; USE TRYAGAIN " + files_to_upload[0].get(iFile));}
                        SFTP_TRYAGAIN(sftp, files_to_upload[0].get(iFile), iFile);
                    } catch (FileNotFoundException e) {
                        // A missing local file is logged and skipped; the loop moves on to the
                        // next file.
                        e.printStackTrace();
                    }
                }
                // Channel and session are closed only while the session is still connected.
                if (connected) {
                    sftp.disconnect();
                    channel.disconnect();
                    sftpSession.disconnect();
                }
                // The summary counts every path in the list, including any sent under a new name:
                // a list of 4 reads "4 FILES WERE SUCCESSFULLY UPLOADED".
                if (iCounter == 1) {
                    FILES_MESSAGE = "ONE FILE WERE SUCCESSFULLY UPLOADED.<br />Please note, images uploaded previously are not uploaded again. Reset uploads in settings if needed.";
                } else {
                    FILES_MESSAGE = iCounter + " FILES WERE SUCCESSFULLY UPLOADED.<br />Please note, images uploaded previously are not uploaded again. Reset uploads in settings if needed.";
                }
            } else {
                sErrorFTP = "The upload server is not available.";
                iCounter = -1;
                iError = 99;
            }
            return null;
        }

        // uploads the file again under a new name with a time suffix
        private void SFTP_TRYAGAIN(ChannelSftp taSFTP, String uploadFile, int iFile) {
            // The new name adds seconds and milliseconds: "photo.jpg" sent 7 seconds and 45
            // milliseconds past the minute becomes "photo_07045.jpg". ProcessCommands and the
            // database record the original name. A name without a dot makes substring throw; that,
            // like any failure here, is only recorded in Crashlytics and the loop continues.
            String sNewName = "N/A";
            try {
                File upFile = new File(uploadFile);
                int iDot = upFile.getName().lastIndexOf(".");
                String sBaseName = upFile.getName().substring(0, iDot);
                String sExtension = upFile.getName().substring(iDot);
                Calendar calendar = Calendar.getInstance();
                String sTryName = sBaseName + "_" + new SimpleDateFormat("ssSSS", Locale.ENGLISH).format(calendar.getTime()) + sExtension;
                Log.i(TAG_SHORT,"TRY AGAIN FILE NAME: " + sTryName + "   " + uploadFile);
                sNewName = sTryName;

                publishProgress("SFTP Uploading " + (iFile + 1) + " OF " + iCounter + "\r\n" + uploadFile);
                taSFTP.put(new FileInputStream(upFile), sTryName);
                new ProcessCommands(vc2_Detail.this).uploadFileSuccess(upFile.getName());
                oData.open().fileuploadSuccess(session.getValue("ACTIVE_SHEETID"), upFile.getName());
                oData.close();
            } catch (Exception e) {
                String exemssage = e.toString() + " " + uploadFile + " TO:" + sNewName;
                Throwable fb_err = new Throwable(exemssage);
                FirebaseCrashlytics.getInstance().recordException(fb_err);
            }
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            if (bDisplayLog){Log.i(TAG_SHORT,"====================== SFTP uploadFilesFTP.onPostExecute");}
            // onPostExecute runs on the UI thread, so this 1.5-second pause holds the screen
            // before the dialog is dismissed.
            SystemClock.sleep(1500);
            hideProgressDialog();
            // No dialog or screen is opened when the activity is already finishing.
            if (!isFinishing()) {
                if (iError == 99) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(vc2_Detail.this);
                    builder.setTitle("Module Scan upload error")
                            .setMessage("An error occured when attempting to upload.\r\nPlease try again.\r\n\r\n" + sErrorFTP)
                            .setCancelable(false)
                            .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                    sErrorFTP = "";
                } else {
                    Intent intent = new Intent(vc2_Detail.this, MessageBox.class);
                    intent.putExtra("MSG_MODE", 1);
                    intent.putExtra("MESSAGE", FILES_MESSAGE);
                    startActivity(intent);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            if (bDisplayLog){Log.i(TAG_SHORT,"====================== SFTP uploadFilesFTP.onPreExecute");}
            showProgressDialog();
        }

        @Override
        protected void onProgressUpdate(String... value) {
            if (bDisplayLog){Log.i(TAG_SHORT,"====================== SFTP uploadFilesFTP.onProgressUpdate " + value[0]);}
            String sProgress = "Progress update: " + value[0];
            // Because onPreExecute is already on the UI thread, runOnUiThread in
            // showProgressDialog runs at once, so txtP is set before any progress arrives.
            txtP.setText(sProgress);
        }

        public void showProgressDialog() {
            runOnUiThread(new Runnable() {
                public void run() {
                    dialogBuilder = new AlertDialog.Builder(vc2_Detail.this);
                    View dialogView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_progress, null);
                    dialogBuilder.setView(dialogView);
                    dialogBuilder.setCancelable(false);
                    txtP = dialogView.findViewById(R.id.txtProgressCaption);
                    progressDialog = dialogBuilder.create();
                    progressDialog.show();
                    // The dialog is sized to 90 percent of screen width and 60 percent of height:
                    // on a 1080 by 2000 screen, 972 by 1200 pixels.
                    int iWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);
                    int iHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.6);
                    progressDialog.getWindow().setLayout(iWidth, iHeight);
                }
            });
        }

        public void hideProgressDialog() {
            progressDialog.dismiss();
        }
    }
    // </editor-fold desc="UPLOAD - uploadFilesSFTP ">

    // <editor-fold desc="UPLOAD - uploadFilesFTP ">
    private class uploadFilesFTP extends AsyncTask<ArrayList<String>, String, ArrayList<String>> {
        /**
         * Uploads the list over plain FTP, one connection per file through connnectingwithFTP into
         * the "fsshare" directory. A failed file sets iError to 99 but the loop goes on to the
         * rest; onPostExecute then shows the error dialog or MessageBox mode 1 without a summary.
         */
        AlertDialog progressDialog;
        AlertDialog.Builder dialogBuilder;
        ArrayList<String> files_to_upload_active;
        int iCounter;
        String sID;
        TextView txtP;
        int iError = 0;

        @Override
        protected ArrayList<String> doInBackground(ArrayList<String>... files_to_upload) {
            if (bDisplayLog){Log.i(TAG_SHORT,"====================== uploadFilesFTP.doInBackground");}
            iCounter = files_to_upload[0].size();
            files_to_upload_active = files_to_upload[0];
            if (bDisplayLog){Log.i(TAG_SHORT,"====================== uploadFilesFTP.doInBackground FILES TO UPLOAD=" + iCounter);}
            try {
                for (int iFile = 0; iFile < iCounter; iFile++) {
                    if (bDisplayLog){Log.i(TAG_SHORT,"====================== uploadFilesFTP.sendFile(" + files_to_upload[0].get(iFile) + ");");}
                    File upFile = new File(files_to_upload[0].get(iFile));
                    if (bDisplayLog){Log.i(LOG_ID,"+++ fExport SIZE:" + upFile.length());}
                    if (!connnectingwithFTP(getString(R.string.ftp_host), getString(R.string.ftp_user), getString(R.string.ftp_password), upFile, "fsshare")) {
                        iError = 99;
                    } else {
                        // Progress is published only after a file succeeds.
                        publishProgress("Uploading " + (iFile + 1) + " OF " + iCounter + "\r\n" + files_to_upload[0].get(iFile));
                    }
                }
            } catch (Exception e) {
                if (bDisplayLog){Log.i(TAG_SHORT,"====================== uploadFilesFTP.doInBackground " + Log.getStackTraceString(e));}
                iCounter = -1;
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            if (bDisplayLog){Log.i(TAG_SHORT,"====================== uploadFilesFTP.onPostExecute");}
            hideProgressDialog();
            if (iError == 99) {
                AlertDialog.Builder builder = new AlertDialog.Builder(vc2_Detail.this);
                builder.setTitle("Module Scan upload error")
                        .setMessage("An error occured when attempting to upload.\r\nPlease try again.\r\n\r\n" + sErrorFTP)
                        .setCancelable(false)
                        .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                Intent intent = new Intent(vc2_Detail.this, MessageBox.class);
                intent.putExtra("MSG_MODE", 1);
                startActivity(intent);
            }
        }

        @Override
        protected void onPreExecute() {
            if (bDisplayLog){Log.i(TAG_SHORT,"====================== uploadFilesFTP.onPreExecute");}
            showProgressDialog();
        }

        @Override
        protected void onProgressUpdate(String... value) {
            if (bDisplayLog){Log.i(TAG_SHORT,"====================== uploadFilesFTP.onProgressUpdate " + value[0]);}
            String sProgress = "Progress update: " + value[0];
            txtP.setText(sProgress);
        }

        public void showProgressDialog() {
            dialogBuilder = new AlertDialog.Builder(vc2_Detail.this);
            View dialogView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_progress, null);
            dialogBuilder.setView(dialogView);
            dialogBuilder.setCancelable(false);
            txtP = dialogView.findViewById(R.id.txtProgressCaption);
            progressDialog = dialogBuilder.create();
            progressDialog.show();
        }

        public void hideProgressDialog() {
            // Dismissal is posted to the UI thread, and any exception from it is swallowed.
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                    }
                }
            });
        }
    }
    // </editor-fold desc="UPLOAD - uploadFilesFTP ">


    // <editor-fold desc="WIDGET - masterCaution ">
    private class masterCaution extends AsyncTask<String, Void, String> {
        /**
         * Silent when displaylog is on. Otherwise, if the activity is not finishing, vibrates with
         * the pattern {0, 400, 200, 400, 200, 800}: no delay, buzz 400 ms, pause 200, buzz 400,
         * pause 200, buzz 800, with -1 meaning no repeat; then plays three 250 ms tones 300 ms
         * apart on the alarm stream at volume 100.
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                if (bDisplayLog) {
                    return "";
                } else {
                    if (!isFinishing()) {
                        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (v.hasVibrator()) {
                            long[] effect = {0, 400, 200, 400, 200, 800};
                            v.vibrate(effect, -1);
                        }
                        try {
                            ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_ALARM, 100);
                            toneG.startTone(ToneGenerator.TONE_DTMF_S, 250);
                            Thread.sleep(300);
                            toneG.startTone(ToneGenerator.TONE_DTMF_S, 250);
                            Thread.sleep(300);
                            toneG.startTone(ToneGenerator.TONE_DTMF_S, 250);
                            Thread.sleep(300);
                            toneG.release();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception ex) {
                if (bDisplayLog) {
                    Log.e("MASTERCAUTION", ex.toString());
                }
            }
            return "";
        }

        @Override
        protected void onPostExecute(String sMessage) {

        }

    }
    // </editor-fold desc="WIDGET - masterCaution ">
}
