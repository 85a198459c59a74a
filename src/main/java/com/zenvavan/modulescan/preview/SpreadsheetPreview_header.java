/*
 * Binds the header row of the spreadsheet preview from a cursor whose columns after column 0 hold
 * the column captions. A caption is shown with the sheet's stored width only when its text is
 * non-empty; an empty caption is hidden. The widths are loaded once in the constructor from the
 * data helper, for the session's active sheet. Clicking a caption turns it blue and reports the
 * column, its screen X and its height to whichever of two activities hosts the adapter.
 */
package com.zenvavan.modulescan.preview;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.zenvavan.modulescan.R;
import com.zenvavan.modulescan.data.Session;
import com.zenvavan.modulescan.data.cData;
import com.zenvavan.modulescan.detail.vc2_Detail;

public class SpreadsheetPreview_header extends CursorAdapter {
    private LayoutInflater cursorInflater;
    /**
     * Holds 31 captions, the 30 columns and the date: the cursor's columns after column 0, which is
     * skipped.
     */
    TextView[] colCaptions = new TextView[31];

    /**
     * Set in bindView from the host class name: 1 for vc2_Detail and 2 for vc6_SpreadsheetPreview.
     * Any other host leaves it at 0, and then a click only changes the background.
     */
    int CALLING_ACTVITY;        // which activity made the call?
    /**
     * Indexed by cursor column number, not by caption slot, so entry 0 is not read here; each
     * entry used must parse as an int pixel width.
     */
    String[] colWidths;
    boolean bDisplayLog = false;

    public SpreadsheetPreview_header(Context context, Cursor c, int flags) {
        super(context, c, flags);

        // This boolean resource switches on the verbose newView and bindView logging.
        bDisplayLog = context.getResources().getBoolean(R.bool.displaylog);

        cursorInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        cData oData = new cData(context);
        oData.open();
        // Widths are read once, so a change of active sheet after construction is not reflected.
        colWidths = oData.sheetColumnWidths(new Session(context).getValue("ACTIVE_SHEETID"));
        oData.close();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        if (bDisplayLog)
            Log.w("HEADER", "---newView()");
        return cursorInflater.inflate(R.layout.spreadsheet_previewheader, parent, false);
    }

    @Override
    public void bindView(View view, final Context context, Cursor cursor) {
        if (bDisplayLog)
            Log.w("HEADER", "---bindView()");
        boolean bVisColumn = false;
        // check which activity is using this
        if (context.getClass().getSimpleName().equals("vc2_Detail"))
            CALLING_ACTVITY = 1;
        if (context.getClass().getSimpleName().equals("vc6_SpreadsheetPreview"))
            CALLING_ACTVITY = 2;

        // Cursor column i maps to view id txtPreviewCol<i> and to caption slot i - 1; e.g. column
        // 3 uses txtPreviewCol3 and colCaptions[2].
        for (int i = 1; i < cursor.getColumnCount(); i++) {
            final int column = i;
            String iColumn = "txtPreviewCol" + String.valueOf(column);
            int IDColumn = context.getResources().getIdentifier(iColumn, "id", context.getPackageName());
            colCaptions[i - 1] = view.findViewById(IDColumn);

            // This class-name check is separate from CALLING_ACTVITY; it hides the LAT and LONG
            // captions on every pass of the loop.
            if (context.getClass().getSimpleName().equals("SpreadsheetDetail")) {
                // hide these two columns (retain variables in case I want to use LAT/LONG)
                view.findViewById(R.id.txthLAT).setVisibility(View.GONE);
                view.findViewById(R.id.txthLONG).setVisibility(View.GONE);
            }

            String cVal = cursor.getString(column);
            if (bDisplayLog)
                Log.w("HEADER", "---bindView() " + iColumn + " |" + cVal);

            // A null or empty caption hides the column, which is how unused columns drop out of
            // the header.
            if (cVal != null && !cVal.isEmpty() && cVal.length() > 0) {
                bVisColumn = true;
            } else {
                bVisColumn = false;
            }

            if (bVisColumn) {
                if (bDisplayLog)
                    Log.w("HEADER", "COLUMN " + column + " " + (i - 1) + " VISIBLE:" + cVal);
                // The width goes through the caption's existing layout params, and the row adapter
                // sizes its cells from the same width list.
                int width = Integer.parseInt(colWidths[column]);
                ViewGroup.LayoutParams params = colCaptions[i - 1].getLayoutParams();
                params.width = width;
                colCaptions[i - 1].setLayoutParams(params);

                colCaptions[i - 1].setVisibility(View.VISIBLE);
                colCaptions[i - 1].setText(cVal);

                // Column click listener
                colCaptions[i - 1].setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        int[] location = new int[2];
                        //get the location of the view
                        v.getLocationOnScreen(location);
                        // The second value is replaced by the caption height, so the callee
                        // receives screen X and the height rather than screen Y.
                        location[1] = v.getHeight();
                        Log.d(" columnClicked X   Y", location[0] + " " + location[1]);

                        // just to make it clear to use what is clicked, make the background blue
                        v.setBackgroundColor(context.getColor(R.color.colorScanToSpreadsheetBlue));

                        // Casting to the host lets columnClicked receive the 1-based cursor column
                        // number.
                        switch(CALLING_ACTVITY) {
                            case 1: // called from Detail
                                ((vc2_Detail)context).columnClicked(column, location[0], location[1]);
                                break;
                            case 2: // called from vc6 Spreadhseet Preview
                                ((vc6_SpreadsheetPreview)context).columnClicked(column, location[0], location[1]);
                                break;
                        }
                    }
                });
            } else {
                colCaptions[i - 1].setVisibility(View.GONE);
            } // visible check based on what value is in the column name
        }
    }
} // extends CursorAdapter
