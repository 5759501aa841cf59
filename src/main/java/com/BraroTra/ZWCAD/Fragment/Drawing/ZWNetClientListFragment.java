/*
 * Shows the network clients held by ClientManager in a RecyclerView, where rows are reordered by
 * vertical drag and a tap opens the client's info screen. The adapter and the touch callback both
 * read and change ClientManager by row position, so list order and model order must stay matched.
 * The action icon on a row opens a dialog carrying the row index, and onActivityResult removes a
 * client by index. Reordering or removal sets the host activity's result to RESULT_OK, and
 * removing the last client closes the activity.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ElreVan.Api.Fragment.ZWCommonActionbarCenter;
import com.BraroTra.ZWCAD.Client.ClientManager;
import com.BraroTra.ZWCAD.Client.ClientTypes;
import com.BraroTra.ZWCAD.Client.ZWClient;
import com.BraroTra.ZWCAD.Fragment.ZWClientInfoFragment;
import com.BraroTra.ZWCAD.R;

import app.file.DialogHelper;

public class ZWNetClientListFragment extends Fragment {
    private RecyclerView recyclerView;
    private NetClientListAdapter adapter;
    private ItemTouchHelper itemTouchHelper;

    public ZWNetClientListFragment() {
    }

    /**
     * Keeps no data of its own: count, titles and icons are fetched from ClientManager by position
     * on each call, so model changes appear only after the adapter is notified.
     */
    class NetClientListAdapter extends RecyclerView.Adapter<NetClientListAdapter.DriveViewHolder> {
        // Owning fragment, reached by the listeners declared outside this class
        final ZWNetClientListFragment fragment = ZWNetClientListFragment.this;

        public class DriveViewHolder extends RecyclerView.ViewHolder {

            public View itemView;
            public ImageView iconView;
            public TextView titleView;
            public ImageView actionView;
            public View divider;

            public DriveViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                this.iconView = itemView.findViewById(R.id.imgIcon);
                this.titleView = itemView.findViewById(R.id.txtTitle);
                this.actionView = itemView.findViewById(R.id.imgActionIcon);
                this.divider = itemView.findViewById(R.id.device_divider);
            }

        }

        public DriveViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.remote_drive_item_layout,  parent, false);
            final DriveViewHolder holder = new DriveViewHolder(view);
            // The action icon shows a neutral dialog with the client's description; its bundle
            // holds the row index under "ClientIndex", the same key onActivityResult reads.
            holder.actionView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    int position = holder.getAdapterPosition();
                    ZWClient client = ClientManager.getInstance().getClient(position);
                    Bundle bundle = new Bundle();
                    bundle.putInt("ClientIndex", position);
                    DialogHelper.showNeutralMessageDialog(ZWNetClientListFragment.this, client.getDescription(), bundle);
                }

            });
            // Row taps go to ReAuthClickListener, which reaches this adapter's fragment to open
            // the info screen.
            holder.itemView.setOnClickListener(new ReAuthClickListener(this, holder));
            return holder;
        }

        public void onBindViewHolder(DriveViewHolder holder, int position) {
            holder.titleView.setText(getClientDescription(position));
            holder.iconView.setImageResource(getClientIconRes(position));
            holder.actionView.setVisibility(View.VISIBLE);
            // Only row 0 hides its divider; rows 1, 2 and onward show theirs.
            holder.divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        }

        public int getItemCount() {
            return ClientManager.getInstance().getClientCount();
        }

        private String getClientDescription(int position) {
            ZWClient client = ClientManager.getInstance().getClient(position);
            return client.getDescription();
        }

        private int getClientIconRes(int position) {
            ZWClient client = ClientManager.getInstance().getClient(position);
            return ClientTypes.getIcon(client.getClientType());
        }
    }

    public class ItemTouchCallback extends ItemTouchHelper.Callback {

        public ItemTouchCallback(){
            super();
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

        }

        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            // Up and down drags are enabled and the swipe flags are zero, so a swipe never reaches
            // onSwiped.
            int drags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            final int swipes = 0;
            return makeMovementFlags(drags, swipes);
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
            // Positions are read from the holders at the moment of the move. Example: dragging row
            // 0 past row 1 swaps clients 0 and 1 in ClientManager, then tells the adapter that the
            // row moved, so the next bind reads the new order.
            int fromPosition = viewHolder.getAdapterPosition();
            int toPosition = target.getAdapterPosition();
            ClientManager.getInstance().swapClients(fromPosition, toPosition);
            recyclerView.getAdapter().notifyItemMoved(fromPosition, toPosition);
            // Tells the caller that the client order changed.
            getActivity().setResult(Activity.RESULT_OK);
            return true;
        }

        @Override
        public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // Rows moved during the drag are rebound on drop, so only the first row lacks a divider.
            recyclerView.getAdapter().notifyDataSetChanged();
        }

    }

    /**
     * Replaces the content of R.id.FragmentContainer in this fragment's own manager with a
     * ZWClientInfoFragment built from the position and the client type; addToBackStack lets Back
     * return to the list.
     */
    final void showClientInfo(int position) {
        ZWClient client = ClientManager.getInstance().getClient(position);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        ZWClientInfoFragment listFragment = ZWClientInfoFragment.newInstance(position, client.getClientType());
        fragmentTransaction.replace(R.id.FragmentContainer,  listFragment, "ZWClientInfoFragment");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Removing the last client finishes the activity instead of leaving an empty list. In both
        // cases the caller receives RESULT_OK.
        if ( requestCode == 1102 && resultCode == Activity.RESULT_OK ) {
            // The index comes from the returned Intent's extras under "ClientIndex" and goes
            // straight to removeClient.
            int index = data.getExtras().getInt("ClientIndex");
            ClientManager.getInstance().removeClient(index);
            getActivity().setResult(Activity.RESULT_OK);
            // The count is checked after removal: removing index 0 from a one-client list leaves
            // zero and closes the activity, while any remaining clients cause a full rebind.
            if ( ClientManager.getInstance().getClientCount() == 0 ) {
                getActivity().finish();
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes; onCreateView still runs again then and
        // builds a new adapter and touch helper.
        setRetainInstance(true);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.remote_list_fragment, container, false);
        ZWCommonActionbarCenter actionBar = (ZWCommonActionbarCenter) view.findViewById(R.id.action_bar);
        // The left action bar button closes the whole activity, not only this fragment, and the
        // right button is hidden.
        actionBar.setLeftBtnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        actionBar.hideRightButton();

        recyclerView = (RecyclerView) view.findViewById(R.id.drive_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new NetClientListAdapter();
        recyclerView.setAdapter(adapter);

        // The touch helper is attached after the adapter is set, and its callbacks reach the rows
        // through recyclerView.getAdapter(), which returns this adapter.
        itemTouchHelper =  new ItemTouchHelper(new ItemTouchCallback());
        itemTouchHelper.attachToRecyclerView(recyclerView);
        return view;
    }
}
