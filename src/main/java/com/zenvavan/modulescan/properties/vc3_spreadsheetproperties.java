/*
 * Shows the properties of the sheet whose id is stored in the session under ACTIVE_SHEETID, using
 * a RecyclerView backed by sheetController. onCreate sets the title from the sheet's type. onPause
 * drops the adapter, and onResume builds a new one through reloadDetail. openColumn moves on to
 * the column properties screen, which reads the same session value.
 */
package com.zenvavan.modulescan.properties;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvavan.modulescan.R;
import com.zenvavan.modulescan.data.Session;
import com.zenvavan.modulescan.data.cData;
import com.zenvavan.modulescan.properties.controllers.sheetController;

// ==================================================================================
// VC3 PRE-REQUISITE:
// expects: ACTIVE_SHEETID present
// ==================================================================================
public class vc3_spreadsheetproperties extends AppCompatActivity {

    /**
     * Defaults to false and is set from R.bool.displaylog in onCreate.
     */
    boolean bDisplayLog;
    String LOG_ID = "vc3";

    RecyclerView tblSheetProperties;
    sheetController adapter;

    // ---------------------------------------------------------------------
    // Composition sequence
    // 1. onCreate()
    // 2. onResume()             >>> reloadDetail()
    // 3. reloadDetail()         >>> attach adapter
    // ---------------------------------------------------------------------
    @Override
    protected void onPause() {
        // Drops the adapter reference while paused; onResume always creates a new one before the
        // list is shown again.
        adapter = null;
        super.onPause();
    }
    @Override
    protected void onResume() {
        // reloadDetail runs before super.onResume, both on first show and on every return, for
        // example after the column screen closes.
        this.reloadDetail();
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vc3_spreadsheetproperties);

        // -------------------------
        // CLOSE BUTTON
        // -------------------------
        ImageButton closebutton = (ImageButton) findViewById(R.id.btnCloseVC3);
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

        // Used only for the sheet-type lookup that sets the title below.
        Session session = new Session(vc3_spreadsheetproperties.this);

        // -------------------------------------------
        // Activating the List View + Attaching Adapter
        // -------------------------------------------
        tblSheetProperties = (RecyclerView) findViewById(R.id.rvSheetProperties);
        // -------------------------------------------
        // Step 1)***** Needs LayoutManager to Initialize
        // -------------------------------------------
        tblSheetProperties.setLayoutManager(new LinearLayoutManager(this));

        // -------------------------------------------
        // Step 2) Event when activity is created
        // -------------------------------------------
        //    RESIZE Cycle: ON_CREATE > ON_RESUME > COMPLETE(SIZE)
        // -------------------------------------------
        tblSheetProperties.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // When layout is completely SIZED
            @Override
            public void onGlobalLayout() {
                // only needed once
                tblSheetProperties.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // The listener removes itself on the first layout pass, so this log fires once per
                // onCreate.
                if (bDisplayLog)Log.i(LOG_ID, "<<< onGlobalLayout");

            }   // END: global layout   << LISTENERS
        });     // END: set   >>> layout listener

        // -------------------------------------------
        // CUSTOM TITLE BAR
        // -------------------------------------------
        // Title depends on the sheet type
        cData odb = new cData(this);
        // sheetType picks the title: 1, 2 and 3 have their own captions, and any other value keeps
        // "Spreadsheet Properties". For example, type 2 gives "Lookup sheet".
        int sheetType = odb.open().sheetType(session.getValue("ACTIVE_SHEETID"));
        odb.close();
        String titleCaption = "Spreadsheet Properties";
        switch(sheetType){
            case 1: titleCaption = "Template Properties"; break;
            case 2: titleCaption = "Lookup sheet"; break;
            case 3: titleCaption = "Search Properties"; break;
        }
        ((TextView) findViewById(R.id.textView9sp)).setText(titleCaption);
    }



    private void reloadDetail() {
        // Each call builds a new sheetController; this list has no other refresh path.
        if (bDisplayLog)Log.i(LOG_ID, "--- reloadDetail()");

        //	---------------------
        //	details Adapter
        //	---------------------
        adapter = new sheetController(vc3_spreadsheetproperties.this);
        // This observer only logs when the adapter reports a change.
        adapter.registerAdapterDataObserver(
                new RecyclerView.AdapterDataObserver() {
                    @Override public void onChanged() {
                        super.onChanged();
                        Log.i("changed", "was changed...");
                    }
                }
        );

        // Setting the adapter replaces the previous one on the list.
        tblSheetProperties.setAdapter(adapter);

    }

    // -------------------------------------------------
    // OPEN: vc4 COLUMN PROPERTIES
    // -> vc4
    // -------------------------------------------------
    public void openColumn() {
        // vc4_columnproperties takes its sheet id from the session, so ACTIVE_SHEETID must still
        // be set when this is called.
        startActivity(new Intent(vc3_spreadsheetproperties.this, vc4_columnproperties.class));
    }
}
