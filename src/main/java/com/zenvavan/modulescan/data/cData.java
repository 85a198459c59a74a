/*
 * Stores and edits scan spreadsheets, their rows, dropdown lists and list items in one SQLite
 * database, with recycle-bin tables, per-sheet display settings and an upload queue. Callers run
 * open() first and close() when done, and every method between them shares the one db handle. A
 * write sent through execSQL(statement, true) runs locally first, then goes into commands_upload
 * URL-encoded. A sync loop elsewhere reads that queue back one command at a time through
 * returncontentNextCommand and marks each one with updateCommand. The import methods attach an
 * older database file as old_db and copy its tables into the current schema. runDBUpdates applies
 * numbered asset scripts through processJSON.
 */
package com.zenvavan.modulescan.data;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.zenvavan.modulescan.R;
import com.zenvavan.modulescan.data.cloud.ProcessCommands;
import com.zenvavan.modulescan.fileexport.ExportFileFunctions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Holds one database handle at a time in db. open() replaces it and close() releases it, so any
 * method that touches db needs a prior open() on this instance.
 */
public class cData {

	private final String TAG = "ScantoSS.cData";
	/**
	 * File name under the app's databases directory. open() hands it to the asset helper, and
	 * databaseBackup copies the file at that path.
	 */
	public String DATABASE_FILENAME =  "modulescan3.db";
	/**
	 * WHERE fragment for user sheets, types 0 and 3. Elsewhere type 1 is used for templates and
	 * type 2 for the validation table. It is padded with spaces so callers can concatenate it
	 * straight into SQL.
	 */
	private String VALID_SHEETTYPE = " (sheettype=0 OR sheettype=3) ";

	/**
	 * Null until open() runs. getID and returncontentNextCommand check it, but getINT,
	 * databaseTest and hasFailureCode call it directly.
	 */
	private SQLiteDatabase db;
	private SQLiteAssetHelper SQLdbhelp;
	private Context context;
	/**
	 * Gates most of the Log.i calls; the row-level logs in syncSpecificSheet and syncAllRecords
	 * print either way.
	 */
	private boolean bDisplayLog = true;


	/**
	 * Only stores the Context; no database is opened until open() is called.
	 */
	public cData(Context c) 
	{
		context = c;
	}


	/**
	 * Starts with two local fixups, then reads the newest dbversion row and applies each later
	 * step whose threshold it is under. Each threshold is tested on its own, so an old version
	 * falls through every later block in order. Example: version 104 runs db105, db106 and the 107
	 * step; version 105 skips db105; version 107 runs none of them.
	 */
	public void runDBUpdates()
	{
		String strRESPONSE;
		int intCurrentVersion;

		// These fixups use the NOUPLOAD path, so they change only the local copy and queue
		// nothing.
		execSQL_NOUPLOAD("UPDATE dropdownlist SET companyid='EXAMPLECORP';");
		execSQL_NOUPLOAD("UPDATE spreadsheets SET typ1=1 WHERE sheetid='6EA2CC2B-6EB0-4E13-BB86-14053F404EA0'");

		// get last recorded version
		strRESPONSE = getID("SELECT versionnumber FROM dbversion ORDER BY versiondate DESC;");
		// dbversion must hold a numeric row. getID returns "" for an empty table, and parseInt
		// then throws NumberFormatException.
		intCurrentVersion = Integer.parseInt(strRESPONSE);

		if (intCurrentVersion <= 104)
		{
			// The asset holds a JSON command list, not raw SQL. If the asset can't be read,
			// openSQLFile returns "", which fails to parse, and processJSON only prints the
			// JSONException.
			strRESPONSE = openSQLFile("db105.sql");
			processJSON(strRESPONSE);
		}

		if (intCurrentVersion <= 105)
		{
			strRESPONSE = openSQLFile("db106.sql");
			processJSON(strRESPONSE);
		}

		if (intCurrentVersion <= 106)
		{
			// The template id comes from a string resource, so the deleted row depends on the app
			// build's resources.
			execSQL("DELETE FROM spreadsheets WHERE sheetid='" + context.getResources().getString(R.string.templateid_logisticsclaim) + "';");
			// No WHERE clause, so every dbversion row is stamped 107 with the current time.
			execSQL("UPDATE dbversion SET versionnumber=107, versiondate=CURRENT_TIMESTAMP;");
		}
	}


	/**
	 * Reads a whole asset into memory and decodes it with the platform default charset; any
	 * IOException gives "".
	 */
	public String openSQLFile(String strAssetFileName) 
	{
		String json = "";

		try 
		{
			InputStream is = context.getAssets().open(strAssetFileName);

			// The buffer is sized from available() and filled by a single read() call.
			int size = is.available();

			byte[] buffer = new byte[size];

			is.read(buffer);

			is.close();

			json = new String(buffer);
		}
		catch (IOException ex)
		{
			return "";

		}

		return json;
	}


	/**
	 * Copies the live database file byte for byte into the same databases folder, removing any
	 * earlier copy with the same name. It returns the copy's absolute path, or "" on IOException.
	 * Example: the argument "_42" writes modulescan3_42.db.
	 */
	public String databaseBackup(String strTICKETNUMBER)
	{
		try 
		{

			String dataDir = context.getApplicationInfo().dataDir;
			String backupDBPath = dataDir + "/databases/";

			String currentDBPath = DATABASE_FILENAME;


			// The suffix is placed as given, so an empty argument gives modulescan3.db beside the
			// live file.
			File destination = new File(backupDBPath, "modulescan3" + strTICKETNUMBER + ".db");

			if (destination.exists()) 
			{
				destination.delete();
			}

			currentDBPath = backupDBPath + currentDBPath;

			FileInputStream fis = new FileInputStream(currentDBPath);
			FileOutputStream fos = new FileOutputStream(destination);
			byte[] buffer = new byte[1024];
			int length;
			// read() returns -1 at end of stream, which ends the loop; each pass writes only the
			// bytes actually read.
			while ((length = fis.read(buffer)) > 0) 
			{
				fos.write(buffer, 0, length);
			}
			fis.close();
			fos.close();

			if (bDisplayLog) 
				Log.i(TAG, "---- ExportFile copyDatabase() - " + destination.toString());

			if (bDisplayLog) 
				Log.i(TAG, "---- ExportFile copyDatabase() - FINISHED");

			return destination.getAbsolutePath();

		} 
		catch (IOException exceptBACKUP) 
		{
			Log.e("copyDatabase", exceptBACKUP.toString());
			return "";
		}
	}


	/**
	 * The null checks let close() run even when open() was never called.
	 */
	public void close() 
	{
		if (db != null)
			db.close();
		if (SQLdbhelp != null)
			SQLdbhelp.close();
	}


	/**
	 * Builds a new helper and writable handle on every call, replacing any earlier references.
	 * Returning this allows new cData(ctx).open() in one expression.
	 */
	public cData open() throws SQLException 
	{
		if (bDisplayLog) 
			Log.i("ScantoSS.cData", "Generating new database handler, please stand by...");

		// The helper is given version 1 here; schema changes go through runDBUpdates instead.
		SQLdbhelp = new SQLiteAssetHelper(context, DATABASE_FILENAME, null, 1);
		db = SQLdbhelp.getWritableDatabase();

		return this;
	}


	/**
	 * Opens the database, attaches the given file as old_db and copies the old templates into
	 * spreadsheets, then closes. Only templates with IsTemplate=1 and SpreadsheetID above 1 are
	 * copied, and not the one named WARRANTY. New ids join 'ms', the old id, '-' and the device
	 * id, so old sheet 7 on device D becomes ms7-D. INSERT OR REPLACE makes a second import
	 * overwrite the same rows.
	 */
	public void importOldTemplates(File fileSS)
	{
		String currentDBPath = fileSS.getAbsolutePath();
		int i = 0;

		open();
		//attach database tables to queries (database is currently open)

		java.lang.StringBuilder strSQL = new java.lang.StringBuilder();

		String sql_attachdb = "ATTACH DATABASE ? AS old_db;";
		// The user and device ids are read from the current database and inlined as SQL literals
		// in the SELECT below.
		String strDEFAULTUSER = defaultUserID();
		String strDEFAULTDEVICEID = defaultDeviceID();

		// The path is bound as a parameter, so quotes in a file path need no escaping.
		attachOldDatabase(sql_attachdb, currentDBPath);

		// spreadsheets
		int iALL_TEMPLATES = getINT("SELECT COUNT(*) from old_db.Spreadsheets WHERE IsTemplate=1 AND SpreadsheetID > 1;");
		// The count is only logged; the copy below runs whatever it is.
		if (bDisplayLog) Log.i(TAG, "---- importOldTemplates: " + iALL_TEMPLATES);

		strSQL.setLength(0);
		strSQL.append("INSERT OR REPLACE INTO spreadsheets (sheetid, userid, companyid, sheetname, sheettype, delimiterexport, delimiterbarcodeparse, clearonsave, autosaverow, ");
		strSQL.append("tlt1, tlt2, tlt3, tlt4, tlt5, tlt6, tlt7, tlt8, tlt9, tlt10, ");
		strSQL.append("tlt11, tlt12, tlt13, tlt14, tlt15, tlt16, tlt17, tlt18, tlt19, tlt20, ");
		strSQL.append("key1, key2, key3, key4, key5, key6, key7, key8, key9, key10, ");
		strSQL.append("key11, key12, key13, key14, key15, key16, key17, key18, key19, key20) ");

		// The old IsTemplate value becomes sheettype, and the single old Delimiter fills both the
		// export and barcode delimiters.
		strSQL.append("SELECT 'ms' || SpreadsheetID || '-" + strDEFAULTDEVICEID +"' AS NewSSID," + "'" + strDEFAULTUSER + "','" + defaultCompanyID() + "'," +
				"SpreadsheetName, IsTemplate, Delimiter AS FILEDELIM, Delimiter AS BARCODEDELIM, ClearOnScan, AutoSave,\n");

		// The SELECT must list values in the INSERT's column order: nine fixed values, then twenty
		// titles, then twenty keypads, 49 in all.
		for (i = 1; i <= 20; i++) 
		{
			strSQL.append("ColName" + i + " AS Col" + i + ",");
		}

		for (i = 1; i <= 20; i++) 
		{
			// The last keypad gets no comma, so the FROM clause follows cleanly.
			strSQL.append("ColKeypad" +  i + " AS key" + i  + ((i < 20)? "," : ""));
		}

		// Only the 20 old ColName and ColKeypad columns map over.
		strSQL.append(" FROM old_db.Spreadsheets WHERE IsTemplate=1 AND SpreadsheetID > 1 AND SpreadsheetName != 'WARRANTY';");
		execSQL(strSQL.toString());


		// assign the failure code dropdown list to 'Failure Code' columns
		for (i = 1; i <= 20; i++)
		{
			strSQL.setLength(0);
			// Runs across all spreadsheets, not just imported ones, and only where sheettype is 0.
			// Templates just copied carry sheettype 1, so this pass leaves them unchanged.
			strSQL.append("UPDATE spreadsheets SET key" + i + " = '04593C32-4EF3-4E2D-9F29-742A7AF4967F' WHERE tlt"+i+" = 'Failure Code' AND sheettype = 0;");
			execSQL(strSQL.toString());
		}

		// Closing the connection also drops the old_db attachment, so the next import can attach
		// again.
		close();
	}


	/**
	 * Same copy as importOldTemplates, but for IsTemplate=0 sheets, with no SpreadsheetID filter.
	 * The company literal here is the same fixed id that defaultCompanyID returns.
	 */
	public void importOldSpreadsheets(File fileSS)
	{
		String currentDBPath = fileSS.getAbsolutePath();
		int i = 0;

		open();
		//attach database tables to queries (database is currently open)

		java.lang.StringBuilder strSQL = new java.lang.StringBuilder();

		String sql_attachdb = "ATTACH DATABASE ? AS old_db;";
		String strDEFAULTUSER = defaultUserID();
		String strDEFAULTDEVICEID = defaultDeviceID();

		attachOldDatabase(sql_attachdb, currentDBPath);

		// spreadsheets
		int iALL_SHEETS = getINT("SELECT COUNT(*) from old_db.Spreadsheets WHERE IsTemplate=0;");
		if (bDisplayLog) Log.i(TAG, "---- importOldSpreadsheets: " + iALL_SHEETS);

		strSQL.setLength(0);
		strSQL.append("INSERT OR REPLACE INTO spreadsheets (sheetid, userid, companyid, sheetname, sheettype, delimiterexport, delimiterbarcodeparse, clearonsave, autosaverow, ");
		strSQL.append("tlt1, tlt2, tlt3, tlt4, tlt5, tlt6, tlt7, tlt8, tlt9, tlt10, ");
		strSQL.append("tlt11, tlt12, tlt13, tlt14, tlt15, tlt16, tlt17, tlt18, tlt19, tlt20, ");
		strSQL.append("key1, key2, key3, key4, key5, key6, key7, key8, key9, key10, ");
		strSQL.append("key11, key12, key13, key14, key15, key16, key17, key18, key19, key20) ");

		// Rows copied here keep sheettype 0 from IsTemplate=0, so the 'Failure Code' pass below
		// does apply to them.
		strSQL.append("SELECT 'ms' || SpreadsheetID || '-" + strDEFAULTDEVICEID +"' AS NewSSID," + "'" + strDEFAULTUSER + "'," + "'EXAMPLECORP', " +
				"SpreadsheetName, IsTemplate, Delimiter AS FILEDELIM, Delimiter AS BARCODEDELIM, ClearOnScan, AutoSave,\n");

		for (i = 1; i <= 20; i++) 
		{
			strSQL.append("ColName" + i + " AS Col" + i + ",");
		}

		for (i = 1; i <= 20; i++) 
		{
			strSQL.append("ColKeypad" +  i + " AS key" + i  + ((i < 20)? "," : ""));
		}

		// Sheet ids are rebuilt the same way importOldSpreadsheetRows rebuilds them, so imported
		// rows still point at these sheets.
		strSQL.append(" FROM old_db.Spreadsheets WHERE IsTemplate=0;");
		execSQL(strSQL.toString());


		// assign the failure code dropdown list to 'Failure Code' columns
		for (i = 1; i <= 20; i++)
		{
			strSQL.setLength(0);
			strSQL.append("UPDATE spreadsheets SET key" + i + " = '04593C32-4EF3-4E2D-9F29-742A7AF4967F' WHERE tlt"+i+" = 'Failure Code' AND sheettype = 0;");
			execSQL(strSQL.toString());
		}

		close();
	}


