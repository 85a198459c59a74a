/*
 * Builds a titled text-entry row from propshorttext_layout, with lblDescription as the caption and
 * txtValue as the editable field. The constructor makes the field select all of its text on focus
 * and wires a touch listener that empties the field when a finger lifts over its right-hand
 * drawable. The setters then choose the caption, keyboard type, length limit and tag, and
 * setCellFocus moves input focus to the field.
 */
package com.zenvavan.modulescan.properties.classes;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvavan.modulescan.R;
import com.zenvavan.modulescan.data.rules.cKeyboard;

public class propShortText extends RelativeLayout {
    private final TextView lblDescription;
    public EditText txtValue;
    boolean bDisplayLog = false;
    String LOG_ID = "propText";
    private int adapterPosition;

    /**
     * getCompoundDrawables returns its drawables in the order left, top, right, bottom, so index 2
     * picks the right-hand one.
     */
    final int DRAWABLE_RIGHT = 2;

    public propShortText(Context context) {
        this(context, null);
    }

    public propShortText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public propShortText(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    // Contructor
    public propShortText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        bDisplayLog = context.getResources().getBoolean(R.bool.displaylog);
        if (bDisplayLog) {
            Log.i(LOG_ID, "---- propText being created ");
        }

        inflate(getContext(), R.layout.propshorttext_layout, this);

        lblDescription = (TextView) findViewById(R.id.lblCellTitle);

        txtValue = (EditText) findViewById(R.id.txtPropShortValue);
        // With select-all on focus, the first keystroke after focusing replaces the whole value
        // instead of adding to it.
        txtValue.setSelectAllOnFocus(true);

        // Tapping the right-hand drawable clears the text
        txtValue.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the release is tested, so down and move events fall through to the false
                // return and the EditText handles them as usual.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The layout must give the field a right drawable, because element 2 is null
                    // without one. Both sides are in the field's own coordinates. Example: a field
                    // 600 wide and a drawable 48 wide clear on release at x >= 552.
                    if (event.getX() >= (txtValue.getWidth() - txtValue.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        txtValue.setText("");
                        // Returning true consumes this release, so the EditText does not also
                        // treat it as a tap; any other event returns false and gets the field's
                        // normal cursor and focus handling.
                        return true;
                    }
                }
                return false;
            }
        });

    } // Contructor

    public void setTitle(String x) {
        lblDescription.setText(x);
    }

    public void setPosition(int nRow) {
        this.adapterPosition = nRow;
    }

    /**
     * The logged row index is whatever setPosition stored last, or 0 if setPosition was never
     * called.
     */
    public void setCellFocus() {
        if (bDisplayLog) { Log.i("detailCell", "<<< <<< setting Cell Focus " + adapterPosition);}
        txtValue.requestFocus();
    }

    /**
     * The int is translated by cKeyboard.androidKeyboard into an Android input type, which
     * overwrites the one the layout set.
     */
    public void setKeyboardType(int x) {
        cKeyboard oKeyboard = new cKeyboard();
        txtValue.setInputType(oKeyboard.androidKeyboard(x));
    }

    /**
     * setFilters replaces the whole filter array, so any filter from the layout or from an earlier
     * call is dropped; after setMaxLength(10), the field keeps at most 10 characters.
     */
    public void setMaxLength(int x) {
        txtValue.setFilters(new InputFilter[]{new InputFilter.LengthFilter(x)});
    }

    public void setTag(String x) {
        txtValue.setTag(x);
    }

}
