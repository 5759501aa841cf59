/*
 * Lists the files of one local folder, given as a path argument, in a pull-to-refresh list, and
 * shows a one-time guide when that folder is the font directory. onCreate wraps the path in a
 * ZWMetaData folder and loads its children through ZWLocalClient into entries. onCreateView builds
 * the action bar, the list and the guide. onActivityCreated then attaches the adapter, which needs
 * the listView set in onCreateView. A pull reloads entries, notifies the adapter and ends the
 * refresh animation 200 ms later.
 */
package com.BraroTra.ZWCAD.Fragment.Drawing;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ElreVan.Api.Fragment.ZWCommonActionbarCenter;
import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.ElreVan.Api.View.ZWGuideView;
import com.ElreVan.Api.View.ZWImageButton;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;
import com.BraroTra.ZWCAD.Client.Local.ZWLocalClient;
import com.BraroTra.ZWCAD.Client.ClientManager;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import com.BraroTra.ZWCAD.R;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.ZWPullToRefreshSwipeMenuListView;

import java.util.ArrayList;

public class ZWFontAndPlotStyleFileFragement extends Fragment {

    private ZWLocalClient localClient;
    protected ZWMetaData folderMeta;
    /**
     * Replaced with a new list on each load. The adapter reads this field on every call, so it
     * always reflects the latest load.
     */
    private ArrayList<ZWMetaData> entries;
    private FileAdapter adapter;
    private String filePath;
    private View rootView;

    private SwipeMenuListView listView;
    private ZWPullToRefreshSwipeMenuListView pullToRefreshList;
    private ZWGuideView guideView;

    private ListView getListView()
    {
        return listView;
    }

    private void setupAdapter()
    {
        adapter = new FileAdapter();

        getListView().setAdapter(adapter);
    }

    /**
     * The children are read right after loadLocalFile returns, so this relies on that call filling
     * them before it returns. Each load starts from an empty list, so reloading never duplicates
     * rows.
     */
    private void loadEntries()
    {
        entries = new ArrayList<ZWMetaData>();

        localClient.loadLocalFile(folderMeta,true);
        entries.addAll(folderMeta.getChildren());
    }

    /**
     * Stores the path under OtherFilePath, the key onCreate reads back.
     */
    public static ZWFontAndPlotStyleFileFragement newInstance(String filePath)
    {
        ZWFontAndPlotStyleFileFragement fileFragement = new ZWFontAndPlotStyleFileFragement();

        Bundle bundle = new Bundle();

        bundle.putString("OtherFilePath",filePath);
        fileFragement.setArguments(bundle);

        return fileFragement;
    }

    /**
     * Caches a row's subviews in the row's tag so that recycled rows skip the findViewById
     * lookups.
     */
    private class ViewHolder {
        ImageView icon;
        TextView nameText;
        TextView detailText;
        TextView sizeText;
        TextView dateText;
        ZWImageButton actionButton;
        View divider;
    }

    /**
     * Fills the guide with the font guide layout, picking the zh-CN image when isZhCN is true, and
     * hides the layout's title bar. Tapping the guide closes it.
     */
    private void showGuide(){
        View customView = LayoutInflater.from(getActivity()).inflate(R.layout.guide_font, null,false);
        ImageView tryImage = (ImageView) customView.findViewById(R.id.tryguideimageview);
        customView.findViewById(R.id.fontGuideTitleBar).setVisibility(View.GONE);
        if(ElreVan_Api_Utility.isZhCN()) {
            tryImage.setImageResource(R.drawable.font_guid1_zhCN);
        }else {
            tryImage.setImageResource(R.drawable.font_guide_1);
        }
        // Pushes the image down by 80 dp, converted to pixels with dip2px.
        tryImage.setPadding(0, ElreVan_Api_Utility.dip2px(80.0f),0,0);
        guideView.setCustomGuideView(customView);

        guideView.setHideTargetView(true);
        guideView.setMatchParent(true);
        guideView.setDirection(ZWGuideView.Direction.TOP);
        guideView.setShape(ZWGuideView.MyShape.CIRCULAR);

        guideView.setOnclickListener(new ZWGuideView.OnGuideClickListener() {
            @Override
            public void onGuideClick() {
                guideView.hide();
            }
        });
        guideView.show();
        // The guide is marked as shown as soon as it appears, not when it is dismissed.
        guideView.markAsShown();
    }

    /**
     * Fills one row: the icon comes from the local client, and the name is the last component of
     * the localized path. Folders show only the icon and name. Files also show the display date,
     * and their size text goes into detailText. sizeText, divider and actionButton are hidden on
     * every row, so a recycled row never keeps them visible.
     */
    private void bindItem(ViewHolder holder,final ZWMetaData fileMeta)
    {
        holder.icon.setImageResource(localClient.fileTypeIcon(fileMeta, true));

        String displayName = localClient.localizedPath(fileMeta);

        holder.nameText.setText(ZWString.lastPathComponent(displayName));

        if(fileMeta.isFolder())
        {
            holder.dateText.setVisibility(View.GONE);
            holder.detailText.setVisibility(View.GONE);
        }
        else
        {
            holder.dateText.setVisibility(View.VISIBLE);
            holder.dateText.setText(fileMeta.getDisplayDate());
            holder.detailText.setVisibility(View.VISIBLE);
            holder.detailText.setText(fileMeta.getSizeText());
        }

        holder.sizeText.setVisibility(View.GONE);
        holder.divider.setVisibility(View.GONE);
        holder.actionButton.setVisibility(View.GONE);
    }

