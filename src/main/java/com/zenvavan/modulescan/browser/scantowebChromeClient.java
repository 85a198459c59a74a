/*
 * A chrome client that writes page console messages to the log and shows the hosting vc_browser's
 * progress bar while a page loads. The constructor sets the class-wide log flag from
 * R.bool.displaylog.
 */
package com.zenvavan.modulescan.browser;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.zenvavan.modulescan.R;

public class scantowebChromeClient extends WebChromeClient {

    static final String logtag = "STW-ChromeClient";
    static boolean bDisplayLog = false;
    Activity mContext;
    String mGeolocationOrigin;
    GeolocationPermissions.Callback mGeolocationCallback;
    private static final int REQUEST_FINE_LOCATION = 0;

    public scantowebChromeClient(Activity context) {
        mContext = context;
        bDisplayLog = mContext.getResources().getBoolean(R.bool.displaylog);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage cm) {
        if (bDisplayLog) Log.i(logtag,"---- onConsoleMessage " + cm.message() );
        // This log runs whatever the flag says. Returning true marks the message as handled.
        Log.d("stw_cmsg", cm.message() + " -- From line "
                + cm.lineNumber() + " of "
                + cm.sourceId() );

        return true;
    }


    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Only vc_browser hosts get progress feedback, since pbar is its public field. The bar is
        // visible below 100 and hidden at 100.
        if (mContext instanceof vc_browser) {
            ((vc_browser) mContext).pbar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
        }
    }

}
