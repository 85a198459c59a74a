/*
 * Shows a caption row: the constructor inflates proplabel_layout into this RelativeLayout and
 * binds its TextView, txtProp, and both setTitle and setTag act on that single view.
 */
package com.zenvavan.modulescan.properties.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvavan.modulescan.R;
import com.zenvavan.modulescan.data.SessionRowValues;
import com.zenvavan.modulescan.properties.controllers.propertiesController;

public class propLabel extends RelativeLayout {
    /**
     * Each propLabel keeps its own context, controller and row values.
     */
    private Context mContext;
    private propertiesController mController;

    boolean bDisplayLog = false;
    String LOG_ID = "propLabel";

    private TextView txtProp;
    private int adapterPosition;
    private SessionRowValues sessionRowValues;

    /**
     * Each shorter constructor fills in null or 0 and delegates to the four-argument one, which
     * does all the setup. The (Context, AttributeSet) form also lets this view be inflated from
     * XML.
     */
    public propLabel(Context context) {
        this(context, null);
    }

    public propLabel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public propLabel(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public propLabel(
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

        inflate(getContext(), R.layout.proplabel_layout, this);

        txtProp = (TextView) findViewById(R.id.txtLabelProperty);

    }

    /**
     * The String parameter makes this overload take precedence over View.setTag(Object), so the
     * tag is kept on txtProp rather than on the row.
     */
    public void setTag(String x) {
        txtProp.setTag(x);
    }

    public void setTitle(String x) {
        txtProp.setText(x);
    }


    public void setPosition(int nRow) {
        this.adapterPosition = nRow;
    }


}
