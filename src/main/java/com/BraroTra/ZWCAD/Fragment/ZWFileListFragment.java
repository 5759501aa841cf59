/*
 * Shows one folder of a client's meta tree as a pull-to-refresh list, and turns taps, long
 * presses, selection-bar actions and dialog or activity results into file operations. The client
 * and folder meta are resolved in onCreate. The adapter is built and the fragment starts observing
 * the folder in onActivityCreated, and it stops observing in onDestroyView; in between, observer
 * notices rebind single rows or refresh the whole list. Multi-choice mode keeps selectedMetas and
 * selectedFolderCount in step, and the parent fragment, cast to FileListHost, supplies the bars
 * that show them. Operations started here are held in currentTask so that an overwrite prompt can
 * resume them and onDestroy can cancel them.
 */
package com.BraroTra.ZWCAD.Fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.ElreVan.Api.Activity.ActivityDispatch;
import com.ElreVan.Api.Fragment.Dialog.ZWConfirmDoSomethingFragment;
import com.ElreVan.Api.Fragment.ZWCommonActionbarCenter;
import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.ElreVan.Api.View.ZWImageButton;
import com.ElreVan.Api.publicApi.ElreVan_Api_ApplicationContext;
import com.ElreVan.Api.publicApi.ElreVan_Api_DwgViewerBridge;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileTypeManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;
import com.BraroTra.ZWCAD.Activity.ZWBaseMainActivity;
import com.BraroTra.ZWCAD.Activity.ZWSelectFolderActivity;
import com.BraroTra.ZWCAD.Client.Local.ZWSdCardClient;
import com.BraroTra.ZWCAD.Client.Net.CP.ZWCPClient;
import com.BraroTra.ZWCAD.Client.ZWClient;
import com.BraroTra.ZWCAD.Client.ClientManager;
import com.BraroTra.ZWCAD.Fragment.Dialog.ZWFileOverwriteFragment;
import com.BraroTra.ZWCAD.Fragment.Dialog.ZWMoveOrCopyFilelistFragment;
import com.BraroTra.ZWCAD.Fragment.Drawing.ZWFileListWrapperFragement;
import com.BraroTra.ZWCAD.Fragment.Drawing.ZWFileSelectionBar;
import com.BraroTra.ZWCAD.Fragment.Drawing.ZWFontAndPlotStyleFileFragement;
import com.BraroTra.ZWCAD.Fragment.Drawing.ZWOtherAppFileFragement;
import com.BraroTra.ZWCAD.Fragment.Drawing.ZWSdFileFragement;
import com.BraroTra.ZWCAD.Fragment.Drawing.ZWZipFileFragement;
import com.BraroTra.ZWCAD.Meta.MetaAddedNotice;
import com.BraroTra.ZWCAD.Meta.MetaRemovedNotice;
import com.BraroTra.ZWCAD.Meta.MetaUpdateNotice;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.View.ZWFolderTopView;
import com.BraroTra.ZWCAD.ZWBaseApplication;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.ZWPullToRefreshSwipeMenuListView;

import app.error.ErrorInfo;
import app.error.PermissionHelper;
import app.error.ToastHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import app.fileops.BatchFileOperation;
import app.fileops.CreateFolderTask;
import app.fileops.DeleteTask;
import app.fileops.FileOperation;
import app.fileops.SingleFileOperation;

import org.json.JSONException;
import org.json.JSONObject;

import app.file.AnalyticsBase;
import app.file.CadApplicationContext;
import app.file.DialogHelper;
import app.file.FileUtils;
import app.file.FileUtils2;

import swipe.SwipeItemView;

/**
 * Implements Observer so the folder meta can push row-level and list-level change notices, and
 * SelectionBarDelegate so the host's selection bar can call the onSelectAll, onDelete, onCopy,
 * onProperties, onEdit, onRename and onMove handlers below.
 */
public class ZWFileListFragment extends Fragment implements Observer, ZWFileSelectionBar.SelectionBarDelegate {

    /**
     * Client that owns folderMeta; it supplies local paths, thumbnails, icons and the client-type
     * checks (99, 101) used throughout.
     */
    protected ZWClient client;
    /**
     * Folder whose children are listed. It stays null when the client or meta cannot be resolved,
     * and onCreate, onActivityCreated and onCreateView all return early in that case.
     */
    protected ZWMetaData folderMeta;
    protected View rootView;
    protected ListView listView;
    protected MetaListAdapter adapter;
    protected ZWPullToRefreshSwipeMenuListView pullToRefreshList;
    protected View emptyView;
    protected ZWFolderTopView folderTopView;
    /**
     * Operation still in flight. It is kept after an overwrite error so that resumeFileTask can
     * confirm and restart it, and it is cancelled in onDestroy.
     */
    protected FileOperation currentTask = null;
    /**
     * Adapter position of the last tapped or long-pressed row, taken from the item id, which the
     * adapter sets equal to the position.
     */
    protected int clickedPosition = -1;
    /**
     * Saved and restored through the instance state, so a recreated fragment re-enters selection
     * mode in onActivityCreated.
     */
    protected boolean multiChoiceMode = false;
    /**
     * Last known connectivity; the receiver compares it with a fresh check so that it reacts only
     * to real transitions.
     */
    private boolean networkAvailable;
    private BroadcastReceiver networkReceiver;
    /**
     * File waiting for the font or plot-style target dialog; set by requestFileTarget and cleared
     * by either outcome of importPendingFile.
     */
    private ZWMetaData pendingMeta;
    private ArrayList<ZWMetaData> selectedMetas = new ArrayList<ZWMetaData>();
    /**
     * Number of folders in selectedMetas. Most selection-bar actions are disabled while it is
     * non-zero, so every add or remove of a folder must adjust it.
     */
    private int selectedFolderCount = 0;
    /**
     * Set once the view is gone, so that late delete callbacks skip exitMultiChoice, which touches
     * views.
     */
    private boolean viewDestroyed = false;

    /**
     * Looks up folderPath under the target client's root and, if it is absent, builds a meta named
     * root name plus path, with sort mode 0 and a content type taken from the path extension, and
     * appends it to the root's children. The lookup and append touch only the in-memory tree; no
     * client call is made here.
     */
    private ZWMetaData findOrCreateFolder(ZWClient targetClient, String folderPath) {
        ZWMetaData rootMeta = targetClient.getRootMeta();
        ZWMetaData targetFolder = rootMeta.findChildByName(folderPath);
        if (targetFolder == null) {
            targetFolder = new ZWMetaData();
            targetFolder.setName(ZWString.stringByAppendPathComponent(rootMeta.getName(), folderPath));
            targetFolder.setSortMode(0);
            String contentType = ZWString.pathExtension(targetFolder.getName());
            targetFolder.setContentType(contentType);
            targetFolder.setParent(rootMeta);
            rootMeta.getChildren().add(targetFolder);
        }
        return targetFolder;
    }

    /**
     * Hides the soft keyboard only when some view in the window has focus, since the window token
     * is read from that focused view.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        Window window = getActivity().getWindow();
        if (window.getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(getActivity().getWindow().getCurrentFocus()
                            .getWindowToken(),
                    0);
    }

    /**
     * Returns true when every selected item is a font or a plot-style file; an empty selection
     * also yields true, because the loop never runs.
     */
    private boolean isAllFontOrPlotStyle() {
        for (ZWMetaData meta : selectedMetas) {
            ElreVan_Api_FileTypeManager.FileType fileType = ElreVan_Api_FileTypeManager.fileType(meta.getName());
            if (ElreVan_Api_FileTypeManager.FileType.FONT != fileType && ElreVan_Api_FileTypeManager.FileType.PS != fileType) {
                return false;
            }
        }
        return true;
    }

    /**
     * Treats an item as selected either by identity or by a case-insensitive name match. A meta
     * instance rebuilt after a reload (for example "/A/Plan.dwg" against a stored "/a/plan.dwg")
     * still counts as selected.
     */
    private boolean isSelected(ZWMetaData meta) {
        if (selectedMetas.contains(meta)) {
            return true;
        } else {
            boolean contains = false;
            for (ZWMetaData selected : selectedMetas) {
                if (selected.getName().equalsIgnoreCase(meta.getName())) {
                    contains = true;
                    break;
                }
            }
            return contains;
        }
    }

