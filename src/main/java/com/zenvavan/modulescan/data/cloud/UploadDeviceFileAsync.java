package com.zenvavan.modulescan.data.cloud;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Sends the queued files (commands_uploadfiles) to the upload server.
 */
public class UploadDeviceFileAsync extends AsyncTask<Void, Void, Void>
{
	private final Context context;

	public UploadDeviceFileAsync(Context ctx)
	{
		context = ctx;
	}

	@Override
	protected Void doInBackground(Void... voids)
	{
		return null;
	}
}
