package com.zenvavan.modulescan.data.rules;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.InputType;

import com.zenvavan.modulescan.data.cData;

/**
 * Position ids 0 and 1 in keyboardOptions are the keypad codes that androidKeyboard and
 * keyboardName accept.
 */
public class cKeyboard {

    /**
     * MatrixCursor
     * <p>
     * The fixed system keyboard layouts, followed by the stored dropdown lists.
     */
    public Cursor keyboardOptions(cData oData) {

        Cursor lists;
        String[] columns = new String[]{"_id", "title"};

        MatrixCursor matrixCursor = new MatrixCursor(columns);

        // These ids equal the keypad codes 0 and 1. The stored dropdown lists follow, each under
        // its own id from dropdownLists().
        matrixCursor.addRow(new Object[]{0, "QWERTY / ABC"});
        matrixCursor.addRow(new Object[]{1, "123 ."});

        lists = oData.dropdownLists();
        // If the dropdown cursor is empty it is after-last at once, so only the two fixed rows
        // come back.
        lists.moveToFirst();
        while (lists.isAfterLast() == false) {
            String id = lists.getString(0);
            String title = lists.getString(1);
            matrixCursor.addRow(new Object[]{id, title});
            lists.moveToNext();
        }
        lists.close();

        return matrixCursor;
    }

    /**
     * android keyboard
     *
     * Maps a column's keypad setting to an Android input type.
     * Keypad values longer than 5 characters name a dropdown list and use the text input type.
     */
    public int androidKeyboard(int pColumn, String pSheetId, Context context) {

        cData oData = new cData(context);
        oData.open();
        String keypadS = oData.columnKeypad(pSheetId, pColumn);
        oData.close();

        if (keypadS.length() > 5){
            return InputType.TYPE_CLASS_TEXT;
        }

        // A keypad value of 5 characters or fewer must be numeric, or parseInt throws
        // NumberFormatException.
        int keypad = Integer.parseInt(keypadS);

        return androidKeyboard(keypad);
    }

    public int androidKeyboard(int pkeypad) {

        switch (pkeypad) {
            case 0:
                return InputType.TYPE_CLASS_TEXT;
            case 1:
                return InputType.TYPE_CLASS_NUMBER;
        }

        // Any code other than 0 and 1 falls back to plain text input.
        return InputType.TYPE_CLASS_TEXT;
    }

    /**
     *
     * @param pKeypad
     * @return - keypad name.
     */
    public String keyboardName(int pKeypad){

        switch(pKeypad){
            case 0: return "QWERTY / ABC" ;
            case 1: return "123 ." ;
            // Unknown codes give an empty name, not an error.
            default: return "";
        }

    }

}
