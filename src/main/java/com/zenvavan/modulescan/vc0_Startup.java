/*
 * Shows the welcome screen and lets the user into vc1_Main through a start button that needs two
 * taps. onCreate reads the app status from cDataKeyChain, chooses label texts from it and gives
 * the button its check text. The first tap runs the storage permission check, which ends in
 * permissionsDone either at once or through onRequestPermissionsResult. permissionsDone sets
 * PERMISSIONCHECK_COMPLETE and restyles the button. The next tap then records the status and the
 * hide choice, opens vc1_Main and finishes this activity.
 */
package com.zenvavan.modulescan;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.res.ResourcesCompat;

import com.zenvavan.modulescan.data.secure.cDataKeyChain;

public class vc0_Startup extends AppCompatActivity {

    /* variables for verifing permissions */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Requested together as one batch, though only WRITE_EXTERNAL_STORAGE is checked before
     * asking.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.WAKE_LOCK
    };
    String mGeolocationOrigin;
    /**
     * When non-null, receives the fine-location result for mGeolocationOrigin, with false as its
     * third argument.
     */
    GeolocationPermissions.Callback mGeolocationCallback;
    private static final int REQUEST_FINE_LOCATION = 0;
    /**
     * Request codes 0, 1 and 19 must stay distinct, since the result callback branches on them.
     */
    private final int REQUESTED_AUDIOSTATE = 19;
    /**
     * Read once in onCreate; the tap handler compares against this cached value, not a fresh read.
     */
    int SCANTOSPREADSHEET_STATUS;
    cDataKeyChain cSubscribe;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = false;

        switch (requestCode) {
            case REQUEST_FINE_LOCATION:
                granted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (mGeolocationCallback != null) {
                    mGeolocationCallback.invoke(mGeolocationOrigin, granted, false);
                }
                break;
            // No per-result handling here; whether the request is granted or denied, control falls
            // through to permissionsDone below.
            case REQUEST_EXTERNAL_STORAGE:
                break;
            case REQUESTED_AUDIOSTATE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Toast.makeText(this, "Permission Granted!", Toast.LENGTH_SHORT).show();

                } else {

                    Toast.makeText(this, "Permission Denied!", Toast.LENGTH_SHORT).show();

                }
                break;
            default:
                break;
        }

        // Runs for every request code and outcome, so the start button becomes active even after a
        // denial.
        permissionsDone();
    }

    private void conductAppPermissionChecks() {

        verifyStoragePermissions(this);
    }


    /**
     * Stays false until permissionsDone runs; it decides whether a tap on btnStart checks
     * permissions or moves on.
     */
    boolean PERMISSIONCHECK_COMPLETE;

    private View.OnClickListener btnStart_OnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (PERMISSIONCHECK_COMPLETE) {
                // After status 0 is raised to 10, LaunchScreen no longer routes here because of
                // the status; it still does while hide_welcome is false.
                if (SCANTOSPREADSHEET_STATUS==0) {
                    cSubscribe.setAppStatus(10, vc0_Startup.this);
                }
                // Only ever sets hide_welcome to true; leaving the toggle off does not clear an
                // earlier true.
                if (switchHideWelcome.isChecked()) {
                    PreferenceManager.getDefaultSharedPreferences(vc0_Startup.this).edit().putBoolean("hide_welcome", true).apply();
                }
                Intent mainIntent = new Intent(vc0_Startup.this, vc1_Main.class);
                vc0_Startup.this.startActivity(mainIntent);
                // Finishing removes this screen from the back stack, so pressing Back in vc1_Main
                // does not return here.
                vc0_Startup.this.finish();
            } else {
                // Before the check completes, every tap starts the permission check again instead
                // of leaving the screen.
                conductAppPermissionChecks();
            }
        }
    };
    Button btnStart;
    ToggleButton switchHideWelcome;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vc0_startup);

        findViewById(R.id.btnLearnV6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://scanapp.example/v6-help/"));
                startActivity(intent);
            }
        });

        cSubscribe = new cDataKeyChain();
        // Status 0 here also makes the first passing tap set status 10 through cSubscribe.
        SCANTOSPREADSHEET_STATUS = cSubscribe.getAppStatus(this);
        PERMISSIONCHECK_COMPLETE = false;
        switchHideWelcome = findViewById(R.id.swHideWelcome);
        TextView lblThankyou = findViewById(R.id.lblThankyou);
        TextView lblNotes = findViewById(R.id.lblNotes);
        TextView lblDBImportStatus = findViewById(R.id.lblDBImportStatus);

        btnStart = findViewById(R.id.btnStart);
        btnStart.setOnClickListener(btnStart_OnClick);
        // Shows the check text until permissionsDone swaps in the start text.
        btnStart.setText(getResources().getString(R.string.vc0_startCheck));
        lblDBImportStatus.setText(R.string.dbstatus1);
        // Statuses outside 0, 10, 20, 30 and 40 leave both labels at their layout text.
        switch (SCANTOSPREADSHEET_STATUS) {
            case 0:
            case 10:
                lblThankyou.setText(getResources().getString(R.string.vc0_thankyou));
                lblNotes.setText(getResources().getString(R.string.vc0_notesnew));
            break;
            case 20:
            case 30:
            case 40:
                lblThankyou.setText(getResources().getString(R.string.vc0_typurchase));
                lblNotes.setText(getResources().getString(R.string.vc0_notesfeature));
                break;
        }
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    /**
     * Checks if the app has permission to write to device storage
     * If the app does not has permission then the user will be prompted to grant permissions
     *
     * @param activity the activity that requests the permissions
     */
    public void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Only WRITE_EXTERNAL_STORAGE decides. If it is already granted, permissionsDone runs at
        // once without a dialog; otherwise the whole PERMISSIONS_STORAGE array is requested and
        // the result callback finishes the check.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        } else {
            permissionsDone();
        }
    }

    /**
     * Marks the check done and gives the button the start text and the buttonshape_go background,
     * so the next tap leaves the screen.
     */
    public void permissionsDone() {
        PERMISSIONCHECK_COMPLETE = true;
        btnStart.setText(getResources().getString(R.string.vc0_start));
        btnStart.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.buttonshape_go, null));
    }

}
