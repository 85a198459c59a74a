package com.zenvavan.modulescan.lists;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;

import com.zenvavan.modulescan.R;
import com.zenvavan.modulescan.data.Session;
import com.zenvavan.modulescan.properties.vc3_spreadsheetproperties;

/**
 * Adapter listing sheetname rows. Tapping a name opens vc3_spreadsheetproperties, and a delete
 * button shows in delete mode.
 */
public class listTemplateListAdapter extends CursorAdapter {

    private LayoutInflater cursorInflater;

    private final String TAG = "ScanToSpreadsheet";
    private final String TAG_SHORT = "Scan To SS";

    // Delete Mode... 0 = don't show; other = show
    private int bDeleteMode = 0;

    public listTemplateListAdapter(Context context, Cursor cursor, int flags) {
        // flags is the delete mode only, where non-zero means shown; CursorAdapter gets no FLAG_
        // bits from it.
        super(context, cursor, 0);
        cursorInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        bDeleteMode = flags;
    }

    /**
     * Bind the cursorInflater data with the template view.
     */
    @Override
    public void bindView(View view, final Context context, Cursor cursor) {
        // Find individual views that we want to modify in the template
        Button btnName = view.findViewById(R.id.lvSSText);

        // Get individual columns and bind
        final String sName = cursor.getString(cursor.getColumnIndex("sheetname"));
        final String sSheetID = cursor.getString(cursor.getColumnIndex("_id"));

        btnName.setText(sName);

        btnName.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The properties screen reads the tapped sheet from ACTIVE_SHEETID in the session.
                new Session(context).setValue("ACTIVE_SHEETID", sSheetID);
                Intent detailIntent = new Intent(context, vc3_spreadsheetproperties.class);

                // This uses the context given to bindView. Starting an activity from a
                // non-Activity context would require FLAG_ACTIVITY_NEW_TASK.
                context.startActivity(detailIntent);

            }
        });

        // Show delete button if in delete mode

        Button btnDelete = view.findViewById(R.id.lvSSDelete);

        btnDelete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });

        // Both branches are needed because recycled rows keep the visibility of their previous
        // item.
        if (bDeleteMode == 0){
            btnDelete.setVisibility(View.GONE);
        }
        else{
            btnDelete.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflate the cursorInflater markup in the xml cursorInflater file.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return cursorInflater.inflate(R.layout.list_main_activity_list, parent, false);
    }
}
