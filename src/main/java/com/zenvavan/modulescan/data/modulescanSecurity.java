package com.zenvavan.modulescan.data;

import android.content.Context;

import com.zenvavan.modulescan.data.secure.cDataKeyChain;
import com.zenvavan.modulescan.data.secure.statusScanToSpreadsheet;

/**
 * The pro check in front of every export, share and upload: only a paid app status passes.
 */
public class modulescanSecurity
{
	private final Context context;

	public modulescanSecurity(Context ctx)
	{
		context = ctx;
	}

	public boolean filePassword()
	{
		int status = new cDataKeyChain().getAppStatus(context);
		return status == statusScanToSpreadsheet.kPurchasedNOADVERTISEMENTS
				|| status == statusScanToSpreadsheet.kPreviousPurchase
				|| status == statusScanToSpreadsheet.kProSubscription;
	}
}
