/*
 * Builds a titled text-entry row from proptext_layout, with lblDescription as the caption and
 * txtValue as the editable field. The constructor wires a touch listener that empties the field
 * when a finger lifts over its right-hand drawable. The setters choose the caption, keyboard type,
 * length limit and tag, and setCellFocus moves input focus to the field. Unlike propShortText,
 * focusing here does not select the existing text.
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

public class propText extends RelativeLayout {
    private final TextView lblDescription;
    public EditText txtValue;
    boolean bDisplayLog = false;
    String LOG_ID = "propText";
    private int adapterPosition;

    /**
     * This is an index into getCompoundDrawables, whose array runs left, top, right, bottom.
     */
    final int DRAWABLE_RIGHT = 2;

    public propText(Context context) {
        this(context, null);
    }

    public propText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public propText(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    // Contructor
    public propText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        bDisplayLog = context.getResources().getBoolean(R.bool.displaylog);
        if (bDisplayLog) {
            Log.i(LOG_ID, "---- propText being created ");
        }

        inflate(getContext(), R.layout.proptext_layout, this);

        lblDescription = (TextView) findViewById(R.id.lblCellTitle);

        txtValue = (EditText) findViewById(R.id.txtPropValue);

        txtValue.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the release is tested, so down and move events reach the false return and
                // the EditText keeps its normal cursor and focus handling.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The layout must supply a right drawable, because element 2 is null
                    // otherwise. Both sides are in the field's own coordinates. Example: a field
                    // 600 wide and a 48-wide drawable clear on release at x >= 552.
                    if (event.getX() >= (txtValue.getWidth() - txtValue.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        // Tapping the right-hand drawable clears the text
                        txtValue.setText("");
                        // Returning true consumes this release, so the EditText does not also
                        // handle it as a tap.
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
     * The logged index is whatever setPosition stored last, or 0 if setPosition was never called.
     */
    public void setCellFocus() {
        if (bDisplayLog) { Log.i("detailCell", "<<< <<< setting Cell Focus " + adapterPosition);}
        txtValue.requestFocus();
    }

    /**
     * The int goes through cKeyboard.androidKeyboard, and the result overwrites the field's input
     * type.
     */
    public void setKeyboardType(int x) {
        cKeyboard oKeyboard = new cKeyboard();
        txtValue.setInputType(oKeyboard.androidKeyboard(x));
    }

    /**
     * The new array replaces every filter already on the field, including any from the layout;
     * with setMaxLength(20), a 21st typed character is dropped.
     */
    public void setMaxLength(int x) {
        txtValue.setFilters(new InputFilter[]{new InputFilter.LengthFilter(x)});
    }

    public void setTag(String x) {
        txtValue.setTag(x);
    }

} // propText
