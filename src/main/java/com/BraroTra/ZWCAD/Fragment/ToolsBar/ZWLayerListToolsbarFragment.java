/*
 * Lists the drawing's layers in a swipe-menu list whose data lives on the native side:
 * fillLayerList and getLayerNum refresh the cached count, and each row is read with openLayer
 * followed by getters that take no index. Edits also go through ZWDwgJni, while dialog and picker
 * results return through onActivityResult. Request code 1 is the color picker, 2 is the layer-name
 * input (index -1 creates a layer) and 3 is the name-error dialog, which reopens the input.
 * premiumUser, kept current by observing ZWUser, and dwfFile decide which swipe items, taps and
 * color edits are offered. Every edit is reported through trackLayerAction.
 */
package com.BraroTra.ZWCAD.Fragment.ToolsBar;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BraroTra.ZWCAD.Activity.ZWColorPickerActivity;
import com.BraroTra.ZWCAD.Fragment.Dialog.ZWLayerNameErrorFragment;
import com.BraroTra.ZWCAD.Fragment.Dialog.ZWLayerNameInputFragment;
import com.BraroTra.ZWCAD.Jni.ZWDwgJni;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.Analytics;
import com.BraroTra.ZWCAD.Utilities.DeviceUtils;
import com.BraroTra.ZWCAD.Utilities.ToastUtils;
import com.BraroTra.ZWCAD.Utilities.ZWUser;
import com.BraroTra.ZWCAD.View.ZWImageButton;
import com.BraroTra.ZWCAD.View.ZWLayerColorButton;
import com.baoyz.swipemenulistview.SwipeContentView;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.baoyz.swipemenulistview.e;

