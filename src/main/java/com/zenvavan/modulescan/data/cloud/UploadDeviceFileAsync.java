/*
 * A background task that drains the upload queue over SFTP. It counts the queued files, and if
 * there are any it opens one connection. Then, round by round, it reads the next queued entry,
 * uploads the file under its own name, reports it to ProcessCommands, and records SUCCESS with
 * status 1 or the exception text with status 2. The database is opened and closed around each
 * query, so it is not held during transfers. connect and put are shared with UploadFileAsync.
 */
package com.zenvavan.modulescan.data.cloud;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.zenvavan.modulescan.R;
import com.zenvavan.modulescan.data.cData;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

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

	// the SFTP login of vc2_Detail's upload, from the same settings
	static ChannelSftp connect(Context ctx) throws JSchException
	{
		Properties config = new Properties();
		config.put("StrictHostKeyChecking", "no");
		Session sftpSession = new JSch().getSession(ctx.getString(R.string.sftp_user), ctx.getString(R.string.sftp_host), Integer.parseInt(ctx.getString(R.string.sftp_port)));
		sftpSession.setPassword(ctx.getString(R.string.sftp_password));
		sftpSession.setConfig(config);
		sftpSession.connect();
		ChannelSftp sftp = (ChannelSftp) sftpSession.openChannel("sftp");
		sftp.connect();
		return sftp;
	}

	// puts the file into the login directory under its own name and reports it
	static void put(Context ctx, ChannelSftp sftp, File upFile) throws Exception
	{
		try (InputStream in = new FileInputStream(upFile))
		{
			sftp.put(in, upFile.getName());
		}
		new ProcessCommands(ctx).uploadFileSuccess(upFile.getName());
	}

	@Override
	protected Void doInBackground(Void... voids)
	{
		cData oData = new cData(context);
		oData.open();
		Cursor cFiles = oData.returnUploadFiles();
		// The count is taken before connecting, so an empty queue never opens a connection.
		int iFiles = (cFiles == null) ? 0 : cFiles.getCount();
		oData.close();
		if (iFiles == 0)
		{
			return null;
		}

		ChannelSftp sftp;
		try
		{
			sftp = connect(context);
		}
		catch (JSchException e)
		{
			// the queue stays as it is for the next sync
			Log.e(ProcessCommands.LOG_ID, "UploadDeviceFileAsync " + e);
			return null;
		}

		// at most the files queued when the run started
		for (int i = 0; i < iFiles; i++)
		{
			oData.open();
			Cursor cNext = oData.returncontentNextUploadFile();
			// The loop stops early when the queue empties before the count is reached.
			if (cNext == null || cNext.getCount() == 0)
			{
				oData.close();
				break;
			}
			String sCmdID = cNext.getString(0);
			String sFileName = cNext.getString(1);
			cNext.close();
			oData.close();

			String sError = null;
			int iStatus = 1;
			try
			{
				// A failure is recorded on that command instead of being thrown, so one bad file
				// does not stop the ones after it.
				put(context, sftp, new File(sFileName));
			}
			catch (Exception e)
			{
				sError = e.toString();
				iStatus = 2;
			}
			oData.open();
			oData.updateCommandFiles(sCmdID, sError == null ? "SUCCESS" : sError, iStatus);
			oData.close();
		}

		try
		{
			// Disconnecting the session also ends the channel opened on it.
			sftp.getSession().disconnect();
		}
		catch (JSchException e)
		{
			Log.e(ProcessCommands.LOG_ID, "UploadDeviceFileAsync " + e);
		}
		return null;
	}
}
