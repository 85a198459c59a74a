/*
 * A WebView client that decides how each navigation, error and login request from the page is
 * handled. SSL errors show a dialog and then cancel the load. A finished page in vc_browser whose
 * URL has a "ticket" query value starts a database upload for that ticket. Mail, FTP, "bwstw:" and
 * intent URLs are handled outside the page, and other URLs load normally. Failed main-frame loads
 * are replaced by a filled-in asset error page, and HTTP auth first reuses stored credentials,
 * then asks the user in a dialog.
 */
package com.zenvavan.modulescan.browser;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zenvavan.modulescan.R;
import com.zenvavan.modulescan.data.cloud.ProcessCommands;
import com.zenvavan.modulescan.data.fileManager;

import java.net.URISyntaxException;

public class scantowebWebViewClient extends WebViewClient {

    static final String logtag = "STW-WebViewClient";
    static boolean bDisplayLog = false;
    Activity mContext;

    public scantowebWebViewClient(Activity context) {
        mContext = context;
        bDisplayLog = mContext.getResources().getBoolean(R.bool.displaylog);
    }

    /**
     * Both dialog buttons, and any exception while building or showing the dialog, call
     * handler.cancel(), so the certificate error always ends the load.
     */
    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        if (bDisplayLog) Log.i(logtag,"---- onReceivedSslError : " + error.toString() );
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            String message = "SSL Certificate error.";
            // Primary error codes not listed keep the generic message; the closing sentence is
            // appended in every case.
            switch (error.getPrimaryError()) {
                case SslError.SSL_UNTRUSTED:
                    message = "The certificate authority is not trusted.";
                    break;
                case SslError.SSL_EXPIRED:
                    message = "The certificate has expired.";
                    break;
                case SslError.SSL_IDMISMATCH:
                    message = "The certificate Hostname mismatch.";
                    break;
                case SslError.SSL_NOTYETVALID:
                    message = "The certificate is not yet valid.";
                    break;
            }
            message += " The page will not be opened.";
            builder.setTitle("SSL Certificate Error");
            builder.setMessage(message);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
        }
        catch (Exception ex) {
            if (bDisplayLog) Log.e(logtag,"---- onReceivedSslError : " + ex.getMessage());
            handler.cancel();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (bDisplayLog) Log.i(logtag,"---- setWebChromeClient.onPageFinished " + url);

        // Returning here avoids starting an upload for an activity that has already been torn
        // down.
        if (mContext.isDestroyed()) {
            return;
        }

        if (mContext instanceof vc_browser) {
            try {
                if (bDisplayLog) Log.i(logtag, "---- BROWSER IS SUPPORT!!! " + url);
                String querystringticket = Uri.parse(url).getQueryParameter("ticket");
                if (!TextUtils.isEmpty(querystringticket)) {
                    if (bDisplayLog)
                        Log.i(logtag, "---- BROWSER IS SUPPORT!!! TICKET NUMBER=" + querystringticket);
                    ProcessCommands processCommands = new ProcessCommands(mContext);
                    processCommands.uploadDatabase(querystringticket,mContext);
                }
            } catch (Exception ignored){
            }
        }



    }


    /**
     * Returning true stops the WebView from loading the URL itself, and false lets it load. Only
     * the last branch returns false.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String urlstr = request.getUrl().toString();
        if (bDisplayLog) Log.i(logtag,"---- shouldOverrideUrlLoading " + urlstr);

        // Both mail prefixes pass the whole URL unchanged to an ACTION_SENDTO intent.
        if (urlstr.startsWith("mailto:")) {
            Intent emailintent = new Intent(Intent.ACTION_SENDTO,Uri.parse(urlstr));
            mContext.startActivity(emailintent);
        } else
        if (urlstr.startsWith("bwmailto:")) {
            Intent emailintent = new Intent(Intent.ACTION_SENDTO,Uri.parse(urlstr));
            mContext.startActivity(emailintent);
        } else
        if (urlstr.startsWith("ftp:")) {
            if (bDisplayLog) Log.i(logtag,"---- setWebChromeClient.shouldOverrideUrlLoading ATTEMPTING FTP \n" + Uri.parse(urlstr).toString());
            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlstr));
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                browserIntent.setPackage("com.android.chrome");
                view.getContext().startActivity(browserIntent);
            } catch (ActivityNotFoundException e) {
                ClipboardManager cmb = (ClipboardManager)mContext.getSystemService(Activity.CLIPBOARD_SERVICE);
                if (cmb !=null) {
                    cmb.setPrimaryClip(ClipData.newPlainText("FTP site",urlstr));
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("Scan to Web");
                    builder.setMessage("No app to open an FTP site was found.\n" + "\n" +
                            "The URL: " + urlstr + "\n" +
                            "was copied to the clipboard to paste manually in Chrome.");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User clicked OK button
                        }
                    });
                    builder.setCancelable(false);
                    AlertDialog dialog = builder.show();
                }
            }

        }
        else if (urlstr.startsWith("bwstw:")) {
            // handled by the app, not loaded in the page
        }
        else if (urlstr.startsWith("intent")) {
            try {
                Intent intent = Intent.parseUri(urlstr, Intent.URI_INTENT_SCHEME);
                // Do this if the fallback_url parameter is present
                String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                if (fallbackUrl != null) {
                    // load in webview
                    view.loadUrl(fallbackUrl);
                    return true;
                }
            } catch (URISyntaxException e) { }
        }
        else {
            if (bDisplayLog) Log.i(logtag,"---- shouldOverrideUrlLoading REGULAR WEB PAGE:" + urlstr);
            return false;
        }

        if (bDisplayLog) Log.i(logtag,"---- shouldOverrideUrlLoading RETURN TRUE..." + urlstr);
        return true;
    }


    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (bDisplayLog) Log.i(logtag,"setWebChromeClient---- onPageStarted : " + url);
    }


    @Override
    public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
        if (bDisplayLog) Log.e(logtag,"---- onReceivedError " + rerr.getErrorCode() + " " + rerr.getDescription().toString() + " " + req.getUrl().toString());
        // Errors with ERROR_UNKNOWN, and errors from subresources such as images or frames, are
        // ignored, so only a failed main-frame load replaces the page.
        if (rerr.getErrorCode() == ERROR_UNKNOWN || !req.isForMainFrame()) {
            return;
        }
        loadErrorPage(view, rerr.getDescription().toString(), req.getUrl().toString());
    }

    /**
     * Reads stw404.html from assets and replaces every [ERRDESC] and [PAGEURL] placeholder. It
     * then loads the result as HTML with a null base URL. A null view makes this a no-op.
     */
    public void loadErrorPage(WebView webview, String err_descr, String page_url) {
        if (webview != null) {
            String content = fileManager.readAssetsContent(mContext,"stw404.html");
            content = content.replace("[ERRDESC]",err_descr);
            content = content.replace("[PAGEURL]",page_url);
            webview.loadDataWithBaseURL(null,content, "text/html", "UTF-8", null);
            webview.invalidate();
        }
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {

        String username = null;
        String password = null;
        // Stored credentials are looked up only when the handler allows reuse, and they are used
        // only if exactly two values come back.
        boolean reuseHttpAuthUsernamePassword = handler.useHttpAuthUsernamePassword();

        if (reuseHttpAuthUsernamePassword && view != null) {
            String[] credentials = view.getHttpAuthUsernamePassword(host, realm);
            if (credentials != null && credentials.length == 2) {
                username = credentials[0];
                password = credentials[1];
            }
        }

        if (username != null && password != null) {
            handler.proceed(username, password);
        } else {
            // With no usable stored pair the user is asked. If the view is null, the handler is
            // neither told to proceed nor cancelled.
            if (view != null) showHttpAuthDialog(handler, host, realm, view);
        }
    }

    /**
     * Builds a vertical layout with labelled username and password fields. The dialog cannot be
     * dismissed without a button, so the handler always gets proceed or cancel. OK clears the
     * stored pair for this host and realm, then proceeds with the typed values, which may be
     * empty.
     */
    private void showHttpAuthDialog(final HttpAuthHandler handler, final String host, final String realm, final WebView webview) {
        LinearLayout authLayout = new LinearLayout(webview.getContext());
        TextView tvUserMess = new TextView(webview.getContext());
        final EditText etUserName = new EditText(webview.getContext());
        TextView tvPassMess = new TextView(webview.getContext());
        final EditText etPassword = new EditText(webview.getContext());
        authLayout.setOrientation(LinearLayout.VERTICAL);

        tvUserMess.setText(mContext.getResources().getString(R.string.dialog_username));
        tvPassMess.setText(mContext.getResources().getString(R.string.dialog_password));
        authLayout.addView(tvUserMess);
        authLayout.addView(etUserName);
        authLayout.addView(tvPassMess);
        authLayout.addView(etPassword);
        new AlertDialog.Builder(webview.getContext())
                .setTitle("Please login")
                .setView(authLayout)
                .setCancelable(false)
                .setPositiveButton(mContext.getResources().getString(R.string.common_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String userName = etUserName.getText().toString();
                        String userPass = etPassword.getText().toString();
                        // clear stored credentials for this host and realm
                        webview.setHttpAuthUsernamePassword(host,realm,null,null);
                        handler.proceed(userName, userPass);
                    }
                })
                .setNegativeButton(mContext.getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                })
                .create()
                .show();
    }

}
