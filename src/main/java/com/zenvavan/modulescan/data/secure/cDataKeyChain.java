/*
 * Reads and writes one integer app status under a single key in the default shared preferences, so
 * every caller shares that one value.
 */
package com.zenvavan.modulescan.data.secure;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** 
 * Stores the app status in the default shared preferences.
 */
public class cDataKeyChain
{
	public int getAppStatus(Context ctx){
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		// Returns 0 when no status has been stored yet.
		int appstatus = prefs.getInt("scantospreadsheet_status", 0);
		
		return appstatus;
	} 

	public void setAppStatus(int pStatus, Context ctx)	{
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
		editor.putInt("scantospreadsheet_status", pStatus).apply();
	}

	public String installID()
	{
		return "";
	}
}
