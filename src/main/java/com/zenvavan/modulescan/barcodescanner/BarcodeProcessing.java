/*
 * Cleans up a raw barcode scan string using settings read from the default shared preferences,
 * then returns the text to be used as the scan result. The steps run in a fixed order: Rule 1
 * punctuation stripping and truncation, trimming characters from the end and then the front,
 * handling of control separator characters, quote escaping, and finally adding a prefix and
 * suffix. Empty or null input returns an empty string before any preferences are read.
 */
package com.zenvavan.modulescan.barcodescanner;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

public class BarcodeProcessing {
    final static String logtag = "UPSCAN-barcodeProcessing";

    /**
     * Controls both Log.i calls, which log the input and the formatted output.
     */
    static boolean bDisplayLog = true;


    public static String formatScannerresult(Context context, String sResult) {
        // ****************************************************************
        // * Clean up scanner results based on [Rule 1] and the settings
        // * menu
        // ****************************************************************
        String sFormatResult = sResult;
        if (TextUtils.isEmpty(sResult)) {
            return ("");
        }

        if (bDisplayLog) {
            Log.i(logtag, "****** FORMAT: " + sResult);
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // ****************************************************************
        // * [Rule #1] Punctuation is removed from any scan that's longer
        // * than 17 characters. The scan is then truncated to 17
        // * characters from the end.
        // ****************************************************************

        if (prefs.getBoolean("upscan_rule1", true)) {
            // Example: "ABC-123-DEF-456-GHI-789" has 23 characters, so the punctuation is removed,
            // giving "ABC123DEF456GHI789" (18 characters). Keeping the last 17 characters gives
            // "BC123DEF456GHI789".
            if (sResult.length() > 17) {
                String sStripPunct = sResult.replaceAll("\\p{Punct}", "");

                if (sStripPunct.length() > 17) {
                    sFormatResult = sStripPunct.substring(sStripPunct.length() - 17);
                }
                else {
                    sFormatResult = sStripPunct;
                }
            }
        }


        // ****************************************************************
        // * chop scan results based on user settings
        // ****************************************************************
        int nStripEnd = Integer.parseInt(prefs.getString("scan_stripend", "0"));
        // Integer.parseInt throws NumberFormatException if a stored setting is not numeric.
        int nPrepend = Integer.parseInt(prefs.getString("scan_stringfront", "0"));

        // A trim only happens when the string is longer than the count. Example: "12345" with a
        // strip-end value of 2 becomes "123", and a front value of 1 then gives "23". If the
        // length equals the count, the string is left unchanged instead of becoming empty.
        if ((sFormatResult != null) && (sFormatResult.length() > 0) && (sFormatResult.length() > nStripEnd)) {
            sFormatResult = sFormatResult.substring(0, sFormatResult.length() - nStripEnd);
        }

        if ((sFormatResult != null) && (sFormatResult.length() > 0) && (sFormatResult.length() > nPrepend)) {
            sFormatResult = sFormatResult.substring(nPrepend);
        }


        // ****************************************************************
        // * replace or remove hidden characters based on user settings
        // ****************************************************************
        int nHiddenCharacters = Integer.parseInt(prefs.getString("hidden_characters", "0"));
        if ((sFormatResult != null) && (sFormatResult.length() > 0) && (nHiddenCharacters > 0)) {

            String sReplaceGS = "";
            String sReplaceFS = "";
            String sReplaceRS = "";
            String sReplaceUS = "";

            // Setting 1 replaces GS, FS, RS and US (ASCII 29, 28, 30, 31) with visible tags. Any
            // other positive setting keeps the empty replacements, so these characters are simply
            // removed.
            switch (nHiddenCharacters) {
                case 1:
                    sReplaceGS = "<GS>";
                    sReplaceFS = "<FS>";
                    sReplaceRS = "<RS>";
                    sReplaceUS = "<US>";
                    break;
            }

            sFormatResult = sFormatResult.replace(Character.toString((char) 29), sReplaceGS);
            sFormatResult = sFormatResult.replace(Character.toString((char) 28), sReplaceFS);
            sFormatResult = sFormatResult.replace(Character.toString((char) 30), sReplaceRS);
            sFormatResult = sFormatResult.replace(Character.toString((char) 31), sReplaceUS);
        }


        // ****************************************************************
        // * escape quotes and single quotes
        // ****************************************************************

        sFormatResult = sFormatResult.replace("\"", "\\\"");
        // Escaping runs after all trimming, so the added backslashes and doubled quotes never
        // count toward the length limits.
        sFormatResult = sFormatResult.replace("'", "''");


        // ****************************************************************
        // * add prefix or suffix string if user defined
        // ****************************************************************
        String sPrefix = prefs.getString("scan_resultprefix", "");
        String sSuffix = prefs.getString("scan_resultsuffix", "");

        // The prefix and suffix are added unescaped, so any quotes they contain pass through as
        // they are.
        sFormatResult = sPrefix + sFormatResult;
        sFormatResult = sFormatResult + sSuffix;

        if (bDisplayLog) {
            Log.i(logtag, "****** FORMAT: " + sFormatResult);
        }
        return (sFormatResult);
    }
}