    /**
     * Returns true when the caller must stop because this call has already handled the item. For a
     * sort-mode-5 meta that is neither downloaded nor marked not-latest, it toasts when offline,
     * or else hands the meta to onBeforeOpen. For a not-latest meta it hands off only when the
     * bridge flag asks for update confirmation. Every other case returns false, so the caller
     * opens the file itself.
     */
    private boolean ensureDownloaded(ZWMetaData meta) {
        if (meta.getSortMode() == 5) {
            if (meta.getSyncState() != ZWMetaData.ZWSyncType.SynDownloaded && meta.getSyncState() != ZWMetaData.ZWSyncType.SynNotLatest) {
                if (!ElreVan_Api_Utility.checkNetWorkAvailable()) {
                    ToastHelper.showMessageById(R.string.NoConnection);
                    return true;
                }
                onBeforeOpen(meta);
                return true;
            } else if (meta.getSyncState() == ZWMetaData.ZWSyncType.SynNotLatest) {
                if (ElreVan_Api_DwgViewerBridge.sConfirmUpdateNotLatest) {
                    onBeforeOpen(meta);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Called with the cached copy of a picked document. Loading is dismissed first because the
     * 11001 branch showed it before the copy began.
     */
    private void openPath(String path) {
        dismissLoading();
        if (TextUtils.isEmpty(path)) {
            ToastHelper.showMessageById(R.string.CannotOpenFile);
            return;
        }
        // Zip archives open in the in-app zip browser with meta type 1 and the content client's
        // index; every other path is handed to the application context's openFile with mode 1.
        if (ElreVan_Api_FileTypeManager.isZipFile(path)) {
            ZWClient contentClient = ClientManager.getInstance().getContentClient();
            openZipFile(1, ClientManager.getInstance().indexOfClient(contentClient), path);
        } else {
            ElreVan_Api_ApplicationContext.getInstance().openFile(getActivity(), path, 1);
        }
    }

    /**
     * Runs a single-file operation whose source and target are both on this fragment's client.
     * Errors are not shown by the task itself, because this listener decides how to report them.
     */
    private void startFileTask(final ZWMetaData source, final ZWMetaData target, int operationType) {
        showLoading();
        SingleFileOperation task = new SingleFileOperation();
        task.setSourceClient(client);
        task.setSourceFile(source);
        task.setTargetClient(client);
        task.setTargetFile(target);
        // Errors are hidden so that code 6 can be turned into the overwrite prompt instead of a
        // toast.
        task.setShowErrors(false);
        task.setOperationMode(operationType);
        task.hideProgress();
        currentTask = task;
        task.start(new FileOperation.OperationListener() {
            @Override
            public void onError(ErrorInfo info) {
                dismissLoading();
                // 6: the target file already exists
                if (info.getCode() == 6) {
                    // The overwrite dialog targets this fragment with request code 2, so its
                    // answer comes back to onActivityResult, which resumes or drops currentTask.
                    ZWBaseMainActivity.activityHolder.post(new Runnable() {
                        @Override
                        public void run() {
                            ZWFileOverwriteFragment overwriteFragment = new ZWFileOverwriteFragment();
                            overwriteFragment.setTargetFragment(ZWFileListFragment.this, 2);
                            overwriteFragment.setCancelable(false);
                            overwriteFragment.show(getParentFragment()
                                    .getChildFragmentManager(), null);
                        }
                    });
                } else {
                    // Any other error ends the task. Code 1001 gets no toast.
                    currentTask = null;
                    if (info.getCode() != 1001)
                        ToastHelper.showMessageById(info.getMessageResId());
                }
            }

            @Override
            public void onSuccess() {
                dismissLoading();
                currentTask = null;
            }
        });
    }

    /**
     * Handles an accepted rename. The old base name is the last path component without its
     * extension, so "/A/plan.dwg" gives "plan", and a new name equal to it apart from case does
     * nothing.
     */
    private void onRenameResult(Intent data) {
        String newName = data.getExtras().getString("InputFieldData").trim();
        int operationType = data.getExtras().getInt("OperationType");
        String metaPath = data.getExtras().getString("MetaPath");
        String oldName = ZWString.deletePathExtension(ZWString
                .lastPathComponent(metaPath));
        if (oldName.equalsIgnoreCase(newName)) return;
        ZWMetaData meta = folderMeta.findChildByName(metaPath);
        // An empty name is dropped for operation type 1. Other types fall back to the dialog's
        // default value, which reopenRenameDialog sets to the previously entered text.
        if (newName.isEmpty()) {
            if (operationType == 1) return;
            newName = data.getExtras().getString("InputDefauValue");
        }
        ZWMetaData targetMeta = new ZWMetaData();
        // The new path is the current folder plus the new name plus a dot and the old meta's
        // content type; for folder "/A", name "site" and content type "dwg" this gives
        // "/A/site.dwg".
        targetMeta.setName(ZWString.stringByAppendPathComponent(folderMeta.getName(), newName) + "." + meta.getContentType());
        targetMeta.setContentType(meta.getContentType());
        targetMeta.setType(meta.getType());
        targetMeta.setParent(meta.getParent());
        // For client type 101 the target meta is given sort mode 0; otherwise its sort mode is
        // left unset.
        if (client.getClientType() == 101) {
            targetMeta.setSortMode(0);
        }
        startFileTask(meta, targetMeta, operationType);
    }

    /**
     * Precondition: currentTask is still the SingleFileOperation kept by startFileTask's code-6
     * branch, since it is cast and confirmed without a check. After confirmation, errors are shown
     * by the task itself.
     */
    private void resumeFileTask() {
        showLoading();
        ((SingleFileOperation) currentTask).confirmOverwrite();
        currentTask.setShowErrors(true);
        currentTask.start(new FileOperation.OperationListener() {
            @Override
            public void onError(ErrorInfo info) {
                dismissLoading();
                currentTask = null;
            }

            @Override
            public void onSuccess() {
                dismissLoading();
                currentTask = null;
            }
        });
    }

    /**
     * Removes the item by identity or, failing that, the first entry with the same name ignoring
     * case. The break matters: removing from the list inside a for-each and then continuing would
     * throw ConcurrentModificationException.
     */
    private void toggleSelection(ZWMetaData meta) {
        if (selectedMetas.contains(meta)) {
            selectedMetas.remove(meta);
        } else {
            for (ZWMetaData selected : selectedMetas) {
                if (selected.getName().equalsIgnoreCase(meta.getName())) {
                    selectedMetas.remove(selected);
                    break;
                }
            }
        }
    }

    /**
     * Reopens the rename prompt after 200 ms, using the rejected text as both the shown value and
     * the default, with operation type 3 so that an empty answer falls back to that default.
     */
    private void reopenRenameDialog(final Intent data) {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                String oldName = data.getExtras().getString("InputFieldData");
                String metaPath = data.getExtras().getString("MetaPath");
                Bundle args = new Bundle();
                args.putInt("OperationType", 3);
                args.putString("MetaPath", metaPath);
                args.putString("InputDefauValue", oldName);
                DialogHelper.showNamedInputDialog(ZWFileListFragment.this, getString(R.string.Rename), oldName, args);
            }
        }, 200L);
    }

    /**
     * Fills one recycled row. Group entries (all files, two other-app folders, plot styles, fonts)
     * get a fixed icon and title and return early. Folders get a flat icon row, and files get a
     * rounded thumbnail card with date, size and sync subtitle.
     */
    private void bindItemView(ItemViewHolder holder, ZWMetaData meta) {
        String groupTitle = null;
        int groupIcon = 0;
        if (meta.getType() == "AllFile") {
            groupTitle = getString(R.string.AllFile);
            groupIcon = R.drawable.icon_group_allfile;
        } else if (meta.getType() == "QQ") {
            groupTitle = getString(R.string.QQ);
            groupIcon = R.drawable.icon_group_qq;
        } else if (meta.getType() == "Weixin") {
            groupTitle = getString(R.string.Weixin);
            groupIcon = R.drawable.icon_group_weixin;
        } else if (meta.getType() == "PlotStyle") {
            groupTitle = getString(R.string.PlotStyle);
            groupIcon = R.drawable.icon_group_plotstyle;
        } else if (meta.getType() == "Font") {
            groupTitle = getString(R.string.Font);
            groupIcon = R.drawable.icon_group_font;
        }
        // Group rows hide the details, check box and badge and return before the multi-choice
        // code, so they never show a check box.
        if (groupTitle != null) {
            holder.card.setRadius(0);
            holder.background.setBackgroundColor(getResources().getColor(R.color.zw5_transparent));
            holder.thumbnail.setImageResource(groupIcon);
            holder.typeIcon.setImageResource(0);
            holder.title.setText(groupTitle);
            holder.detailsView.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.GONE);
            holder.badgeView.setVisibility(View.GONE);
            return;
        }
        holder.title.setText(ZWString
                .lastPathComponent(client.localizedPath(meta)));
        if (meta.isFolder()) {
            holder.card.setRadius(0);
            holder.background.setBackgroundColor(getResources().getColor(R.color.zw5_transparent));
            holder.thumbnail.setImageResource(client
                    .fileTypeIcon(meta, true));
            holder.typeIcon.setImageResource(0);
            holder.detailsView.setVisibility(View.GONE);
            holder.downloadedIcon.setVisibility(View.GONE);
        } else {
            // Files get a 4 dp card radius and a dark backdrop behind the thumbnail. Folders and
            // groups reset the radius to 0 because rows are recycled between kinds.
            holder.card.setRadius(ElreVan_Api_Utility.dip2px(4.0f));
            holder.background.setBackgroundColor(Color.parseColor("#333333"));
            holder.thumbnail.setImageBitmap(client
                    .thumbImageWithMeta(meta));
            holder.typeIcon.setImageResource(client
                    .fileTypeIcon(meta, false));
            holder.detailsView.setVisibility(View.VISIBLE);
            holder.bindSubtitle(meta.getStatusText(), meta
                    .getSyncState() == ZWMetaData.ZWSyncType.SynDownloaded);
            holder.dateText.setText(meta.localizedDate(getActivity()));
            holder.sizeText.setText(meta.getSizeText());
        }
        // The badge follows the meta's own selected flag, which is separate from the multi-choice
        // selection that drives the check box below.
        int viewMode = meta.isSelected() ? View.VISIBLE : View.GONE;
        holder.badgeView.setVisibility(viewMode);
        if (multiChoiceMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setSelected(isSelected(meta));
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
    }

    /**
     * Assumes the pull-to-refresh list sits in a RelativeLayout; any other parent makes the cast
     * throw ClassCastException.
     */
    private void setListBottomMargin(int bottomMargin) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pullToRefreshList
                .getLayoutParams();
        params.bottomMargin = bottomMargin;
        pullToRefreshList.setLayoutParams(params);
    }

