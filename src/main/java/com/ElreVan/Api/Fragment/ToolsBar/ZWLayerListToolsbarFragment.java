/*
 * Shows the drawing's layers in a swipeable list inside a toolbar panel and passes each row action
 * to the native ZWDwgJni layer calls. The constructor and refreshLayers load the layer list and
 * count from native code. LayerAdapter's getView inflates each row once, and bindRow fills it by
 * opening the layer and reading its color, name, state and permission flags. Taps, list clicks and
 * swipe-menu items hand their work to checkPremiumFeatureAndRun, and dialog results return through
 * onActivityResult, which branches on the request code. The fast-view flag and canEditLayerList
 * together decide which controls a row shows and which itemActionMode its taps use.
 */
package com.ElreVan.Api.Fragment.ToolsBar;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ElreVan.Api.Activity.ZWDwgViewerActivity;
import com.ElreVan.Api.Fragment.Dialog.ZWLayerNameErrorFragment;
import com.ElreVan.Api.Jni.ZWDwgJni;
import com.ElreVan.Api.R;
import com.ElreVan.Api.View.ZWImageButton;
import com.ElreVan.Api.View.ZWLayerColorButton;
import com.ElreVan.Api.publicApi.ElreVan_Api_CollectInfo2;
import com.ElreVan.Api.publicApi.ElreVan_Api_DialogUtility;
import com.ElreVan.Api.publicApi.ElreVan_Api_User;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;
import com.baoyz.swipemenulistview.SwipeContentView;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import app.error.ToastHelper;
import tips.ActionTipHelper;

import swipemenu.SwipeActionMenu;
import swipemenu.SwipeActionMenuCreator;
import swipemenu.SwipeActionItem;
import swipemenu.SwipeItemView;

/**
 * Beyond the RowHolder flags, no layer data is kept on the Java side; each bind queries ZWDwgJni
 * again, so the list shows fresh values after refreshLayers or notifyDataSetChanged.
 */
public final class ZWLayerListToolsbarFragment extends ZWToolsbarFragment {
	static final public int layerListContainerId = R.id.layerListContainer;
	
	private SwipeMenuListView layerList;
	private LayerAdapter layerAdapter;
	/**
	 * Index of the native current layer. bindRow selects the row with this index unless fast view
	 * is on, and highlightLayer overwrites it even when that row is off screen.
	 */
	private int currentLayerIndex;
	/**
	 * When true, no row is drawn as selected, the add-layer box, the more button and every swipe
	 * menu item are hidden, and swipe callbacks return at once.
	 */
	private boolean fastViewEnabled;
	/**
	 * Read once in onCreateView. When set, a plain list click toggles visibility even if the list
	 * is not editable, and bindRow never picks mode 2.
	 */
	private boolean dwfFile;
	/* What a tap on a row's color button or layer name does.
	 * 0 - The color button changes the layer color, the name hides/shows the layer
	 * 1 - Both hide/show the layer
	 * 2 - Both make the layer the current layer
	 * */
	private int itemActionMode = 0;
	/**
	 * Bundle key that carries the layer index to and from the name and current-layer dialogs. The
	 * value -1 marks a new layer, so onActivityResult treats any index below zero as create rather
	 * than rename.
	 */
	static public String layerIndexKey = "LayerIndex";
	/**
	 * Row whose more button is hidden after a swipe or a more-button tap, or -1 when there is
	 * none. The swipe listener's a() returns true only while this is not -1.
	 */
	private int swipedPosition = -1;
	/**
	 * Cached native layer count used by getCount and computeMaxHeight. It is refreshed only in the
	 * constructor and in refreshLayers.
	 */
	private int layerCount;
	/**
	 * Its parent view group is shown or hidden, not the button itself.
	 */
	private View addLayerButton;
	
	/**
	 * Loads the native layer list before any view exists, so layerCount, and with it getCount, is
	 * set from the first adapter call.
	 */
	public ZWLayerListToolsbarFragment() {
		ZWDwgJni.fillLayerList();
		layerCount = ZWDwgJni.getLayerNum();
	}
	
	private void setLoading(boolean loading) {
	}
	
	/**
	 * Logs one analytics event under "layer", with the action string stored as data1.
	 */
	private void logLayerAction(String action) {
		HashMap<String, String> dic = new HashMap<String, String>();
		dic.put("data1", action);
		ElreVan_Api_CollectInfo2.logEvent(ElreVan_Api_CollectInfo2.sFuncResult, "layer", dic);
	}

