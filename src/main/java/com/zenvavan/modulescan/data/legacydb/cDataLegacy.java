package com.zenvavan.modulescan.data.legacydb;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zenvavan.modulescan.data.SQLiteAssetHelper;
import com.zenvavan.modulescan.fileexport.ExportFileFunctions;

import java.io.File;

/**
 * Legacy Database Management
 *
 * Helper class for retrieving the old sqlite database for importing into the new format
 */
public class cDataLegacy {

    private final boolean bDisplayLog = true;
    String TAG = "cDataLegacy";

    String DATABASE_FILENAME = "modulescan.db";


    private SQLiteDatabase db;

    private SQLiteAssetHelper dbHelper;
    private final Context context;


    public cDataLegacy(Context mcontext) {
        context = mcontext;
    }


    /**
     * Checks to see if the database from the old version is present.
     * @return 1 if present, otherwise 0
     */
    public int oldDatabaseExists() {
        // Presence is judged only by the file in the database directory; the file itself is not
        // opened.
        File oldfile = new ExportFileFunctions().bwDatabaseDirectory(context, DATABASE_FILENAME);


        if (oldfile.exists()) {
            Log.i(TAG, "THERE BE A FILE HERE!!!");
            return 1;
        } else {
            return 0;
        }
    }


    /**
     * This is the same path that oldDatabaseExists checks, and the file may not exist.
     */
    public File oldDatabase() {
        return new ExportFileFunctions().bwDatabaseDirectory(context, DATABASE_FILENAME);

    }

    // Changes the name of the old database file
    // and copies it to the documents for storage
    public void renameOldDatabase(String newFileName) {
        ExportFileFunctions efile = new ExportFileFunctions();
        File oldfile = efile.bwDatabaseDirectory(context, DATABASE_FILENAME);
        File newfile = efile.bwDatabaseDirectory(context, newFileName);

        if (oldfile.exists()) {
            oldfile.renameTo(newfile);
        }
        // The export runs even when there was no old file to rename.
        efile.exportToDocuments(newfile, context);
    }


    /**
     * Counts the spreadsheets in the old app
     *
     * @return
     */
    public int olddatabaseSpreadsheetCount() {
        String strSQL = "SELECT COUNT(*) FROM Spreadsheets;";
        int sheetcount = getINT(strSQL);
        return sheetcount;
    }

    /**
     * Counts the total rows in the old app across all spreadsheets
     *
     * @return
     */
    public int olddatabaseRowCount() {
        String strSQL = "SELECT COUNT(*) FROM Rows;";
        int rowcount = getINT(strSQL);
        return rowcount;
    }


    public cDataLegacy open() throws SQLException {
        Log.i(TAG, "Generating new database handler, please stand by...");

        Log.i("DATABASE", "##### cData open() 1.");

        // Get the directory holding the database files.
        File dlocation = new ExportFileFunctions().bwDatabaseDirectory(context);
        // The helper points at the app's database directory with version 1. open() must run before
        // any count or query method, since they all use db.
        dbHelper = new SQLiteAssetHelper(context, DATABASE_FILENAME, dlocation.getAbsolutePath(), null, 1);
        Log.i("DATABASE", "##### cDataLegacy open() 2." + dlocation.getAbsolutePath());
        this.db = dbHelper.getWritableDatabase(); // open with writable rights (to enable write operations)
        return this; // returns itself so calls can be chained
    }

    public void close() {
        if (db != null) {
            db.close();
        }
        if (dbHelper != null) {
            dbHelper.close();
        }
    }


    public String getID(String strSQL) {
        String strID;
        Cursor cursor = db.rawQuery(strSQL, null);

        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            strID = cursor.getString(0); // Grab the 0th column continaing the value

            cursor.close();
        } else {
            // An empty string stands for "no row", and callers cannot tell it apart from a stored
            // empty value.
            strID = "";
            if (cursor != null) {
                cursor.close();
            }
        }
        return strID;
    }


    /*
    token method : Auto closes the database!
     */
    public String getValue(String strSQL) {
        String strID;
        strID = getID(strSQL);
        // This closes the database after a single read, so any later query on this instance needs
        // open() again.
        close();
        return strID;
    }


    public int getINT(String strSQL) {
        int intID;
        Cursor cursor = db.rawQuery(strSQL, null);

        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            intID = cursor.getInt(0); // Grab the 0th column continaing the value
            cursor.close();
        } else {
            // -1 means the query returned no row. A COUNT(*) query always returns one row, so the
            // count methods above never give -1.
            intID = -1;
            if (cursor != null) {
                cursor.close();
            }
        }

        return intID;
    }

    /**
     * Always returns 0.
     *
     * @return
     */
    public int allRows() {

        return 0;
    }


}
