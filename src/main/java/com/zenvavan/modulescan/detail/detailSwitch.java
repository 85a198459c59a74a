/*
 * A yes/no cell: a Switch whose state is mirrored into SessionRowValues under the cell's position
 * as "Y" or "N". setPosition must come before setSwitch, so that the writes triggered by loading a
 * saved value land in the right column. The session store and controller are held in static
 * fields, so they are shared by every switch.
 */
package com.zenvavan.modulescan.detail;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.zenvavan.modulescan.R;
import com.zenvavan.modulescan.data.SessionRowValues;

public class detailSwitch extends RelativeLayout {

    boolean bDisplayLog = false;

    private TextView lblDescription;
    private Switch swValue;

    /**
     * Static, so each new detailSwitch replaces the shared SessionRowValues and controller for
     * every switch already created.
     */
    private static SessionRowValues sessionRowValues;
    private static detailController mController;
    private static String returnTrue = "Y";
    private static String returnFalse = "N";

    private int adapterPosition;

    public detailSwitch(Context context, detailController controller) {
        this(context, controller, null);
    }

    public detailSwitch(Context context, detailController controller, AttributeSet attrs) {
        this(context, controller, attrs, 0);
    }

    public detailSwitch(Context context, detailController controller, AttributeSet attrs, int defStyle) {
        this(context, controller, attrs, defStyle, 0);
    }

    public detailSwitch(Context context, detailController controller, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);

        sessionRowValues = new SessionRowValues(context);

        mController = controller;
        bDisplayLog = context.getResources().getBoolean(R.bool.displaylog);

        inflate(getContext(), R.layout.detail_switch_layout, this);

        lblDescription = findViewById(R.id.lblCellTitle);
        swValue = findViewById(R.id.switchValue);
        // CompoundButton calls this only when the checked state actually changes, so the session
        // value is written only on a real flip.
        swValue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isOn) {
                if (isOn) {
                    sessionRowValues.setRowValue(adapterPosition, returnTrue);
                }
                else {
                    sessionRowValues.setRowValue(adapterPosition, returnFalse);
                }
            }
        });
    }

    public void setTitle(String title) { lblDescription.setText(title); }
    public void setPosition(int position) {
        this.adapterPosition = position;
    }

    /**
     * Unchecking first means "Y" (in any case) always yields a fresh check event that writes "Y".
     * An empty value writes "N" directly, because unchecking a switch that is already off writes
     * nothing. Any other value, such as "N", leaves the switch off and writes "N" only if it was
     * on before.
     */
    public void setSwitch(String valueSaved) {

        swValue.setChecked(false);

        if(TextUtils.isEmpty(valueSaved)) {
            sessionRowValues.setRowValue(adapterPosition, returnFalse);
        }
        else {
            if (valueSaved.equalsIgnoreCase(returnTrue)) {
                swValue.setChecked(true);
            }
        }
    }

    /**
     * Only logs; the switch itself is not given focus.
     */
    public void setCellFocus() {
        if(bDisplayLog) {
            Log.i("detailCell", "<<< <<< setting Cell Focus");
        }

    }


}
