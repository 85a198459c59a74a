/*
 * Adapts each cursor row into a sheet row. bindView shows the sheet name, adds a check mark when
 * the row has a non-empty dateuploaded, and shows or hides the delete button. The delete mode is
 * fixed when the adapter is built.
 */
package com.zenvavan.modulescan.lists;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.zenvavan.modulescan.R;

public class listSpreadsheetItems extends CursorAdapter {
    private LayoutInflater cursorInflater;

    // Delete Mode... 0 = don't show; other = show
    private int bDeleteMode = 0;

    public listSpreadsheetItems(Context context, Cursor cursor, int flags) {
        super(context, cursor, 0);
        cursorInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The flags value is kept only as the delete mode, and CursorAdapter gets 0 instead; any
        // non-zero value shows the delete button.
        bDeleteMode = flags;
    }

    /**
     * Inflate the cursorInflater markup in the xml cursorInflater file.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return cursorInflater.inflate(R.layout.list_spreadsheetitem, parent, false);
    }

    /**
     * Bind the cursorInflater data with the template view.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Get individual columns and bind
        TextView temp_name = view.findViewById(R.id.lvTemplateName);

        // sheetname and dateuploaded must both exist, or getColumnIndexOrThrow throws
        // IllegalArgumentException.
        String sName = cursor.getString(cursor.getColumnIndexOrThrow("sheetname"));
        String sDateUpdated = cursor.getString(cursor.getColumnIndexOrThrow("dateuploaded"));
        String sListID = cursor.getString(cursor.getColumnIndex("_id"));

        // For example, the name "Stock" with any non-empty dateuploaded shows as "Stock✔"; a null
        // or empty value leaves "Stock".
        if ((sDateUpdated != null) && (sDateUpdated.length() > 0)) {
            // We want the real right check! Unicode U+2714.
            sName = sName + "\u2714";
        }

        temp_name.setText(sName);

        Button btnDelete = view.findViewById(R.id.lvSSDelete);

        btnDelete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });

        // Visibility is set in both branches on every bind, because a reused row view keeps
        // whatever its previous row set.
        if (bDeleteMode == 0){
            btnDelete.setVisibility(View.GONE);
        }
        else{
            btnDelete.setVisibility(View.VISIBLE);
        }
    }
}
