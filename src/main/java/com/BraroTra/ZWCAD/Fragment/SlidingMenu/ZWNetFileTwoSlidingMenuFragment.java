/*
 * Lists the cloud storage clients held by ClientManager as sliding-menu rows, plus one extra last
 * row that opens ZWSelectClientFragment to add a service. Tapping a client row opens
 * ZWFileListWrapperFragement at "/" for that client's index. When online and the client reports
 * needReOAuth, an interactive ReAuthTask runs first and the file list opens only from its success
 * callback. Long-pressing a client row gives edit, delete and move actions that change
 * ClientManager directly and then refresh the adapter. The adapter keeps no copy of the clients
 * and reads ClientManager on every call, so list positions and ClientManager indexes stay the
 * same.
 */
package com.BraroTra.ZWCAD.Fragment.SlidingMenu;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.BraroTra.ZWCAD.Activity.ZWMainActivity;
import com.BraroTra.ZWCAD.Client.ZWClient;
import com.BraroTra.ZWCAD.Client.ClientManager;
import com.BraroTra.ZWCAD.Client.Task.BackgroundTask;
import com.BraroTra.ZWCAD.Client.Task.ReAuthTask;
import com.BraroTra.ZWCAD.Client.ClientTypes;
import com.BraroTra.ZWCAD.Fragment.ZWClientInfoFragment;
import com.BraroTra.ZWCAD.Fragment.Drawing.ZWFileListWrapperFragement;
import com.BraroTra.ZWCAD.Fragment.ZWSelectClientFragment;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.OAuthError;
import com.BraroTra.ZWCAD.Utilities.ClientNames;
import app.error.ToastHelper;
import com.BraroTra.ZWCAD.Utilities.DeviceUtils;

