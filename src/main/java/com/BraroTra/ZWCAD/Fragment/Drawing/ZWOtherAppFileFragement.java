/*
 * Lists the files found in a fixed set of download folders, chosen by the "OtherClientType"
 * argument (1 or 2), as one merged list with thumbnails. onCreate builds sourceMetas from those
 * paths. loadFiles then collects their children into displayedMetas, and sortFiles reorders that
 * list by the app-wide view mode. onCreateView builds the title bar and the pull-to-refresh list,
 * and onActivityCreated attaches FileListAdapter, which reads displayedMetas directly. Refresh and
 * sort actions rerun the same load or sort and notify the adapter, while the fragment observes
 * each source folder for as long as its view exists.
 */
package com.BraroTra.ZWCAD.Fragment.Drawing;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.ElreVan.Api.Fragment.ZWCommonActionbarCenter;
import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.ElreVan.Api.publicApi.ElreVan_Api_ApplicationContext;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileTypeManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_User;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Activity.ZWBaseMainActivity;
import com.BraroTra.ZWCAD.Client.ClientManager;
import com.BraroTra.ZWCAD.Client.Local.ZWSdCardClient;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import com.BraroTra.ZWCAD.Meta.MetaUpdateNotice;
import com.BraroTra.ZWCAD.View.ZWFolderTopView;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.ZWPullToRefreshSwipeMenuListView;

import app.file.AppStrings;
import app.file.CadApplicationContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

import swipe.SwipeItemView;

/**
 * Implements Observer so the source folder metas can push thumbnail updates; registration is tied
 * to the lifetime of the view.
 */
public class ZWOtherAppFileFragement extends Fragment  implements Observer {
    protected ZWFolderTopView folderTopView;
    private SwipeMenuListView listView;
    private FileListAdapter adapter;
    private ZWSdCardClient sdCardClient;
    private ZWPullToRefreshSwipeMenuListView pullToRefreshList;
    private View contentView;
    /**
     * Merged children of all source folders; the adapter indexes it directly, so it must be
     * non-null before the adapter is attached, and loadFiles and sortFiles replace it wholesale.
     */
    private ArrayList<ZWMetaData> displayedMetas;
    /**
     * Folders to scan, built once in onCreate; paths for which createMeta returns null are
     * dropped, so the list may be empty, which yields an empty file list.
     */
    private ArrayList<ZWMetaData> sourceMetas;

    /**
     * Hook called at the end of onCreateView, after the list and top view are set up; empty here.
     */
    public void onViewPrepared() {
    }
    private ListView getListView() {
        return this.listView;
    }

