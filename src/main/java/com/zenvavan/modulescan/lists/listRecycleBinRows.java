/*
 * Adapts each cursor row into one list row, showing the row's val1 value as text. newView inflates
 * the row layout, and the list reuses it for later rows, so bindView alone sets the text.
 */
package com.zenvavan.modulescan.lists;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.zenvavan.modulescan.R;

public class listRecycleBinRows extends CursorAdapter {
    private LayoutInflater cursorInflater;

    public listRecycleBinRows(Context context, Cursor cursor) {
        // Flags of 0 turn off auto-requery and the content observer, so the caller must swap in a
        // new cursor to see data changes.
        super(context, cursor, 0);
        cursorInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Inflate the cursorInflater markup in the xml cursorInflater file.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return cursorInflater.inflate(R.layout.list_templateitem, parent, false);
    }

    /**
     * Bind the cursorInflater data with the template view.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Get individual columns and bind
        TextView temp_name = view.findViewById(R.id.lvTemplateName);

            // The cursor must include val1, or getColumnIndexOrThrow throws
            // IllegalArgumentException; a null val1 shows as empty text.
            final String sName = cursor.getString(cursor.getColumnIndexOrThrow("val1"));
            final String sListID = cursor.getString(cursor.getColumnIndex("_id"));

            temp_name.setText(sName);
    }
}
