/*
 * Drives the detail screen's list: position 0 shows the active sheet's name, and positions 1 to
 * maxColumn each show one column of the sheet held in session as ACTIVE_SHEETID. A column's stored
 * type picks its cell, with 0 to 3 giving a text cell, 5 a switch and 4 a dropdown; a keypad
 * string longer than 5 characters also forces the dropdown. getItemViewType, onBindViewHolder,
 * resetCell and setFocus each repeat that lookup, opening and closing cData around it. Values come
 * from SessionRowValues first and fall back to the stored row ACTIVE_ROWID. Cells call
 * enterPressed, which validates through the hosting vc2_Detail and moves on to the column that
 * detailRules picks.
 */
package com.zenvavan.modulescan.detail;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvavan.modulescan.R;
import com.zenvavan.modulescan.data.Session;
import com.zenvavan.modulescan.data.SessionRowValues;
import com.zenvavan.modulescan.data.cData;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * detailController
 * <p>
 * Adapter for the cells of the detail screen: a title row followed by one cell per sheet column.
 */
public class detailController extends RecyclerView.Adapter<detailController.ViewHolder> {

    boolean bDisplayLog = false;
    String TAG = "detailController";

    /**
     * Static, so each new controller replaces these for all instances.
     */
    private static cData oData;
    private static SessionRowValues sessionRowValues;

    private Session session;

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Indexed by adapter position and sized to 31 in the constructor, so positions run 0 to 30.
     */
    public String[][] dropdownLists;

