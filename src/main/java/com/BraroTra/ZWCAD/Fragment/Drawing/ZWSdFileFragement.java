/*
 * Shows a two-row menu for the internal and external storage clients and, on a tap, opens a file
 * list for the chosen storage's root in the parent fragment's container. onCreateView builds the
 * title bar and a pull-to-refresh list with pulling turned off. onActivityCreated then attaches
 * the fixed adapter and the click handler, relying on listView having been set by onCreateView.
 * Both rows are always shown, and a missing storage root is reported with a toast only when its
 * row is tapped.
 */
package com.BraroTra.ZWCAD.Fragment.Drawing;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ElreVan.Api.Fragment.ZWCommonActionbarCenter;
import com.ElreVan.Api.publicApi.ElreVan_Api_ApplicationContext;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_User;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Activity.ZWBaseMainActivity;
import com.BraroTra.ZWCAD.Client.ClientManager;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.ZWPullToRefreshSwipeMenuListView;

import app.error.ToastHelper;

public class ZWSdFileFragement extends Fragment {
    protected ZWPullToRefreshSwipeMenuListView refreshLayout;
    protected SwipeMenuListView listView;
    private View rootView;

    private ListView getListView() {
        return listView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupListView();
    }

    private void setupListView() {
        ListView listView = getListView();
        // Rows carry no data: getItem returns null and getItemId returns 0, so the click handler
        // works from the position instead of looking up items.
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Each row is inflated fresh from the file-row layout. The card region, size text
                // and content panel are hidden, leaving the storage icon and the client's
                // description; position 0 shows internal storage and position 1 the external one.
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.listview_main_files_item, parent, false);
                View toFindView = view.findViewById(R.id.card_region);
                toFindView.setVisibility(View.GONE);
                toFindView = view.findViewById(R.id.thumbnail);
                ImageView mainLogo = (ImageView) toFindView;
                mainLogo.setImageResource(R.drawable.mainlist_sdcard);
                toFindView = view.findViewById(R.id.tv_name);
                TextView labelText = (TextView) toFindView;
                labelText.setText(position == 0 ? ClientManager.getInstance().getSdCardClient().getDescription() : ClientManager.getInstance().getOuterSdCardClient().getDescription());
                toFindView = view.findViewById(R.id.tv_size);
                toFindView.setVisibility(View.GONE);
                toFindView = view.findViewById(R.id.layout_content);
                toFindView.setVisibility(View.GONE);
                return view;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This adapter's ids are all 0, so a negative id does not belong to one of its
                // rows and is ignored.
                if (id < 0) {
                    return;
                }

                // positions start at 1 because of the list's header row
                if (position == 1) {
                    String rootPath = ClientManager.getInstance().getSdCardClient().rootLocalPath();
                    // A null or nonexistent root shows a toast and keeps the user on this list.
                    if (rootPath == null || !ElreVan_Api_FileManager.fileExistAtPath(rootPath)) {
                        ToastHelper.showMessageById(R.string.common_text10);
                        return;
                    }
                } else if (position == 2) {
                    String rootPath = ClientManager.getInstance().getOuterSdCardClient().rootLocalPath();
                    if (rootPath == null || !ElreVan_Api_FileManager.fileExistAtPath(rootPath)) {
                        ToastHelper.showMessageById(R.string.common_text11);
                        return;
                    }
                }
                // Only reached when the chosen root exists; the new list replaces the parent's
                // fragmentholder container.
                FragmentManager fragmentMan = getParentFragment().getChildFragmentManager();
                FragmentTransaction transition = fragmentMan.beginTransaction();
                transition.setCustomAnimations(R.anim.right_in, 0, R.anim.left_out, 0);
                // The negated position selects the storage, so row 1 passes -1 and row 2 passes
                // -2, with "/" as the starting path; the back-stack entry lets back return here.
                transition.replace(R.id.fragmentholder, ZWFileListWrapperFragement.newInstance(3, -position, "/"), "FileListFragment");
                transition.addToBackStack(null);
                transition.commit();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.common_action_bar, container, false);
        ZWCommonActionbarCenter myTitleBar = (ZWCommonActionbarCenter) rootView.findViewById(R.id.topbar);
        // Back pops the parent's child back stack, returning to whatever showed this menu.
        myTitleBar.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentMan = getParentFragment().getChildFragmentManager();
                fragmentMan.popBackStack();
            }
        });

        // Same new-file action as ZWOtherAppFileFragement: it is posted through the activity
        // holder and runs only when the premium check for "More_NewFile" passes.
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

        // The layout is shared with the other file screens, and the list widget lives inside this
        // pull-to-refresh container.
        refreshLayout = rootView.findViewById(R.id.pull_to_refersh_list);
        refreshLayout.setBackgroundColor(getResources().getColor(R.color.MoreFileBg));
        refreshLayout.setScrollingWhileRefreshingEnabled(false);
        listView = refreshLayout.getRefreshableView();
        // Pulling is disabled, but the widget still supplies listView, which setupListView needs
        // after this method returns.
        refreshLayout.setMode(PullToRefreshBase.Mode.DISABLED);
        return rootView;
    }
}
