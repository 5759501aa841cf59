/*
 * Shows the open drawing's layers as a swipeable list in a toolbar panel, with rows read from and
 * edits sent to the native ZWDwgJni layer list. The native list must be filled before its count is
 * read, which the constructor and reloadLayers do; LayerAdapter then asks bindRow to open each
 * layer by position and copy its colour, name, state and permissions into a RowHolder. Taps,
 * swipe-menu actions and the add button go back to ZWDwgJni or open the name input or colour
 * picker, whose answers return through onActivityResult with request codes 1, 1001 and 3. Editing
 * is offered only while the licence allows it and the file is not a DWF, and the licence flag is
 * kept current by observing ExportLicense.
 */
package com.BraroTra.CPSDK.Fragment.ToolsBar;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BraroTra.CPSDK.Activity.ZWColorPickerActivity;
import com.BraroTra.CPSDK.Fragment.Dialog.ZWLayerNameErrorFragment;
import com.BraroTra.CPSDK.Jni.ZWDwgJni;
import com.BraroTra.CPSDK.R;
import com.BraroTra.CPSDK.Utilities.ExportLicense;
import com.BraroTra.CPSDK.Utilities.FragmentLauncher;
import com.BraroTra.CPSDK.Utilities.LocaleManager;
import com.BraroTra.CPSDK.Utilities.ScreenUtils;
import com.BraroTra.CPSDK.View.ZWImageButton;
import com.BraroTra.CPSDK.View.ZWLayerColorButton;
import com.baoyz.swipemenulistview.SwipeContentView;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuLayout;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.lang.ref.WeakReference;
import java.util.Observable;
import java.util.Observer;

public final class ZWLayerListToolsbarFragment extends ZWToolsbarFragment implements Observer {

    /**
     * Number of rows the adapter reports; it is refreshed only by the constructor and
     * reloadLayers, so it can lag behind the native list until reloadLayers runs.
     */
    private int layerCount;

    private SwipeMenuListView layerList;

    private LayerAdapter layerAdapter;

    private View addLayerButton;

    /**
     * Adapter position of the current layer, used by bindRow to style the matching row; it stays 0
     * until reloadLayers or highlightCurrentRow sets it.
     */
    private int currentLayerIndex;

    private boolean editable;

    private boolean dwfFile;

    public static final int layerListContainerId = R.id.layerListContainer;

    /**
     * Bundle key for the layer index sent with the name input and read back under request 1001; -1
     * means a new layer rather than a rename.
     */
    public static String layerIndexKey = "LayerIndex";

