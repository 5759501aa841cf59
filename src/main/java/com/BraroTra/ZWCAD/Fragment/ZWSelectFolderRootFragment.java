/*
 * Shows the entry list of a file or folder picker: row 0 has a star icon and pin title, and row 1
 * has a cloud icon and is present unless the picker is folder-only. onCreate decides from the
 * FileType argument whether the fragment serves ZWSelectFileActivity or ZWSelectFolderActivity.
 * That choice selects which list fragment is opened and which activity is updated in onResume. Row
 * 0 replaces this fragment with a list at "/" and row 1 with ZWSelectNetClientListFragment, both
 * pushed on the back stack. With OperationType 3, onCreate skips the choice and replaces itself
 * with the folder list at once.
 */
package com.BraroTra.ZWCAD.Fragment;

import android.app.Fragment;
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

import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Activity.ZWSelectFileActivity;
import com.BraroTra.ZWCAD.Activity.ZWSelectFolderActivity;

public final class ZWSelectFolderRootFragment extends Fragment {
    private ListView listView;
    private RootAdapter adapter;
    /**
     * True when the arguments carry FileType; it chooses the file or folder list fragment, the
     * activity cast in onResume and whether FileType is forwarded.
     */
    boolean fileMode = false;
    /**
     * True only when OperationType is 3; the list then has a single row and onCreate opens the
     * folder list immediately.
     */
    boolean folderOnly = false;

    /**
     * Both modes open the list at "/" with type 0 and client index -1; only the file list also
     * receives this fragment's FileType argument.
     */
    private void showFolderFragment(boolean pushBackStack) {
        FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();

        Fragment fragment;
        if (fileMode) {
            fragment = ZWSelectFileListFragment.newInstance(
                    0,
                    -1,
                    "/"
            );
            fragment.getArguments().putSerializable("FileType", getArguments().getSerializable("FileType"));
        } else {
            fragment = ZWSelectFolderListFragment.newInstance(
                    0,
                    -1,
                    "/"
            );
        }
        ft.replace(R.id.main_container, fragment, null);

        // onCreate passes false, so back does not reverse its direct jump; a row tap passes true,
        // so back returns to this list.
        if (pushBackStack) {
            ft.addToBackStack(null);
        }

        ft.commit();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        adapter = new RootAdapter();
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 opens the folder or file list and row 1 the client list; row 1 exists only
                // when folderOnly is false.
                if (position == 0) {
                    showFolderFragment(true);
                } else if (position == 1) {
                    FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
                    Fragment fragment = new ZWSelectNetClientListFragment();
                    if (fileMode) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("FileType", getArguments().getSerializable("FileType"));
                        fragment.setArguments(bundle);
                    }
                    ft.replace(R.id.main_container, fragment, null);
                    ft.addToBackStack(null);
                    ft.commit();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);
        // getArguments() can be null when the fragment was created without arguments; both checks
        // treat that as folder mode and not folder-only.
        if (getArguments() != null && getArguments().containsKey("FileType")) {
            fileMode = true;
        } else {
            fileMode = false;
        }

        if (getArguments() != null && getArguments().containsKey("OperationType")) {
            if (getArguments().getInt("OperationType") == 3) {
                folderOnly = true;
            } else {
                folderOnly = false;
            }
        } else {
            folderOnly = false;
        }

        if (folderOnly) {
            showFolderFragment(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_select_folder_list, container, false);
        listView = (ListView)result.findViewById(R.id.main_browser_listview);

        return result;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The cast follows fileMode, so FileType must be present exactly when the host is
        // ZWSelectFileActivity.
        if (fileMode) {
            ((ZWSelectFileActivity)getActivity()).updateTitle(null, null);
        } else {
            ((ZWSelectFolderActivity) getActivity()).updateSelection(null, null);
        }
    }

    private class RootAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Example: OperationType 3 gives one row (position 0); any other case gives two.
            return folderOnly ? 1 : 2;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a fresh row with no recycling, and the progress, pin title and
            // pin icon views are hidden on every row.
            View result = LayoutInflater.from(getActivity()).inflate(R.layout.layout_zw_folder_item, parent, false);

            int title = position == 0 ? R.string.zw_cloud_page_pin_title : R.string.zw_cloud_page_cloud_title;
            int icon = position == 0 ? R.drawable.star_act : R.drawable.cloud_act;

            ((TextView)result.findViewById(R.id.zw_cad_folder_title)).setText(title);
            ((ImageView)result.findViewById(R.id.zw_cad_folder_icon)).setImageResource(icon);

            result.findViewById(R.id.zw_cad_folder_progress).setVisibility(View.GONE);
            result.findViewById(R.id.zw_cad_folder_pin_title).setVisibility(View.GONE);
            result.findViewById(R.id.zw_cad_folder_pin_icon).setVisibility(View.GONE);

            return result;
        }
    }
}
