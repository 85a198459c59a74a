/*
 * An activity that shows one full-size scantowebBrowser loading the "url" intent extra, with a
 * close button that finishes it. Its public pbar is read by scantowebChromeClient, which shows the
 * bar while the page loads.
 */
package com.zenvavan.modulescan.browser;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.zenvavan.modulescan.R;

public class vc_browser extends AppCompatActivity {
    RelativeLayout BROWSER_VIEW;
    public int BROWSERID_ACTIVE;
    int BROWSERID_MAIN;
    /**
     * Public so scantowebChromeClient can set its visibility, and assigned before the browser
     * exists.
     */
    public ProgressBar pbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vc_browser);
        ImageButton btnClose = findViewById(R.id.btnCloseVCSUPPORT);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        pbar = findViewById(R.id.pB1);

        BROWSER_VIEW = findViewById(R.id.browserContainer);
        String url = getIntent().getStringExtra("url");
        // The activity itself is the browser's context, which its clients cast to Activity. A
        // missing "url" extra is null and reaches the browser's length() check.
        scantowebBrowser myBrowser = new scantowebBrowser(this,url);
        // The generated id is kept both as the active id and as the main browser's id.
        BROWSERID_ACTIVE = View.generateViewId();
        BROWSERID_MAIN = BROWSERID_ACTIVE;
        myBrowser.setId(BROWSERID_ACTIVE);

        RelativeLayout.LayoutParams fullSize = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        BROWSER_VIEW.addView(myBrowser, fullSize);


    }
}