    /**
     * Fills the native list and reads its size here so that getCount is valid even if the adapter
     * is attached before any reload.
     */
    public ZWLayerListToolsbarFragment() {
        ZWDwgJni.fillLayerList();
        layerCount = ZWDwgJni.getLayerNum();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        editable = ExportLicense.getInstance().isEditable();
        // Registered here and removed in onDestroyView, so licence changes update editable only
        // while the view exists.
        ExportLicense.getInstance().addObserver(this);
        dwfFile = ZWDwgJni.isDwfFile();
        View view = inflater.inflate(R.layout.layerlistlayout, container, false);

        layerList = (SwipeMenuListView) view.findViewById(R.id.LayerList);

        addLayerButton = view.findViewById(R.id.AddLayer);
        // DWF files never get an enabled add button, matching the swipe menu, which is also hidden
        // for them.
        addLayerButton.setEnabled(!dwfFile);
        addLayerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ZWLayerListToolsbarFragment.this.onAddLayerClick(view);
            }
        });

        com.readystatesoftware.viewbadger.a_2.a(getActivity(), addLayerButton, "LayerTools_AddLayer");

        layerAdapter = new LayerAdapter();
        layerList.setAdapter(layerAdapter);
        layerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        layerList.setMenuCreator(createMenuCreator());
        layerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ZWLayerListToolsbarFragment.this.onEditModeChanged(false);
                // The id passed here is the position, because getItemId returns the position
                // unchanged.
                ZWDwgJni.changeLayerStateByIndex((int)l);
            }
        });
        layerList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean a(int position, SwipeMenu menu, View view) {
                if (view == null)
                    return false;

                int tag = view.getId();
                layerList.a();

                // Id 0 is tied to the rename permission and id 1 to the delete permission,
                // matching the checks in the menu creator below.
                switch (tag) {
                    case 0:
                        Bundle bundle = new Bundle();
                        // Passing the row position, which is never negative, makes the 1001 result
                        // rename this layer instead of creating one.
                        bundle.putInt(layerIndexKey, position);

                        FragmentLauncher.launch(ZWLayerListToolsbarFragment.this,
                                "", bundle);
                        break;
                    case 1:
                        ZWLayerListToolsbarFragment.this.onEditModeChanged(false);
                        // A false return from the native delete is shown to the user as a toast,
                        // and the list is left as it is.
                        if (!ZWDwgJni.deleteLayerByIndex(position)) {
                            LocaleManager.showToast(R.string.CannotDeleteLayer);
                        }
                        break;
                }
                return false;
            }
        });

        view.findViewById(R.id.okBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainToolsbar.requestFunctionBar(0);
            }
        });

        // The tip is shown only when editing is possible, one second after the view is built; the
        // activity is checked again because the fragment may be detached by the time the delayed
        // task runs.
        if (editable && !dwfFile) {
            container.postDelayed(new Runnable() {

                @Override
                public void run() {
                    Activity activity = getActivity();
                    if (activity == null)
                        return;
                    Toast toast = Toast.makeText(
                        activity.getApplicationContext(),
                        R.string.LayerTipPromt,
                        Toast.LENGTH_LONG
                    );
                    // Places the toast 102 dp above the bottom edge, converted to pixels, and
                    // centred horizontally.
                    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, ScreenUtils.dpToPx(102));
                    toast.show();
                }
            }, 1000);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // Pairs with addObserver in onCreateView so the licence singleton stops calling update on
        // a fragment whose view is gone.
        ExportLicense.getInstance().deleteObserver(this);
        super.onDestroyView();
    }

    public void onActivityResult (int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Colour picker result: the colour applies only for indices 1 to 255 that differ from
            // the colour sent in, where the sent colour counts only when negative. Example: sent
            // -7 and picked 7 calls done, sent 7 and picked 7 calls pickColor(7), and picked 0
            // calls done.
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    int pickedColor = data.getExtras().getInt("PickedColor");
                    int color = data.getExtras().getInt("Color");
                    if (pickedColor >= 1 && pickedColor <= 255 &&
                            (color >= 0 || -color != pickedColor)) {
                        this.onEditModeChanged(false);
                        ZWDwgJni.pickColor(pickedColor);
                    } else
                        ZWDwgJni.done();
                } else
                    ZWDwgJni.done();
                break;
            // Name input result: a name containing "|" or one that already exists opens the error
            // dialog, otherwise index -1 creates a layer and any other index renames that layer.
            case 1001:
                if (resultCode == Activity.RESULT_OK) {
                    int layerIndex = data.getExtras().getInt(ZWLayerListToolsbarFragment.layerIndexKey);
                    String value = data.getExtras().getString("InputFieldData");
                    int error = 0;
                    if (value.indexOf("|") != -1)
                        error = R.string.InvalidateLayerName;
                    else {
                        if (ZWDwgJni.isLayerNameExist(value))
                            error = R.string.LayerExist;
                    }
                    if (error != 0) {
                        ZWLayerNameErrorFragment fragment = ZWLayerNameErrorFragment.newInstance(layerIndex, error, value);
                        // Request code 3 routes the dialog's answer to the case below, which
                        // reopens the name input with the rejected text and the same index so the
                        // user can correct it.
                        fragment.setTargetFragment(this, 3);
                        fragment.setCancelable(false);
                        fragment.show(getFragmentManager(), null);
                    } else if (layerIndex >= 0) {
                        this.onEditModeChanged(false);
                        ZWDwgJni.changeLayerNameByIndex(layerIndex, value);
                    } else {
                        this.onEditModeChanged(true);
                        ZWDwgJni.createLayer(value);
                    }
                }
                break;
            // Reopens the input with the index and text the error dialog returns, so a failed
            // rename or create keeps its target.
            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    int layerIndex = data.getExtras().getInt(ZWLayerNameErrorFragment.LayerIndexKey);
                    String value = data.getExtras().getString(ZWLayerNameErrorFragment.DefValueKey);
                    Bundle bundle = new Bundle();
                    bundle.putInt(layerIndexKey, layerIndex);
                    FragmentLauncher.launch(this, value, bundle);
                }
                break;
        }
    }

    /**
     * Builds one swipe button from a background colour and an icon, with both sizes given in dp
     * and converted to pixels.
     */
    protected SwipeMenuItem createMenuItem(int bkgResId, int drawableResId) {
        SwipeMenuItem mi = new SwipeMenuItem(getActivity());
        mi.b(bkgResId);
        mi.c(ScreenUtils.dpToPx(50));
        mi.d(ScreenUtils.dpToPx(44));
        mi.a(drawableResId);
        return mi;
    }

    protected SwipeMenuCreator createMenuCreator() {
        return new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // Items are added in the order rename, then delete; the visibility check below
                // depends on ids 0 and 1 for these two.
                menu.a(createMenuItem(R.color.zw_dark_black3, R.drawable.icon_edit_layers_rename));
                menu.a(createMenuItem(R.color.zw_orange1, R.drawable.icon_edit_layers_delete));
            }

            // Visibility of a swipe menu item for the given row.
            @Override
            public int a(SwipeMenuLayout layout, int position, View view) {
                if (!editable || dwfFile)
                    return View.GONE;

                int id = view.getId();
                // The row's permission flags come from the RowHolder that bindRow filled, so they
                // reflect the layer as it was when the row was last bound.
                RowHolder holder = (RowHolder)layout.getContentView().getTag();
                switch (id) {
                    case 0:
                        if (!ZWDwgJni.canEditLayerList() || !holder.canRename)
                            return View.GONE;
                        break;
                    case 1:
                        if (!ZWDwgJni.canEditLayerList() || !holder.canDelete)
                            return View.GONE;
                }
                return View.VISIBLE;
            }
        };
    }

    @Override
    public void setToolsbarLayout(RelativeLayout layout) {
        super.setToolsbarLayout(layout);
        // When screenHeight is not positive the layout is left as the superclass set it.
        if (ScreenUtils.screenHeight > 0) {
            ViewGroup parent = (ViewGroup)layout.getParent();
            View tb = parent.findViewById(ZWMainToolsbarFragment.mainToolsbarContainer);
            int mainTbHeight = tb.getLayoutParams().height;
            // The panel is capped at half the screen minus the main toolbar, or the list's own
            // height if smaller. Example: screen 1600, toolbar 120 and a list of 500 gives
            // min(500, 680) = 500.
            int height = (ScreenUtils.screenHeight / 2) - mainTbHeight;
            height = Math.min(calculateListHeight(), height);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)layout.getLayoutParams();
            lp.height = height;
            // The negative bottom margin equals the height, shifting the panel's bottom edge down
            // by its full height.
            lp.setMargins(0, 0, 0, -height);
            layout.setLayoutParams(lp);
        }
    }

    public void reloadLayers() {
        ZWDwgJni.fillLayerList();
        // The current index is read after the fill so it refers to the refreshed list, and
        // notifyDataSetChanged then rebinds the visible rows with it.
        currentLayerIndex = ZWDwgJni.getCLayerIndex();
        layerCount = ZWDwgJni.getLayerNum();
        if (layerAdapter != null)
            layerAdapter.notifyDataSetChanged();
    }

    public int calculateListHeight() {
        // Each row counts 44 dp, plus 48 and 50 dp for the rest of the panel, and the total is
        // converted to pixels. Example: 5 layers gives 220 + 98 = 318 dp.
        return ScreenUtils.dpToPx(
            (float)(layerCount * 44 + 48 + 50)
        );
    }

    public void onLayersChanged(int type) {
        this.reloadLayers();
    }

    public void clearRowHighlight(int layerIndex) {
        if (layerList != null) {
            // Converts an adapter position to a child index of the list. Example: first visible 3
            // and layer 5 give child 2. Rows off screen return null and are skipped, leaving their
            // styling to the next bind.
            int position = layerIndex - layerList.getFirstVisiblePosition();
            View view = layerList.getChildAt(position);
            if (view != null && view instanceof SwipeMenuLayout) {
                view = ((SwipeMenuLayout) view).getContentView();
                if (view != null) {
                    styleRow((RowHolder)view.getTag(), false);
                }
            }
        }
    }

    public void highlightCurrentRow(int layerIndex) {
        // Stored before restyling so rows bound later, after scrolling, also show this layer as
        // current.
        currentLayerIndex = layerIndex;
        if (layerList != null) {
            int position = layerIndex - layerList.getFirstVisiblePosition();
            View view = layerList.getChildAt(position);
            if (view != null && view instanceof SwipeMenuLayout ) {
                view = ((SwipeMenuLayout) view).getContentView();
                if (view != null) {
                    styleRow((RowHolder)view.getTag(), true);
                }
            }
        }
    }

    private void onAddLayerClick(View view) {
        if (com.readystatesoftware.viewbadger.a_2.a(view))
            return;
        Bundle bundle = new Bundle();
        bundle.putInt(layerIndexKey, -1);
        FragmentLauncher.launch(this,"", bundle);
    }

    /**
     * The colour sent in comes back as the "Color" extra under request code 1 and takes part in
     * the range check there.
     */
    public void openColorPicker(int colorIndex) {
        Intent intent = new Intent(getActivity(), ZWColorPickerActivity.class);
        intent.putExtra("Color", colorIndex);
        startActivityForResult(intent, 1);
    }

    /**
     * Handles taps inside one row. On the name, a single tap toggles visibility after 300 ms, and
     * a second tap within that time cancels the toggle and makes the layer current.
     */
    private class RowClickListener implements SwipeContentView.a_2 {

        private Runnable pendingTap = null;

        private Handler handler;

        /**
         * A weak reference, so a recycled or destroyed row is not kept alive by its listener or by
         * the delayed task.
         */
        WeakReference<SwipeContentView> viewRef;

        private int layerIndex;

        public RowClickListener(SwipeContentView view, int layerIndex) {
            viewRef = new WeakReference<>(view);
            this.layerIndex = layerIndex;
            // The handler is created when bindRow runs in getView, so the delayed tap runs on that
            // same thread.
            handler = new Handler();
        }

        @Override
        public void a(View itemView) {
            if (itemView == null)
                return;

            int id = itemView.getId();
            if (id == R.id.LayerColorBtn) {
                itemView.playSoundEffect(SoundEffectConstants.CLICK);

                ZWLayerListToolsbarFragment.this.onEditModeChanged(false);
                // Without edit rights or native permission, a tap on the colour button toggles
                // visibility instead of changing the colour.
                if (editable && ZWDwgJni.canEditLayerList())
                    ZWDwgJni.changeLayerColorByIndex(this.layerIndex);
                else
                    ZWDwgJni.changeLayerStateByIndex(this.layerIndex);
                return;
            }

            if (id == R.id.LayerStateBtn) {
                itemView.playSoundEffect(SoundEffectConstants.CLICK);

                ZWLayerListToolsbarFragment.this.onEditModeChanged(false);
                ZWDwgJni.changeLayerStateByIndex(this.layerIndex);
                return;
            }

            if (id == R.id.LayerNameText) {
                // With editing off there is no double-tap, so the toggle happens at once without
                // waiting 300 ms.
                if (!editable || dwfFile ) {
                    itemView.playSoundEffect(SoundEffectConstants.CLICK);

                    ZWLayerListToolsbarFragment.this.onEditModeChanged(false);
                    ZWDwgJni.changeLayerStateByIndex(this.layerIndex);
                    return;
                }

                if (pendingTap != null) {
                    handler.removeCallbacks(pendingTap);
                    pendingTap = null;

                    itemView.playSoundEffect(SoundEffectConstants.CLICK);

                    // A double tap on a layer that is already current does nothing further, and
                    // one whose holder forbids it only shows a toast.
                    if (this.layerIndex != currentLayerIndex) {
                        if (viewRef.get() != null) {
                            RowHolder holder = (RowHolder)viewRef.get().getTag();
                            if (!holder.canSetCurrent) {
                                LocaleManager.showToast(R.string.CannotSetAsCurrentLayer);
                                return;
                            }
                            ZWLayerListToolsbarFragment.this.onEditModeChanged(false);
                            ZWDwgJni.changeCLayerByIndex(this.layerIndex);
                        }
                    }

                } else {
                    // The task clears pendingTap when it runs, so the next tap starts a new 300 ms
                    // wait instead of counting as a second tap.
                    pendingTap = new Runnable() {
                        @Override
                        public void run() {

                            itemView.playSoundEffect(SoundEffectConstants.CLICK);

                            ZWLayerListToolsbarFragment.this.onEditModeChanged(false);
                            ZWDwgJni.changeLayerStateByIndex(layerIndex);
                            pendingTap = null;
                        }
                    };
                    handler.postDelayed(pendingTap, 300);

                }
            }
        }
    }

    /**
     * Records which child of the row was touched, so the row can later tell its click listener
     * which view was tapped.
     */
    private class RowTouchListener implements View.OnTouchListener
    {
        WeakReference<SwipeContentView> viewRef;

        public RowTouchListener(SwipeContentView view)
        {
            viewRef = new WeakReference<SwipeContentView>(view);
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent)
        {
            if (viewRef.get() != null)
                viewRef.get().setTouchItem(view);
            // Returning false lets the touched child go on handling the event itself.
            return false;
        }
    }

    /**
     * Per-row view cache stored as the row's tag; the permission flags are snapshots taken during
     * bindRow.
     */
    private class RowHolder {
        public ZWLayerColorButton colorButton;

        public ZWImageButton stateButton;

        public TextView nameText;

        public boolean canRename;

        public boolean canDelete;

        public boolean canSetCurrent;

        /**
         * Lets styleRow keep the dimmed colour of hidden layers' names when the row background
         * changes.
         */
        public boolean layerVisible = true;
    }

    private class LayerAdapter extends BaseAdapter {

        public int getCount() {
            return layerCount;
        }

        /**
         * No item objects exist; rows are read straight from the native layer opened in bindRow.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeContentView row = (SwipeContentView) convertView;
            // Recycled rows keep their holder, so the views are looked up only when a row is first
            // inflated.
            if (row == null) {
                row = (SwipeContentView) LayoutInflater.from(getActivity()).inflate(R.layout.layerlistrow,
                        parent, false);
                RowHolder holder = new RowHolder();
                holder.colorButton = (ZWLayerColorButton)row.findViewById(R.id.LayerColorBtn);
                holder.stateButton = (ZWImageButton)row.findViewById(R.id.LayerStateBtn);
                holder.nameText = (TextView)row.findViewById(R.id.LayerNameText);
                row.setTag(holder);
            }
            bindRow(row, position);
            return row;
        }
    }

    private void bindRow(SwipeContentView view, int pos) {
        RowHolder holder = (RowHolder)view.getTag();
        // Makes pos the layer that the getters below read, so every getter must follow this call
        // with no other openLayer in between.
        ZWDwgJni.openLayer(pos);
        
        long color = ZWDwgJni.getLayerColor();
        // Splits the packed value into its low byte, bits 8 to 15 and bits 16 to 23, in that
        // order. Example: 0xFF8040 gives 0x40, 0x80 and 0xFF.
        holder.colorButton.setColor((int)(color & 0xFF), (int)((color & 0xFF00) >> 8), (int)((color & 0xFF0000) >> 16));
        holder.nameText.setText(ZWDwgJni.getLayerName());
        Resources resources = getResources();
        boolean isOff = ZWDwgJni.getLayerState();
        if (isOff) {
            holder.stateButton.setImageResource(R.drawable.icon_edit_layers_unvisible);
            holder.nameText.setTextColor(resources.getColor(R.color.layer_off));
            holder.layerVisible = false;
        }
        else {
            holder.stateButton.setImageResource(R.drawable.icon_edit_layers_visible);
            holder.nameText.setTextColor(resources.getColor(android.R.color.white));
            holder.layerVisible = true;
        }
        // Styling runs after layerVisible is set, because styleRow reads it to decide whether to
        // recolour the name.
        if (pos == currentLayerIndex) {
            styleRow(holder, true);
        }
        else {
            styleRow(holder, false);
        }
        holder.canRename = ZWDwgJni.canRenameLayer();
        holder.canDelete = ZWDwgJni.canDeleteLayer();
        holder.canSetCurrent = ZWDwgJni.canSetCLayer();

        // New listeners are attached on every bind, because a recycled row may now show a
        // different position.
        view.setOnSwipeContentItemClickListener(new RowClickListener(view, pos));
        holder.stateButton.setOnTouchListener(new RowTouchListener(view));
        holder.nameText.setOnTouchListener(new RowTouchListener(view));
        holder.colorButton.setOnTouchListener(new RowTouchListener(view));
    }

    private void onEditModeChanged(boolean reload) {
        // No-op.
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof ExportLicense) {
            // Only editable changes here; rows are not rebound, but the menu creator reads the
            // flag each time it checks visibility.
            editable = ExportLicense.getInstance().hasEditPermission();
        }
    }

    /**
     * Sets the background of the name's parent, which this code assumes is a RelativeLayout;
     * hidden layers keep the off colour set in bindRow, and only visible layers get blue or white
     * text.
     */
    private void styleRow(RowHolder holder, boolean isCurrent) {
        if (isCurrent) {
            ((RelativeLayout)holder.nameText.getParent()).setBackgroundColor(getResources().getColor(R.color.zw_light_blue));
            if (holder.layerVisible)
                holder.nameText.setTextColor(getResources().getColor(R.color.zw_blue));
        }
        else {
            ((RelativeLayout)holder.nameText.getParent()).setBackgroundColor(getResources().getColor(R.color.zw_light_black4));
            if (holder.layerVisible)
                holder.nameText.setTextColor(getResources().getColor(R.color.zw_white));
        }
    }
}