    /**
     * ViewHolder
     * <p>
     * Provides a reference to the view for each data item.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        private detailTitleModuleScan cellTitle;
        private detailSwitch cellSwitch;
        private detailDropdown cellDropdown;
        private detailCell cellEntry;
        public detailTitleModuleScan getDetailTitle() {
            return cellTitle;
        }
        public detailCell getCellEntry() {
            return cellEntry;
        }
        public detailSwitch getCellSwitch() {
            return cellSwitch;
        }
        public detailDropdown getCellDropdown() {
            return cellDropdown;
        }
        /**
         * Re-applies the session value to an existing cell without a full rebind, using the same
         * type lookup and dropdown override as binding.
         */
        public void resetCell(int pColumn){

            String sheetId = session.getValue("ACTIVE_SHEETID");
            int viewType = 0;

            oData.open();
            viewType = oData.columnType(sheetId,pColumn);
            String pKeypad = oData.columnKeypad(sheetId,pColumn);
            oData.close();
            // For example, keypad "1" keeps the stored type, while any keypad string of six or
            // more characters turns the cell into a dropdown.
            if (pKeypad.length() > 5){
                viewType = 4;
            }

            if (bDisplayLog) Log.i(TAG, "--- resetCell TYPE:" + viewType + " COL:" + pColumn);

            try {
                String value = sessionRowValues.getRowValue(pColumn);

                if (bDisplayLog) Log.i("SCROLLING_ERROR", "resetCell POS:" + pColumn + " " + value );

                switch (viewType) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        /** View */
                        detailCell cEntry = getCellEntry();
                        // A holder built for another view type has no text cell, so this getter
                        // can return null.
                        if (cEntry !=null){
                            cEntry.setTextValue(value);
                        }
                        break;
                    case 4:
                        Log.i(TAG, "--- resetCell IS THE RESET DROP DOWN HAPPENING?? " + value );
                        /** Dropdown */
                        getCellDropdown().setSelection(value);
                        break;
                    case 5:
                        /** Switch */
                        getCellSwitch().setSwitch(value);
                        break;
                    default:

                }
            }
            catch (Exception e) {

                if (bDisplayLog) Log.e(TAG,e.toString());

                // The column and sheet id go into the recorded message, and the original exception
                // is then rethrown so the caller still sees the failure.
                String custom = e.toString() + " COL:" + pColumn + " SHEETID:" + sheetId;
                final Throwable ex = new Throwable(custom);
                FirebaseCrashlytics.getInstance().recordException(ex);
                throw e;
            }
        }// end resetCell()

        public void setFocus(int pColumn){

            if (bDisplayLog) Log.i(TAG, "--- setFocus");

            try {

                String sheetId = session.getValue("ACTIVE_SHEETID");
                int viewType = 0;

                oData.open();
                // Uses the stored column type, with the same dropdown override as resetCell. Any
                // failure is recorded and swallowed, leaving focus unchanged.
                viewType = oData.columnType(sheetId,pColumn);
                if (oData.columnKeypad(sheetId,pColumn).length() > 5){
                    viewType = 4;
                }

                oData.close();

                switch (viewType) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        /** View */
                        getCellEntry().setCellFocus();
                        break;
                    case 4:
                        /** Dropdown */
                        getCellDropdown().setCellFocus();
                        // Opening the list straight after focusing lets the user pick a value
                        // without a further tap.
                        getCellDropdown().openDropdownlist();
                        break;
                    case 5:
                        /** Switch */
                        getCellSwitch().setCellFocus();
                        break;
                    default:

                }

            } catch (Exception e){

                FirebaseCrashlytics.getInstance().recordException(e);

            }
        }

        /**
         * Each holder fills only the field for its own view type and leaves the other three null,
         * so callers must use the getter that matches the type.
         */
        ViewHolder(View itemView, int pViewType) {
            super(itemView);
            if (bDisplayLog) Log.i(TAG, "--- ViewHolder");

            switch (pViewType) {
                case 0:
                case 1:
                case 2:
                case 3:
                    /** View */
                    cellEntry = (detailCell) itemView;
                    break;
                case 4:
                    /** Dropdown */
                    cellDropdown = (detailDropdown) itemView;
                    break;
                case 5:
                    /** Switch */
                    cellSwitch = (detailSwitch) itemView;
                    break;
                case -1:
                    /** TITLE */
                    cellTitle = (detailTitleModuleScan) itemView;
                    break;
                default:

            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (bDisplayLog) Log.i(TAG, "--- getItemViewType");
        // Position 0 is the title row; every other position equals its column number.
        if (position == 0) {
            return -1;
        }

        oData.open();
        String sheetId = session.getValue("ACTIVE_SHEETID");

        // Same override as onBindViewHolder; the two must agree, or the holder made for the type
        // will not have the cell that binding casts for.
        int itemtype = oData.columnType(sheetId,position);
        String pKeypad = oData.columnKeypad(sheetId,position);
        if (pKeypad.length() > 5){
            itemtype = 4;
        }

        oData.close();

        return itemtype;
    }


    /**
     * constructor
     * @param inContext
     */
    detailController(Context inContext) {

        mInflater = LayoutInflater.from(inContext);
        oData = new cData(inContext);
        session = new Session(inContext);
        sessionRowValues = new SessionRowValues(inContext);

        mContext = inContext;

        // The displaylog resource switches the optional logging on or off.
        bDisplayLog = inContext.getResources().getBoolean(R.bool.displaylog);

        // Holds dropdown items for positions 0 to 30: the title row and columns 1 to 30.
        dropdownLists = new String[31][];

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int pViewType) {

        if (bDisplayLog) Log.i(TAG, "--- onCreateViewHolder");

        // Cells are built in code instead of being inflated from viewGroup, and text, dropdown and
        // switch cells are handed this adapter so they can call back into it.
        switch (pViewType) {
            case 0:
            case 1:
            case 2:
            case 3:
                /** View */
                detailCell detailEditor = new detailCell(mContext, this);
                return new ViewHolder(detailEditor, pViewType);
            case 4:
                /** Dropdown */
                detailDropdown detailDropdown = new detailDropdown(mContext, this);
                return new ViewHolder(detailDropdown, pViewType);
            case 5:
                /** Switch */
                detailSwitch detailSwitch = new detailSwitch(mContext, this);
                return new ViewHolder(detailSwitch, pViewType);
            case -1:
                /** TITLE */
                detailTitleModuleScan detailTitleModuleScan = new detailTitleModuleScan(mContext);
                return new ViewHolder(detailTitleModuleScan, pViewType);
            default:
                return null;
        }

    }

    /**
     * onBindViewHolder
     * <p>
     * Fills the cell for the given column with its title and current value.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        if (bDisplayLog) Log.i(TAG, "--- onBindViewHolder + " + position);

        String stitle;
        int iKeypad ;
        int iLen;
        int viewType = 0;

        // The title row only gets the sheet name and skips all column lookups.
        if (position == 0) {

            oData.open();
            stitle = oData.sheetName(session.getValue("ACTIVE_SHEETID"));
            oData.close();

            holder.getDetailTitle().setTitle(stitle);
            return;
        }

        // Bound column cells never go back to the recycling pool, so a cell's stored position and
        // watcher are never reused for another column.
        holder.setIsRecyclable(false);
        oData.open();

        stitle = oData.columnTitle(session.getValue("ACTIVE_SHEETID"), position);

        int iRequired = oData.columnRequired(session.getValue("ACTIVE_SHEETID"), position);

        // A required column gets a marker in its title, so "Qty" shows as "Qty *".
        if (iRequired == 1) {
            stitle = stitle + " *";
        }

        viewType = oData.columnType(session.getValue("ACTIVE_SHEETID"), position);

        String pKeypad = oData.columnKeypad(session.getValue("ACTIVE_SHEETID"), position);

        iLen = oData.columnMax(session.getValue("ACTIVE_SHEETID"), position);
        // Keypad values longer than 5 characters name a dropdown list
        if (pKeypad.length() > 5){
            viewType = 4;
        }

        String value = sessionRowValues.getRowValue(position);
        // A null or empty session value falls back to the stored row, so a cell emptied in the
        // session shows the stored value again when it is next bound.
        if (value == null || value.isEmpty()){

            value = oData.rowValue(session.getValue("ACTIVE_ROWID"),position);

        }

        if (bDisplayLog) Log.i("SCROLLING_ERROR", "onBindViewHolder POS:" + position + " " + value + " sessionvalue:" + sessionRowValues.getRowValue(position) );

        oData.close();

        // Null from both sources becomes an empty string before it reaches any cell.
        if (TextUtils.isEmpty(value)) {
            value = "";
        }

        switch (viewType) {
            case 0:
            case 1:
            case 2:
            case 3:
                /** View */
                holder.getCellEntry().setPosition(position);
                holder.getCellEntry().setTitle(stitle);

                holder.getCellEntry().setTextValue(value);
                // The keypad must be an integer string here; Integer.parseInt throws
                // NumberFormatException otherwise.
                iKeypad = Integer.parseInt(pKeypad);
                holder.getCellEntry().setKeyboardType(iKeypad);
                Drawable btnTypeImg = new detailRules(mContext).typeImage(viewType, mContext);
                holder.getCellEntry().setButtonType(btnTypeImg);

                // A maximum of 0 means no limit, as in detailRules.ruleMeetsMaximum.
                if (iLen > 0) holder.getCellEntry().setMaxLength(iLen);

                break;
            case 4:
                /** Dropdown */
                holder.getCellDropdown().setPosition(position);
                holder.getCellDropdown().setTitle(stitle);

                oData.open();
                String[] dropDownlistarray = oData.dropdownListItemsARRAY(pKeypad);
                oData.close();

                // Kept by position, so the position must stay within 0 to 30 for this array.
                dropdownLists[position] = dropDownlistarray;

                holder.getCellDropdown().setDropdownlist(dropDownlistarray);

                if (bDisplayLog) Log.i("SCROLLING_ERROR", "onBindViewHolder dropdown POS:" + position + " val:" + value);
                holder.getCellDropdown().setSelection(value);

                break;
            case 5:
                /** Switch */
                holder.getCellSwitch().setPosition(position);
                holder.getCellSwitch().setTitle(stitle);
                holder.getCellSwitch().setSwitch(value);
                break;
            default:
                // Reached only for a stored type outside 0 to 5 with a short keypad.
                throw new IllegalStateException("Unexpected value: " + viewType);
        }

    }


    /**
     * getItemCount
     * <p>
     * Modules to Scan.
     * The +1 leaves room for a title row to define what module we are capturing.
     * See oData.sheetName
     */
    @Override
    public int getItemCount() {
        if (bDisplayLog) Log.i(TAG, "--- getItemCount");
        oData.open();
        // maxColumn gives the highest column number; for example, 8 gives 9 items, with position 0
        // as the title and 1 to 8 as columns.
        int itemCount = oData.maxColumn(session.getValue("ACTIVE_SHEETID"));

        itemCount = itemCount + 1;

        oData.close();

        return itemCount;
    }


    public boolean enterPressed(String pText, int pPosition, boolean bExternal) {

        if (bDisplayLog) Log.i(TAG, "<<< enterPressed " + pText + " EXTERNAL?" + Boolean.toString(bExternal));

        // The column is recorded before scanning or validation, so vc2_Detail knows which column
        // the text belongs to.
        session.setValue("ACTIVE_SCANCOLUMN", pPosition);

        // External Enter input skips validation and the move to the next column here; it goes to
        // processBarcodeScan instead.
        if (bExternal){

            /** External keyboard or scanner input is handled as a barcode scan. */
            ((vc2_Detail) mContext).processBarcodeScan(pText, "external");
            return true;
        }

        // Stays 1 unless validationRules returns another value; only -1 stops the move.
        int ok = 1 ;

        try {
            ok =  ((vc2_Detail) mContext).validationRules(pText);
        } catch (Exception e) {
            ((vc2_Detail) mContext).rulesPRESENT_ERROR(e.getMessage());
            return true;
        }
        // -1 means the value was rejected. The action is still reported handled, as an unhandled
        // Next would make the framework move focus on, so the cell does not advance.
        if (ok == -1) {
            return true;
        }

        String sheetId = session.getValue("ACTIVE_SHEETID");
        detailRules oRule = new detailRules(mContext);
        // detailRules chooses the next column from the current one and the sheet, and vc2_Detail
        // then moves there.
        int iNext = oRule.onEnterKeyColumn(pPosition, sheetId);

        Log.i(TAG, "<- ENTER KEY WAS PRESSED COLUMN " + pPosition + " VALUE:" + pText + "  RULE:" + iNext);
        ((vc2_Detail) mContext).moveToNextColumn(iNext);

        return true;
    }

}  // END RecyclerViewAdapter
