package com.zenvavan.modulescan.data;

import android.content.Context;

/**
 * Reads the app's asset files.
 */
public class fileManager
{
	/** The whole asset as text, "" when it is missing or unreadable. */
	public static String readAssetsContent(Context ctx, String assetName)
	{
		return new cData(ctx).openSQLFile(assetName);
	}
}
