/*
 * Shows a read-only preview of the sheet whose id is stored in the session under ACTIVE_SHEETID,
 * using two list views that together look like one table: a header list for the column names and a
 * row list for the data. onCreate wires the column-control buttons and then calls loadRows.
 * loadRows queries the header, the sorted and capped rows and the column count, then swaps in
 * fresh adapters. columnClicked stores the chosen column in the session as ACTIVE_COLUMN and moves
 * the control panel over it. Each button reads ACTIVE_COLUMN, updates widths, alignment or sort
 * state for that column, and redraws through loadRows.
 */
package com.zenvavan.modulescan.preview;

import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zenvavan.modulescan.R;
import com.zenvavan.modulescan.data.Session;
import com.zenvavan.modulescan.data.cData;

// ==================================================================================
// VC6 PRE-REQUISITE: ACTIVE_SHEETID; ACTIVE_COLUMN
// expects: ActiveSheetID to be present in session
// ==================================================================================
public class vc6_SpreadsheetPreview extends AppCompatActivity {

    /**
     * Gates the verbose log in loadRows; onCreate overwrites it from R.bool.displaylog before the
     * first load.
     */
    boolean bDisplayLog = false;

    /**
     * Static, so it is shared by every instance of this activity; each onCreate replaces it with a
     * cData bound to the newest instance.
     */
    private static cData oData;
    /**
     * Holds the ACTIVE_SHEETID and ACTIVE_COLUMN values that loadRows and every button handler
     * read at the moment they run.
     */
    private Session session;

    private final String LOG_ID = "vc6_SpreadsheetPreview";

    private ListView listHEADER;
    /**
     * Kept between loads so the next loadRows can close the cursor this adapter was built on
     * before replacing it.
     */
    private SpreadsheetPreview_header adapterHeader;

    private ListView listROWS;
    /**
     * Paired with adapterHeader: it is created in the same loadRows call, so the cursor cleanup
     * can assume it is set whenever adapterHeader is.
     */
    private SpreadsheetPreview_rows adapterRows;



    /**
     * Sort state handed to sheetRows on every load; only the sort buttons change it, and it starts
     * at the first column, ascending.
     */
    int previewsortColumn = 0;
    int previewsortDirection = 0; // 0=a->z 1=z->a

