package com.zenvavan.modulescan.lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenvavan.modulescan.R;

import java.util.ArrayList;

/**
 * Adapter that shows each oColumns as one row holding its column number and its title.
 */
public class listColumnItems extends ArrayAdapter<oColumns> {

    public listColumnItems(Context context, ArrayList<oColumns> oCol) {
        // The 0 resource id is never used, because getView inflates its own row layout instead of
        // relying on the ArrayAdapter default.
        super(context, 0, oCol);
    }


    /**
     * Recycled rows keep their old text, so every call must set both fields. The number goes
     * through Integer.toString because setText(int) would treat it as a string resource id.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final oColumns col = getItem(position);

        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_columnitem, parent, false);
        }
        // Lookup view for data population
        TextView lvColumnNumber = convertView.findViewById(R.id.lvColumnNumber);
        TextView lvColumnName = convertView.findViewById(R.id.lvColumnName);

        // Populate the data into the template view using the data object
        lvColumnNumber.setText(Integer.toString(col.columnnumber));
        lvColumnName.setText(col.columntitle);

        // Return the completed view to render on screen
        return convertView;
    }
}
