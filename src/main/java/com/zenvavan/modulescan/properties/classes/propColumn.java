/*
 * Presents one column row: a caption in txtProp beside an edit button, btnEditCol, both bound from
 * propcolumn_layout after the constructor inflates it into this RelativeLayout. setTitle writes
 * the caption, while setTag marks only the button, so the caption and the tag sit on different
 * child views.
 */
package com.zenvavan.modulescan.properties.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvavan.modulescan.R;
import com.zenvavan.modulescan.data.SessionRowValues;
import com.zenvavan.modulescan.properties.controllers.propertiesController;

public class propColumn extends RelativeLayout {
    /**
     * Each propColumn keeps its own context, controller and row values.
     */
    private Context mContext;
    private propertiesController mController;

    boolean bDisplayLog = false;
    String LOG_ID = "propLabel";

    private TextView txtProp;
    public Button btnEditCol;
    private int adapterPosition;
    private SessionRowValues sessionRowValues;

    /**
     * The three shorter constructors fill in null or 0 and delegate, so the four-argument
     * RelativeLayout constructor always runs, and that constructor needs API level 21 or later.
     */
    public propColumn(Context context) {
        this(context, null);
    }

    public propColumn(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public propColumn(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public propColumn(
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

        inflate(getContext(), R.layout.propcolumn_layout, this);

        txtProp = (TextView) findViewById(R.id.txtLabelProperty);
        btnEditCol = (Button) findViewById(R.id.btnColumnEdit);

    }

    /**
     * Because the argument is typed String, this overload wins over View.setTag(Object) and tags
     * btnEditCol instead of the row itself.
     */
    public void setTag(String x) {
        btnEditCol.setTag(x);
    }

    public void setTitle(String x) {
        txtProp.setText(x);
    }

    public void setPosition(int nRow) {
        this.adapterPosition = nRow;
    }


}