    /**
     * Needs listView to be set by onCreateView first; onActivityCreated runs after it, which keeps
     * that order.
     */
    private void initListView() {
        ListView listView = getListView();
        adapter = new FileListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id comes from getItemId, which returns the adapter position, so a negative
                // id cannot index displayedMetas and is ignored.
                if (id < 0) {
                    return;
                }

                ZWMetaData meta = (ZWMetaData) getAdapter().getItem((int)id);
                // Joins the storage client's root path with the item's name to get the path handed
                // to the openers below.
                String localizedFilePath = ZWString.stringByAppendPathComponent(sdCardClient.rootLocalPath(), meta.getName());
                if (meta.isFolder()) {
                    openSubFolder(meta);
                    return;
                }
                // Checked in order: formats the app opens itself, then formats handed to another
                // app, then zip archives; a name matching none of these does nothing.
                if (ElreVan_Api_FileTypeManager.canOpenFile(meta.getName())) {
                    ElreVan_Api_ApplicationContext.getInstance().openFile(getActivity(), localizedFilePath, meta.getSortMode());
                } else if (ElreVan_Api_FileTypeManager.isExternalFile(meta.getName())) {
                    ElreVan_Api_FileManager.openFileWithOtherApp(localizedFilePath, meta.getName() , getActivity());
                } else if (ElreVan_Api_FileTypeManager.isZipFile(meta.getName())) {
                    openZipFile(meta);
                }
            }
        });
    }

    /**
     * Rebuilds displayedMetas from scratch: each source folder is reloaded through the storage
     * client (second argument false), and all its children are appended without de-duplication.
     */
    private void loadFiles() {
        displayedMetas = new ArrayList<>();
        for (int i = 0; i < sourceMetas.size(); i++) {
            sdCardClient.loadLocalFile(sourceMetas.get(i), false);
            displayedMetas.addAll(sourceMetas.get(i).getChildren());
        }

        // Skipped when nothing was found, which leaves an empty list.
        if (displayedMetas.size() > 0) {
            // Folders sort before everything else and among themselves by name, ignoring case;
            // among non-folders a null name goes first, and the rest sort by case-insensitive
            // name.
            Collections.sort(displayedMetas, new Comparator<ZWMetaData>() {
                @Override
                public int compare(ZWMetaData o1, ZWMetaData o2) {
                    if (o1.isFolder() && o2.isFolder()) {
                        return o1.getName().compareToIgnoreCase(o2.getName());
                    } else if (o1.isFolder()) {
                        return -1;
                    } else if (o2.isFolder()) {
                        return 1;
                    }
                    if (o1.getName() == null) {
                        return -1;
                    }
                    if (o2.getName() == null) {
                        return 1;
                    }
                    return o1.getName().compareToIgnoreCase(o2.getName());
                }
            });

            // Rebuilds the list with folders first and then the rest, keeping the sorted order
            // within each group.
            ArrayList<ZWMetaData> folders = new ArrayList<>();
            for (ZWMetaData meta : displayedMetas) {
                if (meta.isFolder()) {
                    folders.add(meta);
                }
            }
            for (ZWMetaData meta : displayedMetas) {
                if (!meta.isFolder()) {
                    folders.add(meta);
                }
            }
            displayedMetas = folders;
        }
    }

    /**
     * The type is the only argument stored; onCreate and onCreateView read it back, and values
     * other than 1 or 2 give no source folders and no title.
     */
    public static ZWOtherAppFileFragement newInstance(int type) {
        final ZWOtherAppFileFragement fragment = new ZWOtherAppFileFragement();
        Bundle args = new Bundle();
        args.putInt("OtherClientType", type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the current view mode from the application context, so callers must store a new mode
     * before calling. Items whose isFile() is true are removed from displayedMetas (allFolders is
     * the same list object) and keep their existing order. The remaining items are sorted and
     * appended after them, folders before non-folders.
     */
    private void sortFiles() {
        final int viewMode = ((CadApplicationContext)ElreVan_Api_ApplicationContext.getInstance()).getViewMode();
        ArrayList<ZWMetaData> allFiles = new ArrayList<>();
        ArrayList<ZWMetaData> allFolders = displayedMetas;
        for (Iterator<ZWMetaData> iter = allFolders.iterator(); iter.hasNext();) {
            ZWMetaData meta = iter.next();
            if (meta.isFile()) {
                iter.remove();
                allFiles.add(meta);
            }
        }

        // Mode 0 puts the later modify date first, mode 1 sorts by name ignoring case, and mode 2
        // puts the larger content length first. For example, in mode 2 sizes 10 and 40 come out as
        // 40, 10. The folder and null-name checks run before the mode.
        Collections.sort(allFolders, new Comparator<ZWMetaData>() {
            @Override
            public int compare(ZWMetaData o1, ZWMetaData o2) {
                if (o1.isFolder() && !o2.isFolder()) {
                    return -1;
                } else if (!o1.isFolder() && o2.isFolder()) {
                    return 1;
                }
                if (o1.getName() == null) {
                    return -1;
                }
                if (o2.getName() == null) {
                    return 1;
                }
                switch (viewMode) {
                    case 0:
                        return Long.compare(o2.getModifyDate(), o1.getModifyDate());
                    case 1:
                        return o1.getName().compareToIgnoreCase(o2.getName());
                    case 2:
                        return Long.compare(o2.getContentLength(), o1.getContentLength());
                    default:
                        break;
                }
                return -1;
            }
        });

        // These two passes place folders ahead of any item that is neither a folder nor a file.
        for (ZWMetaData meta : allFolders) {
            if (meta.isFolder()) {
                allFiles.add(meta);
            }
        }
        for (ZWMetaData meta : allFolders) {
            if (!meta.isFolder()) {
                allFiles.add(meta);
            }
        }

        // Replaces the list reference; callers must notify the adapter afterwards for the change
        // to show.
        displayedMetas = allFiles;
    }

    protected BaseAdapter getAdapter() {
        return this.adapter;
    }

    /**
     * Both branches set the corner radius, background, thumbnail, type icon and info panel
     * visibility. Holders are reused between folder rows and file rows, so any property left unset
     * would keep the previous row's value. The name shown is the last component of the item's
     * localized path.
     */
    private void bindViewHolder(ViewHolder viewHolder, ZWMetaData meta) {
        final String localizedPath = sdCardClient.localizedPath(meta);

        viewHolder.nameText.setText(ZWString.lastPathComponent(localizedPath));

        if (meta.isFolder()) {
            viewHolder.cardView.setRadius(0);
            viewHolder.itemBackground.setBackgroundColor(getResources().getColor(R.color.MoreFileFolderBg));
            viewHolder.thumbnail.setImageResource(sdCardClient.fileTypeIcon(meta, true));
            // Resource 0 clears an icon left over from a file row.
            viewHolder.typeIcon.setImageResource(0);
            viewHolder.infoPanel.setVisibility(View.GONE);
        } else {
            viewHolder.cardView.setRadius(ElreVan_Api_Utility.dip2px(4));
            viewHolder.itemBackground.setBackgroundColor(Color.parseColor("#333333"));
            // The thumbnail is whatever the storage client returns at bind time; update() later
            // replaces only this image when a source folder sends a notice.
            viewHolder.thumbnail.setImageBitmap(sdCardClient.thumbImageWithMeta(meta));
            viewHolder.typeIcon.setImageResource(sdCardClient.fileTypeIcon(meta, false));
            viewHolder.infoPanel.setVisibility(View.VISIBLE);
            viewHolder.dateText.setText(meta.localizedDate(getActivity()));
            viewHolder.sizeText.setText(meta.getSizeText());
        }
    }

            /**
             * Reads displayedMetas live, so it reflects whichever list the load and sort methods
             * last assigned; getItemId returns the position, which onItemClick uses as the index.
             */
            public class FileListAdapter extends BaseAdapter{

                @Override
                public int getCount() {
                return displayedMetas.size();
            }

                @Override
                public Object getItem(int position) {
                return displayedMetas.get(position);
            }

                @Override
                public long getItemId(int position) {
                return position;
            }

                @Override
                public int getViewTypeCount() {
                return 1;
            }

                @Override
                public int getItemViewType(int position) {
                return 1;
            }

                /**
                 * Always reports non-empty, even when displayedMetas has no items.
                 */
                @Override
                public boolean isEmpty() {
                return false;
            }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                // A new row inflates the layout and caches its subviews in a ViewHolder tag; a
                // recycled row reuses that tag, and bindViewHolder overwrites every field that
                // differs between folders and files.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.listview_main_files_item, parent, false);
                    holder = new ViewHolder();
                    holder.cardView = (CardView)convertView.findViewById(R.id.cardview);
                    holder.itemBackground = convertView.findViewById(R.id.item_background);
                    holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
                    holder.typeIcon = (ImageView) convertView.findViewById(R.id.iv_type);
                    holder.extraView = convertView.findViewById(R.id.ll_type);
                    holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                    holder.infoPanel = convertView.findViewById(R.id.layout_content);
                    holder.headerText = (TextView) convertView.findViewById(R.id.tv_header);
                    holder.dateText = (TextView) convertView.findViewById(R.id.tv_date);
                    holder.sizeText = (TextView) convertView.findViewById(R.id.tv_size);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                ZWMetaData meta = (ZWMetaData) getItem(position);
                bindViewHolder(holder, meta);
                return convertView;
            }
        }

    /**
     * Cached subviews of one row; update() reads it from the tag on the row's content view to
     * replace just the thumbnail.
     */
    private class ViewHolder {
        CardView cardView;
        View itemBackground;
        ImageView thumbnail;
        ImageView typeIcon;
        View extraView;
        TextView nameText;
        View infoPanel;
        TextView headerText;
        TextView dateText;
        TextView sizeText;
    }

    /**
     * Replaces the parent fragment's fragmentholder container with a file list for the folder's
     * name and adds the change to the back stack, so the title bar's back button (popBackStack)
     * returns here. A parent fragment is required.
     */
    protected void openSubFolder(ZWMetaData meta) {
        FragmentManager fragmentMan = getParentFragment().getChildFragmentManager();
        FragmentTransaction transition = fragmentMan.beginTransaction();
        transition.setCustomAnimations(R.anim.right_in, 0, R.anim.left_out, 0);
        transition.replace(R.id.fragmentholder, ZWFileListWrapperFragement.newInstance(3, -1, meta.getName()), "FileListWrapperFragement");
        transition.addToBackStack(null);
        transition.commit();
    }

    /**
     * Same transaction pattern as openSubFolder; it passes the full path built from the storage
     * root and the item name, plus this fragment's MetaType and ClientIndex arguments.
     */
    protected void openZipFile(ZWMetaData meta) {
        FragmentManager fragmentMan = getParentFragment().getChildFragmentManager();
        FragmentTransaction transition = fragmentMan.beginTransaction();
        transition.setCustomAnimations(R.anim.right_in, 0, R.anim.left_out, 0);
        transition.replace(R.id.fragmentholder, ZWZipFileFragement.newInstance(getArguments().getInt("MetaType"),
                getArguments().getInt("ClientIndex"), ZWString.stringByAppendPathComponent(sdCardClient.rootLocalPath(), meta.getName())), "ZipFileFragement");
        transition.addToBackStack(null);
        transition.commit();
    }

    /**
     * Runs after onCreateView, so listView is already set when the adapter is attached.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initListView();
    }

    /**
     * Data is loaded here, before any view exists, so displayedMetas is ready when the adapter is
     * attached.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sdCardClient = (ZWSdCardClient) ClientManager.getInstance().getSdCardClient();
        sourceMetas = new ArrayList<>();
        int type = getArguments().getInt("OtherClientType");
        // Type 2 scans up to three fixed download folders and type 1 up to two; a path for which
        // createMeta returns null is skipped.
        if (type == 2) {
            ZWMetaData weixinMeta = sdCardClient.createMeta("/Download/WeiXin");
            if (weixinMeta != null) {
                sourceMetas.add(weixinMeta);
            }
            weixinMeta = sdCardClient.createMeta("/tencent/MicroMsg/Download");
            if (weixinMeta != null) {
                sourceMetas.add(weixinMeta);
            }
            // The paths under /Android/data are added only on versions before Android 11 (R).
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                weixinMeta = sdCardClient.createMeta("/Android/data/com.tencent.mm/MicroMsg/Download");
                if (weixinMeta != null) {
                    sourceMetas.add(weixinMeta);
                }
            }
        } else if (type == 1) {
            ZWMetaData qqMeta = sdCardClient.createMeta("/tencent/QQfile_recv");
            if (qqMeta != null) {
                sourceMetas.add(qqMeta);
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                qqMeta = sdCardClient.createMeta("/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv");
                if (qqMeta != null) {
                    sourceMetas.add(qqMeta);
                }
            }
        }
        // loadFiles must come before sortFiles, which reorders the list that loadFiles builds.
        loadFiles();
        sortFiles();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.common_action_bar, container, false);
        ZWCommonActionbarCenter myTitleBar = (ZWCommonActionbarCenter)contentView.findViewById(R.id.topbar);
        // The title follows the same type argument as the source folders.
        int type = getArguments().getInt("OtherClientType");
        if (type == 1) {
            myTitleBar.setTitle(AppStrings.getQQFolderTitle());
        } else if (type == 2) {
            myTitleBar.setTitle(AppStrings.getWeixinFolderTitle());
        }

        // Back pops the parent's child back stack, undoing the transaction that showed this
        // fragment.
        myTitleBar.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentMan = getParentFragment().getChildFragmentManager();
                fragmentMan.popBackStack();
            }
        });

        // Creating a new file is posted through the activity holder and runs only when the premium
        // check for "More_NewFile" passes; the inner runnable fetches the activity again at the
        // time it runs.
        myTitleBar.setRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZWBaseMainActivity.activityHolder.post(new Runnable() {
                    @Override
                    public void run() {
                        ZWBaseMainActivity activity = (ZWBaseMainActivity) ZWBaseMainActivity.activityHolder.getActivity();
                        ElreVan_Api_User.shareInstance().checkPremiumFeatureAndRun(activity, "More_NewFile", new Runnable() {
                            @Override
                            public void run() {
                                ZWBaseMainActivity activity = (ZWBaseMainActivity) ZWBaseMainActivity.activityHolder.getActivity();
                                ElreVan_Api_ApplicationContext.getInstance().createNewFile(activity);
                            }
                        });
                    }
                });
            }
        });

        myTitleBar.getRightBtn().getButton().setCustomScaleType(android.widget.ImageView.ScaleType.FIT_XY);
        myTitleBar.getRightBtn().getButton().setEnabled(true);
        pullToRefreshList = (ZWPullToRefreshSwipeMenuListView) contentView.findViewById(R.id.pull_to_refersh_list);
        pullToRefreshList.setBackgroundColor(getResources().getColor(R.color.MoreFileBg));
        // Only a pull from the top starts a refresh, and scrolling is blocked while a refresh is
        // running.
        pullToRefreshList.setScrollingWhileRefreshingEnabled(false);
        listView = pullToRefreshList.getRefreshableView();
        pullToRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // A refresh reloads and re-sorts synchronously, then ends the indicator 200 ms later
        // through a Handler bound to the calling thread.
        pullToRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<SwipeMenuListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                loadFiles();
                sortFiles();
                getAdapter().notifyDataSetChanged();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullToRefreshList.onRefreshComplete();
                    }
                }, 200);
            }
        });

        folderTopView = (ZWFolderTopView) contentView.findViewById(R.id.folderview);
        folderTopView.setOnSortClickListener(new ZWFolderTopView.OnSortClickListener() {
            @Override
            public void onSortClick(int mode) {
                ((CadApplicationContext)ElreVan_Api_ApplicationContext.getInstance()).setViewMode(getActivity(), mode);
                sortFiles();
                getAdapter().notifyDataSetChanged();
            }
        });
        folderTopView.hideCreateFolderButton();
        onViewPrepared();
        // Observers are added here and removed in onDestroyView, so notices reach the fragment
        // only while its view exists; update() needs that view to find the list rows.
        for (int i = 0; i < sourceMetas.size(); i++) {
            sourceMetas.get(i).addObserver(this);
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        for (int i = 0; i < sourceMetas.size(); i++) {
            sourceMetas.get(i).deleteObserver(this);
        }
        super.onDestroyView();
    }

    @Override
    public void update(Observable o, Object arg) {
        if (arg instanceof MetaUpdateNotice) {
            MetaUpdateNotice updateNotice = (MetaUpdateNotice) arg;
            ZWMetaData meta = updateNotice.metaData;
            int index = displayedMetas.indexOf(meta);
            if (index != -1) {
                // +1 skips the list's header row
                index = index - getListView().getFirstVisiblePosition() + 1;
                View view = getListView().getChildAt(index);
                if (view != null && view instanceof SwipeItemView) {
                    view = ((SwipeItemView)view).getContentView();
                    if (view != null) {
                        ViewHolder viewHolder = (ViewHolder) view.getTag();
                        viewHolder.thumbnail.setImageBitmap(sdCardClient.thumbImageWithMeta(meta));
                    }
                }
            }
        }
    }
}
