package com.zenvavan.modulescan.lists;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.zenvavan.modulescan.R;
import com.zenvavan.modulescan.data.Session;

/**
 * Single-choice adapter: tapping a template's name highlights its row and stores its _id as
 * SELECTED_TEMPLATEID in the Session.
 */
public class listTemplateItems extends CursorAdapter {
    private Context context;
    private LayoutInflater cursorInflater;

    // Selection detector
    private static final int NOT_SELECTED = -1;
    /**
     * This holds a cursor position, not an _id. -1 matches no row, so nothing is highlighted until
     * the first tap.
     */
    private int selectedPos = NOT_SELECTED;

    // More button
    Button bMore;
    private boolean bShowMore = false;
    boolean bDisplayLog = true;

    public listTemplateItems(Context context, Cursor cursor) {
        super(context, cursor, 0);
        cursorInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // Display or hide the bottom "more" button
    public void showMore(boolean bShow){
        // Kept for bindView, which shows the button on the bottom row only; rebinding the visible
        // rows applies it.
        bShowMore = bShow;
        notifyDataSetChanged();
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
        // The position is captured now, because the cursor moves on to other rows before any click
        // fires.
        final int position = cursor.getPosition();

        // Find individual views that we want to modify in the template
        TextView temp_name = view.findViewById(R.id.lvTemplateName);
        bMore = view.findViewById(R.id.btnTemplateMore);

        // Get individual columns and bind
        final String templateName = cursor.getString(cursor.getColumnIndexOrThrow("sheetname"));
        final String id = cursor.getString(cursor.getColumnIndex("_id"));

        temp_name.setText(templateName);
        bMore.setVisibility(bShowMore && cursor.isLast() ? View.VISIBLE : View.GONE);

        // If selected, change color
        if (position == selectedPos) {
            // Both branches set the color, since recycled views keep the previous row's
            // background.
            view.setBackgroundColor(Color.LTGRAY);
        }
        else
            view.setBackgroundColor(Color.parseColor("#FFFFFF"));

        temp_name.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.i ("SELECTED", templateName + " ID:" + id);

                // notifyDataSetChanged rebinds the visible rows, so the old highlight clears and
                // the new one appears.
                selectedPos = position;

                new Session(context).setValue("SELECTED_TEMPLATEID", id);

                notifyDataSetChanged();
            }

        });
    }
}