import java.lang.ref.WeakReference;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public final class ZWLayerListToolsbarFragment extends ZWToolsbarFragment
        implements Observer{

	private SwipeMenuListView layerList;
	private View addLayerButton;
	/**
	 * Index of the layer that shows the current-layer indicator; only reloadLayers and
	 * setCurrentLayer change it, so it is 0 until one of them runs.
	 */
	private int currentLayerIndex;
	/**
	 * Cached row count read by the adapter and by getLayerListHeight; it changes only when the
	 * native list is refilled.
	 */
	private int layerCount;

	private boolean premiumUser;
	private boolean dwfFile;

	private LayerAdapter layerAdapter;

	public ZWLayerListToolsbarFragment() {
        // Fills the native list and caches its count before any view exists, so the first adapter
        // pass has rows to show.
        ZWDwgJni.fillLayerList();
        layerCount = ZWDwgJni.getLayerNum();
	}

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreateView(inflater,container,savedInstanceState);

        premiumUser = ZWUser.shareInstance().isPremiumUser();
        // Registered here and removed in onDestroyView, so premium changes reach update only while
        // the view exists.
        ZWUser.shareInstance().addObserver(this);

        dwfFile = ZWDwgJni.isDwfFile();

		View ourRootView = inflater.inflate(R.layout.layerlistlayout, container, false);

        layerList = (SwipeMenuListView) ourRootView.findViewById(R.id.LayerList);

        addLayerButton = ourRootView.findViewById(R.id.AddLayer);
        // DWF files cannot get new layers; the same flag also hides the swipe menu and disables
        // double tap on names.
        addLayerButton.setEnabled(!dwfFile);
        addLayerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddLayerClicked(v);
            }
        });
        com.readystatesoftware.viewbadger.a.a(getActivity(), addLayerButton, "LayerTools_AddLayer");

        layerAdapter = new LayerAdapter();
        layerList.setAdapter(layerAdapter);

        layerList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        layerList.setMenuCreator(createMenuCreator());

        layerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				trackLayerAction(false);
                // The id equals the row position because getItemId returns its index, so a plain
                // row tap toggles that layer's state.
                ZWDwgJni.changeLayerStateByIndex((int) id);
            }
        });

        layerList.setOnMenuItemClickListener(new SwipeMenuListView.a() {
            @Override
            public boolean a(int position, com.baoyz.swipemenulistview.a menu, View view) {
                if (view == null) {
                    return false;
                }

                int btnID = view.getId();

                layerList.a();

                // Ids 0 and 1 are the same ones the filter in createMenuCreator treats as rename
                // and delete.
                switch ( btnID ){

                    // Rename
                    case 0: {
                        // An empty default name and the row position go to the input dialog; its
                        // answer returns as request code 2.
                        ZWLayerNameInputFragment dialog =
                                ZWLayerNameInputFragment.newInstance(position,"");
                        dialog.setTargetFragment(ZWLayerListToolsbarFragment.this, 2);
                        dialog.setCancelable(false);
                        dialog.show(getFragmentManager(), null);
                        break;
                    }

                    // Delete
                    case 1:{
						trackLayerAction(false);

                        // The native side decides whether deletion is allowed; a refusal only
                        // shows a toast and changes nothing here.
                        if (!ZWDwgJni.deleteLayerByIndex(position)) {
							ToastUtils.showToast(R.string.CannotDeleteLayer);
                        }
                        break;
                    }

                    default:
                        break;
                }
                return false;
            }
        });

        // The tip appears one second after the view is built and only for users who can edit
        // layers.
        if (premiumUser && !dwfFile) {
            container.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Activity activity = getActivity();
                    // The fragment may have been detached during the delay, so the tip is dropped
                    // when no activity is left.
                    if (activity == null) {
                        return;
                    }
                    Toast t = Toast.makeText(activity.getApplicationContext(), R.string.LayerTipPromt, Toast.LENGTH_LONG);
                    t.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, DeviceUtils.dpToPx(102));
                    t.show();
                }
            }, 1000L);
        }

        return ourRootView;
    }

    @Override
    public void onDestroyView() {
        ZWUser.shareInstance().deleteObserver(this);
        super.onDestroyView();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                int colorNum = intent.getExtras().getInt("Color");
                int index = intent.getExtras().getInt(("PickedColor"));

                // Finishes the native color step without picking when the index is outside 1..255
                // or equals the negated colorNum; for example, colorNum -7 with index 7 calls
                // done, while colorNum 7 with index 7 picks 7.
                if (index < 1 || index > 255 || colorNum < 0 && -colorNum == index) {
                    ZWDwgJni.done();
                } else {
					trackLayerAction(false);
                    ZWDwgJni.pickColor(index);
                }
            } else {
                // A cancelled picker still calls done, so the native color step is closed on every
                // request-1 result.
                ZWDwgJni.done();
            }

        } else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                int index = intent.getExtras().getInt(ZWLayerNameInputFragment.layerIndexKey);
				String name = intent.getExtras().getString(ZWLayerNameInputFragment.layerNameKey);

                int err = 0;
                // A name containing "|" is rejected before the existence check; only one error
                // code is reported even if both problems apply.
                if (name.indexOf("|") != -1) {
                    err = R.string.InvalidateLayerName;
                } else {
                    if (ZWDwgJni.isLayerNameExist(name)) {
                        err = R.string.LayerExist;
                    }
                }


                // On an error, the error dialog receives the index and the rejected name, and its
                // OK returns as request code 3, which reopens the input; the loop ends only with a
                // valid name or a cancel.
                if (err != 0){
                    ZWLayerNameErrorFragment nameErrorDialog =
						ZWLayerNameErrorFragment.newInstance(index,err, name);
                    nameErrorDialog.setTargetFragment(ZWLayerListToolsbarFragment.this, 3);
                    nameErrorDialog.setCancelable(false);
                    nameErrorDialog.show(getFragmentManager(), null);
                } else {
                    // Index -1 comes from onAddLayerClicked and means create; any index from 0 up
                    // renames that row.
                    if (index >= 0){
						trackLayerAction(false);
                        ZWDwgJni.changeLayerNameByIndex(index, name);
                    }
                    else {
						trackLayerAction(true);
                        ZWDwgJni.createLayer(name);
                    }
                }
            }
        } else if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK){
                int index = intent.getExtras().getInt(ZWLayerNameErrorFragment.layerIndexKey);
                String defName = intent.getExtras().getString(ZWLayerNameErrorFragment.defValueKey);

                // Reopens the name input with the rejected name as its default, keeping the
                // original index so a rename stays a rename.
                ZWLayerNameInputFragment dialog1 =
						ZWLayerNameInputFragment.newInstance(index, defName);
                dialog1.setTargetFragment(ZWLayerListToolsbarFragment.this, 2);
                dialog1.setCancelable(false);
                dialog1.show(getFragmentManager(), null);
            }
        }
    }


    /**
     * Builds one swipe-menu item from a solid ColorDrawable of the given colour, the given
     * drawable and two sizes of 50 dp and 44 dp; 44 dp matches the per-row height used in
     * getLayerListHeight.
     */
    protected com.baoyz.swipemenulistview.d createSwipeItem(int backgroundColour, int drawableID) {
        com.baoyz.swipemenulistview.d deleteItem = new com.baoyz.swipemenulistview.d(getActivity());
        deleteItem.a(new ColorDrawable(backgroundColour));
        deleteItem.b(DeviceUtils.dpToPx(50));
        deleteItem.c(DeviceUtils.dpToPx(44));
        deleteItem.a(drawableID);

        return deleteItem;
    }

    protected com.baoyz.swipemenulistview.c createMenuCreator() {
        return new com.baoyz.swipemenulistview.c() {
            @Override
            public void a(com.baoyz.swipemenulistview.a menu) {
                // Rename is added before delete, and both use the same colour.
                com.baoyz.swipemenulistview.d renameItem = createSwipeItem(Color.rgb(0xe5, 0x18, 0x5e), R.drawable.layeroperation_rename);
                menu.a(renameItem);

                com.baoyz.swipemenulistview.d deleteItem = createSwipeItem(Color.rgb(0xe5, 0x18, 0x5e), R.drawable.layeroperation_delete);
                menu.a(deleteItem);
            }

            @Override
            public int a(e slideView, int position, View item) {
                // filter menu item callback
                if (premiumUser && !dwfFile) {
                    int btnID = item.getId();
                    RowHolder tag = (RowHolder) slideView.getContentView().getTag();
                    switch (btnID) {
                        // Rename
                        case 0:
                            // Both checks must pass: the native list must be editable and the
                            // row's canRename, cached by bindLayerRow, must be true.
                            if (!ZWDwgJni.canEditLayerList() || !tag.canRename) {
                                return View.GONE;
                            }
                            return 0;

                        // Delete
                        case 1:
                            if (!ZWDwgJni.canEditLayerList() || !tag.canDelete) {
                                return View.GONE;
                            }
                            return 0;
                    }

                    // Ids other than 0 and 1 are always left visible.
                    return 0;
                }

                return View.GONE;
            }
        };
    }

    @Override
    public void setContainer(RelativeLayout layerListContainer) {
        super.setContainer(layerListContainer);

        int screenHeight = DeviceUtils.screenHeight;
        // Skipped when the screen height is not yet known (0), leaving the container's layout
        // unchanged.
        if (screenHeight > 0) {
            ViewGroup toolsbarGroup = (ViewGroup)layerListContainer.getParent();
            View mainBtnContainer = toolsbarGroup.findViewById(R.id.MainToolsbarContainer);
            ViewGroup.LayoutParams mainBtnLayParams = mainBtnContainer.getLayoutParams();
            // The list may take at most half the screen minus the main toolbar's declared height;
            // for example, a 1920 px screen with a 150 px toolbar allows 810 px.
            int de = screenHeight / 2 - mainBtnLayParams.height;
            int lt = getLayerListHeight();
            RelativeLayout.LayoutParams layParams =
                    (RelativeLayout.LayoutParams)layerListContainer.getLayoutParams();

            // At density 1, ten layers need 5+49+440 = 494 px, which fits, while thirty layers
            // need 1374 px and are capped at 810; the bottom margin is set to minus that same
            // height.
            int height = Math.min(lt, de);
            layParams.height = height;
            layParams.setMargins(0, 0, 0, -height);
            layerListContainer.setLayoutParams(layParams);
        }
    }

    /**
     * Rows come straight from the native list by position, so items carry no objects and ids are
     * positions.
     */
    private class LayerAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Reflects native changes only after reloadLayers updates the count and notifies the
            // adapter.
            return layerCount;
        }

        @Override
        public Object getItem(int index) {
            return null;
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeContentView row = (SwipeContentView) convertView;
            // Views are built and given a RowHolder only when no recycled row is offered; binding
            // runs every time, because a recycled row may now show a different layer.
            if (row == null) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                row = (SwipeContentView) inflater.inflate(R.layout.layerlistrow, parent, false);

                RowHolder rowHolder = new RowHolder();

                rowHolder.indicator = (ImageView) row.findViewById(R.id.CurrentLayerIndicator);
                rowHolder.colorButton = (ZWLayerColorButton) row.findViewById(R.id.LayerColorBtn);
                rowHolder.stateButton = (ZWImageButton) row.findViewById(R.id.LayerStateBtn);
                rowHolder.nameText = (TextView) row.findViewById(R.id.LayerNameText);
                rowHolder.nameText.setTextSize(20.0f);

                row.setTag(rowHolder);
            }

            bindLayerRow(row, position);

            return row;
        }
    }

    /**
     * Holds a row's child views and the permission flags read from the native layer at bind time;
     * the swipe filter and the double tap use these flags.
     */
    private class RowHolder {
        public ImageView indicator;
        public ZWLayerColorButton colorButton;
        public ZWImageButton stateButton;
        public TextView nameText;
        public boolean canRename;
        public boolean canDelete;
        public boolean canSetCurrent;
    }

    /**
     * Tells the row which child was touched and returns false, so the touch still reaches the
     * child's own handling; the weak reference keeps the listener from holding the row alive.
     */
    private class SwipeTouchListener implements View.OnTouchListener {
        WeakReference<SwipeContentView> viewRef;

        public SwipeTouchListener(SwipeContentView view) {
            viewRef = new WeakReference<SwipeContentView>(view);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (viewRef.get() != null) {
                viewRef.get().setTouchItem(v);
            }
            return false;
        }
    }

    /**
     * One instance is created per bind and captures that row's layer index; the handler and
     * pendingTap turn two name taps within 300 ms into a double tap.
     */
    private class RowClickListener implements SwipeContentView.a {
        WeakReference<SwipeContentView> viewRef;
        private Handler handler;
        private int layerIndex;
        private Runnable pendingTap = null;

        public RowClickListener(SwipeContentView view, int layerIndex) {
            viewRef = new WeakReference<SwipeContentView>(view);
            this.layerIndex = layerIndex;
            this.handler = new Handler();
        }

        @Override
        public void a(final View view) {
            if (view == null) {
                return;
            }

            int btnID = view.getId();

            switch (btnID) {
                case R.id.LayerStateBtn:
                    view.playSoundEffect(SoundEffectConstants.CLICK);
					trackLayerAction(false);
                    ZWDwgJni.changeLayerStateByIndex(layerIndex);
                    break;

                case R.id.LayerColorBtn:
                    view.playSoundEffect(SoundEffectConstants.CLICK);
					trackLayerAction(false);
                    // Only premium users with an editable native list change the colour; every
                    // other case falls back to toggling the layer state.
                    if (premiumUser) {
                        if (ZWDwgJni.canEditLayerList()) {
                            ZWDwgJni.changeLayerColorByIndex(layerIndex);
                        } else {
                            ZWDwgJni.changeLayerStateByIndex(layerIndex);
                        }
                    } else {
                        ZWDwgJni.changeLayerStateByIndex(layerIndex);
                    }

                    break;

                case R.id.LayerNameText:
                    if (premiumUser && !dwfFile) {
                        // double click
                        if (pendingTap != null) {
                            handler.removeCallbacks(pendingTap);
                            pendingTap = null;

                            view.playSoundEffect(SoundEffectConstants.CLICK);

                            // Double tapping the layer that is already current does nothing beyond
                            // the click sound.
                            if (layerIndex == currentLayerIndex) {
                                return;
                            }

                            if (viewRef.get() != null) {
                                RowHolder holder = (RowHolder) viewRef.get().getTag();
                                // canSetCurrent comes from the last bind of this row; when it is
                                // false, the layer is not changed and a toast explains why.
                                if (holder.canSetCurrent) {
									trackLayerAction(false);
                                    ZWDwgJni.changeCLayerByIndex(layerIndex);
                                } else {
									ToastUtils.showToast(R.string.CannotSetAsCurrentLayer);
                                }
                            }
                        }
                        else {
                            // The first tap only schedules a state toggle; if no second tap
                            // arrives within 300 ms, the toggle runs and clears pendingTap.
                            pendingTap = new Runnable() {
                                public void run() {
                                    view.playSoundEffect(SoundEffectConstants.CLICK);
									trackLayerAction(false);
                                    ZWDwgJni.changeLayerStateByIndex(layerIndex);
									pendingTap = null;
                                }
                            };

                            handler.postDelayed(pendingTap, 300);
                        }
                    } else {
                        // Without premium, or for DWF files, a name tap toggles the state at once,
                        // with no double-tap delay.
                        view.playSoundEffect(SoundEffectConstants.CLICK);
						trackLayerAction(false);
                        ZWDwgJni.changeLayerStateByIndex(layerIndex);
                    }
                    break;
                default:
                    break;
            }
        }
    }

	private void trackLayerAction(boolean create) {
		JSONObject properties = null;
		try {
			properties = new JSONObject();
			// Layer creation is reported as "New Layer" and every other layer action as "Other".
			properties.put("Layering Tools", create? "New Layer" : "Other");
		} catch (JSONException e) {
			// The event is still tracked when building the properties fails, only without
			// properties.
			properties = null;
		}

		Analytics.trackEvent("Use Layering Tools", properties);
	}

    // --------------------------------------------------------------------------------
    // region Layer Operations
    // --------------------------------------------------------------------------------

    /*
    * @brief  Reload layers to layer list
    * @param  null
    * @retval None
    **/
    public void reloadLayers() {
        // The refill must come first, because the current index and the count are read from the
        // refreshed native list.
        ZWDwgJni.fillLayerList();
        currentLayerIndex = ZWDwgJni.getCLayerIndex();
        layerCount = ZWDwgJni.getLayerNum();

        // Before onCreateView there is no adapter, so only the cached values change.
        if (layerAdapter != null) {
            layerAdapter.notifyDataSetChanged();
        }
    }

    public int getLayerListHeight() {
        return DeviceUtils.dpToPx(5 + 49 + layerCount * 44);
    }

    /**
     * The index argument is ignored; any change reloads the whole list.
     */
    public void onLayersChanged(int layerIndex) {
        reloadLayers();
    }

    public void hideLayerIndicator(int layerIndex) {
        if (layerList != null) {
            // Converts a list position into a child index among the visible rows; for example,
            // layer 5 with the first visible row at 3 is child 2. Rows off screen are skipped.
            View view = layerList.getChildAt(layerIndex - layerList.getFirstVisiblePosition());
            if (view != null && view instanceof e) {
                view = ((e)view).getContentView();
                if (view != null) {
                    RowHolder holder = (RowHolder) view.getTag();
                    // currentLayerIndex is left as it is, so a later rebind shows the indicator
                    // again if this layer is still current.
                    holder.indicator.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    public void setCurrentLayer(int layerIndex) {
        // The index is stored even when the row is off screen, so bindLayerRow shows the indicator
        // once that row is bound.
        currentLayerIndex = layerIndex;
        if (layerList != null) {
            View view = layerList.getChildAt(layerIndex - layerList.getFirstVisiblePosition());
            if (view != null && view instanceof e) {
                view = ((e)view).getContentView();
                if (view != null) {
                    RowHolder holder = (RowHolder) view.getTag();
                    holder.indicator.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    // endregion

    // --------------------------------------------------------------------------------
    // region UI event handler
    // --------------------------------------------------------------------------------

    private void onAddLayerClicked(View v) {
        // When this call returns true the click is consumed and no dialog opens.
        if (com.readystatesoftware.viewbadger.a.a(v)) {
            return;
        }

        // Index -1 tells onActivityResult that the entered name creates a new layer rather than
        // renaming one.
        ZWLayerNameInputFragment dialog = ZWLayerNameInputFragment.newInstance(-1,"");
        dialog.setTargetFragment(ZWLayerListToolsbarFragment.this, 2);
        dialog.setCancelable(false);
        dialog.show(getFragmentManager(), null);
    }


    /*
    * @brief  Start color picker activity
    * @param  colourNumber Colour number passed to the picker.
    * @retval None
    **/
    public void openColorPicker(int colourNumber) {
        Intent intent = new Intent(getActivity(), ZWColorPickerActivity.class);
        intent.putExtra("Color", colourNumber);

        // The result comes back to onActivityResult under request code 1, which reads the "Color"
        // and "PickedColor" extras.
        startActivityForResult(intent, 1);
    }

    private void bindLayerRow(SwipeContentView row, int index) {
        RowHolder holder = (RowHolder) row.getTag();

        // The getters below take no index, so they read whichever layer openLayer selected; this
        // call must come first.
        ZWDwgJni.openLayer(index);
        long rgb = ZWDwgJni.getLayerColor();
        // Bits 0–7 become the first argument, bits 8–15 the second and bits 16–23 the third; for
        // example, 0x0000FF gives (255, 0, 0).
        holder.colorButton.setColorRgb(
                (int) ((rgb) & 0xFF),
                (int) ((rgb & 0xFF00L) >> 8),
                (int) ((rgb & 0xFF0000L) >> 16));

        holder.nameText.setText(ZWDwgJni.getLayerName());

        Resources res = getResources();

        boolean lState = ZWDwgJni.getLayerState();
        // A true state shows the off drawable with white text, and a false state shows the on
        // drawable with black text.
        if (lState) {
            holder.stateButton.setImageResource(R.drawable.layer_button_off);
            holder.nameText.setTextColor(res.getColor(android.R.color.white));
        } else {
            holder.stateButton.setImageResource(R.drawable.layer_button_on);
            holder.nameText.setTextColor(res.getColor(android.R.color.black));
        }

        if (index == currentLayerIndex) {
            holder.indicator.setVisibility(View.VISIBLE);
        } else {
            holder.indicator.setVisibility(View.INVISIBLE);
        }

        holder.canRename = ZWDwgJni.canRenameLayer();
        holder.canDelete = ZWDwgJni.canDeleteLayer();
        holder.canSetCurrent = ZWDwgJni.canSetCLayer();

        // The listeners are replaced on every bind because a recycled row may now hold another
        // layer index.
        row.setOnSwipeContentItemClickListener(new RowClickListener(row, index));

        holder.stateButton.setOnTouchListener(new SwipeTouchListener(row));
        holder.nameText.setOnTouchListener(new SwipeTouchListener(row));
        holder.colorButton.setOnTouchListener(new SwipeTouchListener(row));
    }

    // endregion

    @Override
    public void update(Observable observable, Object o) {
        if (observable instanceof ZWUser) {
            // The new status is read at click and filter time, so rows that are already bound
            // follow it without a rebind.
            premiumUser = ZWUser.shareInstance().isPremiumUser();
        }
    }
}
