/*
 * Shows one Button as a row in a property list: the full constructor inflates propbutton_layout
 * into this RelativeLayout and binds btnProp, and the setters then push a tag, caption and row
 * index onto that button. Each instance also holds the propertiesController it was given and its
 * own SessionRowValues, and it logs only when the displaylog boolean resource is true.
 */
package com.zenvavan.modulescan.properties.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.zenvavan.modulescan.R;
import com.zenvavan.modulescan.data.SessionRowValues;
import com.zenvavan.modulescan.properties.controllers.propertiesController;

public class propButton extends RelativeLayout {
    /**
     * Each propButton keeps its own context, controller and row values.
     */
    private Context mContext;
    private propertiesController mController;

    boolean bDisplayLog = false;
    String LOG_ID = "propButton";

    public Button btnProp;
    private int adapterPosition;
    private SessionRowValues sessionRowValues;

    /**
     * Each shorter constructor passes null or 0 down to the five-argument one, where all setup
     * happens. There is no (Context, AttributeSet) form, so this view can only be built in code,
     * not inflated from layout XML.
     */
    public propButton(Context context, propertiesController controller) {
        this(context, controller, null);
    }

    public propButton(Context context, propertiesController controller, AttributeSet attrs) {
        this(context, controller, attrs, 0);
    }

    public propButton(Context context, propertiesController controller, AttributeSet attrs, int defStyleAttr) {
        this(context, controller, attrs, defStyleAttr, 0);
    }

    public propButton(
            Context context,
            propertiesController controller,
            AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        sessionRowValues = new SessionRowValues(context);
        mController = controller;
        mContext = context;

        // Display log is set from the config file
        bDisplayLog = context.getResources().getBoolean(R.bool.displaylog);
        if (bDisplayLog) {
            Log.i(LOG_ID, "---- detailCell");
        }

        // Inflating with this as the root makes the layout's views children of this row, so the
        // findViewById below finds btnProperty among them.
        inflate(getContext(), R.layout.propbutton_layout, this);

        btnProp = (Button) findViewById(R.id.btnProperty);

    }

    /**
     * A String argument binds to this overload rather than View.setTag(Object), so the tag lands
     * on btnProp and not on this layout.
     */
    public void setTag(String x) {
        btnProp.setTag(x);
    }

    public void setTitle(String x) {
        btnProp.setText(x);
    }

    public void setPosition(int nRow) {
        this.adapterPosition = nRow;
    }


}
