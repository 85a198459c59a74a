/*
 * A WebView that configures itself from the app's default shared preferences and a resource flag,
 * then attaches the chrome client, the view client and a JavaScript bridge exposed to pages as
 * "scantowebdom". The two-argument constructor does all of this setup and then loads the given URL
 * when it is non-empty. Every touch event updates the public tapX/tapY fields. When a page reports
 * a click on a text input or textarea through the bridge, the element's id is stored in
 * FIELD_INPUT_DOMID.
 */
package com.zenvavan.modulescan.browser;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zenvavan.modulescan.R;

public class scantowebBrowser extends WebView {
    Context mContext;
    /**
     * Static, so one value is shared by every instance and by the inner bridge class; each run of
     * the main constructor overwrites it from R.bool.displaylog.
     */
    static boolean bDisplayLog = false;
    /**
     * These hold 50,50 until the first touch event replaces them with the touch position in view
     * pixels.
     */
    public int tapX, tapY;
    /**
     * Null until the bridge's click callback first runs. Each click resets it to "", and it is set
     * again only for text-entry elements.
     */
    public String FIELD_INPUT_DOMID;

    public scantowebBrowser(Context context) {
        // Passing an empty URL runs the full setup but loads nothing.
        this(context,"");
    }
    public scantowebBrowser(Context context, String URL) {
        super(context);
        mContext = context;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        bDisplayLog = getResources().getBoolean(R.bool.displaylog);
        tapX = 50;
        tapY = 50;


        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setDatabaseEnabled(true);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        getSettings().setSaveFormData(false);
        getSettings().setGeolocationEnabled(true);
        // The default "1" enables multiple windows; any other stored string disables them.
        if (prefs.getString("use_webtabs", "1").equals("1")) getSettings().setSupportMultipleWindows(true);
        else getSettings().setSupportMultipleWindows(false);
        getSettings().setBuiltInZoomControls(true);
        getSettings().setMediaPlaybackRequiresUserGesture(false);
        // The value is parsed as an integer, so a stored non-numeric string makes the constructor
        // throw NumberFormatException; only 1 enables the cache.
        if (Integer.parseInt(prefs.getString("use_cached", "0")) == 1) {
            getSettings().setAppCacheEnabled(true);
            getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        else {
            getSettings().setAppCacheEnabled(false);
            getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        // The prefix is added only if it is missing, so it cannot appear twice in the user agent.
        if (!getSettings().getUserAgentString().contains("scan_to_web")) {
            getSettings().setUserAgentString("scan_to_web " + getSettings().getUserAgentString());
        }

        // Both clients take an Activity, so a context that is not an Activity throws
        // ClassCastException here.
        setWebChromeClient(new scantowebChromeClient((Activity)mContext));
        setWebViewClient(new scantowebWebViewClient((Activity)mContext));
        // Page scripts call the @JavascriptInterface methods of scantowebdom through the global
        // name given here.
        addJavascriptInterface(new scantowebdom(), "scantowebdom");
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                if (bDisplayLog) Log.i("scantoweb","---- onDownloadStart " + mimeType + " " + contentDisposition + " " + url);
            }
        });

        // A null URL throws NullPointerException on length(); an empty string skips loading.
        if (URL.length()>0) loadUrl(URL);
    }


    /**
     * These constructors only call super. They skip every setting, client and bridge above, and
     * they ignore the URL argument.
     */
    public scantowebBrowser(Context context, AttributeSet attrs, String URL) {
        super(context, attrs);
    }
    public scantowebBrowser(Context context, AttributeSet attrs, int defStyleAttr, String URL) {
        super(context, attrs, defStyleAttr);
    }
    public scantowebBrowser(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, String URL) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event, including moves and releases, overwrites the coordinates before the event
        // goes to WebView's normal handling.
        tapX = (int) event.getX();
        tapY = (int) event.getY();
        if (bDisplayLog) Log.i("scantowebStartScanner","TAPPED:" + tapX +", " + tapY);
        return super.onTouchEvent(event);
    }

    public class scantowebdom {
        @JavascriptInterface
        public void scantowebStartScanner(String field_id) {
            if (bDisplayLog) Log.i("scantowebStartScanner",field_id);
        }

        @JavascriptInterface
        public void scantowebclick(String val) {
            if (bDisplayLog) Log.i("scantowebclick",val);
            FIELD_INPUT_DOMID = "";

            // The 10 characters of "elementid:" are stripped. For example, "elementid:a7|INPUT|"
            // leaves "a7|INPUT|", which splits to ["a7","INPUT",""] and sets the field to "a7".
            // "elementid:a7" gives ["a7"] with an empty tag and type, so the field stays "".
            if (val.startsWith("elementid:")) {
                // format: elementid:<stw id>|<tag name>|<type>
                String elementid = val.substring(10);
                Log.i("scantowebclick","GOOGLE FORM Acme STW ID = " + val);

                // A limit of -1 keeps trailing empty parts, so the tag and type stay at fixed
                // positions; missing parts default to "".
                String[] elementArray = elementid.split("\\|", -1);
                String elementSTWID = elementArray[0];
                String elementTagName = elementArray.length > 1 ? elementArray[1] : "";
                String elementType = elementArray.length > 2 ? elementArray[2] : "";
                // A type of "text" matches whatever the tag name is.
                if (elementTagName.equals("INPUT") || elementType.equals("text")) {
                    FIELD_INPUT_DOMID = elementSTWID;
                }
                if (elementTagName.equals("TEXTAREA")) {
                    FIELD_INPUT_DOMID = elementSTWID;
                }
            }
        }
    }
}
