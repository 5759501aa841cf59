/*
 * Builds a toolbar above a folder list with a sort drop-down, a sync drop-down, a search button
 * and a create-folder button. Every click runs through the main activity holder. The two menus are
 * ItemPopupWindow instances, each created on its first click and reused afterwards. Both menus
 * share one selection listener, and activeMenu, set by each opening click, tells that listener
 * which menu sent the index. Sort choices relabel the sort text and go to the sort listener, while
 * sync choices go to the sync listener. The sort label and its initial check come from the view
 * mode held by the application context.
 */
package com.BraroTra.ZWCAD.View;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ElreVan.Api.View.ZWComplexButton;
import com.ElreVan.Api.View.ZWImageButton;
import com.ElreVan.Api.publicApi.ElreVan_Api_ApplicationContext;
import com.BraroTra.ZWCAD.Activity.ZWBaseMainActivity;
import com.BraroTra.ZWCAD.Activity.ZWSearchFileActivity;
import com.BraroTra.ZWCAD.R;
import app.file.CadApplicationContext;

import java.util.ArrayList;

public class ZWFolderTopView extends LinearLayout {
    private Context context;
    private ZWComplexButton sortButton;
    private ZWImageButton sortArrow;
    private TextView sortText;
    private LinearLayout syncLayout;
    private ZWImageButton syncArrow;
    private TextView syncText;
    private ZWImageButton searchButton;
    private ZWImageButton createFolderButton;
    private ItemPopupWindow sortMenu;
    private ItemPopupWindow syncMenu;
    private ArrayList<ItemPopupWindow.Item> sortItems;
    private ArrayList<ItemPopupWindow.Item> syncItems;
    private OnSortClickListener sortListener;
    private SyncClickListener syncListener;
    private OnCreateFolderListener createFolderListener;
    private ItemPopupWindow.OnItemSelectListener menuItemListener;
    /**
     * 0 means the sort menu and 1 means the sync menu. It is set on each opening click before the
     * popup shows, so a selection is routed by the most recently opened menu.
     */
    private int activeMenu;
    private int pageIndex;

