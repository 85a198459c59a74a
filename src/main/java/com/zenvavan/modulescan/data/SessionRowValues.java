package com.zenvavan.modulescan.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

/**
 * The values of the row being entered or edited, by column from 1. Shared by every instance like
 * Session: the cells write them and the save reads them. An unset column reads as "".
 */
public class SessionRowValues
{
	private final Context context;
	private final SharedPreferences store;

	public SessionRowValues(Context ctx)
	{
		context = ctx;
		store = ctx.getApplicationContext().getSharedPreferences("sessionrowvalues", Context.MODE_PRIVATE);
	}

	public String getRowValue(int column)
	{
		return store.getString("val" + column, "");
	}

	public void setRowValue(int column, String value)
	{
		store.edit().putString("val" + column, value).apply();
	}

	public void removeRowValue(int column)
	{
		store.edit().remove("val" + column).apply();
	}

	public void clearRowValues()
	{
		store.edit().clear().apply();
	}

	/** Replaces the values with those of the saved row, for editing it. */
	public void loadRowValues(String rowId)
	{
		clearRowValues();
		cData oData = new cData(context);
		oData.open();
		Cursor cRow = oData.rowValues(rowId);
		if (cRow != null)
		{
			if (cRow.moveToFirst())
			{
				for (int i = 0; i < cRow.getColumnCount(); i++)
				{
					String value = cRow.getString(i);
					setRowValue(i + 1, value == null ? "" : value);
				}
			}
			cRow.close();
		}
		oData.close();
	}
}
