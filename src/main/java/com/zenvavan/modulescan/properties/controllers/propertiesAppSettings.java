/*
 * Builds an in-memory cursor of app-settings rows for a properties list, using the same column
 * layout as propertiesColumn except that column 2 holds a preference key instead of a value.
 * Before building it, the method runs the cloud update and counts the files still awaiting upload,
 * so the count can appear in a button title. It then reads the database version and the default
 * device name for two label rows.
 */
package com.zenvavan.modulescan.properties.controllers;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.text.InputType;

import com.zenvavan.modulescan.R;
import com.zenvavan.modulescan.data.cData;
import com.zenvavan.modulescan.data.global.propertyType;

// -------------------------------------------------------------------------------------------------------------------
// APP SETTINGS PROPERTIES
//---------------------------------------------------------------------------------------------------------------------
public class propertiesAppSettings {
    
    //---------------------------------------------------------------------------------------------
    // appProperties
    //---------------------------------------------------------------------------------------------
    public Cursor appProperties(Context mContext) {

        // Column 2 is the shared-preferences key that a text row edits; button and label rows
        // leave it empty.
        final String[] ACTIVITY_PROPERTIES = new String[] {
                BaseColumns._ID, "title", "settingsid", "type", "InputType"
        };
        MatrixCursor properties = null;

        String upload_Files = "0";
        cData uploadData = new cData(mContext);
        uploadData.open();
        // updateCloud runs before the count is taken, so the button title shows the count after
        // that call.
        uploadData.updateCloud();
        upload_Files = String.valueOf(uploadData.fileuploadCount());
        uploadData.close();

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Falls back to a built-in default when the preference is unset.
        String admin_password = sharedPref.getString("module_scan_adminpassword", "99");

        properties = new MatrixCursor(ACTIVITY_PROPERTIES);

        // The password variation makes this text row mask its input.
        properties.addRow(new Object[] { 1, "File password", "module_scan_filepassword", propertyType.kpropText, InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_VARIATION_PASSWORD });
         
        properties.addRow(new Object[] { 2, "Administrator password", "module_scan_adminpassword", propertyType.kpropText, InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_VARIATION_PASSWORD });

        properties.addRow(new Object[] { 3, "Reset templates", "", propertyType.kpropButton, null});

        properties.addRow(new Object[] { 4, "Sync dropdown lists", "", propertyType.kpropButton, null});

        // The All app settings row is added only when the saved admin password equals the
        // admin_password string resource. When it is absent, _ID 5 is skipped and every later row
        // sits one position earlier.
        if(admin_password.equals(mContext.getResources().getString(R.string.admin_password))) {
            properties.addRow(new Object[] {5, "All app settings", "", propertyType.kpropButton, null});
        }

        properties.addRow(new Object[] { 6, "Open Support Ticket", "", propertyType.kpropButton, null});

        properties.addRow(new Object[] { 7, "Open vendor-site.example", "", propertyType.kpropButton, null});

        properties.addRow(new Object[] { 8, "Reset file upload FILES:" + upload_Files, "", propertyType.kpropButton, null});

        cData cVersionInfo = new cData(mContext);
        String sVersion = cVersionInfo.open().getValue("SELECT versionnumber FROM dbversion;");
        cVersionInfo.close();

        cData cDeviceInfo = new cData(mContext);
        String sDevice = cDeviceInfo.open().defaultDeviceDisplayName();
        cDeviceInfo.close();

        // Joins a fixed app version text with the version read from the dbversion table.
        properties.addRow(new Object[] { 9, "Version "+ "3.0.19" + " Database " + sVersion, "", propertyType.kpropLabel, null});

        properties.addRow(new Object[] { 10, "Device: " + sDevice, "", propertyType.kpropLabel, null});


        return properties;
    }

}
