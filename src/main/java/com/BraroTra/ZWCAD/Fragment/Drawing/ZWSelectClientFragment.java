/*
 * Shows the client types a user can add, in a locale-dependent order taken from ClientTypes, and
 * opens ZWClientInfoFragment for the chosen type. Type 12 is refused when a client of that type
 * already exists. Type 2 first shows a hint dialog and continues only when onActivityResult gets
 * that dialog's confirmation. The list view is found in onCreateView, and the adapter and click
 * handler are attached later in onActivityCreated. The adapter and the click handler must both map
 * a row position to a type with the same isChinese flag.
 */
package com.BraroTra.ZWCAD.Fragment.Drawing;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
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
import com.ElreVan.Api.publicApi.ElreVan_Api_DialogUtility;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;
import com.BraroTra.ZWCAD.Client.ClientManager;
import com.BraroTra.ZWCAD.Client.ClientTypes;
import com.BraroTra.ZWCAD.Fragment.ZWClientInfoFragment;
import com.BraroTra.ZWCAD.R;

import app.error.ToastHelper;

public class ZWSelectClientFragment extends Fragment {
    private ListView clientListView = null;
    private ClientListAdapter clientAdapter = null;
    /**
     * Selects which ordering and count ClientTypes uses. It stays true until onActivityCreated
     * reads the locale, and it is shared by the adapter and the click handler so a tapped position
     * names the type shown in that row.
     */
    private boolean isChinese = true;

    /**
     * Request code 1120 links this dialog's positive button to onActivityResult, which then opens
     * the info page for type 2.
     */
    private void showHintDialog() {
        ElreVan_Api_DialogUtility.showNormalDialog(ZWSelectClientFragment.this,
                R.string.ID_Alert_Information, R.string.ID_HintMessage_InstructionSessionTransfer,
                R.string.ID_HintKey_ViewInstruction, R.string.zw_common_cancel, 1120, null);
    }

    /**
     * Replaces the contents of account_fragment_container and adds the change to the back stack,
     * so Back returns to this list. The slide animations play on entering and on popping.
     */
    private void showClientInfo(int clientType){
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_right, 0, R.anim.slide_out_right, 0);
        ft.replace(R.id.account_fragment_container, ZWClientInfoFragment.newInstance(-1, clientType), "ZWClientInfoFragment");
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Read before the adapter is built, since getCount and getOrder both depend on it.
        isChinese = ElreVan_Api_Utility.isZhCN();
        clientAdapter = new ClientListAdapter();
        // clientListView was assigned in onCreateView, which runs before onActivityCreated.
        clientListView.setAdapter(clientAdapter);
        clientListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Uses the same position-to-type mapping as the adapter's getView, so the tap
                // matches the row label.
                int clientType = ClientTypes.getOrder(position, isChinese);

                // only one client of type 12 may be added
                if (clientType == 12) {
                    // Scans every existing client, and the first match of type 12 shows a warning
                    // and abandons the tap.
                    for (int i = 0; i < ClientManager.getInstance().getClientCount(); i++) {
                        if (ClientManager.getInstance().getClient(i).getClientType() == 12) {
                            ToastHelper.showMessageById(R.string.ID_Warning_BDCloudError1);
                            return;
                        }
                    }
                }

                // Type 2 does not open directly. It waits for the hint dialog's result.
                if (clientType == 2) {
                    showHintDialog();
                } else {
                    showClientInfo(clientType);
                }
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only code 1120 with RESULT_OK continues. Cancelling the dialog or any other result does
        // nothing.
        if (requestCode == 1120 && resultCode == Activity.RESULT_OK) {
            int clientType = 2;
            showClientInfo(clientType);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps fields such as isChinese across configuration changes, while the views are still
        // rebuilt by onCreateView.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_select_client, container, false);

        ZWCommonActionbarCenter actionbarCenter = (ZWCommonActionbarCenter) view.findViewById(R.id.actionbar_center);
        actionbarCenter.setLeftBtnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The left button finishes the whole host activity rather than popping a back
                // stack entry.
                getActivity().finish();
            }
        });
        actionbarCenter.hideRightButton();

        clientListView = (ListView)view.findViewById(R.id.listview);

        return view;

    }

    private class ClientListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return ClientTypes.getCount(isChinese);
        }

        @Override
        public Object getItem(int position) {
            // Rows are resolved from their position through ClientTypes, so no item object is
            // exposed.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ClientItemHolder itemHolder;
            // A recycled row carries the holder that was stored in its tag when it was first
            // inflated.
            if (convertView != null) {
                itemHolder = (ClientItemHolder) convertView.getTag();
            } else {
                final LayoutInflater inflater = LayoutInflater.from(getActivity());
                convertView = inflater.inflate(R.layout.client_item, parent, false);
                itemHolder = new ClientItemHolder();
                itemHolder.icon = (ImageView)convertView.findViewById(R.id.icon);
                itemHolder.title = (TextView)convertView.findViewById(R.id.title);
                itemHolder.divider = convertView.findViewById(R.id.divider);
                convertView.setTag(itemHolder);
            }

            // Both branches set the visibility because a recycled row keeps whatever state it had
            // before. Only the top row hides its divider.
            if (position == 0) {
                itemHolder.divider.setVisibility(View.GONE);
            } else {
                itemHolder.divider.setVisibility(View.VISIBLE);
            }

            int clientType = ClientTypes.getOrder(position, isChinese);
            itemHolder.icon.setImageResource(ClientTypes.getIcon(clientType));

            // Types 4 and 12 take their titles from string resources, and every other type uses
            // ClientTypes.getName.
            if (clientType == 4) {
                itemHolder.title.setText(R.string.ID_MyPhone);
            } else if (clientType == 12) {
                itemHolder.title.setText(getResources().getString(R.string.Baidu_Cloud_Rename));
            } else {
                itemHolder.title.setText(ClientTypes.getName(clientType));
            }

            return convertView;
        }

        private class ClientItemHolder {
            public ImageView icon = null;
            public TextView title = null;
            public View divider = null;
        }
    }


}