    /**
     * Copies pendingMeta into the local folder named by folderPath, creating its meta entry if
     * needed. pendingMeta is cleared on both outcomes, and the success toast is the font message
     * only for "/Fonts", otherwise the plot-style one.
     */
    private void importPendingFile(Bundle bundle, final String folderPath) {
        ZWClient localClient = ClientManager.getInstance().getLocalClient();
        ArrayList<ZWMetaData> pendingMetas = new ArrayList<ZWMetaData>();
        pendingMetas.add(pendingMeta);
        ZWMetaData targetFolder = findOrCreateFolder(localClient, folderPath);
        showMoveOrCopyDialog(targetFolder, pendingMetas, new FileOperation.OperationListener() {
            @Override
            public void onError(ErrorInfo info) {
                pendingMeta = null;
            }

            @Override
            public void onSuccess() {
                pendingMeta = null;
                if ("/Fonts".equals(folderPath)) {
                    ToastHelper.showMessageById(R.string.SetFontSuccess);
                } else {
                    ToastHelper.showMessageById(R.string.SetPlotStyleSuccess);
                }
            }
        });
    }

    private void clearCurrentTask() {
        currentTask = null;
    }

    /**
     * Starts the folder chooser with this fragment's meta type, client index and current path.
     * Operation type 1 is shown as a move confirmation and 2 as a copy one, and the chosen target
     * returns under request code 1.
     */
    private void openFolderPicker(int operationType) {
        Intent intent = new Intent(getActivity(), ZWSelectFolderActivity.class);
        intent.putExtra("MetaType", getArguments().getInt("MetaType"));
        intent.putExtra("ClientIndex", getArguments().getInt("ClientIndex"));
        intent.putExtra("MetaPath", folderMeta.getName());
        intent.putExtra("OperationType", operationType);
        if (operationType == 1) {
            intent.putExtra("ConfirmType", ZWConfirmDoSomethingFragment.ConfirmType.MOVE);
        } else if (operationType == 2) {
            intent.putExtra("ConfirmType", ZWConfirmDoSomethingFragment.ConfirmType.COPY);
        }
        startActivityForResult(intent, 1);
    }

    /**
     * Copies only the plot-style files of the selection into the local "/Plot Style" folder. With
     * none among them it does nothing.
     */
    private void movePlotStyleFiles(ArrayList<ZWMetaData> selection) {
        ZWClient localClient = ClientManager.getInstance().getLocalClient();
        ArrayList<ZWMetaData> pendingMetas = new ArrayList<ZWMetaData>();
        for (ZWMetaData meta : selection) {
            if (ElreVan_Api_FileTypeManager.FileType.PS == ElreVan_Api_FileTypeManager.fileType(meta.getName())) {
                pendingMetas.add(meta);
            }
        }
        // The target folder is looked up or created only when there is something to copy, so an
        // empty selection adds no meta entry.
        if (pendingMetas.size() > 0) {
            ZWMetaData targetFolder = findOrCreateFolder(localClient, "/Plot Style");
            showMoveOrCopyDialog(targetFolder, pendingMetas, new FileOperation.OperationListener() {
                @Override
                public void onError(ErrorInfo info) {
                }

                @Override
                public void onSuccess() {
                    ToastHelper.showMessageById(R.string.SetPlotStyleSuccess);
                }
            });
        }
    }

    /**
     * Builds a batch operation from this folder's client into the given local folder, with
     * operation type 2 and auto-confirm, and hands it to the dialog through the dialog's static
     * handler field. The listener receives the batch result.
     */
    private void showMoveOrCopyDialog(ZWMetaData targetFolder, ArrayList<ZWMetaData> pendingMetas, FileOperation.OperationListener listener) {
        ZWClient localClient = ClientManager.getInstance().getLocalClient();
        BatchFileOperation batchOperation = new BatchFileOperation();
        batchOperation.setSourceClient(client);
        batchOperation.setSourceFile(folderMeta);
        batchOperation.setTargetClient(localClient);
        batchOperation.setTargetFile(targetFolder);
        batchOperation.setPendingItems(pendingMetas);
        batchOperation.setShowErrors(true);
        batchOperation.setOperationType(2);
        batchOperation.setCallback(listener);
        batchOperation.enableAutoConfirm();
        ZWMoveOrCopyFilelistFragment.operationHandler = batchOperation;
        DialogFragment confirmPanel = new ZWMoveOrCopyFilelistFragment();
        confirmPanel.setCancelable(false);
        confirmPanel.show(getParentFragment().getChildFragmentManager(), null);
        // Leaving multi-choice here clears selectedMetas. The batch holds its own list built by
        // the caller, so the pending items are unaffected.
        if (multiChoiceMode) {
            exitMultiChoice();
        }
    }

    /**
     * Validates the name typed into the folder prompt. An illegal name or one longer than 80
     * characters reopens the prompt with that text and shows the matching toast.
     */
    private void createFolder(Intent data) {
        String folderName = data.getExtras().getString("InputFieldData");
        if (!ZWString.isFileNameLegal(folderName)) {
            DialogHelper.showPathInputDialog(this, folderName);
            ToastHelper.showMessageById(R.string.FolderNameNotAllow);
            return;
        }
        if (folderName.length() > 80) {
            DialogHelper.showPathInputDialog(this, folderName);
            ToastHelper.showMessageById(R.string.FolderNameTooLong);
            return;
        }
        // The new folder meta inherits the parent's sort mode and is linked to folderMeta as
        // parent before the task runs.
        final ZWMetaData folder = new ZWMetaData();
        folder.setName(ZWString.stringByAppendPathComponent(folderMeta.getName(), folderName));
        folder.setType("Folder");
        folder.setSortMode(folderMeta.getSortMode());
        folder.setParent(folderMeta);
        showLoading();
        CreateFolderTask createTask = new CreateFolderTask();
        currentTask = createTask;
        createTask.setSourceClient(client);
        createTask.setSourceFile(folder);
        createTask.setShowErrors(true);
        createTask.start(new FileOperation.OperationListener() {
            @Override
            public void onError(ErrorInfo err) {
                currentTask = null;
                dismissLoading();
            }

            @Override
            public void onSuccess() {
                currentTask = null;
                // After the client-side create succeeds, the matching local directory is made
                // under the client's root path; for root "/x" and folder "/A/New" this is
                // "/x/A/New". The child is added to folderMeta only when that local create returns
                // true.
                boolean created = ElreVan_Api_FileManager
                        .createDirectoryAtPath(client.rootLocalPath()
                                + folder.getName());
                if (created) {
                    folderMeta.addOrUpdateChild(folder);
                }
                dismissLoading();
            }
        });
    }

