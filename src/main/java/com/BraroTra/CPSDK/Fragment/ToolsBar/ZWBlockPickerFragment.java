/*
 * Shows a grid of block definitions from either the current palette library (tab 0) or the open
 * drawing (tab 1), and lets the user insert, delete and manage palettes. The tab number in
 * selectedId is passed to each native block query made by BlockAdapter. The loading flag empties
 * the grid while a palette switch runs on a background task. Create, delete and sync operations go
 * through the palette and settings managers, whose callbacks refresh the spinner through
 * reloadPalettes and the grid through notifyDataSetChanged. Dialog results come back through
 * onActivityResult under request codes 1004, 1005 and 1006, and the tab and progress overlay state
 * are kept across view recreation.
 */
package com.BraroTra.CPSDK.Fragment.ToolsBar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BraroTra.CPSDK.Activity.ZWDwgViewerActivity;
import com.BraroTra.CPSDK.CPSDKApplication;
import com.BraroTra.CPSDK.Fragment.Dialog.ZWCreatePaletteFragment;
import com.BraroTra.CPSDK.Fragment.ZWCommonBottomPopup;
import com.BraroTra.CPSDK.Jni.ZWDwgJni;
import com.BraroTra.CPSDK.ResourceIds;
import com.BraroTra.CPSDK.Utilities.ExportLicense;
import com.BraroTra.CPSDK.Utilities.FileUtils;
import com.BraroTra.CPSDK.Utilities.FragmentLauncher;
import com.BraroTra.CPSDK.Utilities.LocaleManager;
import com.BraroTra.CPSDK.Utilities.ScreenUtils;
import com.BraroTra.CPSDK.Utilities.SettingsManager;
import com.BraroTra.CPSDK.Utilities.ZcPaletteManager;
import com.BraroTra.CPSDK.View.ZWImageButton;

import java.util.ArrayList;

import org.angmarch.views.NiceSpinner;

public class ZWBlockPickerFragment extends ZWToolsbarFragment implements View.OnTouchListener {
    public static final int blockPickerContainerId = ResourceIds.IdRes.BlockPickerContainer;

    /**
     * Bundle keys for the progress overlay's visibility constant and its text, written in
     * onSaveInstanceState and read back in onCreateView.
     */
    private static final String visibilityKey = "PdVisibility";
    private static final String textKey = "PdText";

    private GridView blockGrid;
    private BlockAdapter blockAdapter;
    /**
     * True from PaletteSwitchTask.onPreExecute until the task finishes or is cancelled; while it
     * is set BlockAdapter.getCount returns 0, so no native block query runs during the switch.
     */
    private boolean loading;
    /**
     * 0 means the library tab and 1 the drawing tab; the value is passed as the source argument to
     * the native block calls and to the activity's bitmap cache.
     */
    private int selectedId;
    private TextView libraryButton;
    private TextView drawingButton;
    private View libraryLayout;
    private View drawingLayout;
    private View libraryPanel;
    private ZWImageButton addPaletteButton;
    private ZWImageButton syncPaletteButton;
    private RelativeLayout progressLayout;
    private TextView progressText;
    private NiceSpinner paletteSpinner;
    /**
     * Never empty once set: when the manager reports no palettes it holds a single empty string,
     * and choosing that entry makes selectPalette close the native palette instead of switching.
     */
    private ArrayList<String> paletteNames;
    /**
     * Popup most recently built by showImportPopup; popupClickListener dismisses it after either
     * button is pressed.
     */
    private ZWCommonBottomPopup popup;

    public ZWBlockPickerFragment() {
        super();
    }

