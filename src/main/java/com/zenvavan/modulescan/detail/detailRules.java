/*
 * Column rules for a sheet, read through cData, which each method opens and closes around its own
 * queries. The Enter-key helpers compute the next column and return KeyEvent.KEYCODE_ENTER once
 * past the last one. The validation methods either return true or throw an Exception whose message
 * names the column; rowController runs them for every column before saving. Other helpers strip
 * scanned barcodes, spread delimited values over session columns, check values against the lookup
 * list, and map type ids to icons and labels.
 */
package com.zenvavan.modulescan.detail;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.core.content.res.ResourcesCompat;

import com.zenvavan.modulescan.R;
import com.zenvavan.modulescan.data.Session;
import com.zenvavan.modulescan.data.SessionRowValues;
import com.zenvavan.modulescan.data.cData;

import java.util.regex.Pattern;

public class detailRules {

    private Context mContext;

    private cData oData;
    private SessionRowValues sessionRowValues;
    private Session session;

    public detailRules(Context context) {

        mContext = context;

        oData = new cData(context);
        session =new Session(context);

        sessionRowValues = new SessionRowValues(context);
    }

    /**
     * Returns the next column, or KeyEvent.KEYCODE_ENTER once past the last one: with 5 columns,
     * column 3 gives 4 and column 5 gives KEYCODE_ENTER.
     */
    public int onEnterKeyColumn(int columnNo, String sheetid) {
        columnNo = columnNo + 1;

        oData.open();
        int maxColumns = oData.maxColumn(sheetid);
        oData.close();
        if (columnNo > maxColumns) {
            columnNo = KeyEvent.KEYCODE_ENTER;
        }

        return columnNo;
    }

    /**
     * Like onEnterKeyColumn, but skips columns whose columnType is 0 or less: from column 2, with
     * type 0 at column 3 and type 1 at column 4, it returns 4. If no later column qualifies, it
     * returns KEYCODE_ENTER.
     */
    public int onEnterKeyColumnScan(int columnNo, String sheetid) {
        oData.open();
        columnNo = columnNo + 1;
        boolean foundNonScanColumn = false;
        int maxColumns = oData.maxColumn(sheetid);
        if (columnNo > maxColumns) {
            columnNo = KeyEvent.KEYCODE_ENTER;
        }

        // Once past the last column the loop does not run, foundNonScanColumn stays false and the
        // sentinel is returned.
        while (columnNo <= maxColumns) {
            if (oData.columnType(sheetid, columnNo) > 0) {
                foundNonScanColumn = true;
                break;
            }
            else {
                columnNo = columnNo + 1;
            }
        }

        if (!foundNonScanColumn) {
            columnNo = KeyEvent.KEYCODE_ENTER;
        }

        oData.close();

        return columnNo;
    }

    /**
     * Runs after a save, and only when the sheet's clear-on-save flag is 1. Each column whose
     * columnOnClear value is 0 loses its session value, while the other columns keep theirs for
     * the next entry.
     */
    public void clearOnSave(String sheetid) {
        oData.open();

        int nClearOnSave = oData.sheetClearonsave(sheetid);
        if (nClearOnSave == 1) {
            int nColumns = oData.maxColumn(sheetid);
            for (int i = 1; i <= nColumns; i++) {
                int nDoNotClear = oData.columnOnClear(sheetid, i);
                if (nDoNotClear == 0) {
                    sessionRowValues.removeRowValue(i);
                }
            }
        }
        oData.close();
    }

    /**
     * Returns true or throws; it never returns false. Any non-zero required flag rejects null or
     * empty data with a message naming the column title.
     */
    public boolean ruleMeetsRequired(String data, String sheetid, int columnNo) throws Exception{

        oData.open();

        //Required
        int nRequired = oData.columnRequired(sheetid,columnNo);
        String sColumnTitle = oData.columnTitle(sheetid, columnNo);
        oData.close();

        if (nRequired == 0) {
           return true;
        }
        else {
            if (TextUtils.isEmpty(data)) {
               throw new Exception("Required value is missing " + sColumnTitle);
            }

            return true;
        }
    }

    /**
     * A minimum of 0 disables the check; with a minimum of 3, "AB" throws and "ABC" passes. data
     * must not be null, which is why rowController turns empty values into "".
     */
    public boolean ruleMeetsMinimum(String data, String sheetid, int columnNo) throws Exception{

        oData.open();

        //Minimum length
        int nMin = oData.columnMin(sheetid,columnNo);
        String sColumnTitle = oData.columnTitle(sheetid, columnNo);
        oData.close();

        if (nMin == 0) {
            return true;
        }
        else {
            if (data.length() < nMin) {
                throw new Exception("Does not meet minimum length " + sColumnTitle);
            }

            return true;
        }
    }

    /**
     * A maximum of 0 disables the check; with a maximum of 5, "ABCDEF" throws with a message
     * giving the limit and the column title.
     */
    public boolean ruleMeetsMaximum(String data, String sheetid, int columnNo) throws Exception{

        oData.open();

        //Maximum length
        int nMax = oData.columnMax(sheetid,columnNo);
        String sColumnTitle = oData.columnTitle(sheetid, columnNo);
        oData.close();

        if (nMax == 0) {
            return true;
        }
        else {
            if (data.length() > nMax) {
                throw new Exception("Value is longer than the " + nMax + " maximum characters "  + sColumnTitle);
            }

            return true;
        }
    }