    protected ListView getListView() {
        return listView;
    }

    /**
     * Posts the refresh dispatch through the activity holder, so callers can use it from operation
     * callbacks as well as from UI code.
     */
    protected void dismissLoading() {
        ZWBaseMainActivity.activityHolder.post(new Runnable() {
            public void run() {
                ActivityDispatch.dispatchRefresh(ZWBaseMainActivity.activityHolder
                        .getActivity());
            }
        });
    }

    /**
     * Called from the connectivity receiver with the new state after a real change, before the
     * list is redrawn.
     */
    protected void onNetworkChanged(boolean isNetworkAvailable) {
        // Override this
    }

    /**
     * Resolves the client and folder meta for this fragment's arguments. When no meta is found the
     * fragment removes itself from the parent's child manager and leaves folderMeta null, which
     * the lifecycle methods check.
     */
    protected void loadMeta(Bundle savedInstanceState) {
        client = FileUtils2.getClientForFragment(this);
        folderMeta = FileUtils2.getMetaForFragment(this, client);
        if (folderMeta == null) {
            FragmentTransaction transaction = getParentFragment().getChildFragmentManager().beginTransaction();
            transaction.remove(this);
            transaction.commit();
            return;
        }
        loadFolderFiles();
        // For sort mode 3 a thumbnail directory is made at the thumbnail root plus the folder
        // path. File.mkdir creates only the last level, so the parent path must already exist.
        if (folderMeta.getSortMode() == 3) {
            loadFolderFiles();
            String currentThumbImageRootPath = client.thumbImageRootPath() + folderMeta.getName();
            File tempFile = new File(currentThumbImageRootPath);
            if (!tempFile.exists()) {
                tempFile.mkdir();
            }
        }
    }