public final class ZWNetFileTwoSlidingMenuFragment extends ListFragment implements
		SlidingMenuContent {
	/**
	 * Context-menu item ids, used both when the menu is built and when the chosen item is
	 * dispatched, so each must stay distinct.
	 */
	private final int editId = 1;
	private final int deleteId = 2;
	private final int moveUpId = 3;
	private final int moveDownId = 4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	/**
	 * Created in onActivityCreated; the context-menu handlers read it, so they rely on that step
	 * having run.
	 */
	private ClientListAdapter adapter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ActionBar actionBar = getActivity().getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		((ZWMainActivity) getActivity()).setSlidingMenuContentShown(true);
		((ZWMainActivity) getActivity()).setSlidingMenuContentActive(true);
		this.getActivity().setTitle(R.string.CloudDrawings);
		adapter = new ClientListAdapter();
		setListAdapter(adapter);
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view,
					final int i, long l) {

				// The last row opens the "add service" screen
				if (i == adapter.getCount() - 1) {
					// Adding to the back stack lets Back return to this client list.
					FragmentManager fm = getFragmentManager();
					android.app.FragmentTransaction transtaction = fm
							.beginTransaction();
					transtaction
							.replace(R.id.FragmentContainer,
									new ZWSelectClientFragment());
					transtaction.addToBackStack(null);
					transtaction.commit();
				} else {
					// The add row is always last, so any other position i is also a valid
					// ClientManager index.
					ZWClient client = ClientManager.getInstance()
							.getClient(i);
					// When offline the file list is still opened without any re-auth, and a
					// NoConnection toast is shown.
					if (DeviceUtils.isNetworkConnected()) {
						if (client.needReOAuth()) {
							// Navigation waits for the re-auth result. The transaction is built
							// from activityHolder's activity rather than this fragment's
							// getActivity().
							ReAuthTask task = new ReAuthTask();
							task.setClient(client);
							task.setActivityHolder(ZWMainActivity.activityHolder);
							task.setInteractive(true);
							task.start(new BackgroundTask.Callback() {

								@Override
								public void onSuccess() {
									ZWMainActivity.activityHolder.post(new Runnable() {

										@Override
										public void run() {
											FragmentManager fm = ZWMainActivity.activityHolder
													.getActivity().getFragmentManager();
											android.app.FragmentTransaction fmtran = fm
													.beginTransaction();
											Fragment f = ZWFileListWrapperFragement
													.newInstance(5, i, "/");
											fmtran.replace(R.id.FragmentContainer, f, "FileListFragment");
											fmtran.addToBackStack(null);
											fmtran.commit();
										}
									});
								}

								// No navigation happens here, so the user stays on this list.
								@Override
								public void onFailure(OAuthError error) {
								}

							});
							// Without this return the code below would open the file list at once,
							// before re-auth has finished.
							return;
						}

						// The client needs no re-auth, so its file list opens directly.
						FragmentManager fm = ZWMainActivity.activityHolder.getActivity()
								.getFragmentManager();
						android.app.FragmentTransaction fmtran = fm
								.beginTransaction();
						Fragment f = ZWFileListWrapperFragement.newInstance(5, i, "/");
						fmtran.replace(R.id.FragmentContainer, f, "FileListFragment");
						fmtran.addToBackStack(null);
						fmtran.commit();
					} else {
						FragmentManager fm = getFragmentManager();
						android.app.FragmentTransaction fmtran = fm
								.beginTransaction();
						Fragment f = ZWFileListWrapperFragement.newInstance(5, i, "/");
						fmtran.replace(R.id.FragmentContainer, f, "FileListFragment");
						fmtran.addToBackStack(null);
						fmtran.commit();
						ToastHelper.showMessageById(
								R.string.NoConnection);
					}
				}
				

			}
		});
		registerForContextMenu(getListView());
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position;
		// The add-service row gets no context menu.
		if (position == adapter.getCount() - 1)
			return;
		menu.setHeaderTitle((String) adapter.getItem(info.position));

		menu.add(0, editId, 0, getResources().getString(R.string.Edit));

		menu.add(0, deleteId, 1, getResources().getString(R.string.Delete));
		// A count above 2 means at least two clients. For example, with 3 clients the count is 4:
		// position 0 gets only Move Down, position 2 (count - 2) only Move Up, and position 1
		// both. A single client gets no move items.
		if (adapter.getCount() > 2) {
			if (position == 0) {
				menu.add(0, moveDownId, 3,
						getResources().getString(R.string.MoveDown));
			} else if (position == adapter.getCount() - 2) {
				menu.add(0, moveUpId, 3,
						getResources().getString(R.string.MoveUp));
			} else {
				menu.add(0, moveUpId, 3,
						getResources().getString(R.string.MoveUp));
				menu.add(0, moveDownId, 4,
						getResources().getString(R.string.MoveDown));
			}
		}

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int selectedItemId = item.getItemId();
		int position = info.position;
		// Same guard as in menu creation, so the add row never reaches ClientManager with an
		// out-of-range index.
		if (position == adapter.getCount() - 1)
			return false;
		if (selectedItemId == editId) {
			ZWClient client = ClientManager.getInstance()
					.getClient(position);
			FragmentManager fm = getFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			// The edit screen gets the client's index and type, not the client object.
			ZWClientInfoFragment fragment = ZWClientInfoFragment.newInstance(
					position, client.getClientType());
			transaction.replace(R.id.FragmentContainer, fragment,
					"ZWClientInfoFragment");
			transaction.addToBackStack(null);
			transaction.commit();
			return true;
		} else if (selectedItemId == deleteId) {
			// Removing shifts the later clients down one index; notifyDataSetChanged makes the
			// adapter recount from ClientManager.
			ClientManager.getInstance().removeClient(position);
			adapter.notifyDataSetChanged();
			return true;
		} else if (selectedItemId == moveUpId) {
			// Move Up is only offered for position > 0, so position - 1 is a valid index.
			ClientManager.getInstance().swapClients(position,
					position - 1);
			adapter.notifyDataSetChanged();
		} else if (selectedItemId == moveDownId) {
			// Move Down is only offered below count - 2, so position + 1 is still a client and not
			// the add row.
			ClientManager.getInstance().swapClients(position,
					position + 1);
			adapter.notifyDataSetChanged();
		}
		return false;
	}

	@Override
	public void onDestroyView() {
		// Clears the sliding-menu flags that onActivityCreated set.
		super.onDestroyView();
		((ZWMainActivity) getActivity()).setSlidingMenuContentShown(false);
		((ZWMainActivity) getActivity()).setSlidingMenuContentActive(false);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action bar home button, enabled in onActivityCreated, is handed to the activity.
		case android.R.id.home:
			((ZWMainActivity) getActivity()).onHomeSelected();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private class ClientListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The extra one is the add-service row; with zero clients only that row shows (count
			// 1).
			return ClientManager.getInstance().getClientCount() + 1;
		}

		@Override
		public Object getItem(int position) {
			// Rows carry no item object; labels and icons are looked up by position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * The add row uses a fixed drawable; client rows use the icon that ClientTypes maps to the
		 * client's type.
		 */
		private int getIconForIndex(int position) {
			if (position == getCount() - 1)
				return R.drawable.add_service;
			return ClientTypes.getIcon(ClientManager.getInstance()
					.getClient(position).getClientType());
		}

		private String getLabelForIndex(int position) {
			if (position == getCount() - 1) {
				return ClientNames.getAddServiceTitle();
			}
			return ClientManager.getInstance().getClient(position)
					.getDescription();
		}

		private class ViewHolder {
			public ImageView icon;
			public TextView label;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			ViewHolder holder = null;
			// Every row uses the same layout, so a recycled view's tagged holder fits any
			// position.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.rootlistrow, parent,
						false);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.cloudfolder_icon);
				holder.label = (TextView) convertView
						.findViewById(R.id.cloudfolder_text);
				convertView.setTag(holder);
			}
			// The icon is set as the view background, not as the image content.
			holder.icon.setBackgroundResource(getIconForIndex(position));
			holder.label.setText(getLabelForIndex(position));
			return convertView;
		}

	}
}
