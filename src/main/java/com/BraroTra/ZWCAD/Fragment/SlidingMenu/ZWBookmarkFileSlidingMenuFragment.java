/*
 * Shows the bookmarked drawings as a searchable swipe list inside the main activity, and lets the
 * user open, share, unbookmark or delete each one. FileAdapter reads rows from MetaDataManager's
 * bookmark list, or from filteredItems while the search field has focus. The search listeners fill
 * that list, and update() keeps it and the visible rows in step with notices from the manager,
 * which this fragment observes from onCreateView until onDestroyView. Row taps reach openFile,
 * sometimes after a download confirmation, and swipe-menu buttons reach openLocalFile, the
 * client's unBookmark, or confirmDelete. Download and delete tasks are held in pendingTask, and
 * onResume cancels whichever is still held.
 */
package com.BraroTra.ZWCAD.Fragment.SlidingMenu;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.BraroTra.ZWCAD.Activity.ProgressHelper;
import com.ElreVan.Api.Activity.ZWDwgViewerActivity;
import com.BraroTra.ZWCAD.Activity.ZWMainActivity;
import com.BraroTra.ZWCAD.Client.ZWClient;
import com.BraroTra.ZWCAD.Client.Operation.BackgroundTask;
import com.BraroTra.ZWCAD.Client.Operation.ClientDownloadTask;
import com.BraroTra.ZWCAD.Client.Operation.DeleteTask;
import com.BraroTra.ZWCAD.Fragment.Dialog.ZWConfirmDoSomethingFragment;
import com.BraroTra.ZWCAD.Meta.MetaUpdateNotice;
import com.BraroTra.ZWCAD.Meta.MetaAddedNotice;
import com.BraroTra.ZWCAD.Meta.MetaRemovedNotice;
import com.BraroTra.ZWCAD.Meta.MetaDataManager;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.DeviceUtils;
import com.BraroTra.ZWCAD.Utilities.OAuthError;
import com.BraroTra.ZWCAD.Utilities.StringUtils;
import app.error.ToastHelper;
import com.BraroTra.ZWCAD.ZWApplication;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.baoyz.swipemenulistview.d;
import com.baoyz.swipemenulistview.e;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.ZWPullToRefreshSwipeMenuListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

public final class ZWBookmarkFileSlidingMenuFragment extends Fragment implements SlidingMenuContent, Observer
{
	private View rootView;
	private SwipeMenuListView listView;
	private FileAdapter adapter;
	private SearchView searchView;
	/**
	 * Null means no search is in progress and the adapter reads the bookmark list directly. A
	 * non-null list, even an empty one, is the set of rows shown while searching.
	 */
	private ArrayList<ZWMetaData> filteredItems;
	private boolean searchActive = false;
	/**
	 * The download started by openFile or the delete started by confirmDelete. Each task's
	 * callbacks set this back to null, so a non-null value in onResume means the task has not
	 * reported back yet.
	 */
	private BackgroundTask pendingTask;
	/**
	 * Adapter index of the last tapped row, kept so onActivityResult can open it once the download
	 * prompt is confirmed. -1 means no row has been tapped yet.
	 */
	private int pendingPosition = -1;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        // Retaining the instance keeps filteredItems across a configuration change, which is what
        // lets onCreateOptionsMenu reopen the search field afterwards.
        setRetainInstance(true);
	    setHasOptionsMenu(true);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

