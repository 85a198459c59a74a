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
 * Cursor adapter for lists: each row shows the listname column plus a delete button that appears
 * only in delete mode.
 */
public class listDropdownListAdapter extends CursorAdapter {
    private LayoutInflater cursorInflater;
    private final String TAG = "MS_LISTS";
    private final String TAG_SHORT = "ScanToSS";

    private int bDeleteMode = 0;

    public listDropdownListAdapter(Context context, Cursor cursor, int flags) {
        super(context, cursor, 0);
        cursorInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // flags is kept as the delete mode only, not passed to CursorAdapter as its FLAG_ bits.
        // Any non-zero value shows the delete button.
        bDeleteMode = flags;
    }

    /**
     * Bind the cursorInflater data with the template view.
     */
    @Override
    public void bindView(View view, final Context context, Cursor cursor) {
        // Find individual views that we want to modify in the template
        Button btnName = view.findViewById(R.id.lvDDText);

        // Get individual columns and bind
        final String sName = cursor.getString(cursor.getColumnIndex("listname"));
        final String sListID = cursor.getString(cursor.getColumnIndex("_id"));

        // The cursor must supply listname and _id. getColumnIndex returns -1 rather than throwing
        // when a column is absent.
        btnName.setText(sName);

        btnName.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });

        Button btnDelete = view.findViewById(R.id.lvDDDelete);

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

                // The dialog is built on the context handed to bindView, which must be an Activity
                // context for show() to display it.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("Deleting a list deletes all ITEMS! Are you sure you want to delete this list?").setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show();
            }
        });

        // Both branches are needed because recycled rows keep the visibility of the item they last
        // showed. GONE also frees the button's space.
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
        return cursorInflater.inflate(R.layout.list_dropdownlists, parent, false);
    }
}