    /**
     * Builds the adapter over folderMeta and wires the click handlers. It runs from
     * onActivityCreated, after onCreateView has set listView.
     */
    protected void setupListView() {
        ListView listView = getListView();
        adapter = new MetaListAdapter(folderMeta);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int index, long id) {
                // ListView gives header and footer rows a negative id, so those taps are ignored;
                // real rows carry their adapter position as the id.
                if (id < 0) {
                    return;
                }
                clickedPosition = (int) id;
                ZWMetaData clickedMeta = (ZWMetaData) getListAdapter().getItem(clickedPosition);
                boolean isOnline = !clickedMeta.isFolder() && clickedMeta.getSortMode() == 5;
                boolean isNotDownload = clickedMeta.getSyncState() != ZWMetaData.ZWSyncType.SynDownloaded;
                // A tap on a sort-mode-5 file that is not yet downloaded asks for confirmation
                // first, but only while online, off Wi-Fi and not told to skip. The answer is sent
                // back under request code 101.
                boolean showConfirm = isOnline && isNotDownload;
                if (showConfirm && ElreVan_Api_Utility.checkNetWorkAvailable() && !ElreVan_Api_Utility.isWifiConnected() && !ZWConfirmDoSomethingFragment.skipConfirm) {
                    ZWConfirmDoSomethingFragment.show(ZWFileListFragment.this, getParentFragment().getChildFragmentManager(),
                            ZWConfirmDoSomethingFragment.ConfirmType.DOWNLOAD, 101);
                } else {
                    openItem(clickedPosition);
                }
            }
        });
        // Long-press selection is not offered in sort-mode-3 folders or in the plot-style and font
        // directories.
        if (folderMeta.getSortMode() != 3 && !client.isPlotstyleDirectory(folderMeta) && !client.isFontDirectory(folderMeta)) {
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View v, int index, long id) {
                    if (id < 0) {
                        return false;
                    }
                    // Returning false while already in multi-choice lets the long press fall
                    // through to normal handling instead of reseeding the selection.
                    if (multiChoiceMode) {
                        return false;
                    }
                    clickedPosition = (int) id;
                    ZWMetaData meta = (ZWMetaData) getListAdapter().getItem(clickedPosition);
                    // Only items with a name are added, but multi-choice is entered either way.
                    if (meta.getName() != null) {
                        selectedMetas.add(meta);
                        if (meta.isFolder()) {
                            selectedFolderCount++;
                        }
                    }
                    enterMultiChoice();
                    return true;
                }
            });
        }
    }

    /**
     * Client type 99 is the one compared against the private meta elsewhere in this fragment.
     */
    public boolean isPrivateClient() {
        return client.getClientType() == 99;
    }

    protected BaseAdapter getListAdapter() {
        return adapter;
    }

    protected void loadFolderFiles() {
        client.loadLocalFile(folderMeta, true);
    }

    public void onContentReady() {
        // Hook for subclasses.
    }

    /**
     * Enables selection-bar actions from the selection size and the folder count. For example, two
     * files and no folders enable edit, rename and move but not delete, copy or properties, which
     * need exactly one file. Select-all is enabled only when every selected item is a font or plot
     * style.
     */
    protected void updateSelectionBar() {
        int count = 0;
        if (selectedMetas != null && selectedMetas.size() != 0) {
            count = selectedMetas.size();
        }
        ZWFileSelectionBar bar = ((FileListHost) getParentFragment()).getSelectionBar();
        if (count == 0) {
            bar.setEditEnabled(false);
            bar.setDeleteEnabled(false);
            bar.setCopyEnabled(false);
            bar.setRenameEnabled(false);
            bar.setMoveEnabled(false);
            bar.setPropertiesEnabled(false);
            bar.setSelectAllEnabled(false);
        } else {
            bar.setEditEnabled(true);
            bar.setDeleteEnabled(count == 1 && selectedFolderCount == 0);
            bar.setCopyEnabled(count == 1 && selectedFolderCount == 0);
            bar.setRenameEnabled(selectedFolderCount == 0);
            bar.setMoveEnabled(selectedFolderCount == 0);
            bar.setPropertiesEnabled(count == 1 && selectedFolderCount == 0);
            bar.setSelectAllEnabled(isAllFontOrPlotStyle());
        }
        ZWCommonActionbarCenter actionBar = ((FileListHost) getParentFragment()).getSelectionActionBar();
        actionBar.setTitle(String.format(getString(R.string.SelectItemCount), count));
        // The left button offers deselect when the count equals the number of children (so five of
        // five shows deselect), otherwise select.
        if (count == folderMeta.getChildren().size()) {
            actionBar.setLeftBtnText(R.string.DeselectAll);
        } else {
            actionBar.setLeftBtnText(R.string.SelectAll);
        }
    }

    /**
     * Opens the rename prompt with operation type 3 and the current base name as both shown text
     * and default. The result comes back to the 1105 branch of onActivityResult.
     */
    protected void showRenameDialog(ZWMetaData meta) {
        String metaPath = meta.getName();
        String oldName = ZWString.deletePathExtension(ZWString.lastPathComponent(metaPath));
        Bundle args = new Bundle();
        args.putInt("OperationType", 3);
        args.putString("MetaPath", metaPath);
        args.putString("InputDefauValue", oldName);
        DialogHelper.showNamedInputDialog(this, getString(R.string.Rename), oldName, args);
    }

    /**
     * Selects every child when not all are selected, recounting folders from scratch (two of five
     * selected becomes five of five). When all are selected it clears both the list and the folder
     * count.
     */
    public void toggleSelectAll() {
        int selectedCount = selectedMetas.size();
        int total = folderMeta.getChildren().size();
        if (selectedCount != total) {
            selectedMetas.clear();
            selectedMetas.addAll(folderMeta.getChildren());
            selectedFolderCount = 0;
            for (int i = 0; i < selectedMetas.size(); i++) {
                ZWMetaData meta = selectedMetas.get(i);
                if (meta.isFolder())
                    selectedFolderCount++;
            }
        } else {
            selectedFolderCount = 0;
            selectedMetas.clear();
        }
        adapter.notifyDataSetChanged();
        updateSelectionBar();
    }

    /**
     * Posts the reset dispatch through the activity holder; dismissLoading is its counterpart.
     */
    protected void showLoading() {
        ZWBaseMainActivity.activityHolder.post(new Runnable() {
            public void run() {
                ActivityDispatch.dispatchReset(ZWBaseMainActivity.activityHolder
                        .getActivity());
            }
        });
    }

    /**
     * Pushes a new wrapper fragment for the subfolder into the grandparent's container, with a
     * slide animation and a back-stack entry so that Back returns to this folder.
     */
    protected void openSubFolder(ZWMetaData subMeta) {
        FragmentTransaction transaction = getParentFragment()
                .getParentFragment().getChildFragmentManager()
                .beginTransaction();
        transaction.setCustomAnimations(R.animator.slide_in_right, 0,
                R.animator.slide_in_left, 0);
        Fragment fragment = ZWFileListWrapperFragement.newInstance(
                getArguments().getInt("MetaType"),
                getArguments().getInt("ClientIndex"), subMeta.getName());
        transaction.replace(R.id.mainContainer, fragment, "FileListWrapperFragement");
        transaction.addToBackStack(null);
        transaction.commit();
    }

    protected void onBeforeOpen(ZWMetaData meta) {
        // Hook for subclasses.
    }

    /**
     * Remembers the file and shows the target dialog with operation type 1. The requestCode passed
     * in (1115 or 1116 from openItem) decides which branch of onActivityResult imports it.
     */
    protected void requestFileTarget(ZWMetaData meta, int title, int requestCode) {
        pendingMeta = meta;
        Bundle args = new Bundle();
        args.putInt("OperationType", 1);
        args.putString("MetaPath", meta.getName());
        DialogHelper.showStyledDialog(this, title, requestCode, args);
    }

    /**
     * Copies fonts first into the local "/Fonts" folder. Plot styles follow only after the font
     * batch succeeds, or at once when there are no fonts, so a failed font batch also skips the
     * plot styles.
     */
    @Override
    public void onSelectAll() {
        ZWClient localClient = ClientManager.getInstance().getLocalClient();
        // the font batch leaves multi-choice, which empties selectedMetas before the plot styles
        final ArrayList<ZWMetaData> selection = new ArrayList<ZWMetaData>(selectedMetas);
        ArrayList<ZWMetaData> pendingMetas = new ArrayList<ZWMetaData>();
        for (ZWMetaData meta : selectedMetas) {
            if (ElreVan_Api_FileTypeManager.FileType.FONT == ElreVan_Api_FileTypeManager.fileType(meta.getName())) {
                pendingMetas.add(meta);
            }
        }
        if (pendingMetas.size() > 0) {
            ZWMetaData targetFolder = findOrCreateFolder(localClient, "/Fonts");
            showMoveOrCopyDialog(targetFolder, pendingMetas, new FileOperation.OperationListener() {
                @Override
                public void onError(ErrorInfo info) {
                }

                @Override
                public void onSuccess() {
                    ToastHelper.showMessageById(R.string.SetFontSuccess);
                    movePlotStyleFiles(selection);
                }
            });
        } else {
            movePlotStyleFiles(selection);
        }
    }

    /**
     * Opens the zip browser for metaName in the grandparent's container, keeping a back-stack
     * entry so that Back returns to this list.
     */
    protected void openZipFile(int metaType, int clientIndex, String metaName) {
        FragmentTransaction transaction = getParentFragment()
                .getParentFragment().getChildFragmentManager()
                .beginTransaction();
        transaction.setCustomAnimations(R.animator.slide_in_right, 0,
                R.animator.slide_in_left, 0);
        Fragment fragment = ZWZipFileFragement.newInstance(metaType,
                clientIndex, metaName);
        transaction.replace(R.id.mainContainer, fragment, "ZipFileFragement");
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Needs a connection. It hands the first selected item's local file to the application
     * context's shareFile with mode -1 and then leaves multi-choice; any other selected items are
     * ignored.
     */
    @Override
    public void onDelete() {
        if (!ElreVan_Api_Utility.checkNetWorkAvailable()) {
            ToastHelper.showMessageById(R.string.OffineExecuteError);
            return;
        }
        if (selectedMetas.size() == 0)
            return;
        ZWMetaData meta = selectedMetas.get(0);
        ElreVan_Api_ApplicationContext.getInstance()
                .shareFile(
                        getActivity(),
                        ZWString.stringByAppendPathComponent(client.rootLocalPath(),
                                meta.getName()),
                        -1);
        exitMultiChoice();
    }

    @Override
    public void onCopy() {

    }

    /**
     * Opens the rename prompt for the first selected item and then leaves multi-choice. The
     * prompt's result still carries the path, so clearing the selection does not affect it.
     */
    @Override
    public void onProperties() {
        if (selectedMetas.size() == 0)
            return;
        ZWMetaData meta = selectedMetas.get(0);
        String oldName = ZWString.deletePathExtension(ZWString.lastPathComponent(meta.getName()));
        Bundle args = new Bundle();
        args.putInt("OperationType", 3);
        args.putString("MetaPath", meta.getName());
        args.putString("InputDefauValue", oldName);
        DialogHelper.showNamedInputDialog(this, getString(R.string.Rename), oldName, args);
        exitMultiChoice();
    }

    /**
     * Shows the numbered dialog with the current selection count.
     */
    @Override
    public void onEdit() {
        DialogHelper.showNumberedDialog(this, true, selectedMetas.size());
    }

    /**
     * Opens the folder chooser with operation type 1, which openFolderPicker shows as a move.
     */
    @Override
    public void onRename() {
        openFolderPicker(1);
    }

    /**
     * Opens the folder chooser with operation type 2, which openFolderPicker shows as a copy.
     */
    @Override
    public void onMove() {
        openFolderPicker(2);
    }

    /**
     * Sets the title, builds the list and starts observing folderMeta; the observer is removed
     * again in onDestroyView. The local root keeps the action bar's existing title, and the
     * content client's private meta is titled with the My Files string.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (folderMeta == null)
            return;
        ZWCommonActionbarCenter actionBar = ((FileListHost) getParentFragment()).getNormalActionBar();
        if (folderMeta != ClientManager.getInstance().getLocalClient().getRootMeta()) {
            // The content client is cast to ZWCPClient, so it must be that type for any folder
            // other than the local root.
            if (folderMeta != ((ZWCPClient) ClientManager.getInstance().getCpClient()).getPrivateMeta())
                actionBar.setTitle(folderMeta.getDisplayName());
            else
                actionBar.setTitle(getString(R.string.MyFiles));
        }
        setupListView();
        // Re-enters selection mode when multiChoiceMode was restored from saved state in onCreate.
        if (multiChoiceMode) {
            enterMultiChoice();
        }
        folderMeta.addObserver(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result of the folder chooser. Meta type 0 targets the local client and 5 the client at
        // the returned index; any other type, or a path the target cannot resolve, starts nothing.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getExtras();
                String metaPath = bundle.getString("MetaPath");
                ZWClient targetClient = null;
                int metaType = bundle.getInt("MetaType");
                switch (metaType) {
                    case 0:
                        targetClient = ClientManager.getInstance()
                                .getLocalClient();
                        break;
                    case 5:
                        targetClient = ClientManager.getInstance().getClient(bundle.getInt("ClientIndex"));
                        break;
                    default:
                        break;
                }
                if (targetClient != null) {
                    ZWMetaData receiverMeta = targetClient.getMeta(metaPath);
                    if (receiverMeta != null) {
                        BatchFileOperation batchOperation = new BatchFileOperation();
                        batchOperation.setSourceClient(client);
                        batchOperation.setSourceFile(folderMeta);
                        batchOperation.setTargetClient(targetClient);
                        batchOperation.setTargetFile(receiverMeta);
                        batchOperation.setPendingItems(selectedMetas);
                        batchOperation.setShowErrors(true);
                        batchOperation.setOperationType(bundle.getInt("OperationType"));
                        ZWMoveOrCopyFilelistFragment.operationHandler = batchOperation;
                        DialogFragment confirmPanel = new ZWMoveOrCopyFilelistFragment();
                        confirmPanel.setCancelable(false);
                        FragmentTransaction transaction = getParentFragment().getChildFragmentManager().beginTransaction();
                        transaction.add(confirmPanel, null);
                        // Committing with state loss avoids the exception a plain commit throws
                        // when the result arrives after the state has been saved.
                        transaction.commitAllowingStateLoss();
                    }
                }
            }
            // Runs for every result code of the chooser, so a cancelled move also leaves selection
            // mode.
            exitMultiChoice();
        } else if (requestCode == 1105) {
            if (resultCode == Activity.RESULT_OK) {
                String newName = data.getExtras().getString("InputFieldData");
                newName = newName.trim();
                if (!ZWString.isFileNameLegal(newName)) {
                    ToastHelper.showMessageById(R.string.FileNameNotAllow);
                    reopenRenameDialog(data);
                } else if (newName.length() > 80) {
                    ToastHelper.showMessageById(R.string.FileNameTooLong);
                    reopenRenameDialog(data);
                } else {
                    onRenameResult(data);
                }
            }
        } else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                resumeFileTask();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                clearCurrentTask();
            }
        } else if (requestCode == 1112) {
            if (resultCode == Activity.RESULT_OK) {
                DeleteTask deleteTask = new DeleteTask();
                deleteTask.setSourceClient(client);
                deleteTask.setSourceFile(folderMeta);
                deleteTask.setItemsToDelete(selectedMetas);
                deleteTask.setShowErrors(true);
                showLoading();
                deleteTask.start(new FileOperation.OperationListener() {
                    @Override
                    public void onError(ErrorInfo info) {
                        dismissLoading();
                        if (viewDestroyed) {
                            ((ZWBaseMainActivity) getActivity()).updateStatusColor();
                        } else {
                            exitMultiChoice();
                        }
                    }

                    @Override
                    public void onSuccess() {
                        dismissLoading();
                        if (viewDestroyed) {
                            ((ZWBaseMainActivity) getActivity()).updateStatusColor();
                        } else {
                            exitMultiChoice();
                        }
                    }
                });
            }
        } else if (requestCode == 1119) {
            if (resultCode == Activity.RESULT_OK) {
                createFolder(data);
            }
        } else if (requestCode == 1115) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getExtras();
                importPendingFile(bundle, "/Fonts");
            }
        } else if (requestCode == 1116) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getExtras();
                importPendingFile(bundle, "/Plot Style");
            }
        } else if (requestCode == 10004) {
            if (resultCode == Activity.RESULT_OK) {
                String openKind = data.getExtras().getString("OpenDirectory");
                FragmentTransaction transaction = getParentFragment()
                        .getParentFragment().getChildFragmentManager()
                        .beginTransaction();
                transaction.setCustomAnimations(R.animator.slide_in_right, 0,
                        R.animator.slide_in_left, 0);
                Fragment fragment = null;
                String tag = null;
                if (openKind.equalsIgnoreCase("AllFile")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        fragment = ZWFileListWrapperFragement.newInstance(3, -1, "/");
                        tag = "FileListFragment";
                    } else {
                        fragment = new ZWSdFileFragement();
                        tag = "SdCardFragement";
                    }
                } else if (openKind.equalsIgnoreCase("QQ")) {
                    fragment = ZWOtherAppFileFragement.newInstance(1);
                    tag = "QQFragement";
                } else if (openKind.equalsIgnoreCase("Weixin")) {
                    fragment = ZWOtherAppFileFragement.newInstance(2);
                    tag = "WeixinFragement";
                }
                transaction.replace(R.id.mainContainer, fragment, tag);
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
            }
        } else if (requestCode == 11001) {
            if (data == null) {
                return;
            }
            showLoading();
            FileUtils.copyUriToCache(getActivity(), data.getData(), path -> {
                openPath(path);
            });
        }
    }

    /**
     * Resolves the meta and then restores multi-choice state. Saved selection paths are matched
     * against the reloaded children, and paths that no longer resolve are dropped.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadMeta(savedInstanceState);
        if (folderMeta == null)
            return;
        if (savedInstanceState != null) {
            multiChoiceMode = savedInstanceState.getBoolean("IsMultiChoiceMode",
                    false);
            String[] selectPaths = savedInstanceState.getStringArray("SelectMetas");
            if (selectPaths != null) {
                for (int i = 0; i < selectPaths.length; i++) {
                    ZWMetaData meta = client.findSubMetaByPath(
                            folderMeta.getChildren(), selectPaths[i]);
                    if (meta != null)
                        selectedMetas.add(meta);
                }
            }
            selectedFolderCount = savedInstanceState.getInt("SelectedFolderCount");
        }

        // Baseline for the connectivity receiver registered in onResume.
        networkAvailable = ElreVan_Api_Utility.checkNetWorkAvailable();

        // Logs an analytics event only at a sort-mode-5 client root (or the content meta for
        // client type 99), with the client description as its one parameter, or at a sort-mode-0
        // local root. A JSON failure sends the event without parameters.
        if (folderMeta.getSortMode() == 5) {
            if (folderMeta == client.getRootMeta()
                    || ((client.getClientType() == 99) && folderMeta == ClientManager.getInstance().getCpMeta())) {
                JSONObject map = null;
                try {
                    map = new JSONObject();
                    map.put("Cloud Disks", client.getDescription());
                } catch (JSONException e) {
                    map = null;
                }
                AnalyticsBase.logEventWithParams("App-View Cloud Drawings", map);
            }
        } else {
            if (folderMeta.getSortMode() == 0 && folderMeta == client.getRootMeta()) {
                AnalyticsBase.logEvent("App-View Local Drawings");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.file_list_fragment, container,
                false);
        // Reset here because a fragment on the back stack gets a new view after onDestroyView set
        // the flag.
        viewDestroyed = false;
        if (folderMeta == null) {
            return rootView;
        }

        // Only the root folder of a client with a non-zero default location gets the formatted
        // empty-state tip. The "/Private" folder of client type 99 then overrides it with its own
        // empty view.
        if (folderMeta.getName().equalsIgnoreCase("/")) {
            if (client.getDefaultLocation() != 0) {
                emptyView = inflater.inflate(R.layout.clientemptyview,
                        container, false);
                String infoFormat = String.format(Locale.getDefault(),
                        getString(R.string.EmptyFolderTip),
                        getString(client.getDefaultLocation()));
                TextView textView = (TextView) emptyView.findViewById(R.id.tv_empty_view_text);
                textView.setText(infoFormat);
            }
        }

        if (99 == client.getClientType()) {
            if (folderMeta.getName().equalsIgnoreCase("/Private")) {
                emptyView = inflater.inflate(R.layout.cloud_private_empty,
                        container, false);
            }
        }

        pullToRefreshList = (ZWPullToRefreshSwipeMenuListView) rootView
                .findViewById(R.id.file_list_pull_to_refresh);
        pullToRefreshList.setBackgroundColor(getResources().getColor(R.color.zw_list_background));
        pullToRefreshList.setScrollingWhileRefreshingEnabled(false);

        // Pull-to-refresh reloads the folder at once, then ends the spinner after 200 ms so that
        // the animation can finish.
        pullToRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<SwipeMenuListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                loadFolderFiles();
                getListAdapter().notifyDataSetChanged();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        pullToRefreshList.onRefreshComplete();
                    }
                }, 200L);
            }
        });
        listView = pullToRefreshList.getRefreshableView();
        if (emptyView != null) {
            pullToRefreshList.setEmptyView(emptyView);
        }

        folderTopView = (ZWFolderTopView) rootView.findViewById(R.id.file_list_top_view);
        // Stores the chosen mode in the application context before re-sorting, so the new order is
        // applied when the children are sorted again.
        folderTopView.setOnSortClickListener(new ZWFolderTopView.OnSortClickListener() {
            @Override
            public void onSortClick(int sortMode) {
                ((CadApplicationContext) ElreVan_Api_ApplicationContext.getInstance()).setViewMode(getActivity(), sortMode);
                folderMeta.sortChildren();
                getListAdapter().notifyDataSetChanged();
            }
        });
        // Sort-mode-3 folders get no create-folder button; elsewhere it opens the name prompt that
        // is handled by createFolder.
        if (folderMeta.getSortMode() == 3) {
            folderTopView.hideCreateFolderButton();
        } else {
            folderTopView.setOnCreateFolderListener(new ZWFolderTopView.OnCreateFolderListener() {
                @Override
                public void onCreateFolder() {
                    DialogHelper.showPathInputDialog(ZWFileListFragment.this,
                            getString(R.string.Untitled));
                }
            });
        }
        // Subclass hook that runs once the list, empty view and top view exist.
        onContentReady();
        return rootView;
    }

    /**
     * A task still running when the fragment is destroyed is cancelled, and loading is dismissed
     * because its callbacks may no longer run.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (currentTask != null) {
            currentTask.cancel();
            dismissLoading();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Marks the view as gone for late delete callbacks, and removes the observer added in
        // onActivityCreated.
        viewDestroyed = true;

        if (folderMeta != null) {
            folderMeta.deleteObserver(this);
        }
    }

    /**
     * Pairs with onResume, so the receiver exists only while the fragment is resumed. It is nulled
     * so that a second pause does not unregister it twice.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (networkReceiver != null) {
            getActivity().unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Flips the cached state only on a real change. For example, with a cached true
                // and a check returning false, it becomes false, the hook gets false and rows are
                // redrawn.
                boolean networkStatusChange = networkAvailable != ElreVan_Api_Utility
                        .checkNetWorkAvailable();
                if (networkStatusChange) {
                    networkAvailable = !networkAvailable;
                    onNetworkChanged(networkAvailable);
                    getListAdapter().notifyDataSetChanged();
                }
            }
        };
        IntentFilter filter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        // The permission argument limits delivery to broadcasters that hold that permission.
        getActivity()
                .registerReceiver(networkReceiver, filter, "com.ElreVan.Api.permission.BROADCAST", null);
    }

    /**
     * Saves the selection as meta names, since meta objects cannot go into a Bundle; onCreate maps
     * them back through findSubMetaByPath.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("IsMultiChoiceMode", multiChoiceMode);
        String[] selectPaths = new String[selectedMetas.size()];
        for (int i = 0; i < selectedMetas.size(); i++) {
            selectPaths[i] = selectedMetas.get(i).getName();
        }
        outState.putStringArray("SelectMetas", selectPaths);
        outState.putInt("SelectedFolderCount", selectedFolderCount);
    }

    /**
     * Turns off pull-to-refresh, leaves 89 dp under the list, hides the top view and asks the host
     * to show selection mode. multiChoiceMode is set before the adapter redraws so that check
     * boxes appear.
     */
    protected void enterMultiChoice() {
        pullToRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);

        setListBottomMargin(ElreVan_Api_Utility.dip2px(89.f));
        folderTopView.setVisibility(View.GONE);
        multiChoiceMode = true;
        adapter.notifyDataSetChanged();

        Fragment parent = getParentFragment();
        ((FileListHost) parent).showSelectionMode();

        updateSelectionBar();

    }

    /**
     * In multi-choice a tap toggles the item and keeps the folder count in step. Otherwise group
     * entries open their browsers, folders open as subfolders, and files go to the first matching
     * branch: openable, external, need-download, zip, then plot style.
     */
    protected void openItem(int position) {
        ZWMetaData meta = (ZWMetaData) getListAdapter().getItem(position);
        if (multiChoiceMode) {
            if (isSelected(meta)) {
                toggleSelection(meta);
                if (meta.isFolder())
                    selectedFolderCount--;
            } else {
                selectedMetas.add(meta);
                if (meta.isFolder())
                    selectedFolderCount++;
            }
            adapter.notifyDataSetChanged();
            updateSelectionBar();
        } else {
            if (meta.getType() == "AllFile") {
                Bundle args = new Bundle();
                args.putString("OpenDirectory", meta.getType());

                // When the build check returns false, the all-files entry goes through the
                // permission screen (answered under 10004); when it returns true, it opens the
                // system document picker (answered under 11001).
                if(!ZWBaseApplication.isGooglePlayBuild()) {
                    PermissionHelper.startPermissionFragmentWithExtras(this, 10004, false, args);
                }
                else{
                    FileUtils.pickFile(this, 11001);
                }
            } else if (meta.getType() == "QQ") {
                Bundle args = new Bundle();
                args.putString("OpenDirectory", meta.getType());
                PermissionHelper.startPermissionFragmentWithExtras(this, 10004, false, args);
            } else if (meta.getType() == "Weixin") {
                Bundle args = new Bundle();
                args.putString("OpenDirectory", meta.getType());
                PermissionHelper.startPermissionFragmentWithExtras(this, 10004, false, args);
            } else if (meta.getType() == "PlotStyle"
                    || meta.getType() == "Font") {
                String clickPath = "/Fonts";
                if (meta.getType() == "PlotStyle") {
                    clickPath = "/Plot Style";
                }
                FragmentTransaction transaction = getParentFragment()
                        .getParentFragment().getChildFragmentManager()
                        .beginTransaction();
                transaction.setCustomAnimations(R.animator.slide_in_right, 0,
                        R.animator.slide_in_left, 0);
                Fragment fragment = ZWFontAndPlotStyleFileFragement.newInstance(clickPath);
                transaction.replace(R.id.mainContainer, fragment, "ZWFontAndPlotStyleFileFragement");
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
            } else {
                hideKeyboard();
                // Tapping a sort-mode-5 item clears its selected flag, which hides the badge drawn
                // by bindItemView.
                if (meta.getSortMode() == 5)
                    meta.deselect();
                if (meta.isFolder()) {
                    openSubFolder(meta);
                } else if (ElreVan_Api_FileTypeManager.canOpenFile(meta.getName())) {
                    // A sort-mode-5 file with no connection opens only if it is already downloaded
                    // or marked not-latest. It then opens without onBeforeOpen; every other case
                    // calls onBeforeOpen before opening.
                    if (meta.getSortMode() == 5
                            && !ElreVan_Api_Utility.checkNetWorkAvailable()) {
                        if (meta.getSyncState() != ZWMetaData.ZWSyncType.SynDownloaded
                                && meta.getSyncState() != ZWMetaData.ZWSyncType.SynNotLatest) {
                            ToastHelper.showMessageById(R.string.NoConnection);
                            return;
                        }
                    } else {
                        onBeforeOpen(meta);
                    }
                    String metaPath = ZWString.stringByAppendPathComponent(client.rootLocalPath(),
                            meta.getName());
                    ElreVan_Api_ApplicationContext.getInstance().openFile(getActivity(), metaPath, meta.getSortMode());
                } else if (ElreVan_Api_FileTypeManager.isExternalFile(meta.getName())) {
                    // External files follow the same download rules as ensureDownloaded; when no
                    // branch returns, the local copy is handed to another app.
                    if (meta.getSortMode() == 5
                            && meta.getSyncState() != ZWMetaData.ZWSyncType.SynDownloaded
                            && meta.getSyncState() != ZWMetaData.ZWSyncType.SynNotLatest) {
                        if (!ElreVan_Api_Utility.checkNetWorkAvailable()) {
                            ToastHelper.showMessageById(R.string.NoConnection);
                            return;
                        }
                        onBeforeOpen(meta);
                        return;
                    } else if (meta.getSortMode() == 5
                            && meta.getSyncState() == ZWMetaData.ZWSyncType.SynNotLatest) {
                        if (ElreVan_Api_DwgViewerBridge.sConfirmUpdateNotLatest) {
                            onBeforeOpen(meta);
                            return;
                        }
                    }
                    ElreVan_Api_FileManager.openFileWithOtherApp(
                            ZWString.stringByAppendPathComponent(client.rootLocalPath(),
                                    meta.getName()), meta.getName(), getActivity());
                } else if (ElreVan_Api_FileTypeManager.isNeedDownloadFile(meta.getName())) {
                    if (meta.getSortMode() == 5
                            && meta.getSyncState() != ZWMetaData.ZWSyncType.SynDownloaded
                            && meta.getSyncState() != ZWMetaData.ZWSyncType.SynNotLatest) {
                        if (!ElreVan_Api_Utility.checkNetWorkAvailable()) {
                            ToastHelper.showMessageById(R.string.NoConnection);
                            return;
                        }
                        onBeforeOpen(meta);
                        return;
                    } else if (meta.getSortMode() == 5
                            && meta.getSyncState() == ZWMetaData.ZWSyncType.SynNotLatest) {
                        if (ElreVan_Api_DwgViewerBridge.sConfirmUpdateNotLatest) {
                            onBeforeOpen(meta);
                            return;
                        }
                    }
                    // Files that need downloading are offered for import into the fonts folder
                    // under request 1115, unless this folder is already the font directory.
                    if (!client.isFontDirectory(folderMeta)) {
                        requestFileTarget(
                                meta, R.string.AddFontPrompt,
                                1115);
                    }

                } else if (ElreVan_Api_FileTypeManager.isZipFile(meta.getName())) {
                    if (ensureDownloaded(meta)) return;
                    openZipFile(getArguments().getInt("MetaType"),
                            getArguments().getInt("ClientIndex"),
                            ZWString.stringByAppendPathComponent(
                                    client.rootLocalPath(), meta.getName()));
                } else if (ElreVan_Api_FileTypeManager.FileType.PS == ElreVan_Api_FileTypeManager.fileType(meta.getName())) {
                    // Plot-style files outside the plot-style directory are offered for import
                    // under request 1116, once ensureDownloaded lets them through.
                    if (!client.isPlotstyleDirectory(folderMeta)) {
                        if (ensureDownloaded(meta)) return;
                        requestFileTarget(
                                meta, R.string.AddPlotStylePrompt,
                                1116);
                    }
                }
            }
        }
    }

    /**
     * Observer callback from folderMeta. A bare meta rebinds its visible row, an update notice
     * swaps only the thumbnail, and add or remove notices redraw the list and, for the SD card
     * client, reload its paths.
     */
    @Override
    public void update(Observable observable, Object data) {
        ZWMetaData meta = (ZWMetaData) observable;
        if (data instanceof ZWMetaData) {
            ArrayList<ZWMetaData> children = meta.getChildren();
            ZWMetaData changedMeta = (ZWMetaData) data;
            int index = children.indexOf(changedMeta);
            if (index != -1) {
                // The child index is the adapter index plus one, minus the first visible position.
                // For example, index 4 with position 2 first visible reads child 3; rows scrolled
                // off screen give null and are skipped.
                View itemView = getListView().getChildAt(index + 1 - getListView().getFirstVisiblePosition());
                if (itemView != null && itemView instanceof SwipeItemView) {
                    itemView = ((SwipeItemView) itemView).getContentView();
                    if (itemView != null) {
                        ItemViewHolder holder = (ItemViewHolder) itemView.getTag();
                        bindItemView(holder, changedMeta);
                    }
                }
            }
        } else if (data instanceof MetaUpdateNotice) {
            MetaUpdateNotice notice = (MetaUpdateNotice) data;
            ZWMetaData changedMeta = notice.metaData;
            ArrayList<ZWMetaData> children = meta.getChildren();
            int index = children.indexOf(changedMeta);
            if (index != -1) {
                View itemView = getListView().getChildAt(index + 1 - getListView().getFirstVisiblePosition());
                if (itemView != null && itemView instanceof SwipeItemView) {
                    itemView = ((SwipeItemView) itemView).getContentView();
                    if (itemView != null) {
                        ItemViewHolder holder = (ItemViewHolder) itemView.getTag();
                        Bitmap image = client.thumbImageWithMeta(changedMeta);
                        holder.thumbnail.setImageBitmap(image);
                    }
                }
            }
        } else if (data instanceof MetaAddedNotice) {
            getListAdapter().notifyDataSetChanged();
            if (client instanceof ZWSdCardClient) {
                ClientManager.getInstance().reloadSdCardPaths();
            }
        } else if (data instanceof MetaRemovedNotice) {
            getListAdapter().notifyDataSetChanged();
            if (client instanceof ZWSdCardClient) {
                ClientManager.getInstance().reloadSdCardPaths();
            }
        }
    }

    /**
     * Reverses enterMultiChoice and clears the selection and folder count. It runs after a batch
     * starts, after a delete and after chooser results, so it needs the views that onCreateView
     * created.
     */
    public void exitMultiChoice() {
        pullToRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        setListBottomMargin(0);
        folderTopView.setVisibility(View.VISIBLE);
        selectedMetas.clear();
        selectedFolderCount = 0;
        Fragment parent = getParentFragment();
        ((FileListHost) parent).showNormalMode();
        multiChoiceMode = false;
        adapter.notifyDataSetChanged();
        updateSelectionBar();
    }

    /**
     * Lists the children of the meta it was built with. Item ids equal positions, which the click
     * listeners cast back to positions.
     */
    public class MetaListAdapter extends BaseAdapter {
        private ZWMetaData meta;
        private boolean showEmpty;

        public MetaListAdapter(ZWMetaData meta) {
            super();
            this.meta = meta;
        }

        public void setShowEmpty(boolean showEmpty) {
            this.showEmpty = showEmpty;
        }

        @Override
        public int getCount() {
            return meta.getChildren().size();
        }

        @Override
        public Object getItem(int position) {
            return meta.getChildren().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return 1;
        }

        /**
         * Reports empty, so that the list shows its empty view, only when this fragment has no
         * children, an empty view exists and showEmpty is off.
         */
        @Override
        public boolean isEmpty() {
            return folderMeta.getChildren().size() == 0 && emptyView != null
                    && !showEmpty;
        }

        /**
         * Inflates a row and caches its views in a tag holder on first use; recycled rows reuse
         * the holder, and bindItemView sets every state that differs between row kinds.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder = null;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater
                        .from(getActivity());
                convertView = inflater.inflate(R.layout.filelistrow,
                        parent, false);
                holder = new ItemViewHolder();
                holder.card = (CardView) convertView.findViewById(R.id.zwfile_grid_item_card);
                holder.background = convertView.findViewById(R.id.zwfile_grid_item_background);
                holder.thumbnail = (ImageView) convertView
                        .findViewById(R.id.zwfile_grid_item_thumbnail);
                holder.typeIcon = (ImageView) convertView
                        .findViewById(R.id.zwfile_item_type_icon);
                holder.downloadedIcon = convertView.findViewById(R.id.zwfile_item_downloaded_icon);
                holder.title = (TextView) convertView
                        .findViewById(R.id.zwfile_item_title);
                holder.detailsView = convertView
                        .findViewById(R.id.zwfile_item_details_holder);
                holder.subtitle = (TextView) convertView
                        .findViewById(R.id.zwfile_item_subtitle);
                holder.dateText = (TextView) convertView
                        .findViewById(R.id.zwfile_item_modifydate);
                holder.sizeText = (TextView) convertView
                        .findViewById(R.id.zwfile_item_size);
                holder.checkBox = (ZWImageButton) convertView
                        .findViewById(R.id.zwfile_item_check_box);
                holder.badgeView = convertView
                        .findViewById(R.id.zwfile_item_badge_icon);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            ZWMetaData meta = (ZWMetaData) getItem(position);
            bindItemView(holder, meta);
            return convertView;
        }
    }

    /**
     * Cached views of one row, stored as the row's tag so that recycled rows need no lookups.
     */
    private class ItemViewHolder {
        CardView card;
        View background;
        ImageView thumbnail;
        ImageView typeIcon;
        View downloadedIcon;
        TextView title;
        View detailsView;
        TextView subtitle;
        TextView dateText;
        TextView sizeText;
        ZWImageButton checkBox;
        View badgeView;

        /**
         * A null text hides the subtitle, and the downloaded icon shows only for downloaded files.
         */
        public void bindSubtitle(String text, boolean downloaded) {
            subtitle.setVisibility(text != null ? View.VISIBLE : View.GONE);
            subtitle.setText(text);
            downloadedIcon.setVisibility(downloaded ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Must be implemented by the parent fragment: this fragment casts getParentFragment() to it to
     * switch between normal and selection modes and to reach both action bars and the selection
     * bar.
     */
    public interface FileListHost {
        void showNormalMode();

        ZWCommonActionbarCenter getSelectionActionBar();

        ZWCommonActionbarCenter getNormalActionBar();

        void showSelectionMode();

        ZWFileSelectionBar getSelectionBar();

    }

}
