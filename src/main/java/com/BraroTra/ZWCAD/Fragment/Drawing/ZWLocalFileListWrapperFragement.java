/*
 * Hosts a ZWLocalFileFragment under the tag "FileListFragment" and serves as its FileListHost. As
 * host it switches the screen between normal mode (top view, search button, raised rounded card)
 * and selection mode (selection toolbar, bottom bar, flat card). The selection toolbar's left
 * button toggles select-all and its right button leaves multi-choice through refreshFileList. The
 * user singleton is observed between onActivityCreated and onDestroyView to refresh the top view.
 */
package com.BraroTra.ZWCAD.Fragment.Drawing;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;

import com.ElreVan.Api.Fragment.ZWCommonActionbarCenter;
import com.ElreVan.Api.publicApi.ElreVan_Api_User;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;
import com.BraroTra.ZWCAD.Activity.ZWBaseMainActivity;
import com.BraroTra.ZWCAD.Activity.ZWSearchFileActivity;
import com.BraroTra.ZWCAD.Fragment.ZWFileListFragment;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.View.ZWMainTopView;

import java.util.Observable;
import java.util.Observer;

public class ZWLocalFileListWrapperFragement extends Fragment implements ZWFileListFragment.FileListHost, Observer {
    private ZWMainTopView topView;
    private CardView cardView;
    private View searchButton;

    public ZWLocalFileListWrapperFragement() {
    }

    @Override
    public ZWCommonActionbarCenter getSelectionActionBar() {
        return (ZWCommonActionbarCenter) getView().findViewById(R.id.zw_main_toolbar);
    }

    @Override
    public void showNormalMode(){
       // Mirror of showSelectionMode: any visibility or card styling changed here must be undone
       // there.
       topView.setVisibility(View.VISIBLE);
       searchButton.setVisibility(View.VISIBLE);
       getView().findViewById(R.id.zw_main_toolbar).setVisibility(View.GONE);
       getView().findViewById(R.id.zw_bottom_tool_bar).setVisibility(View.GONE);
       ((ZWBaseMainActivity)getActivity()).updateStatusColor();
       // 13 dp is converted to pixels for both the elevation and the corner radius.
       cardView.setCardBackgroundColor(getResources().getColor(R.color.albumCardColor));
       cardView.setCardElevation(ElreVan_Api_Utility.dip2px(13.0F));
       cardView.setRadius(ElreVan_Api_Utility.dip2px(13.0F));
    }

    @Override
    public ZWCommonActionbarCenter getNormalActionBar() {
        return (ZWCommonActionbarCenter) getView().findViewById(R.id.zw_commonToolBar);
    }

    @Override
    public ZWFileSelectionBar getSelectionBar() {
        return (ZWFileSelectionBar) getView().findViewById(R.id.zw_bottom_tool_bar);
    }

    @Override
    public void showSelectionMode(){
        this.topView.setVisibility(View.GONE);
        searchButton.setVisibility(View.GONE);
        getView().findViewById(R.id.zw_main_toolbar).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.zw_bottom_tool_bar).setVisibility(View.VISIBLE);
        ((ZWBaseMainActivity)getActivity()).hideToolbar();
        // The title starts at zero selected items.
        this.getSelectionActionBar().setTitle(String.format(getString(R.string.toolbar_selected_item_number), 0));
        cardView.setCardBackgroundColor(getResources().getColor(R.color.normalBackground));
        // Elevation and radius go to zero so the card sits flat under the selection toolbar.
        cardView.setCardElevation(0);
        cardView.setRadius(0);
    }

    public void refreshFileList() {
        // Despite its name, this only leaves multi-choice. ZWLocalFileFragment then reloads its
        // files with the shortcut entries restored.
        final ZWFileListFragment list = (ZWFileListFragment) getChildFragmentManager().findFragmentByTag("FileListFragment");
        if (null != list) {
            list.exitMultiChoice();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ElreVan_Api_User.shareInstance().addObserver(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.l_localfilelist_warpper, container, false);
        // The tag lookup keeps a rebuilt view from adding a second list to the child manager.
        Fragment list = getChildFragmentManager().findFragmentByTag("FileListFragment");
        if (null == list) {
            list = ZWLocalFileFragment.newInstance();
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.zw_fileListLayout, list, "FileListFragment");
            transaction.commit();
        }

        this.topView = (ZWMainTopView) view.findViewById(R.id.home_top_view);
        // Index 1 marks the local file page; the home fragment uses 0.
        topView.setPageIndex(1);
        topView.updateUserInfo();

        cardView = view.findViewById(R.id.zwCardView);

        final ZWCommonActionbarCenter actionbar = (ZWCommonActionbarCenter) view.findViewById(R.id.zw_main_toolbar);
        actionbar.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZWFileListFragment fragment = (ZWFileListFragment)getChildFragmentManager().findFragmentByTag("FileListFragment");
                if (fragment != null) {
                    fragment.toggleSelectAll();
                }
            }
        });

        actionbar.setRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshFileList();
            }
        });

        final ZWFileSelectionBar selectionBar = (ZWFileSelectionBar) view.findViewById(R.id.zw_bottom_tool_bar);
        // The list registered under "FileListFragment" is cast to the delegate type, so it must
        // implement it.
        selectionBar.setSelectionBarDelegate((ZWFileSelectionBar.SelectionBarDelegate) list);

        this.searchButton = view.findViewById(R.id.zw_home_search_btn);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent searchIntent = new Intent(getActivity(), ZWSearchFileActivity.class);
                getActivity().startActivity(searchIntent);
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with addObserver in onActivityCreated, so topView is updated only while a view
        // exists.
        ElreVan_Api_User.shareInstance().deleteObserver(this);
    }

    @Override
    public void update(Observable o, Object arg) {
        if (o == ElreVan_Api_User.shareInstance()) {
            topView.updateUserInfo();
        }
    }
}
