/*
 * A row cell with a title and a Spinner: when the user picks an item, it writes the matching entry
 * from the controller's dropdownLists into SessionRowValues under the cell's position and marks a
 * hosting vc2_Detail as dirty. The caller sets the position with setPosition and the items with
 * setDropdownlist before selections mean anything. setValue treats a saved value as an item index,
 * while setSelection(String) looks the text up in the stored list. The type button is hidden
 * unless the "typebuttons_hide" preference is turned off.
 */
package com.zenvavan.modulescan.detail;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.zenvavan.modulescan.R;
import com.zenvavan.modulescan.data.SessionRowValues;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class detailDropdown extends RelativeLayout  {

    /**
     * Read from the displaylog boolean resource; when true, selections and focus requests are
     * written to Logcat.
     */
    boolean bDisplayLog;

    private TextView lblDescription;
    private ImageButton btnType;
    private Spinner dropdownValue;

    private SessionRowValues sessionRowValues;
    private detailController mController;
    private Context mContext;
    private String listItems[];
    /**
     * Column key for SessionRowValues and row index into the controller's dropdownLists; stays 0
     * until setPosition is called.
     */
    private int adapterPosition;

    public detailDropdown(Context context, detailController controller) {
        this(context, controller, null);
    }

    public detailDropdown(Context context, detailController controller, AttributeSet attrs) {
        this(context, controller,attrs, 0);
    }

    public detailDropdown(Context context, detailController controller, AttributeSet attrs, int defStyle) {
        this(context, controller,attrs, defStyle, 0);
    }

    public detailDropdown(Context context, detailController controller, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);

        sessionRowValues = new SessionRowValues(context);

        mController = controller;
        mContext = context;
        bDisplayLog = context.getResources().getBoolean(R.bool.displaylog);

        inflate(getContext(), R.layout.detail_dropdown_layout, this);

        lblDescription = findViewById(R.id.lblCellTitle);
        this.btnType = findViewById(R.id.btnTitleClose);
        // The preference defaults to true, so the type button is gone unless the user has turned
        // that setting off.
        boolean hidebuttontypes = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("typebuttons_hide", true);
        if (hidebuttontypes) {
            this.btnType.setVisibility(GONE);
        }

        dropdownValue = findViewById(R.id.dropdownValue);
        dropdownValue.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                try {
                    // The stored value comes from mController.dropdownLists, not from the adapter
                    // filled by setDropdownlist, so both must list the same items in the same
                    // order: picking item 2 stores dropdownLists[adapterPosition][2].
                    if(bDisplayLog) { Log.i("detailDropdown", "onItemSelected " + mController.dropdownLists[adapterPosition][i]); }

                    sessionRowValues.setRowValue(adapterPosition, mController.dropdownLists[adapterPosition][i]);
                    // Only a host that is a vc2_Detail is flagged as having unsaved changes.
                    if (mContext instanceof vc2_Detail) {
                        ((vc2_Detail) mContext).setDirty(true);
                    }

                }catch (Exception e) {
                    // A bad index or a missing list lands here: the value is not stored, the
                    // screen is not marked dirty, and Crashlytics gets the item index, row id and
                    // cell title.
                    String sData = i + " " + l + lblDescription.getText();

                    String sDisplay = e.toString() + " " + sData;
                    Throwable sError = new Throwable(sDisplay);
                    FirebaseCrashlytics.getInstance().recordException(sError);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    public void setTitle(String title) { lblDescription.setText(title); }
    public void setPosition(int position) {
        this.adapterPosition = position;
    }

    public void setCellFocus() {
        if(bDisplayLog) {
            Log.i("detailCell", "<<< <<< setting Cell Focus");
        }

        dropdownValue.requestFocus();
    }

    public void openDropdownlist() {
        dropdownValue.performClick();
    }

    public void setButtonType(Drawable image) {
        btnType.setImageDrawable(image);
    }

    public void setDropdownlist(String[] dropdownListItems) {

        try
        {
            // Each cell keeps its own list, which setSelection(String) searches.
            this.listItems = dropdownListItems;

            // If the adapter cannot be built, the error goes to Crashlytics, but listItems has
            // already been replaced by then.
            final ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(mContext, R.layout.spinner_item, dropdownListItems);

            dropdownValue = findViewById(R.id.dropdownValue);
            dropdownValue.setAdapter(adapter);
        }
        catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }


    public void resetDropdown() {
        dropdownValue.setSelection(0);
    }

    public void setSelection(int position) { dropdownValue.setSelection(position); }

    /**
     * Treats the saved value as an item index: "3" selects item 3, while an empty or non-numeric
     * value such as "abc" selects item 0; a digit string beyond int range makes parseInt throw
     * NumberFormatException.
     */
    public void setValue(String value) {
        if (TextUtils.isEmpty(value)) {
            setSelection(0);
        }
        else if (TextUtils.isDigitsOnly(value)) {
            setSelection(Integer.parseInt(value));
        }
        else {
            setSelection(0);
        }
    }

    /**
     * Needs setDropdownlist first, since it walks listItems. The first exact, case-sensitive match
     * wins and no match selects item 0, so with items {"A","B","B"}, "B" selects 1 and "C" selects
     * 0.
     */
    public void setSelection(String sSelection) {

        int selectionValue = 0;
        for (int i = 0; i < listItems.length; i++) {
            if (listItems[i].equals(sSelection)) {
                selectionValue = i;
                break;
            }
        }

        dropdownValue.setSelection(selectionValue);
    }

    public SpinnerAdapter getAdapter() { return dropdownValue.getAdapter(); }

}
