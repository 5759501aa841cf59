/*
 * Inflates the search editor layout into itself and adds no behavior of its own.
 */
package com.BraroTra.ZWCAD.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.BraroTra.ZWCAD.R;

public class ZWSearchView extends RelativeLayout {

    public ZWSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.zw_seach_editor, this, true);
    }
}
