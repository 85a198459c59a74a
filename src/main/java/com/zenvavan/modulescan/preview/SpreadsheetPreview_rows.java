/*
 * Binds one spreadsheet row per cursor position into the preview list. Each value cell is sized
 * and aligned from the active sheet's stored widths and alignments. Clicking any value highlights
 * the row and opens a dialog to edit the row, send it to the recycle bin, or cancel. Edit stores
 * the row id in the session and loads the row's values; delete moves the row to the recycle bin
 * through the data helper and has the host reload its list. The host, vc2_Detail or
 * vc6_SpreadsheetPreview, is recognised by class name in bindView and called back through a cast.
 */
package com.zenvavan.modulescan.preview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.zenvavan.modulescan.R;
import com.zenvavan.modulescan.data.Session;
import com.zenvavan.modulescan.data.SessionRowValues;
import com.zenvavan.modulescan.data.cData;
import com.zenvavan.modulescan.detail.vc2_Detail;

public class SpreadsheetPreview_rows extends CursorAdapter {
    private LayoutInflater cursorInflater;
    private Context mContext;

    /**
     * Shared by every row this adapter binds, so its slots point at the views of whichever row was
     * bound or clicked most recently.
     */
    TextView[] colValues = new TextView[31];

    int maxColumn;
    int CALLING_ACTVITY;        // which activity made the call?
    /**
     * Both arrays are indexed by cursor column number and hold strings that are parsed as ints:
     * widths in pixels and alignment codes 0, 1 or 2.
     */
    String[] colWidths;
    String[] colAlignments;

    // Default constructor of the class
    public SpreadsheetPreview_rows(Context context, Cursor c, int flags)  {
        // 0 goes to CursorAdapter instead of flags, because flags is reused below.
        super(context, c, 0);
        cursorInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;  // used to pass context to a sub function
        maxColumn = flags; // flags carries the column count here, not CursorAdapter's FLAG_ bits

        cData oData = new cData(context);
        oData.open();
        // Loaded once for the sheet active at construction, the same width source the header
        // adapter uses, so the cells line up with the captions.
        String SheetUUID = new Session(context).getValue("ACTIVE_SHEETID");
        colWidths = oData.sheetColumnWidths(SheetUUID);
        colAlignments = oData.sheetColumnAlignment(SheetUUID);
        oData.close();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return cursorInflater.inflate(R.layout.spreadsheet_previewrow, parent, false);
    }

