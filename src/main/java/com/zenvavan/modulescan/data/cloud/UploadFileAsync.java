package com.zenvavan.modulescan.data.cloud;

import android.os.AsyncTask;
import android.util.Log;

import com.jcraft.jsch.ChannelSftp;

import java.io.File;
import java.util.ArrayList;

/**
 * Sends the given files (database copies) to the upload server.
 */
public class UploadFileAsync extends AsyncTask<ArrayList<String>, Void, Void>
{
	@Override
	protected Void doInBackground(ArrayList<String>... files)
	{
		if (files[0].isEmpty())
		{
			return null;
		}
		// the caller, ProcessCommands.uploadDatabase, has set its context
		try
		{
			ChannelSftp sftp = UploadDeviceFileAsync.connect(ProcessCommands.context);
			try
			{
				for (String sFile : files[0])
				{
					UploadDeviceFileAsync.put(ProcessCommands.context, sftp, new File(sFile));
				}
			}
			finally
			{
				sftp.getSession().disconnect();
			}
		}
		catch (Exception e)
		{
			Log.e(ProcessCommands.LOG_ID, "UploadFileAsync " + e);
		}
		return null;
	}
}
