/*
 * Shows one sheet column's settings in a RecyclerView, one row per entry of the cursor that
 * propertiesColumn builds, and writes each change straight to the database. getItemViewType turns
 * each row's type text into a propertyType ordinal. onCreateViewHolder builds the matching prop
 * view and any listener it needs, and onBindViewHolder fills the view and points that listener at
 * the row's position. Text and switch listeners save by that position, while dropdown rows save
 * from a selection listener that uses the option lists fillOptions builds at construction. The
 * sheet and column being edited come from the ACTIVE_SHEETID and ACTIVE_COLUMN session values,
 * except for the On ENTER column list, which is read for the sheet id passed to the constructor.
 */
package com.zenvavan.modulescan.properties.controllers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvavan.modulescan.R;
import com.zenvavan.modulescan.data.Session;
import com.zenvavan.modulescan.data.cData;
import com.zenvavan.modulescan.data.global.propertyType;
import com.zenvavan.modulescan.data.rules.cKeyboard;
import com.zenvavan.modulescan.properties.classes.propButton;
import com.zenvavan.modulescan.properties.classes.propColumn;
import com.zenvavan.modulescan.properties.classes.propDropdown;
import com.zenvavan.modulescan.properties.classes.propLabel;
import com.zenvavan.modulescan.properties.classes.propShortText;
import com.zenvavan.modulescan.properties.classes.propSwitch;
import com.zenvavan.modulescan.properties.classes.propText;

import java.util.ArrayList;

