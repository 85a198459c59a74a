package com.zenvavan.modulescan.fileexport;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;

import com.zenvavan.modulescan.R;
import com.zenvavan.modulescan.data.cData;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class ExportFileFunctions {

	boolean bDisplayLog=false;
	public String strSpreadsheetName;
	Context mContext;
	private final String LOG_ID = "SCANtoSS";
	boolean bExportDateTime;
	boolean bExportGPS;
	boolean bExportRow;
	public ProgressDialog exdiaLoading=null;


	public ExportFileFunctions() {

	}


	public ExportFileFunctions(Context context) {

		mContext=context;
	}


	public File bwDatabaseDirectory(Context mContext) {

		// Get the app's internal data directory
		String appDataDir = mContext.getApplicationInfo().dataDir;
		String databasesDir = appDataDir + "/databases";

		// Create a File object to represent the databases directory
		return new File(databasesDir);
	}

	public File bwDatabaseDirectory(Context mContext,String DATABASE_FILENAME) {

		// Get the app's internal data directory
		String appDataDir = mContext.getApplicationInfo().dataDir;
		String databasePath = appDataDir + "/databases/"+DATABASE_FILENAME;

		// Create a File object to represent the database file
		return new File(databasePath);
	}

	public File bwfileDirectory(Context mContext) {

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { //  API LEVEL 29
				return mContext.getApplicationContext().getExternalFilesDir(null);
			}

			return mContext.getApplicationContext().getExternalFilesDir(null);


	}



	public File bwfileDirectoryV2(Context mContext) {
		//
		// This is where this app stores files: spreadsheets, camera photos, etc..

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			// For Android 10 and above (API level 29+)
			return mContext.getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
		} else {
			// For older Android versions, use the external storage root
			return Environment.getExternalStorageDirectory();
		}
	}

	public File bwPhotosDirectory(Context mContext) {
		//
		// This is where this app stores CAMERA PHOTOS.
			//  FOR Android 10+
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { //  API LEVEL 29
				return mContext.getApplicationContext().getExternalFilesDir(null);
			}else {
				return mContext.getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DCIM);
			}
	}


	public void exportToDocuments(File sourceFile, Context mContext) {
		//  Export FILE to Documents/Module Scan for Android 10+
		//  Does nothing prior to Android 10
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {return;}

		bDisplayLog=mContext.getResources().getBoolean(R.bool.displaylog);

		if(bDisplayLog) { Log.i(LOG_ID, "---- exportToDownloads " + sourceFile.getName());}

		final ContentResolver cr = mContext.getContentResolver();

		try {

			final ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.IS_PENDING, true);
			values.put(MediaStore.MediaColumns.DISPLAY_NAME,sourceFile.getName());

			final Uri uri;

				values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS + "/Module Scan");
				uri = cr.insert(MediaStore.Files.getContentUri("external"), values);

			if(uri == null){
				if(bDisplayLog) { Log.e(LOG_ID, "---- exportToDownloads cr.insert==null"); }
				return;}

			try (final InputStream in = new FileInputStream(sourceFile);
				 final OutputStream os = cr.openOutputStream(uri, "rw")) { //read..write

				final byte[] buffer = new byte[8192];
				int len;

				while ((len = in.read(buffer)) != -1) {
					os.write(buffer, 0, len);
				}
				os.flush();
			}

			if(bDisplayLog) { Log.i(LOG_ID, "---- exportToDownloads Closed");}

			values.clear();
			values.put(MediaStore.MediaColumns.IS_PENDING, false);
			cr.update(uri, values, null, null);

			if(bDisplayLog) { Log.i(LOG_ID, "---- exportToDownloads Finished");}

		} catch (Throwable ex) {
			FirebaseCrashlytics.getInstance().recordException(ex);
			if(bDisplayLog) { Log.e(LOG_ID, "---- exportToDownloads " + ex.toString());}
		}

	}

	/*------------------------------------------
	D E F A U L T    D A T A B A S E
	------------------------------
	DELETES - MODULESCAN.DB
	*/
	public void defaultDatabase() {
		String currentDBPath = "/data/data/com.zenvavan.modulescan/databases/"+ "modulescan.db";
		File data = new File(currentDBPath);

		// If DB already exists, delete it.
		if (data.exists()) {
			data.delete();
		}
	}


	/*------------------------------------------
	R E S T O R E    D A T A B A S E
	------------------------------
	*/
	public String restoreDatabase(String DEVICE_ID, Context oContext){

		String destPath= oContext.getApplicationInfo().dataDir + "/databases/";

		String destFileName="modulescan.db";

		File mysdcard = new File( Environment.getExternalStorageDirectory()+"/Module Scan");
		if(!mysdcard.exists())
		{
			mysdcard.mkdirs();
		}

		String strMsg=mysdcard.toString()+"/"+"modulescan.db";

		try
		{
			File oFileSource = new File(mysdcard,destFileName);

			if (!oFileSource.exists())
			{
				strMsg="Error restoring\n"+strMsg+"\nDoes not exist.";
				if(bDisplayLog) {Log.i(LOG_ID,"---- ExportFile copyDatabase() - "+strMsg);}
				return(strMsg);
			}

			// Remove modulescan.DB
			File oFileTarget = new File(destPath+destFileName);
			if(oFileTarget.exists())
			{
				oFileTarget.delete();
			}

			// Open source and target database files
			try (InputStream in = new FileInputStream(oFileSource);
				 OutputStream out = new FileOutputStream(oFileTarget))
			{
				// Copy sdcard database to modulescan.db
				byte[] buffer = new byte[1024];
				int length;

				while ((length = in.read(buffer)) > 0)
				{
					out.write(buffer, 0, length);
				}
			}
			if(bDisplayLog) {Log.i(LOG_ID,"---- ExportFile copyDatabase() - "+oFileTarget.toString());}
			if(bDisplayLog) {Log.i(LOG_ID,"---- ExportFile copyDatabase() - "+oFileSource.toString());}

			if(bDisplayLog) {Log.i(LOG_ID,"---- ExportFile copyDatabase() - FINISHED");}
			return("Database successfully restored...");

		}
		catch(IOException e){
			Log.e("copyDatabase",e.toString());
			return("Error restoring "+strMsg);
		}

	}

	/*------------------------------------------
	C O P Y    D A T A B A S E
	------------------------------
	*/
	public void copyDatabase(Context oContext, String DEVICE_ID)
	{

		String currentDBPath= oContext.getApplicationInfo().dataDir + "/databases/";
		String backupDBPath=(new cData(oContext)).DATABASE_FILENAME;
		try
		{
			File sd = new File( Environment.getExternalStorageDirectory()+"/");
			if (!sd.exists())
			{
				sd.mkdirs();
			}

			File oFileBackup = new File(sd, backupDBPath);
			if (oFileBackup.exists())
			{
				oFileBackup.delete();
			}

			File oFileSource = new File(currentDBPath+backupDBPath);
			try (InputStream in = new FileInputStream(oFileSource);
				 OutputStream out = new FileOutputStream(oFileBackup))
			{
				// Copy the bits from instream to outstream
				byte[] buffer = new byte[1024];
				int length;

				while ((length = in.read(buffer)) > 0)
				{
					out.write(buffer, 0, length);
				}
			}
			if(bDisplayLog) {Log.i(LOG_ID,"---- ExportFile copyDatabase() - "+oFileBackup.toString());}

			if(bDisplayLog) {Log.i(LOG_ID,"---- ExportFile copyDatabase() - FINISHED");}
		}
		catch(IOException e){
			Log.e("copyDatabase",e.toString());
		}

	}


	/*------------------------------------------
	S Y N C    A L L    F I L E S
	------------------------------
	Inserts all files into table - commands_uploadfiles
	*/

	public void syncAllFiles() {

		cData fData = new cData(mContext);
		fData.open();

		// Clear all files prior to adding all files in a folder to be sync'd
		fData.execSQL_NOUPLOAD("DELETE FROM commands_uploadfiles;");
        listAppFiles(bwfileDirectory(mContext).listFiles(), fData);
		// close database
		fData.close();
	}

	// Pass a db reference to quickly execute sql statements
	private static void listAppFiles(File[] files, cData fData) {
		for (File file : files) {
			if (file.isDirectory()) {
				Log.d("FilesX", "Directory:" + file.getAbsolutePath());
				listAppFiles(file.listFiles(), fData); // Calls same method again.
			} else {
				Log.d("FilesX", "FileName :" + file.getAbsolutePath());
				fData.addFileToSync(file.getAbsolutePath());
			}
		}
	}


	/*--------------------------------------------------
	C S V    G R I D     C O D E
	--------------------------------------------------
	Returns a CSV file of the requested sheetid
	*/
	public File fileCSV (String sheetid, Context mContext ) {

		cData sData;
		if (bDisplayLog) {
			Log.i(LOG_ID, "fileCSV");
		}
		Log.i(LOG_ID, "---- fileCSV(" + sheetid);

		try {
			sData = new cData(mContext);
			sData.open();

			boolean bExportPhotoCount = false;
			{
				// Photo counts are only exported for sheets using the default template
				boolean bTemplate = sData.defaultTemplateID().equals(sData.sheetTemplateID(sheetid));
				if (bTemplate) {
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
					bExportPhotoCount = preferences.getBoolean("export_photocount", true);
				}
			}


			//*********************************************
			//***          E X P O R T     C S V     F I L E
			//***
			//*********************************************
			String csvvalue1;
			StringBuilder data = new StringBuilder();
			String delimiter = sData.sheetDelimiterFile(sheetid);

			Cursor oCur = sData.sheetRowsEXPORT_ModuleScan(sheetid);
			int rowcount = 0;
			int nPhotoColumn = 0;
			oCur.moveToFirst();
			nPhotoColumn = oCur.getColumnCount() - 3;  // Photo count column, third from the end
			while (!oCur.isAfterLast())
			{
				if (rowcount == 0) { csvvalue1 = oCur.getString(0); } else { csvvalue1 = String.valueOf(rowcount); }
				data.append(csvvalue1 + delimiter);

				for (int j = 1; j < oCur.getColumnCount(); j++)
				{
					if(bDisplayLog) {Log.i(LOG_ID,"subFolderFileCount() "+bExportPhotoCount+"  "+j+"/"+nPhotoColumn);}
					if((bExportPhotoCount) && (rowcount>0) && (j==nPhotoColumn)) {
						data.append(subFolderFileCount(sheetid,oCur.getString(2),mContext));
					}else{
						data.append(oCur.getString(j));
					}

					data.append(delimiter);
				}
				data.setLength(data.length()-delimiter.length());
				data.append("\r\n");
				rowcount = rowcount + 1;
				oCur.moveToNext();
			}
			oCur.close();

			File fileDirectory = bwfileDirectory(mContext);

			//Create the csv file and store the data in it.
			File csvFile = new File(fileDirectory,strSpreadsheetName+".csv");
			if(csvFile.exists())
			{
				csvFile.delete();
			}
			FileWriter out = new FileWriter(csvFile, true);
			BufferedWriter bf = new BufferedWriter(out);
			bf.write(data.toString());
			bf.close();

			sData.addFileToSync(csvFile.getAbsolutePath());


			//			Mark spreadsheet date uploaded
			sData.sheetSetDateUploaded(sheetid);
			sData.close();
			exportToDocuments(csvFile,mContext);
			return csvFile;

		}
		catch(IOException e){
			Log.e(LOG_ID,e.toString());
			FirebaseCrashlytics.getInstance().recordException(e);
			return null;
		}

	}

	/*------------------------------------------
	G E T     F I L E S     C O D E   L I N E S
	------------------------------
	Returns the files of a directory, i.e. File File[] = kexp.GetFiles(DirectoryPath);
	*/
	public File[] GetFiles(String DirectoryPath)
	{
		if(bDisplayLog) {Log.i(LOG_ID,"GetFiles "+DirectoryPath);}
		File f = new File(DirectoryPath);
		// this will create the Directory if Not Exists
		f.mkdirs();

		// Now get list of all files in that directory
		File[] files = f.listFiles();



		return files;
	}


	/* ------------------------------------------
	 *   G E T   F I L E   N A M E S
	 * ------------------------------
	 *   PASS - validFiles = kexp.GetFiles(DirectoryPath);
	 */
	public ArrayList<String> getFileNames(File[] files)
	{
		ArrayList<String> alFilenames =  new ArrayList<String>();
		if (files.length > 0) {
			for (int j = 0; j < files.length; j++) {

				alFilenames.add(files[j].getName());


			}
			return alFilenames;
		}else{
			return alFilenames;
		}

	}


	/*------------------------------------------
	C O P Y    F I L E    M E T H O D
	------------------------------
	*/
	public void copyFile(String inputFile, String outputFile) {

		Log.i("copyfile","FROM:"+inputFile+"   TO:"+outputFile);
		try {

			InputStream in = new FileInputStream(inputFile);
			OutputStream out = new FileOutputStream(outputFile);

			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			out.flush();
			out.close();

		} catch (FileNotFoundException fnfe1) {
			Log.e("copyfail", fnfe1.getMessage());

		} catch (Exception e) {
			Log.e("copyfail", e.getMessage());
		}


	}


	/*------------------------------------------
	P H O T O    C O U N T     M E T H O D
	------------------------------
	Returns number of camera photos
	taken for a specific sheetid
	*/
	public int sheetPhotoCount(String sheetid, Context mContext) {

		cData sData = new cData(mContext);
		String sheetName = sData.open().sheetName(sheetid);
		sData.close();

		File PATH = new File(bwPhotosDirectory(mContext).toString() + "/" + sheetName);
		if (!PATH.exists()) {
			return 0;
		} else {
			return PATH.listFiles().length; // Number of files in the folder
		}

	}

	/*------------------------------------------
	S U B     F O L D E R     F I L E    C O U N T     M E T H O D
	------------------------------
	Returns number of camera photos of a sheet
	whose file names start with startswithRow
	*/
	public int subFolderFileCount(String sheetid, String startswithRow, Context mContext) {

		try {
			cData oData = new cData(mContext);
			String sheetName = oData.open().sheetName(sheetid);
			oData.close();

			File PATH = new File(bwPhotosDirectory(mContext).toString() + "/" + sheetName);
			if(bDisplayLog) { Log.i(LOG_ID, "subFolderFileCount() :"+PATH.getAbsolutePath()); }
			if (!PATH.exists()) {
				return 0;
			}
			int rowcount = 0;
			for (int i = 0; i < PATH.listFiles().length; i++) {
				if(bDisplayLog) { Log.i(LOG_ID, "subFolderFileCount() :"+startswithRow+"  "+rowcount); }
				if(PATH.listFiles()[i].getName().startsWith(startswithRow)) { rowcount++; }
			}
			return rowcount;

		} catch (Exception ex) {
			return 0;
		}

	}




} // *** C L A S S ***