	/**
	 * getItem returns null. The item id equals the position, and the list's item-click handler
	 * uses that id directly as the layer index.
	 */
	private class LayerAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return layerCount;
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
			// Recycled rows already carry a RowHolder and touch listeners, so only newly inflated
			// rows get them. bindRow runs on every call because the row's contents and click
			// listener depend on the position.
			SwipeContentView view = (SwipeContentView)convertView;
			if (view == null) {
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				view = (SwipeContentView)inflater.inflate(R.layout.layerlistrow, parent, false);
				RowHolder holder = new RowHolder();
				holder.bgView = view.findViewById(R.id.LayerBgView);
				holder.colorButton = (ZWLayerColorButton)view.findViewById(R.id.LayerColorBtn);
				holder.stateButton = (ZWImageButton)view.findViewById(R.id.LayerStateBtn);
				holder.nameText = (TextView)view.findViewById(R.id.LayerNameText);
				holder.moreButton = (ZWImageButton)view.findViewById(R.id.MoreOperateBtn);
				
				// Each of the four children gets its own listener, and each one reports the
				// touched child to the row through setTouchItem.
				RowTouchListener stateTouchListener = new RowTouchListener(view);
				holder.stateButton.setOnTouchListener(stateTouchListener);
				RowTouchListener nameTouchListener = new RowTouchListener(view);
				holder.nameText.setOnTouchListener(nameTouchListener);
				RowTouchListener colorTouchListener = new RowTouchListener(view);
				holder.colorButton.setOnTouchListener(colorTouchListener);
				RowTouchListener moreTouchListener = new RowTouchListener(view);
				holder.moreButton.setOnTouchListener(moreTouchListener);
				
				view.setTag(holder);
			}
			
