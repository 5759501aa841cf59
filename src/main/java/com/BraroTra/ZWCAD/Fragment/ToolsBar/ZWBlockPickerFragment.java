/*
 * Shows a sliding side panel with a grid of block definitions, taken through ZWDwgJni from either
 * the open library palette (tab 0) or the drawing itself (tab 1). BlockAdapter reads selectedTab
 * and paletteLoading on every count, name and cell request, so each change to either field is
 * followed by notifyDataSetChanged. Thumbnails come from the host activity, which must be a
 * ZWDwgViewerActivity because getActivity() is cast to it. The palette list, create-palette and
 * delete-block dialogs are opened with this fragment as target and report back through
 * onActivityResult with request codes 1, 3 and 2, which then load a palette or delete a block. A
 * sync button toggles palette syncing for the user and shows a progress overlay while the change
 * and any following sync run.
 */
package com.BraroTra.ZWCAD.Fragment.ToolsBar;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BraroTra.ZWCAD.Activity.ZWDwgViewerActivity;
import com.BraroTra.ZWCAD.CPSDK.Utilities.PaletteSyncManager;
import com.BraroTra.ZWCAD.CPSDK.Utilities.ZcPaletteManager;
import com.BraroTra.ZWCAD.Fragment.Dialog.ZWCreatePaletteFragment;
import com.BraroTra.ZWCAD.Fragment.Dialog.ZWDeleteBlockFragment;
import com.BraroTra.ZWCAD.Fragment.Dialog.ZWPalettelistFragment;
import com.BraroTra.ZWCAD.Jni.ZWDwgJni;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.DeviceUtils;
import com.BraroTra.ZWCAD.Utilities.ToastUtils;
import com.BraroTra.ZWCAD.Utilities.ZWUser;

public class ZWBlockPickerFragment extends Fragment {

	// 0 = library palette, 1 = drawing blocks
	private int selectedTab;
	/**
	 * The container handed to onCreateView; its margins are changed to move the panel on and off
	 * screen.
	 */
	private RelativeLayout panelLayout;
	private GridView blockGrid;
	private BlockAdapter blockAdapter;
	private RelativeLayout progressView;
	private TextView progressText;
	private View libraryPanel;
	private Button addPaletteButton;
	private Button syncPaletteButton;
	private TextView currentPaletteNameView;
	private Button libraryButton;
	private Button drawingButton;
	/**
	 * True while a palette opens in the background; the adapter then reports zero items, so the
	 * grid shows no cells and asks the native side for nothing during the open.
	 */
	private boolean paletteLoading;
	/**
	 * Read once in setPanelLayout and used both as the offscreen margin and as the slide distance.
	 */
	private int panelWidth;
	
	
	/**
	 * Bundle keys under which the progress overlay's visibility and text survive recreation.
	 */
	private final String visibilityKey = "PdVisibility";
	private final String textKey = "PdText";
	
