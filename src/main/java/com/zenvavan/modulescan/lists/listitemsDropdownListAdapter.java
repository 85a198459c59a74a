package com.zenvavan.modulescan.lists;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;

import com.zenvavan.modulescan.R;

/**
 * Adapter for the items of a list. Each row shows displayvalue and exportvalue as buttons, plus a
 * delete button in delete mode.
 */
public class listitemsDropdownListAdapter extends CursorAdapter {
    private LayoutInflater cursorInflater;
    private final String TAG = "MS_LISTS";
    private final String TAG_SHORT = "ScanToSS";

    private int bDeleteMode = 0;

    public listitemsDropdownListAdapter(Context context, Cursor cursor, int flags) {
        super(context, cursor, 0);
        cursorInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // flags is kept as the delete mode only, not passed to CursorAdapter as its FLAG_ bits.
        // Any non-zero value shows the button.
        bDeleteMode = flags;
    }

    /**
     * Bind the cursorInflater data with the template view.
     */
    @Override
    public void bindView(View view, final Context context, Cursor cursor) {
        // Find individual views that we want to modify in the template
        Button btnDisplay = view.findViewById(R.id.lvItemText);
        Button btnExport = view.findViewById(R.id.lvItemExportValue);

        // Get individual columns and bind
        final String sListItemID = cursor.getString(cursor.getColumnIndex("_id"));
        final String sDisplay = cursor.getString(cursor.getColumnIndex("displayvalue"));
        final String sListID = cursor.getString(cursor.getColumnIndex("listid"));
        // The cursor must supply _id, displayvalue, listid and exportvalue. getColumnIndex returns
        // -1 rather than throwing when one is absent.
        final String sExport = cursor.getString(cursor.getColumnIndex("exportvalue"));

        btnDisplay.setText(sDisplay);

        btnDisplay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });

        btnExport.setText(sExport);

        btnExport.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });

        Button btnDelete = view.findViewById(R.id.lvItemDelete);

        btnDelete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the two buttons set on the builder below can report here.
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                //Yes button clicked


                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                break;
                        }
                    }
                };

                // A new dialog is built on each tap, using the context from bindView, which must
                // be an Activity context for show() to work.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("Are you sure you want to delete this list item?").setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show();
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
        // attachToRoot is false because the ListView adds the row itself.
        return cursorInflater.inflate(R.layout.list_dropdownlistitems, parent, false);
    }
}
