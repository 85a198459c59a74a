/*
 * Builds one editable text cell of the detail list and keeps it in step with the session copy of
 * the row. Every text change is written into SessionRowValues at the cell's stored adapter
 * position and marks a hosting vc2_Detail as dirty. Done, Next, and a hardware Enter key are
 * passed on to the owning detailController. Tapping the right-hand drawable empties the field. The
 * adapter position must be set before any text is set, because the text watcher writes to
 * whichever position the cell holds at that moment.
 */
package com.zenvavan.modulescan.detail;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.zenvavan.modulescan.R;
import com.zenvavan.modulescan.data.SessionRowValues;
import com.zenvavan.modulescan.data.rules.cKeyboard;

public class detailCell extends RelativeLayout {

    private TextView lblDescription;
    private ImageButton btnType;
    private EditText txtValue;
    /**
     * Column this cell shows, 0 until setPosition or setTextValue(String, int) sets it; the text
     * watcher and the editor-action handler both report against it.
     */
    private int adapterPosition;

    boolean bDisplayLog = false;
    String LOG_ID = "detailCell";
    /**
     * Index of the right-hand slot in the left, top, right, bottom array from
     * getCompoundDrawables.
     */
    final int DRAWABLE_RIGHT = 2;

    /**
     * Each cell keeps the context, controller and SessionRowValues it was made with.
     */
    private Context mContext;
    private detailController mController;
    private SessionRowValues sessionRowValues;

    /**
     * Every shorter constructor chains here, passing null attributes and zero style values.
     */
    public detailCell (Context context, detailController controller, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        sessionRowValues = new SessionRowValues(context);
        mController = controller;
        mContext = context;

        bDisplayLog = getResources().getBoolean(R.bool.displaylog);
        if (bDisplayLog) Log.i(LOG_ID,"---- detailCell");

        inflate(getContext(), R.layout.detail_cell_layout, this);

        lblDescription = findViewById(R.id.lblCellTitle);

        btnType = findViewById(R.id.btnTitleClose);

        final android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The default of true hides the type button unless the preference has been set to false.
        boolean hideTypeButtons = prefs.getBoolean("typebuttons_hide", true);     // == true to hide

        if (hideTypeButtons)  btnType.setVisibility(View.GONE);

        txtValue = findViewById(R.id.txtValue);

        txtValue.setSelectAllOnFocus(true);

        txtValue.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Programmatic setText calls also fire this, so setTextValue writes the new value into
            // the session at the current adapterPosition, even with no user edit.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.i(LOG_ID,"--- onTextChanged " + adapterPosition + " " + txtValue.getText().toString());
                sessionRowValues.setRowValue(adapterPosition,txtValue.getText().toString());
                // Only a vc2_Detail host is marked dirty; any other context just gets the session
                // write.
                if (mContext instanceof vc2_Detail) {
                    ((vc2_Detail)mContext).setDirty(true);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        txtValue.setOnEditorActionListener(
                new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int pActionId, KeyEvent event) {

                        if (bDisplayLog) Log.i(LOG_ID,"---- setOnEditorActionListener");

                        if (event != null && bDisplayLog) {
                            Log.i(LOG_ID,"---- setOnEditorActionListener EVENT+ " + event.getKeyCode() + " ACTION+ " + event.getAction() );
                        }

                        int action = pActionId;
                        boolean bExternal = false;

                        // An unspecified action with an Enter key event comes from an external keyboard or scanner
                        if (pActionId == EditorInfo.IME_ACTION_UNSPECIFIED
                                && event != null
                                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

                            // A hardware Enter sends both a down and an up event, so the down is
                            // swallowed and only the up goes on; otherwise one press would call
                            // enterPressed twice.
                            if (event.getAction() == KeyEvent.ACTION_DOWN) { return true; }
                            // Handled as Next, with the external flag set, so the controller
                            // treats the text as a barcode scan.
                            action = EditorInfo.IME_ACTION_NEXT;
                            bExternal = true;
                            if (bDisplayLog) Log.i(LOG_ID,"---- setOnEditorActionListener IME_ACTION_UNSPECIFIED && KeyEvent.KEYCODE_ENTER - EXTERNAL SCANNER??");

                        }

                        if (action == EditorInfo.IME_ACTION_DONE
                                || action == EditorInfo.IME_ACTION_NEXT) {
                            // Any action other than Done or Next falls through to false and gets
                            // the framework's default handling.
                            return mController.enterPressed(v.getText().toString(),adapterPosition, bExternal);
                        }
                        return false;
                    }
                });

        txtValue.setOnTouchListener(

                new OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        // Touching the right drawable clears the text
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            // The tap counts when its x lies within the right drawable's width of
                            // the right edge; for example, with a 400 px field and a 48 px
                            // drawable, any x of 352 or more clears the text.
                            if (event.getX() >= (txtValue.getWidth() - txtValue.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                                txtValue.setText("");
                                // Consuming the up event keeps it from also moving the cursor.
                                return true;
                            }
                        }
                        return false;
                    }
                }
        );
    }

    public detailCell(Context context, detailController controller) {
        this(context, controller, null);
    }

    public detailCell(Context context, detailController controller, AttributeSet attrs) {
        this(context, controller, attrs, 0);
    }

    public detailCell(Context context, detailController controller, AttributeSet attrs, int defStyle) {
        this(context, controller, attrs, defStyle, 0);
    }

    public void setTitle(final String pTitle) {
        this.lblDescription.setText(pTitle);
    }

    /**
     * Keeps the current adapterPosition, so the watcher writes this text to whatever column the
     * cell last held.
     */
    public void setTextValue(String pText) {
        if (bDisplayLog) Log.i(LOG_ID,"---- " + adapterPosition + " setTextValue ``" );
        txtValue.setText(pText);
    }

    public void setTextValue(String pText, int pPosition) {
        if (bDisplayLog) Log.i(LOG_ID,"---- " + pPosition + " setTextValue ``" + ", " + pPosition);
        // The position is stored before setText so that the watcher's write lands on the new
        // column.
        adapterPosition = pPosition;
        txtValue.setText(pText);
    }

    public void setPosition(int pPosition) {

        adapterPosition = pPosition;
    }

    /**
     * Selecting all lets the next typed or scanned input replace the current value.
     */
    public void setCellFocus() {

        if (bDisplayLog) Log.i("detailCell", "<<< <<< setting Cell Focus " + adapterPosition);
        txtValue.requestFocus();
        txtValue.selectAll();
    }

    public void setButtonType(Drawable pButtonType) {
        btnType.setImageDrawable(pButtonType);

    }

    public void setKeyboardType(int keyboard) {

        /**
         *  Convert Integer to Keypad
         */
        cKeyboard oKeyboard = new cKeyboard();
        // cKeyboard maps 1 to the number input type and 0 or any other value to the text input
        // type.
        int iType = oKeyboard.androidKeyboard(keyboard);

        txtValue.setInputType(iType);
    }

    public void setMaxLength(int maxLength) {

        InputFilter[] fArray = new InputFilter[1];
        fArray[0] = new InputFilter.LengthFilter(maxLength);
        // Replaces any filters already on the field with this single length filter.
        txtValue.setFilters(fArray);

    }

    public void setValue(String sValue) {

        setTextValue(sValue);
    }

}
