/*
 * Shows a fixed two-row list for the inner storage client and the outer SD card client inside a
 * pull-to-refresh swipe list with refreshing turned off. onCreateView inflates the layout and
 * captures swipeListView, and onActivityCreated then calls setupList, which needs that field.
 * Tapping a row checks that the client's root path exists and, if so, opens
 * ZWFileListWrapperFragement at "/" with the negated click position. A mode button stores IsSdCard
 * = false in the default shared preferences and swaps this fragment for
 * ZWLocalFileSlidingMenuFragment.
 */
package com.BraroTra.ZWCAD.Fragment.SlidingMenu;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.BraroTra.ZWCAD.Activity.ZWMainActivity;
import com.BraroTra.ZWCAD.Client.ClientManager;
import com.BraroTra.ZWCAD.Fragment.Drawing.ZWFileListWrapperFragement;
import com.BraroTra.ZWCAD.R;
import app.file.FileUtils;
import com.BraroTra.ZWCAD.Utilities.BitmapCache;
import app.error.ToastHelper;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.ZWPullToRefreshSwipeMenuListView;

public class ZWSdFileSlidingMenuFragment extends Fragment implements
		SlidingMenuContent {
	private View rootView;
	protected Button modeButton;
	protected View modeGroup;
	protected ZWPullToRefreshSwipeMenuListView pullRefreshList;
	protected SwipeMenuListView swipeListView;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A retained instance keeps its fields across configuration changes, but onCreateView
		// still inflates a new view each time.
		setRetainInstance(true);
		this.setHasOptionsMenu(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		ActionBar actionBar = getActivity().getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		this.getActivity().setTitle("SDCards");
		setupList();
		((ZWMainActivity) getActivity()).setSlidingMenuContentShown(true);
		((ZWMainActivity) getActivity()).setSlidingMenuContentActive(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Runs before onActivityCreated, so swipeListView is set before setupList uses it.
		rootView = inflater.inflate(R.layout.locallist, container, false);

		modeGroup = rootView.findViewById(R.id.listviewModeGroup);
		modeButton = (Button) rootView.findViewById(R.id.listviewModeBtn);

		modeGroup.setVisibility(View.VISIBLE);
		modeButton.setText(getResources().getString(R.string.ViewDefaultFolder));
		modeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Context context = ZWSdFileSlidingMenuFragment.this
						.getActivity();
				SharedPreferences settings = PreferenceManager
						.getDefaultSharedPreferences(context);
				SharedPreferences.Editor editor = settings.edit();

				// commit() writes the preference synchronously, so it is stored before the
				// fragment swap below.
				editor.putBoolean("IsSdCard", false);
				editor.commit();

				FragmentManager fm = ZWSdFileSlidingMenuFragment.this
						.getFragmentManager();
				android.app.FragmentTransaction transaction = fm
						.beginTransaction();
				Fragment f = ZWLocalFileSlidingMenuFragment.newInstance();
				transaction.replace(R.id.FragmentContainer, f,
						"SlidingMenuTag");
				// No back-stack entry is added, so Back does not return to this fragment.
				transaction.commit();
			}

		});

		pullRefreshList = (ZWPullToRefreshSwipeMenuListView) rootView
				.findViewById(R.id.pull_refresh_list);
		pullRefreshList.setScrollingWhileRefreshingEnabled(false);
		swipeListView = pullRefreshList
				.getRefreshableView();
		// DISABLED mode turns off pull gestures; the widget serves only as the swipe list's
		// container.
		pullRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		((ZWMainActivity) getActivity()).setSlidingMenuContentShown(false);
		((ZWMainActivity) getActivity()).setSlidingMenuContentActive(false);

	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Adds nothing to the menu; only the superclass behaviour runs.
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			((ZWMainActivity) getActivity()).onHomeSelected();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private ListView getListView() {
		return swipeListView;
	}

	private void setupList() {
		ListView listView = getListView();
		// Count is fixed at 2, and each getView call inflates a fresh row without reusing
		// convertView.
		listView.setAdapter(new BaseAdapter() {

			public View getView(int position, View convertView,
					ViewGroup parent) {
				LayoutInflater inflater = LayoutInflater
						.from(getActivity());
				View view = inflater.inflate(R.layout.filelistrow, parent,
						false);

				ImageView icon = (ImageView) view.findViewById(R.id.formatimg);

				icon.setImageBitmap(BitmapCache.getInstance().getBitmap(R.drawable.folder_local, "folder_local"));

				TextView filename = (TextView) view
						.findViewById(R.id.filename);

				// Row 0 is labelled with the inner storage client and row 1 with the outer SD card
				// client.
				filename.setText(position == 0 ? ClientManager.getInstance()
						.getSdCardClient().getDescription() : ClientManager.getInstance()
						.getOuterSdCardClient().getDescription());

				return view;
			}

			public Object getItem(int position) {
				return null;
			}

			public long getItemId(int position) {
				// All real rows report id 0, which is not negative, so they pass the header check
				// in the click listener.
				return 0;
			}

			public int getCount() {
				return 2;
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {
				// Negative ids belong to the pull-to-refresh header
				if (l < 0) {
					return;
				}

				// Click position 1 checks the client that getView puts at row 0, and position 2
				// the one at row 1. This matches a header row taking click position 0.
				if (i == 1) {
					String sdCardPath = ClientManager.getInstance().getSdCardClient()
							.rootLocalPath();
					// A null or missing root path shows a toast and stops, so no file list opens.
					if (sdCardPath == null || !FileUtils.fileExistAtPath(sdCardPath)) {
						ToastHelper.showMessageById(
								R.string.CannotFoundInnerStorage);
						return;
					}
				} else if (i == 2) {
					String sdCardPath = ClientManager.getInstance().getOuterSdCardClient()
							.rootLocalPath();
					if (sdCardPath == null || !FileUtils.fileExistAtPath(sdCardPath)) {
						ToastHelper.showMessageById(
								R.string.CannotFoundSdCard);
						return;
					}
				}
				FragmentManager fm = getFragmentManager();
				android.app.FragmentTransaction transaction = fm
						.beginTransaction();
				// The index is passed negated, so the two rows send -1 and -2.
				Fragment f = ZWFileListWrapperFragement.newInstance(3, -i,
						"/");
				transaction.replace(R.id.FragmentContainer, f,
						"FileListFragment");
				transaction.addToBackStack(null);
				transaction.commit();
			}
		});
	}
}
