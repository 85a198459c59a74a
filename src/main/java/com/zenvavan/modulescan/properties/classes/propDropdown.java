/*
 * Pairs a caption with a Spinner so one value can be picked from a list of strings. The
 * constructor inflates propdropdown_layout into this RelativeLayout and binds lblDescription and
 * dropdownValue. Callers then set the title, load the choices with setDropdownlist and choose the
 * shown entry with setSelectedItem, in that order, so that the position refers to the loaded list.
 */
package com.zenvavan.modulescan.properties.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenvavan.modulescan.R;
import com.zenvavan.modulescan.data.SessionRowValues;

import java.util.ArrayList;

public class propDropdown extends RelativeLayout {
    /**
     * This row's own context; setDropdownlist builds its adapter with it.
     */
    private Context mContext;

    /**
     * This flag is set from the displaylog resource in the constructor and is read only by
     * setCellFocus.
     */
    boolean bDisplayLog = false;

    public Spinner dropdownValue;
    private TextView lblDescription;
    private int adapterPosition;
    private SessionRowValues sessionRowValues;

    public propDropdown(Context context) {
        this(context, null);
    }

    public propDropdown(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public propDropdown(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public propDropdown(
            Context context,
            AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        sessionRowValues = new SessionRowValues(context);
        mContext = context;

        // Display log is set from the config file
        bDisplayLog = context.getResources().getBoolean(R.bool.displaylog);

        inflate(getContext(), R.layout.propdropdown_layout, this);

        lblDescription = (TextView) findViewById(R.id.lblCellTitle);
        dropdownValue = (Spinner) findViewById(R.id.dropdownValue);
    }

    public void setTitle(String x) {
        lblDescription.setText(x);
    }

    public void setPosition(int nRow) {
        this.adapterPosition = nRow;
    }

    public void setCellFocus() {
        if (bDisplayLog) {
            Log.i("detailCell", "<<< <<< setting Cell Focus");
        }
        dropdownValue.requestFocus();
    }

    /**
     * Each call builds a new ArrayAdapter over the given strings with the spinner_item row layout
     * and replaces any adapter set earlier. The lookup finds the same spinner view that the
     * constructor bound.
     */
    public void setDropdownlist(ArrayList<String> arrayItems) {
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(mContext,
                R.layout.spinner_item, arrayItems);
        dropdownValue = (Spinner) findViewById(R.id.dropdownValue);
        dropdownValue.setAdapter(dataAdapter);
    }

    /**
     * The position is zero-based into the list last given to setDropdownlist: for the choices A,
     * B, C, setSelectedItem(2) shows C.
     */
    public void setSelectedItem(int selectedPosititon) {
        dropdownValue.setSelection(selectedPosititon);
    }


}
