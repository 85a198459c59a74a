/*
 * Builds the in-memory list of settings rows for the active spreadsheet, reading the database
 * through cData and the active sheet id held by Session. Each row follows the five-column layout
 * _id, title, value, type, InputType, with the type column holding a propertyType constant. Three
 * rows are always added. The rest appear only when the stored administrator password (default
 * "99") equals the admin_password string resource, and the promote and barcode buttons also depend
 * on the sheet type. The database is opened at the start and closed before the cursor is returned.
 */
package com.zenvavan.modulescan.properties.controllers;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;

import com.zenvavan.modulescan.R;
import com.zenvavan.modulescan.data.Session;
import com.zenvavan.modulescan.data.cData;
import com.zenvavan.modulescan.data.global.propertyType;

public class propertiesSpreadsheet {

    //*** SPREADSHEET PROPERTIES. ARRANGE BY ROW
    public Cursor sheetProperties(Context mContext) {
        String[] columns = new String[]{"_id", "title", "value", "type", "InputType"};
        Session session = new Session(mContext);
        cData dbmain = new cData(mContext);
        dbmain.open();
        // The sheet type picks the promote button (0) or the barcode button (1) further down; any
        // other value adds neither.
        int intSheetType = dbmain.sheetType(session.getValue("ACTIVE_SHEETID"));
        // MatrixCursor holds the rows in memory, so the returned cursor stays readable after
        // dbmain is closed. getString on the type column returns the stored constant's toString.
        MatrixCursor sProperties = new MatrixCursor(columns);

        Log.i("sheetProperties", "--------- ACTIVE_SHEETID=" +session.getValue("ACTIVE_SHEETID"));
        //*** SPREADSHEET NAME
        sProperties.addRow(new Object[] {0,"Spreadsheet Name",dbmain.sheetName(session.getValue("ACTIVE_SHEETID")),propertyType.kpropText, InputType.TYPE_CLASS_TEXT});

        //*** AUTOSAVE SWITCH
        sProperties.addRow(new Object[] {1,"Continuous Scan", dbmain.sheetAutosaverow(session.getValue("ACTIVE_SHEETID")),propertyType.kpropSwitch, null});

        //*** AUTO-CLEAR SWITCH
        sProperties.addRow(new Object[] {2,"Clear on row save", dbmain.sheetClearonsave(session.getValue("ACTIVE_SHEETID")),propertyType.kpropSwitch, null});

        //*** BARCODE & FILE DELIMITERS
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Every admin-only block below compares this same value. With nothing stored, the default
        // "99" is what gets compared.
        String sAdminPassword = sharedPrefs.getString("module_scan_adminpassword", "99");
        if (sAdminPassword.equals(mContext.getResources().getString(R.string.admin_password))) {
            sProperties.addRow(new Object[] {3,"Barcode delimiter",dbmain.sheetDelimiterBarcode(session.getValue("ACTIVE_SHEETID")),propertyType.kpropShortText, InputType.TYPE_CLASS_TEXT});
            sProperties.addRow(new Object[] {4,"File delimiter",dbmain.sheetDelimiterFile(session.getValue("ACTIVE_SHEETID")),propertyType.kpropShortText, InputType.TYPE_CLASS_TEXT});
        }

        //*** SPREADSHEET CREATED AND UPLOAD DATES
        if (sAdminPassword.equals(mContext.getResources().getString(R.string.admin_password))) {
            // The creator label uses the name looked up for dbmain.appUserID().
            String sUserName = dbmain.activeUserName(dbmain.appUserID());
            String sDate = dbmain.sheetDateCreated(session.getValue("ACTIVE_SHEETID"));
            String sCreatedBy = "Created by: " + sUserName;
            String sDateCreated = "Created on: " + sDate;

            sDate =dbmain.sheetDateUploaded(session.getValue("ACTIVE_SHEETID"));
            // TextUtils.isEmpty treats null like "", so a missing upload date also shows "Not
            // exported"; otherwise the date gets the "Exported on: " prefix.
            if (TextUtils.isEmpty(sDate)) {
                sDate = "Not exported";
            } else{
                sDate = "Exported on: " + sDate;
            }

            sProperties.addRow(new Object[] {5,sCreatedBy,"",propertyType.kpropLabel, null});
            sProperties.addRow(new Object[] {6,sDateCreated,"",propertyType.kpropLabel, null});
            sProperties.addRow(new Object[] {7,sDate,"",propertyType.kpropLabel, null});
        }

        //*** DEFAULT TEMPLATE SWITCH
        if (sAdminPassword.equals(mContext.getResources().getString(R.string.admin_password))) {
            // The switch value is 1 when the active sheet id equals the default template id, and 0
            // otherwise.
            boolean bDefault = session.getValue("ACTIVE_SHEETID").equals(dbmain.defaultTemplateID());
            int iDefault = 0;
            if (bDefault) {
                iDefault = 1;
            }
            sProperties .addRow(new Object[]{8, "Default template", iDefault, propertyType.kpropSwitch, null});
        }

        //*** PROMOTE TEMPLATE BUTTON
        if (sAdminPassword.equals(mContext.getResources().getString(R.string.admin_password))) {
            if (intSheetType==0) {
                sProperties .addRow(new Object[]{9, "Promote to template", "", propertyType.kpropButton, null});
            }
        }

        //*** BARCODE INFORMATION
        if (sAdminPassword.equals(mContext.getResources().getString(R.string.admin_password))) {
            if (intSheetType==1) {
                sProperties .addRow(new Object[]{10, "BARCODE", "", propertyType.kpropButton, null});
            }
        }

        //*** COLUMNS
        if (sAdminPassword.equals(mContext.getResources().getString(R.string.admin_password))) {
            Cursor curTitles = dbmain.sheetTitles(session.getValue("ACTIVE_SHEETID"));

            // Adds one row per column of the titles cursor, titled with that column's value, with
            // ids from 10 up; three columns give ids 10, 11 and 12.
            for (int i = 0; i < curTitles.getColumnCount(); i++) {
                sProperties.addRow(new Object[]{i + 10, curTitles.getString(i), "", propertyType.kpropColumn, null});
            }
            curTitles.close();

            //*** ADD COLUMN BUTTON
            sProperties.addRow(new Object[]{101, "Add column", "", propertyType.kpropButton, null});
        }
        // Closed only after curTitles and every database read are done.
        dbmain.close();

        return sProperties;
    }
}