    public ZWFolderTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout must be inflated before bindViews, which looks up its children, and bindViews
        // must run before loadItems, which writes sortText.
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.zw_folder_list_top_layout, this, true);
        bindViews();
        loadItems();
    }

    /**
     * Disabling the sync control makes its layout unclickable so the sync menu cannot open, and
     * shows its text in the disabled color.
     */
    public void setSyncEnabled(boolean isEnable) {
        syncLayout.setClickable(isEnable);
        syncArrow.setEnabled(isEnable);
        syncText.setTextColor(context.getResources().getColor(isEnable ? R.color.zw_folder_list_top_text_color : R.color.zw_folder_list_top_disable_text_color));
    }

    public void setOnCreateFolderListener(OnCreateFolderListener listener) {
        this.createFolderListener = listener;
    }

    public void setOnSortClickListener(OnSortClickListener sortClickListener) {
        this.sortListener = sortClickListener;
    }

    public void setOnSyncClickListener(SyncClickListener syncListener) {
        this.syncListener = syncListener;
    }

    /**
     * Only index 2 makes the sync layout visible. Any other index leaves its visibility unchanged,
     * so this method never hides it.
     */
    public void setPageIndex(int index) {
        this.pageIndex = index;
        if (index == 2) syncLayout.setVisibility(VISIBLE);
    }

    public void hideCreateFolderButton() {
        createFolderButton.setVisibility(GONE);
    }

    public void hideSearchButton() {
        searchButton.setVisibility(GONE);
    }

    /**
     * The order added here defines the indexes that the menus, sortText and both listeners use.
     * The stored view mode is used as an index into sortItems, so it must lie in 0..2 or get
     * throws IndexOutOfBoundsException.
     */
    public void loadItems() {
        sortItems = new ArrayList<>();
        sortItems.add(new ItemPopupWindow.Item(R.string.list_sort_by_date));
        sortItems.add(new ItemPopupWindow.Item(R.string.list_sort_by_name));
        sortItems.add(new ItemPopupWindow.Item(R.string.list_sort_by_attribute));

        syncItems = new ArrayList<>();
        syncItems.add(new ItemPopupWindow.Item(R.string.list_sync_all));
        syncItems.add(new ItemPopupWindow.Item(R.string.list_sync_folder));

        // This local shadows the context field and is used only to read the view mode.
        CadApplicationContext context = (CadApplicationContext) ElreVan_Api_ApplicationContext.getInstance();
        int viewMode = context.getViewMode();
        sortText.setText(sortItems.get(viewMode).textRes);
    }

    public void bindViews() {
        sortButton = findViewById(R.id.folderSort);
        sortButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                activeMenu = 0;
                // The popup is built from the holder's current activity rather than from this
                // view's own context.
                ZWBaseMainActivity.activityHolder.runWithActivity(new Runnable() {
                    @Override
                    public void run() {
                        ZWBaseMainActivity activity = (ZWBaseMainActivity) ZWBaseMainActivity.activityHolder.getCurrentActivity();
                        // The listener and the initial checked index are set only when the menu is
                        // first built. After that the popup keeps its own selectedIndex from taps,
                        // and view-mode changes made elsewhere do not move the check.
                        if (sortMenu == null) {
                            sortMenu = new ItemPopupWindow(activity);
                            sortMenu.setItemListener(menuItemListener);
                            CadApplicationContext context = (CadApplicationContext) ElreVan_Api_ApplicationContext.getInstance();
                            int viewMode = context.getViewMode();
                            sortMenu.setSelectedIndex(viewMode);
                            // Undoes the highlight applied when the menu opens, whether the popup
                            // closes after an item tap or a touch outside it.
                            sortMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    sortArrow.setSelected(false);
                                    sortText.setTextColor(activity.getResources().getColor(R.color.zw_folder_list_top_text_color));
                                }
                            });
                        }
                        // The items are handed over on every opening, and setItems copies them
                        // into the popup's own list.
                        sortMenu.setItems(sortItems);
                        sortMenu.showAsDropDown(sortButton);
                        // The arrow and text are highlighted only after the popup is shown, and
                        // the dismiss listener above reverts them.
                        sortText.setTextColor(activity.getResources().getColor(R.color.zw_folder_list_top_selected_text_color));
                        sortArrow.setSelected(true);
                    }
                });
            }
        });

        sortArrow = findViewById(R.id.folderSortArrow);
        sortText = findViewById(R.id.folderSortText);
        syncLayout = findViewById(R.id.syncLayout);
        syncLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                activeMenu = 1;
                ZWBaseMainActivity.activityHolder.runWithActivity(new Runnable() {
                    @Override
                    public void run() {
                        ZWBaseMainActivity activity = (ZWBaseMainActivity) ZWBaseMainActivity.activityHolder.getCurrentActivity();
                        if (syncMenu == null) {
                            syncMenu = new ItemPopupWindow(activity);
                            syncMenu.setItemListener(menuItemListener);
                            syncMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    syncArrow.setSelected(false);
                                    syncText.setTextColor(activity.getResources().getColor(R.color.zw_folder_list_top_text_color));
                                }
                            });
                        }
                        // Sync choices are actions with no lasting selection, so the popup shows
                        // no checks. The flag is set on every opening, before the items are bound.
                        syncMenu.setHideChecks(true);
                        syncMenu.setItems(syncItems);
                        syncMenu.showAsDropDown(syncLayout);
                        syncText.setTextColor(activity.getResources().getColor(R.color.zw_folder_list_top_selected_text_color));
                        syncArrow.setSelected(true);
                    }
                });
            }
        });

        syncArrow = findViewById(R.id.syncArrow);
        syncText = findViewById(R.id.syncText);
        searchButton = findViewById(R.id.folderSearch);
        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ZWBaseMainActivity.activityHolder.runWithActivity(new Runnable() {
                    @Override
                    public void run() {
                        ZWBaseMainActivity activity = (ZWBaseMainActivity) ZWBaseMainActivity.activityHolder.getCurrentActivity();
                        Intent intent = new Intent(activity, ZWSearchFileActivity.class);
                        activity.startActivity(intent);
                    }
                });
            }
        });
        createFolderButton = findViewById(R.id.folderAdd);
        createFolderButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ZWBaseMainActivity.activityHolder.runWithActivity(new Runnable() {
                    @Override
                    public void run() {
                        if (createFolderListener != null) createFolderListener.onCreateFolder();
                    }
                });
            }
        });
        // The click handlers read this listener only when a menu is first built, which happens
        // after bindViews has returned, so each menu receives this instance.
        menuItemListener = new ItemPopupWindow.OnItemSelectListener() {
            @Override
            public void onSelected(int index) {
                // Routes the index by the menu that was opened last, because both popups report
                // through this one listener.
                switch (activeMenu) {
                    case 0:
                        // index follows the sortItems order: 0 date, 1 name, 2 attribute.
                        sortText.setText(sortItems.get(index).textRes);
                        // If no sort listener is set, a selection only relabels the sort text.
                        if (sortListener != null) sortListener.onSortClick(index);
                        break;
                    case 1:
                        // Sync indexes follow the syncItems order: 0 is sync all and 1 is sync
                        // folder.
                        if (syncListener != null) syncListener.onSyncClick(index);
                        break;
                }
            }
        };
    }

    public interface OnSortClickListener {
        void onSortClick(int index);
    }

    public interface SyncClickListener {
        void onSyncClick(int index);
    }

    public interface OnCreateFolderListener {
        void onCreateFolder();
    }
}
