/*
 * Shows the drawing's layouts as a list of selectable rows and switches the native drawing to the
 * tapped layout. loadLayoutItems asks ZWDwgJni for the layout names, inflates one row per name,
 * marks the row whose position equals the native current index, and records each name with its
 * position in layoutIndexMap. The shared click listener moves the highlight and passes the stored
 * position back to ZWDwgJni. The OK button returns the main toolbar to mode 0.
 */
package com.BraroTra.CPSDK.Fragment.ToolsBar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BraroTra.CPSDK.Jni.ZWDwgJni;
import com.BraroTra.CPSDK.R;

import java.util.HashMap;
import java.util.Map;

public final class ZWModelToolsbarFragment extends ZWToolsbarFragment {
    public static final int modelToolsbarContainerId = R.id.modelToolsbarContainer;

    private TextView selectedLayoutView = null;
    private LayoutInflater inflater;
    private LinearLayout layoutContainer;
    /**
     * Keyed by displayed name, so if two layouts share a name the later position overwrites the
     * earlier one.
     */
    private Map<String, Integer> layoutIndexMap = new HashMap<String, Integer>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.layouttoolslayout, container, false);

        layoutContainer = (LinearLayout) view.findViewById(R.id.layout_container);

        // Kept because loadLayoutItems inflates rows with this inflater, so it must be set before
        // that call.
        this.inflater = inflater;
        loadLayoutItems();
        view.findViewById(R.id.okBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainToolsbar.applyMode(0);
            }
        });
        return view;
    }

    private View.OnClickListener layoutItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks do nothing unless a row was marked current during loading, because the old
            // highlight is cleared first.
            if (selectedLayoutView == null) {
                return;
            }

            selectedLayoutView.setSelected(false);


            // The clicked view is the row layout, so the name TextView is looked up inside it.
            selectedLayoutView = (TextView)v.findViewById(R.id.layout_item);
            selectedLayoutView.setSelected(true);

            ZWDwgJni.switchLayoutToIndex(layoutIndexMap.get(selectedLayoutView.getText()));
        }
    };

    private void loadLayoutItems() {
        String layouts[] = (String[]) ZWDwgJni.getLayoutList();

        for (int index = 0; index < layouts.length; index++) {
            View rowView = inflater.inflate(R.layout.layouttoolsitem, null);
            RelativeLayout layoutView = (RelativeLayout) rowView.findViewById(R.id.layouttools_item_layout);
            TextView textView = (TextView) layoutView.findViewById(R.id.layout_item);
            textView.setText(layouts[index]);
            // Example: with layouts Model, A and B and a native index of 1, only the A row starts
            // selected.
            if (index == ZWDwgJni.getOldAcivityLayoutIndex()) {
                selectedLayoutView = textView;
                textView.setSelected(true);
            } else {
                textView.setSelected(false);
            }

            layoutView.setOnClickListener(layoutItemClickListener);
            layoutContainer.addView(layoutView);
            layoutIndexMap.put(layouts[index], index);
        }
    }
}
