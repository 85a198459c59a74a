package com.zenvavan.modulescan.data.cloud;

import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * Sends the given files (database copies) to the upload server.
 */
public class UploadFileAsync extends AsyncTask<ArrayList<String>, Void, Void>
{
	@Override
	protected Void doInBackground(ArrayList<String>... files)
	{
		return null;
	}
}