        getActivity().setTitle(R.string.StarDrawings);

		ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null)
        {
        	actionBar.setDisplayHomeAsUpEnabled(true);
        }
		
		((ZWMainActivity) getActivity()).setSlidingEnabled(true);
		((ZWMainActivity) getActivity()).setSubPageMode(true);
		
        // Runs here rather than in onCreateView's caller because listView is only assigned once
        // onCreateView has inflated the layout.
        setupListView();
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
        rootView = inflater.inflate(R.layout.locallist, container, false);
		ZWPullToRefreshSwipeMenuListView t = (ZWPullToRefreshSwipeMenuListView)rootView.findViewById(R.id.pull_refresh_list);
        // Pull-to-refresh is switched off, so the wrapper only supplies the inner swipe list.
        t.setMode(PullToRefreshBase.Mode.DISABLED);
        listView = t.getRefreshableView();
		// Paired with deleteObserver in onDestroyView, so update() runs only while this view
		// exists.
		MetaDataManager.getInstance().addObserver(this);
		return rootView;
	}
	
	@Override
	public void onDestroyView()
	{
		MetaDataManager.getInstance().deleteObserver(this);
		super.onDestroyView();
		((ZWMainActivity) getActivity()).setSlidingEnabled(false);
		((ZWMainActivity) getActivity()).setSubPageMode(false);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Returning to this screen, for example from the viewer that openFile starts right after
		// launching a download, cancels any task still running and hides the progress indicator.
		if (pendingTask != null)
		{
			pendingTask.cancel();
			endTask();
			pendingTask = null;
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.filelistview, menu);
        searchView = (SearchView)menu.findItem(R.id.menu_search).getActionView();
		styleSearchView(searchView);
        MenuItem menuItem = menu.findItem(R.id.menu_refresh);
        // Refresh, add-folder, new-file and the service group are hidden, so search is the only
        // action this screen keeps from the shared file-list menu.
        menuItem.setVisible(false);
		menuItem = menu.findItem(R.id.menu_add_folder);
		menuItem.setVisible(false);
		menuItem = menu.findItem(R.id.menu_new_file);
		menuItem.setVisible(false);
		menu.setGroupVisible(R.id.service_group, false);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
		{
			@Override
			public boolean onQueryTextChange(String newText)
			{
				// Typing only filters while the field has focus; before the first focus
				// filteredItems is null and the text is ignored.
				if (filteredItems != null)
				{
					filteredItems.clear();
					// Matching is a case-insensitive substring test on the file name, using the
					// default locale. For example, the query "PLAN" keeps any bookmark whose name
					// contains "plan". The results keep the bookmark list's order, and an empty
					// query restores every bookmark.
					if (!newText.isEmpty())
					{
						for (ZWMetaData md : MetaDataManager.getInstance().getBookmarkList())
						{
							String name = StringUtils.getFileName(md.getName());
							if (name.toLowerCase(Locale.getDefault()).contains(newText.toLowerCase(Locale.getDefault())))
							{
								filteredItems.add(md);
							}
						}
					}
					else
					{
						filteredItems.addAll(MetaDataManager.getInstance().getBookmarkList());
					}
					getAdapter().notifyDataSetChanged();
				}
				
				return true;
			}
			
			@Override
			public boolean onQueryTextSubmit(String query)
			{
				hideKeyboard();
				return true;
			}
		});
		
		searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				// Gaining focus starts a search with a copy of the whole bookmark list. Losing
				// focus drops the copy, clears the query and collapses the field, so the adapter
				// falls back to the full list.
				if (hasFocus && filteredItems == null)
				{
					filteredItems = new ArrayList<ZWMetaData>();
					filteredItems.addAll(MetaDataManager.getInstance().getBookmarkList());
					getAdapter().notifyDataSetChanged();
					searchActive = true;
				}
				else if ( ! hasFocus && filteredItems != null)
				{
					filteredItems = null;
					getAdapter().notifyDataSetChanged();
					searchView.setQuery("", false);
					searchView.setIconified(true);
					searchActive = false;
				}
			}
		});
		
		// After a retained-instance recreation the filter survives, so the field is expanded and
		// focused again to match the filtered rows still on screen.
		if (filteredItems != null)
		{
			searchView.setIconifiedByDefault(true);
			searchView.setIconified(false);
			searchView.requestFocusFromTouch();
		}
	}
	
	// Swaps the search icon and hides the close button through reflection on SearchView's private fields
	private void styleSearchView(SearchView searchView)
	{
		// Both fields are read in one try block, so if the first field is missing the close button
		// is left as it is. Either failure is only logged and the default look stays.
		try
		{
			Field searchField = SearchView.class.getDeclaredField("mSearchButton");
			boolean oldValue = searchField.isAccessible();
			searchField.setAccessible(true);
			ImageView searchButton = (ImageView)searchField.get(searchView);
			searchButton.setImageResource(R.drawable.ic_menu_search);
			// The previous accessibility flag is put back after each read.
			searchField.setAccessible(oldValue);
			
			searchField = SearchView.class.getDeclaredField("mCloseButton");
			oldValue = searchField.isAccessible();
			searchField.setAccessible(true);
			ImageView closeButton = (ImageView)searchField.get(searchView);
			closeButton.setVisibility(View.INVISIBLE);
			searchField.setAccessible(oldValue);
		}
		catch (NoSuchFieldException e)
		{
            Log.e("SearchView", e.getMessage());
        }
		catch (IllegalAccessException e)
		{
            Log.e("SearchView", e.getMessage());
        }
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
			{
				// While searching, the first Up press only clears focus, which ends the search
				// through the focus listener. A second press navigates up.
				if (searchActive)
				{
					searchView.clearFocus();
				}
				else
				{
					hideKeyboard();
					((ZWMainActivity) getActivity()).navigateUp();
				}
				return true;
			}

			default:
			{
				return super.onOptionsItemSelected(item);
			}
		}
	}

	@Override
	public void update(Observable observable, Object data)
	{
		// A changed item is rebound in place when its row is on screen. The child index is the
		// row's index minus the first visible position, plus one: with idx 7 and first visible 5,
		// child 3 is read. If that child is missing or of another type, nothing is rebound here.
		if (data instanceof ZWMetaData)
		{
			ArrayList<ZWMetaData> dataSource = (filteredItems != null) ? filteredItems : MetaDataManager.getInstance().getBookmarkList();
			ZWMetaData changedItem = (ZWMetaData)data;
			int idx = dataSource.indexOf(changedItem);
			if (idx != -1)
			{
				View view = getListView().getChildAt(idx - getListView().getFirstVisiblePosition() + 1);
				if (view != null && view instanceof e)
				{
					View content = ((e) view).getContentView();
					if (content != null)
					{
						bindRow((ViewHolder)content.getTag(), changedItem);
					}
				}
			}
		}
		else if (data instanceof MetaUpdateNotice)
		{
			// Only the thumbnail is refreshed. Items without a client are skipped.
			ZWMetaData reference = ((MetaUpdateNotice)data).metaData;
			ZWClient client = reference.getClient();
			if (client == null)
			{
				return;
			}
			ArrayList<ZWMetaData> dataSource = (filteredItems != null) ? filteredItems : MetaDataManager.getInstance().getBookmarkList();
			int idx = dataSource.indexOf(reference);
			if (idx != -1)
			{
				View view = getListView().getChildAt(idx - getListView().getFirstVisiblePosition() + 1);
				if (view != null && view instanceof e)
				{
					View content = ((e) view).getContentView();
					if (content != null)
					{
						ViewHolder holder = (ViewHolder)content.getTag();
						holder.thumbnail.setImageBitmap(client.thumbImageWithMeta(reference));
					}
				}
			}
		}
		else if (data instanceof MetaAddedNotice)
		{
			// Outside a search the adapter already reads the manager's list, so only the notify is
			// needed. During a search, an added item joins the filter only if it matches the
			// current query, and the filter is then re-sorted by name.
			if (searchActive && filteredItems != null)
			{
				ZWMetaData reference =  ((MetaAddedNotice)data).metaData;
				String query = searchView.getQuery().toString();
				if (query.isEmpty() || StringUtils.getFileName(reference.getName()).toLowerCase(Locale.getDefault()).contains(query.toLowerCase(Locale.getDefault())))
				{
					filteredItems.add(reference);
					Collections.sort(filteredItems, nameComparator);
				}
			}
			getAdapter().notifyDataSetChanged();
		}
		else if (data instanceof MetaRemovedNotice)
		{
			if (searchActive && filteredItems != null)
			{
				ZWMetaData reference =  ((MetaRemovedNotice)data).metaData;
				// A null reference rebuilds the filter from the full bookmark list with the same
				// test as typing. Otherwise just that item is dropped.
				if (reference == null)
				{
					String query = searchView.getQuery().toString();
					filteredItems.clear();
					if ( ! query.isEmpty())
					{
						for (ZWMetaData md : MetaDataManager.getInstance().getBookmarkList())
						{
							String name = StringUtils.getFileName(md.getName());
							if (name.toLowerCase(Locale.getDefault()).contains(query.toLowerCase(Locale.getDefault())))
							{
								filteredItems.add(md);
							}
						}
					}
					else
					{
						filteredItems.addAll(MetaDataManager.getInstance().getBookmarkList());
					}
				}
				else if (filteredItems.contains(reference))
				{
					filteredItems.remove(reference);
					Collections.sort(filteredItems, nameComparator);
				}
			}
			getAdapter().notifyDataSetChanged();
		}
	}
	
	protected d createMenuItem(int color, int iconResId)
	{
    	// Every item gets the given colour and icon. The value passed to b is 90 dp on tablets and
    	// 50 dp elsewhere, while c always gets 90 dp.
    	d item = new d(getActivity());
        item.a(new ColorDrawable(color));
        if (DeviceUtils.isTablet())
        {
            item.b(DeviceUtils.dipToPx(90));
        }
        else
        {
            item.b(DeviceUtils.dipToPx(50));
        }
        item.c(DeviceUtils.dipToPx(90));
        item.a(iconResId);
        return item;
	}
	
	protected com.baoyz.swipemenulistview.c createMenuCreator()
	{
    	return new com.baoyz.swipemenulistview.c()
        {
			@Override
			public void a(com.baoyz.swipemenulistview.a menu)
			{
				d item;
				// Three buttons in the same colour, in the order share, bookmark, delete. Their
				// ids 0, 1 and 2 are the ids switched on below and in the click listener in
				// setupListView.
				item = createMenuItem(Color.rgb(0xE5, 0x18, 0x5E), R.drawable.fileoperation_share);
				menu.a(item);
				item = createMenuItem(Color.rgb(0xE5, 0x18, 0x5E), R.drawable.fileoperation_bookmark);
				menu.a(item);
				item = createMenuItem(Color.rgb(0xE5, 0x18, 0x5E), R.drawable.fileoperation_delete);
				menu.a(item);
			}
			
			@Override
			public int a(e menu, int index, View v)
			{
				int id = v.getId();
				ZWMetaData item = (ZWMetaData)getAdapter().getItem(index);
    			boolean hidden = false;
    			// Share (0) is hidden unless the item is downloaded, not latest, or has no sync
    			// state. Bookmark (1) is hidden once the item is no longer bookmarked. Delete (2)
    			// always shows for sort modes 0 and 3, and for other modes only while a network is
    			// connected. Any other id is hidden.
    			switch(id)
				{
					case 0:
					{
						if (item.getSyncState() != ZWMetaData.ZWSyncType.SynDownloaded
								&& item.getSyncState() != ZWMetaData.ZWSyncType.SynNotLatest
								&& item.getSyncState() != ZWMetaData.ZWSyncType.SynNone)
						{
							hidden = true;
						}
						break;
					}
					case 1:
					{
						if ( ! item.isBookmarked())
						{
							hidden = true;
						}
						break;
					}
					case 2:
					{
						if (item.getSortMode() == 0 || item.getSortMode() == 3)
						{
							break;
						}
						else if ( ! DeviceUtils.isNetworkConnected())
						{
							hidden = true;
						}
						break;
					}
					default:
					{
						hidden = true;
						break;
					}
				}
				// Returns 8 for a hidden button and 0 otherwise.
				return hidden ? 8 : 0;
			}
		};
    }

	protected void setupListView()
	{
		SwipeMenuListView listView = getListView();
        adapter = new FileAdapter();
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        
        listView.setMenuCreator(createMenuCreator());

        listView.setOnMenuItemClickListener(new SwipeMenuListView.a()
        {
            @Override
            public boolean a(int position, com.baoyz.swipemenulistview.a menu, View v)
            {
                if (v == null)
                {
                	return false;
                }
                // Positions past the current row count are ignored, since the source list may have
                // shrunk after the menu opened.
                if (position < adapter.getCount())
                {
                	ZWMetaData item = (ZWMetaData)adapter.getItem(position);
                	// Called before the action runs, on the list itself.
                	getListView().a();
                	switch (v.getId())
                	{
                	case 0:
                	{
                		openLocalFile(item);
                		break;
                	}
                    case 1:
                    {
                        ZWClient client = item.getClient();
                        if (client != null)
                        {
                            // Items without a client are left bookmarked.
                            client.unBookmark(item);
                        }
                    	break;
                    }
                    case 2:
                    {
                        confirmDelete(item);
                    	break;
                    }
                    default:
                    {
                    	break;
                    }
                	}
               }
                return false;
            }
        });

        listView.setOnSwipeListener(new SwipeMenuListView.b()
        {
        	boolean wasSlidingEnabled = false;
        	
            @Override
            public void a(int position)
            {
            	// Sliding is turned off while a row is swiped so the gesture is not taken by the
            	// sliding menu. The state saved here is restored in b, so it stays off afterwards
            	// if it was already off.
            	wasSlidingEnabled = ((ZWMainActivity)getActivity()).isSlidingEnabled();
                ((ZWMainActivity)getActivity()).setSlidingEnabled(false);
            }
            @Override
            public void b(int position)
            {
                ((ZWMainActivity)getActivity()).setSlidingEnabled(wasSlidingEnabled);
            }
        });
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
    		@Override
    		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    		{
    			// The id, not the position, is used as the adapter index because getItemId returns
    			// the adapter position. Negative ids are ignored.
    			if (id < 0)
    			{
    				return;
    			}
    			
    			pendingPosition = (int)id;
    			ZWMetaData meta = (ZWMetaData)getAdapter().getItem(pendingPosition);
    			// The download prompt appears only for type 5 (cloud) files with no local copy, on a
    			// non-Wi-Fi connection, and only until the user chooses not to be reminded.
    			// Request code 101 is matched in onActivityResult.
    			if (meta.getSortMode() == 5
					&& meta.getSyncState() != ZWMetaData.ZWSyncType.SynDownloaded
					&& meta.getSyncState() != ZWMetaData.ZWSyncType.SynNotLatest
					&& DeviceUtils.isNetworkConnected() && ! DeviceUtils.isWifiConnected()
					&& ! ZWConfirmDoSomethingFragment.doNotRemind)
    			{
					ZWConfirmDoSomethingFragment.showConfirm(ZWBookmarkFileSlidingMenuFragment.this,
							ZWConfirmDoSomethingFragment.ConfirmType.DOWNLOAD, 101);
    			}
    			else
    			{
                    openFile(pendingPosition);
    			}
    		}
    	});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled confirmation or any other request leaves pendingPosition unused.
		if (requestCode == 101 && resultCode == Activity.RESULT_OK)
		{
			if (pendingPosition >= 0)
            {
				openFile(pendingPosition);
            }
		}
	}
	
	private void openFile(int pendingPosition)
	{
		hideKeyboard();

    	// pendingPosition is read against the current source list, filtered or full, as it stands
    	// when this runs.
    	ZWMetaData item = (ZWMetaData)getAdapter().getItem(pendingPosition);
    	ZWClient dataPicker = item.getClient();
    	if (dataPicker == null)
		{
			return;
		}
    	ZWApplication application = (ZWApplication)getActivity().getApplicationContext();
		if (item.getSortMode() == 5)
    	{
			// Offline, a type 5 (cloud) file can open only if a local copy exists.
			if ( ! DeviceUtils.isNetworkConnected() && item.getSyncState() != ZWMetaData.ZWSyncType.SynDownloaded
					&& item.getSyncState() != ZWMetaData.ZWSyncType.SynNotLatest)
			{
				ToastHelper.showToast(R.string.NoConnection);
				return;
			}
			// Anything not fully downloaded, including an out-of-date copy, starts a non-blocking
			// download. The viewer below is still launched at once rather than after the download
			// finishes.
			if (item.getSyncState() != ZWMetaData.ZWSyncType.SynDownloaded)
			{
				pendingTask = new ClientDownloadTask();
				pendingTask.setClient(dataPicker);
				pendingTask.setMetaData(item);
				pendingTask.setBlocking(false);
				pendingTask.startWithCallback(new BackgroundTask.TaskCallback()
				{
					@Override
					public void onSuccess()
					{
						pendingTask = null;
					}
					@Override
					public void onFailure(OAuthError error)
					{
						pendingTask = null;
					}
				});
			}
		}
		// Sort modes other than 5 skip the network and download steps and open directly.
		application.setCurrentFile(dataPicker, item);
        startActivity(new Intent(getActivity(), ZWDwgViewerActivity.class));
	}
	
	private void hideKeyboard()
	{
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
		// Without a focused view there is no window token to pass, so nothing is hidden.
		if (getActivity().getWindow().getCurrentFocus() != null)
		{
			imm.hideSoftInputFromWindow(getActivity().getWindow().getCurrentFocus().getWindowToken(), 0);
		}
	}

	private BaseAdapter getAdapter()
	{
		return adapter;
	}

	private SwipeMenuListView getListView()
	{
		return listView;
	}

	private void bindRow(ViewHolder vh, ZWMetaData data)
	{
		ZWClient dataPicker = data.getClient();
		if (dataPicker == null)
		{
			vh.thumbnail.setImageBitmap(null);
			vh.nameText.setText(StringUtils.getFileName(data.getName()));
			vh.sizeText.setText(data.getSizeText());
		}
		else
		{
			vh.thumbnail.setImageBitmap(dataPicker.thumbImageWithMeta(data));
			String currentPath = dataPicker.localizedPath(data);
			vh.nameText.setText(StringUtils.getFileName(currentPath));
			currentPath = data.getSizeText() + "\n" + dataPicker.getDescription() + currentPath;
			vh.sizeText.setText(currentPath);
		}
	}

	private void openLocalFile(ZWMetaData item)
	{
		// Sharing is refused with a toast when no network is connected, even though the file path
		// is local.
		if ( ! DeviceUtils.isNetworkConnected())
		{
			ToastHelper.showToast(R.string.OffineExecuteError);
			return;
		}
		ZWClient dataPicker = item.getClient();
		if (dataPicker == null)
		{
			return;
		}
		// The shared path is the client's local root joined with the item's name.
		String currentPath = StringUtils.appendPath(dataPicker.rootLocalPath(), item.getName());
		DeviceUtils.shareFile(getActivity(), currentPath);
	}

	private void confirmDelete(final ZWMetaData data)
	{
		DialogInterface.OnClickListener OnClickListener = new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
            	// The progress indicator is shown before the client check, so the null branch must
            	// end it again.
            	beginTask();

				final ZWClient dataPicker = data.getClient();
				if (dataPicker == null)
				{
					endTask();
					return;
				}
				pendingTask = new DeleteTask();
				pendingTask.setClient(dataPicker);
				pendingTask.setMetaData(data);
				pendingTask.setBlocking(true);
				pendingTask.startWithCallback(new BackgroundTask.TaskCallback()
				{
					@Override
					public void onSuccess()
					{
						endTask();
						pendingTask = null;
						// Only after a successful delete is the item detached from its parent and
						// its local file removed. A failure just clears the indicator and the
						// task.
						data.getParent().removeChild(data);
						dataPicker.deleteLocalFile(data);
					}
					@Override
					public void onFailure(OAuthError error)
					{
						endTask();
						pendingTask = null;
					}
				});
            }
        };
        new AlertDialog.Builder(getActivity())
        	.setTitle(StringUtils.getFileName(data.getName()))
        	.setPositiveButton(R.string.Delete, OnClickListener)
        	.setNegativeButton(R.string.Cancel, null).show();
	}
	
	/**
	 * Orders by file name, ignoring case. Used to re-sort filteredItems after a search-time add or
	 * remove.
	 */
	private static Comparator<ZWMetaData> nameComparator = new Comparator<ZWMetaData>()
	{
		@Override
		public int compare(ZWMetaData object1, ZWMetaData object2)
		{
			return StringUtils.getFileName(object1.getName()).compareToIgnoreCase(StringUtils.getFileName(object2.getName()));
		}
	};
	
	private class FileAdapter extends BaseAdapter
	{
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
        	ViewHolder vh;
            // Rows are reused through the ViewHolder stored in the tag, and the checkbox is hidden
            // once when a row is first inflated.
            if (convertView == null)
            {
    	        convertView = LayoutInflater.from(getActivity()).inflate(R.layout.filelistrow, parent, false);
    	        convertView.findViewById(R.id.fileCheckBox).setVisibility(View.GONE);
    	        vh = new ViewHolder();
    	        vh.thumbnail = (ImageView)convertView.findViewById(R.id.formatimg);
    	        vh.nameText = (TextView)convertView.findViewById(R.id.filename);
    	        vh.sizeText = (TextView)convertView.findViewById(R.id.size);
    	        convertView.setTag(vh);
            }
            else
            {
            	vh = (ViewHolder)convertView.getTag();
            }

            bindRow(vh, (ZWMetaData)getItem(position));

            return convertView;
        }
        
        @Override
        public int getCount()
        {
            // Count and items come from filteredItems while a search is active, and from the
            // manager's bookmark list otherwise.
            return (filteredItems != null) ? filteredItems.size() : MetaDataManager.getInstance().getBookmarkList().size();
        }
        
        @Override
        public Object getItem(int position)
        {
            return (filteredItems != null) ? filteredItems.get(position) : MetaDataManager.getInstance().getBookmarkList().get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Returning the position is what lets onItemClick treat the id as an adapter index.
            return position;
        }
	}
	
	private class ViewHolder
	{
		ImageView thumbnail;
        TextView nameText;
		TextView sizeText;
	}

	public boolean isSearchActive()
	{
		return searchActive;
	}

	/**
	 * Requires onCreateOptionsMenu to have assigned searchView. Clearing focus ends the search
	 * through the focus listener.
	 */
	public void clearSearchFocus()
	{
		searchView.clearFocus();
	}
	
	private void beginTask()
	{
		// The indicator is shown on whichever activity the holder reports when the runnable runs,
		// not on this fragment's own activity reference.
		ZWMainActivity.activityHolder.post(new Runnable()
		{
			public void run()
			{
				ProgressHelper.showProgress(ZWMainActivity.activityHolder.getActivity());
			}
		});
	}
	private void endTask()
	{
		// Posted the same way as beginTask, so a hide queued after a show runs after it.
		ZWMainActivity.activityHolder.post(new Runnable()
		{
			public void run()
			{
				ProgressHelper.hideProgress(ZWMainActivity.activityHolder.getActivity());
			}
		});
	}

}
