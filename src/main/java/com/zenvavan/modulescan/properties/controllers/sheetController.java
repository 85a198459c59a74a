/*
 * Shows the settings of one spreadsheet as a RecyclerView list and saves each edit to the sheet
 * whose id is stored under ACTIVE_SHEETID in Session. Each cursor row is one setting: column 0 is
 * its id, 1 its title, 2 its value, 3 the name of a propertyType constant and 4 an input type. The
 * ordinal of the constant in column 3 is the view type, which picks the row view built in
 * onCreateViewHolder and the branch taken in onBindViewHolder. Text and switch rows save edits
 * through listeners that pick the setting by adapter position. Button and column rows send a tag
 * to buttonClicked, which can open a column editor, promote the sheet to a template or open a
 * share page. The cursor is static, so every adapter instance reads, closes and replaces the same
 * one.
 */
package com.zenvavan.modulescan.properties.controllers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvavan.modulescan.R;
import com.zenvavan.modulescan.data.Session;
import com.zenvavan.modulescan.data.cData;
import com.zenvavan.modulescan.data.cloud.ProcessCommands;
import com.zenvavan.modulescan.data.global.propertyType;
import com.zenvavan.modulescan.properties.classes.propButton;
import com.zenvavan.modulescan.properties.classes.propColumn;
import com.zenvavan.modulescan.properties.classes.propLabel;
import com.zenvavan.modulescan.properties.classes.propShortText;
import com.zenvavan.modulescan.properties.classes.propSwitch;
import com.zenvavan.modulescan.properties.classes.propText;
import com.zenvavan.modulescan.properties.vc3_spreadsheetproperties;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class sheetController extends RecyclerView.Adapter<sheetController.ViewHolder> {

    /**
     * Stays false until the constructor reads R.bool.displaylog; it gates every Log call in this
     * class except the one in the text listener.
     */
    boolean		        bDisplayLog = false ;
    String TAG		    = "propertiesController";

    /**
     * Static, so it is shared by all instances and their holders; the constructor and each bind
     * close it and open a new one, so a second adapter also replaces the cursor the first one
     * reads.
     */
    private static Cursor       curProperties        ;
    private final Context       mContext            ;

    /**
     * An inner, non-static class, so it reads the outer bDisplayLog and TAG; only the cell field
     * that matches viewType is set and the other getters return null.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public controllerEditTextListener       propviewholderEditTextListener      ;
        public controllerSwitchListener         propviewholderSwitchListener        ;

        private propText                        cellText                            ;
        public propText getCellText()          { return cellText           ;}
        private propShortText cellShortText                     ;
        public propShortText getCellShortText(){ return cellShortText      ;}
        private propLabel cellLabel                            ;
        public propLabel getCellLabel()        { return cellLabel          ;}
        private propButton cellButton                          ;
        public propButton getCellButton()      { return cellButton         ;}
        private propSwitch cellSwitch                          ;
        public propSwitch getCellSwitch()      { return cellSwitch         ;}
        private propColumn cellColumn                          ;
        public propColumn getCellColumn()      { return cellColumn         ;}

        /**
         * Only logs; it does not move focus.
         */
        public void setFocus(int item)  {
            if(bDisplayLog) Log.i(TAG, "--- setFocus + " + item ); 
        }

        /**
         * Listeners are attached once, when the holder is made, and get their row position later
         * through updatePosition on each bind; kinds that need no listener are passed null.
         */
        ViewHolder(View v, int viewType, controllerEditTextListener EditTextListener, controllerSwitchListener SwitchListener) {
            super(v);
            if(bDisplayLog) Log.i(TAG, "--- ViewHolder + " + viewType ); 
            propviewholderEditTextListener = EditTextListener   ;
            propviewholderSwitchListener = SwitchListener       ;
            switch ( viewType )  {
                case  0 :
                    cellText = (propText) v  ;
                    cellText.txtValue.addTextChangedListener(EditTextListener);
                    break  ;
                case  1 :
                    cellShortText = (propShortText) v   ;
                    cellShortText.txtValue.addTextChangedListener(EditTextListener);
                    break  ;
                case  5 :
                    cellButton = (propButton) v         ;
                    break  ;
                case  6 :
                    cellColumn = (propColumn) v         ;
                    break  ;
                case  2 :
                    cellSwitch = (propSwitch) v         ;
                    cellSwitch.pSwitch.setOnCheckedChangeListener(SwitchListener);
                    break  ;
                case  3 :
                    cellLabel = (propLabel) v           ;
                    break  ;
            }
        }
    }

    /**
     * The context must be a vc3_spreadsheetproperties activity, because buttonClicked casts it to
     * that type to open the column editor; any cursor left by an earlier instance is closed before
     * the new query.
     */
    public sheetController(Context context) {
        bDisplayLog = context.getResources().getBoolean(R.bool.displaylog);
        if(bDisplayLog) Log.i(TAG, "--- sheetController" );
        mContext        = context                                           ;
        if (curProperties != null) curProperties.close() ;
        curProperties    = new propertiesSpreadsheet().sheetProperties(context)     ;
    }

    @Override
    public int getItemViewType(int position) {
        if(bDisplayLog) Log.i(TAG, "--- getItemViewType + " + position );
        curProperties.moveToPosition(position);
        propertyType curType = propertyType.valueOf(curProperties.getString(3));
        return curType.ordinal()    ;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(bDisplayLog) Log.i(TAG, "--- onCreateViewHolder + " + viewType );

        switch ( viewType )  {
            case  0 : {
                propText cText = new propText(mContext) ;
                return new ViewHolder(cText, viewType, new controllerEditTextListener(), null)  ;
            }
            case  1 :
                propShortText cShortText = new propShortText(mContext) ;
                return new ViewHolder(cShortText, viewType, new controllerEditTextListener(), null)  ;
            case  5 :
                propButton cButton = new propButton(mContext, null) ;
                return new ViewHolder(cButton, viewType, null, null)  ;
            case  6 :
                propColumn cColumn = new propColumn(mContext, null) ;
                return new ViewHolder(cColumn, viewType, null, null)  ;
            case  2 :
                propSwitch cSwitch = new propSwitch(mContext);
                return new ViewHolder(cSwitch, viewType, null, new controllerSwitchListener());
            case  3 : case 4 :
                propLabel cLabel = new propLabel(mContext) ;
                return new ViewHolder(cLabel, viewType, null, null)  ;
        }

        // any other type is shown as a label
        propLabel cLabel2 = new propLabel(mContext) ;
        return new ViewHolder(cLabel2, viewType, null,null)  ;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if(bDisplayLog) Log.i(TAG, "--- onBindViewHolder + " + position ); 
        // Read again on every bind: a recycled row shows, and so writes back, the saved value
        curProperties.close() ;
        curProperties    = new propertiesSpreadsheet().sheetProperties(mContext)     ;
        curProperties.moveToPosition(position);
        propertyType curType = propertyType.valueOf(curProperties.getString(3));
        switch( curType ) {
            case kpropText: if(bDisplayLog) Log.i(TAG, "--- onBindViewHolder + " + position + " TEXT" );
                holder.getCellText().setTag(curProperties.getString(0)) ;
                holder.getCellText().setTitle(curProperties.getString(1)) ;
                // Must run before setText: setText fires onTextChanged, which saves by this
                // position, so binding row 3 writes the shown barcode delimiter straight back to
                // the sheet.
                holder.propviewholderEditTextListener.updatePosition(holder.getBindingAdapterPosition(), mContext)  ;
                holder.getCellText().txtValue.setText(curProperties.getString(2)) ;
                // Column 4 holds an android.text.InputType value, so each text row sets its own
                // keyboard.
                holder.getCellText().txtValue.setInputType(curProperties.getInt(4)) ;
                break ;
            case kpropShortText: if(bDisplayLog) Log.i(TAG, "--- onBindViewHolder + " + position + " SHORT TEXT" );
                holder.getCellShortText().setTag(curProperties.getString(0)) ;
                holder.getCellShortText().setTitle(curProperties.getString(1)) ;
                holder.propviewholderEditTextListener.updatePosition(holder.getBindingAdapterPosition(), mContext)  ;
                holder.getCellShortText().txtValue.setText(curProperties.getString(2)) ;
                holder.getCellShortText().txtValue.setInputType(curProperties.getInt(4)) ;
                break ;
            case kpropSwitch: if(bDisplayLog) Log.i(TAG, "--- onBindViewHolder + " + position + " SWITCH" );
                holder.getCellSwitch().setTag(curProperties.getString(0)) ;
                holder.getCellSwitch().setTitle(curProperties.getString(1)) ;
                // Holders are recycled across rows, so the listener's position is refreshed on
                // every bind, before setONOFF: setChecked fires the listener, and that position
                // selects which sheet setting a toggle writes.
                holder.propviewholderSwitchListener.updatePosition(holder.getBindingAdapterPosition(), mContext)  ;
                holder.getCellSwitch().setONOFF(curProperties.getInt(2));
                break;
            case kpropLabel: if(bDisplayLog) Log.i(TAG, "--- onBindViewHolder + " + position + " TEXT" );
                holder.getCellLabel().setTag(curProperties.getString(0)) ;
                holder.getCellLabel().setTitle(curProperties.getString(1)) ;
                break ;
            case kpropButton: if(bDisplayLog) Log.i(TAG, "--- onBindViewHolder + " + position + " BUTTON" );
                holder.getCellButton().setTag(curProperties.getString(0)) ;
                holder.getCellButton().setTitle(curProperties.getString(1)) ;
                // A new click listener replaces the old one on every bind, so a recycled button
                // acts for its current row; the click passes the clicked view's tag to
                // buttonClicked.
                holder.getCellButton().btnProp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(bDisplayLog) Log.i("kpropButton", "---- btnProp clicked " + v.getTag().toString() );
                        buttonClicked(v.getTag().toString()) ;
                    }
                });
                break ;
            case kpropColumn: if(bDisplayLog) Log.i(TAG, "--- onBindViewHolder + " + position + " COLUMN" );
                // tag is "C" followed by the column number
                String updatedTag = "C" + (curProperties.getInt(0) - 9) ;
                holder.getCellColumn().setTag(updatedTag) ;
                holder.getCellColumn().setTitle(curProperties.getString(1)) ;
                holder.getCellColumn().btnEditCol.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(bDisplayLog) Log.i("kpropButton", "---- btnProp clicked " + v.getTag().toString() );
                        buttonClicked(v.getTag().toString()) ;
                    }
                });
                break ;
        }
    }

    @Override
    public int getItemCount() {
        if(bDisplayLog) Log.i(TAG, "--- getItemCount" );
        // Counts rows of whichever cursor the last bind or constructor opened.
        return(curProperties.getCount()) ;
    }

    /**
     * Always returns true and does nothing but log; the value, position and scanner flag are not
     * used.
     */
    public boolean enterPressed(String value, int position, boolean fromScanner) {
        boolean doNotDismissKeyboardAfterEnterPressed = true ;
        if(bDisplayLog) Log.i(TAG, "<<< enterPressed " + value + " EXTERNAL?" + Boolean.toString(fromScanner) ) ;
        return doNotDismissKeyboardAfterEnterPressed ;
    }

    /**
     * Ids starting with "C" come from column rows and open that column; all other ids must be
     * whole numbers naming a button action.
     */
    public void buttonClicked(String id) {
        if( id.startsWith("C") ) {
            // replace removes every "C", so "C3" becomes "3".
            String sColumn = id.replace("C", "") ;
            new Session(mContext).setValue("ACTIVE_COLUMN", sColumn) ;
            ((vc3_spreadsheetproperties) mContext).openColumn() ;
            return ;
        }
        cData mData ;
        // Integer.parseInt throws NumberFormatException for an id that is not a whole number.
        switch (Integer.parseInt(id))  {
            case 10 :
                createModuleScanBarcode() ;
                break ;
            case 9 : // PROMOTE
                promoteToTemplate( new Session(mContext).getValue("ACTIVE_SHEETID")) ;
                break ;
            case 101 : // add column
                mData = new cData(mContext) ;
                mData.open() ;
                // The new column number is one past the highest one in the sheet: with columns up
                // to 4, ACTIVE_COLUMN becomes "5" and the editor opens on that empty column.
                int curColumn = mData.maxColumn(new Session(mContext).getValue("ACTIVE_SHEETID")) ;
                mData.close() ;
                new Session(mContext).setValue("ACTIVE_COLUMN", String.valueOf(curColumn+1)) ;
                ((vc3_spreadsheetproperties) mContext).openColumn() ;
                break ;
            default:
                // Any other numeric id is shown as the message of a dialog with only an OK button.
                new AlertDialog.Builder(mContext)
                        .setTitle(mContext.getResources().getString(R.string.app_name))
                        .setMessage(id)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                    }
                                }).create().show()  ;
        }
    }

    /**
     * Static, so it keeps no link to the adapter and needs the Context that updatePosition passes;
     * until the first bind that Context is null.
     */
    private static class controllerEditTextListener implements TextWatcher {
        private int position ;
        private Context mContext ;
        public void updatePosition(int newposition, Context context) {
            position = newposition ;
            mContext = context      ;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.i("textlistener", "Pos:" + position + " " + s.toString() ) ;
            final cData               mData ;
            // Positions are row positions in the cursor's order: 0 saves the sheet name, 3 the
            // barcode delimiter and 4 the file delimiter; other positions save nothing. Each
            // keystroke opens the database, writes and closes it.
            switch ( position )  {
                case 0 : // changing the sheet name
                    String curSheet = new Session(mContext).getValue("ACTIVE_SHEETID") ;
                    mData = new cData(mContext);
                    mData.open();
                    mData.sheetName(curSheet);
                    mData.setSheetName(s.toString(), curSheet);
                    mData.close();
                    break;
                case 3:
                    mData = new cData(mContext);
                    mData.open().setSheetDelimiterBarcode(s.toString(), new Session(mContext).getValue("ACTIVE_SHEETID")) ;
                    mData.close();
                    break ;
                case 4:
                    mData = new cData(mContext);
                    mData.open().setSheetDelimiterFile(s.toString(), new Session(mContext).getValue("ACTIVE_SHEETID")) ;
                    mData.close();
                    break ;
            }
        }

        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Works like the text listener: the bound position picks the setting, 1 for auto-save-row and
     * 2 for clear-on-save, and each is stored as 1 or 0.
     */
    private static class controllerSwitchListener implements CompoundButton.OnCheckedChangeListener {
        private int position ;
        private Context mContext ;
        public void updatePosition(int newposition, Context context) {
            position = newposition ;
            mContext = context      ;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            cData               mData ;
            switch ( position )  {
                case 1:
                    mData = new cData(mContext);
                    mData.open().setSheetAutosaverow(isChecked ? 1 : 0, new Session(mContext).getValue("ACTIVE_SHEETID")) ;
                    mData.close();
                    break ;
                case 2:
                    mData = new cData(mContext);
                    mData.open().setSheetClearonsave(isChecked ? 1 : 0, new Session(mContext).getValue("ACTIVE_SHEETID")) ;
                    mData.close();
                    break ;
                case 8:
                    // Checking position 8 makes this sheet the default template; unchecking writes
                    // nothing, so the default stays until another sheet is checked.
                    if (isChecked) {
                        mData = new cData(mContext);
                        mData.open().setDefaultTemplateID(new Session(mContext).getValue("ACTIVE_SHEETID"));
                        mData.close();
                    }
                    break ;
            }
        }
    }

    /**
     * The sheet is synced and its commands uploaded before the browser opens, so the share page at
     * scantossURL plus "/share/share_sheet?sheetid=" and the sheet id can find the sheet on the
     * server.
     */
    private void createModuleScanBarcode() {
        String sheetID = new Session(mContext).getValue("ACTIVE_SHEETID") ;
        cData mData = new cData(mContext);
        mData.open().syncSpecificSheet(sheetID);
        mData.close();
        syncProperties();
        String finalURL = mContext.getString(R.string.scantossURL)+"/share/share_sheet?sheetid=" + sheetID ;
        Uri webpage = Uri.parse(finalURL);
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        mContext.startActivity(intent);
    }


    /**
     * Counts the existing templates to build a default name, then asks for a name in a dialog; the
     * template is created only from the OK handler.
     */
    private void promoteToTemplate(final String sheetid)   {
        if(bDisplayLog) Log.i(TAG, "---- btnPromote_OnClick" );
        final cData mData = new cData(mContext) ;
        mData.open() ;
        Cursor curTemplates = mData.returnAllTemplates(false) ;
        mData.close() ;

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("Module Scan");
        final EditText input = new EditText(mContext);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        // With 2 templates the hint reads "Template3"; the cursor is closed right after it is
        // counted.
        input.setHint("Template" + (curTemplates.getCount()+1)) ;
        curTemplates.close() ;
        builder.setView(input);
        // set positive button
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                String newString = input.getText().toString();
                // Empty input takes the hint, so pressing OK with no text makes "Template3" in the
                // example above.
                if(newString.length() == 0) newString = input.getHint().toString();
                // Rejects names containing any of these punctuation marks and shows the first one
                // found; the name dialog has already closed, so the user must start again from the
                // button.
                Pattern p = Pattern.compile("[#^&()={}%$@|\\?*<\":/\\\\>+/']");
                Matcher m = p.matcher( newString );
                if ( m.find()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext) ;
                    builder.setMessage("The template name contains\nan unusable punctuation character;\n\n     " + m.group(0) + "\n\nPlease remove the punctuation.")
                            .setPositiveButton("OK", null).create().show();
                }
                else {
                    if (bDisplayLog) Log.i(TAG, "---- btnNew_OnClick " + newString);
                    PreferenceManager.getDefaultSharedPreferences(mContext).getString("pro_androidid", "0");

                    cData templateData = new cData(mContext);
                    templateData.open();
                    // Copies the sheet given by sheetid into a template with the new name; the
                    // toast shows once the database is closed again.
                    templateData.promoteToTemplate(newString, sheetid);
                    templateData.close();
                    Toast.makeText(mContext, "Template Created", Toast.LENGTH_LONG).show();
                }
            }
        });
        // set negative button
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Sends queued changes to the server through ProcessCommands.uploadCommands.
     */
    private void syncProperties() {
        new ProcessCommands(mContext).uploadCommands() ;
    }
}