			bindRow(view, position);
			return view;
		}
	}
	
	/**
	 * Per-row cache of child views plus the permission flags read from native code at bind time.
	 * The mode-2 and switch handlers check canSetCurrent, and the swipe menu's visibility check
	 * reads canRename and canDelete.
	 */
	private class RowHolder {
		public View bgView;
		public ZWLayerColorButton colorButton;
		public ZWImageButton stateButton;
		public TextView nameText;
		public ZWImageButton moreButton;
		public boolean canRename;
		public boolean canDelete;
		public boolean canSetCurrent;
		public boolean visible = true;
	}
	
	/**
	 * Holds the row weakly, so once the row has been collected the touch is ignored.
	 */
	private class RowTouchListener implements View.OnTouchListener {
		WeakReference<SwipeContentView> viewRef;
		
		public RowTouchListener(SwipeContentView view) {
			viewRef = new WeakReference<SwipeContentView>(view);
		}
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (viewRef.get() == null) {
				return false;
			}
			
			viewRef.get().setTouchItem(v);
			// Returning false leaves the touch unconsumed, so the child's own touch handling still
			// runs.
			return false;
		}
	}
	
	/**
	 * Created in bindRow with that row's layer index. a(v) branches on the id of the view it
	 * receives and on the fragment-wide itemActionMode.
	 */
	private class RowClickListener implements SwipeContentView.b_2 {
		WeakReference<SwipeContentView> viewRef;
		private int layerIndex;
		
		public RowClickListener(SwipeContentView view, int i) {
			viewRef = new WeakReference<SwipeContentView>(view);
			layerIndex = i;
		}

		@Override
		public void a(View v) {
			if (v == null) {
				return;
			}
			// The index is copied into a final local so the deferred Runnables below act on the
			// layer this row was bound to.
			final int viewId = v.getId();
			final int index = layerIndex;
			// Color button: mode 0 changes the layer color, mode 1 toggles visibility, and mode 2
			// makes the layer current after checking the row's canSetCurrent flag.
			if (viewId == R.id.LayerColorBtn) {
				v.playSoundEffect(SoundEffectConstants.CLICK);
				
				if (itemActionMode == 0) {
					ElreVan_Api_User.shareInstance().checkPremiumFeatureAndRun(getActivity(), "LayerTools_ChangeColor", new Runnable() {
						@Override
						public void run() {
							// Looks up the fragment by its tag when the Runnable runs, instead of
							// using this instance. If nothing is registered under that tag, the
							// action is dropped.
							ZWDwgViewerActivity activity = (ZWDwgViewerActivity) ZWDwgViewerActivity.activityHolder.getActivity();
							ZWLayerListToolsbarFragment fragment = (ZWLayerListToolsbarFragment) activity.getFragmentManager().findFragmentByTag("LayerListToolsbar");
							if (fragment == null) {
								return;
							}
							fragment.logLayerAction("color");
							ZWDwgJni.changeLayerColorByIndex(index);
						}
					});
				} else if (itemActionMode == 1) {
					ElreVan_Api_User.shareInstance().checkPremiumFeatureAndRun(getActivity(), "LayerTools_hide_show", new Runnable() {
						@Override
						public void run() {
							ZWDwgViewerActivity activity = (ZWDwgViewerActivity) ZWDwgViewerActivity.activityHolder.getActivity();
							ZWLayerListToolsbarFragment fragment = (ZWLayerListToolsbarFragment) activity.getFragmentManager().findFragmentByTag("LayerListToolsbar");
							if (fragment == null) {
								return;
							}
							fragment.setLoading(false);
							fragment.logLayerAction("hide_show");
							ZWDwgJni.changeLayerStateByIndex(index);
						}
					});
				} else if (itemActionMode == 2) {
					// The holder is read before the deferred run, so the permission flag comes
					// from the row as it is bound now.
					final RowHolder tag = (RowHolder)viewRef.get().getTag();
					ElreVan_Api_User.shareInstance().checkPremiumFeatureAndRun(getActivity(), "LayerTools_SwitchCLayer", new Runnable() {
						@Override
						public void run() {
							if (!tag.canSetCurrent) {
								ToastHelper.showMessageById(R.string.CannotSetAsCurrentLayer);
								return;
							}
							ZWDwgViewerActivity activity = (ZWDwgViewerActivity) ZWDwgViewerActivity.activityHolder.getActivity();
							ZWLayerListToolsbarFragment fragment = (ZWLayerListToolsbarFragment) activity.getFragmentManager().findFragmentByTag("LayerListToolsbar");
							if (fragment == null) {
								return;
							}
							fragment.switchLayer(index);
						}
					});
				}
			} else if (viewId == R.id.LayerStateBtn) {
				// The state button toggles visibility whatever itemActionMode is.
				v.playSoundEffect(SoundEffectConstants.CLICK);
				ElreVan_Api_CollectInfo2.logClickEvent("dwg_layers_hiden");
				ElreVan_Api_User.shareInstance().checkPremiumFeatureAndRun(getActivity(), "LayerTools_hide_show", new Runnable() {
					@Override
					public void run() {
						ZWDwgViewerActivity activity = (ZWDwgViewerActivity) ZWDwgViewerActivity.activityHolder.getActivity();
						ZWLayerListToolsbarFragment fragment = (ZWLayerListToolsbarFragment) activity.getFragmentManager().findFragmentByTag("LayerListToolsbar");
						if (fragment == null) {
							return;
						}
						fragment.setLoading(false);
						fragment.logLayerAction("hide_show");
						ZWDwgJni.changeLayerStateByIndex(index);
					}
				});
			} else if (viewId == R.id.LayerNameText) {
				v.playSoundEffect(SoundEffectConstants.CLICK);
				// Name text: modes 0 and 1 toggle visibility, and mode 2 switches the current
				// layer.
				if (itemActionMode == 0 || itemActionMode == 1) {
					ElreVan_Api_User.shareInstance().checkPremiumFeatureAndRun(getActivity(), "LayerTools_hide_show", new Runnable() {
						@Override
						public void run() {
							ZWDwgViewerActivity activity = (ZWDwgViewerActivity) ZWDwgViewerActivity.activityHolder.getActivity();
							ZWLayerListToolsbarFragment fragment = (ZWLayerListToolsbarFragment) activity.getFragmentManager().findFragmentByTag("LayerListToolsbar");
							if (fragment == null) {
								return;
							}
							fragment.setLoading(false);
							fragment.logLayerAction("hide_show");
							ZWDwgJni.changeLayerStateByIndex(index);
						}
					});
				} else if (itemActionMode == 2) {
					final RowHolder tag = (RowHolder)viewRef.get().getTag();
					ElreVan_Api_User.shareInstance().checkPremiumFeatureAndRun(getActivity(), "LayerTools_SwitchCLayer", new Runnable() {
						@Override
						public void run() {
							if (!tag.canSetCurrent) {
								ToastHelper.showMessageById(R.string.CannotSetAsCurrentLayer);
								return;
							}
							ZWDwgViewerActivity activity = (ZWDwgViewerActivity) ZWDwgViewerActivity.activityHolder.getActivity();
							ZWLayerListToolsbarFragment fragment = (ZWLayerListToolsbarFragment) activity.getFragmentManager().findFragmentByTag("LayerListToolsbar");
							if (fragment == null) {
								return;
							}
							fragment.switchLayer(index);
						}
					});
				}
			} else if (viewId == R.id.MoreOperateBtn) {
				// Marks this row in swipedPosition and hides its more button, the same bookkeeping
				// the swipe listener does. The next swipe callback then shows the button again and
				// clears the mark.
				layerList.g(layerIndex);
				swipedPosition = layerIndex;
				RowHolder holder = (RowHolder)viewRef.get().getTag();
				holder.moreButton.setVisibility(View.GONE);
			}
		}
		
	}
	
	/**
	 * Makes the layer current natively. If the pick-first selection is not empty, the toolbar
	 * listener is then told to select bar 0.
	 */
	private void switchLayer(int index) {
		logLayerAction("switch");
		ZWDwgJni.changeCLayerByIndex(index);
		if (!ZWDwgJni.isPickFistEmpty()) {
			toolsbarListener.selectBar(0);
		}
	}
	
	/**
	 * Opens the name dialog with an empty default and index -1, so onActivityResult treats the
	 * result as a create request.
	 */
	private void showNewLayerDialog() {
		Bundle args = new Bundle();
		args.putInt(layerIndexKey, -1);
		ElreVan_Api_DialogUtility.showInputLayerNameDialog(getActivity(), "", args);
	}
	
	/**
	 * openLayer must come first, because the color, name, state and permission queries that follow
	 * take no index and read the opened layer.
	 */
	private void bindRow(SwipeContentView view, int layerIndex) {
		RowHolder holder = (RowHolder)view.getTag();
		ZWDwgJni.openLayer(layerIndex);
		long colorValue = ZWDwgJni.getLayerColor();
		// The color is packed one byte per channel from the low byte up. For 0x336699 this gives
		// color 0x99 (153), color2 0x66 (102) and color3 0x33 (51), which go to setColor in that
		// order.
		int color = (int) colorValue & 0xFF;
		int color2 = (int) (colorValue & 0xFF00) >> 8;
		int color3 = (int) (colorValue & 0xFF0000) >> 16;
		holder.colorButton.setColor(color, color2, color3);
		holder.nameText.setText(ZWDwgJni.getLayerName());
		
		Resources res = getResources();
		// A true state is drawn with the not-visible icon and stored as visible = false. Both the
		// normal and the highlight image are set, so pressing the button does not change its icon.
		if (ZWDwgJni.getLayerState()) {
			holder.stateButton.setHighlightImage(res.getDrawable(R.drawable.icon_edit_layers_unvisible));
			holder.stateButton.setNormalImage(res.getDrawable(R.drawable.icon_edit_layers_unvisible));
			holder.visible = false;
		} else {
			holder.stateButton.setHighlightImage(res.getDrawable(R.drawable.icon_edit_layers_visible));
			holder.stateButton.setNormalImage(res.getDrawable(R.drawable.icon_edit_layers_visible));
			holder.visible = true;
		}
		
		if (layerIndex == currentLayerIndex && !fastViewEnabled) {
			setRowSelected(holder, true);
		} else {
			setRowSelected(holder, false);
		}
		
		holder.canRename = ZWDwgJni.canRenameLayer();
		holder.canDelete = ZWDwgJni.canDeleteLayer();
		holder.canSetCurrent = ZWDwgJni.canSetCLayer();
		
		// A new click listener is made on every bind because recycled rows move between layer
		// indices.
		RowClickListener clickListener = new RowClickListener(view, layerIndex);
		view.setOnSwipeContentItemClickListener(clickListener);
		
		// itemActionMode is one fragment-wide field rewritten on every bind, so the mode set by
		// the last bound row governs taps on all rows. Mode 0 is used when the list is editable
		// and fast view is off. Mode 2 is used, with the state button hidden, when the list is not
		// editable, the file is not DWF and fast view is off. Otherwise mode 1 is used.
		if (ZWDwgJni.canEditLayerList() && !fastViewEnabled) {
			holder.stateButton.setVisibility(View.VISIBLE);
			itemActionMode = 0;
		} else if (!dwfFile && !fastViewEnabled) {
			itemActionMode = 2;
			holder.stateButton.setVisibility(View.GONE);
		} else {
			itemActionMode = 1;
			holder.stateButton.setVisibility(View.VISIBLE);
		}
		
		holder.moreButton.setVisibility(ZWDwgJni.canEditLayerList() && !fastViewEnabled ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Ignores the index and reloads the whole list with the current fast-view flag.
	 */
	public void onLayerListChanged(int layerIndex) {
		refreshLayers(fastViewEnabled);
	}
	
	/**
	 * Builds a swipe-menu button 60 by 55 dp in size with the given background and icon drawables.
	 */
	protected SwipeActionItem createMenuItem(int bgId, int iconId) {
		SwipeActionItem item = new SwipeActionItem(getActivity());
		item.setBackground(bgId);
		item.setWidth(ElreVan_Api_Utility.dip2px(60));
		item.setHeight(ElreVan_Api_Utility.dip2px(55));
		item.setIcon(iconId);
		return item;
	}
	
	/**
	 * fillLayerList runs before the current index and the count are read, so both come from the
	 * refreshed list. notifyDataSetChanged then rebinds the visible rows.
	 */
	public void refreshLayers(boolean fastView) {
		fastViewEnabled = fastView;
		ZWDwgJni.fillLayerList();
		currentLayerIndex = ZWDwgJni.getCLayerIndex();
		layerCount = ZWDwgJni.getLayerNum();
		// Before onCreateView has run, the button is null and only the fields are updated.
		View view = addLayerButton;
		if (view != null) {
			ViewGroup viewBox = (ViewGroup)view.getParent();
			viewBox.setVisibility(ZWDwgJni.canEditLayerList() && !fastViewEnabled ? View.VISIBLE : View.GONE);
		}
		if (layerAdapter != null) {
			layerAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void resizeToolbar(RelativeLayout rootLayout) {
		super.resizeToolbar(rootLayout);
		
		// Resizing is skipped until the screen height is known.
		if(ElreVan_Api_Utility.sScreenHeight > 0) {
			ViewGroup parentView = (ViewGroup)rootLayout.getParent();
			View mainToolbarContainer = parentView.findViewById(ZWMainToolsbarFragment.mainToolbarContainerId);
			int mainToolbarHeight = mainToolbarContainer.getLayoutParams().height;
			/*
			 * The toolbar container is limited to half the screen height minus the main toolbar.
			 */
			int maxHeight = ElreVan_Api_Utility.sScreenHeight / 2 - mainToolbarHeight;
			// For example, with sScreenHeight 1920 and a main toolbar 120 high, the cap is 960 -
			// 120 = 840, and the panel takes the smaller of that and computeMaxHeight.
			int viewHeight = Math.min(computeMaxHeight(), maxHeight);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)rootLayout.getLayoutParams();
			lp.height = viewHeight;
			lp.setMargins(0, 0, 0, -viewHeight);
			rootLayout.setLayoutParams(lp);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1052 is the color picker's result. The extras carry the layer index under
		// "Color" and the chosen color under "PickedColor".
		if (requestCode == 1052) {
			if (resultCode == DialogInterface.BUTTON_POSITIVE) {
				final Bundle bundle = data.getExtras();
				final int index = bundle.getInt("Color");
				final int color = bundle.getInt("PickedColor");
				ElreVan_Api_User.shareInstance().checkPremiumFeatureAndRun(getActivity(), "LayerTools_ChangeColor_Done", new Runnable() {
					@Override
					public void run() {
						ZWDwgViewerActivity activity = (ZWDwgViewerActivity) ZWDwgViewerActivity.activityHolder.getActivity();
						ZWLayerListToolsbarFragment fragment = (ZWLayerListToolsbarFragment) activity.getFragmentManager().findFragmentByTag("LayerListToolsbar");
						if (fragment == null) {
							return;
						}
						// A color from 1 to 255 is applied unless the index is negative and its
						// magnitude equals the color. Index -7 with color 7 falls through to
						// done(), while index -7 with color 9, or index 3 with color 7, calls
						// pickColor.
						if (color >= 1 && color <= 255) {
							if (index >= 0 || -index != color) {
								fragment.setLoading(false);
								ZWDwgJni.pickColor(color);
								return;
							}
						}
						ZWDwgJni.done();
					}
				});
			} else {
				// Any result other than BUTTON_POSITIVE ends with done() and no premium check.
				ZWDwgJni.done();
				return;
			}
		} else if (requestCode == 1053) {
			// Request 1053 is the name dialog's result. An index of 0 or more renames that layer,
			// and a negative index creates a new layer.
			if (resultCode == DialogInterface.BUTTON_POSITIVE) {
				final Bundle bundle = data.getExtras();
				final int layerIndex = bundle.getInt(layerIndexKey);
				final String name = bundle.getString("InputFieldData");
				String message = (layerIndex >= 0) ? "LayerTools_RenameLayer_Done" : "LayerTools_CreateLayer_Done";
				ElreVan_Api_User.shareInstance().checkPremiumFeatureAndRun(getActivity(), message, new Runnable() {
					@Override
					public void run() {
						ZWDwgViewerActivity activity = (ZWDwgViewerActivity) ZWDwgViewerActivity.activityHolder.getActivity();
						ZWLayerListToolsbarFragment fragment = (ZWLayerListToolsbarFragment) activity.getFragmentManager().findFragmentByTag("LayerListToolsbar");
						if (fragment == null) {
							return;
						}
						int errorStringId = 0;
						// A name that contains "|" or is longer than 255 characters is rejected
						// before the existence check, so such a name never reaches
						// isLayerNameExist.
						if (name.indexOf("|") != -1 || name.length() > 255) {
							errorStringId = R.string.InvalidateLayerName;
						} else {
							if (ZWDwgJni.isLayerNameExist(name)) {
								errorStringId = R.string.LayerExist;
							}
						}
						if (errorStringId != 0) {
							// The error dialog targets this fragment with request code 2. That
							// branch reopens the name dialog with the rejected text and the same
							// index, so the cycle repeats until a name passes or the user does not
							// confirm.
							ZWLayerNameErrorFragment dialog = ZWLayerNameErrorFragment.newInstance(layerIndex, errorStringId, name);
							dialog.setTargetFragment(fragment, 2);
							dialog.setCancelable(false);
							dialog.show(activity.getFragmentManager(), null);
							return;
						}
						
						// Only layer creation passes true to setLoading.
						if (layerIndex >= 0) {
							fragment.setLoading(false);
							ZWDwgJni.changeLayerNameByIndex(layerIndex, name);
						} else {
							fragment.setLoading(true);
							ZWDwgJni.createLayer(name);
						}
					}
				});
			}
		} else if (requestCode == 1054) {
			// Request 1054 confirms a change of current layer, and the layer index comes back
			// under layerIndexKey.
			if (resultCode == DialogInterface.BUTTON_POSITIVE) {
				final Bundle bundle = data.getExtras();
				final int layerIndex = bundle.getInt(layerIndexKey);
				ElreVan_Api_User.shareInstance().checkPremiumFeatureAndRun(getActivity(), "LayerTools_SwitchCLayer_Done", new Runnable() {
					@Override
					public void run() {
						ZWDwgViewerActivity activity = (ZWDwgViewerActivity) ZWDwgViewerActivity.activityHolder.getActivity();
						ZWLayerListToolsbarFragment fragment = (ZWLayerListToolsbarFragment) activity.getFragmentManager().findFragmentByTag("LayerListToolsbar");
						if (fragment == null) {
							return;
						}
						fragment.setLoading(false);
						ZWDwgJni.changeCLayerByIndex(layerIndex);
					}
				});
				
			}
		} else if (requestCode == 2) {
			// Request 2 comes from ZWLayerNameErrorFragment and reopens the name input with the
			// text the user had entered.
			if (resultCode == DialogInterface.BUTTON_POSITIVE) {
				final Bundle bundle = data.getExtras();
				final int layerIndex = bundle.getInt(ZWLayerNameErrorFragment.argLayerIndex);
				final String defValue = bundle.getString(ZWLayerNameErrorFragment.argDefValue);

				Bundle args = new Bundle();
				args.putInt(layerIndexKey, layerIndex);
				ElreVan_Api_DialogUtility.showInputLayerNameDialog(getActivity(), defValue, args);
			}
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	/**
	 * getChildAt needs a position relative to the first visible row: with first visible position
	 * 4, layer 6 is child 2. A row off screen gives null, and then only the field changes. When
	 * the row is visible, its rename and delete flags are re-read and the visible rows are rebound
	 * from currentLayerIndex; in fast view that rebind clears the selection set here.
	 */
	public void highlightLayer(int layerIndex) {
		currentLayerIndex = layerIndex;
		if (layerList != null) {
			View view = layerList.getChildAt(layerIndex - layerList.getFirstVisiblePosition());
			if (view != null && view instanceof SwipeItemView) {
				View content = ((SwipeItemView)view).getContentView();
				if (content != null) {
					RowHolder holder = (RowHolder)content.getTag();
					ZWDwgJni.openLayer(layerIndex);
					holder.canRename = ZWDwgJni.canRenameLayer();
					holder.canDelete = ZWDwgJni.canDeleteLayer();
					setRowSelected(holder, true);
					if (layerAdapter != null) {
						layerAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
	
	/**
	 * Clears the selection on the row only if it is visible. Unlike highlightLayer, it changes
	 * neither currentLayerIndex nor the adapter, so a later rebind selects the row again while the
	 * index still points at it.
	 */
	public void unhighlightLayer(int layerIndex) {
		if (layerList != null) {
			View view = layerList.getChildAt(layerIndex - layerList.getFirstVisiblePosition());
			if (view != null && view instanceof SwipeItemView) {
				View content = ((SwipeItemView)view).getContentView();
				if (content != null) {
					RowHolder holder = (RowHolder)content.getTag();
					ZWDwgJni.openLayer(layerIndex);
					holder.canRename = ZWDwgJni.canRenameLayer();
					holder.canDelete = ZWDwgJni.canDeleteLayer();
					setRowSelected(holder, false);
				}
			}
		}
	}
	
	/**
	 * Selection is shown on the background and the name views only, not through the list's checked
	 * state.
	 */
	private void setRowSelected(RowHolder holder, boolean selected) {
		holder.bgView.setSelected(selected);
		holder.nameText.setSelected(selected);
	}
	
	/**
	 * Heights are in dp: 57 per row plus 60 for the title and 44 for the main toolbar. Three
	 * layers give 171 + 104 = 275 dp and no layers give 104 dp, then dip2px converts the total.
	 */
	public int computeMaxHeight() {
		int layerTitleHeight = 60;
		int layerRowHeight = 57;
		int mainToolbarHeight = 44;
		
		int height = layerRowHeight * layerCount + layerTitleHeight + mainToolbarHeight;
		return ElreVan_Api_Utility.dip2px(height);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// dwfFile is read before any listener below uses it.
		dwfFile = ZWDwgJni.isDwfFile();
		View rootView = inflater.inflate(R.layout.layerlistlayout, container, false);
		layerList = (SwipeMenuListView)rootView.findViewById(R.id.LayerList);
		
		View layersTitle = rootView.findViewById(R.id.layerToolsTitle);
		ActionTipHelper.attach(getActivity(), layersTitle, "LayerTools");
		
		addLayerButton = rootView.findViewById(R.id.AddLayer);
		ActionTipHelper.attach(getActivity(), addLayerButton, "LayerTools_CreateLayer");
		((ViewGroup)addLayerButton.getParent()).setVisibility(ZWDwgJni.canEditLayerList() && !fastViewEnabled ? View.VISIBLE : View.GONE);
		addLayerButton.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ElreVan_Api_CollectInfo2.logClickEvent("dwg_layers_create");
						ElreVan_Api_User.shareInstance().checkPremiumFeatureAndRun(getActivity(), "LayerTools_CreateLayer", new Runnable() {
							@Override
							public void run() {
								ZWDwgViewerActivity activity = (ZWDwgViewerActivity) ZWDwgViewerActivity.activityHolder.getActivity();
								ZWLayerListToolsbarFragment fragment = (ZWLayerListToolsbarFragment) activity.getFragmentManager().findFragmentByTag("LayerListToolsbar");
								if (fragment == null) {
									return;
								}
								fragment.logLayerAction("new");
								fragment.showNewLayerDialog();
							}
						});
					}
		});

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Defaults to true when the preference has never been stored.
		fastViewEnabled = prefs.getBoolean(getResources().getString(R.string.ZWFastViewKey), true);
		
		layerAdapter = new LayerAdapter();
		layerList.setAdapter(layerAdapter);
		layerList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		layerList.setMenuCreator(createSwipeMenuCreator());
		
		layerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pos, final long id) {
				// A plain item click toggles visibility when the list is editable or the file is
				// DWF. Otherwise it makes the layer current at once through switchLayer, with no
				// premium check or confirmation dialog.
				if (ZWDwgJni.canEditLayerList() || dwfFile) {
					ElreVan_Api_User.shareInstance().checkPremiumFeatureAndRun(getActivity(), "LayerTools_hide_show", new Runnable() {
						@Override
						public void run() {
							ZWDwgViewerActivity activity = (ZWDwgViewerActivity) ZWDwgViewerActivity.activityHolder.getActivity();
							ZWLayerListToolsbarFragment fragment = (ZWLayerListToolsbarFragment) activity.getFragmentManager().findFragmentByTag("LayerListToolsbar");
							if (fragment == null) {
								return;
							}
							fragment.setLoading(false);
							ZWDwgJni.changeLayerStateByIndex((int)id);
							fragment.logLayerAction("hide_show");
						}
					});
				} else {
					switchLayer((int)id);
				}
			}
		});
		
		layerList.setOnMenuItemClickListener(new SwipeMenuListView.b_2() {
			@Override
			public boolean a(final int position, SwipeActionMenu menu, View view) {
				if (view == null) {
					return false;
				}
				int id = view.getId();
				switch(id) {
					case 0:
					{
						view.playSoundEffect(SoundEffectConstants.CLICK);
						// Picking the layer that is already current does nothing. The row holder
						// is looked up only to check canSetCurrent; if the row is off screen the
						// tag is null and the check is skipped.
						if (position != currentLayerIndex) {
							ElreVan_Api_CollectInfo2.logClickEvent("dwg_layers_top");
							View row = layerList.getChildAt(position - layerList.getFirstVisiblePosition());
							final RowHolder tag;
							if (row != null && row instanceof SwipeItemView) {
								View content = ((SwipeItemView)row).getContentView();
								if (content != null) {
									tag = (RowHolder)content.getTag();
								} else {
									tag = null;
								}
							} else {
								tag = null;
							}
							ElreVan_Api_User.shareInstance().checkPremiumFeatureAndRun(getActivity(), "LayerTools_SwitchCLayer", new Runnable() {
								@Override
								public void run() {
									if (tag != null && !tag.canSetCurrent) {
										ToastHelper.showMessageById(R.string.CannotSetAsCurrentLayer);
										return;
									}
									ZWDwgViewerActivity activity = (ZWDwgViewerActivity) ZWDwgViewerActivity.activityHolder.getActivity();
									ZWLayerListToolsbarFragment fragment = (ZWLayerListToolsbarFragment) activity.getFragmentManager().findFragmentByTag("LayerListToolsbar");
									if (fragment == null) {
										return;
									}
									fragment.logLayerAction("switch");
									Bundle args = new Bundle();
									args.putInt(layerIndexKey, position);
									// The dialog gets the position under layerIndexKey, the same
									// key the 1054 branch of onActivityResult reads back.
									ElreVan_Api_DialogUtility.showChangeCLayerDialog(activity, args);
								}
							});
						}
						break;
					}
					case 1:
					{
						logLayerAction("rename");
						ElreVan_Api_CollectInfo2.logClickEvent("dwg_layers_rename");
						ElreVan_Api_User.shareInstance().checkPremiumFeatureAndRun(getActivity(), "LayerTools_RenameLayer", new Runnable() {
							@Override
							public void run() {
								ZWDwgViewerActivity activity = (ZWDwgViewerActivity) ZWDwgViewerActivity.activityHolder.getActivity();
								Bundle args = new Bundle();
								args.putInt(layerIndexKey, position);
								// Opens the layer first so getLayerName returns this row's name as
								// the dialog default. The non-negative index makes the 1053 branch
								// rename rather than create.
								ZWDwgJni.openLayer(position);
								ElreVan_Api_DialogUtility.showInputLayerNameDialog(activity, ZWDwgJni.getLayerName(), args);
							}
						});
						break;
					}
					case 2:
					{
						logLayerAction("delete");
						ElreVan_Api_CollectInfo2.logClickEvent("dwg_layers_delete");
						ElreVan_Api_User.shareInstance().checkPremiumFeatureAndRun(getActivity(), "LayerTools_DeleteLayer", new Runnable() {
							@Override
							public void run() {
								ZWDwgViewerActivity activity = (ZWDwgViewerActivity) ZWDwgViewerActivity.activityHolder.getActivity();
								ZWLayerListToolsbarFragment fragment = (ZWLayerListToolsbarFragment) activity.getFragmentManager().findFragmentByTag("LayerListToolsbar");
								if (fragment == null) {
									return;
								}
								fragment.setLoading(false);
								// If the native delete returns false, the CannotDeleteLayer
								// message is shown.
								if (!ZWDwgJni.deleteLayerByIndex(position)) {
									ElreVan_Api_Utility.showMessage(activity, R.string.CannotDeleteLayer);
								}
							}
						});
						break;
					}
				}
				return false;
			}
		});
		
		layerList.setOnSwipeListener(new SwipeMenuListView.c_2() {
			
			@Override
			public void b(int position) {
				if (fastViewEnabled) {
					return;
				}
				View view = layerList.getChildAt(position - layerList.getFirstVisiblePosition());
				RowHolder tag;
				if (view != null && view instanceof SwipeItemView) {
					View content = ((SwipeItemView)view).getContentView();
					if (content != null) {
						tag = (RowHolder)content.getTag();
					} else {
						tag = null;
					}
				} else {
					tag = null;
				}
				if (swipedPosition == -1) {
					if (tag != null && (layerList.e() || layerList.f())) {
						tag.moreButton.setVisibility(View.GONE);
						swipedPosition = position;
					}
				} else {
					if (tag != null) {
						tag.moreButton.setVisibility(View.VISIBLE);
						swipedPosition = -1;
					}
				}
			}
			
			@Override
			public void c(int index) {
				
			}

			@Override
			public boolean a() {
				// Reports whether a row is marked in swipedPosition.
				if (swipedPosition == -1) {
					return false;
				}
				return true;
			}
		});
		
		return rootView;
	}
	
	protected SwipeActionMenuCreator createSwipeMenuCreator() {
		return new SwipeActionMenuCreator() {
			@Override
			public int getMenuItemVisibility(SwipeItemView menu, int index, View view) {
				// Every item is hidden when the list is not editable or fast view is on. Otherwise
				// rename and delete follow the row's canRename and canDelete flags, and switch is
				// always shown.
				if (!ZWDwgJni.canEditLayerList() || fastViewEnabled) {
					return View.GONE;
				}
				int viewId = view.getId();
				RowHolder holder = (RowHolder)menu.getContentView().getTag();
				switch (viewId) {
					case 0:
						break;
					case 1:
						if (!holder.canRename) {
							return View.GONE;
						}
						break;
					case 2:
						if (!holder.canDelete) {
							return View.GONE;
						}
						break;
				}
				return View.VISIBLE;
			}

			// Items are added as switch, rename and delete, the same order in which the click and
			// visibility handlers treat ids 0, 1 and 2.
			@Override
			public void create(SwipeActionMenu menu) {
				//switch
				SwipeActionItem renameItem = createMenuItem(R.drawable.dwg_layer_round8_bg, R.drawable.icon_edit_layers_switch);
				menu.addMenuItem(renameItem);
				//rename
				renameItem = createMenuItem(R.drawable.dwg_layer_round8_bg, R.drawable.icon_edit_layers_rename);
				menu.addMenuItem(renameItem);
				
				//delete
				SwipeActionItem deleteItem = createMenuItem(R.drawable.dwg_layer_red_round8_bg, R.drawable.icon_edit_layers_delete);
				menu.addMenuItem(deleteItem);
			}
		};
	}
}
