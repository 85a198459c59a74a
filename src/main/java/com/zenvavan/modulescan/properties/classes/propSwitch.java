/*
 * Shows one on/off property as a SwitchCompat inflated from propswitch_layout into this
 * RelativeLayout. The switch takes its caption from setTitle, its tag from setTag and its state
 * from setONOFF, which turns an integer flag into the checked state.
 */
package com.zenvavan.modulescan.properties.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SwitchCompat;

import com.zenvavan.modulescan.R;
import com.zenvavan.modulescan.data.SessionRowValues;
import com.zenvavan.modulescan.properties.controllers.propertiesController;

public class propSwitch extends RelativeLayout {
    /**
     * Each propSwitch keeps its own context, controller and row values.
     */
    private Context mContext;
    private propertiesController mController;

    boolean bDisplayLog = false;
    String LOG_ID = "propLabel";

    public SwitchCompat pSwitch;
    private int adapterPosition;
    private SessionRowValues sessionRowValues;

    /**
     * As in the other row classes, the shorter constructors only fill in null or 0 and delegate to
     * the four-argument constructor.
     */
    public propSwitch(Context context) {
        this(context, null);
    }

    public propSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public propSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public propSwitch(
            Context context,
            AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        sessionRowValues = new SessionRowValues(context);
        mContext = context;

        // Display log is set from the config file
        bDisplayLog = context.getResources().getBoolean(R.bool.displaylog);
        if (bDisplayLog) {
            Log.i(LOG_ID, "---- detailCell");
        }

        inflate(getContext(), R.layout.propswitch_layout, this);

        pSwitch = (SwitchCompat) findViewById(R.id.switchValue);

    }

    /**
     * A String argument selects this overload over View.setTag(Object), so the tag goes on pSwitch
     * rather than on the row.
     */
    public void setTag(String x) {
        pSwitch.setTag(x);
    }

    /**
     * The switch draws this text itself beside its toggle, so this row has no separate label view.
     */
    public void setTitle(String x) {
        pSwitch.setText(x);
    }

    public void setPosition(int nRow) {
        this.adapterPosition = nRow;
    }

    /**
     * A zero unchecks the switch and any other value checks it, so 1, 5 and -1 all turn it on.
     */
    public void setONOFF(int x) {
        if (x == 0){
            pSwitch.setChecked(false);
        } else {
            pSwitch.setChecked(true);
        }
    }


}
