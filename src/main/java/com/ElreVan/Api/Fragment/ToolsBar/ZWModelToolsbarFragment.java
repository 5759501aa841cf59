/*
 * Shows the drawing's layout names in a list inside a toolbar panel and switches the native layer
 * to a layout when its row is tapped. The constructor copies the names once from ZWDwgJni into
 * layoutNames, and the inner LayoutAdapter serves them to the ListView built in onCreateView. Each
 * row is highlighted when its position equals the native layer's current layout index.
 * resizeToolbar sizes the panel from getContentHeight, capped by screen space. refreshList only
 * rebinds rows and never re-reads the names.
 */
package com.ElreVan.Api.Fragment.ToolsBar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ElreVan.Api.Jni.ZWDwgJni;
import com.ElreVan.Api.R;
import com.ElreVan.Api.publicApi.ElreVan_Api_CollectInfo2;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;

import java.util.ArrayList;
import java.util.HashMap;

public final class ZWModelToolsbarFragment extends ZWToolsbarFragment {
    public final static int modelToolsbarContainerId = R.id.modelToolsbarContainer;
    /**
     * Caches a row's title and background views so a recycled row is rebound without searching its
     * view tree again.
     */
    private static class LayoutRowHolder {
        public TextView titleText;
        public View backgroundView;
    }

    /**
     * Filled only in the constructor. It stays empty when the native layer returns null, giving an
     * empty list and a content height of 66 dp.
     */
    private ArrayList<String> layoutNames = new ArrayList<>();
    private LayoutAdapter layoutAdapter;
    private ListView layoutListView;

    public ZWModelToolsbarFragment(){
        // The names are read when the fragment is constructed, before any view exists, so layouts
        // added or removed later do not appear in this list.
        String[] layouts = (String[]) ZWDwgJni.getLayoutList();
        if(layouts != null){
            for (int i = 0; i < layouts.length; i++) {
                layoutNames.add(layouts[i]);
            }
        }
    }

    private void bindRow(LayoutRowHolder holder, int position) {
        holder.titleText.setText((String)layoutAdapter.getItem(position));

        // The native active index is read on every bind, so the highlight reflects whatever index
        // the native layer reports when the row is next drawn.
        if (position == ZWDwgJni.getOldAcivityLayoutIndex()){
            holder.titleText.setSelected(true);
            holder.backgroundView.setSelected(true);
        }else {
            holder.titleText.setSelected(false);
            holder.backgroundView.setSelected(false);
        }
    }
    @Override
    public void resizeToolbar(RelativeLayout toolbar){
        super.resizeToolbar(toolbar);
        // When the screen height is not yet known (zero or less), the whole resize is skipped and
        // only the superclass sizing applies.
        if (ElreVan_Api_Utility.sScreenHeight > 0) {
            ViewGroup parent = (ViewGroup) toolbar.getParent();
            // Assumes the main toolbar container is a sibling in the same parent. findViewById
            // searches only that parent's subtree.
            View mainToolbar = parent.findViewById(ZWMainToolsbarFragment.mainToolbarContainerId);
            int mainbarheight = mainToolbar.getLayoutParams().height;
            // The panel plus the main toolbar may use at most half the screen. For example, a 1920
            // px screen and a 150 px main bar give a cap of 810 px, so a 1000 px list is cut to
            // 810 px and scrolls.
            int maxHeight = ElreVan_Api_Utility.sScreenHeight/2 - mainbarheight;
            int height = Math.min(getContentHeight(), maxHeight);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)toolbar.getLayoutParams();
            layoutParams.height = height;
            // The bottom margin is set to the negative height, offsetting the panel by its own
            // full height.
            layoutParams.setMargins(0, 0, 0, -height);
            toolbar.setLayoutParams(layoutParams);
        }

    }
    public int getContentHeight(){
        int layoutsize = layoutNames.size();
        // Each row takes 57 dp, plus 22 dp and 44 dp of fixed space. For three layouts that is 22
        // + 171 + 44 = 237 dp before conversion to pixels.
        return ElreVan_Api_Utility.dip2px(22 + 57 * layoutsize + 44);
    }
    public void refreshList() {
        layoutAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View contentView = inflater.inflate(R.layout.layouttoolslayout, container, false);

        layoutListView = (ListView)contentView.findViewById(R.id.listView);
        layoutAdapter = new LayoutAdapter();
        layoutListView.setAdapter(layoutAdapter);

        // Logs two analytics events, then asks the native layer to switch. The list itself is not
        // redrawn here, so the highlight moves only when rows are rebound, for example through
        // refreshList.
        layoutListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                HashMap<String,String> eventMap = new HashMap<String,String>();
                eventMap.put("data1", "1");
                ElreVan_Api_CollectInfo2.logEvent(ElreVan_Api_CollectInfo2.sFuncResult, "layout", eventMap);
                ElreVan_Api_CollectInfo2.logClickEvent("dwg_layout_anyclk");
                // The list position is used directly as the layout index, which relies on
                // layoutNames keeping the order getLayoutList returned.
                ZWDwgJni.switchLayoutToIndex(position);
            }
        });

        return contentView;
    }
    private class LayoutAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return layoutNames.size();
        }

        @Override
        public Object getItem(int position) {
            return layoutNames.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, because the names have no stable id of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            LayoutRowHolder rowholder;

            if (convertView == null) {
                // Inflated without a parent, so the row layout's root layout parameters are not
                // applied from the XML.
                v = LayoutInflater.from(getActivity()).inflate(R.layout.layoutlistrow, null);
                rowholder = new LayoutRowHolder();

                rowholder.backgroundView = v.findViewById(R.id.LayoutBgView);
                rowholder.titleText = (TextView)v.findViewById(R.id.LayoutNameText);
                v.setTag(rowholder);
            } else {
                v = convertView;
                rowholder = (LayoutRowHolder)v.getTag();
            }

            bindRow(rowholder, position);

            return v;
        }
    }
}
