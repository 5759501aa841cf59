/*
 * Shows the first level of the picker: a local section with one entry and, when any client exists,
 * a cloud section listing each client from ClientManager. Tapping the local entry or a client
 * pushes ZWSelectImageListFragment at "/" with the file type this fragment was created with;
 * section headers do nothing. Rows run header, local entry, header, then clients, with headerCount
 * marking the cloud header's position.
 */
package com.BraroTra.ZWCAD.Fragment;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.BraroTra.ZWCAD.Client.ClientManager;
import com.BraroTra.ZWCAD.Client.ClientTypes;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.ZWFileTypeManager;
import com.BraroTra.ZWCAD.Utilities.ClientNames;
import com.BraroTra.ZWCAD.Utilities.DeviceUtils;

public class ZWSelectImageRootFragment extends ListFragment {
    private ZWFileTypeManager.FileType fileType;
    /**
     * Position of the cloud header. It is also the row count when there are no clients, and client
     * rows start at headerCount + 1.
     */
    private int headerCount = 2;

    public static ZWSelectImageRootFragment newInstance(ZWFileTypeManager.FileType fileType) {
        ZWSelectImageRootFragment fragment = new ZWSelectImageRootFragment();

        Bundle args = new Bundle();
        args.putSerializable("FileType", fileType);
        fragment.setArguments(args);

        return fragment;
    }

    private class RootListAdapter
            extends BaseAdapter {
        @Override
        public int getCount() {
            // With no clients, only the local header and the local entry are shown, so the cloud
            // header is left out too.
            if(ClientManager.getInstance().getClientCount() == 0) {
                return headerCount;
            }
            else {
                // Example: three clients give 2 + 1 + 3 = 6 rows, with positions 3 to 5 holding
                // clients 0 to 2.
                return headerCount + 1 + ClientManager.getInstance().getClientCount();
            }
        }

        @Override
        public Object getItem(int i) {
            if(i <= headerCount) {
                if(0 == i) {
                    return ClientNames.localSectionTitle();
                }
                else if(1 == i) {
                    return ClientTypes.getName(101);
                }
                else if(i == headerCount) {
                    return ClientNames.cloudSectionTitle();
                }
            }
            // Position i maps to client i - headerCount - 1; for i = 5 that is client 2.
            return ClientManager.getInstance().getClient(i - headerCount - 1).getDescription();
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Row 1 uses the fixed code 101 for the local entry, and client rows use their client's
         * type code; section rows never reach here.
         */
        private int iconFor(int i) {
            if(1 == i) {
                return ClientTypes.getIcon(101);
            }
            return ClientTypes.getIcon(ClientManager.getInstance().getClient(i - headerCount - 1).getClientType());
        }

        @Override
        public View getView(int i, View reusable, ViewGroup viewGroup) {
            View view;

            if((0 == i) || (headerCount == i)) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                view = inflater.inflate(R.layout.rootsectionitem, null);
            }
            else {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                view = inflater.inflate(R.layout.rootlistrow, null);

                ImageView imageView = (ImageView) view.findViewById(R.id.cloudfolder_icon);

                imageView.setBackgroundResource(iconFor(i));
            }

            // Every row, section or entry, takes its label from getItem, which returns a String
            // for each position.
            String text = (String) getItem(i);
            TextView textView = (TextView) view.findViewById(R.id.cloudfolder_text);
            textView.setText(text);

            return view;
        }
    }

    private RootListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retained so that fileType survives a configuration change without onCreate running
        // again.
        setRetainInstance(true);

        fileType = (ZWFileTypeManager.FileType)
                getArguments().getSerializable("FileType");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        adapter = new RootListAdapter();
        ListView listview = getListView();
        setListAdapter(adapter);

        ActionBar bar = getActivity().getActionBar();

        if(null != bar) {
            // Up is turned off on this list, while the list fragments it opens turn it on.
            bar.setDisplayHomeAsUpEnabled(false);
        }

        getActivity().setTitle(R.string.SelectFolder);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps at position 0 and at headerCount match neither branch, so they do nothing.
                if(1 == position) {
                    FragmentTransaction ft = getFragmentManager().beginTransaction();

                    ZWSelectImageListFragment frag =
                            ZWSelectImageListFragment.newInstance(0,
                                    -1, "/");

                    frag.getArguments().putSerializable("FileType", fileType);

                    ft.replace(R.id.FragmentContainer, frag, null);
                    ft.addToBackStack(null);

                    ft.commit();
                }
                else if(position > headerCount) {
                    // Client rows open only when DeviceUtils.canBrowseClients allows it; otherwise
                    // the tap is ignored.
                    if(DeviceUtils.canBrowseClients()) {
                        // Same mapping as getItem: with headerCount 2, position 4 opens client 1.
                        final int clientIndex = position - headerCount - 1;

                        FragmentTransaction ft = getFragmentManager().beginTransaction();

                        ZWSelectImageListFragment frag =
                                ZWSelectImageListFragment.newInstance(5,
                                        clientIndex, "/");

                        // Set before the commit so that the new fragment's onCreate finds it in
                        // its arguments.
                        frag.getArguments().putSerializable("FileType", fileType);

                        ft.replace(R.id.FragmentContainer, frag);
                        ft.addToBackStack(null);

                        ft.commit();
                    }
                }
            }
        });
    }
}
