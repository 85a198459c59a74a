/*
 * A header row showing a title, with a close button that calls closeDetail on the hosting context.
 * The context passed in must be a vc2_Detail; any other kind makes the click fail with a
 * ClassCastException.
 */
package com.zenvavan.modulescan.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvavan.modulescan.R;

public class detailTitle extends RelativeLayout {

    private TextView lblTitle;

    public detailTitle(Context context) {
        this(context, null);
    }

    public detailTitle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public detailTitle(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public detailTitle(final Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);

        // Inflates into this view, so the title label and close button are found as children of
        // the header.
        inflate(getContext(), R.layout.detail_title_layout, this);

        lblTitle = findViewById(R.id.lblCellTitle);

        ImageButton btnCloseDetail = findViewById(R.id.btnTitleClose);
        btnCloseDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((vc2_Detail) context).closeDetail();
            }
        });

    }

    public void setTitle(String title) {
        lblTitle.setText(title);
    }
}