	/**
	 * Copies dropdown lists and then their items from old_db, keeping the old ListID and ItemID
	 * values, so items still match their lists. Every list is stamped with the default user and
	 * company.
	 */
	public void importOldDropdownlists(File fileSS)
	{
		String currentDBPath = fileSS.getAbsolutePath();

		open();
		//attach database tables to queries (database is currently open)

		java.lang.StringBuilder strSQL = new java.lang.StringBuilder();

		String sql_attachdb = "ATTACH DATABASE ? AS old_db;";
		String strDEFAULTUSER = defaultUserID();
		defaultDeviceID();

		attachOldDatabase(sql_attachdb, currentDBPath);

		int iALL_SIZE = getINT("SELECT COUNT(*) from old_db.Rows;");
		if (bDisplayLog) Log.i(TAG, "---- importOldSpreadsheetRows: " + iALL_SIZE);

		strSQL.setLength(0);
		// INSERT OR REPLACE keyed on the old ids means repeated imports overwrite the lists rather
		// than duplicating them.
		strSQL.append("INSERT OR REPLACE INTO dropdownlist (listid, listname, userid, companyid) ");
		strSQL.append("SELECT ListID, ListName, ");
		strSQL.append("'" + strDEFAULTUSER + "',");
		strSQL.append("'" + defaultCompanyID() + "'");
		strSQL.append(" FROM old_db.dropdownlist;");

		if (bDisplayLog) Log.i(TAG, "---- importOldDropdownlists1 " + strSQL.toString());

		execSQL(strSQL.toString());


		// Items are copied after the lists, so each item's listid already has a matching list row.
		strSQL.setLength(0);
		strSQL.append("INSERT OR REPLACE INTO dropdownlistitems (itemid, displayvalue, exportvalue, listid) ");
		strSQL.append("SELECT ItemID, DisplayValue, ExportValue, ListID");
		strSQL.append(" FROM old_db.dropdownlistitems;");

		if (bDisplayLog) Log.i(TAG, "---- importOldDropdownlists2 " + strSQL.toString());

		execSQL(strSQL.toString());


		close();
	}



	/**
	 * Unlike the other imports, this one neither opens nor closes. db must already be open, and
	 * old_db must not already be attached on this connection, or SQLite rejects the ATTACH.
	 */
	public void importOldSpreadsheetRows(File fileSS)
	{
		String currentDBPath = fileSS.getAbsolutePath();

		java.lang.StringBuilder strSQL = new java.lang.StringBuilder();

		String sql_attachdb = "ATTACH DATABASE ? AS old_db;";

		String strDEFAULTUSER = defaultUserID();
		String strDEFAULTDEVICEID = defaultDeviceID();

		// Attaches old_db on whatever connection is currently open.
		attachOldDatabase(sql_attachdb, currentDBPath);

		int iALL_SIZE = getINT("SELECT COUNT(*) from old_db.Rows;");
		if (bDisplayLog) Log.i(TAG, "---- importOldSpreadsheetRows: " + iALL_SIZE);

		strSQL.setLength(0);
		strSQL.append("INSERT OR REPLACE INTO spreadsheetrows (rowid, sheetid, userid, latitude, longitude, datecreatedrow, ");
		strSQL.append("val1, val2, val3, val4, val5, val6, val7, val8, val9, val10, ");
		strSQL.append("val11, val12, val13, val14, val15, val16, val17, val18, val19, val20, deviceid) ");
		// Row ids join 'R', the old RowID, '-' and the device id. Row 12 of old sheet 7 on device
		// D becomes R12-D in sheet ms7-D. Old column t fills datecreatedrow.
		strSQL.append("SELECT 'R' || RowID || '-" + strDEFAULTDEVICEID +"' AS NewROWID,");
		strSQL.append("'ms' || Rows.SpreadsheetID || '-" + strDEFAULTDEVICEID +"' AS NewSSID,");
		strSQL.append("'" + strDEFAULTUSER + "',");
		strSQL.append("GPSLatitude, GPSLongitude, t, ");
		strSQL.append("Value1, Value2, Value3, Value4, Value5, Value6, Value7, Value8, Value9, Value10,");
		strSQL.append("Value11, Value12, Value13, Value14, Value15, Value16, Value17, Value18, Value19, Value20, '" + strDEFAULTDEVICEID + "' ");
		strSQL.append("FROM old_db.Rows INNER JOIN old_db.Spreadsheets SS ");
		strSQL.append("ON Rows.SpreadsheetID = SS.SpreadsheetID ");
		// Only rows whose sheet id is above 1 and whose sheet is a template or a normal sheet are
		// copied.
		strSQL.append("WHERE SS.SpreadsheetID > 1 AND (SS.IsTemplate=0 OR SS.IsTemplate=1);");

		if (bDisplayLog) Log.i(TAG, "---- importOldSpreadsheetRows\r\n" + strSQL.toString());

		execSQL(strSQL.toString());
	}


	/**
	 * Returns true only when the row with sheetid 1 exists and is named DEFAULT. On a "no such
	 * table" SQLException it closes the helper and copies the bundled database over again, yet
	 * still returns false. The caller must then open() again before using db.
	 */
	public boolean databaseTest() 
	{
		String str0SQL;
		boolean bISVALID = false;


		try
		{
			str0SQL = "SELECT sheetname FROM spreadsheets WHERE sheetid = 1;";
			String strSPREADSHEETNAME = "";

			Cursor cDATA = db.rawQuery(str0SQL, null);

			if (cDATA != null)
			{
				if (cDATA.getCount() != 0)
				{
					cDATA.moveToFirst();
					strSPREADSHEETNAME = cDATA.getString(0);
					cDATA.close();
				}
			}

			// A missing row leaves the name "", which gives false.
			if (strSPREADSHEETNAME.equals("DEFAULT"))
			{
				bISVALID = true;
			}
			else
			{
				bISVALID = false;
			}
		}
		catch (SQLException e)
		{
			Log.i("DATABASE", "#### databaseTest() SQL E " + e.getMessage());

			// Only this message text triggers the asset copy; any other SQLException just gives
			// false.
			if (e.getMessage().contains("no such table"))
			{
				bISVALID = false;

				// copy
				SQLdbhelp.close();
				SQLdbhelp.copyDatabaseFromAssets();


			}
			else
				bISVALID = false;
		}
		catch (Exception e) 
		{
			Log.i("DATABASE", "#### databaseTest() EXPTN " + e.getMessage());
			bISVALID = false;
		}

		return bISVALID;
	}


	/**
	 * Trims the value and doubles single quotes so it can sit inside '...'. Example: " it's "
	 * becomes it''s. A null argument throws NullPointerException.
	 */
	private String sqlformat(String str)
	{
		return str.trim().replace("'","''");
	}


	/**
	 * Doubles quotes without trimming and passes null through. Java concatenation then writes null
	 * as the text 'null' inside quotes.
	 */
	private String sqlquote(String str)
	{
		return (str == null) ? null : str.replace("'", "''");
	}


	/**
	 * Compiles the ATTACH statement, binds the path as parameter 1, runs it and closes the
	 * statement.
	 */
	private void attachOldDatabase(String strATTACH, String strPATH)
	{
		SQLiteStatement stmtATTACH = db.compileStatement(strATTACH);
		stmtATTACH.bindString(1, strPATH);
		stmtATTACH.execute();
		stmtATTACH.close();
	}


	/**
	 * Runs the statement locally first. If it throws, the exception leaves before
	 * addCommandToSync, so a failed change is never queued.
	 */
	private void execSQL(String s0_statement, boolean b0_createUploadCMD)
	{
		execSQL(s0_statement);
		if (b0_createUploadCMD)
			addCommandToSync(s0_statement);
	}

	//
	//	try/catch wrapper function for sql statements
	//
	private void execSQL(String strCMD) 
	{
		// Both catch blocks rethrow unchanged, so callers see the original SQLException or runtime
		// exception.
		try
		{
			if (bDisplayLog) Log.i("cDataEXEC", strCMD);

			db.compileStatement(strCMD).execute();
		}
		catch (SQLException sqlEXPT)
		{
			throw sqlEXPT;
		}
		catch (Exception generalEXPT)
		{
			throw generalEXPT;
		}
	}


	/**
	 * Public form that never queues. addCommandToSync writes through it, since queuing the queue's
	 * own INSERT would queue again without end.
	 */
	public void execSQL_NOUPLOAD(String strCMD)
	{
		try
		{
			if (bDisplayLog) Log.i("cDataEXEC", strCMD);

			db.compileStatement(strCMD).execute();
		}
		catch (SQLException sqlEXPT)
		{
			throw sqlEXPT;
		}
		catch (Exception generalEXPT)
		{
			throw generalEXPT;
		}
	}




	/**
	 * Returns a cursor over the oldest pending command, cmdStatus 0 by cmdDate, at most one row.
	 * It returns null when db is null or the query fails; failures go to Crashlytics. The caller
	 * closes the cursor and should check getCount(), since an empty queue still gives a non-null
	 * cursor.
	 */
	public Cursor returncontentNextCommand()
	{
		Cursor cGETTABLE = null;
		java.lang.StringBuilder strSQL = new java.lang.StringBuilder();

		try
		{
			if (db != null)
			{
				// next pending upload command
				strSQL.setLength(0);
				strSQL.append("SELECT CmdID, statementSQL FROM commands_upload WHERE cmdStatus = 0 ");
				strSQL.append(" ORDER BY cmdDate LIMIT 1;");

				cGETTABLE = db.rawQuery(strSQL.toString(), null);

				if (cGETTABLE != null)
				{
					// moveToFirst lets the caller read columns 0 (CmdID) and 1 (statementSQL) at
					// once.
					cGETTABLE.moveToFirst();
				}
			}
		}
		catch (SQLException e)
		{
			FirebaseCrashlytics.getInstance().recordException(e);
			Log.e("ScantoSS.cData", e.toString());
		}
		catch (Exception e)
		{
			FirebaseCrashlytics.getInstance().recordException(e);
			Log.e("ScantoSS.cData", e.toString());
		}

		return cGETTABLE;
	}


	/**
	 * Lists every pending file upload, oldest first, already moved to its first row by getTable.
	 */
	public Cursor returnUploadFiles()
	{
		Cursor cGETTABLE = null;

		StringBuilder strSQL = new StringBuilder();
		strSQL.append("SELECT CmdID, fileName FROM commands_uploadfiles WHERE cmdStatus = 0 ");
		strSQL.append("ORDER BY cmdDate;");
		cGETTABLE = getTable(strSQL.toString());

		return cGETTABLE;
	}


	public Cursor returncontentNextUploadFile()
	{
		return getTable("SELECT CmdID, fileName FROM commands_uploadfiles WHERE cmdStatus = 0 ORDER BY cmdDate LIMIT 1;");
	}


	/**
	 * Stores the status and server response for one queued command. A null error is written as the
	 * text 'null', because the ternary's null is concatenated inside the quotes. Quotes in the
	 * error are doubled.
	 */
	public void updateCommand(String strCMDID, int intRETRIEVED, String strERROR)
	{
		execSQL_NOUPLOAD("UPDATE commands_upload SET cmdStatus = " + intRETRIEVED + ", serverResponse = '"+ (strERROR == null ? null : strERROR.replace("'", "''")) +"' WHERE CmdID = '" + strCMDID + "';");
	}


	/**
	 * Same update for the file queue, but the parameters come in a different order: id, error,
	 * status.
	 */
	public void updateCommandFiles(String strCMDID, String strERROR, int intRETRIEVED)
	{
		execSQL_NOUPLOAD("UPDATE commands_uploadfiles SET cmdStatus = " + intRETRIEVED + ", serverResponse = '"+ (strERROR == null ? null : strERROR.replace("'", "''")) +"' WHERE CmdID = '" + strCMDID + "';");
	}


	// Returns a cursor to select() table command, NO UPLOAD will be created
	public Cursor getTable(String strCMD)
	{
		// Returns null when the query throws, since errors are only logged. On an empty result,
		// moveToFirst leaves the cursor after the last row, so isAfterLast loops run zero times.
		// Callers own the cursor and must close it.
		Cursor cGETTABLE = null;

		if (bDisplayLog) Log.i("cDataGETTABLE", strCMD);

		try
		{
			// run command
			cGETTABLE = db.rawQuery(strCMD, null);

			if (cGETTABLE != null)
			{
				cGETTABLE.moveToFirst();
			}
		}
		catch (SQLException sqlEXPT)
		{
			Log.e("ScantoSS.cData", sqlEXPT.toString());
		}
		catch (Exception generalEXPT)
		{
			Log.e("ScantoSS.cData", generalEXPT.toString());
		}

		return cGETTABLE;
	}