    // Width step used when resizing a column
    int WIDTH_DELTA = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vc6_spreadsheetpreview);
        // Read before loadRows runs, so the first load already honours the flag.
        bDisplayLog = getResources().getBoolean(R.bool.displaylog);
        // Both oData and session must exist before setupButtons and loadRows, since both use them.
        oData = new cData(this);
        session = new Session(this);

        // Spreadsheet preview operates using 2 listviews - they look like 1 lol
        // HEADER + ROWS
        listHEADER = findViewById(R.id.lvdetailspreadsheetcolumnnames);
        // Both list views are looked up here; loadRows only creates the adapters.
        listROWS = findViewById(R.id.lvdetailspreadsheet);

        // The handlers read the session only when clicked, so they can be attached before any data
        // is loaded.
        setupButtons();

        // load the actual data
        this.loadRows();

    }


    // -------------------------------------------------------------------------
    // Column header clicked
    // -------------------------------------------------------------------------
    // receives the column to work on + its getAdapter positions
    public void columnClicked(int oColumn, int oXPosition, int oYPosition) {
        // Toggle rule: clicking the column that is already active flips the panel between visible
        // and gone, while any other column forces it visible. For example, with the panel open on
        // column 2, clicking 2 hides it, and clicking 3 shows it and makes 3 the active column.
        Log.i(LOG_ID, "COLUMN CLICKED HERE " + oColumn);

        // Popup menu + Position it above the column
        final View controlPanel = findViewById(R.id.columnControls);
        // Reads the previous active column before it is overwritten below; this comparison is what
        // makes a second click on the same column a toggle.
        int activeColumn = session.getValueINT("ACTIVE_COLUMN");
        if(activeColumn == oColumn) {   // Toggle panel
            if (controlPanel.getVisibility() == View.VISIBLE) {
                controlPanel.setVisibility(View.GONE);
            }
            else {
                controlPanel.setVisibility(View.VISIBLE);
            }
        }
        else {  // Make sure its visible
            controlPanel.setVisibility(View.VISIBLE);
        }
        // Stored after the comparison, so the next click compares against this column and the
        // buttons act on it.
        session.setValue("ACTIVE_COLUMN", oColumn);

        // The cast requires the panel to sit in a ConstraintLayout, otherwise a ClassCastException
        // is thrown; the passed x and y become its left and top margins.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) controlPanel.getLayoutParams();
        // Add the Y offset
        params.topMargin = oYPosition;
        // margin based on X position
        params.leftMargin = oXPosition;
        // Re-applying the params triggers a new layout so the panel actually moves.
        controlPanel.setLayoutParams(params);

    }

    public void reloadList(int sortColumn, int sortDirection){

        // loadRows takes the sort column and direction from previewsortColumn and
        // previewsortDirection, so a redraw here uses whatever those fields hold.
        this.loadRows();

    }

    private void loadRows() {

        // Both cursors are handed to the new adapters below; the previous pair is closed only when
        // the next load replaces them.
        Cursor oCursorHEADER;
        Cursor oCursorROWS;

        // Count of the columns
        int columnCount = 0;

        // The preference is stored as a string and defaults to "500" when unset. A non-numeric
        // value makes parseInt throw NumberFormatException.
        String tempPreviewLimit = PreferenceManager.getDefaultSharedPreferences(this).getString("preview_limit","500");
        int previewLimit = Integer.parseInt(tempPreviewLimit);

        // ----------------------------
        // 1. Loading HEADER
        // ----------------------------
        oData.open();
            // Load Header
            oCursorHEADER = oData.sheetColumns(session.getValue("ACTIVE_SHEETID"));

            // Load ROWS
            oCursorROWS = oData.sheetRows(session.getValue("ACTIVE_SHEETID"), previewsortColumn, previewsortDirection, previewLimit);
            // Columns Count
            columnCount = oData.maxColumn(session.getValue("ACTIVE_SHEETID"));
            // Sheet's Row Count
            oData.sheetRowCount(session.getValue("ACTIVE_SHEETID"));

        // All four queries run between a single open and close of oData, each keyed by the same
        // ACTIVE_SHEETID.
        oData.close();

        // Only logs when R.bool.displaylog is true.
        if (bDisplayLog == true)Log.w(LOG_ID, "------------- loadRows()" + "\r\n" +
                "STARTS HERE:"
        );


        // -------------------------------
        // Load adapter of header
        // -------------------------------

        // The cursors of the previous load go with the adapters they fed
        if (adapterHeader != null) { adapterHeader.getCursor().close(); adapterRows.getCursor().close(); }
        // On the first load there are no adapters, so nothing is closed; on later loads both old
        // cursors are closed just before this adapter replaces the old one.
        adapterHeader = new SpreadsheetPreview_header(vc6_SpreadsheetPreview.this, oCursorHEADER, 0);

        // Preview Header
        listHEADER.setAdapter(adapterHeader);
        // Get the listView for the rows and attach a getAdapter
        listROWS = findViewById(R.id.lvdetailspreadsheet);
        // The rows adapter receives the column count from maxColumn so it knows how many cells
        // each row has.
        adapterRows = new SpreadsheetPreview_rows(vc6_SpreadsheetPreview.this, oCursorROWS, columnCount);
        // ROW DATA
        listROWS.setAdapter(adapterRows);

    }


    // -------------------------------------------------------------------------
    // Column controls - width, alignment, sorting
    // -------------------------------------------------------------------------

    private void setupButtons() {

        // Widen
        ImageButton colWider = findViewById(R.id.btnpreview_col_wider);
        // The width buttons leave the control panel open, so the same column can be widened or
        // narrowed by repeated clicks.
        colWider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(LOG_ID, "MAKE ME WIDER!!! " + session.getValueINT("ACTIVE_COLUMN") + " W:" + v.getWidth());
                // Column Setings
                int targetColumn = session.getValueINT("ACTIVE_COLUMN");

                // Widths come back as strings, one per column index; ACTIVE_COLUMN must be a valid
                // index into this array. For example, "120" becomes "130".
                String[] columnVALUES = oData.open().sheetColumnWidths(session.getValue("ACTIVE_SHEETID"));
                // Add
                columnVALUES[targetColumn] = String.valueOf((WIDTH_DELTA + Integer.parseInt(columnVALUES[targetColumn])));


                // -----------------------------------------
                // WRITE columns back to disk
                // -----------------------------------------
                oData.setSheetWidths(session.getValue("ACTIVE_SHEETID"), columnVALUES);
                // oData is closed only after the widths are written, since the open from the line
                // above is still in use.
                oData.close();

                // Redraw
                loadRows();
            }
        });

        // Smaller
        ImageButton colSmaller = findViewById(R.id.btnpreview_col_smaller);
        // Mirrors the widen handler, but subtracts WIDTH_DELTA instead of adding it.
        colSmaller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(LOG_ID, "MAKE ME SMALLER!!! " + session.getValueINT("ACTIVE_COLUMN") + " W:" + v.getWidth());
                // Column Setings
                int targetColumn = session.getValueINT("ACTIVE_COLUMN");

                String[] columnVALUES = oData.open().sheetColumnWidths(session.getValue("ACTIVE_SHEETID"));
                // Subtract, never below 60
                int newWidth = Integer.parseInt(columnVALUES[targetColumn]) - WIDTH_DELTA;
                // Floor of 60: for example 100 becomes 90, but 65 becomes 55 and is then raised to
                // 60.
                if (newWidth < 60) newWidth = 60;
                columnVALUES[targetColumn] = String.valueOf(newWidth);


                // -----------------------------------------
                // WRITE columns back to disk
                // -----------------------------------------
                oData.setSheetWidths(session.getValue("ACTIVE_SHEETID"), columnVALUES);
                oData.close();

                // Redraw
                loadRows();
            }
        });

        // RIGHT
        ImageButton colRight = findViewById(R.id.btnpreview_r);
        // Unlike the width buttons, each alignment and sort handler hides the control panel first.
        colRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(LOG_ID, "MAKE ME RIGHT " + session.getValueINT("ACTIVE_COLUMN") + " W:" + v.getWidth());
                // Hide combo panel
                View columnCombo = findViewById(R.id.columnControls);
                columnCombo.setVisibility(View.GONE);

                // Column Setings
                String[] columnVALUES = oData.open().sheetColumnAlignment(session.getValue("ACTIVE_SHEETID"));

                // Writes 3 for the active column; the left button writes 0 and the center button
                // writes 1 into the same alignment array.
                columnVALUES[session.getValueINT("ACTIVE_COLUMN")] = String.valueOf(3);


                // -----------------------------------------
                // WRITE columns back to disk
                // -----------------------------------------
                oData.setSheetAlignments(session.getValue("ACTIVE_SHEETID"), columnVALUES);
                oData.close();

                // Redraw
                loadRows();
            }
        });

        // LEFT
        ImageButton colLeft = findViewById(R.id.btnpreview_l);
        colLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(LOG_ID, "MAKE ME LEFT " + session.getValueINT("ACTIVE_COLUMN") + " W:" + v.getWidth());
                // Hide combo panel
                View columnCombo = findViewById(R.id.columnControls);
                columnCombo.setVisibility(View.GONE);

                // Column Setings
                String[] columnVALUES = oData.open().sheetColumnAlignment(session.getValue("ACTIVE_SHEETID"));

                // Alignment value 0 is the one this left button writes.
                columnVALUES[session.getValueINT("ACTIVE_COLUMN")] = String.valueOf(0);


                // -----------------------------------------
                // WRITE columns back to disk
                // -----------------------------------------
                oData.setSheetAlignments(session.getValue("ACTIVE_SHEETID"), columnVALUES);
                oData.close();

                // Redraw
                loadRows();
            }
        });

        // CENTER
        ImageButton colCenter = findViewById(R.id.btnpreview_c);
        colCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(LOG_ID, "MAKE ME CENTER " + session.getValueINT("ACTIVE_COLUMN") + " W:" + v.getWidth());
                // Hide combo panel
                View columnCombo = findViewById(R.id.columnControls);
                columnCombo.setVisibility(View.GONE);

                // Column Setings
                String[] columnVALUES = oData.open().sheetColumnAlignment(session.getValue("ACTIVE_SHEETID"));

                // Alignment value 1 is the one this center button writes.
                columnVALUES[session.getValueINT("ACTIVE_COLUMN")] = String.valueOf(1);


                // -----------------------------------------
                // WRITE columns back to disk
                // -----------------------------------------
                oData.setSheetAlignments(session.getValue("ACTIVE_SHEETID"), columnVALUES);
                oData.close();

                // Redraw
                loadRows();
            }
        });



        // SORT ASC
        ImageButton colSortAsc = findViewById(R.id.btnpreview_sortaz);
        // Only changes the in-memory sort fields; loadRows then requests a new row cursor ordered
        // by the active column.
        colSortAsc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(LOG_ID, "SORT A->Z " + session.getValueINT("ACTIVE_COLUMN"));
                // Hide combo panel
                View columnCombo = findViewById(R.id.columnControls);
                columnCombo.setVisibility(View.GONE);

                // Column Setings
                vc6_SpreadsheetPreview.this.previewsortColumn = session.getValueINT("ACTIVE_COLUMN");
                // Direction 0 means ascending.
                vc6_SpreadsheetPreview.this.previewsortDirection = 0;

                // Redraw
                loadRows();
            }
        });

        // SORT DESC
        ImageButton colSortDesc = findViewById(R.id.btnpreview_sort_zeda);
        colSortDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(LOG_ID, "SORT Z->A " + session.getValueINT("ACTIVE_COLUMN"));
                // Hide combo panel
                View columnCombo = findViewById(R.id.columnControls);
                columnCombo.setVisibility(View.GONE);

                // Column Setings
                vc6_SpreadsheetPreview.this.previewsortColumn = session.getValueINT("ACTIVE_COLUMN");
                // Direction 1 means descending; the column stays whatever ACTIVE_COLUMN holds at
                // click time.
                vc6_SpreadsheetPreview.this.previewsortDirection = 1;

                // Redraw
                loadRows();
            }
        });

    }

}
