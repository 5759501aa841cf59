/*
 * Shows a grid of block definitions that the user picks from, either from a block palette (tab 0)
 * or from the open drawing (tab 1), and closes once a block is tapped. Counts, names and previews
 * come from ZWDwgJni, ZcPaletteManager and BlockThumbnailCache, and they are indexed by grid
 * position plus the selected tab. Palettes can be opened, created, deleted and synced. Each of
 * these flows starts a child activity or dialog, finishes in onActivityResult or a manager
 * callback, and then refreshes the palette list, the thumbnail cache and the adapter. The loading
 * flag empties the grid while a palette opens in the background.
 */
package com.ElreVan.Api.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ElreVan.Api.Fragment.Dialog.ZWCreatePaletteFragment;
import com.ElreVan.Api.Jni.ZWDwgJni;
import com.ElreVan.Api.R;
import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.ElreVan.Api.Utilities.ZcPaletteManager;
import com.ElreVan.Api.View.ZWImageButton;
import com.ElreVan.Api.publicApi.ElreVan_Api_ApplicationContext;
import com.ElreVan.Api.publicApi.ElreVan_Api_DialogUtility;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_PaletteManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_User;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;

import app.error.ActivityTaskQueue;
import app.error.BlockThumbnailCache;
import app.error.TaskQueueProvider;
import app.error.ToastHelper;

import java.util.ArrayList;

public class ZWBlockPickerActivity extends ZWBaseActivity implements TaskQueueProvider {
    /**
     * Shared static holder. onResume stores this activity in it and onPause clears it, so it
     * points at this activity only while the activity is resumed.
     */
    static public ActivityTaskQueue activityHolder = new ActivityTaskQueue();

    private BlockAdapter blockAdapter;
    private GridView blockGridView;

    private ZWImageButton addPaletteButton;
    private ZWImageButton syncPaletteButton;
    private RelativeLayout progressView;
    private TextView progressText;
    private View libraryLayout;
    private TextView libraryButton;
    private View drawingLayout;
    private TextView drawingButton;

    private View libraryPanel;
    private TextView paletteTitle;

    /**
     * Palette names cached from ZcPaletteManager. refreshPaletteList reloads them, and the menu
     * option indices and the deletion indices are positions in this list.
     */
    private ArrayList<String> paletteNames;
    /**
     * 0 is the library tab, whose blocks come from the current palette; 1 is the drawing tab. The
     * adapter passes this value through as the source index for counts, names and previews.
     */
    private int selectedTab = 0;

    /**
     * Set for the whole time a palette is being opened by selectPalette. While it is set, getCount
     * reports no items.
     */
    private boolean loading;

    /**
     * Bundle keys used to keep the progress overlay's visibility and text across recreation.
     */
    private final String visibilityKey = "PdVisibility";
    private final String textKey = "PdText";

    /**
     * Per-cell view cache stored as the convert view's tag. blockIndex is rewritten on every bind,
     * so the listeners attached once at inflation always read the cell's current position.
     */
    private class ViewHolder {
        ImageView previewImage;
        TextView nameText;
        int blockIndex;
    }

    public class BlockAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returning 0 while a palette opens keeps the grid from asking for names or previews
            // of a palette that is half loaded.
            if (loading) {
                return 0;
            }

