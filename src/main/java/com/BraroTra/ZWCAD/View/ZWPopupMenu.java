package com.BraroTra.ZWCAD.View;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * The menu that drops down under its anchor: a list of the adapter's rows, closed by a choice or
 * a tap outside.
 */
public class ZWPopupMenu extends PopupWindow {
    private final View anchor;

    public ZWPopupMenu(Activity activity, final AdapterView.OnItemClickListener listener, BaseAdapter adapter, View anchor) {
        super(activity);
        this.anchor = anchor;
        ListView list = new ListView(activity);
        list.setBackgroundColor(Color.WHITE);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                listener.onItemClick(parent, view, position, id);
            }
        });
        setContentView(list);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    /**
     * Closes the menu when it shows; otherwise opens it, unless only closing is asked for.
     */
    public void dismissPopupMenu(boolean forceDismiss) {
        if (isShowing()) {
            dismiss();
        } else if (!forceDismiss && anchor != null) {
            showAsDropDown(anchor);
        }
    }
}
