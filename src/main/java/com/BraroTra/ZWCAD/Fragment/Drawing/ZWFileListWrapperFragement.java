/*
 * Hosts a file list as a child fragment and owns the action bars and the selection bar around it.
 * onCreateView inflates the wrapper and wires the normal bar's back and new-file buttons. It then
 * attaches a ZWNetFileListFragment or a ZWFileListFragment under the tag FileListFragment, and for
 * a ZWFileListFragment child it routes the selection bar's buttons to that child. The child
 * switches modes through the FileListHost callbacks showSelectionMode and showNormalMode, which
 * swap which bars are visible. Every child lookup goes through that one tag, so the tag used when
 * adding the child and when finding it must stay identical.
 */
package com.BraroTra.ZWCAD.Fragment.Drawing;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ElreVan.Api.Fragment.ZWCommonActionbarCenter;
import com.ElreVan.Api.publicApi.ElreVan_Api_ApplicationContext;
import com.ElreVan.Api.publicApi.ElreVan_Api_User;
import com.BraroTra.ZWCAD.Activity.ZWBaseMainActivity;
import com.BraroTra.ZWCAD.Fragment.ZWFileListFragment;
import com.BraroTra.ZWCAD.Fragment.ZWNetFileListFragment;
import com.BraroTra.ZWCAD.R;

import app.file.FileUtils2;

public class ZWFileListWrapperFragement extends Fragment implements ZWFileListFragment.FileListHost {

    /**
     * Builds the fragment with its arguments set by FileUtils2. onCreateView later reads MetaType
     * from that bundle and hands the same bundle to the child list.
     */
    public static ZWFileListWrapperFragement newInstance(int section,final int clientType,String defaultFolderPath)
    {
        ZWFileListWrapperFragement f = new ZWFileListWrapperFragement();

        FileUtils2.setFragmentArgs(f,section,clientType,defaultFolderPath);
        return f;
    }

    /**
     * Requires the view to exist. getView() is null before onCreateView and after onDestroyView,
     * and findViewById would then throw; the same holds for the other getters and for
     * showSelectionMode.
     */
    @Override
    public ZWCommonActionbarCenter getSelectionActionBar() {
        return (ZWCommonActionbarCenter) getView().findViewById(R.id.selection_action_bar);
    }