    @Override
    public void bindView(final View view, final Context context, Cursor cursor) {
        TextView tRow = view.findViewById(R.id.txtrRow);
        TextView tDt = view.findViewById(R.id.txtrDT);

        // The cursor must include an _id column; its value identifies the row in every dialog
        // action below.
        final String rowID = cursor.getString(cursor.getColumnIndex("_id"));
        // check which activity is using this
        if (context.getClass().getSimpleName().equals("vc2_Detail"))
            CALLING_ACTVITY = 1;
        if (context.getClass().getSimpleName().equals("vc6_SpreadsheetPreview"))
            CALLING_ACTVITY = 2;

        int position = cursor.getPosition(); // position starts at 0, while row starts at 1
        tRow.setText(Integer.toString(position + 1));

        // Unlike the header, every column after column 0 is shown, even one with a null value.
        for (int i = 1; i < cursor.getColumnCount(); i++) {
            final int column = i;
            String iColumn = "txtPreviewRowCol" + String.valueOf(column);
            int IDColumn = context.getResources().getIdentifier(iColumn, "id", context.getPackageName());
            colValues[i - 1] = view.findViewById(IDColumn);

            String cVal = cursor.getString(column);

            // A width or alignment string that is not numeric throws NumberFormatException and
            // stops the bind.
            int width = Integer.parseInt(colWidths[column]);
            int alignment = Integer.parseInt(colAlignments[column]);
            ViewGroup.LayoutParams params = colValues[i - 1].getLayoutParams();
            params.width = width;
            colValues[i - 1].setLayoutParams(params);

            colValues[i - 1].setVisibility(View.VISIBLE);
            colValues[i - 1].setText(cVal);
            // Codes map 0 to start, 1 to center and 2 to end; any other number is passed to
            // setTextAlignment unchanged.
            switch(alignment){
                case 0: alignment = View.TEXT_ALIGNMENT_TEXT_START; break;
                case 1: alignment = View.TEXT_ALIGNMENT_CENTER; break;
                case 2: alignment = View.TEXT_ALIGNMENT_TEXT_END; break;
            }
            colValues[i - 1].setTextAlignment(alignment);

            // column click listener
            colValues[i - 1].setOnClickListener(new View.OnClickListener() {

                public void onClick(final View v) {
                    Log.i("PREVIEW", "selected row: " + rowID);
                    // Hides the host's columnControls view before the row dialog opens; with any
                    // other host nothing is hidden.
                    switch(CALLING_ACTVITY) {
                        case 1: // called from Detail
                            ((vc2_Detail)context).findViewById(R.id.columnControls).setVisibility(View.GONE);
                            break;
                        case 2: // called from vc6 Spreadhseet Preview
                            ((vc6_SpreadsheetPreview)context).findViewById(R.id.columnControls).setVisibility(View.GONE);
                            break;
                    }
                    // highlight all values of the selected row
                    for (int i = 1; i <= 20; i++) {
                        String iColumn = "txtPreviewRowCol" + String.valueOf(i);
                        int IDColumn = context.getResources().getIdentifier(iColumn, "id", context.getPackageName());
                        colValues[i - 1] = view.findViewById(IDColumn);
                        colValues[i - 1].setBackgroundColor(context.getColor(R.color.colorScanToSpreadsheetBlue));
                    }

                    AlertDialog.Builder builder = new
                            AlertDialog.Builder(v.getContext());
                    builder.setTitle("Edit or delete this row?");

                    builder.setPositiveButton("EDIT", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The row id is stored as ACTIVE_ROWID and the row values loaded for
                            // both callers: Detail reloads, the preview closes and Detail reloads
                            // on its return. The highlight is left in place.
                            new Session(context).setValue("ACTIVE_ROWID", rowID);
                            switch(CALLING_ACTVITY) {
                                case 1: // called from Detail
                                    // move the values of values in the row to the Detail screen
                                    new SessionRowValues(context).loadRowValues(rowID);
                                    ((vc2_Detail) context).reloadDetail();
                                    break;
                                case 2: // called from vc6 Spreadhseet Preview
                                    new SessionRowValues(context).loadRowValues(rowID);
                                    ((vc6_SpreadsheetPreview) context).finish();
                                    break;
                            }
                        }
                    });

                    // The row goes to the recycle bin through sendRowToRecycleBin, and the host
                    // then reloads its list with reloadList(1, 1).
                    builder.setNeutralButton("Recycle bin row DELETE", new
                            DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    cData oData = new cData(context);
                                    oData.open();
                                    oData.sendRowToRecycleBin(rowID);
                                    oData.close();
                                    switch(CALLING_ACTVITY) {
                                        case 1: // called from Detail
                                            ((vc2_Detail)context).reloadList(1, 1);
                                            break;
                                        case 2: // called from vc6 Spreadhseet Preview
                                            ((vc6_SpreadsheetPreview)context).reloadList(1, 1);
                                            break;
                                    }
                                    // The dialog closes after the host list has been reloaded.
                                    dialog.cancel();
                                }
                            });

                    builder.setNegativeButton("Cancel", new
                            DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Canceled.
                                    // ROW
                                    tRow.setBackgroundColor(Color.WHITE);

                                    // FIELD VALUES
                                    String iColumn;
                                    int IDColumn;
                                    // Clears the highlight from the same 20 cells that the click
                                    // coloured.
                                    for (int i = 1; i <= 20; i++) {
                                        iColumn = "txtPreviewRowCol" + String.valueOf(i);
                                        IDColumn = context.getResources().getIdentifier(iColumn, "id", context.getPackageName());
                                        colValues[i - 1] = view.findViewById(IDColumn);
                                        colValues[i - 1].setBackgroundColor(Color.WHITE);
                                    }
                                    dialog.cancel();
                                }
                            });
                    builder.show();
                }
            });
        }
}

    // reset the row TextViews to it's default background
    private void resetRow(TextView btnDelete, TextView btnEdit, TextView tRow, View view){
        // Resets the two button views, the row number and the 20 value cells to white; mContext
        // supplies the resource lookup because no context is passed in.
        btnDelete.setBackgroundColor(Color.WHITE);
        btnEdit.setBackgroundColor(Color.WHITE);
        tRow.setBackgroundColor(Color.WHITE);

        String iColumn;
        int IDColumn;
        for (int i = 1; i <= 20; i++) {
            iColumn = "txtPreviewRowCol" + String.valueOf(i);
            IDColumn = mContext.getResources().getIdentifier(iColumn, "id", mContext.getPackageName());
            colValues[i - 1] = view.findViewById(IDColumn);
            colValues[i - 1].setBackgroundColor(Color.WHITE);
        }
    }
}
