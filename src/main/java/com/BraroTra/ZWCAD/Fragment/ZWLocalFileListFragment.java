/*
 * Lists local drawing files in two stacked list views, one for the local client's folder and one
 * for the SD-card client's tree, with a button at the root that switches between them.
 * initClientAndMeta picks the side from the client type, a stored preference and saved state. It
 * then either loads local files or opens an SD-card search dialog, whose result (request code 6)
 * refreshes the adapter. The switch handler changes mCurrentListView, mClient and mMeta together.
 * getListView and getListAdapter return the visible list, so inherited code acts on whichever side
 * is shown.
 */
package com.BraroTra.ZWCAD.Fragment;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.BraroTra.ZWCAD.Client.ZWClientList;
import com.BraroTra.ZWCAD.Fragment.Dialog.ZWSearchProgressFragment;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.ZWUtility;

public class ZWLocalFileListFragment extends ZWFileListFragment {

    /**
     * The same key stores the chosen side in the instance-state bundle and in default shared
     * preferences.
     */
    private static final String sIsSdCard = "IsSdCard";

	private View mListViewModeGroup;
	private Button mListViewModeButton;
	private ListView mLocalListView;
	private ListView mSdListView;
	private ListView mCurrentListView;
	/**
	 * True when the SD-card list is the shown side. onCreateView reads it to choose which list
	 * view is visible.
	 */
	private boolean mIsSdCard = false;

    /**
     * Delegates to newInstance_2 and exposes the result as the base fragment type.
     */
    public static ZWFileListFragment newInstance(
    		int metaType,
    		int clientIndex,
    		String metaPath
    		) {
    	return newInstance_2(metaType, clientIndex, metaPath);
    }
    
	public static ZWLocalFileListFragment newInstance_2(
			int metaType,
			int clientIndex,
			String metaPath
			) {
		
        ZWLocalFileListFragment fragment = new ZWLocalFileListFragment();
        
		ZWUtility.setFrgamentArgument(fragment, metaType, clientIndex, metaPath);

        return fragment;
    }

    public void onSaveInstanceState(Bundle outState){
    	
    	super.onSaveInstanceState(outState);
    	
    	// Saved so that initClientAndMeta restores the same side after recreation, overriding the
    	// stored preference.
    	outState.putBoolean(sIsSdCard, mIsSdCard);
    }