            return ZWDwgJni.getBlockDefCount(selectedTab);
        }

        @Override
        public Object getItem(int position) {
            return ZWDwgJni.getBlockDefNameByIndex(position, selectedTab);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Listeners are attached only when a cell is first inflated. Recycled cells keep them
            // and rely on the tag's blockIndex to find their current position.
            if (convertView == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(ZWBlockPickerActivity.this);
                convertView = layoutInflater.inflate(R.layout.blockgridview, parent, false);

                holder = new ViewHolder();
                holder.previewImage = convertView.findViewById(R.id.blockPreview);

                holder.nameText = convertView.findViewById(R.id.blockName);
                convertView.setTag(holder);

                convertView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        ViewHolder clickedHolder = (ViewHolder) v.getTag();
                        int position = clickedHolder.blockIndex;
                        // Long-press is ignored while a palette is loading, because getCount()
                        // then returns 0, and the event is left unconsumed. Once the delete
                        // dialog is shown, the event is consumed.
                        if (position < 0 || position >= blockAdapter.getCount()) {
                            return false;
                        }

                        Bundle args = new Bundle();
                        args.putInt("DeleteBlockIndex", position);

                        ElreVan_Api_DialogUtility.showDeleteBlockDialog(ZWBlockPickerActivity.this, position, args);
                        return true;
                    }
                });

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewHolder clickedHolder = (ViewHolder) v.getTag();
                        int position = clickedHolder.blockIndex;
                        // Tab 0 picks from the current palette by position, while tab 1 picks from
                        // the drawing. In both cases the picker closes right after, without the
                        // cancel call made by the close button.
                        if (selectedTab == 0) {
                            ZWDwgJni.selectPaletteBlock(position, ZcPaletteManager.getInstance().getCurrentPalette());
                        }
                        else if (selectedTab == 1) {
                            ZWDwgJni.selectBlock(position);
                        }

                        finish();
                    }
                });
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The name and thumbnail are looked up per bind for the current tab. A preview missing
            // from the cache can be set later through setBlockPreview.
            holder.nameText.setText((String) getItem(position));
            holder.previewImage.setImageBitmap(getBlockPreview(position, selectedTab));
            holder.blockIndex = position;

            // Only palette blocks can be long-pressed for deletion. Drawing blocks stay clickable
            // but not deletable.
            convertView.setLongClickable(selectedTab == 0);
            convertView.setClickable(true);

            return convertView;
        }
    }

    /**
     * Restyles the two tab headers and shows the palette chooser only on tab 0 when at least one
     * palette exists. The adapter is then notified so it queries counts for the new tab.
     */
    private void updateTabSelection(int tabId) {
        if (tabId == 0) {
            libraryPanel.setVisibility(paletteNames.size() > 0 ? View.VISIBLE : View.GONE);

            libraryButton.setTextColor(getResources().getColor(R.color.zw5_white));
            libraryLayout.setBackground(getDrawable(R.drawable.blue_round8_bg));
            drawingButton.setTextColor(getResources().getColor(R.color.zw5_dwg_textcolor1));
            drawingLayout.setBackground(getDrawable(R.drawable.dwg_round8_bg));
        }
        else {
            libraryPanel.setVisibility(View.GONE);

            libraryButton.setTextColor(getResources().getColor(R.color.zw5_dwg_textcolor1));
            libraryLayout.setBackground(getDrawable(R.drawable.dwg_round8_bg));
            drawingButton.setTextColor(getResources().getColor(R.color.zw5_white));
            drawingLayout.setBackground(getDrawable(R.drawable.blue_round8_bg));
        }

        blockAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blockpickerlayout);
        setupWindow();
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Without an open drawing the picker closes at once, before any view is looked up or any
        // listener is set.
        if (ZWDwgViewerActivity.currentFilePath == null) {
            finish();
            return;
        }

        progressView = findViewById(R.id.progressView);
        progressText = findViewById(R.id.progressText);

        View tmpView = findViewById(R.id.closeButton);
        tmpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving by the close button undoes the updateLwDisplaySystemVar(true) call made
                // at the end of onCreate and cancels the pending operation. onBackPressed does the
                // same.
                ZWDwgJni.updateLwDisplaySystemVar(false);
                ZWDwgJni.cancel();
                finish();
            }
        });

        addPaletteButton = findViewById(R.id.AddPaletteBtn);
        addPaletteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddPaletteOptions();
            }
        });

        syncPaletteButton = findViewById(R.id.SyncPaletteBtn);
        syncPaletteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While sync is off, enabling it goes through checkBindFeatureAndRun, which gets
                // syncPalettes as its Runnable. While sync is on, tapping toggles straight away.
                if (!ElreVan_Api_User.shareInstance().getSyncPaletteState()) {
                    ElreVan_Api_User.shareInstance().checkBindFeatureAndRun(ZWBlockPickerActivity.this, 1, new Runnable() {
                        @Override
                        public void run() {
                            syncPalettes();
                        }
                    }, null, null);
                }
                else {
                    syncPalettes();
                }
            }
        });

        updateSyncIcon(ElreVan_Api_User.shareInstance().getSyncPaletteState());

        libraryLayout = findViewById(R.id.LibraryLayout);
        libraryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedTab != 0) {
                    selectedTab = 0;
                    updateTabSelection(selectedTab);
                }
            }
        });

        libraryButton = libraryLayout.findViewById(R.id.LibraryButton);

        drawingLayout = findViewById(R.id.DrawingLayout);
        drawingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedTab != 1) {
                    selectedTab = 1;
                    updateTabSelection(selectedTab);
                }
            }
        });

        drawingButton = drawingLayout.findViewById(R.id.DrawingButton);

        paletteNames = ZcPaletteManager.getInstance().getPaletteNames();
        paletteTitle = findViewById(R.id.paletteTitle);
        libraryPanel = findViewById(R.id.LibraryPannel);

        // With no palettes the chooser bar is hidden from the start. Its click handler also
        // returns early on an empty list.
        if (paletteNames.size() == 0) {
            libraryPanel.setVisibility(View.GONE);
        }

        libraryPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (paletteNames.size() == 0) {
                    return;
                }

                Intent intent = new Intent(ZWBlockPickerActivity.this, ZWDwgOperationActivity.class);
                // palette entries are listed with option indices offset by 1000
                ArrayList<Integer> menuIndices = new ArrayList<>();
                for (int i = 0; i < paletteNames.size(); ++i) {
                    menuIndices.add(1000 + i);
                }

                // Passes the position of the title's palette, so the menu can mark the palette
                // being shown. The reply arrives in onActivityResult under request code 102.
                int selectedIndex = paletteNames.indexOf(paletteTitle.getText());
                intent.putIntegerArrayListExtra("OptionIndexArray", menuIndices);
                intent.putExtra("PaletteList", true);
                intent.putExtra("LongPressEnabled", true);
                intent.putExtra("SelectedIndex", selectedIndex);
                intent.putExtra("OptionStyle", 2);
                startActivityForResult(intent, 102);
            }
        });

        blockGridView = findViewById(R.id.blockGridView);
        blockAdapter = new BlockAdapter();
        blockGridView.setAdapter(blockAdapter);

        // After recreation the tab, the progress overlay and its text come back from the bundle,
        // and the palette title is set again without reopening the palette. On a fresh start the
        // current palette is opened through selectPalette.
        if (savedInstanceState != null) {
            selectedTab = savedInstanceState.getInt("SelectedId");
            progressView.setVisibility(savedInstanceState.getInt(visibilityKey));
            progressText.setText(savedInstanceState.getString(textKey));

            if (selectedTab == 0 && paletteNames.size() > 0) {
                paletteTitle.setText(ZcPaletteManager.getInstance().getCurrentPalette());
            }
        }
        else {
            String selectedPalette = ZcPaletteManager.getInstance().getCurrentPalette();
            selectPalette(selectedPalette);
        }

        // When block palettes are not supported, the library tab and the palette buttons are
        // hidden and the drawing tab is forced. updateTabSelection then runs only if the tab
        // actually changed.
        if (ElreVan_Api_ApplicationContext.getInstance().getDwgViewerBridge().supportBlockPalette()) {
            updateTabSelection(selectedTab);
        }
        else {
            libraryLayout.setVisibility(View.GONE);
            addPaletteButton.setVisibility(View.GONE);
            syncPaletteButton.setVisibility(View.GONE);

            if (selectedTab != 1) {
                selectedTab = 1;
                updateTabSelection(selectedTab);
            }

        }

        // Reverted with false by the close button and by back, but not when the picker finishes
        // after a block is chosen.
        ZWDwgJni.updateLwDisplaySystemVar(true);
    }

    @Override
    public void onResume() {
        ElreVan_Api_Utility.onResume(this);
        super.onResume();
        activityHolder.setActivity(this);
    }

    @Override
    public void onPause() {
        activityHolder.setActivity(null);
        super.onPause();
        ElreVan_Api_Utility.onPause(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The visibility is stored as the raw View constant and handed back to setVisibility
        // unchanged in onCreate.
        outState.putInt("SelectedId", selectedTab);
        outState.putInt(visibilityKey, progressView.getVisibility());
        outState.putString(textKey, progressText.getText().toString());
    }

    /**
     * Opens a two-option menu whose reply comes back under request code 101. Option 20 leads to
     * the empty-palette dialog and option 21 to ZWCreatePaletteFragment.
     */
    private void showAddPaletteOptions() {
        Intent intent = new Intent(this, ZWDwgOperationActivity.class);
        ArrayList<Integer> menuIndices = new ArrayList<>();

        menuIndices.add(20);
        menuIndices.add(21);

        intent.putIntegerArrayListExtra("OptionIndexArray", menuIndices);
        intent.putExtra("OptionStyle", 4);
        startActivityForResult(intent, 101);
    }

    /**
     * Deletes a block of the current palette by index. The name is read and the message formatted
     * before the deletion, while the index still points at that block.
     */
    private void deleteBlock(int index) {
        String blockName = ZcPaletteManager.getInstance().getBlockDefName(index);
        String message = String.format(getString(R.string.BlockDeleted), blockName);
        ZcPaletteManager.getInstance().deleteBlock(index, new ZcPaletteManager.OperationCallback() {
            @Override
            public void onCompelete(boolean result) {
                if (result) {
                    ToastHelper.showMessage2(message);
                    // A deletion shifts the indices of later blocks, so thumbnails cached by index
                    // are dropped before the grid is redrawn.
                    clearBlockCache();
                    blockAdapter.notifyDataSetChanged();
                }
                else {
                    ToastHelper.showMessageById(R.string.DeleteBlockFailed);
                }
            }
        });
    }

    /**
     * Deletes a palette through ElreVan_Api_PaletteManager, using the DeletePaletteIndex position
     * in paletteNames. The progress overlay stays up until the callback runs.
     */
    private void deletePalette(Intent data) {
        Bundle bundle = data.getExtras();
        int paletteIndex = bundle.getInt("DeletePaletteIndex");

        showProgress();
        final String paletteName = ZcPaletteManager.getInstance().getPaletteName(paletteIndex);

        ElreVan_Api_PaletteManager.shareInstance().deletePalette(paletteName, new ElreVan_Api_PaletteManager.DeleteCompleteCallback() {
            @SuppressLint("StringFormatInvalid")
            @Override
            public void onCompelete(boolean result, String error) {
                hideProgress();

                if (result) {
                    // On success the palette's local file is removed, and the manager's list is
                    // refreshed before this activity reloads its own names.
                    String path = ElreVan_Api_FileManager.getPaletteFilePath(paletteName);
                    ElreVan_Api_FileManager.deleteFileAtPath(path);
                    ToastHelper.showMessage2(String.format(getString(R.string.PaletteDeleted), paletteName));
                    ZcPaletteManager.getInstance().refreshPaletteList();
                    // The title is captured before the list is refreshed, to tell whether the
                    // deleted palette was the one on display.
                    String selectedPalette = (String) paletteTitle.getText();
                    refreshPaletteList();

                    if (paletteName.equalsIgnoreCase(selectedPalette)) {
                        // If the deleted palette was also the loaded one, the first remaining
                        // palette is opened; with none left, nothing is selected. If it was only
                        // shown but not loaded, the loaded palette is displayed again.
                        if (paletteName.equalsIgnoreCase(ZcPaletteManager.getInstance().getCurrentPalette())) {
                            // current loaded palette is deleted
                            if (paletteNames.size() > 0) {
                                selectPalette(paletteNames.get(0));
                            }
                        }
                        else {
                            selectPalette(ZcPaletteManager.getInstance().getCurrentPalette());
                        }
                    }
                }
                else {
                    ToastHelper.showMessageById(R.string.DeletePaletteFailed);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Closes any menu activity still open for request code 102 (palette chooser) or 101
        // (add-palette menu), so it cannot report back to a destroyed activity.
        finishActivity(102);
        finishActivity(101);

        super.onDestroy();
    }

    @Override
    public ActivityTaskQueue getTaskQueue() {
        return activityHolder;
    }

    @Override
    public void onBackPressed() {
        ZWDwgJni.updateLwDisplaySystemVar(false);
        ZWDwgJni.cancel();
        super.onBackPressed();
    }

    @Override
    protected boolean isLightSystemBars() {
        return false;
    }

    @Override
    protected void applyInsetMargins(int l, int r, int t, int b) {
        // Applies the system bar insets as margins on the root page layout. The layout's params
        // must be RelativeLayout params for this cast to work.
        RelativeLayout blockPickerPage = (RelativeLayout) findViewById(R.id.blockPickerPage);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) blockPickerPage.getLayoutParams();
        layoutParams.topMargin = t;
        layoutParams.leftMargin = l;
        layoutParams.rightMargin = r;
        layoutParams.bottomMargin = b;
        blockPickerPage.setLayoutParams(layoutParams);
    }

    /**
     * Creates a palette named by InputFieldData. paletteType 20 comes from request 1055 (empty
     * palette); other types are treated as the fragment flow.
     */
    public void createPalette(Intent data, int paletteType) {
        Bundle bundle = data.getExtras();
        String name = bundle.getString("InputFieldData");
        // Only the empty-palette flow checks that the name is legal as a file name. A bad name
        // reopens the same dialog, prefilled with the name.
        if (paletteType == 20) {
            if (!ZWString.isFileNameLegal(name)) {
                Toast.makeText(this, R.string.PaletteNameNotAllow, Toast.LENGTH_SHORT).show();
                ElreVan_Api_DialogUtility.showCreateEmptyPaletteDialog(ZWBlockPickerActivity.this, name);
                return;
            }
        }

        // The duplicate check is exact and case-sensitive against the cached list. A clash reopens
        // whichever dialog the request came from.
        for (String existName : paletteNames) {
            if (name.equals(existName)) {
                Toast.makeText(this, R.string.PaletteNameExited, Toast.LENGTH_SHORT).show();

                if (paletteType == 20) {
                    ElreVan_Api_DialogUtility.showCreateEmptyPaletteDialog(ZWBlockPickerActivity.this, name);
                }
                else {
                    ZWCreatePaletteFragment createPaletteFragment = new ZWCreatePaletteFragment();
                    createPaletteFragment.show(getFragmentManager(), null);
                }

                return;
            }
        }

        String dwtFilePath = null;
        // A FilePath extra supplies the template drawing. Without one, the default from
        // getDwtFilePath(2) is used.
        if (data.getExtras().containsKey("FilePath")) {
            dwtFilePath = bundle.getString("FilePath");
        }
        else {
            dwtFilePath = ElreVan_Api_FileManager.getDwtFilePath(2);
        }

        final String finalName = name;
        final String finalMessage = String.format(getString(R.string.PaletteCreated), name);
        ZcPaletteManager.getInstance().createPalette(name, dwtFilePath, new ZcPaletteManager.OperationCallback() {
            @Override
            public void onCompelete(boolean result) {
                // On success the list is reloaded before selectPalette, so the new name is present
                // when the chooser bar's visibility is worked out.
                if (result) {
                    refreshPaletteList();
                    ToastHelper.showMessage2(finalMessage);
                    selectPalette(finalName);
                }
                else {
                    ToastHelper.showMessageById(R.string.CreatePaletteFailed);
                }
            }
        });
    }

    /**
     * A null or empty name closes the palette and leaves the grid showing whatever the closed
     * state reports. Any other name is shown in the title at once and opened on a background task.
     */
    private void selectPalette(String selectedPalette) {
        if (selectedPalette == null || selectedPalette.compareToIgnoreCase("") == 0) {
            ZWDwgJni.closePalette();
            blockAdapter.notifyDataSetChanged();
            return;
        }

        paletteTitle.setText(selectedPalette);

        AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... strings) {
                ZcPaletteManager.getInstance().openPalette(strings[0]);
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                // Both completion and cancellation clear the flag and redraw, so the grid never
                // stays empty after the open ends.
                loading = false;
                blockAdapter.notifyDataSetChanged();
            }

            @Override
            protected void onCancelled() {
                loading = false;
                blockAdapter.notifyDataSetChanged();
            }

            // Runs on the main thread before the background open. It raises the loading flag,
            // drops the thumbnails of the previous palette and empties the grid.
            @Override
            protected void onPreExecute() {
                loading = true;
                clearBlockCache();
                blockAdapter.notifyDataSetChanged();
            }
        };

        task.execute(selectedPalette);
    }

    /**
     * Reloads palette names. The chooser bar is shown only on tab 0 when names exist and hidden
     * when none do. The adapter is notified only in the empty case.
     */
    private void refreshPaletteList() {
        paletteNames = ZcPaletteManager.getInstance().getPaletteNames();
        if (paletteNames.size() > 0) {
            if (selectedTab == 0) {
                libraryPanel.setVisibility(View.VISIBLE);
            }
        }
        else {
            libraryPanel.setVisibility(View.GONE);
            blockAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1056 carries the DeleteBlockIndex that the long-press handler put into the dialog args.
        // 1057 carries the palette deletion, and 1055 the empty-palette name.
        if (requestCode == 1056) {
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                int blockIndex = bundle.getInt("DeleteBlockIndex");
                deleteBlock(blockIndex);
            }
        }
        else if (requestCode == 1057) {
            if (resultCode == RESULT_OK) {
                deletePalette(data);
            }
        }
        else if (requestCode == 1055) {
            if (resultCode == RESULT_OK) {
                createPalette(data, 20);
            }
        }
        else if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                int optionIndex = data.getIntExtra("OptionIndex", -1);

                // Answers the add-palette menu. Option 20 opens the empty-palette dialog with a
                // blank name, and option 21 opens the create-palette fragment.
                if (optionIndex == 20) {
                    ElreVan_Api_DialogUtility.showCreateEmptyPaletteDialog(ZWBlockPickerActivity.this, "");
                }
                else if (optionIndex == 21) {
                    ZWCreatePaletteFragment createPaletteFragment = new ZWCreatePaletteFragment();
                    createPaletteFragment.show(getFragmentManager(), null);
                }
            }
        }
        else if (requestCode == 102) {
            if (resultCode == RESULT_OK) {
                int optionIndex = data.getIntExtra("OptionIndex", -1);
                // Undoes the 1000 offset added when the menu was built. With names [A, B, C],
                // option 1001 maps to index 1, so palette B is opened.
                if (optionIndex >= 1000) {
                    int index = optionIndex - 1000;
                    selectPalette(paletteNames.get(index));
                }
            }
            else if (resultCode == RESULT_FIRST_USER) {
                // on long press
                int optionIndex = data.getIntExtra("OptionIndex", -1);
                if (optionIndex >= 1000) {
                    Bundle args = new Bundle();
                    int paletteIndex = optionIndex - 1000;
                    args.putInt("DeletePaletteIndex", paletteIndex);

                    ElreVan_Api_DialogUtility.showDeletePaletteDialog(this, args);
                }
            }
        }
    }

    public void hideProgress() {
        progressView.setVisibility(View.INVISIBLE);
    }
    public void setProgressText(String text) {
        progressText.setText(text);
    }
    /**
     * The text is cleared each time the overlay is shown. Callers that want a label call
     * setProgressText afterwards, as syncPalettes does.
     */
    public void showProgress() {
        progressView.setVisibility(View.VISIBLE);
        progressText.setText("");
    }

    public void clearBlockCache() {
        BlockThumbnailCache.getInstance().clearCaches();
    }

    private void updateSyncIcon(boolean isSyncPalette) {
        int resId = isSyncPalette ? R.drawable.icon_edit_library_snyc_clicked : R.drawable.icon_edit_library_snyc_normal;
        syncPaletteButton.setImageResource(resId);
    }

    /**
     * Toggles palette sync and reports the new state. When sync ends up enabled, the palette files
     * are synced and the palette lists are reloaded once that finishes.
     */
    private void syncPalettes() {
        showProgress();
        final String message = getResources().getString(R.string.Syncing);
        // toggle palette sync; once enabled, sync the palette files
        ElreVan_Api_User.shareInstance().changeSyncPalette(new ElreVan_Api_User.ChangeSyncStateCallback() {
            @Override
            public void onComplete(boolean result, boolean isSyncPalette) {
                // The first overlay covers only the toggle request. A second overlay, labelled
                // with the syncing text, covers the file sync.
                hideProgress();

                if (result) {
                    updateSyncIcon(isSyncPalette);
                    ToastHelper.showMessageById(isSyncPalette ? R.string.PaletteSyncEnabled : R.string.PaletteSyncDisabled);

                    if (isSyncPalette) {
                        showProgress();
                        setProgressText(message);

                        ElreVan_Api_PaletteManager.shareInstance().startSyncPaletteFiles(new ElreVan_Api_PaletteManager.SyncCompleteCallback() {
                            @Override
                            public void onCompelete() {
                                hideProgress();
                                // The manager's list is refreshed first, so this activity reloads
                                // names that include any synced palettes.
                                ZcPaletteManager.getInstance().refreshPaletteList();
                                ZWBlockPickerActivity.this.refreshPaletteList();
                            }
                        });
                    }
                }
                else {
                    ToastHelper.showMessageById(R.string.UnhandledException);
                }
            }
        });
    }

    /**
     * Thumbnails are keyed by block index and tab, which is why the cache is cleared whenever the
     * indices of a palette change.
     */
    public Bitmap getBlockPreview(int blockIndex, int paletteIndex) {
        return BlockThumbnailCache.getInstance().getBitmap(blockIndex, paletteIndex);
    }

    public void setBlockPreview(Integer position, Bitmap bitmap) {
        if (blockGridView == null) {
            return;
        }

        // Maps the adapter position to a child of the grid. For example, with the first visible
        // position at 8, position 10 is child 2. Positions that are off screen give null from
        // getChildAt, and the call is then ignored.
        View view = blockGridView.getChildAt(position - blockGridView.getFirstVisiblePosition());
        if (view == null) {
            return;
        }

        ViewHolder holder = (ViewHolder)view.getTag();
        if (holder == null) {
            return;
        }

        holder.previewImage.setImageBitmap(bitmap);
    }
}
