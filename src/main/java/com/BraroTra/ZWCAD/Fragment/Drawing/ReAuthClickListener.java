/*
 * Handles a tap on a client row in the network client list. With a network connection, a client
 * flagged for re-authorization first goes through an OpenFileOperation, whose success opens the
 * info screen through ReAuthCallback; any other client opens it at once. Without a connection the
 * info screen still opens, and a toast follows.
 */
package com.BraroTra.ZWCAD.Fragment.Drawing;

import android.view.View;

import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;
import com.BraroTra.ZWCAD.Activity.ZWClientActivity;
import com.BraroTra.ZWCAD.Client.ClientManager;
import com.BraroTra.ZWCAD.Client.ZWClient;
import com.BraroTra.ZWCAD.R;

import app.error.ToastHelper;

import app.fileops.OpenFileOperation;

class ReAuthClickListener implements View.OnClickListener {

    final ZWNetClientListFragment.NetClientListAdapter adapter;
    final ZWNetClientListFragment.NetClientListAdapter.DriveViewHolder holder;

    ReAuthClickListener(ZWNetClientListFragment.NetClientListAdapter adapter, ZWNetClientListFragment.NetClientListAdapter.DriveViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // Position is read at tap time, not when the listener was made, because the holder is
        // reused for other rows and rows can be dragged to new places.
        int position = holder.getAdapterPosition();
        final ZWClient client = ClientManager.getInstance().getClient(position);
        boolean isNetworkAvailable = ElreVan_Api_Utility.checkNetWorkAvailable();
        if ( isNetworkAvailable ) {
            if (client.needReOAuth()) {
                // Re-authorize the client first, then show its info
                OpenFileOperation reAuthOpt = new OpenFileOperation();
                reAuthOpt.setSourceClient(client);
                reAuthOpt.setHost(ZWClientActivity.clientHandler);
                reAuthOpt.setShowErrors(true);
                reAuthOpt.start(new ReAuthCallback(this, position));

            } else {
                adapter.fragment.showClientInfo(position);
            }
        } else {
            adapter.fragment.showClientInfo(position);
            ToastHelper.showMessageById(R.string.str_network_unavaivable);
        }
    }
}
