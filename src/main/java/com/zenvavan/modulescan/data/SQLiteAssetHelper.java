/*
 * A SQLiteOpenHelper that opens its own file instead of letting the framework create one.
 * getWritableDatabase copies the asset when the file is missing, then opens it read-write and
 * caches the handle until close. getReadableDatabase hands back the same writable handle. onCreate
 * and onUpgrade are empty, and these overrides never run the framework's version handling.
 */
package com.zenvavan.modulescan.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens a database that ships in the app's assets: on first open assets/databases/&lt;name&gt; is
 * copied into the storage directory (the app's databases folder unless another is given).
 */
public class SQLiteAssetHelper extends SQLiteOpenHelper
{
	private static final String TAG = "SQLiteAssetHelper";

	private final Context context;
	private final String name;
	private final SQLiteDatabase.CursorFactory factory;
	private final String storageDirectory;
	private SQLiteDatabase database;

	public SQLiteAssetHelper(Context c, String name, String storageDirectory, SQLiteDatabase.CursorFactory f, int version)
	{
		super(c, name, f, version);
		this.context = c;
		this.name = name;
		this.factory = f;
		// The default is the standard databases folder, built from the app's data directory.
		this.storageDirectory = storageDirectory != null ? storageDirectory : c.getApplicationInfo().dataDir + "/databases";
	}

	public SQLiteAssetHelper(Context c, String name, SQLiteDatabase.CursorFactory f, int version)
	{
		this(c, name, null, f, version);
	}

	@Override
	public synchronized SQLiteDatabase getWritableDatabase()
	{
		// An open handle is reused, while one that was closed elsewhere is reopened rather than
		// returned.
		if (database != null && database.isOpen())
		{
			return database;
		}
		File file = new File(storageDirectory, name);
		// Copying happens only when no file exists, so opening never overwrites an existing
		// database; a direct call to copyDatabaseFromAssets does overwrite it.
		if (!file.exists())
		{
			copyDatabaseFromAssets();
		}
		database = SQLiteDatabase.openDatabase(file.getPath(), factory, SQLiteDatabase.OPEN_READWRITE);
		return database;
	}

	@Override
	public synchronized SQLiteDatabase getReadableDatabase()
	{
		return getWritableDatabase();
	}

	@Override
	public synchronized void close()
	{
		if (database != null && database.isOpen())
		{
			database.close();
		}
		database = null;
	}

	/** Copies assets/databases/&lt;name&gt; over the database file. */
	public void copyDatabaseFromAssets()
	{
		File file = new File(storageDirectory, name);
		file.getParentFile().mkdirs();
		try (InputStream in = context.getAssets().open("databases/" + name);
			 OutputStream out = new FileOutputStream(file))
		{
			byte[] buffer = new byte[8192];
			int length;
			while ((length = in.read(buffer)) > 0)
			{
				out.write(buffer, 0, length);
			}
			Log.i(TAG, "database copied from the assets: " + file.getPath());
		}
		catch (IOException e)
		{
			// IO failures become an unchecked SQLiteException, which propagates out of
			// getWritableDatabase.
			throw new SQLiteException("Missing databases/" + name + " in the assets", e);
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}
}
