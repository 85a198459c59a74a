/*
 * A dialog-style activity that picks an HTML asset by the MSG_MODE extra and fills its
 * placeholders with the app version, the active sheet's name, lookup row values and an optional
 * message. It shows the page in a transparent scantowebBrowser sized to 90% of the screen. The OK
 * button then sets a result or a session flag according to the mode before finishing.
 */
package com.zenvavan.modulescan.zenvavanAlert;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.zenvavan.modulescan.BuildConfig;
import com.zenvavan.modulescan.R;
import com.zenvavan.modulescan.browser.scantowebBrowser;
import com.zenvavan.modulescan.data.Session;
import com.zenvavan.modulescan.data.SessionRowValues;
import com.zenvavan.modulescan.data.cData;
import com.zenvavan.modulescan.data.fileManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MessageBox extends AppCompatActivity  {
    public int BROWSERID_ACTIVE;
    int BROWSERID_MAIN;
    RelativeLayout BROWSER_VIEW;
    /**
     * Static, and assigned only in mode 9.
     */
    private static SessionRowValues sessionRowValues;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_box);
        BROWSER_VIEW = findViewById(R.id.browserContainer);
        this.setFinishOnTouchOutside(false);

        final StringBuilder stringbuilder = new StringBuilder();
        String valuefound = "";
        stringbuilder.append("");

        // A missing extra gives -1, which shows update_available.htm, and OK then sets no result.
        final int msg_mode = getIntent().getIntExtra("MSG_MODE", -1);
        ImageButton btnClose = findViewById(R.id.btnClosevcmessage);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button btnMessageCancel = findViewById(R.id.btnMessageCancel);
        Button btnMessageOK = findViewById(R.id.btnMessageOK);
        btnMessageCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnMessageOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 0 returns OKTOSEND=1 and mode 9 returns LOOKUPCLEAR=1, both with RESULT_OK.
                // Mode 2 stores ALERT_SKIPWARNING=TRUE in the session. Any other mode just
                // finishes, so the caller gets Android's default RESULT_CANCELED.
                if (msg_mode == 0) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("OKTOSEND",1);
                    setResult(Activity.RESULT_OK,returnIntent);
                }
                if (msg_mode == 2) {
                    Session session = new Session(MessageBox.this);
                    session.setValue("ALERT_SKIPWARNING","TRUE");
                }
                if (msg_mode == 9) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("LOOKUPCLEAR",1);
                    setResult(Activity.RESULT_OK,returnIntent);
                }

                finish();
            }
        });

        String messagetext = getIntent().getStringExtra("MESSAGE");
        if(TextUtils.isEmpty(messagetext)) messagetext = "";
        // This is the default, and modes 0, 1, 2 and 9 each choose their own file. Mode 2 also
        // hides Cancel, and INVISIBLE still keeps the button's space in the layout.
        String fileName = "update_available.htm";
        if (msg_mode == 0) {
            btnMessageOK.setText("Start");

            fileName = "pending_upload.htm";
        }
        if (msg_mode == 1) {
            fileName = "upload_finished.htm";
        }
        if (msg_mode == 2) {
            fileName = "update_available.htm";
            btnMessageCancel.setVisibility(View.INVISIBLE);
        }

        if (msg_mode == 9) {
            fileName = "search_stop.htm";
            sessionRowValues = new SessionRowValues(this);
            valuefound = sessionRowValues.getRowValue(1);
            // Row 1 becomes [VALUEFOUND]. Rows 2 to 7 (six rows) each add their value followed by
            // "<br>" to [VALUEMORE].
            for (int i=2; i<=7; i++) {
                stringbuilder.append(sessionRowValues.getRowValue(i));
                stringbuilder.append("<br>");
            }
        }


        cData cdata = new cData(this);
        // The sheet name is looked up by the session's ACTIVE_SHEETID, and the data source is
        // closed right after.
        String sheetid = new Session(MessageBox.this).getValue("ACTIVE_SHEETID");
        String sheetName = cdata.open().sheetName(sheetid);
        cdata.close();

        String content = fileManager.readAssetsContent(this,fileName);
        content = content.replace("[APPVERSION]",BuildConfig.VERSION_NAME);
        content = content.replace("[FILENAME]",sheetName);
        content = content.replace("[VALUEFOUND]",valuefound);
        content = content.replace("[VALUEMORE]",stringbuilder.toString());
        content = content.replace("[MESSAGE]",messagetext);
        // For example, the sheet "My Sheet" becomes "UPLOADED My Sheet", then "UPLOADED+My+Sheet",
        // then "UPLOADED%20My%20Sheet". A literal plus sign is encoded as %2B, so the replace does
        // not touch it. If encoding throws, the unencoded "UPLOADED " string is kept, since it is
        // assigned first.
        String encodedSheetName = "Files uploaded";
        try {
            encodedSheetName = "UPLOADED " + sheetName;
            encodedSheetName = URLEncoder.encode(encodedSheetName, "utf-8");
            encodedSheetName = encodedSheetName.replace("+","%20");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        content = content.replace("[FILENAMEENCODED]",encodedSheetName);


        scantowebBrowser myBrowser = new scantowebBrowser(this);
        // The HTML loads with a null base URL, and the transparent background lets the dialog's
        // own background show through.
        myBrowser.loadDataWithBaseURL(null,content, "text/html", "UTF-8", null);
        myBrowser.setBackgroundColor(Color.TRANSPARENT);

        RelativeLayout.LayoutParams fullSize = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        BROWSER_VIEW.addView(myBrowser, fullSize);

        // Multiplying before dividing keeps integer precision. For example, a 1999-pixel-tall
        // screen gives 1999*90/100 = 1799.
        setWindowHeight(90);
        setWindowWidth(90);

    }
    /**
     * Sets the window height to the given percent of the default display's height in pixels, using
     * integer arithmetic.
     */
    private void setWindowHeight(int percent) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height= height * percent / 100;
        getWindow().setAttributes(params);
    }
    private void setWindowWidth(int percent) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = width * percent / 100;
        getWindow().setAttributes(params);
    }

}
