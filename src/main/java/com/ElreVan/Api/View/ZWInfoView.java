/*
 * Compound view that inflates a title/detail row layout into itself and exposes the row's two text
 * views. Initial texts come from the infoTitle and infoContent attributes, and later content can
 * be set through setInfoContent.
 */
package com.ElreVan.Api.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.ElreVan.Api.R;

public class ZWInfoView extends androidx.constraintlayout.widget.ConstraintLayout {

    private TextView contentView;
    private TextView titleView;

    /**
     * initView must run before the attributes are applied, because it is what finds the title and
     * content views.
     */
    public ZWInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ZWInfoView);

        if (array != null) {
            String title = array.getString(R.styleable.ZWInfoView_infoTitle);
            // A missing attribute gives null, which TextView shows as empty text.
            this.titleView.setText(title);
            String content = array.getString(R.styleable.ZWInfoView_infoContent);
            this.contentView.setText(content);
            array.recycle();
        }
    }

    private void initView(Context context) {
        // attachToRoot true adds the inflated row as a child of this layout, so findViewById below
        // searches this view.
        LayoutInflater.from(context).inflate(R.layout.dwgfile_detailrow, this, true);
        this.titleView = (TextView) findViewById(R.id.row_title);
        this.contentView = (TextView) findViewById(R.id.row_detail);
    }

    public TextView getContentView() {
        return this.contentView;
    }

    public TextView getTitleView() {
        return this.titleView;
    }

    public void setInfoContent(String content) {
        this.contentView.setText(content);
    }
}