//---------------------------------------------------------------------------------------------------------------------
// COLUMNS PROPERTIES ADAPTER
//---------------------------------------------------------------------------------------------------------------------
public class columnsController
        extends RecyclerView.Adapter<columnsController.ViewHolder> {

    /**
     * Set from the displaylog boolean resource in the constructor, and gates the adapter's debug
     * logging.
     */
    boolean bDisplayLog = false;
    String TAG = "columnsController";
    private final Context mContext;
    /**
     * Static, so every instance of the adapter shares one cursor. The constructor closes any
     * cursor left by an earlier instance before replacing it, and each bind replaces it again. Its
     * columns are 0 _ID, 1 title, 2 value, 3 type name and 4 InputType or dropdown kind.
     */
    private static Cursor curProperties;
    /**
     * Sheet whose column titles fillOEX lists; it is static like the cursor, so a newer instance
     * overwrites it.
     */
    private static String msheetid;

    /**
     * Input type labels and ids, kept index-aligned: the id at a position is what gets saved when
     * the label at that position is picked.
     */
    ArrayList<String> localTYPOptions;
    ArrayList<String> localTYPOptionIDs;  //number

    /**
     * Keyboard labels and the keypad ids stored for a column, in the order of
     * cKeyboard.keyboardOptions, which the selected-position search in onBindViewHolder relies on.
     */
    ArrayList<String> localKEYOptions;
    ArrayList<String> localKEYOptionIDs; //actual name

    /**
     * On ENTER choices: three fixed codes, then one column number per titled column, so ids are
     * not positions and a stored code is mapped back with indexOf.
     */
    ArrayList<String> localOEXOptions;
    ArrayList<String> localOEXOptionIDs;  //number


    /**
     * Loads the property cursor and builds the option lists; the lists are built only here and
     * never on bind.
     */
    public columnsController(Context context, String sheetid) {

        bDisplayLog = context.getResources().getBoolean(R.bool.displaylog);

        if(bDisplayLog){ Log.i(TAG, "--- columnsController");  }

        this.mContext = context;

        propertiesColumn cProperties = new propertiesColumn();
        if (curProperties != null) curProperties.close();
        curProperties = cProperties.columnProperties(context);

        // Must be set before fillOptions, because fillOEX reads this sheet's column titles.
        msheetid = sheetid;

        fillOptions();

    }

    @Override
    public int getItemViewType(int position) {
        if(bDisplayLog){ Log.i(TAG, "--- getItemViewType + " + position);  }

        curProperties.moveToPosition(position);
        // The type column's text is turned back into a propertyType, and its ordinal becomes the
        // view type that onCreateViewHolder switches on.
        return propertyType.valueOf(curProperties.getString(3)).ordinal();

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(bDisplayLog){ Log.i(TAG, "--- onCreateViewHolder + " + viewType);  }

        // Case numbers are the propertyType ordinals from getItemViewType, so they must follow
        // that enum's declaration order. Only text, short-text and switch rows get a listener
        // here; dropdown, button and column rows get theirs in onBindViewHolder. An unknown type
        // falls back to a label.
        switch (viewType) {
            case 0:
                propText cText = new propText(mContext);
                return new ViewHolder(cText, viewType, new columnsController.controllerEditTextListener(), null);

            case 1:
                propShortText cShortText = new propShortText(mContext);
                return new ViewHolder(cShortText, viewType, new columnsController.controllerEditTextListener(), null);

            case 2:
                propSwitch cSwitch = new propSwitch(mContext);
                return new ViewHolder(cSwitch, viewType, null, new columnsController.controllerSwitchListener());

            case 3:
                propLabel cLabel = new propLabel(mContext);
                return new ViewHolder(cLabel, viewType, null, null);

            case 4:
                propDropdown cDropdown = new propDropdown(mContext);
                return new ViewHolder(cDropdown, viewType, null, null);

            case 5:
                propButton cButton = new propButton(mContext, null);
                return new ViewHolder(cButton, viewType, null, null);

            case 6:
                propColumn cColumn = new propColumn(mContext, null);
                return new ViewHolder(cColumn, viewType, null, null);

            default:
                propLabel cLabel2 = new propLabel(mContext);
                return new ViewHolder(cLabel2, viewType, null, null);

        } // end switch


    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if(bDisplayLog){ Log.i(TAG, "--- onBindViewHolder + " + position);  }

        // Read again on every bind: a recycled row shows, and so writes back, the saved value.
        curProperties.close();
        curProperties = new propertiesColumn().columnProperties(mContext);
        // The adapter position equals the row index in the cursor, which is also the position the
        // text and switch listeners switch on.
        curProperties.moveToPosition(position);
        switch (propertyType.valueOf(curProperties.getString(3))) {
            case kpropText:

                if(bDisplayLog){ Log.i(TAG, "--- onBindViewHolder + " + position + " TEXT");  }

                // The tag is the row's _ID from column 0; the value comes from column 2 and the
                // input type from column 4.
                holder.getCellText().setTag(curProperties.getString(0));
                holder.getCellText().setTitle(curProperties.getString(1));

                // Update which property this belongs to, and its associated position.
                holder.propviewholderEditTextListener.updatePosition(holder.getBindingAdapterPosition(),
                        mContext);

                // setText fires onTextChanged, which saves under the position set just above, so
                // binding row 0 writes the title just read back to the database.
                holder.getCellText().txtValue.setText(curProperties.getString(2));
                // For text rows, column 4 holds an Android InputType flag set, TYPE_CLASS_TEXT for
                // the rows that propertiesColumn builds.
                holder.getCellText().txtValue.setInputType(curProperties.getInt(4));
                break;

            case kpropShortText:

                if(bDisplayLog){ Log.i(TAG, "--- onBindViewHolder + " + position + " SHORT TEXT");  }

                holder.getCellShortText().setTag(curProperties.getString(0));
                holder.getCellShortText().setTitle(curProperties.getString(1));

                // Update which property this belongs to, and its associated position.
                holder.propviewholderEditTextListener.updatePosition(holder.getBindingAdapterPosition(),
                        mContext);

                // As with the text row, the position is set before setText, so the write-back
                // lands on Max at position 4 or Min at position 5.
                holder.getCellShortText().txtValue.setText(curProperties.getString(2));
                holder.getCellShortText().txtValue.setInputType(curProperties.getInt(4));
                break;

            case kpropSwitch:
                if(bDisplayLog){ Log.i(TAG, "--- onBindViewHolder + " + position + " SWITCH");  }

                holder.getCellSwitch().setTag(curProperties.getString(0));
                holder.getCellSwitch().setTitle(curProperties.getString(1));
                // Update which property this belongs to, and its associated position, before
                // setONOFF: setChecked fires the listener, which saves by that position.
                holder.propviewholderSwitchListener.updatePosition(holder.getBindingAdapterPosition(),
                        mContext);
                holder.getCellSwitch().setONOFF(curProperties.getInt(2));

                break;

            case kpropLabel:
                if(bDisplayLog){ Log.i(TAG, "--- onBindViewHolder + " + position + " TEXT");  }

                // Labels take no listener and write nothing back.
                holder.getCellLabel().setTag(curProperties.getString(0));
                holder.getCellLabel().setTitle(curProperties.getString(1));
                break;

            case kpropDropdown:

                Session session4 = new Session(mContext);
                final String sheetid4 = session4.getValue("ACTIVE_SHEETID");
                // ACTIVE_COLUMN must hold an integer string, or parseInt throws before anything is
                // shown.
                final  int columnid4 = Integer.parseInt(session4.getValue("ACTIVE_COLUMN"));

                // For dropdown rows, column 4 holds a propertiesColumn DROPDOWNTYPE constant
                // rather than an InputType; it chooses both the option list and the save call.
                final int ddType = curProperties.getInt(4);

                // Stays 0, the first option, when no stored value matches.
                int selected_index4 = 0;

                cData oData = new cData(mContext);
                oData.open();
                switch (ddType) {

                    case propertiesColumn.DROPDOWNTYPE_KEYBOARD:

                        // localKEYOptions was filled from the same keyboardOptions query, so the
                        // cursor position of the matching id equals the list position to select.
                        holder.getCellDropdown().setDropdownlist(localKEYOptions);

                        cKeyboard klist = new cKeyboard();
                        Cursor info = klist.keyboardOptions(oData);

                        String keyboardType = oData.columnKeypad(sheetid4, columnid4);

                        // Scans every keyboard row, and if ids repeat the last match wins.
                        // Example: a stored keypad equal to the third row's id gives index 2.
                        while (info.moveToNext()) {
                            if (keyboardType.equals(info.getString(0))) {
                                selected_index4 = info.getPosition();
                            }
                        }
                        info.close();
                        break;

                    case propertiesColumn.DROPDOWNTYPE_INPUTTYPE:

                        holder.getCellDropdown().setDropdownlist(localTYPOptions);

                        // The stored type is used directly as the index, which works because
                        // fillTYP puts ids 0 to 4 at positions 0 to 4; a stored 2 selects Speech
                        // to Text.
                        selected_index4 = oData.columnType(sheetid4, columnid4);

                        if(bDisplayLog){ Log.i(TAG, "WHYTHECHANGE? TYP selected_index " + selected_index4);  }

                        break;

                    case propertiesColumn.DROPDOWNTYPE_ONEXIT:

                        holder.getCellDropdown().setDropdownlist(localOEXOptions);
                        int onexitColumn = oData.columnOnExit(sheetid4, columnid4);
                        // The three fixed codes come first, so a stored -1 sits at index 2 and a
                        // stored column 2 at index 3; indexOf returns -1 for a code that is not in
                        // the list.
                        selected_index4 = localOEXOptionIDs.indexOf(String.valueOf(onexitColumn));

                        break;

                }
                // oData is closed at this point; the selection listener below captures it and
                // opens and closes it around each write.
                oData.close();

                holder.getCellDropdown().setTag(curProperties.getString(0));
                holder.getCellDropdown().setTitle(curProperties.getString(1));
                holder.getCellDropdown().setSelectedItem(selected_index4);


                // Replaced on every bind with ddType, sheet and column captured from that bind. In
                // this callback, position is the picked option's index in the list set above, not
                // the adapter position.
                holder.getCellDropdown().dropdownValue.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapter, View view, int position, long l) {

                        if(bDisplayLog){ Log.i("propDropdown", "SELECTED: " + position + " " + ddType); }

                        switch (ddType) {
                            case propertiesColumn.DROPDOWNTYPE_KEYBOARD:

                                oData.open();
                                oData.columnSetKeypad(localKEYOptionIDs.get(position), sheetid4, columnid4);
                                // A keypad id longer than five characters also sets the column's
                                // input type to 4, the id that fillTYP gives Dropdown List.
                                if(localKEYOptionIDs.get(position).length() > 5){
                                    oData.columnSetType(4, sheetid4, columnid4);
                                }
                                oData.close();

                                break;

                            case propertiesColumn.DROPDOWNTYPE_INPUTTYPE:

                                if(bDisplayLog){ Log.i(TAG, "WHYTHECHANGE?? saving " + localTYPOptionIDs.get(position) + " " + sheetid4 + " " + columnid4); }

                                oData.open();
                                // Saves the numeric id at the picked position; for example,
                                // picking Text recognition at index 3 stores 3.
                                oData.columnSetType(Integer.parseInt(localTYPOptionIDs.get(position)), sheetid4, columnid4);
                                oData.close();

                                break;

                            case propertiesColumn.DROPDOWNTYPE_ONEXIT:

                                oData.open();
                                // Picking a "+1 to Column" entry saves that column's number, and
                                // the fixed entries save 0, 1 or -1.
                                oData.columnSetOnExit(Integer.parseInt(localOEXOptionIDs.get(position)), sheetid4, columnid4);
                                oData.close();

                                break;
                        }

                    }


                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                        // nothing is selected

                    }

                });


                break;

            case kpropButton:
                if(bDisplayLog){ Log.i(TAG, "--- onBindViewHolder + " + position + " BUTTON");  }

                holder.getCellButton().setTag(curProperties.getString(0));
                holder.getCellButton().setTitle(curProperties.getString(1));

                // A click only opens the message dialog in buttonClicked with the clicked view's
                // tag.
                holder.getCellButton().btnProp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if(bDisplayLog){ Log.i("kpropButton", "---- btnProp clicked " + v.getTag().toString()); }

                        buttonClicked(v.getTag().toString());

                    }
                });
                break;

            case kpropColumn:
                if(bDisplayLog){ Log.i(TAG, "--- onBindViewHolder + " + position + " COLUMN");  }

                holder.getCellColumn().setTag(curProperties.getString(0));
                holder.getCellColumn().setTitle(curProperties.getString(1));

                // A column row's edit button leads to the same dialog as a plain button.
                holder.getCellColumn().btnEditCol.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if(bDisplayLog){ Log.i("kpropButton", "---- btnProp clicked " + v.getTag().toString()); }

                        buttonClicked(v.getTag().toString());

                    }
                });
                break;
        }
    }

    @Override
    public int getItemCount() {
        if(bDisplayLog){ Log.i(TAG, "--- getItemCount");  }

        // Count of the shared cursor: eight rows, as propertiesColumn builds it.
        return curProperties.getCount();
    }

    //---------------------------------------------------------------------------------------------
    // ENTER PRESSED
    //---------------------------------------------------------------------------------------------
    public boolean enterPressed(String newValue, int sheetColumn, boolean external) {

        // Only logs; it returns true for any arguments and stores nothing.
        if(bDisplayLog){ Log.i(TAG, "<<< enterPressed " + newValue + " EXTERNAL?" + Boolean.toString(external));  }

        return true;

    } // end enterPressed

    //---------------------------------------------------------------------------------------------
    // VIEW HOLDER
    //---------------------------------------------------------------------------------------------
    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Each holder keeps the listener instances registered on its own view, so onBindViewHolder
         * can retarget them with updatePosition. Holders without that kind of listener leave the
         * field null.
         */
        public columnsController.controllerEditTextListener propviewholderEditTextListener;
        public columnsController.controllerSwitchListener propviewholderSwitchListener;

        /**
         * Only the field matching the holder's view type is set, and the other getters return null
         * for that holder.
         */
        private propText cellText;
        private propShortText cellShortText;
        private propLabel cellLabel;
        private propDropdown cellDropdown;
        private propButton cellButton;
        private propSwitch cellSwitch;
        private propColumn cellColumn;


        public propText getCellText() {
            return cellText;
        }

        public propShortText getCellShortText() {
            return cellShortText;
        }

        public propLabel getCellLabel() {
            return cellLabel;
        }

        public propButton getCellButton() {
            return cellButton;
        }

        public propSwitch getCellSwitch() {
            return cellSwitch;
        }

        public propColumn getCellColumn() {
            return cellColumn;
        }

        public propDropdown getCellDropdown() {
            return cellDropdown;
        }

        /**
         * Logs the view type and does nothing else.
         */
        public void setFocus(int viewType ){

            if (bDisplayLog) {
                Log.i(TAG, "--- setFocus + " + viewType);
            }

        }

        /**
         * Casts the view to the class that onCreateViewHolder built for the same viewType and
         * registers the listener on its inner control once. Later binds reuse that listener rather
         * than adding another watcher.
         */
        ViewHolder(View v, int viewType, columnsController.controllerEditTextListener EditTextListener, columnsController.controllerSwitchListener SwitchListener) {

            super(v);

            if(bDisplayLog){ Log.i(TAG, "--- ViewHolder + " + viewType);  }

            switch (viewType) {
                case 0:
                    cellText = (propText) v;
                    cellText.txtValue.addTextChangedListener(EditTextListener);

                    this.propviewholderEditTextListener = EditTextListener;

                    break;

                case 1:
                    cellShortText = (propShortText) v;
                    cellShortText.txtValue.addTextChangedListener(EditTextListener);

                    this.propviewholderEditTextListener = EditTextListener;
                    break;

                case 2:
                    cellSwitch = (propSwitch) v;
                    cellSwitch.pSwitch.setOnCheckedChangeListener(SwitchListener);

                    this.propviewholderSwitchListener = SwitchListener;

                    break;

                case 3:

                    cellLabel = (propLabel) v;

                    break;

                case 5:

                    cellButton = (propButton) v;

                    break;

                case 4:

                    cellDropdown = (propDropdown) v;

                    break;

                case 6:

                    cellColumn = (propColumn) v;

                    break;

            } // end viewType


        } // end viewholder

    }

    /**
     * Shows a one-button dialog titled with the app name and the tag as its message; OK only
     * dismisses it.
     */
    public void buttonClicked(String sTag) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getResources().getString(R.string.app_name));
        builder.setMessage(sTag)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .create()
                .show();
    }

    /**
     * Static nested class, so it keeps its own Context instead of reaching the adapter; each text
     * or short-text holder gets one instance.
     */
    private static class controllerEditTextListener implements TextWatcher {

        /**
         * Adapter position of the row this watcher serves, set by updatePosition on every bind; it
         * selects which column setting onTextChanged saves.
         */
        private int position;
        private Context mContext;

        public void updatePosition(int position, Context context) {

            this.position = position;
            this.mContext = context;

        }


        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            // Saves on every keystroke, and also when onBindViewHolder calls setText. Positions
            // follow the row order in propertiesColumn: 0 saves the title, 4 the maximum and 5 the
            // minimum, and any other position saves nothing.
            Log.i("textlistener", "Pos:" + position + " " + charSequence.toString());
            switch (position) {

                // The title is saved exactly as typed, including when empty.
                case 0:
                    // Column
                    cData oTitle = new cData(mContext);
                    Session oSession  = new Session(mContext);
                    oTitle.open().columnSetTitle(charSequence.toString(),
                            oSession.getValue("ACTIVE_SHEETID"),
                            Integer.parseInt(oSession.getValue("ACTIVE_COLUMN")));
                    oTitle.close();

                    break;

                case 5:
                    // Min
                    try {
                        String inputString = charSequence.toString();
                        // Empty input saves as 0, so clearing the field stores 0, while input like
                        // 12a fails parseInt, shows the toast and saves nothing.
                        if(TextUtils.isEmpty(inputString)){ inputString = "0";}

                        // Validate before touching the database
                        Integer.parseInt(inputString);

                    cData oMin = new cData(mContext);
                    Session oSessionMin  = new Session(mContext);
                        oMin.open().columnSetMin(Integer.parseInt(inputString),
                            oSessionMin.getValue("ACTIVE_SHEETID"),
                            Integer.parseInt(oSessionMin.getValue("ACTIVE_COLUMN")));
                    oMin.close();

                } catch (NumberFormatException nfe) {
                    Toast.makeText(mContext, "MIN Value must be a number",
                            Toast.LENGTH_LONG).show();
                    System.out.println("Input String cannot be parsed to Integer.");
                }

                    break;

                case 4:
                    // Max


                    try {
                        String inputString = charSequence.toString();
                        // Same rule as Min, but saved through columnSetMax.
                        if(TextUtils.isEmpty(inputString)){ inputString = "0";}

                        // Validate before touching the database
                        Integer.parseInt(inputString);

                        cData oMax = new cData(mContext);
                        Session oSessionMax  = new Session(mContext);
                        oMax.open().columnSetMax(Integer.parseInt(inputString),
                                oSessionMax.getValue("ACTIVE_SHEETID"),
                                Integer.parseInt(oSessionMax.getValue("ACTIVE_COLUMN")));
                        oMax.close();

                    } catch (NumberFormatException nfe) {
                        Toast.makeText(mContext, "MAX Value must be a number",
                                Toast.LENGTH_LONG).show();
                        System.out.println("Input String cannot be parsed to Integer.");
                    }


                    break;

            }



        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    /**
     * Switch counterpart of controllerEditTextListener, with one instance per switch holder
     * keeping its own position and Context.
     */
    private static class controllerSwitchListener implements CompoundButton.OnCheckedChangeListener {

        private int position;
        private Context mContext;

        public void updatePosition(int position, Context context)
        {
            this.position = position;
            this.mContext = context;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

            // Position 3 saves Required and position 6 saves DO NOT clear on save, each stored as
            // 1 when checked and 0 otherwise; other positions save nothing.
            switch (position) {

                case 3:
                    // Required
                    cData oRequired = new cData(mContext);
                    Session oSessionReq  = new Session(mContext);
                    oRequired.open().columnSetRequired(b ? 1 : 0,
                            oSessionReq.getValue("ACTIVE_SHEETID"),
                            Integer.parseInt(oSessionReq.getValue("ACTIVE_COLUMN")));
                    oRequired.close();

                    break;

                case 6:
                    // On CLEAR
                    cData oOnClear = new cData(mContext);
                    Session oSessionClear  = new Session(mContext);
                    oOnClear.open().columnSetOnClear(b ? 1 : 0,
                            oSessionClear.getValue("ACTIVE_SHEETID"),
                            Integer.parseInt(oSessionClear.getValue("ACTIVE_COLUMN")));
                    oOnClear.close();

                    break;

            }

        }
    }

    /**
     * Creates the three list pairs empty, then fills them; each fill method only appends.
     */
    private void fillOptions(){

        // !!! KYB Keypad
        // !!! ONEX ONEXIT col

        localTYPOptions = new ArrayList<>();
        localTYPOptionIDs = new ArrayList<>();

        localKEYOptions = new ArrayList<>();
        localKEYOptionIDs = new ArrayList<>();

        localOEXOptions = new ArrayList<>();
        localOEXOptionIDs = new ArrayList<>();

        // fillOEX needs msheetid and mContext, and the constructor sets both before calling this.
        fillTYP();
        fillOEX();
        fillKEY();

    }

    /**
     * Copies keypad ids from column 0 and labels from column 1 in cursor order, the order that
     * onBindViewHolder's index search assumes.
     */
    private void fillKEY(){

        // Keypad
        cData dData = new cData(mContext);
        dData.open();

        // KEYBOARD KEY
        cKeyboard keyboards = new cKeyboard();
        Cursor sKeys = keyboards.keyboardOptions(dData);

        while (sKeys.moveToNext()) {
            localKEYOptionIDs.add(sKeys.getString(0));
            localKEYOptions.add(sKeys.getString(1));
        }
        sKeys.close();

        dData.close();


    }

    /**
     * Fixed Input type choices whose ids equal their positions, which lets onBindViewHolder use
     * the stored type directly as the index.
     */
    private void fillTYP(){

        localTYPOptionIDs.add("0");
        localTYPOptions.add("Keypad");
        localTYPOptionIDs.add("1");
        localTYPOptions.add("Barcode scan");
        localTYPOptionIDs.add("2");
        localTYPOptions.add("Speech to Text");
        localTYPOptionIDs.add("3");
        localTYPOptions.add("Text recognition");
        localTYPOptionIDs.add("4");
        localTYPOptions.add("Dropdown List");
        

    }

    private void fillOEX(){

        localOEXOptionIDs.add("0");
        localOEXOptions.add("Do nothing");
        localOEXOptionIDs.add("1");
        localOEXOptions.add("Lookup");
        localOEXOptionIDs.add("-1");
        localOEXOptions.add("Error on duplicate");

        // One "+1 to Column" option per existing column title
        cData dData = new cData(mContext);

        // Column numbers start at 2 and stop at the first empty or null title, or after 30.
        // Example: Qty at 2, Price at 3 and an empty title at 4 add ids 2 and 3 labelled "+1 to
        // Column Qty" and "+1 to Column Price".
        int iCounter = 2;

        while (iCounter <= 30) {

            // The database is opened and closed again for each column read.
            String colTitle = dData.open().columnTitle(msheetid, iCounter);
            dData.close();

            if(TextUtils.isEmpty(colTitle)){
                break;
            }else {
                if(bDisplayLog){ Log.i(TAG, "WHY adding OEX " + String.valueOf(iCounter) + "  +1 to Column " + colTitle);  }
                localOEXOptionIDs.add(String.valueOf(iCounter));
                localOEXOptions.add("+1 to Column " + colTitle);
            }

            iCounter = iCounter + 1;

        }




    }


} // END COLUMNS ADAPTER