	// returns value on first field, first row on select command
	//
	public String getID(String str0_SQL)
	{
		// Returns "" when db is null or no row matches. A SQL NULL in the first column comes back
		// as null. Errors are sent to Crashlytics with the SQL appended and then rethrown. An
		// empty query string is reported under a fixed label instead.
		String str0_default = "";
		String strCURRENT_SQL = str0_SQL;

		try
		{
			if (db != null)
			{
				Cursor cSQL = db.rawQuery(str0_SQL, null);

				if (cSQL != null)
				{
					if (cSQL.getCount() != 0)
					{
						cSQL.moveToFirst();
						str0_default = cSQL.getString(0);
						cSQL.close();
					}
				}
			}

			return str0_default;
		}
		catch (Exception e) 
		{
			if (TextUtils.isEmpty(str0_SQL))
			{
				strCURRENT_SQL = "xgetID(IS NULL)";
			}

			String strERROR = e.toString() + " SQL:" + strCURRENT_SQL;

			// Wrapping the text in a new Throwable lets the report carry the failing SQL.
			FirebaseCrashlytics.getInstance().recordException(new Throwable(strERROR));

			throw e;
		}
	}


	/**
	 * Runs getID and then close(), so this instance's db is closed afterwards and the next query
	 * needs open() again.
	 */
	public String getValue(String str0_SQL)
	{
		String str0_default = "";

		str0_default = getID(str0_SQL);

		close();

		return str0_default;
	}


	// returns value on first field, first row on select command
	//
	public int getINT(String strSQL)
	{
		// Returns -1 when no row matches, and 0 when the value is SQL NULL, because getInt reads
		// NULL as 0. There is no db null check and no catch here, so SQL errors reach the caller.
		Cursor cSQL;
		int iINT_RETURN = -1;

		cSQL = db.rawQuery(strSQL, null);

		if (cSQL != null)
		{
			if (cSQL.getCount() != 0)
			{
				cSQL.moveToFirst();
				// For example, sheetType on an unknown id gives -1, while a NULL sheettype gives
				// 0.
				iINT_RETURN = cSQL.getInt(0);
				cSQL.close();
			}
		}

		return iINT_RETURN;
	}


