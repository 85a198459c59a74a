/*
 * Lists the column properties of the sheet whose id is stored in the session under ACTIVE_SHEETID.
 * onCreate copies that id into mSheetID. On every resume, reloadDetail builds a columnsController
 * for that sheet and sets it on the RecyclerView.
 */
package com.zenvavan.modulescan.properties;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvavan.modulescan.R;
import com.zenvavan.modulescan.data.Session;
import com.zenvavan.modulescan.properties.controllers.columnsController;

// ==================================================================================
// VC4 PRE-REQUISITE:
// expects: ACTIVE_SHEETID present
// ==================================================================================
public class vc4_columnproperties extends AppCompatActivity {

    /**
     * Defaults to false and is set from R.bool.displaylog in onCreate.
     */
    boolean bDisplayLog;
    String LOG_ID = "vc4";

    RecyclerView tblColumnProperties;
    /**
     * Replaced by a new instance on every resume.
     */
    columnsController adapter;

    // Current Sheet
    private static String mSheetID;

    // ---------------------------------------------------------------------
    // Composition sequence
    // 1. onCreate()             GET ID
    // 2. onResume()             >>> reloadDetail()
    // 3. reloadDetail()         >>> attach adapter
    // ---------------------------------------------------------------------
    @Override
    protected void onResume() {
        // Runs after onCreate has stored mSheetID, so the adapter is always built with the id read
        // at creation.
        this.reloadDetail();
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vc4_column_properties);

        // -------------------------
        // CLOSE BUTTON
        // -------------------------
        ImageButton closebutton = (ImageButton) findViewById(R.id.btnCloseVC4);
        // finish closes this screen and returns to the previous one.
        closebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // -------------------------================
        // Get LogControl from RESOURCES
        // -------------------------================
        bDisplayLog = getResources().getBoolean(R.bool.displaylog);

        // -------------------------================
        // Get Active Sheet from SESSION
        // -------------------------================
        Session session = new Session(this);
        // mSheetID is static, so it is shared by all instances of this activity; each onCreate
        // overwrites it with the current session value.
        mSheetID = session.getValue("ACTIVE_SHEETID");


        // -------------------------------------------
        // Activating the List View + Attaching Adapter
        // -------------------------------------------
        tblColumnProperties = (RecyclerView) findViewById(R.id.rvColumnProperties);
        // -------------------------------------------
        // Step 1)***** Needs LayoutManager to Initialize
        // -------------------------------------------
        tblColumnProperties.setLayoutManager(new LinearLayoutManager(this));

        // -------------------------------------------
        // Step 2) Event when activity is created
        // -------------------------------------------
        //    RESIZE Cycle: ON_CREATE > ON_RESUME > COMPLETE(SIZE)
        // -------------------------------------------
        tblColumnProperties.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // When layout is completely SIZED
            @Override
            public void onGlobalLayout() {
                // only needed once
                tblColumnProperties.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // The listener removes itself on the first layout pass, so this log fires once per
                // onCreate.
                if (bDisplayLog)Log.i(LOG_ID, "<<< onGlobalLayout");

            }   // END: global layout   << LISTENERS
        });     // END: set   >>> layout listener


    }

    private void reloadDetail() {
        // Gated by bDisplayLog, which onCreate has already set by the time the first resume
        // reaches this method.
        if (bDisplayLog)Log.i(LOG_ID, "--- reloadDetail()");

        //	---------------------
        //	details Adapter
        //	---------------------
        adapter = new columnsController(vc4_columnproperties.this, mSheetID);
        // The adapter is built for mSheetID; this observer only logs when the adapter reports a
        // change.
        adapter.registerAdapterDataObserver(
                new RecyclerView.AdapterDataObserver() {
                    @Override public void onChanged() {
                        super.onChanged();
                        Log.i("changed", "was changed...");
                    }
                }
        );

        // Setting the adapter replaces the one from the previous resume.
        tblColumnProperties.setAdapter(adapter);

    }

}
