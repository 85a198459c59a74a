/*
 * The header for the scan detail screen shows a title and wires close, sheet properties, map,
 * preview, export-to-file and upload buttons, each forwarding its click to the matching method on
 * the hosting context. The context must be a vc2_Detail, or any click throws a ClassCastException.
 * The background shows the entry mode: white for a new row, green when an existing one is being
 * edited.
 */
package com.zenvavan.modulescan.detail;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zenvavan.modulescan.R;
import com.zenvavan.modulescan.data.Session;

public class detailTitleModuleScan extends RelativeLayout {

    private TextView lblTitle;

    public detailTitleModuleScan(Context context) {
        this(context, null);
    }

    public detailTitleModuleScan(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public detailTitleModuleScan(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public detailTitleModuleScan(final Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);

        inflate(getContext(), R.layout.detail_title_layout_modulescan, this);

        lblTitle = findViewById(R.id.lblCellTitle);

        ImageButton btnCloseDetail = findViewById(R.id.btnTitleClose);
        // Each listener casts the context only at click time, so a wrong host type surfaces on the
        // first tap rather than at construction.
        btnCloseDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((vc2_Detail) context).closeDetail();
            }
        });

        ImageButton btnSheetProperties = findViewById(R.id.btnDetailProperties);
        btnSheetProperties.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((vc2_Detail) context).openSheetProperties();
            }
        });

        //Map
        ImageButton btnSheetMap = findViewById(R.id.btnDetailMap);
        btnSheetMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((vc2_Detail) context).openSheetMap();
            }
        });

        //Preview
        ImageButton btnSavePreview = findViewById(R.id.btntbPreview);
        btnSavePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((vc2_Detail) context).openPreview();
            }
        });

        ImageButton btnExportFile = findViewById(R.id.btnExportToFile);
        btnExportFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((vc2_Detail) context).exportToFile();
            }
        });


        ImageButton btnExportUpload = findViewById(R.id.btnExportUpload);
        btnExportUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((vc2_Detail) context).exportToUpload();
            }
        });

        // ACTIVE_ROWID is read once here, so the colour reflects the session when the header is
        // built and does not change if a row is saved or opened later while it is shown.
        String activeRowID = new Session(context).getValue("ACTIVE_ROWID");
        if (TextUtils.isEmpty(activeRowID)) {
            ConstraintLayout layout = findViewById(R.id.detail_title);
            layout.setBackgroundColor(Color.WHITE);
        }
        else {
            ConstraintLayout layout = findViewById(R.id.detail_title);
            // Green marks the editing of an existing row, the same condition under which
            // detailRules skips the duplicate rejection.
            layout.setBackgroundColor(Color.GREEN);
        }
    }

    public void setTitle(String title) {
        lblTitle.setText(title);
    }
}
