/*
 * Shows the app's properties in a RecyclerView whose adapter, propertiesController, is rebuilt by
 * reloadDetail on every onResume. Several public actions open follow-on screens or change stored
 * state. openSupportTicket and openCloud read the device id from the appdevice table and open
 * vc_browser with a URL built on the base URL from string resources. resetFileUpload clears upload
 * state through cData, reloads the list and confirms the reset in a dialog. openAllSettings
 * launches the settings screen.
 */
package com.zenvavan.modulescan.properties;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvavan.modulescan.R;
import com.zenvavan.modulescan.browser.vc_browser;
import com.zenvavan.modulescan.data.cData;
import com.zenvavan.modulescan.properties.controllers.propertiesController;

public class vc110_app_properties extends AppCompatActivity {

    /**
     * Set from R.bool.displaylog in onCreate and used to gate the lifecycle logs.
     */
    boolean bDisplayLog = false;
    String LOG_ID = "vc110";

    RecyclerView tblAppProperties;
    /**
     * Replaced by a new instance on every reloadDetail call.
     */
    propertiesController adapter;

    // ---------------------------------------------------------------------
    // Composition sequence
    // 1. onCreate()
    // 2. onResume()             >>> reloadDetail()
    // 3. reloadDetail()         >>> attach adapter
    // ---------------------------------------------------------------------
    @Override
    protected void onResume() {
        // onResume runs after onCreate and again on every return to this screen, so the list is
        // rebuilt each time the screen comes back, for example after leaving the settings screen.
        this.reloadDetail();
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vc110_app_properties);

        // -------------------------
        // CLOSE BUTTON
        // -------------------------
        ImageButton closebutton = (ImageButton) findViewById(R.id.btnCloseVC110);
        // finish closes this screen and returns to the previous one.
        closebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // -------------------------================
        // >>> Get LogControl from RESOURCES
        // -------------------------================
        bDisplayLog = getResources().getBoolean(R.bool.displaylog);

        // -------------------------------------------
        // Activating the List View + Attaching Adapter
        // -------------------------------------------
        tblAppProperties = (RecyclerView) findViewById(R.id.rvAppProperties);
        // -------------------------------------------
        // Step 1)***** Needs LayoutManager to Initialize
        // -------------------------------------------
        tblAppProperties.setLayoutManager(new LinearLayoutManager(this));

        // -------------------------------------------
        // Step 2) Event when activity is created
        // -------------------------------------------
        //    RESIZE Cycle: ON_CREATE > ON_RESUME > COMPLETE(SIZE)
        // -------------------------------------------
        tblAppProperties.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // When layout is completely SIZED
            @Override
            public void onGlobalLayout() {
                // only needed once
                tblAppProperties.getViewTreeObserver().removeOnGlobalLayoutListener(this);


                // The listener removes itself on the first layout pass, so this log fires once per
                // onCreate.
                if (bDisplayLog == true)Log.i(LOG_ID, "<<< onGlobalLayout");

            }   // END: global layout   << LISTENERS
        });     // END: set   >>> layout listener





    }

    private void reloadDetail() {
        if (bDisplayLog == true)Log.i(LOG_ID, "--- reloadDetail()");

        //	---------------------
        //	details Adapter
        //	---------------------
        adapter = new propertiesController(vc110_app_properties.this);
        // This observer only logs when the adapter reports a change.
        adapter.registerAdapterDataObserver(
            new RecyclerView.AdapterDataObserver() {
                @Override public void onChanged() {
                    super.onChanged();
                    Log.i("changed", "was changed...");
                }
            }
        );

        // Setting the adapter replaces the one from the previous resume.
        tblAppProperties.setAdapter(adapter);

    }


    // -------------------------------------------------
    // OPEN SUPPORT TICKET
    // -------------------------------------------------
    public void openSupportTicket() {
        // DeviceID
        cData odb = new cData(this);
        // The database is opened only for this single query and closed at once.
        String deviceID = odb.open().getValue("SELECT deviceid FROM appdevice;");
        odb.close();
        // URL
        String supportURL = String.format("%1s/support/newticket_app.aspx?deviceid=%2s",
                getResources().getString(R.string.scantossURL),
                deviceID
        );
        // -----------------------------
        // Open interface
        // -----------------------------
        Intent supportIntent = new Intent(this, vc_browser.class);
        // vc_browser receives the page to load under the "url" extra.
        supportIntent.putExtra("url", supportURL);
        startActivity(supportIntent);



    }

    public void openCloud() {
        // DeviceID
        cData odb = new cData(this);
        // Same device-id lookup as openSupportTicket; only the path of the built URL differs.
        String deviceID = odb.open().getValue("SELECT deviceid FROM appdevice;");
        odb.close();
        // URL
        String cloudURL = String.format("%1s/welcome?deviceid=%2s",
                getResources().getString(R.string.scantossURL),
                deviceID
        );
        // -----------------------------
        // Open interface
        // -----------------------------
        Intent cloudIntent = new Intent(this, vc_browser.class);
        cloudIntent.putExtra("url", cloudURL);
        startActivity(cloudIntent);



    }

    // -------------------------------------------------
    // RESET FILE UPLOAD
    // -------------------------------------------------
    public void resetFileUpload() {
        // ------------------------
        // Reset File Upload
        // ------------------------
        cData gDatabase = new cData(this);
        // Open, reset and close happen before reloadDetail, so the rebuilt list shows the reset
        // state.
        gDatabase.open();
            gDatabase.fileuploadReset();
        gDatabase.close();
        reloadDetail();

        //Confirmation of reset
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be dismissed by tapping outside; only OK closes it.
        builder.setTitle("Module scan")
                .setMessage("Reset complete")
                .setCancelable(false)
                .setNegativeButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();


    }


    // -------------------------------------------------
    // OPEN ALL SETTINGS
    // -------------------------------------------------
    public void openAllSettings() {

        // -----------------------------
        // Open interface
        // -----------------------------
        Intent settingsIntent = new Intent(this, vc110_SettingsActivity.class);
        // Launches vc110_SettingsActivity for the full settings list.
        startActivity(settingsIntent);

    }

}