	//Get the layout
	public void setPanelLayout(RelativeLayout layout)
	{
		this.panelLayout = layout;
		// The width is taken from the layout params as they are at this moment and is not re-read
		// later.
		panelWidth = panelLayout.getLayoutParams().width;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A retained fragment is kept across configuration changes and onCreate does not run again
		// for it, so the resets below happen only on first creation.
		setRetainInstance(true);
		selectedTab = 0;
		paletteLoading = false;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The container must be a RelativeLayout, otherwise this cast throws ClassCastException.
		setPanelLayout((RelativeLayout)container);
		View view = inflater.inflate(R.layout.blockpickerlayout, container, false);
		// setup grid view
		blockGrid = (GridView)view.findViewById(R.id.blockGridView);
		blockAdapter = new BlockAdapter();
		blockGrid.setAdapter(blockAdapter);
		
		progressView = (RelativeLayout)view.findViewById(R.id.progressView);
		progressText = (TextView)view.findViewById(R.id.progressText);
		
		libraryPanel = view.findViewById(R.id.LibraryPannel);
		
		addPaletteButton = (Button)view.findViewById(R.id.AddPaletteBtn);
		addPaletteButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				showCreatePalette();
			}
		});
		
		syncPaletteButton = (Button)view.findViewById(R.id.SyncPaletteBtn);
		syncPaletteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				syncPalette();
			}
		});
		// The sync button's icon starts from the user's stored sync setting.
		updateSyncButton(ZWUser.shareInstance().getSyncPaletteState());

		currentPaletteNameView = (TextView)view.findViewById(R.id.currentPaletteName);
		currentPaletteNameView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				showPaletteList();
			}
		});
		
		View paletteList = (View)view.findViewById(R.id.paletteList);
		paletteList.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				showPaletteList();
			}
		});
		
		libraryButton = (Button)view.findViewById(R.id.LibraryButton);
        libraryButton.setOnClickListener(new View.OnClickListener()
        {
                public void onClick(View v) 
                {
                        if(selectedTab != 0)
                        {
                        		selectedTab = 0;
                        		updateTabs(selectedTab);
                        }
                        
                }
        });
        drawingButton = (Button)view.findViewById(R.id.DrawingButton);
        drawingButton.setOnClickListener(new View.OnClickListener()
        {
                public void onClick(View v) 
                {
                        if(selectedTab != 1)
                        {
                        		selectedTab = 1;
                        		updateTabs(selectedTab);
                        }
                }
        });
		
		// On recreation the tab, overlay and palette name are restored without reopening the
		// palette; on first creation loadPalette opens the current palette and also sets the name
		// label.
		if (savedInstanceState != null)
		{
			selectedTab = savedInstanceState.getInt("SelectedId");
			// The int saved from getVisibility is one of the View visibility constants, so it can
			// be passed back directly.
			progressView.setVisibility(savedInstanceState.getInt(visibilityKey));
			progressText.setText(savedInstanceState.getString(textKey));
			currentPaletteNameView.setText(ZcPaletteManager.getInstance().getCurrentPaletteName());
		}
		else
		{
			loadPalette(ZcPaletteManager.getInstance().getCurrentPaletteName());
		}
		// updateTabs also refreshes the grid, so the restored or default tab's blocks are shown.
		updateTabs(selectedTab);
		slideIn();
		return view;
	}
	
	@Override
	public void onSaveInstanceState (Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("SelectedId", selectedTab);
		// Saved so a progress overlay shown during a sync stays visible after recreation.
		outState.putInt(visibilityKey, progressView.getVisibility());
		outState.putString(textKey, progressText.getText().toString());
	}
	
	/**
	 * Index 0 selects the library button and shows the palette controls; any other value selects
	 * the drawing button and hides them. The grid is refreshed because the adapter's count and
	 * names depend on selectedTab.
	 */
	private void updateTabs(int index)
	{
		 if(index == 0)
         {
                libraryButton.setSelected(true);
                drawingButton.setSelected(false);
                libraryPanel.setVisibility(View.VISIBLE);
         }
         else
         {
                libraryButton.setSelected(false);
                drawingButton.setSelected(true);
                libraryPanel.setVisibility(View.GONE);
         }
		 blockAdapter.notifyDataSetChanged();
	}

	/**
	 * Sets a right margin of minus the panel width, runs a 250 ms translation of -panelWidth along
	 * x, and when it ends clears the animation and sets the right margin back to 0, so the final
	 * position is held by the layout params rather than by the animation.
	 */
	public void slideIn()
	{
		// Before setPanelLayout has run there is nothing to move.
		if(panelLayout == null)
			return;
		
		RelativeLayout.LayoutParams relLayout1; 
		relLayout1=(RelativeLayout.LayoutParams)panelLayout.getLayoutParams(); 
		relLayout1.setMargins(0,DeviceUtils.topOffset,-panelWidth,0);
		panelLayout.setLayoutParams(relLayout1);
		// Stops any slide still in progress before this one starts.
		panelLayout.clearAnimation();
		TranslateAnimation trans = new TranslateAnimation(0,-panelWidth,0,0);  
		trans.setDuration(250);
	      trans.setAnimationListener(new TranslateAnimation.AnimationListener(){

			@Override
			public void onAnimationEnd(Animation arg0) {
				panelLayout.clearAnimation();
				RelativeLayout.LayoutParams relLayout1; 
				relLayout1=(RelativeLayout.LayoutParams)panelLayout.getLayoutParams(); 
				relLayout1.setMargins(0,DeviceUtils.topOffset,0,0);
				panelLayout.setLayoutParams(relLayout1);
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationStart(Animation arg0) {
			}
	    	  
	      });

	      panelLayout.startAnimation(trans);
	}
	
	/**
	 * Puts the panel at its on-screen margins at once, with no animation.
	 */
	public void showPanel()
	{
		panelLayout.clearAnimation();
		RelativeLayout.LayoutParams relLayout1; 
		relLayout1=(RelativeLayout.LayoutParams)panelLayout.getLayoutParams(); 
		relLayout1.setMargins(0,DeviceUtils.topOffset,0,0);
		panelLayout.setLayoutParams(relLayout1);
	}
	
	/**
	 * Mirrors slideIn: translates by +panelWidth over 250 ms and on end sets the right margin to
	 * -panelWidth. panelLayout must already be set, as this method does not check it.
	 */
	public void slideOut()
	{
		panelLayout.clearAnimation();
		TranslateAnimation trans = new TranslateAnimation(0,panelWidth,0,0);  
		
		trans.setDuration(250);
	      trans.setAnimationListener(new TranslateAnimation.AnimationListener(){

			@Override
			public void onAnimationEnd(Animation arg0) {
				panelLayout.clearAnimation();
				RelativeLayout.LayoutParams relLayout1; 
				relLayout1=(RelativeLayout.LayoutParams)panelLayout.getLayoutParams(); 
				relLayout1.setMargins(0,DeviceUtils.topOffset,-panelWidth,0);
				panelLayout.setLayoutParams(relLayout1); 
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationStart(Animation arg0) {
			}
	    	  
	      });
	      panelLayout.startAnimation(trans);
	      
	}

	// updates the preview of a block whose cell is currently visible
	public void updateBlockPreview(int position, Bitmap bitmap) {
		if (blockGrid == null) {
			return;
		}
		View child = blockGrid.getChildAt(position - blockGrid.getFirstVisiblePosition());
		if (child == null) {
			return;
		}
		BlockViewHolder viewHolder = (BlockViewHolder)child.getTag();
		if (viewHolder == null) {
			return;
		}
		viewHolder.preview.setImageBitmap(bitmap);
	}
	
	public class BlockAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Zero while a palette is loading; otherwise the native block count for the current
			// tab.
			return paletteLoading ? 0 : ZWDwgJni.getBlockDefCount(selectedTab);
		}

		@Override
		public Object getItem(int position) {
			// The name is fetched from the native side on every call, not cached here.
			return ZWDwgJni.getBlockDefNameByIndex(position, selectedTab);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BlockViewHolder viewHolder;
			// create a new view if necessary
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.blockgridview, parent, false);
				// get view parameters
				viewHolder = new BlockViewHolder();
				viewHolder.preview = (ImageView)convertView.findViewById(R.id.blockPreview);
				viewHolder.name = (TextView)convertView.findViewById(R.id.blockName);
				convertView.setTag(viewHolder);
				// The listeners are attached only when a cell is inflated, so they read the
				// position from the holder at tap time, since a recycled cell may show a different
				// item by then.
				convertView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						int index = ((BlockViewHolder)v.getTag()).position;
						// Checked against the current count because the list may have changed
						// since the cell was bound; a valid index opens the delete dialog, which
						// answers with request code 2.
						if ((index >= 0) && (index < blockAdapter.getCount())) {
							ZWDeleteBlockFragment fragment = ZWDeleteBlockFragment.newInstance(index);
							fragment.setTargetFragment(ZWBlockPickerFragment.this, 2);
							fragment.show(getFragmentManager(), null);
						}
						return true;
					}
				});
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int index = ((BlockViewHolder)v.getTag()).position;
						// Tab 0 selects the block from the current palette, tab 1 a block defined
						// in the drawing.
						if (selectedTab == 0) {
							ZWDwgJni.selectPaletteBlock(index, ZcPaletteManager.getInstance().getCurrentPalette());
						} else if (selectedTab == 1) {
							ZWDwgJni.selectBlock(index);
						}
					}
				});
			} else {
				viewHolder = (BlockViewHolder)convertView.getTag();
			}
			viewHolder.name.setText((String)getItem(position));
			viewHolder.preview.setImageBitmap(((ZWDwgViewerActivity)getActivity()).getThumbnail(position, selectedTab));
			// Stored so the tap listeners and updateBlockPreview know which item this recycled
			// cell currently shows.
			viewHolder.position = position;
			// Only library palette blocks can be long-pressed, so the delete dialog is offered
			// only on tab 0.
			convertView.setLongClickable((selectedTab == 0 ? true : false));
			convertView.setClickable(true);
			return convertView;
		}

	}

	private class BlockViewHolder {
		ImageView preview;
		TextView name;
		int position;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {	//Palette list
			if (resultCode == Activity.RESULT_OK) {
				// With RESULT_OK each dialog is expected to return an Intent carrying its extras.
				Bundle extras = data.getExtras();
				int index = extras.getInt("selectPaletteIndex");
				loadPalette(ZcPaletteManager.getInstance().getPaletteName(index));
			}
		} else if (requestCode == 2) { //Delete block
			if (resultCode == Activity.RESULT_OK) {
				Bundle extras = data.getExtras();
				int index = extras.getInt("deleteBlockIndex");
				deleteBlock(index);
			}
		} else if (requestCode == 3) { //Create palette
			if (resultCode == Activity.RESULT_OK) {
				Bundle extras = data.getExtras();
				final String paletteName = extras.getString("paletteName");
				String localFilePath = extras.getString("localFilePath");
				// The message is built here on the UI thread, before the asynchronous create call.
				final String paletteCreatedMessage = String.format(getString(R.string.PaletteCreated), paletteName);

				ZcPaletteManager.getInstance().createPalette(paletteName, localFilePath, new ZcPaletteManager.BlockCreateCallback() {
					@Override
					public void onComplete(boolean result) {
						if (result) {
							ToastUtils.showToast(paletteCreatedMessage);
							// loadPalette also shows the new palette's name in the label.
							loadPalette(paletteName);
						} else {
							ToastUtils.showToast(R.string.CreatePaletteFailed);
						}
					}
				});
			}
		}
	}

	private void loadPalette(String paletteName) {
		currentPaletteNameView.setText(paletteName);
		// A null or empty name closes the native palette and refreshes the grid at once, with no
		// background work.
		if (paletteName == null || paletteName.compareToIgnoreCase("") == 0) {
			ZWDwgJni.closePalette();
			blockAdapter.notifyDataSetChanged();
		} else {
			// onPreExecute runs on the UI thread: it sets the loading flag, clears the activity's
			// thumbnail cache and empties the grid. doInBackground opens the palette off the UI
			// thread, and onPostExecute or onCancelled clears the flag and refreshes so the grid
			// reads the new native counts.
			AsyncTask<String, Void, String> loadPalette = new AsyncTask<String, Void, String>() {
				@Override
				protected void onPreExecute() {
					paletteLoading = true;
					((ZWDwgViewerActivity)getActivity()).clearThumbnailCache();
					blockAdapter.notifyDataSetChanged();
				}

				@Override
				protected String doInBackground(String... params) {
					ZcPaletteManager.getInstance().openPalette(params[0]);
					return null;
				}

				protected void onPostExecute(String result) {
					paletteLoading = false;
					blockAdapter.notifyDataSetChanged();
				}
				
				protected void onCancelled() {
					paletteLoading = false;
					blockAdapter.notifyDataSetChanged();
				}
			};
			loadPalette.execute(paletteName);
		}
	}
	
	private void showPaletteList() {
		ZWPalettelistFragment fragment = ZWPalettelistFragment.newInstance(true);
		fragment.setTargetFragment(this, 1);
		fragment.show(getFragmentManager(), null);
	}
	
	private void deleteBlock(final int index) {
		// The name is read before the delete call, so the message can name the block that is about
		// to be removed.
		String blockName = ZcPaletteManager.getInstance().getBlockName(index);
		final String deletedMessage = String.format(getString(R.string.BlockDeleted), blockName);
		ZcPaletteManager.getInstance().deleteBlock(index, new ZcPaletteManager.BlockCreateCallback() {
			@Override
			public void onComplete(boolean result) {
				if (result) {
					ToastUtils.showToast(deletedMessage);
					((ZWDwgViewerActivity)getActivity()).clearThumbnailCache();
					blockAdapter.notifyDataSetChanged();
				} else {
					ToastUtils.showToast(R.string.DeleteBlockFailed);
				}
			}
		});
	}

	private void showCreatePalette() {
		ZWCreatePaletteFragment fragment = new ZWCreatePaletteFragment();
		fragment.setTargetFragment(this, 3);
		fragment.show(getFragmentManager(), null);
	}

	/**
	 * Shows the overlay, asks ZWUser to toggle syncing and hides the overlay when it answers. On
	 * success the button icon and a toast reflect the new state, and if syncing is now on, the
	 * overlay returns with the syncing text until PaletteSyncManager reports back, after which the
	 * palette list is refreshed. On failure only an error toast is shown and the button is left as
	 * it was.
	 */
	private void syncPalette() {
		showProgress();
		final String syncingText = getResources().getString(R.string.Syncing);
		ZWUser.shareInstance().changeSyncPalette(new ZWUser.SyncCallback() {
			@Override
			public void onResult(boolean result, boolean sync) {
				hideProgress();
				if (result) {
					updateSyncButton(sync);
					ToastUtils.showToast(sync ? R.string.PaletteSyncEnabled : R.string.PaletteSyncDisabled);
					if (sync) {
						// showProgress clears the text, so setProgressText has to come after it.
						showProgress();
						setProgressText(syncingText);
						PaletteSyncManager.getInstance().startSync(new PaletteSyncManager.PaletteSyncListener() {
							@Override
							public void onSync() {
								hideProgress();
								ZcPaletteManager.getInstance().refreshPalettes();
							}
						});
					}
				} else {
					ToastUtils.showToast(R.string.UnhandledException);
				}
			}
		});
	}

	private void updateSyncButton(boolean enabled) {
		syncPaletteButton.setBackgroundResource(enabled ? R.drawable.sync_palette_on : R.drawable.sync_palette_off);
	}

	/**
	 * Each time the overlay is shown its text is reset to empty.
	 */
	public void showProgress() {
		progressView.setVisibility(View.VISIBLE);
		progressText.setText("");
	}
	public void hideProgress() {
		// INVISIBLE hides the overlay but keeps its space in the layout.
		progressView.setVisibility(View.INVISIBLE);
	}
	public void setProgressText(String text) {
		progressText.setText(text);
	}

}