    protected BaseAdapter getAdapter()
    {
        return adapter;
    }
    @Override
    public void onActivityCreated(Bundle saveInstanceState)
    {
        super.onActivityCreated(saveInstanceState);

        // folderMeta is set in onCreate, which runs before this callback, so the early return is
        // reached only if that did not happen. setupAdapter also needs listView, which is assigned
        // in onCreateView.
        if (folderMeta == null)
        { // not initialized before
            return; // we are not ready for real job
        }

        setupAdapter();
    }

    @Override
    public void onCreate(Bundle saveInstanceState)
    {
        super.onCreate(saveInstanceState);

        localClient = (ZWLocalClient)ClientManager.getInstance().getLocalClient();

        filePath = getArguments().getString("OtherFilePath");
        // A fresh folder meta named by the full path is built, and entries load here before any
        // view exists, so the first bind already has data.
        folderMeta = new ZWMetaData();
        folderMeta.setName(filePath);
        folderMeta.setSortMode(0);
        folderMeta.setType("Folder");

        loadEntries();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.activity_font_and_plotstyle_file_list,container,false);

        ZWCommonActionbarCenter commonActionbarCenter = (ZWCommonActionbarCenter)rootView.findViewById(R.id.normal_action_bar);
        // The title starts as the folder's display name and is replaced by a fixed string when the
        // folder is the font or plot style directory.
        commonActionbarCenter.setTitle(folderMeta.getDisplayName());
        if(localClient.isFontDirectory(folderMeta)){
            commonActionbarCenter.setTitle(R.string.action_font);
        }else if(localClient.isPlotstyleDirectory(folderMeta)){
            commonActionbarCenter.setTitle(R.string.action_plotstyle);
        }
        commonActionbarCenter.getRightBtn().setVisibility(View.GONE);

        commonActionbarCenter.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getParentFragment().getChildFragmentManager().popBackStack();
            }
        });

        pullToRefreshList = (ZWPullToRefreshSwipeMenuListView)rootView.findViewById(R.id.group_view);
        pullToRefreshList.setBackgroundColor(getResources().getColor(R.color.ZWFileBackgroundColor));
        // Scrolling is locked while refreshing, and only a pull from the top starts a refresh.
        pullToRefreshList.setScrollingWhileRefreshingEnabled(false);

        listView = pullToRefreshList.getRefreshableView();

        pullToRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        pullToRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<SwipeMenuListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<SwipeMenuListView> swipeMenuListViewPullToRefreshBase) {
                // The reload and the notify happen at once on a pull. onRefreshComplete is delayed
                // 200 ms so the refresh indicator stays visible briefly instead of vanishing
                // immediately.
                loadEntries();
                getAdapter().notifyDataSetChanged();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullToRefreshList.onRefreshComplete();
                    }
                }, 200L);
            }
        });

        rootView.findViewById(R.id.pulltorefresh_group_view_bottom).setVisibility(View.GONE);

        // Any exception while building or showing the guide is caught and printed, so the list
        // still opens without the guide.
        if (folderMeta != null && localClient.isFontDirectory(folderMeta)) {
            try {
                TextView fontButton = (TextView) rootView.findViewById(R.id.fontDirButton);
                guideView = new ZWGuideView.Builder(getActivity())
                        .setTargetView(fontButton)
                        .setGuideKey("font_guide")
                        .build();
                if (guideView != null && !guideView.hasShown()) {
                    showGuide();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides a guide that is still showing when the view goes away, because its target is the
        // fontDirButton of the view being destroyed.
        if(localClient.isFontDirectory(folderMeta)) {
            if (guideView!= null && guideView.isShowing()) {
                guideView.hide();
            }
        }
    }

    /**
     * Backed directly by entries, with one view type shared by every row.
     */
    public class FileAdapter extends BaseAdapter {
        @Override
        public int getItemViewType(int i) {
            return 1;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        /**
         * Always returns false, so the ListView treats the list as non-empty even with zero
         * entries.
         */
        @Override
        public boolean isEmpty() {
            return false;
        }

        @Override
        public View getView(int i, android.view.View view, ViewGroup viewGroup)
        {
            ViewHolder viewHolder;

            if (view == null)
            { // if it's not recycled, initialize some attributes
                view = LayoutInflater.from(getActivity()).inflate(R.layout.view_file_list_entry, viewGroup, false);
                viewHolder = new ViewHolder();
                viewHolder.icon = (ImageView)view.findViewById(R.id.icon_check_image);
                viewHolder.nameText = (TextView)view.findViewById(R.id.entry_name);
                viewHolder.detailText = (TextView)view.findViewById(R.id.list_entry_details);
                viewHolder.actionButton = (ZWImageButton)view.findViewById(R.id.action_btn);
                viewHolder.divider = view.findViewById(R.id.divider);
                viewHolder.sizeText = (TextView)view.findViewById(R.id.filesize);
                viewHolder.dateText = (TextView)view.findViewById(R.id.filedate);
                view.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder)view.getTag();
            }

            ZWMetaData fileMeta = (ZWMetaData)getItem(i);

            bindItem(viewHolder,fileMeta);

            return view;
        }

        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public Object getItem(int i) {
            return entries.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Positions double as ids, so an id does not identify the same file across reloads.
            return i;
        }
    }
}
