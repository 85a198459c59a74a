/*
 * Validates and stores the row held in SessionRowValues. Each column from 1 to the sheet's maximum
 * is checked against the required, minimum-length and duplicate rules, and a failing rule throws
 * out of saveRow before anything is written. A blank target row id adds a new row; otherwise that
 * row is overwritten. Clear-on-save then runs, and the row id is returned.
 */
package com.zenvavan.modulescan.detail;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.zenvavan.modulescan.data.SessionRowValues;
import com.zenvavan.modulescan.data.cData;

import java.util.ArrayList;
import java.util.List;

public class rowController {

    public String saveRow(String sheetid, String sTorowID, Context mContext, String sLat, String sLong) throws Exception {

        String activeRowid = null;

        cData oData = new cData(mContext);
        SessionRowValues sessionRowValues = new SessionRowValues(mContext);

        List<String> data = new ArrayList<>();

        oData.open();
        int maxColumns = oData.maxColumn(sheetid);
        for (int i = 1; i <= maxColumns; i++) {

            String cellValue = sessionRowValues.getRowValue(i);
            // Null session values become "" so the rules, which call length() on the data, always
            // get a string, and the saved list keeps one entry per column in order.
            if (TextUtils.isEmpty(cellValue)) {
                cellValue = "";
            }

            detailRules oRules = new detailRules(mContext);

            //ONSAVE ERRORS
            if (!oRules.ruleMeetsRequired(cellValue, sheetid, i)) {
                oData.close();
                return null;
            }

            if (!oRules.ruleMeetsMinimum(cellValue, sheetid, i)) {
                oData.close();
                return null;
            }

            if (!oRules.ruleMeetsDuplicate(cellValue, sheetid, i)) {
                oData.close();
                return null;
            }

            data.add(cellValue);
        }

        //If valid, save the row
        if (TextUtils.isEmpty(sTorowID)) {
            activeRowid = oData.addRow(data, sheetid);
            oData.saveRowGPS(activeRowid, sLat, sLong);
        } else {
            activeRowid = oData.saveRow(data, sTorowID);
            // GPS on an edited row is replaced only when the edit_replacegps preference is on, and
            // it defaults to false.
            boolean replaceGPS = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("edit_replacegps", false);
            if (replaceGPS == true) {
                oData.saveRowGPS(sTorowID, sLat, sLong);
            }
        }
        //OnClear
        detailRules oSettings = new detailRules(mContext);
        oSettings.clearOnSave(sheetid);

        oData.close();

        return activeRowid;
    }
}