    //On Exit
    public boolean ruleMeetsDuplicate(String data, String sheetid, int columnNo) throws Exception{

        oData.open();

        int nOnExit = oData.columnOnExit(sheetid,columnNo);
        String sColumnTitle = oData.columnTitle(sheetid, columnNo);
        oData.close();

        // Only an on-exit value of -1 means a duplicate check; every other value passes.
        switch (nOnExit) {

            // duplicate check rule
            case -1:
                boolean isNewEntry;
                // No ACTIVE_ROWID in the session means a new row is being entered; when an
                // existing row is being edited, the duplicate rejection is skipped.
                isNewEntry = TextUtils.isEmpty(session.getValue("ACTIVE_ROWID"));

                int nDuplicates = 0;
                // cData was closed above, so it is reopened for the count and closed again right
                // after.
                nDuplicates = oData.open().countOfValue(data, sheetid, columnNo);
                oData.close();
                if (isNewEntry) {
                    if (nDuplicates > 0) {
                        String sDisplayMessage = mContext.getString(R.string.validate_duplicate_message).replace("##", data) + " " + sColumnTitle;
                        throw new Exception(sDisplayMessage);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * Strips a leading S or s and keeps only the text before the first pipe: "S123|X" gives "123",
     * "s45" gives "45", "S|A" gives "", and null or empty input gives "".
     */
    public String barcodebusinessRulesModuleScan(String data) {
        if (TextUtils.isEmpty(data)) { return ""; }

        String result = "";
        result = data;

        if (data.substring(0, 1).toUpperCase().equals("S")) {
            result = result.substring(1);
        }

        // The pipe test looks at the original data, but the split works on the already stripped
        // result.
        if (data.contains("|")) {
            String[] values = result.split("\\|", -1);
            result = values[0];
        }

        return result;
    }

    // 0 keypad, 1 barcode scan, 2 speech to text, 3 text recognition, 4 dropdown
    public Drawable typeImage(int nTypeID, Context context) {
        // Icons come from the stored mContext, not the context argument; an unknown type id
        // returns null, so callers must handle a missing image.
        switch (nTypeID) {
            case 0:
                return ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.btntypemenukeypad, null);

            case 1:
                return ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.btntypemenuscanbc, null);

            case 2:
                return ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.btntypemenuspeechtotext, null);

            case 3:
                return ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.btntypemenuscanocr, null);

            case 4:
                return ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.btntypedropdown, null);
        }

        return null;
    }

    // Spreads the delimited value over consecutive columns; returns the last part's index
    public int parseValue(String value, String sheetid, int columnNo) {
        // split takes the sheet delimiter literally and discards trailing empty parts. With
        // delimiter ",", value "A,B,C" and columnNo 4, columns 4 to 6 are set and 2 is returned. A
        // value without the delimiter sets nothing and returns 0.
        int nLastIndex = 0;
        oData.open();
        String delimiter = oData.sheetDelimiterBarcode(sheetid);
        oData.close();

        if (value.contains(delimiter)) {
            String[] values = value.split(Pattern.quote(delimiter));
            for (int i = 0; i < values.length; i++) {
                nLastIndex = i;
                sessionRowValues.setRowValue(columnNo + i, values[i]);
            }
        }
        return nLastIndex;
    }

    /**
     * Returns the lookup matches for the search text; the caller receives the cursor and is
     * responsible for closing it.
     */
    public Cursor rulesLookupSearch(String search, vc2_Detail context) {

        Cursor codes = null;
        oData.open();
         codes = oData.lookupValues(search);

        oData.close();

        return codes;
    }

    // Mode 2 rejects values found in the list, mode 3 rejects values missing from it
    public Cursor rulesLookup(String data, vc2_Detail context) {

        // The preference is stored as a string and parsed here; a missing value counts as mode 0,
        // and a non-numeric value makes parseInt throw.
        int nMode = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("validation_mode", "0"));
        boolean bShowError = false;
        Cursor codes = null;
        oData.open();
        codes = oData.lookupValues(data);

        oData.close();

        // Modes other than 2 and 3 return the cursor untouched. A null return means the value was
        // rejected, after the error was already shown through rulesPRESENT_ERROR.
        switch (nMode) {
            case 2:
                if (codes.getCount() > 0 ) {
                    codes.close();
                    context.rulesPRESENT_ERROR(data + "\r\nwas found in validation list." );
                    return null;
                }
                break;

            case 3:
            if (codes.getCount() == 0 ) {
                bShowError = true;
                codes.close();
                codes = null;
            }
        }

        if (bShowError) {
            context.rulesPRESENT_ERROR(data + "\r\nwas NOT found in validation list." );
        }

        return codes;
    }




    public String fieldTypes() { return "Keypad\\|Barcode Scan\\|Speech to Text\\|Text Recognition"; }

    /**
     * Short labels for type ids 0 to 4; any other id gives "N/A".
     */
    public String typeLabel(int nTypeValue) {

        String sLabel = "N/A";
        switch (nTypeValue) {
            case 0:
                sLabel = "text";
                break;

            case 1:
                sLabel = "BC";
                break;

            case 2:
                sLabel = "Spch";
                break;

            case 3:
                sLabel = "TRecg";
                break;

            case 4:
                sLabel = "DD";
                break;
        }

        return sLabel;
    }


}