    @Override
	public View onCreateView(
			LayoutInflater infalter,
			ViewGroup container,
			Bundle savedInstanceState
			) {

		mView = infalter.inflate(R.layout.locallist, container, false);
		
		mLocalListView = (ListView)mView.findViewById(R.id.localListView);
		mSdListView = (ListView)mView.findViewById(R.id.sdListView);
		mListViewModeGroup = mView.findViewById(R.id.listviewModeGroup);
		mListViewModeButton = (Button)mView.findViewById(R.id.listviewModeBtn);
		
		// Both lists are inflated and only one is visible. INVISIBLE keeps its layout space so the
		// two can swap in place.
		if (mIsSdCard) {
			mCurrentListView = mSdListView;
			mLocalListView.setVisibility(View.INVISIBLE);
			mSdListView.setVisibility(View.VISIBLE);
		}
		else {
			mCurrentListView = mLocalListView;
			mLocalListView.setVisibility(View.VISIBLE);
			mSdListView.setVisibility(View.INVISIBLE);
		}
		
		refreshViewModeBtn();
		
		// For client type 14 below the root, the switch group is hidden. In every other case,
		// including type 14 at "/", the button gets a click handler.
		if (mClient.getClientType() == 14
				&& !mMeta.getPath().equalsIgnoreCase("/")) {
			
			mListViewModeGroup.setVisibility(View.GONE);
		}
		else {
			
			mListViewModeButton.setOnClickListener(
					new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							// The fragment stops observing the list it is leaving before mMeta is
							// reassigned, and is added back as an observer of the new root.
							mMeta.deleteObserver(ZWLocalFileListFragment.this);
							mCurrentListView.setVisibility(View.INVISIBLE);
							if (mCurrentListView == mLocalListView) {
								mCurrentListView = mSdListView;
								mClient = ZWClientList.getInstance().getSdCardClient();

								mMeta = mClient.getRootMeta();
								// An SD root with no children triggers a fresh search; otherwise
								// the earlier results are reused.
								if (mMeta.getSubResources().size() == 0) {
									searchDwgFromSdCard();
								}
							}
							else {
								mCurrentListView = mLocalListView;
								mClient = ZWClientList.getInstance().getLocalClient();
								
								mMeta = mClient.getRootMeta();
								loadFileFromLocal();
							}
							mMeta.addObserver(ZWLocalFileListFragment.this);
							
							// The side is flipped after the client and metadata have changed.
							// commit writes the preference synchronously.
							mIsSdCard = !mIsSdCard;
							SharedPreferences.Editor editor = 
									PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
							editor.putBoolean(sIsSdCard, mIsSdCard);
							editor.commit();
							
							// Choice mode is recomputed because the SD root forces single choice.
							setListViewChoiceMode();
							getListAdapter().notifyDataSetChanged();
							getActivity().setTitle(mClient.getDescription());
							mCurrentListView.setVisibility(View.VISIBLE);
							refreshViewModeBtn();
							
	                        // The options menu is rebuilt because refresh behaves differently on
	                        // the SD side.
	                        getActivity().invalidateOptionsMenu();
						}
					});
		}
		
		initPopupMenu();
		
		return mView;
	}

    @Override
    public boolean onCreateActionMode(
    		ActionMode mode,
    		Menu menu
    		) {
    	
        super.onCreateActionMode(mode, menu);

		// Hides the switch group while an action mode is active, for type 10 or the root.
		// onDestroyActionMode shows it again under the same test.
		if (mClient.getClientType() == 10
				|| mMeta.getPath().equalsIgnoreCase("/")) {
			
        	mListViewModeGroup.setVisibility(View.GONE);
		}

        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode){
    	
    	super.onDestroyActionMode(mode);
    	
		if (mClient.getClientType() == 10 
				|| mMeta.getPath().equalsIgnoreCase("/")) {
			
        	mListViewModeGroup.setVisibility(View.VISIBLE);
		}
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
    	boolean ret = false;
    	
    	// On the SD side, refresh reruns the card search instead of the inherited refresh.
    	if (item.getItemId() == R.id.menu_refresh
    			&& mIsSdCard) {
    		
    		searchDwgFromSdCard();
    		ret = true;
    	}
    	else {
    		
    		ret = super.onOptionsItemSelected(item);
    	}
    	
		return ret;
	}

    @Override
    public void onActivityResult(
    		int requestCode,
    		int resultCode, 
    		Intent data
    		) {
    	
    	// Request code 6 is the one searchDwgFromSdCard sets on its dialog. An OK result only
    	// redraws the current list; any other result goes to the base class.
    	if (requestCode == 6
    			&& resultCode == Activity.RESULT_OK) {
    		
    		getListAdapter().notifyDataSetChanged();
    	}
    	else {
    		
    		super.onActivityResult(requestCode, resultCode, data);
    	}
    }
    
    protected void initClientAndMeta(Bundle savedInstanceState) {
    	
		mClient = ZWUtility.getClientFromFragmentArgument(this);
		mMeta = ZWUtility.getMetaData(this, mClient);
		
		// Type 10 starts on the local side and any other type on the SD side. For example, type 10
		// at "/" with the stored preference true ends on the SD side, and the next block then
		// swaps in the SD client's root.
		if (mClient.getClientType() == 10) {
			mIsSdCard = false;
		}
		else {
			
			mIsSdCard = true;
		}
		
		if (!mIsSdCard
				&& mMeta.getPath().equalsIgnoreCase("/")) {
			
			mIsSdCard = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(sIsSdCard, false);
		}
		
		if (savedInstanceState != null) {
			
			// Saved state wins over both the client type and the preference. A missing key reads
			// as false.
			mIsSdCard = savedInstanceState.getBoolean(sIsSdCard);
		}
		
		// The client is replaced with the SD-card client only at "/"; an SD subfolder keeps the
		// client from the arguments.
		if (mIsSdCard
				&& mMeta.getPath().equalsIgnoreCase("/")) {
			
			mClient = ZWClientList.getInstance().getSdCardClient();
			mMeta = mClient.getRootMeta();
		}

		if (!mIsSdCard) {
			loadFileFromLocal();
		}
		else {
			
			// The tag check prevents a second search dialog when one already exists, for example
			// after the activity is recreated.
			if (mMeta.getSubResources().size() == 0
					&& getActivity().getFragmentManager().findFragmentByTag("ZWSearchProgressFragment") == null) {
				
		    	searchDwgFromSdCard();
			}
		}
    }

	protected void initListView() {
		
		// Both lists start as multi-choice modal; setListViewChoiceMode below then adjusts only
		// the current one.
		mLocalListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		mSdListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		
		// The hidden side is bound to the other client's root metadata and the shown side to
		// mMeta, so both lists have adapters before any switch.
		if (mIsSdCard) {
			
        	DWGFileAdapter listAdapter = new DWGFileAdapter(ZWClientList.getInstance().getLocalClient().getRootMeta());
        	mLocalListView.setAdapter(listAdapter);
        	listAdapter = new DWGFileAdapter(mMeta);
        	mSdListView.setAdapter(listAdapter);
		}
		else {
			
        	DWGFileAdapter listAdapter = new DWGFileAdapter(ZWClientList.getInstance().getSdCardClient().getRootMeta());
        	mSdListView.setAdapter(listAdapter);
        	listAdapter = new DWGFileAdapter(mMeta);
        	mLocalListView.setAdapter(listAdapter);
		}
		
		setListViewChoiceMode();
    	
		mLocalListView.setMultiChoiceModeListener(this);
		mSdListView.setMultiChoiceModeListener(this);
    	
		mLocalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	        @Override
	        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	        	
	        	clickItem(arg2);
	        }
		});
		
		mSdListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	        @Override
	        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	        	
	        	clickItem(arg2);
	        }
		});
	}
	
	protected ListView getListView() {

		return mCurrentListView;
	}

	protected BaseAdapter getListAdapter() {
		
		return (BaseAdapter)mCurrentListView.getAdapter();
	}
	
	protected void tapDirectoryItem(ZWMetaData dir) {
		
		// Type 4 directories open in a new local fragment with client index -1 on the back stack,
		// so Back returns here. Other types use the inherited handling.
		if (dir.getMetaDataType() == 4){			
			
			FragmentTransaction ft = this.getFragmentManager().beginTransaction();
			ZWFileListFragment fragment = ZWLocalFileListFragment.newInstance_2(4, -1, dir.getPath());
			ft.replace(R.id.FragmentContainer, fragment, "FileListFragment");
			ft.addToBackStack(null);
			ft.commit();
		}
		else {
			
			super.tapDirectoryItem(dir);
		}
	}
	
    @Override
    protected void changeSearchState() {
    	
    	// Uses the same test as the action-mode handlers, hiding the switch group while search is
    	// active.
    	if (mClient.getClientType() == 10
    			|| mMeta.getPath().equalsIgnoreCase("/")) {
    		
            if (this.isSearchState()) {
            	
                mListViewModeGroup.setVisibility(View.GONE);
            }
            else {
            	
            	mListViewModeGroup.setVisibility(View.VISIBLE);
            }
		}
    }

	private void refreshViewModeBtn() {
		
		if (mIsSdCard) {
			mListViewModeButton.setText(R.string.ViewDefaultFolder);
		}
		else {
			mListViewModeButton.setText(R.string.ViewAllFolder);
		}
	}

	private void searchDwgFromSdCard() {

		ZWSearchProgressFragment fragment = ZWSearchProgressFragment.newInstance(mMeta.getPath());
		fragment.setTargetFragment(this, 6);
		fragment.show(this.getActivity().getFragmentManager(), "ZWSearchProgressFragment", mMeta.getPath());
	}

    @Override
    protected void setListViewChoiceMode() {

    	// Active search matches force single choice. The SD-card root is also forced to single
    	// choice below.
    	mCurrentListView.setChoiceMode(mSearchMatchMetas == null ? ListView.CHOICE_MODE_MULTIPLE_MODAL 
    			: ListView.CHOICE_MODE_SINGLE);
    	
    	if (mIsSdCard) {
    		
    		ZWMetaData rootMeta = ZWClientList.getInstance().getSdCardClient().getRootMeta();
    		if (mMeta == rootMeta) {
    			
    			mCurrentListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    		}
    	}
    }
    
    @Override
    public void dismissPopupMenu(boolean forceDismiss) {
    	
    	// Dismiss requests are ignored while the current list is in single-choice mode.
    	if (ListView.CHOICE_MODE_SINGLE != mCurrentListView.getChoiceMode()) {
    		
    		super.dismissPopupMenu(forceDismiss);
    	}
    }
}