    @Override
    public void showNormalMode() {
        // Only the visibility swap depends on the view; the activity's status color is updated
        // even when the view is already gone.
        if (getView() != null) {
            getView().findViewById(R.id.normal_action_bar).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.selection_action_bar).setVisibility(View.GONE);
            getView().findViewById(R.id.selection_bar).setVisibility(View.GONE);
        }
        ((ZWBaseMainActivity)getActivity()).updateStatusColor();
    }

    @Override
    public ZWCommonActionbarCenter getNormalActionBar() {
        return (ZWCommonActionbarCenter)getView().findViewById(R.id.normal_action_bar);
    }

    @Override
    public ZWFileSelectionBar getSelectionBar() {
        return (ZWFileSelectionBar)getView().findViewById(R.id.selection_bar);
    }

    @Override
    public void showSelectionMode() {
        // Hides the normal bar and shows both selection bars, the reverse of showNormalMode.
        getView().findViewById(R.id.normal_action_bar).setVisibility(View.GONE);
        getView().findViewById(R.id.selection_action_bar).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.selection_bar).setVisibility(View.VISIBLE);
        //隐藏最底下的TabBar
        ((ZWBaseMainActivity)(getActivity())).hideToolbar();
        // Formats n_files_selected with 0, so the bar opens showing no selection.
        getSelectionActionBar().setTitle(String.format(getString(R.string.n_files_selected), 0));
    }

    /**
     * Returns the child list's isPrivateClient result, or false when no child list is attached.
     */
    public boolean isSelectionActive()
    {
        Fragment frag = getChildFragmentManager().findFragmentByTag("FileListFragment");

        if(frag != null)
        {
            ZWFileListFragment fileListFragment = (ZWFileListFragment)frag;

            return fileListFragment.isPrivateClient();
        }

        return false;
    }

    /**
     * Leaves multi-choice in the child list and does nothing when no child is attached. The
     * selection bar's right button also calls this.
     */
    public void refreshChildList()
    {
        Fragment frag = getChildFragmentManager().findFragmentByTag("FileListFragment");

        if(frag != null)
        {
            ((ZWFileListFragment)frag).exitMultiChoice();
        }
    }

    @Override
    public void onCreate(Bundle saveInstanceState)
    {
        super.onCreate(saveInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.activity_file_list_wrapper_fragement,container,false);

        ZWCommonActionbarCenter actionBar = (ZWCommonActionbarCenter)(rootView.findViewById(R.id.normal_action_bar));
        actionBar.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pops the top entry of the parent fragment's child back stack. This requires the
                // wrapper to be nested in another fragment, because getParentFragment() is null
                // otherwise.
                getParentFragment().getChildFragmentManager().popBackStack();
            }
        });

        actionBar.setRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //新建
                ZWBaseMainActivity.activityHolder.post(new Runnable() {
                    @Override
                    public void run() {
                        final ZWBaseMainActivity activity = (ZWBaseMainActivity)ZWBaseMainActivity.activityHolder.getActivity();

                        // The create-new-file step is passed to checkPremiumFeatureAndRun under
                        // the key More_NewFile, which decides whether that step runs.
                        ElreVan_Api_User.shareInstance().checkPremiumFeatureAndRun(activity, "More_NewFile", new Runnable() {
                            @Override
                            public void run() {
                                final ZWBaseMainActivity activity = (ZWBaseMainActivity)ZWBaseMainActivity.activityHolder.getActivity();
                                ElreVan_Api_ApplicationContext.getInstance().createNewFile(activity);
                            }
                        });
                    }
                });


            }
        });

        actionBar.getRightBtn().getButton().setCustomScaleType(ImageView.ScaleType.FIT_XY);
        actionBar.getRightBtn().getButton().setEnabled(true);

        // After recreation, the child fragment manager restores the earlier child. A new child is
        // added only when none carries the tag; adding again would stack two lists in
        // file_list_container.
        Fragment chidListFragement = getChildFragmentManager().findFragmentByTag("FileListFragment");

        if(chidListFragement == null)
        {
            int currentClientType = getArguments().getInt("MetaType");

            // A MetaType of 5 selects the net list. Any other value gives the local list,
            // including 0, which getInt returns when the key is absent.
            if(currentClientType == 5)
            {
                chidListFragement = new ZWNetFileListFragment();
            }
            else
            {
                chidListFragement = new ZWFileListFragment();
            }

            // The child receives the same arguments bundle, so it sees whatever newInstance
            // stored.
            chidListFragement.setArguments(getArguments());

            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.add(R.id.file_list_container,chidListFragement,"FileListFragment");
            ft.commit();
        }

        // Selection wiring is skipped for a child that is not a ZWFileListFragment. The cast below
        // also requires the child to implement SelectionBarDelegate.
        if(chidListFragement instanceof ZWFileListFragment)
        {
            ZWCommonActionbarCenter selectionActionBar = (ZWCommonActionbarCenter)rootView.findViewById(R.id.selection_action_bar);

            selectionActionBar.setLeftBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Fragment frag = getChildFragmentManager().findFragmentByTag("FileListFragment");

                    if (frag != null) {
                        ZWFileListFragment fileListFragment = (ZWFileListFragment) frag;

                        fileListFragment.toggleSelectAll();
                    }
                }
            });

            selectionActionBar.setRightBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    refreshChildList();
                }
            });

            ZWFileSelectionBar selectionBar = (ZWFileSelectionBar)rootView.findViewById(R.id.selection_bar);

            selectionBar.setSelectionBarDelegate((ZWFileSelectionBar.SelectionBarDelegate)chidListFragement);
        }

        return rootView;
    }

}