	/**
	 * Expects an object whose devicecommand array holds entries with commandstatement and
	 * commandtype. Type 0 runs the statement locally without queuing it. Type 2 matches one of
	 * three keywords. Any other type is only logged. A JSONException ends the loop, and commands
	 * already run stay applied.
	 */
	public void processJSON(String str0_JSONTABLE)
	{
		if (bDisplayLog) Log.i(TAG, "---- processJSON " + str0_JSONTABLE);

		try
		{
			// A top-level array instead of an object throws ClassCastException, which the
			// JSONException catch does not handle.
			JSONObject jsonDATA = (JSONObject) new JSONTokener(str0_JSONTABLE).nextValue();

			// Getting JSON Array node
			JSONArray jsonCOMMANDLIST = jsonDATA.getJSONArray("devicecommand");

			// Looping through each command
			for (int i = 0; i < jsonCOMMANDLIST.length(); i++) 
			{
				JSONObject jsonCOMMAND = jsonCOMMANDLIST.getJSONObject(i);

				String strCOMMAND = jsonCOMMAND.getString("commandstatement");
				int iCOMMANDTYPE = jsonCOMMAND.getInt("commandtype");

				// SQL errors from type 0 are not JSONExceptions, so they leave this method and
				// stop the rest of the list.
				switch (iCOMMANDTYPE)
				{
					case 0: 	// SQL TO RUN LOCALLY
						execSQL_NOUPLOAD(strCOMMAND);
						break;

					// Each keyword is tested with its own if statement, so exactly one action runs
					// per entry; an unmatched statement does nothing.
					case 2:		// SPECIAL COMMAND DATA
						if (strCOMMAND.equals("syncAllRecords"))
						{
							syncAllRecords();
						}

						if (strCOMMAND.equals("syncAllFiles"))
						{
							ExportFileFunctions myExports = new ExportFileFunctions(context);
							myExports.syncAllFiles();

						}

						if (strCOMMAND.equals("uploadDatabase"))
						{
							Calendar myCalendar = Calendar.getInstance();

							String year = String.format("%04d", myCalendar.get(Calendar.YEAR));
							// Calendar.MONTH starts at 0, hence the +1. The flag takes the form
							// _uploadrequest_ followed by yyyy-MM-dd-HH-mm-ss in local time.
							String month = String.format("%02d", myCalendar.get(Calendar.MONTH) + 1);
							String day = String.format("%02d", myCalendar.get(Calendar.DAY_OF_MONTH));
							String hour = String.format("%02d", myCalendar.get(Calendar.HOUR_OF_DAY));
							String minute = String.format("%02d", myCalendar.get(Calendar.MINUTE));
							String second = String.format("%02d", myCalendar.get(Calendar.SECOND));
							String strCALENDAR = year + "-" + month + "-" + day + "-" + hour + "-" + minute + "-" + second;
							String strFLAG = "_uploadrequest_" + strCALENDAR;

							ProcessCommands processCommands = new ProcessCommands(context);

							processCommands.uploadDatabase(strFLAG, context);
						}
						break;
				}

				if (bDisplayLog) Log.i(TAG, "---- processJSON RUN ME:" + strCOMMAND);
			}

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}


	/**
	 * Queues a file name under a new UUID with the fixed company id. Quotes in the name are
	 * doubled through sqlquote.
	 */
	public void addFileToSync(String filename)
	{
		StringBuilder strSQL = new StringBuilder();

		strSQL.setLength(0);
		strSQL.append("INSERT INTO commands_uploadfiles (CmdID, fileName, CompanyID) VALUES ");
		strSQL.append("('" + UUID.randomUUID().toString() + "', ");
		strSQL.append("'" + sqlquote(filename) + "', ");
		strSQL.append("'EXAMPLECORP');");

		execSQL_NOUPLOAD(strSQL.toString());
	}


	/**
	 * Queues a statement for upload under a new UUID. The statement is URL-encoded first, so the
	 * stored text holds only letters, digits, '.', '-', '*', '_', '+' and %XX escapes. Example:
	 * "DELETE FROM x;" is stored as DELETE+FROM+x%3B.
	 */
	public void addCommandToSync(String strCMD)
	{
		StringBuilder strSQL = new StringBuilder();
		String strCMDID = UUID.randomUUID().toString();

		try
		{
			// Spaces become '+', so the reader has to URL-decode the text back into SQL.
			strCMD = URLEncoder.encode(strCMD, "utf-8");
			strCMD = strCMD.replace("'", "%27");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

		strSQL.setLength(0);
		strSQL.append("INSERT INTO commands_upload (CmdID, statementSQL, CompanyID) VALUES ");
		strSQL.append("('" + strCMDID + "', ");
		strSQL.append("'" + strCMD + "', ");
		strSQL.append("'EXAMPLECORP');");

		execSQL_NOUPLOAD(strSQL.toString());
	}


	/**
	 * Queues a REPLACE statement for every row of one sheet, the sheet's rows, and every dropdown
	 * list and item that any of its key1 to key30 columns points to. If the sheet id isn't found,
	 * nothing is queued. It assumes spreadsheets has key columns up to key30.
	 */
	public void syncSpecificSheet(String strSheetID)
	{
		StringBuilder strSQL = new StringBuilder();
		// In these formats %1s is just %s with width 1, so longer text prints in full without
		// padding or cutting.
		int cSpreadsheets = getINT(String.format("SELECT COUNT(sheetid) FROM spreadsheets WHERE sheetid='%1s';", strSheetID));

		if (cSpreadsheets == 0)
			return;

		// build keypad lookups
		strSQL.append(" WHERE listid IN (");
		for (int i = 1; i <= 30; i++)
		{
			if (i > 1)
				strSQL.append(" UNION ALL ");

			strSQL.append("SELECT key" + i);
			strSQL.append(" FROM spreadsheets WHERE sheetid='" + strSheetID + "' ");
		}
		strSQL.append(");");

		// The array stores strSQL.toString() copies, so clearing strSQL later for row statements
		// leaves these filters intact.
		String arrTables[][] =
				{
						{"spreadsheets",  String.format(" WHERE sheetid='%1s' ", strSheetID)},
						{"spreadsheetrows", String.format(" WHERE sheetid='%1s' ", strSheetID)},
						{"dropdownlist", strSQL.toString()},
						{"dropdownlistitems", strSQL.toString()},
				};

		for (String[] arrTable : arrTables)
		{
			String tableName = arrTable[0];

			if (bDisplayLog) Log.i(TAG, "SCHEDULE UPLOAD OF TABLE " + tableName);

			// get # of cRECORDS
			int cRECORDS = getINT(String.format("SELECT COUNT(*) FROM %1s %2s;", tableName, arrTable[1]));

			// skip table if no records, continue scanning other tables
			if (cRECORDS > 0)
			{
				// Column names come from a SELECT * LIMIT 1, so each REPLACE names every column of
				// the table, in table order.
				StringBuilder strCOLUMNS = new StringBuilder();

				// assemble comma delimited list of columns
				String[] colNames = getTable(String.format("SELECT * FROM %1s LIMIT 1;", tableName)).getColumnNames();
				for (String colName : colNames)
				{
					strCOLUMNS.append(colName).append(",");
				}
				strCOLUMNS.setLength(strCOLUMNS.length() - 1);

				// one REPLACE statement per row
				Cursor cTABLE = getTable("SELECT " + strCOLUMNS.toString() + " FROM " + tableName + arrTable[1] + ";");
				// The cursor already sits on the first row from getTable; calling moveToFirst
				// again keeps that starting point explicit.
				cTABLE.moveToFirst();
				while (!cTABLE.isAfterLast())
				{
					strSQL.setLength(0);
					strSQL.append("REPLACE INTO ").append(tableName).append(" (").append(strCOLUMNS.toString()).append(") VALUES (");

					for (String colName : colNames)
					{
						// The empty-string test comes before the type switch, so both '' and NULL
						// go out as NULL. A stored "" is uploaded as NULL.
						int cTYPE = cTABLE.getType(cTABLE.getColumnIndex(colName));

						// NULL if ""
						if (TextUtils.isEmpty(cTABLE.getString(cTABLE.getColumnIndex(colName))))
						{
							strSQL.append("NULL");
						}
						else
						{
							switch (cTYPE)
							{
								case Cursor.FIELD_TYPE_NULL:
									strSQL.append("NULL");
									break;

								case Cursor.FIELD_TYPE_INTEGER:
									// Integers are read with getInt and floats with getDouble,
									// then printed as Java text. Strings are quoted, with their
									// quotes doubled.
									strSQL.append(cTABLE.getInt(cTABLE.getColumnIndex(colName)));
									break;

								case Cursor.FIELD_TYPE_FLOAT:
									strSQL.append(cTABLE.getDouble(cTABLE.getColumnIndex(colName)));
									break;

								case Cursor.FIELD_TYPE_STRING:
									strSQL.append("'").append(cTABLE.getString(cTABLE.getColumnIndex(colName)).replace("'", "''")).append("'");
									break;
							}
						}

						strSQL.append(",");
					}

					// Drops the comma after the last value before closing the VALUES list.
					strSQL.setLength(strSQL.length() - 1);
					strSQL.append(");");

					Log.i("ScantoSS.cData", "--- syncSpecificSheet() " + strSQL.toString());
					addCommandToSync(strSQL.toString());

					cTABLE.moveToNext();
				}

				cTABLE.close();
			}
		}
	}

	// 1. deletes the upload cmds
	// 2. creates sync commands for spreadshets, spreadsheetrows
	//
	public void syncAllRecords()
	{
		// The whole queue is cleared first, both pending and finished commands. It stays cleared
		// even when the early return below queues nothing.
		execSQL("DELETE FROM commands_upload;");

		// With no sheets of type 0 or 3, the method stops here, even if other sheets or rows
		// exist.
		int cRECORDS_spreadsheets = getINT(String.format("SELECT COUNT(sheetid) FROM spreadsheets WHERE %1s; ",  VALID_SHEETTYPE));

		if (cRECORDS_spreadsheets == 0)
			return;

		String arrTables[][] =
				{
						{"spreadsheets",  String.format(" WHERE %1s ", VALID_SHEETTYPE)},
						{"spreadsheetrows", ""},
				};

		for (String[] arrTable : arrTables)
		{
			String tableName = arrTable[0];

			if (bDisplayLog) Log.i(TAG, "SCHEDULE UPLOAD OF TABLE " + tableName);

			// get # of cRECORDS
			int cRECORDS = getINT(String.format("SELECT COUNT(*) FROM %1s %2s;", tableName, arrTable[1]));

			// skip table if no records
			if (cRECORDS > 0)
			{
				// Only user sheets are filtered; spreadsheetrows has an empty filter, so rows of
				// every sheet type are queued. Dropdown lists are not included here.
				StringBuilder strCOLUMNS = new StringBuilder();

				// assemble comma delimited list of columns
				String[] colNames = getTable(String.format("SELECT * FROM %1s LIMIT 1;", tableName)).getColumnNames();
				for (String colName : colNames)
				{
					strCOLUMNS.append(colName).append(",");
				}
				Log.i("ScantoSS.cData", "--- syncAllRecords() " + strCOLUMNS.toString());
				strCOLUMNS.setLength(strCOLUMNS.length() - 1);

				// one REPLACE statement per row
				Cursor cTABLE = getTable("SELECT " + strCOLUMNS.toString() + " FROM " + tableName + arrTable[1] + ";");
				cTABLE.moveToFirst();
				while (!cTABLE.isAfterLast())
				{
					StringBuilder strSQL = new StringBuilder();

					strSQL.append("REPLACE INTO ").append(tableName).append(" (").append(strCOLUMNS.toString()).append(") VALUES (");

					for (String colName : colNames)
					{
						int cTYPE = cTABLE.getType(cTABLE.getColumnIndex(colName));

						// NULL if ""
						if (TextUtils.isEmpty(cTABLE.getString(cTABLE.getColumnIndex(colName))))
						{
							strSQL.append("NULL");
						}
						else
						{
							switch (cTYPE)
							{
								case Cursor.FIELD_TYPE_NULL:
									strSQL.append("NULL");
									break;

								case Cursor.FIELD_TYPE_INTEGER:
									strSQL.append(cTABLE.getInt(cTABLE.getColumnIndex(colName)));
									break;

								case Cursor.FIELD_TYPE_FLOAT:
									strSQL.append(cTABLE.getDouble(cTABLE.getColumnIndex(colName)));
									break;

								case Cursor.FIELD_TYPE_STRING:
									strSQL.append("'").append(cTABLE.getString(cTABLE.getColumnIndex(colName)).replace("'", "''")).append("'");
									break;
							}
						}

						strSQL.append(",");
					}

					strSQL.setLength(strSQL.length() - 1);
					strSQL.append(");");

					Log.i("ScantoSS.cData", "--- syncAllRecords() " + strSQL.toString());
					addCommandToSync(strSQL.toString());

					cTABLE.moveToNext();
				}

				cTABLE.close();
			}
		}
	}


	/**
	 * Checks columns 1 to 30 for a title that lowercases to "failure code" and returns the first
	 * match, or -1. A title of "FAILURE CODE" in column 4 gives 4. Each non-empty column costs two
	 * queries.
	 */
	public int moduleScanFailureCodeColumn(String strSHEETID)
	{
		int iFAILURE_CODE_COLUMN = -1;
		int j = 1;

		// search for "FAILURE CODE" Column
		for (j = 1; j <= 30; j++)
		{
			if (!TextUtils.isEmpty(columnTitle(strSHEETID, j)))
			{
				// Lowercasing makes the match case-insensitive, unlike hasFailureCode, which needs
				// the exact text.
				if (columnTitle(strSHEETID, j).toLowerCase().equals("failure code"))
				{
					iFAILURE_CODE_COLUMN = j;
					break;
				}
			}
		}

		return iFAILURE_CODE_COLUMN;
	}

	/**
	 * Returns the first value of every row in the sheet, in no set order.
	 */
	public Cursor moduleScanColumn1Values(String strSHEETID)
	{
		StringBuilder strSQL = new StringBuilder();

		strSQL.append("SELECT val1 FROM spreadsheetrows WHERE sheetid = '%s';");

		return getTable(String.format(strSQL.toString(), strSHEETID));
	}

	public String sheetTemplateID(String sheetid)
	{
		return getID(String.format("SELECT templateid FROM spreadsheets WHERE sheetid = '%s';", sheetid));
	}



	public int sheetRowCount(String strSHEETID)
	{
		return getINT(String.format("SELECT COUNT(rowid) FROM spreadsheetrows WHERE sheetid = '%s';", strSHEETID));
	}

	/**
	 * Self-join: looks up the sheet's templateid and returns that template row's name, or "" when
	 * there is none.
	 */
	public String sheetTemplateName(String sheetid)
	{
		return getID(String.format("SELECT tt.sheetname FROM spreadsheets tt INNER JOIN spreadsheets ss ON ss.templateid = tt.sheetid WHERE ss.sheetid = '%s';", sheetid));
	}


	public String sheetName(String sheetid)
	{
		return getID("SELECT sheetname FROM spreadsheets WHERE sheetid = '" + sheetid + "';");
	}

	/**
	 * The name is trimmed and quote-escaped, and the change is queued for upload.
	 */
	public void setSheetName(String newvalue, String sheetid)
	{
		execSQL("UPDATE spreadsheets SET sheetname='" + sqlformat(newvalue) + "' WHERE sheetid = '" + sheetid + "';", true);
	}


	/**
	 * Returns -1 for an unknown sheet id, so callers can tell missing apart from type 0.
	 */
	public int sheetType(String sheetid)
	{
		return getINT("SELECT sheettype FROM spreadsheets WHERE sheetid = '" + sheetid + "';");
	}


	public int sheetAutosaverow(String sheetid)
	{
		return getINT("SELECT autosaverow FROM spreadsheets WHERE sheetid = '" + sheetid + "';");
	}

	public void setSheetAutosaverow(int newvalue, String sheetid)
	{
		execSQL("UPDATE spreadsheets SET autosaverow=" + newvalue + " WHERE sheetid = '" + sheetid + "';", true);
	}


	public int sheetClearonsave(String sheetid)
	{
		return getINT("SELECT clearonsave FROM spreadsheets WHERE sheetid = '" + sheetid + "';");
	}

	public void setSheetClearonsave(int newvalue, String sheetid)
	{
		execSQL("UPDATE spreadsheets SET clearonsave=" + newvalue + " WHERE sheetid = '" + sheetid + "';", true);
	}


	public String sheetDelimiterBarcode(String sheetid)
	{
		return getID("SELECT delimiterbarcodeparse FROM spreadsheets WHERE sheetid = '" + sheetid + "';");
	}

	public String sheetDelimiterFile(String sheetid)
	{
		return getID("SELECT delimiterexport FROM spreadsheets WHERE sheetid = '" + sheetid + "';");
	}

	public void setSheetDelimiterBarcode(String newvalue, String sheetid)
	{
		execSQL("UPDATE spreadsheets SET delimiterbarcodeparse='" + sqlformat(newvalue) + "' WHERE sheetid = '" + sheetid + "';", true);
	}

	public void setSheetDelimiterFile(String newvalue, String sheetid)
	{
		execSQL("UPDATE spreadsheets SET delimiterexport='" + sqlformat(newvalue) + "' WHERE sheetid = '" + sheetid + "';", true);
	}


	public String sheetDateCreated(String sheetid)
	{
		return getID("SELECT datecreated FROM spreadsheets WHERE sheetid = '" + sheetid + "';");
	}

	public String sheetDateUploaded(String sheetid)
	{
		return getID("SELECT dateuploaded FROM spreadsheets WHERE sheetid = '" + sheetid + "';");
	}

	/**
	 * The argument is used as the sheet id; the stored value is SQLite's CURRENT_TIMESTAMP, in
	 * UTC. The change is queued.
	 */
	public void sheetSetDateUploaded(String newvalue)
	{
		execSQL("UPDATE spreadsheets SET dateuploaded=CURRENT_TIMESTAMP WHERE sheetid = '" + newvalue + "';", true);
	}


	// column getters/setters include titles, types, required, min, max length
	//


	public String columnTitle(String sheetid, int column)
	{
		// The column number is spliced into the column name, so column 3 reads tlt3. The number
		// must name a real column or the query throws. A NULL title comes back as null, which
		// callers check with TextUtils.isEmpty.
		return getID("SELECT tlt" + column + " FROM spreadsheets WHERE sheetid = '" + sheetid + "';");
	}

	/**
	 * An untitled column matches no row and gives -1, so columnFirstScan's > 0 test never picks
	 * it.
	 */
	public int columnType(String sheetid, int column)
	{
		// only columns with a title count
		return getINT("SELECT typ" + column + " FROM spreadsheets WHERE sheetid = '" + sheetid + "' AND ifnull(length(tlt" + column + "), 0) > 0;");
	}

	public String columnKeypad(String sheetid, int column)
	{
		return getID("SELECT key" + column + " FROM spreadsheets WHERE sheetid = '" + sheetid + "';");
	}

	/**
	 * Like the other int getters: -1 for an unknown sheet and 0 for a NULL setting.
	 */
	public int columnRequired(String sheetid, int column)
	{
		return getINT("SELECT req" + column + " FROM spreadsheets WHERE sheetid = '" + sheetid + "';");
	}

	public int columnMin(String sheetid, int column)
	{
		return getINT("SELECT min" + column + " FROM spreadsheets WHERE sheetid = '" + sheetid + "';");
	}

	public int columnMax(String sheetid, int column)
	{
		return getINT("SELECT max" + column + " FROM spreadsheets WHERE sheetid = '" + sheetid + "';");
	}

	public int columnOnClear(String sheetid, int column)
	{
		return getINT("SELECT ocl" + column + " FROM spreadsheets WHERE sheetid = '" + sheetid + "';");
	}

	public int columnOnExit(String sheetid, int column)
	{
		return getINT("SELECT oex" + column + " FROM spreadsheets WHERE sheetid = '" + sheetid + "';");
	}


	// Column setters
	public void columnSetTitle(String newvalue, String sheetid, int column)
	{
		// Each column setter changes one numbered field on the sheet row and queues the statement.
		// Text values are trimmed and quote-escaped; ints are written as digits.
		execSQL("UPDATE spreadsheets SET tlt" + column + "='" + sqlformat(newvalue) + "' WHERE sheetid = '" + sheetid + "';", true);
	}

	public void columnSetType(int newvalue, String sheetid, int column)
	{
		execSQL("UPDATE spreadsheets SET typ" + column + "=" + newvalue + " WHERE sheetid = '" + sheetid + "';", true);
	}

	public void columnSetKeypad(String newvalue, String sheetid, int column)
	{
		execSQL("UPDATE spreadsheets SET key" + column + "='" + newvalue + "' WHERE sheetid = '" + sheetid + "';", true);
	}

	public void columnSetRequired(int newvalue, String sheetid, int column)
	{
		execSQL("UPDATE spreadsheets SET req" + column + "=" + newvalue + " WHERE sheetid = '" + sheetid + "';", true);
	}

	public void columnSetMin(int newvalue, String sheetid, int column)
	{
		execSQL("UPDATE spreadsheets SET min" + column + "=" + newvalue + " WHERE sheetid = '" + sheetid + "';", true);
	}

	public void columnSetMax(int newvalue, String sheetid, int column)
	{
		execSQL("UPDATE spreadsheets SET max" + column + "=" + newvalue + " WHERE sheetid = '" + sheetid + "';", true);
	}

	public void columnSetOnClear(int newvalue, String sheetid, int column)
	{
		execSQL("UPDATE spreadsheets SET ocl" + column + "=" + newvalue + " WHERE sheetid = '" + sheetid + "';", true);
	}

	public void columnSetOnExit(int newvalue, String sheetid, int column)
	{
		execSQL("UPDATE spreadsheets SET oex" + column + "=" + newvalue + " WHERE sheetid = '" + sheetid + "';", true);
	}


	/**
	 * Counts the titled columns from 1 up to the first empty title. Titles A, B, "", D give 2.
	 * Everything after the first gap is ignored, and the cap is 30. Each step is one query.
	 */
	public int maxColumn(String strSHEETID)
	{
		int i = 1;

		// check for column length
		for (i = 1; i <= 30; i++)
		{
			if (TextUtils.isEmpty(columnTitle(strSHEETID, i)))
			{
				return i-1;
			}
		}

		// all 30 columns are filled
		return 30;
	}


	/**
	 * Columns are numbered from 1, so 0 is free to mean no scan column.
	 */
	public int columnFirstScan(String strSHEETID)
	{
		int i = 1;

		// first column with a scan type
		for (i = 1; i <= 30; i++)
		{
			if (columnType(strSHEETID, i) > 0)
			{
				return i;
			}
		}

		// no scan column found
		return 0;
	}

	/**
	 * Creates a sheet with a new UUID under the default company and queues the insert. Columns not
	 * listed take the table defaults. It returns the new id.
	 */
	public String addSpreadsheet(String sheetname, int sheettype, String userid)
	{
		String strSPREADSHEETID = "";

		sheetname = sqlformat(sheetname);
		strSPREADSHEETID = UUID.randomUUID().toString();

		// add record
		execSQL("INSERT INTO `spreadsheets` (sheetid, sheetname, sheettype, userid, companyid) VALUES " +
				"('" + strSPREADSHEETID + "', '" + sheetname + "', " + sheettype + ", '" + userid + "','" + defaultCompanyID() + "'" + "); ", true);

		return strSPREADSHEETID;
	}

	/**
	 * Creates a type 1 sheet under the default user, then calls applyTemplateID with the existing
	 * sheet as its template argument. The new template takes the existing sheet's non-empty
	 * settings and records that sheet's id as its templateid.
	 */
	public String promoteToTemplate(String strNewTemplateName, String sheetid)
	{
		String strNEWTEMPLATE = "";

		strNEWTEMPLATE = addSpreadsheet(strNewTemplateName, 1, defaultUserID());
		applyTemplateID(sheetid, strNEWTEMPLATE);

		return strNEWTEMPLATE;
	}

	/**
	 * Copies every non-empty field of the template row onto the target sheet and sets its
	 * templateid. Empty template fields leave the target's value unchanged rather than clearing
	 * it. If the template has tlt1='A' and a NULL tlt2, the target gets tlt1='A' and keeps its own
	 * tlt2. The template row must exist, because getString on an empty cursor throws.
	 */
	public void applyTemplateID(String templateid, String sheetid)
	{
		StringBuilder strSQL = new StringBuilder();
		String strNEWVALUE = "";
		// These fields identify the target sheet itself, so they are never copied from the
		// template.
		String[] arrColumns = {"sheetid", "sheetname", "sheettype", "userid", "datecreated", "deviceid"};

		strSQL.setLength(0);
		strSQL.append("SELECT * FROM spreadsheets WHERE sheetid ='");
		strSQL.append(templateid);
		strSQL.append("';");
		Cursor cTemplate = getTable(strSQL.toString());

		// PREPARE FIELDS
		strSQL.setLength(0);
		strSQL.append("UPDATE spreadsheets SET ");

		strSQL.append("templateid='");
		strSQL.append(templateid);
		strSQL.append("', ");

		// All values are written as quoted text, with quotes doubled. Each copied field adds
		// "col='value',".
		for (int l = 0; l < cTemplate.getColumnCount(); l++)
		{
			// skip the listed columns
			if (!Arrays.asList(arrColumns).contains(cTemplate.getColumnName(l)))
			{
				strNEWVALUE = cTemplate.getString(l);

				// skip fields with no value
				if (!TextUtils.isEmpty(strNEWVALUE))
				{
					strSQL.append(cTemplate.getColumnName(l));
					strSQL.append("='");
					strSQL.append(strNEWVALUE.replace("'", "''"));
					strSQL.append("',");
				}
			}
		}

		// Removes the last character: the comma after the last copied field.
		strSQL.setLength(strSQL.length()-1);
		strSQL.append(" WHERE sheetid = '");
		strSQL.append(sheetid);
		strSQL.append("';");
		execSQL(strSQL.toString(), true);
	}

	/**
	 * Returns the newest iMAX rows' positions and their first two values.
	 */
	public Cursor locationSheet(String strSpreadsheetID, int iMAX)
	{
		return getTable("SELECT latitude, longitude, val1, val2 FROM spreadsheetrows WHERE sheetid = '" + strSpreadsheetID + "'  ORDER BY datecreatedrow DESC LIMIT " + iMAX + ";");
	}

	public Cursor locationRow(String strRowID)
	{
		return getTable("SELECT latitude, longitude, val1, val2 FROM spreadsheetrows WHERE rowid = '" + strRowID + "';");
	}


	/**
	 * Inserts one row with values in list order: the first element goes to val1. Values are
	 * trimmed and quote-escaped. The creation time comes from SQLite's CURRENT_TIMESTAMP through
	 * getID and is inlined as text, and the user and device come from the defaults. Example:
	 * ["A1", " x "] stores val1='A1' and val2='x'. It returns the new row id.
	 */
	public String addRow(List<String> arrRECORDS, String sheetid)
	{
		String newrowid = UUID.randomUUID().toString();
		String strVALUE = "";
		int i = 0;
		StringBuilder strCOLS = new StringBuilder();
		StringBuilder strCOLSVALUES = new StringBuilder();
		StringBuilder strSQL = new StringBuilder();

		// set CONSTANTS
		strSQL.append("INSERT INTO spreadsheetrows (datecreatedrow, rowid, sheetid, userid, deviceid, ");
		strCOLSVALUES.append("VALUES (");
		// The creation time is fetched as a string first, so the queued copy carries the same time
		// as the local row.
		strCOLSVALUES.append("'" + getID("SELECT CURRENT_TIMESTAMP") + "', ");
		strCOLSVALUES.append("'" + newrowid + "', ");
		strCOLSVALUES.append("'" + sheetid + "', ");
		strCOLSVALUES.append("'" + defaultUserID() + "', ");
		strCOLSVALUES.append("'" + defaultDeviceID() + "', ");

		// The list must hold at least one value. With an empty list, the trims below set a
		// negative length and throw.
		for (i=0; i < arrRECORDS.size(); i++)
		{
			// UPDATE vals
			strCOLS.append("val" + (i + 1) + ", ");
			strVALUE = arrRECORDS.get(i);
			strVALUE = strVALUE.trim().replace("'","''");
			strCOLSVALUES.append("'" + strVALUE + "', ");
		}

		// remove last space, comma
		strCOLS.setLength(strCOLS.length()-2);
		strCOLS.append(") ");
		strCOLSVALUES.setLength(strCOLSVALUES.length()-2);
		strCOLSVALUES.append("); ");

		strSQL.append(strCOLS.toString());
		strSQL.append(strCOLSVALUES.toString());

		if (bDisplayLog) Log.i(TAG, "--- addRow\r\n" + strSQL.toString());


		execSQL(strSQL.toString(), true);

		return newrowid;
	}


	/**
	 * Overwrites only val1 to valN for an N-element list; columns after N keep their values. Two
	 * values leave val3 and beyond as they were. An empty list throws at the trim, and the same id
	 * is returned.
	 */
	public String saveRow(List<String> arrRECORDS, String strRowID)
	{
		StringBuilder strSQL = new StringBuilder();
		String strVALUE = "";
		int i = 0;

		strSQL.append("UPDATE spreadsheetrows SET ");

		// UPDATE vals on edit
		for (i=0; i < arrRECORDS.size(); i++)
		{
			strVALUE = arrRECORDS.get(i);

			strVALUE = strVALUE.trim().replace("'","''");

			strSQL.append("val" + (i + 1) + "='" + strVALUE + "'");
			strSQL.append(", ");
		}

		// Removes the trailing ", " after the last assignment.
		strSQL.setLength(strSQL.length()-2);

		strSQL.append(" WHERE rowid='" + strRowID + "';");

		execSQL(strSQL.toString(), true);

		return strRowID;
	}

	/**
	 * The latitude and longitude are stored as quoted text, and the change is queued.
	 */
	public void saveRowGPS(String strRowID, String strGPSLat, String strGPSLong)
	{
		execSQL("UPDATE spreadsheetrows SET latitude = '" + strGPSLat + "', longitude = '" + strGPSLong + "' WHERE rowid = '" + strRowID + "';", true);
	}

	/**
	 * The sort codes are 0 for name ignoring case, 1 for newest first, 2 for oldest first; any
	 * other code leaves the order unset. sheetid is aliased to _id, which Android's CursorAdapter
	 * requires.
	 */
	public Cursor returnAllSpreadsheets(int iSORT)
	{
		String strSQLSORT;

		switch (iSORT)
		{
			case 0:
				strSQLSORT = "ORDER BY sheetname COLLATE NOCASE ASC";
				break;
			case 1:
				strSQLSORT = "ORDER BY datecreated DESC";			// LATEST
				break;
			case 2:
				strSQLSORT = "ORDER BY datecreated ASC";			// OLDEST
				break;
			default:
				strSQLSORT = "";
		}

		// VALID_SHEETTYPE ends with a space, so the ORDER BY clause joins cleanly.
		return getTable("SELECT sheetid AS _id, sheetname FROM spreadsheets WHERE " + VALID_SHEETTYPE + strSQLSORT + ";");
	}

	public Cursor returnAllSpreadsheets()
	{
		return getTable("SELECT sheetid AS _id, sheetname FROM spreadsheets WHERE " + VALID_SHEETTYPE + " ORDER BY sheetname;");
	}


	/**
	 * Lists type 1 sheets, sorted by templateid descending and then by name.
	 */
	public Cursor returnAllTemplates(boolean isShowClaim)
	{
		return getTable("SELECT sheetid AS _id, sheetname FROM spreadsheets WHERE sheettype = 1 ORDER BY templateid DESC, sheetname ASC;");
	}

	/**
	 * Builds a cursor whose first row is the header and whose following rows are the data, newest
	 * first. A Photo Count column is added only when the sheet's template is the default template
	 * and the export_photocount preference is on; the preference defaults to true. Both parts must
	 * have the same column count. With three titled columns and photo count on, each has eight.
	 */
	public Cursor sheetRowsEXPORT_ModuleScan(String strSheetID)
	{
		java.lang.StringBuilder strSQL = new java.lang.StringBuilder();
		Cursor cRESULTS_COLUMNS;
		Cursor cRESULTS_ROWDATA;
		int i = 0;
		int iCOLUMN_TOTAL;
		boolean bINCLUDEPHOTOCOUNT = false;


		// moduleSCAN-EXPORT - for templates only
		if (defaultTemplateID().equals(sheetTemplateID(strSheetID)))
		{
			// included photo count for modulescan export? (default=true)
			bINCLUDEPHOTOCOUNT = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("export_photocount", true);
		}

		// prepare header query
		strSQL.setLength(0);
		// The column count comes from maxColumn, so titles after the first gap are left out of
		// both the header and the data.
		iCOLUMN_TOTAL = maxColumn(strSheetID);
		strSQL.append("SELECT 'Row#', 'Date - Time',");
		for (i = 1; i <= iCOLUMN_TOTAL; i++)
		{
			strSQL.append("tlt" + i + ", ");
		}

		// include photocount
		if (bINCLUDEPHOTOCOUNT)
		{
			strSQL.append("'Photo Count',");
		}

		strSQL.append("'Latitude', 'Longitude' ");
		strSQL.append("FROM spreadsheets ");
		strSQL.append("WHERE sheetid = '" + strSheetID + "';");
		cRESULTS_COLUMNS = getTable(strSQL.toString());

		// return set of rows
		strSQL.setLength(0);
		// datetime(..., 'localtime') reads the stored time as UTC and shows it in device time.
		strSQL.append("SELECT rowid, datetime(datecreatedrow, 'localtime') AS CreatedDate,");
		for (i = 1; i <= iCOLUMN_TOTAL; i++)
		{
			strSQL.append("val" + i + ", ");
		}

		// include photocount
		if (bINCLUDEPHOTOCOUNT)
		{
			strSQL.append("'0',");
		}

		strSQL.append("latitude, longitude ");
		strSQL.append("FROM spreadsheetrows ");
		strSQL.append("WHERE sheetid = '" + strSheetID + "' ORDER BY datecreatedrow DESC;");

		cRESULTS_ROWDATA = getTable(strSQL.toString());

		// MergeCursor returns the header row first and then the data rows, in the same column
		// positions.
		return new MergeCursor( new Cursor[] {cRESULTS_COLUMNS, cRESULTS_ROWDATA});
	}

	/**
	 * Same header-plus-data export without a photo count column: 2 + N + 2 columns.
	 */
	public Cursor sheetRowsEXPORT(String strSheetID)
	{
		java.lang.StringBuilder strSQL = new java.lang.StringBuilder();
		Cursor cRESULTS_COLUMNS;
		Cursor cRESULTS_ROWDATA;
		int i = 0;
		int iCOLUMN_TOTAL = maxColumn(strSheetID);

		// prepare header query
		strSQL.setLength(0);
		strSQL.append("SELECT 'Row#', 'Date - Time',");
		for (i = 1; i <= iCOLUMN_TOTAL; i++)
		{
			strSQL.append("tlt" + i + ", ");
		}

		strSQL.append("'Latitude', 'Longitude' ");
		strSQL.append("FROM spreadsheets ");
		strSQL.append("WHERE sheetid = '" + strSheetID + "';");
		cRESULTS_COLUMNS = getTable(strSQL.toString());

		// return set of rows
		strSQL.setLength(0);
		strSQL.append("SELECT rowid, datetime(datecreatedrow, 'localtime') AS CreatedDate,");
		for (i = 1; i <= iCOLUMN_TOTAL; i++)
		{
			strSQL.append("val" + i + ", ");
		}

		strSQL.append("latitude, longitude ");
		strSQL.append("FROM spreadsheetrows ");
		strSQL.append("WHERE sheetid = '" + strSheetID + "' ORDER BY datecreatedrow DESC;");

		cRESULTS_ROWDATA = getTable(strSQL.toString());

		return new MergeCursor( new Cursor[] {cRESULTS_COLUMNS, cRESULTS_ROWDATA});
	}

	/**
	 * Unlike the export, the date, latitude and longitude come after the values, and the header
	 * row carries the literal text 'rowid' in _id.
	 */
	public Cursor sheetRows(String strSheetID)
	{
		java.lang.StringBuilder strSQL = new java.lang.StringBuilder();
		Cursor cRESULTS_COLUMNS;
		Cursor cRESULTS_ROWDATA;
		int i = 0;
		int iCOLUMN_TOTAL = maxColumn(strSheetID);

		// prepare header query
		strSQL.setLength(0);
		// Literal labels in the header line up with the datecreatedrow, latitude and longitude
		// positions of the data query.
		strSQL.append("SELECT 'rowid' AS _id, ");
		for (i = 1; i <= iCOLUMN_TOTAL; i++)
		{
			strSQL.append("tlt" + i + ", ");
		}

		strSQL.append("'datecreatedrow', 'GPSLat', 'GPSLong' ");
		strSQL.append("FROM spreadsheets ");
		strSQL.append("WHERE sheetid = '" + strSheetID + "';");
		cRESULTS_COLUMNS = getTable(strSQL.toString());

		// return set of rows
		strSQL.setLength(0);
		strSQL.append("SELECT rowid AS _id, ");
		for (i = 1; i <= iCOLUMN_TOTAL; i++)
		{
			strSQL.append("val" + i + ", ");
		}

		strSQL.append("datetime(datecreatedrow, 'localtime') AS CreatedDate, latitude, longitude ");
		strSQL.append("FROM spreadsheetrows ");
		strSQL.append("WHERE sheetid = '" + strSheetID + "' ORDER BY datecreatedrow DESC;");

		// rowid, vals, datecreatedrow, GPSLat, GPSLong,
		cRESULTS_ROWDATA = getTable(strSQL.toString());

		return new MergeCursor( new Cursor[] {cRESULTS_COLUMNS, cRESULTS_ROWDATA});
	}

	/**
	 * Returns a single row with the sheet's titles up to the first gap.
	 */
	public Cursor sheetTitles(String strSheetID) 
	{
		java.lang.StringBuilder strSQL = new java.lang.StringBuilder();
		int i = 0;
		int iCOLUMN_TOTAL = maxColumn(strSheetID);

		// prepare header query
		strSQL.setLength(0);
		strSQL.append("SELECT ");
		for (i = 1; i <= iCOLUMN_TOTAL; i++)
		{
			strSQL.append("tlt" + i + ",");
		}

		// With no titled columns, this trim removes the space after SELECT. The query then fails
		// and getTable returns null.
		strSQL.setLength(strSQL.length()-1);
		strSQL.append(" FROM spreadsheets ");
		strSQL.append(" WHERE sheetid = '" + strSheetID + "';");

		return getTable(strSQL.toString());
	}


	/**
	 * Header-only cursor: a 'rowid' label, the titles, and a 'DATE - TIME' label.
	 */
	public Cursor sheetColumns(String strSheetID) 
	{
		java.lang.StringBuilder strSQL = new java.lang.StringBuilder();
		int i = 0;
		int iCOLUMN_TOTAL = maxColumn(strSheetID);

		// prepare header query
		strSQL.setLength(0);
		strSQL.append("SELECT 'rowid' AS _id, ");
		for (i = 1; i <= iCOLUMN_TOTAL; i++)
		{
			strSQL.append("tlt" + i + ", ");
		}

		strSQL.append("'DATE - TIME' ");
		strSQL.append("FROM spreadsheets ");
		strSQL.append("WHERE sheetid = '" + strSheetID + "';");

		return getTable(strSQL.toString());
	}

	/**
	 * Same layout as sheetRows(String), but only the newest iLIMIT data rows.
	 */
	public Cursor sheetRows(String strSheetID, int iLIMIT) 
	{
		java.lang.StringBuilder strSQL = new java.lang.StringBuilder();
		Cursor cRESULTS_COLUMNS;
		Cursor cRESULTS_ROWDATA;
		int i = 0;
		int iCOLUMN_TOTAL = maxColumn(strSheetID);

		// prepare header query
		strSQL.setLength(0);
		strSQL.append("SELECT 'rowid', ");
		for (i = 1; i <= iCOLUMN_TOTAL; i++)
		{
			strSQL.append("tlt" + i + ", ");
		}

		strSQL.append("'datecreatedrow', 'GPSLat', 'GPSLong' ");
		strSQL.append("FROM spreadsheets ");
		strSQL.append("WHERE sheetid = '" + strSheetID + "';");
		cRESULTS_COLUMNS = getTable(strSQL.toString());

		// return set of rows
		strSQL.setLength(0);
		strSQL.append("SELECT rowid, ");
		for (i = 1; i <= iCOLUMN_TOTAL; i++)
		{
			strSQL.append("val" + i + ", ");
		}

		strSQL.append("datetime(datecreatedrow, 'localtime') AS CreatedDate, latitude, longitude ");
		strSQL.append("FROM spreadsheetrows ");
		strSQL.append("WHERE sheetid = '" + strSheetID + "' ORDER BY datecreatedrow DESC LIMIT " + iLIMIT + ";");

		cRESULTS_ROWDATA = getTable(strSQL.toString());

		return new MergeCursor( new Cursor[] {cRESULTS_COLUMNS, cRESULTS_ROWDATA});
	}


	/**
	 * Data rows only, with _id first, then val1 to valN, then CreatedDate, sorted by one result
	 * column and limited to iLIMIT rows.
	 */
	public Cursor sheetRows(String strSheetID, int iSORTCOL, int iORDER, int iLIMIT)
	{
		java.lang.StringBuilder strSQL = new java.lang.StringBuilder();
		int i = 0;
		int iCOLUMN_TOTAL = maxColumn(strSheetID);

		strSQL.setLength(0);
		strSQL.append("SELECT rowid as _id, ");
		for (i = 1; i <= iCOLUMN_TOTAL; i++)
		{
			strSQL.append("val" + i + ", ");
		}
		strSQL.append("datetime(datecreatedrow, 'localtime') AS CreatedDate ");
		strSQL.append("FROM spreadsheetrows ");
		strSQL.append("WHERE sheetid = '" + strSheetID + "'");
		// ORDER BY takes a 1-based result position, and position 1 is _id, so iSORTCOL 0 sorts
		// val1. iSORTCOL equal to N sorts CreatedDate. A position past the last column makes the
		// query fail, and getTable returns null.
		strSQL.append(" ORDER BY ");

		// sort by result column position (1-based)
		strSQL.append(iSORTCOL + 1);

		strSQL.append(" ");

		// Codes other than 0 and 1 add nothing, so SQLite sorts ascending.
		switch (iORDER)
		{
			case 0:
				strSQL.append(" ASC ");
				break;
			case 1:
				strSQL.append(" DESC ");
				break;
			default:
				break;
		}


		strSQL.append(" LIMIT ");
		strSQL.append(iLIMIT);
		strSQL.append(";");

		if (bDisplayLog) Log.i(TAG, "SORT TESTING: " + strSQL.toString());

		return getTable(strSQL.toString());
	}


	public String rowValue(String strID, int column)
	{
		return getID("SELECT val" + column + " FROM spreadsheetrows WHERE rowid = '" + strID + "';");
	}


	/**
	 * Returns val1 up to the owning sheet's title count for one row.
	 */
	public Cursor rowValues(String strID)
	{
		StringBuilder strSQL = new StringBuilder();
		int i = 0;

		// The sheet id is looked up first because the column count depends on that sheet's titles.
		// With an unknown row or no titles, the trim below empties the select list, and getTable
		// returns null.
		int iCOLUMN_TOTAL = maxColumn(getID("SELECT sheetid FROM spreadsheetrows WHERE rowid='" + strID + "';"));

		// prepare select query
		strSQL.setLength(0);
		strSQL.append("SELECT ");
		for (i = 1; i <= iCOLUMN_TOTAL; i++)
		{
			strSQL.append("val" + i + ",");
		}

		strSQL.setLength(strSQL.length()-1);
		strSQL.append(" FROM spreadsheetrows ");
		strSQL.append("WHERE rowid = '" + strID + "';");

		return getTable(strSQL.toString());
	}


	/**
	 * Counts rows in one sheet whose chosen column equals the value after trimming, ignoring case.
	 * " abc" matches a stored "ABC". SQLite's UPPER folds ASCII letters only.
	 */
	public int countOfValue(String strVAL, String strTABLEID, int column)
	{
		strVAL = sqlformat(strVAL);
		String strCOUNT;

		strCOUNT = "SELECT COUNT(rowid) FROM spreadsheetrows WHERE UPPER(val" + column + ")=UPPER('" + strVAL + "') AND sheetid='" + strTABLEID + "';";

		return getINT(strCOUNT);
	}


	/**
	 * Returns the id of the first matching row found, with no set order, or "" when none match.
	 */
	public String rowIDwithValue(String strVAL, String strTABLEID, int column)
	{
		strVAL = sqlformat(strVAL);
		String strSQL;

		strSQL = "SELECT rowid FROM spreadsheetrows WHERE UPPER(val" + column + ")=UPPER('" + strVAL + "') AND sheetid='" + strTABLEID + "';";

		return getID(strSQL);
	}


	public Cursor dropdownLists()
	{
		return getTable("SELECT listid as _id, listname FROM dropdownlist ORDER BY listname;");
	}


	public String addDropdownList(String strLISTTITLE, String strUSERID)
	{
		String strID = "";

		strID = UUID.randomUUID().toString();

		strLISTTITLE = strLISTTITLE.trim().replace("'","''");

		execSQL("INSERT INTO dropdownlist (listid, listname, userid, companyid) VALUES " +
				"('" + strID + "', '" + strLISTTITLE + "', '" + strUSERID + "', '" + defaultCompanyID() + "');", true);

		return strID;
	}


	public void updateDropdownList(String strLISTNAME, String strLISTID)
	{
		strLISTNAME = sqlformat(strLISTNAME);

		execSQL("UPDATE dropdownlist SET listname = '"+strLISTNAME+"'  WHERE listid = '" + strLISTID + "';", true);
	}


	public String dropdownlistTitle(String strLISTID)
	{
		return getID("SELECT listname FROM dropdownlist WHERE listid = '" + strLISTID + "';");
	}


	public Cursor dropdownListItems(String strListID)
	{
		return getTable("SELECT itemid, displayvalue, exportvalue FROM dropdownlistitems WHERE listid = '" + strListID + "' ORDER BY displayvalue;");
	}


	/**
	 * Adds a blank first entry only when the list has items and the flag is set. Items B and A
	 * give ["", "A", "B"]; an empty list gives an empty array. It relies on getTable having
	 * already moved to the first row.
	 */
	public String[] dropdownListItemsARRAY(String listID, boolean blnINCLUDEEMPTY) 
	{
		Cursor cTABLE = dropdownListItems(listID);

		List<String> lstITEMS = new ArrayList<String>();

		// An empty list skips the blank entry, so callers get a zero-length array rather than
		// [""].
		if (cTABLE.getCount() > 0)
		{
			if (blnINCLUDEEMPTY)
				lstITEMS.add("");
		}

		while (!cTABLE.isAfterLast())
		{
			lstITEMS.add(cTABLE.getString(cTABLE.getColumnIndex("displayvalue")));
			cTABLE.moveToNext();
		}
		cTABLE.close();

		return lstITEMS.toArray(new String[lstITEMS.size()]);
	}

	public String[] dropdownListItemsARRAY(String listID)
	{
		return dropdownListItemsARRAY(listID, true);
	}


	/**
	 * Manager view: the items with itemid as _id and their listid, unsorted.
	 */
	public Cursor dropdownListItemsMGR(String strListID)
	{
		return getTable("SELECT itemid as _id, displayvalue, exportvalue, listid FROM dropdownlistitems WHERE listid = '" + strListID + "';");
	}


	public Cursor dropdownListItem(String strItemID)
	{
		return getTable("SELECT displayvalue, exportvalue FROM dropdownlistitems WHERE itemid = '" + strItemID + "';");
	}


	/**
	 * Both texts are trimmed and quote-escaped; the new UUID is returned and the insert is queued.
	 */
	public String addListItem(String strDISPLAY, String strEXPORTVALUE, String listid)
	{
		String strNEW_ITEMID = UUID.randomUUID().toString();

		execSQL("INSERT INTO dropdownlistitems (itemid, listid, displayvalue, exportvalue) VALUES " +
				"('" + strNEW_ITEMID + "', '" + listid + "', '" + sqlformat(strDISPLAY) + "', '" + sqlformat(strEXPORTVALUE) + "');", true);

		return strNEW_ITEMID;
	}


	public void updateListItem(String strDISPLAY, String strEXPORTVALUE, String itemid)
	{
		execSQL("UPDATE dropdownlistitems SET displayvalue = '" + sqlformat(strDISPLAY) + "', exportvalue='" + sqlformat(strEXPORTVALUE) + "' WHERE itemid = '" + itemid + "';", true);
	}


	/**
	 * Deletes the rows and then the sheet permanently, without using the recycle bin and without
	 * queuing anything.
	 */
	public void killSpreadsheet(String strSpreadsheetID)
	{
		execSQL("DELETE FROM spreadsheetrows WHERE sheetid = '" + strSpreadsheetID + "';");
		execSQL("DELETE FROM spreadsheets WHERE sheetid = '" + strSpreadsheetID + "';");
	}

	/**
	 * Clears all four recycle-bin tables locally only.
	 */
	public void emptyRecycleBin()
	{
		execSQL("DELETE FROM deleted_spreadsheetrows;");
		execSQL("DELETE FROM deleted_spreadsheets");
		execSQL("DELETE FROM deleted_dropdownlistitems");
		execSQL("DELETE FROM deleted_dropdownlist");
	}

	/**
	 * The added OR takes in type 1 too, so deleted templates show along with types 0 and 3.
	 */
	public Cursor recyclebinSpreadsheets()
	{
		return getTable("SELECT sheetid as _id, sheetname FROM deleted_spreadsheets WHERE " + VALID_SHEETTYPE + " OR sheettype=1 ORDER BY sheetname;");
	}

	/**
	 * Lists deleted rows whose sheet is not itself in the bin, with their first ten values. An
	 * empty MatrixCursor with display column names is merged ahead of them.
	 */
	public Cursor recyclebinRows()
	{
		MatrixCursor cReturn = new MatrixCursor(new String[] { "_id", "Created", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J" });
		Cursor cRecords = getTable("SELECT rowid as _id, datecreatedrow, val1, val2, val3, val4, val5, val6, val7, val8, val9, val10 FROM deleted_spreadsheetrows " +
				"WHERE sheetid NOT IN (SELECT sheetid FROM deleted_spreadsheets);");

		return new MergeCursor( new Cursor[] {cReturn, cRecords});
	}


	/**
	 * Copies rows and then the sheet back, and removes both from the bin, queuing each step.
	 * SELECT * needs both table pairs to share the same column order.
	 */
	public void restoreSpreadsheet(String strSpreadsheetID)
	{
		execSQL("INSERT INTO spreadsheetrows SELECT * FROM deleted_spreadsheetrows WHERE sheetid = '" + strSpreadsheetID + "';", true);
		execSQL("INSERT INTO spreadsheets SELECT * FROM deleted_spreadsheets WHERE sheetid = '" + strSpreadsheetID + "';", true);
		execSQL("DELETE FROM deleted_spreadsheetrows WHERE sheetid = '" + strSpreadsheetID + "';", true);
		execSQL("DELETE FROM deleted_spreadsheets WHERE sheetid = '" + strSpreadsheetID + "';", true);
	}


	/**
	 * Copies one row back and removes it from the bin, queuing both steps.
	 */
	public void restoreRow(String strRowID)
	{
		execSQL("INSERT INTO spreadsheetrows SELECT * FROM deleted_spreadsheetrows WHERE rowid = '" + strRowID + "';", true);
		execSQL("DELETE FROM deleted_spreadsheetrows WHERE rowid = '" + strRowID + "';", true);
	}


	/**
	 * Copies the rows and the sheet into the deleted_ tables, then removes them from the live
	 * tables. blnExport decides whether each step is queued; the one-argument overload always
	 * queues.
	 */
	public void sendToRecycleBin(String strSpreadsheetID, boolean blnExport)
	{
		execSQL("INSERT INTO deleted_spreadsheetrows SELECT * FROM spreadsheetrows WHERE sheetid = '" + strSpreadsheetID + "';", blnExport);
		execSQL("INSERT INTO deleted_spreadsheets SELECT * FROM spreadsheets WHERE sheetid = '" + strSpreadsheetID + "';", blnExport);
		execSQL("DELETE FROM spreadsheetrows WHERE sheetid = '" + strSpreadsheetID + "';", blnExport);
		execSQL("DELETE FROM spreadsheets WHERE sheetid = '" + strSpreadsheetID + "';", blnExport);
	}


	public void sendToRecycleBin(String strSpreadsheetID)
	{
		sendToRecycleBin(strSpreadsheetID, true);
	}


	/**
	 * Moves a single row into the bin, queuing both steps.
	 */
	public void sendRowToRecycleBin(String strRowID)
	{
		execSQL("INSERT INTO deleted_spreadsheetrows SELECT * FROM spreadsheetrows WHERE rowid = '" + strRowID + "';", true);
		execSQL("DELETE FROM spreadsheetrows WHERE rowid = '" + strRowID + "';", true);
	}


	/**
	 * Moves the items before the list, then deletes the items before the list, queuing all four
	 * steps.
	 */
	public void sendDropdownListToRecycleBin(String strListID)
	{
		execSQL("INSERT INTO deleted_dropdownlistitems SELECT * FROM dropdownlistitems WHERE listid = '" + strListID + "';", true);
		execSQL("INSERT INTO deleted_dropdownlist SELECT * FROM dropdownlist WHERE listid = '" + strListID + "';", true);
		execSQL("DELETE FROM dropdownlistitems WHERE listid = '" + strListID + "';", true);
		execSQL("DELETE FROM dropdownlist WHERE listid = '" + strListID + "';", true);
	}


	/**
	 * Moves a single list item into the bin, queuing both steps.
	 */
	public void sendListItemToRecycleBin(String strItemID)
	{
		execSQL("INSERT INTO deleted_dropdownlistitems SELECT * FROM dropdownlistitems WHERE itemid = '" + strItemID + "';", true);
		execSQL("DELETE FROM dropdownlistitems WHERE itemid = '" + strItemID + "';", true);
	}


	//
	//
	//    LOOKUP TABLE FUNCTIONS
	//
	//
	public int lookupTableCount()
	{
		// Counts the rows of the validation sheet that validation_sheetid finds.
		return getINT("SELECT COUNT(*) FROM spreadsheetrows WHERE sheetid = '" + validation_sheetid() + "';");
	}

	/**
	 * Returns the first sheet of type 2 found, or "" when there is none.
	 */
	public String validation_sheetid()
	{
		return getID("SELECT sheetid FROM spreadsheets WHERE sheettype=2;");
	}

	public void clearValidationTable(String strLOCKSHEETID)
	{
		execSQL("DELETE FROM spreadsheetrows WHERE sheetid = '" + strLOCKSHEETID + "';", true);
	}


	/**
	 * Like addRow, but it stores only the row id, sheet id and values, with no date, user or
	 * device. It returns 66 when the insert succeeds and -1 when it fails. Unlike addRow, SQL
	 * errors are caught here, logged and sent to Crashlytics.
	 */
	public int addRowValidateTable(List<String> arrRECORDS, String targetSheetID)
	{
		String newrowid = UUID.randomUUID().toString();
		String strVALUE = "";
		int i = 0;
		StringBuilder strCOLS = new StringBuilder();
		StringBuilder strCOLSVALUES = new StringBuilder();
		StringBuilder strSQL = new StringBuilder();

		// set CONSTANTS
		strSQL.append("INSERT INTO spreadsheetrows (rowid, sheetid, ");
		strCOLSVALUES.append("VALUES (");
		strCOLSVALUES.append("'" + newrowid + "', ");
		strCOLSVALUES.append("'" + targetSheetID + "', ");

		// An empty list still throws at the trims below, since they run outside the try.
		for (i = 0; i < arrRECORDS.size(); i++)
		{
			// UPDATE vals
			strCOLS.append("val" + (i + 1) + ", ");
			strVALUE = arrRECORDS.get(i);
			strVALUE = strVALUE.trim().replace("'","''");
			strCOLSVALUES.append("'" + strVALUE + "', ");
		}

		// remove last space, comma
		strCOLS.setLength(strCOLS.length()-2);
		strCOLS.append(") ");
		strCOLSVALUES.setLength(strCOLSVALUES.length()-2);
		strCOLSVALUES.append("); ");

		strSQL.append(strCOLS.toString());
		strSQL.append(strCOLSVALUES.toString());


		// Both the local insert and the queuing happen inside the try, so a failure in either one
		// gives -1.
		try
		{
			execSQL(strSQL.toString(), true);

			return 66;
		}
		catch (Exception exceptSQL)
		{

			if (bDisplayLog) Log.e("ScantoSS.cData", "EXCEPTION\r\n" + exceptSQL.toString() + "\r\n" + strSQL.toString());

			java.lang.StringBuilder strERRORTEXT = new java.lang.StringBuilder();
			strERRORTEXT.setLength(0);
			strERRORTEXT.append(exceptSQL.toString());
			strERRORTEXT.append(" EXCEPTION\r\n");
			strERRORTEXT.append(exceptSQL.toString());
			strERRORTEXT.append("\r\n");
			strERRORTEXT.append(strSQL.toString());

			FirebaseCrashlytics.getInstance().recordException(new Throwable(strERRORTEXT.toString()));

			return -1;
		}

	}


	/**
	 * Looks up the validation sheet's rows whose val1 equals the item, trimmed, ignoring case
	 * through COLLATE NOCASE, and returns their first twenty values.
	 */
	public Cursor lookupValues(String strLOOKUPITEM)
	{
		String strLOCKSHEETID = validation_sheetid();

		return getTable("SELECT val1, val2, val3, val4, val5, val6, val7, val8, val9, val10, " +
				"val11, val12, val13, val14, val15, val16, val17, val18, val19, val20 " +
				"FROM spreadsheetrows WHERE sheetid = '" + strLOCKSHEETID + "' AND val1 ='" + sqlformat(strLOOKUPITEM) + "'  COLLATE NOCASE;");
	}

	/**
	 * Returns the userid of the first appuser row found.
	 */
	public String appUserID()
	{
		return getID("SELECT userid FROM appuser LIMIT 1;");
	}

	public Cursor activeUser()
	{
		return getTable("SELECT userid, username, email FROM appuser LIMIT 1;");
	}


	public String activeUserName(String strUSERID)
	{
		return getID("SELECT username FROM appuser WHERE userid = '" + strUSERID + "';");
	}

	public String activeUserEmail(String strUSERID)
	{
		return getID("SELECT email FROM appuser WHERE userid = '" + strUSERID + "';");
	}

	/**
	 * Builds an id from a fixed leading number, then one digit per Build field, then "___" and the
	 * Firebase installation id. Each digit is the field's length mod 10, so a field 12 characters
	 * long adds 2.
	 */
	public String androidDeviceID()
	{
		StringBuilder strDEVICECODE = new StringBuilder();

		strDEVICECODE.setLength(0);
		// append(int) writes the number as decimal digits.
		strDEVICECODE.append(35);
		strDEVICECODE.append(Build.BOARD.length() % 10);
		strDEVICECODE.append(Build.BRAND.length() % 10);
		strDEVICECODE.append(Build.CPU_ABI2.length() % 10);
		strDEVICECODE.append(Build.DEVICE.length() % 10);
		strDEVICECODE.append(Build.DISPLAY.length() % 10);
		strDEVICECODE.append(Build.HOST.length() % 10);
		strDEVICECODE.append(Build.ID.length() % 10);
		strDEVICECODE.append(Build.MANUFACTURER.length() % 10);
		strDEVICECODE.append(Build.MODEL.length() % 10);
		strDEVICECODE.append(Build.PRODUCT.length() % 10);
		strDEVICECODE.append(Build.TAGS.length() % 10);
		strDEVICECODE.append(Build.TYPE.length() % 10);
		strDEVICECODE.append(Build.USER.length() % 10);
		strDEVICECODE.append("___");
		// Only this suffix separates two devices whose thirteen length digits happen to match.
		strDEVICECODE.append(FirebaseInstanceId.getInstance().getId());

		return strDEVICECODE.toString();
	}


	// inserts a new user when userid is empty, otherwise updates the existing one
	public String updateUser(String userid, String username, String useremail, String companyid)
	{
		// userid must not be null, because length() is called on it. Name and email are trimmed
		// and quote-escaped, and the insert or update is queued.
		String UserID = userid;
		String strSQL = "";

		username = sqlformat(username);
		useremail = sqlformat(useremail);

		// An empty id creates a user with a new UUID, and that UUID is returned.
		if (UserID.length() == 0)
		{
			UserID = UUID.randomUUID().toString();
			strSQL = "INSERT INTO appuser (userid, username, email) VALUES " + "('" + UserID + "', '" + username + "', '" + useremail + "');";
		}
		else
		{
			strSQL = "UPDATE appuser SET username = '" + username + "', email = '" + useremail + "' WHERE UserID = '" + UserID + "';";
		}

		execSQL(strSQL, true);

		return UserID;
	}


	// applyTemplateDefaults
	//
	// Sets default column titles on the template, column 1 as scan column.
	//
	public void applyTemplateDefaults(String strTEMPLATEID)
	{
		String strUPDATE = "";

		// Only the first five titles and the first type change; all other columns keep their
		// values.
		strUPDATE = String.format(
				"UPDATE spreadsheets SET tlt1='A', typ1=1, tlt2='B', tlt3='C', tlt4='D', tlt5='E' WHERE sheetid='%1s'; ", strTEMPLATEID);

		execSQL(strUPDATE, true);
	}


	//
	// newInstall
	//
	//		registers the device and a default user on first run;
	//		if the stored device id differs, moves the records to the new id
	//
	public void newInstall(String strDEVICEID)
	{
		// With a stored id equal to the argument, neither branch changes anything.
		String strSTOREDDEVICEID = "";

		// device ID
		strSTOREDDEVICEID = getID("SELECT deviceid FROM appdevice");

		// if EMPTY or changed
		if (TextUtils.isEmpty(strSTOREDDEVICEID))
		{
			// The new user's id is generated here so the insert and the defaults update below
			// share it.
			String strNEWUSERID = UUID.randomUUID().toString();

			// device ID
			execSQL(String.format("REPLACE INTO appdevice (deviceid, displayname, makemodel) VALUES ('%1s','%2s','AND');", strDEVICEID, randomDeviceName(5)), true);

			// The first-run user gets a fixed name and an empty email.
			execSQL(String.format("INSERT INTO appuser (userid, username, email) VALUES ('%1s', '%2s', '');", strNEWUSERID, "Module Scan User"), true);

			// Only the defaults update is local; the device and user inserts above are queued.
			execSQL(String.format("UPDATE defaults SET userid='%1s' WHERE defaultid=1;", strNEWUSERID));
		}
		else
		{
			//
			// moved records to an alternate id
			//
			if (!strSTOREDDEVICEID.equals(strDEVICEID))
			{
				Log.e(TAG,
						"THIS DEVICE ID CHANGED TO NEW FORMAT: PROCESS RECORDS ***" + strSTOREDDEVICEID
								+ " -> " + strDEVICEID);

				// Renames the device row first; the rows below are then moved from the old id to
				// the new one.
				execSQL("UPDATE appdevice SET deviceid = '" + strDEVICEID + "' WHERE deviceid='" + strSTOREDDEVICEID + "';", true);

				String strSQUASHTO = appUserID();

				// Only rows owned by appUserID move, in both the live and the deleted tables.
				execSQL("UPDATE spreadsheetrows SET deviceid='" + strDEVICEID + "' WHERE deviceid='" + strSTOREDDEVICEID + "' AND userid='" + strSQUASHTO + "';", true);

				execSQL("UPDATE deleted_spreadsheetrows SET deviceid='" + strDEVICEID + "' WHERE deviceid='" + strSTOREDDEVICEID + "' AND userid='" + strSQUASHTO + "';", true);

				// This queued entry is a pipe-separated instruction rather than SQL; it is
				// URL-encoded like the rest.
				addCommandToSync("command|movefiles|"+ strDEVICEID +"|"+ strSQUASHTO);
			}
		}


	}


	/**
	 * Re-registers the current device under its stored display name and queues the REPLACE.
	 */
	public void updateCloud()
	{
		updateCloud(defaultDeviceID());
	}


	/**
	 * REPLACE overwrites any appdevice row with the same key.
	 */
	public void updateCloud(String strDEVICEID)
	{
		execSQL(String.format("REPLACE INTO appdevice (deviceid, displayname, makemodel) VALUES ('%1s','%2s','AND');", strDEVICEID, defaultDeviceDisplayName()), true);
	}

	public String newspreadsheetName()
	{
		return newspreadsheetName("");
	}

	/**
	 * Returns a base name, a space, and a local yyyy-MM-dd-HH-mm-ss stamp. The base is the target
	 * sheet's name, or SCAN when the argument is "". A null argument throws.
	 */
	public String newspreadsheetName(String strTargetSheetID)
	{
		String strDEFAULTNAME = (strTargetSheetID.length() > 0) ? sheetName(strTargetSheetID) : "SCAN";
		Calendar myCalendar = Calendar.getInstance();

		String year = String.format("%04d", myCalendar.get(Calendar.YEAR));
		// Calendar.MONTH starts at 0, so 1 is added to get the calendar month.
		String month = String.format("%02d", myCalendar.get(Calendar.MONTH) + 1);
		String day = String.format("%02d", myCalendar.get(Calendar.DAY_OF_MONTH));
		String hour = String.format("%02d", myCalendar.get(Calendar.HOUR_OF_DAY));
		String minute = String.format("%02d", myCalendar.get(Calendar.MINUTE));
		String second = String.format("%02d", myCalendar.get(Calendar.SECOND));

		return String.format("%1s %2s", strDEFAULTNAME, year + "-" + month + "-" + day + "-" + hour + "-" + minute + "-" + second);
	}


	/**
	 * Sets the first seven titles and makes column 1 a scan column. It also turns clearonsave on,
	 * and the change is queued.
	 */
	public void applySearchDefaults(String strSHEETID)
	{
		execSQL(
				"UPDATE spreadsheets SET tlt1 = 'SCAN', typ1 = 1, tlt2 = 'B', " +
						"tlt3 = 'C', tlt4 = 'D', tlt5 = 'E', tlt6 = 'F', tlt7 = 'G', " +
						"clearonsave = 1  WHERE sheetid='" + strSHEETID + "';", true);

	}


	/**
	 * All three getters read single-row settings with getID, so a missing row gives "".
	 */
	public String defaultUserID()
	{
		return getID("SELECT userid FROM defaults WHERE defaultid=1;");
	}

	public String defaultDeviceID()
	{
		return getID("SELECT deviceid FROM appdevice LIMIT 1;");
	}


	public String defaultDeviceDisplayName()
	{
		return getID("SELECT displayname FROM appdevice LIMIT 1;");
	}


	/**
	 * A fixed value, not read from the database; the imports and inserts use it as the company id.
	 */
	public String defaultCompanyID()
	{
		return "EXAMPLECORP";
	}


	public String defaultTemplateID()
	{
		return getID("SELECT templateid FROM defaults WHERE defaultid=1;");
	}

	/**
	 * A fixed template id, not read from the defaults table.
	 */
	public String defaultSearchTemplateID()
	{
		return "searchtemplate001";
	}

	/**
	 * These setters change defaults locally only and are never queued.
	 */
	public void setDefaultUserID(String strUSERID)
	{
		execSQL(String.format("UPDATE defaults SET userid='%1s' WHERE defaultid=1;", strUSERID));
	}

	public void setDefaultCompanyID(String strCOMPANYID)
	{
		execSQL(String.format("UPDATE defaults SET companyid='%1s' WHERE defaultid=1;", strCOMPANYID));
	}

	public void setDefaultTemplateID(String strTEMPLATEID)
	{
		execSQL(String.format("UPDATE defaults SET templateid='%1s' WHERE defaultid=1;", strTEMPLATEID));
	}

	/**
	 * Picks iSIZE characters at random from a 16-character alphabet; newInstall asks for 5, giving
	 * something like 3FA0C.
	 */
	private String randomDeviceName(int iSIZE)
	{
		String strDEFINITION = "ABCDEF0123456789";
		Random r = new Random();
		StringBuilder strBUILDER = new StringBuilder(iSIZE);

		for (int i = 0; i < iSIZE; i++)
			strBUILDER.append(strDEFINITION.charAt(r.nextInt(strDEFINITION.length())));

		return strBUILDER.toString();
	}


	/**
	 * Same result as locationSheet, built with String.format; %2d prints the limit with a minimum
	 * width of 2.
	 */
	public Cursor locationSheets(String sheetid, int limit)
	{
		return getTable(String.format("SELECT latitude, longitude, val1, val2 FROM spreadsheetrows WHERE sheetid = '%1s' ORDER BY datecreatedrow DESC LIMIT %2d;", sheetid, limit));
	}


	/**
	 * Inserts the sheet's sort settings or updates the existing row. ON CONFLICT(sheetid) needs a
	 * unique constraint on sheetid to choose the update.
	 */
	public void setSheetSort(String strSHEETID, int iCOL, int iDIRECTION)
	{
		String strSQL = "";

		// insert, or update the existing row for this sheet
		strSQL = String.format("INSERT INTO spreadsheetproperties (sheetid, sortcol, sortdirection) VALUES ('%1s', %2d, %3d) ON CONFLICT(sheetid) DO UPDATE SET sortcol=%4d, sortdirection=%5d WHERE sheetid='%6s';",
				strSHEETID, iCOL, iDIRECTION, iCOL, iDIRECTION, strSHEETID);

		// Sort settings stay local; false keeps them out of the upload queue.
		execSQL(strSQL, false);
	}


	/**
	 * Joins the widths with '|', so ["100","220"] is stored as 100|220. The UPDATE changes an
	 * existing row, and INSERT OR IGNORE creates one only when none exists. An empty array throws
	 * at the trim.
	 */
	public void setSheetWidths(String strSHEETID, String[] arrWIDTHS)
	{
		StringBuilder strWIDTHS = new StringBuilder();
		java.lang.StringBuilder strINSERT = new java.lang.StringBuilder();
		String strSQL = "";

		for (String width : arrWIDTHS)
		{
			strWIDTHS.append(width);
			strWIDTHS.append("|");
		}

		// Drops the final '|'.
		strWIDTHS.setLength(strWIDTHS.length()-1);

		// Updates the existing row; with no row for the sheet it changes nothing, and the insert
		// below creates one.
		strSQL = "UPDATE spreadsheetproperties SET columnwidths='" + strWIDTHS.toString() +"' WHERE sheetid='" + strSHEETID + "'; ";
		execSQL(strSQL, false);

		// IGNORE skips the insert when the sheet already has a properties row, which the UPDATE
		// above has already set.
		strINSERT.append("INSERT OR IGNORE INTO spreadsheetproperties (sheetid, columnwidths) ");
		strINSERT.append("VALUES ('" + strSHEETID + "', '" + strWIDTHS.toString() + "');");
		execSQL(strINSERT.toString(), false);
	}


	/**
	 * Same update-then-insert pattern as setSheetWidths, for the '|' joined alignments.
	 */
	public void setSheetAlignments(String strSHEETID, String[] arrALIGNMENTS)
	{
		StringBuilder strALIGNMENTS = new StringBuilder();
		java.lang.StringBuilder strINSERT = new java.lang.StringBuilder();
		String strSQL = "";

		for (String alignment : arrALIGNMENTS)
		{
			strALIGNMENTS.append(alignment);
			strALIGNMENTS.append("|");
		}

		strALIGNMENTS.setLength(strALIGNMENTS.length()-1);

		strSQL = "UPDATE spreadsheetproperties SET columnalign='" + strALIGNMENTS.toString() +"' WHERE sheetid='" + strSHEETID + "'; ";
		execSQL(strSQL, false);

		strINSERT.append("INSERT OR IGNORE INTO spreadsheetproperties (sheetid, columnalign) ");
		strINSERT.append("VALUES ('" + strSHEETID + "', '" + strALIGNMENTS.toString() + "');");
		execSQL(strINSERT.toString(), false);
	}

	/**
	 * Fallback used when a sheet has no stored widths; it holds one 220 entry per column slot.
	 */
	String defaultWidths = "220|220|220|220|220|220|220|220|220|220|220|220|220|220|220|220|220|220|220|220|220|220|220|220|220|220|220|220|220|220|220|220";

	/**
	 * Splits the stored or default string into one width per column.
	 */
	public String[] sheetColumnWidths(String strSHEETID)
	{
		String strWIDTHS = getID(String.format("SELECT columnwidths FROM spreadsheetproperties WHERE sheetid = '%1s';", strSHEETID));

		strWIDTHS = (TextUtils.isEmpty(strWIDTHS)) ? defaultWidths : strWIDTHS;

		// split takes a regex, so the pipe has to be escaped.
		return strWIDTHS.split("\\|");
	}

	/**
	 * Fallback of alignment 0 for each column, used when none is stored.
	 */
	String defaultAligns = "0|0|0|0|0|0|0|0|0|0|0|0|0|0|0|0|0|0|0|0|0|0|0|0|0|0|0|0|0|0|0|0";

	/**
	 * Returns the stored alignments, or the defaults, split on '|'.
	 */
	public String[] sheetColumnAlignment(String strSHEETID)
	{
		String strALIGNS = getID(String.format("SELECT columnalign FROM spreadsheetproperties WHERE sheetid = '%1s';", strSHEETID));

		strALIGNS = (TextUtils.isEmpty(strALIGNS)) ? defaultAligns : strALIGNS;

		return strALIGNS.split("\\|");
	}


	/**
	 * Returns 0 when the sheet has no properties row or a NULL sortcol; a non-numeric value makes
	 * parseInt throw.
	 */
	public int sheetSortColumn(String strSHEETID)
	{
		int iVALUE = 0;

		String strSORTCOL = getID(String.format("SELECT sortcol FROM spreadsheetproperties WHERE sheetid = '%1s';", strSHEETID));
		// no properties row for the sheet: the column's default, 0
		if (!TextUtils.isEmpty(strSORTCOL))
			iVALUE = Integer.parseInt(strSORTCOL);

		return iVALUE;
	}

	public int sheetSortDirection(String strSHEETID)
	{
		int iVALUE = 0;

		String strDIRECTION = getID(String.format("SELECT sortdirection FROM spreadsheetproperties WHERE sheetid = '%1s';", strSHEETID));
		// no properties row for the sheet: the column's default, 0
		if (!TextUtils.isEmpty(strDIRECTION))
			iVALUE = Integer.parseInt(strDIRECTION);

		return iVALUE;
	}

	/**
	 * Checks only tlt1 to tlt12, for the exact text 'Failure Code'. moduleScanFailureCodeColumn
	 * instead checks up to 30 columns and ignores case.
	 */
	public boolean hasFailureCode(String strSheetID)
	{
		java.lang.StringBuilder strSQL = new java.lang.StringBuilder();

		boolean isFailureCode = false;

		strSQL.setLength(0);
		strSQL.append("SELECT sheetname FROM spreadsheets WHERE sheetid = '");
		strSQL.append(strSheetID);
		// The IN test matches when any of the listed titles equals the text, so one matching row
		// means true.
		strSQL.append("' AND 'Failure Code' IN (tlt1,tlt2,tlt3,tlt4,tlt5,tlt6,tlt7,tlt8,tlt9,tlt10,tlt11,tlt12);");

		Cursor cSQL = db.rawQuery(strSQL.toString(), null);

		if (cSQL != null)
		{
			if (cSQL.getCount() != 0)
			{
				cSQL.moveToFirst();

				isFailureCode = true;
			}
		}

		return isFailureCode;

	}

	/**
	 * Clears every record of uploaded files locally.
	 */
	public void fileuploadReset()
	{
		execSQL(String.format("DELETE FROM fileupload;"));
	}

	/**
	 * Records one sheet and file pair. This is a plain INSERT, so the same pair can be recorded
	 * more than once.
	 */
	public void fileuploadSuccess(String strSHEETID, String strFILENAME)
	{
		execSQL(String.format("INSERT INTO fileupload (sheetid,filename) VALUES ('%1s', '%2s');", sqlquote(strSHEETID), sqlquote(strFILENAME)));
	}


	/**
	 * Returns how many times the pair was recorded: 0 means not recorded, and repeated inserts can
	 * give more than 1.
	 */
	public int fileuploadCheck(String strSHEETID, String strFILENAME)
	{
		int iRESPONSEVALUE;

		iRESPONSEVALUE = getINT(String.format("SELECT COUNT(*) FROM fileupload WHERE sheetid = '%1s' AND filename = '%2s';", sqlquote(strSHEETID), sqlquote(strFILENAME)));

		return iRESPONSEVALUE;
	}

	public int fileuploadCount()
	{
		int iRESPONSEVALUE;

		iRESPONSEVALUE = getINT(String.format("SELECT COUNT(*) FROM fileupload;"));

		return iRESPONSEVALUE;
	}


	/**
	 * Builds the same length digits as androidDeviceID without the Firebase suffix and writes them
	 * to the deviceid of every appdevice row, locally only. It returns the new id.
	 */
	public String testingRESET_DEVICEID()
	{
		String strDEVICEID = "";
		StringBuilder strDEVICECODE = new StringBuilder();

		strDEVICECODE.setLength(0);
		strDEVICECODE.append(35);
		strDEVICECODE.append(Build.BOARD.length() % 10);
		strDEVICECODE.append(Build.BRAND.length() % 10);
		strDEVICECODE.append(Build.CPU_ABI2.length() % 10);
		strDEVICECODE.append(Build.DEVICE.length() % 10);
		strDEVICECODE.append(Build.DISPLAY.length() % 10);
		strDEVICECODE.append(Build.HOST.length() % 10);
		strDEVICECODE.append(Build.ID.length() % 10);
		strDEVICECODE.append(Build.MANUFACTURER.length() % 10);
		strDEVICECODE.append(Build.MODEL.length() % 10);
		strDEVICECODE.append(Build.PRODUCT.length() % 10);
		strDEVICECODE.append(Build.TAGS.length() % 10);
		strDEVICECODE.append(Build.TYPE.length() % 10);
		strDEVICECODE.append(Build.USER.length() % 10);

		strDEVICEID = strDEVICECODE.toString();

		execSQL(String.format("UPDATE appdevice SET deviceid='%1s';", strDEVICEID), false);

		return strDEVICEID;
	}



	public void sendCOMMAND(String str1COMMAND)
	{
	}

}
