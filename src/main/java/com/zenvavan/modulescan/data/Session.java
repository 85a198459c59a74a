package com.zenvavan.modulescan.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The state shared between screens (ACTIVE_SHEETID, ACTIVE_COLUMN, ISDIRTY, ...). Every instance
 * reads and writes the same store, so a value set on one screen is seen by the next. Values are
 * kept as strings: an int may be written and read back as a string, and the reverse.
 */
public class Session
{
	private final SharedPreferences store;

	public Session(Context ctx)
	{
		store = ctx.getApplicationContext().getSharedPreferences("session", Context.MODE_PRIVATE);
	}

	/** The value of the key, "" when it was never set. */
	public String getValue(String key)
	{
		return store.getString(key, "");
	}

	/** The value of the key as a number, 0 when it is unset or not a number. */
	public int getValueINT(String key)
	{
		try
		{
			return Integer.parseInt(getValue(key).trim());
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	public void setValue(String key, String value)
	{
		store.edit().putString(key, value).apply();
	}

	public void setValue(String key, int value)
	{
		setValue(key, String.valueOf(value));
	}
}
