/*
 * Builds the eight-row property cursor for the column selected in the session, reading each
 * current setting from the database at call time. The row order fixes the adapter positions that
 * the columnsController listeners save by, and column 4 holds either an InputType or a
 * DROPDOWNTYPE constant.
 */
package com.zenvavan.modulescan.properties.controllers;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.BaseColumns;
import android.text.InputType;
import android.util.Log;

import com.zenvavan.modulescan.data.Session;
import com.zenvavan.modulescan.data.cData;
import com.zenvavan.modulescan.data.global.propertyType;

//---------------------------------------------------------------------------------------------------------------------
// COLUMNS PROPERTIES
//---------------------------------------------------------------------------------------------------------------------
public class propertiesColumn {

    /**
     * Stored in column 4 of dropdown rows; columnsController switches on them to pick the option
     * list and the save call.
     */
    public static final int DROPDOWNTYPE_KEYBOARD = 0;
    public static final int DROPDOWNTYPE_INPUTTYPE = 1;
    public static final int DROPDOWNTYPE_ONEXIT = 2;

    public Cursor columnProperties(Context mContext) {

        final String[] ACTIVITY_PROPERTIES = new String[] {
                BaseColumns._ID, "title", "value", "type", "InputType"
        };
        MatrixCursor column = null;

        Session sesColumnProperties = new Session(mContext);
        cData dColumns = new cData(mContext);
        dColumns.open();

        column = new MatrixCursor(ACTIVITY_PROPERTIES);

        Log.i("sheetProperties", "--------- ACTIVE_SHEETID=" +sesColumnProperties.getValue("ACTIVE_SHEETID"));

        String sheet_id = sesColumnProperties.getValue("ACTIVE_SHEETID");
        // ACTIVE_COLUMN must hold an integer string, or parseInt throws NumberFormatException.
        int column_id = Integer.parseInt(sesColumnProperties.getValue("ACTIVE_COLUMN"));

        // The row index is the adapter position: columnsController saves 0 title, 3 Required, 4
        // Max, 5 Min and 6 On clear by position, so reordering these rows would send edits to
        // another setting.
        column.addRow(new Object[] { 0, "Column:", dColumns.columnTitle(sheet_id, column_id), propertyType.kpropText, InputType.TYPE_CLASS_TEXT});

        column.addRow(new Object[] { 1, "Input type:", dColumns.columnType(sheet_id, column_id), propertyType.kpropDropdown, DROPDOWNTYPE_INPUTTYPE});

        column.addRow(new Object[] { 2, "Keyboard type", dColumns.columnKeypad(sheet_id, column_id), propertyType.kpropDropdown, DROPDOWNTYPE_KEYBOARD});

        column.addRow(new Object[] { 3, "Required", dColumns.columnRequired(sheet_id, column_id), propertyType.kpropSwitch, null});

        column.addRow(new Object[] { 4, "Maximum characters", dColumns.columnMax(sheet_id, column_id), propertyType.kpropShortText, InputType.TYPE_CLASS_TEXT});

        column.addRow(new Object[] { 5, "Minimum characters", dColumns.columnMin(sheet_id, column_id), propertyType.kpropShortText, InputType.TYPE_CLASS_TEXT});

        column.addRow(new Object[] { 6, "DO NOT clear on save", dColumns.columnOnClear(sheet_id, column_id), propertyType.kpropSwitch, null});

        column.addRow(new Object[] { 7, "On ENTER keypress", dColumns.columnOnExit(sheet_id, column_id), propertyType.kpropDropdown, DROPDOWNTYPE_ONEXIT});


        // The MatrixCursor holds its own copy of the row values, so the database can be closed
        // before returning.
        dColumns.close();

        return column;
    }

}