    @Override
    public void setToolsbarLayout(RelativeLayout layout) {
        toolsbarLayout = layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained fragment is not recreated on configuration change and onCreate does not run
        // again, so these resets happen once per instance and selectedId and loading otherwise
        // carry over.
        setRetainInstance(true);
        selectedId = 0;
        loading = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container is kept as toolsbarLayout so the spinner's popup callback can size itself
        // to the toolbar's measured width.
        setToolsbarLayout((RelativeLayout) container);
        final View rootView = inflater.inflate(ResourceIds.LayoutRes.blockpickerlayout, container, false);
        blockGrid = (GridView) rootView.findViewById(ResourceIds.IdRes.blockGridView);
        blockAdapter = new BlockAdapter();
        blockGrid.setAdapter(blockAdapter);
        progressLayout = (RelativeLayout) rootView.findViewById(ResourceIds.IdRes.progressView);
        progressText = (TextView) rootView.findViewById(ResourceIds.IdRes.progressText);
        View cancelButton = rootView.findViewById(ResourceIds.IdRes.button_cancel);
        // INVISIBLE rather than GONE, so on compact screens the button keeps its space in the
        // layout but cannot be pressed.
        if (ScreenUtils.isCompactScreen()) {
            cancelButton.setVisibility(View.INVISIBLE);
        } else {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ZWDwgJni.cancel();
                }
            });
        }

        libraryPanel = rootView.findViewById(ResourceIds.IdRes.LibraryPannel);
        addPaletteButton = (ZWImageButton) rootView.findViewById(ResourceIds.IdRes.AddPaletteBtn);
        addPaletteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImportPopup();
            }
        });
        syncPaletteButton = (ZWImageButton) rootView.findViewById(ResourceIds.IdRes.SyncPaletteBtn);
        syncPaletteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                syncPalette();
            }
        });
        updateSyncIcon(ExportLicense.getInstance().isSyncEnabled());
        paletteSpinner = (NiceSpinner) rootView.findViewById(ResourceIds.IdRes.palette_spinner);
        paletteNames = ZcPaletteManager.getInstance().getPaletteNames();
        // Keeps the spinner list non-empty, matching the same fallback in reloadPalettes.
        if (paletteNames.size() == 0) {
            paletteNames = new ArrayList<>();
            paletteNames.add("");
        }
        paletteSpinner.a(paletteNames);
        paletteSpinner.setArrowDrawable(ResourceIds.DrawableRes.arrow);
        paletteSpinner.setSelectedIndex(ZcPaletteManager.getInstance().getCurrentPaletteIndex());
        paletteSpinner.setSelectedHighlight(false);
        paletteSpinner.setItemSelectedHighlight(false);
        // The first method returns the toolbar's measured width; the second returns half the
        // display height minus the action bar height, e.g. 1920 / 2 - 120 = 840 px.
        paletteSpinner.setPopUpWidthCallback(new NiceSpinner.a_2() {
            @Override
            public int a() {
                return toolsbarLayout.getMeasuredWidth();
            }

            @Override
            public int b() {
                return getActivity().getWindowManager().getDefaultDisplay().getHeight() / 2
                        - rootView.findViewById(ResourceIds.IdRes.blockpicker_actionbar).getHeight();
            }
        });
        paletteSpinner.a(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                selectPalette(paletteNames.get(index));
            }
        });
        // A long press opens the delete-palette dialog; its OK result reaches onActivityResult as
        // code 1006, and deletePalette reads the index from the result extras under the same key.
        paletteSpinner.a(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int index, long id) {
                paletteSpinner.b();
                Bundle args = new Bundle();
                args.putInt("DeletePaletteIndex", index);
                FragmentLauncher.launchDeletePalette(ZWBlockPickerFragment.this, index, args);
                return true;
            }
        });

        libraryLayout = rootView.findViewById(ResourceIds.IdRes.LibraryLayout);
        libraryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the tab that is already selected does nothing, which avoids a needless
                // grid refresh.
                if (selectedId != 0) {
                    selectedId = 0;
                    selectTab(selectedId);
                }
            }
        });
        libraryButton = (TextView) libraryLayout.findViewById(ResourceIds.IdRes.LibraryButton);
        drawingLayout = rootView.findViewById(ResourceIds.IdRes.DrawingLayout);
        drawingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedId != 1) {
                    selectedId = 1;
                    selectTab(selectedId);
                }
            }
        });
        drawingButton = (TextView) drawingLayout.findViewById(ResourceIds.IdRes.DrawingButton);
        // On recreation the tab and overlay state come from the bundle. On first creation the
        // saved palette is reopened, and this must come after paletteNames, the spinner and
        // blockAdapter are set up, because selectPalette uses all three.
        if (savedInstanceState != null) {
            selectedId = savedInstanceState.getInt("SelectedId");
            progressLayout.setVisibility(savedInstanceState.getInt(visibilityKey));
            progressText.setText(savedInstanceState.getString(textKey));
        } else {
            selectPalette(ZcPaletteManager.getInstance().getSavedPaletteName());
        }
        // Applies the tab visuals and refreshes the grid; every tab view has to be looked up
        // before this call.
        selectTab(selectedId);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        CPSDKApplication app = (CPSDKApplication) getActivity().getApplicationContext();
        // This runs after onCreateView, so the views exist. With palettes disabled the library tab
        // and its buttons are hidden and the drawing tab is forced, so the grid never queries
        // library blocks.
        if (!app.getConfig().isPaletteEnabled()) {
            libraryLayout.setVisibility(View.GONE);
            addPaletteButton.setVisibility(View.GONE);
            syncPaletteButton.setVisibility(View.GONE);
            if (selectedId != 1) {
                selectedId = 1;
                selectTab(selectedId);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("SelectedId", selectedId);
        // The visibility is stored as the View constant itself and passed straight back to
        // setVisibility on restore.
        outState.putInt(visibilityKey, progressLayout.getVisibility());
        outState.putString(textKey, progressText.getText().toString());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Because onTouch always returns true, every touch on the root view is consumed here and
        // does not pass through to views underneath the toolbar.
        view.setOnTouchListener(this);
    }

    /**
     * Tab 0 shows the library panel and highlights the library button; any other value shows the
     * drawing tab. The grid is refreshed afterwards because the adapter reads selectedId for its
     * count, names and previews.
     */
    private void selectTab(int id) {
        if (id == 0) {
            libraryPanel.setVisibility(View.VISIBLE);
            libraryButton.setTextColor(getResources().getColor(ResourceIds.ColorRes.lightblue));
            libraryLayout.findViewById(ResourceIds.IdRes.LibraryButtonBG).setVisibility(View.VISIBLE);
            drawingButton.setTextColor(getResources().getColor(ResourceIds.ColorRes.zw_light_black3));
            drawingLayout.findViewById(ResourceIds.IdRes.DrawingButtonBG).setVisibility(View.GONE);
        } else {
            libraryPanel.setVisibility(View.GONE);
            libraryButton.setTextColor(getResources().getColor(ResourceIds.ColorRes.zw_light_black3));
            libraryLayout.findViewById(ResourceIds.IdRes.LibraryButtonBG).setVisibility(View.GONE);
            drawingButton.setTextColor(getResources().getColor(ResourceIds.ColorRes.lightblue));
            drawingLayout.findViewById(ResourceIds.IdRes.DrawingButtonBG).setVisibility(View.VISIBLE);
        }
        blockAdapter.notifyDataSetChanged();
    }

    /**
     * The index is an adapter position, so it is turned into a child index by subtracting the
     * first visible position (position 12 with 8 first visible gives child 4). Off-screen
     * positions get a null child and are ignored, because getView loads their preview from the
     * cache when they scroll in.
     */
    public void setBlockPreview(int index, Bitmap preview) {
        if (blockGrid == null)
            return;
        View view = blockGrid.getChildAt(index - blockGrid.getFirstVisiblePosition());
        if (view == null)
            return;
        BlockViewHolder blockHolder = (BlockViewHolder) view.getTag();
        if (blockHolder == null)
            return;
        blockHolder.preview.setImageBitmap(preview);
    }

    /**
     * A null or empty name closes the native palette and refreshes at once, without starting a
     * task. Any other name is shown in the spinner and then made current on a background task.
     */
    private void selectPalette(String name) {
        if (name == null || name.compareToIgnoreCase("") == 0) {
            ZWDwgJni.closePalette();
            blockAdapter.notifyDataSetChanged();
            return;
        }

        int index = paletteNames.indexOf(name);
        // An unknown name selects the first spinner entry, but the task below still switches to
        // the name it was given.
        if (index < 0)
            index = 0;
        paletteSpinner.setSelectedIndex(index);

        // onPreExecute runs on the UI thread and sets loading so the grid empties. doInBackground
        // changes the current palette off the UI thread. Both completion and cancellation go
        // through finishLoading, which clears the flag and redraws the grid.
        class PaletteSwitchTask extends AsyncTask<String, Void, String> {
            @Override
            protected void onPreExecute() {
                loading = true;
                ((ZWDwgViewerActivity) getActivity()).refreshBlockList();
                blockAdapter.notifyDataSetChanged();
            }

            @Override
            protected String doInBackground(String... blockIds) {
                ZcPaletteManager.getInstance().setCurrentPaletteName(blockIds[0]);
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                finishLoading(result);
            }

            @Override
            protected void onCancelled() {
                finishLoading(null);
            }

            /**
             * The result is not used; the grid reloads its contents from the native side.
             */
            protected void finishLoading(String result) {
                loading = false;
                blockAdapter.notifyDataSetChanged();
            }
        }
        new PaletteSwitchTask().execute(name);
    }

    private void deleteBlock(int index) {
        // The block name is read before deletion so the toast can still name the block once it is
        // gone.
        String blockId = ZcPaletteManager.getInstance().getBlockDefName(index);
        final String message = String.format(getString(ResourceIds.StringRes.BlockDeleted), blockId);
        // On success the activity refreshes its block list before the grid is redrawn; on failure
        // only a toast is shown and the grid is left unchanged.
        ZcPaletteManager.getInstance().deleteBlock(index, new ZcPaletteManager.PaletteCallback() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    LocaleManager.showToast(message);
                    ((ZWDwgViewerActivity) getActivity()).refreshBlockList();
                    blockAdapter.notifyDataSetChanged();
                } else {
                    LocaleManager.showToast(ResourceIds.StringRes.DeleteBlockFailed);
                }
            }
        });
    }

    /**
     * The first button opens the create-palette dialog, targeted at this fragment with request
     * code 1004 so its result reaches createPalette; the second starts a file import. The popup is
     * dismissed after either button, and also for any other id.
     */
    private View.OnClickListener popupClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();
            if (id == ResourceIds.IdRes.bottom_button1) {
                ZWCreatePaletteFragment createPaletteFragment = new ZWCreatePaletteFragment();
                createPaletteFragment.setTargetFragment(ZWBlockPickerFragment.this, 1004);
                createPaletteFragment.show(getActivity().getFragmentManager(), null);
            } else if (id == ResourceIds.IdRes.bottom_button2) {
                FragmentLauncher.launchImportFile(ZWBlockPickerFragment.this);
            }
            popup.dismiss();
        }
    };

    /**
     * A new popup is built on every call and anchored at the bottom of the activity's drawing
     * content view.
     */
    private void showImportPopup() {
        popup = new ZWCommonBottomPopup(getActivity());
        popup.setFirstButtonText(this.getResources().getString(ResourceIds.StringRes.Empty));
        popup.setSecondButtonText(this.getResources().getString(ResourceIds.StringRes.Import));
        popup.setOnButtonClickListener(popupClickListener);
        popup.showAtLocation(getActivity().findViewById(ResourceIds.IdRes.dwgContentView),
                Gravity.BOTTOM, 0, 0);
    }

    /**
     * Shows progress during the sync request. When sync turns out to be enabled, it shows progress
     * again with the syncing text while settings refresh, then reloads the palette names into the
     * spinner. A failed request only hides progress and shows a generic error toast.
     */
    private void syncPalette() {
        showProgress();
        final String syncingText = getResources().getString(ResourceIds.StringRes.Syncing);
        ExportLicense.getInstance().requestSync(new ExportLicense.SyncCallback() {
            @Override
            public void onSyncResult(boolean success, boolean syncEnabled) {
                hideProgress();
                if (success) {
                    updateSyncIcon(syncEnabled);
                    LocaleManager.showToast(syncEnabled ?
                            ResourceIds.StringRes.PaletteSyncEnabled : ResourceIds.StringRes.PaletteSyncDisabled);
                    if (syncEnabled) {
                        // showProgress clears the text, so setProgressText has to come after it.
                        showProgress();
                        setProgressText(syncingText);
                        SettingsManager.getInstance().refresh(new SettingsManager.RefreshCallback() {
                            @Override
                            public void onRefreshed() {
                                hideProgress();
                                ZcPaletteManager.getInstance().refreshPaletteNames();
                                reloadPalettes();
                            }
                        });
                    }
                } else {
                    LocaleManager.showToast(ResourceIds.StringRes.UnhandledException);
                }
            }
        });
    }

    private void updateSyncIcon(boolean isSyncEnabled) {
        syncPaletteButton.setImageResource(isSyncEnabled ?
                ResourceIds.DrawableRes.icon_edit_library_snyc_clicked : ResourceIds.DrawableRes.icon_edit_library_snyc_normal);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch acts only on RESULT_OK: 1005 deletes a block, 1006 deletes a palette and
        // 1004 creates one; any other code or a cancelled result is ignored.
        if (requestCode == 1005) {
            if (resultCode == Activity.RESULT_OK) {
                int index = data.getExtras().getInt("DeleteBlockIndex");
                deleteBlock(index);
            }
        } else if (requestCode == 1006) {
            if (resultCode == Activity.RESULT_OK) {
                deletePalette(data);
            }
        } else if (requestCode == 1004) {
            if (resultCode == Activity.RESULT_OK) {
                createPalette(data);
            }
        }
    }

    private void deletePalette(Intent data) {
        int index = data.getExtras().getInt("DeletePaletteIndex");

        showProgress();

        // The name is read by index before removal, because the index no longer matches once the
        // list is refreshed.
        final String name = ZcPaletteManager.getInstance().getPaletteName(index);
        SettingsManager.getInstance().removePalette(name, new SettingsManager.DeleteCallback() {
            @Override
            @SuppressLint("StringFormatInvalid")
            public void onResult(boolean success, String info) {
                hideProgress();
                if (success) {
                    // Only after the settings side reports success is the palette's local file
                    // deleted and the name list rebuilt.
                    FileUtils.deleteFile(FileUtils.getPalettePath(name));
                    LocaleManager.showToast(String.format(getString(ResourceIds.StringRes.PaletteDeleted), name));
                    ZcPaletteManager.getInstance().refreshPaletteNames();
                    reloadPalettes();
                } else {
                    LocaleManager.showToast(ResourceIds.StringRes.DeletePaletteFailed);
                }
            }
        });
    }

    private void createPalette(Intent data) {
        Bundle arg = data.getExtras();
        final String name = arg.getString("InputFieldData");

        // A missing or empty name cancels creation with no message.
        if (name == null || name.equalsIgnoreCase("")) {
            return;
        }

        String fullPath;
        // An imported palette arrives with a FilePath extra; otherwise the manager is given a
        // freshly generated path.
        if (data.getExtras().containsKey("FilePath")) {
            fullPath = arg.getString("FilePath");
        } else {
            fullPath = FileUtils.getNewFilePath(2);
        }
        final String message = String.format(getString(ResourceIds.StringRes.PaletteCreated), name);
        ZcPaletteManager.getInstance().createPalette(name, fullPath, new ZcPaletteManager.PaletteCallback() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    // The list is reloaded before selectPalette, so indexOf finds the new name and
                    // the spinner lands on it instead of falling back to index 0.
                    reloadPalettes();
                    LocaleManager.showToast(message);
                    selectPalette(name);
                } else {
                    LocaleManager.showToast(ResourceIds.StringRes.CreatePaletteFailed);
                }
            }
        });
    }

    /**
     * Clears any previous text each time, so callers that want a message set it afterwards.
     */
    public void showProgress() {
        progressLayout.setVisibility(View.VISIBLE);
        progressText.setText("");
    }

    /**
     * INVISIBLE keeps the overlay's layout space, and that constant is what onSaveInstanceState
     * stores.
     */
    public void hideProgress() {
        progressLayout.setVisibility(View.INVISIBLE);
    }

    public void setProgressText(String text) {
        progressText.setText(text);
    }

    private void reloadPalettes() {
        paletteNames = ZcPaletteManager.getInstance().getPaletteNames();
        if (paletteNames.size() == 0) {
            paletteNames = new ArrayList<>();
            paletteNames.add("");
        }
        paletteSpinner.a(paletteNames);
    }

    /**
     * The count is 0 while loading; otherwise it comes from native code for the selected tab.
     * Items are block names fetched by position and tab, and the item id is the position.
     */
    public class BlockAdapter extends BaseAdapter {
        public BlockAdapter() {
            super();
        }

        @Override
        public int getCount() {
            return loading ? 0 : ZWDwgJni.getBlockDefCount(selectedId);
        }

        @Override
        public Object getItem(int position) {
            return ZWDwgJni.getBlockDefNameByIndex(position, selectedId);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BlockViewHolder blockViewHolder;
            // New views get a holder and listeners once; recycled views reuse both. The listeners
            // read the position from the holder, which getView updates on every bind, so they
            // follow whatever position the view currently shows.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                convertView = inflater.inflate(ResourceIds.LayoutRes.blockgridview, parent, false);
                blockViewHolder = new BlockViewHolder();
                blockViewHolder.preview = (ImageView) convertView.findViewById(ResourceIds.IdRes.blockPreview);
                blockViewHolder.nameView = (TextView) convertView.findViewById(ResourceIds.IdRes.blockName);
                convertView.setTag(blockViewHolder);
                convertView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        BlockViewHolder blockViewHolder = (BlockViewHolder) v.getTag();
                        int index = blockViewHolder.index;
                        // The bounds check against the current count skips a stale position, such
                        // as one held after the list shrank.
                        if (index >= 0 && index < blockAdapter.getCount()) {
                            Bundle args = new Bundle();
                            args.putInt("DeleteBlockIndex", index);
                            FragmentLauncher.launchDeleteBlock(ZWBlockPickerFragment.this, index, args);
                        }
                        return true;
                    }
                });
                convertView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        BlockViewHolder blockViewHolder = (BlockViewHolder) view.getTag();
                        int index = blockViewHolder.index;

                        // In the library tab the block index is resolved within the current
                        // palette; in the drawing tab it indexes the drawing's own blocks. The
                        // activity's onSaveStart is called after either.
                        if (selectedId == 0) { //Library
                            ZWDwgJni.selectPaletteBlock(index, ZcPaletteManager.getInstance().getCurrentPaletteName());
                        } else if (selectedId == 1) { //Drawing
                            ZWDwgJni.selectBlock(index);
                        }

                        ((ZWDwgViewerActivity) getActivity()).onSaveStart();
                    }
                });
            }
            else
                blockViewHolder = (BlockViewHolder) convertView.getTag();

            String nameText = (String) getItem(position);
            blockViewHolder.nameView.setText(nameText);
            // The preview comes from the activity cache by position and tab, and setBlockPreview
            // can replace it later for visible cells.
            Bitmap preview = ((ZWDwgViewerActivity) getActivity()).getCachedBitmap(position, selectedId);
            blockViewHolder.preview.setImageBitmap(preview);
            blockViewHolder.index = position;
            // Long press, and so block deletion, is enabled only in the library tab.
            convertView.setLongClickable(selectedId == 0);
            convertView.setClickable(true);
            return convertView;
        }
    }

    /**
     * Holder stored as the cell's tag; index is the adapter position the cell was last bound to.
     */
    private class BlockViewHolder {
        TextView nameView;
        ImageView preview;
        int index;
    }

    @Override
    public boolean onTouch(View view, MotionEvent e) {
        return true;
    }

}
