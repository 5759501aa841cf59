/*
 * Shows the most recently opened files as a list split into Today, This week and Earlier sections,
 * and runs open, rename, move, copy, share and delete actions on a chosen row. reloadList reads up
 * to 15 entries from RecentDatabase, filters and buckets them into the shared items list, and
 * LatestAdapter draws that list, with header rows marked by a count of 1. Tapping a row goes
 * through openItem, which picks a way to open the file from the client that owns its path. The
 * long-press menu stores the row in selectedItems, and the answer comes back through
 * onActivityResult, which sends it to the matching handler by request code. Pending state (an
 * operation waiting on an overwrite answer, a path waiting on permission, a row waiting on the
 * download prompt) is kept in fields between those calls.
 */
package com.BraroTra.ZWCAD.Fragment.Drawing;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ElreVan.Api.Activity.ActivityDispatch;
import com.ElreVan.Api.Fragment.Dialog.ZWConfirmDoSomethingFragment;
import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.ElreVan.Api.View.ZWImageButton;
import com.ElreVan.Api.publicApi.ElreVan_Api_ApplicationContext;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileTypeManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;
import com.BraroTra.ZWCAD.Activity.ZWBaseMainActivity;
import com.BraroTra.ZWCAD.Activity.ZWFileOperationActivity;
import com.BraroTra.ZWCAD.Activity.ZWSelectFolderActivity;
import com.BraroTra.ZWCAD.Client.ZWClient;
import com.BraroTra.ZWCAD.Client.ClientManager;
import com.BraroTra.ZWCAD.Fragment.Dialog.ZWFileOverwriteFragment;
import com.BraroTra.ZWCAD.Fragment.Dialog.ZWMoveOrCopyFilelistFragment;
import com.BraroTra.ZWCAD.Meta.MetaUpdateNotice;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.ZWCPUserManager;
import com.BraroTra.ZWCAD.ZWBaseApplication;

import app.error.ErrorInfo;
import app.error.PermissionHelper;
import app.error.ToastHelper;

import app.fileops.BatchFileOperation;
import app.fileops.DeleteTask;
import app.fileops.FileOperation;
import app.fileops.SingleFileOperation;
import app.fileops.FileDownloadOperation;

import app.recent.RecentDatabase;
import app.recent.RecentFile;

import app.file.DialogHelper;
import app.file.FileUtils2;
import app.file.ThumbCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ZWLatestFragment extends Fragment implements Observer, ZWFileSelectionBar.SelectionBarDelegate
{
    /**
     * Seven days in milliseconds (7 × 24 × 3600 × 1000); any file older than this that is not from
     * today goes under the Earlier header.
     */
    private static final Long WEEK_MILLIS = 604800000L;

    private RecentDatabase recentFileManager;

    /**
     * Rows the current action works on; showItemMenu leaves it holding at most the one row that
     * opened the menu, and the option handlers read index 0.
     */
    private ArrayList<RecentFile> selectedItems = new ArrayList<>();

    protected boolean isMultiChoiceMode = false;

    /**
     * Background download started by openItem; both listener callbacks clear it, and onResume
     * cancels one that is still set.
     */
    private FileOperation downloadTask;

    /**
     * Reset to false whenever the view is created or destroyed; the delete callbacks read it to
     * choose between updateStatusColor and reloadList.
     */
    private boolean returnToMainPending = false;

    /**
     * Number of files that passed the reloadList filters, header rows not counted.
     */
    private int itemCount = 0;

    private RecyclerView recyclerView;

    private LatestAdapter adapter;

    /**
     * Header rows (count 1) and file rows in display order, rebuilt by reloadList and read by the
     * adapter and indexOfMeta; null until the first reload.
     */
    List<RecentFile> items;

    /**
     * Static, so any code can ask every instance to reload; refreshIfNeeded reloads once and
     * clears it.
     */
    public static boolean needRefresh = false;

    /**
     * Path and open type saved while the storage-permission screen (request 10004) is showing, so
     * the file can be opened when it returns OK.
     */
    private String pendingOpenPath;
    private int pendingOpenType;

    /**
     * Row whose mobile-data download prompt is showing; confirming it opens the row without asking
     * again (request code 101).
     */
    private RecentFile pendingDownloadItem;

    /**
     * Draws the shared items list, choosing the layout from each row's count so that section
     * headers and file rows can share one RecyclerView.
     */
    public class LatestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // View type 1 is a section header; any other count gets the file row layout.
            if (viewType == 1)
            {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.latest_header, parent, false);
                return new HeaderViewHolder(view);
            }

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.latest_item, parent, false);
            return new ItemViewHolder(view);
        }

        @Override
        public int getItemViewType(int position)
        {
            // Returning the count as the view type ties onCreateViewHolder and onBindViewHolder to
            // the same rule: only count 1 means header.
            return ZWLatestFragment.this.items.get(position).getCount();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            final RecentFile item = items.get(position);

            if (item.getCount() == 1)
            {
                HeaderViewHolder header = (HeaderViewHolder) holder;
                header.titleText.setText(item.getName());
            }
            else
            {
                ItemViewHolder viewHolder = (ItemViewHolder) holder;

                // Listeners are set again on every bind so they capture the item now at this
                // position, not one from an earlier bind of the recycled holder.
                bindItem(viewHolder, item);

                viewHolder.itemLayout.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        openItem(item);
                    }
                });

                viewHolder.itemLayout.setOnLongClickListener(new View.OnLongClickListener()
                {
                    @Override
                    public boolean onLongClick(View v)
                    {
                        showItemMenu(item);
                        return true;
                    }
                });

                viewHolder.menuButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        showItemMenu(item);
                    }
                });
            }
        }

        @Override
        public int getItemCount()
        {
            // items is null until reloadList has run once, so the list reports itself empty rather
            // than failing.
            if (items == null)
            {
                return 0;
            }
            return items.size();
        }

        private class HeaderViewHolder extends RecyclerView.ViewHolder
        {
            private TextView titleText;

            public HeaderViewHolder(View itemView)
            {
                super(itemView);
                titleText = itemView.findViewById(R.id.title_txt);
            }
        }

        private class ItemViewHolder extends RecyclerView.ViewHolder
        {
            private RelativeLayout itemLayout;
            private ImageView thumbView;
            private ImageView typeIcon;
            private TextView nameText;
            private TextView dateText;
            private TextView sizeText;
            private TextView descriptionText;
            private ZWImageButton moreButton;
            private ImageView menuButton;

            public ItemViewHolder(View itemView)
            {
                super(itemView);
                itemLayout = itemView.findViewById(R.id.item_layout);
                thumbView = itemView.findViewById(R.id.thumb_view);
                typeIcon = itemView.findViewById(R.id.type_icon);
                nameText = itemView.findViewById(R.id.name_txt);
                dateText = itemView.findViewById(R.id.date_txt);
                sizeText = itemView.findViewById(R.id.size_txt);
                descriptionText = itemView.findViewById(R.id.description_txt);
                moreButton = itemView.findViewById(R.id.more_button);
                menuButton = itemView.findViewById(R.id.right_menu_icon);
            }
        }
    }

    /**
     * Opens a recent file, picking the route from the client that owns its path: content-client
     * paths open at once, file-client paths are not opened, paths with no metadata open as given,
     * and sort-mode-5 files may prompt, download, or wait for storage permission first.
     */
    private void openItem(RecentFile item)
    {
        ElreVan_Api_ApplicationContext app = ElreVan_Api_ApplicationContext.getInstance();

        ZWClient client = FileUtils2.resolveClient(getActivity(), item.getName(), item.getPath());
        if (client == null)
        {
            return;
        }

        String path = item.getPath();
        // From here on path is relative to the client's root, so it can be looked up in the
        // client's metadata tree.
        path = FileUtils2.toRelativePath(client, path);

        if (client == ClientManager.getInstance().getContentClient())
        {
            // Content-client files skip the metadata lookup and open directly under the client's
            // local root with open type 1.
            String fullPath = ZWString.stringByAppendPathComponent(client.rootLocalPath(), path);
            app.openFile(getActivity(), fullPath, 1);

            return;
        }
        else if (client == ClientManager.getInstance().getFileClient())
        {
            return;
        }

        ZWMetaData meta = client.getRootMeta();
        ZWMetaData fileMeta = FileUtils2.ensurePath(meta, client, path);

        // No metadata node for this path, so the relative path is opened as is with open type 2.
        if (fileMeta == null)
        {
            app.openFile(getActivity(), path, 2);
            return;
        }

        // For sort mode 5 with no local copy, while a network is up but not Wi-Fi, ask before
        // downloading unless the user chose to skip the prompt or has just confirmed it for this
        // row. Asking returns here; confirming opens the row again from onActivityResult (101).
        if (fileMeta.getSortMode() == 5&&
                fileMeta.getSyncState()!= ZWMetaData.ZWSyncType.SynDownloaded&&
                fileMeta.getSyncState()!=ZWMetaData.ZWSyncType.SynNotLatest&&ElreVan_Api_Utility.checkNetWorkAvailable())
        {
            if (!ElreVan_Api_Utility.isWifiConnected() && !ZWConfirmDoSomethingFragment.skipConfirm && item != pendingDownloadItem)
            {
                pendingDownloadItem = item;
                ZWConfirmDoSomethingFragment.show(this, getParentFragment().getChildFragmentManager(), ZWConfirmDoSomethingFragment.ConfirmType.DOWNLOAD, 101);
                return;
            }
        }

        // Offline, and the file is neither downloaded nor in the not-latest state: nothing local
        // to open, so only the unreachable message is shown.
        if (fileMeta.getSortMode() == 5)
        {
            if (!ElreVan_Api_Utility.checkNetWorkAvailable()&&
                    fileMeta.getSyncState()!= ZWMetaData.ZWSyncType.SynDownloaded&&
                    fileMeta.getSyncState()!= ZWMetaData.ZWSyncType.SynNotLatest)
            {
                ToastHelper.showMessageById(R.string.unreachable_);
                return;
            }

            // Anything not fully downloaded, including the not-latest state, starts a background
            // download; its listener only clears downloadTask.
            if (fileMeta.getSyncState() != ZWMetaData.ZWSyncType.SynDownloaded)
            {
                downloadTask = new FileDownloadOperation();

                downloadTask.setSourceClient(client);
                downloadTask.setSourceFile(fileMeta);
                downloadTask.setShowErrors(false);
                downloadTask.start(new FileOperation.OperationListener()
                {
                    @Override
                    public void onError(ErrorInfo error)
                    {
                        downloadTask = null;
                    }

                    @Override
                    public void onSuccess()
                    {
                        downloadTask = null;
                    }
                });
            }
        }

        if (fileMeta.getSortMode() == 5)
        {
            // The metadata is looked up again by name after the download has been started, so the
            // open below works from the client's current tree.
            fileMeta = loadMeta(client, fileMeta.getName());
        }

        String fullPath = ZWString.stringByAppendPathComponent(client.rootLocalPath(), fileMeta.getName());

        // Opening goes ahead for Play builds, for files under the app's private directory, or when
        // write permission is held; otherwise path and type are saved and the permission screen
        // answers on request 10004.
        if (ZWBaseApplication.isGooglePlayBuild() ||
                fullPath.startsWith(ElreVan_Api_FileManager.shareInstance().privateDirectory()) ||
                PermissionHelper.isPermissionGranted(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            app.openFile(getActivity(), fullPath, fileMeta.getSortMode());
        }
        else
        {
            pendingOpenPath = fullPath;
            pendingOpenType = fileMeta.getSortMode();
            PermissionHelper.startPermissionFragmentWithExtras(this, 10004, false, null);
        }
    }

    /**
     * Runs one rename-style operation inside a single client (source and target client are the
     * same) and reports through the main activity's handler. On success with type 3 it rewrites
     * the selected row in RecentDatabase and reloads; error code 6 keeps the operation in
     * operationTask and shows the overwrite prompt on request code 2.
     */
    private void startFileOperation(ZWClient sClient, ZWMetaData sMeta,
        final ZWMetaData target ,int operationType)
    {
        showProgress();

        SingleFileOperation operation = new SingleFileOperation();

        operation.setSourceClient(sClient);
        operation.setSourceFile(sMeta);
        operation.setTargetClient(sClient);
        operation.setTargetFile(target);
        operation.setShowErrors(false);
        operation.setOperationMode(operationType);
        // The operation's own progress UI is hidden; showProgress and hideProgress drive the
        // shared indicator instead.
        operation.hideProgress();

        // Kept so that the answer to the overwrite prompt (request 2) can resume or drop this same
        // operation.
        operationTask = operation;
        operation.start(new FileOperation.OperationListener()
        {
            @Override
            public void onSuccess()
            {
                hideProgress();

                operationTask = null;

                // Only type 3 updates the recent entry and reloads; other types finish without
                // refreshing the list.
                if (operationType == 3)
                {
                    ZWBaseMainActivity.activityHolder.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (selectedItems.size() > 0)
                            {
                                //选中项重命名之后，修改最近访问数据库
                                RecentFile recentFile = selectedItems.get(0);
                                RecentDatabase recentListHelper = RecentDatabase.getInstance(getActivity());
                                // The stored path becomes the client's local root joined to the
                                // target name, and the display name becomes its last component,
                                // e.g. target "/Docs/plan2.dwg" gives name "plan2.dwg".
                                recentListHelper.updateById(recentFile.getRowId(), sClient.rootLocalPath()+ target.getName(), ZWString.lastPathComponent(target.getName()));
                            }

                            reloadList();
                        }
                    });
                }
            }

            @Override
            public void onError(ErrorInfo error)
            {
                hideProgress();

                // operationTask is not cleared on this branch because cancelOperation needs it
                // once the user confirms the overwrite.
                if (error.getCode() == 6)
                {
                    ZWBaseMainActivity.activityHolder.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            ZWFileOverwriteFragment fragment = new ZWFileOverwriteFragment();
                            fragment.setTargetFragment(ZWLatestFragment.this, 2);
                            fragment.setCancelable(false);
                            fragment.show(getParentFragment().getChildFragmentManager(), null);
                        }
                    });
                }
                else
                {
                    operationTask = null;

                    // Every other error drops the operation; code 1001 is the one code that shows
                    // no toast.
                    if (error.getCode() != 1001)
                    {
                        ToastHelper.showMessageById(error.getMessageResId());
                    }
                }
            }
        });
    }


    /**
     * Turns the name typed in the rename dialog into a new metadata node beside the old one and
     * hands both to startFileOperation. The input has already passed the legality and 80-character
     * checks in onActivityResult.
     */
    private void handleRenameResult(Intent data)
    {
        String text = data.getExtras().getString("InputFieldData").trim();
        int operationType = data.getExtras().getInt("OperationType");

        String metaPath = ZWString.lastPathComponent(data.getExtras().getString("MetaPath"));

        metaPath = ZWString.deletePathExtension(metaPath);
        // The stored path is cut to its last component without extension before comparing, e.g.
        // "/Docs/plan.dwg" gives "plan"; typing "plan" again changes nothing and returns.
        if (metaPath.compareTo(text) == 0)
        {
            return;
        }

        RecentFile item = selectedItems.get(0);
        ZWClient client = FileUtils2.resolveClient(getActivity(), item.getName(), item.getPath());
        ZWMetaData file = loadMeta(client, item.getPath());

        // Empty input is dropped for type 1; for any other type the dialog's default value is used
        // as the new name.
        if (text.isEmpty())
        {
            if (operationType == 1)
            {
                return;
            }

            text = data.getExtras().getString("InputDefauValue");
        }

        if (client == null)
        {
            return;
        }

        ZWMetaData parent = file.getParent();

        ZWMetaData newMeta = new ZWMetaData();
        // New name is parent name, typed text and the old content type as extension, e.g. parent
        // "/Docs", text "plan2", type "dwg" gives "/Docs/plan2.dwg".
        newMeta.setName(ZWString.stringByAppendPathComponent(parent.getName(), text) + "." + file.getContentType());
        newMeta.setContentType(file.getContentType());
        newMeta.setType(file.getType());
        newMeta.setParent(file.getParent());

        // Client types 101 to 105 map to sort modes 0 to 4; any other type leaves the new node's
        // sort mode at its default.
        switch (client.getClientType())
        {
            case 101:
                newMeta.setSortMode(0);
                break;
            case 102:
                newMeta.setSortMode(1);
                break;
            case 103:
                newMeta.setSortMode(2);
                break;
            case 104:
                newMeta.setSortMode(3);
                break;
            case 105:
                newMeta.setSortMode(4);
                break;
            default:
                break;
        }

        startFileOperation(client, file, newMeta, operationType);
    }

    /**
     * Called when the overwrite prompt returns OK: it confirms the overwrite on the operation kept
     * in operationTask and starts it again, this time letting the operation show its own errors.
     * The task must still be set, which the error-code-6 path in startFileOperation guarantees.
     */
    private void cancelOperation()
    {
        showProgress();

        SingleFileOperation operation = (SingleFileOperation) operationTask;
        operation.confirmOverwrite();
        operation.setShowErrors(true);

        operationTask.start(new FileOperation.OperationListener()
        {
            @Override
            public void onSuccess()
            {
                hideProgress();
                operationTask = null;
            }

            @Override
            public void onError(ErrorInfo error)
            {
                hideProgress();
                operationTask = null;
            }
        });
    }


    /**
     * Shows the rename dialog again after a rejected name; the 200 ms delay lets the error toast
     * and the closing dialog go first. The rejected text becomes both the field text and the
     * default value, and the operation type is fixed at 3.
     */
    private void reopenRenameDialog(final Intent data)
    {
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                String txt = data.getExtras().getString("InputFieldData");
                String meta = data.getExtras().getString("MetaPath");
                Bundle extras = new Bundle();
                extras.putInt("OperationType", 3);
                extras.putString("MetaPath", meta);
                extras.putString("InputDefauValue", txt);
                DialogHelper.showNamedInputDialog(ZWLatestFragment.this, getString(R.string.reame_), txt, extras);
            }
        }, 200);
    }

    /**
     * Makes the tapped row the only selection and opens the option screen on request 1100. Options
     * 4, 6 and 8 are always offered; 5 and 7 only when isLocalItem holds, and onActivityResult
     * maps each index back to a handler.
     */
    private void showItemMenu(RecentFile item)
    {
        selectedItems.clear();

        // A row with a null path leaves the selection empty, and the handlers that check size then
        // do nothing.
        if (item.getPath()!=null)
        {
            selectedItems.add(item);
        }

        Intent intent = new Intent(getActivity(), ZWFileOperationActivity.class);

        ArrayList<Integer> optionArray = new ArrayList<>();

        optionArray.add(4);

        if (isLocalItem(item))
        {
            optionArray.add(5);
        }

        optionArray.add(6);

        if (isLocalItem(item))
        {
            optionArray.add(7);
        }

        optionArray.add(8);

        intent.putIntegerArrayListExtra("OptionIndexArray", optionArray);

        startActivityForResult(intent, 1100);
    }

    /**
     * A row counts as local when its client type is 101 or lower; a row with no resolvable client
     * is never local.
     */
    private boolean isLocalItem(RecentFile item)
    {
        ZWClient client = FileUtils2.resolveClient(getActivity(),  item.getName(),item.getPath());
        if (client == null)
        {
            return false;
        }

        return client.getClientType() <= 101;
    }

    /**
     * Used when the overwrite prompt is cancelled, so a later prompt cannot resume the old
     * operation.
     */
    private void clearOperationTask()
    {
        operationTask = null;
    }

    /**
     * Opens the folder picker on request 1 for the first selected row, passing its sort mode, a
     * client index, the root local path and the operation type. Type 1 asks for the move
     * confirmation and type 2 for copy; handleMoveOrCopyResult reads the answer.
     */
    private void selectDestination(int operationType)
    {
        if (selectedItems.size() == 0)
        {
            return;
        }

        Intent intent = new Intent(getActivity(), ZWSelectFolderActivity.class);

        ZWClient client = FileUtils2.resolveClient(getActivity(), selectedItems.get(0).getName(), selectedItems.get(0).getPath());
        if (client == null)
        {
            return;
        }

        ZWMetaData meta = client.getRootMeta();
        meta = FileUtils2.ensurePath(meta, client, FileUtils2.toRelativePath(client, selectedItems.get(0).getPath()));

        intent.putExtra("MetaType", meta.getSortMode());

        // Sort mode 5 sends the client's index, or -2 for the CP client; every other sort mode
        // sends -1.
        if (meta.getSortMode() == 5)
        {
            if (client == ClientManager.getInstance().getCpClient())
            {
                intent.putExtra("ClientIndex", -2);
            }
            else
            {
                intent.putExtra("ClientIndex", ClientManager.getInstance().indexOfClient(client));
            }
        }
        else
        {
            intent.putExtra("ClientIndex", -1);
        }

        intent.putExtra("OperationType", operationType);
        intent.putExtra("MetaPath", client.rootLocalPath());

        if (operationType == 1)
        {
            intent.putExtra("ConfirmType", ZWConfirmDoSomethingFragment.ConfirmType.MOVE);
        }
        else if (operationType == 2)
        {
            intent.putExtra("ConfirmType", ZWConfirmDoSomethingFragment.ConfirmType.COPY);
        }

        startActivityForResult(intent, 1);
    }


    /**
     * Deletes the selected rows after the confirmation on request 1112. For client types above 101
     * it only removes the first row's entry from RecentDatabase and returns without reloading; for
     * local clients it runs a DeleteTask over every selected row.
     */
    private void deleteSelected()
    {
        ZWClient client = FileUtils2.resolveClient(getActivity(), selectedItems.get(0).getName(), selectedItems.get(0).getPath());

        ZWMetaData dir = client.getRootMeta();
        dir = FileUtils2.ensurePath(dir, client, FileUtils2.toRelativePath(client, selectedItems.get(0).getPath()));

        if (client.getClientType() > 101)
        {
            RecentDatabase.getInstance(getActivity()).removeByPath(selectedItems.get(0).getPath());

            return;
        }

        // Each row's metadata goes through loadMeta, which may reload the client's local files
        // first so the node has an identifier.
        ArrayList<ZWMetaData> items = new ArrayList<>();
        for (RecentFile item : selectedItems)
        {
            ZWMetaData meta = loadMeta(client, item.getPath());
            items.add(meta);
        }

        DeleteTask task = new DeleteTask();
        task.setSourceClient(client);
        task.setSourceFile(dir);
        task.setSourceFiles(items);
        task.setShowErrors(true);
        // The task's own confirmation is skipped and it may show its own errors.
        task.setSkipConfirm(true);

        showProgress();
        task.start(new FileOperation.OperationListener()
        {
            @Override
            public void onSuccess()
            {
                hideProgress();
                ZWBaseMainActivity.activityHolder.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Success and error both end the same way, since some files may be gone
                        // either way.
                        if (returnToMainPending)
                        {
                            ((ZWBaseMainActivity)(getActivity())).updateStatusColor();
                        }
                        else
                        {
                            reloadList();
                        }
                    }
                });

            }

            @Override
            public void onError(ErrorInfo error)
            {
                hideProgress();
                ZWBaseMainActivity.activityHolder.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (returnToMainPending)
                        {
                            ((ZWBaseMainActivity)(getActivity())).updateStatusColor();
                        }
                        else
                        {
                            reloadList();
                        }
                    }
                });
            }
        });
    }

    /**
     * Single-file operation waiting on the user's overwrite answer; set in startFileOperation and
     * cleared when it ends or is dropped.
     */
    private FileOperation operationTask;
    /**
     * Finds the file row for a thumbnail notice by a linear scan that skips headers and needs the
     * same client instance and a path equal ignoring case; returns -1 when no row matches.
     */
    private int indexOfMeta(MetaUpdateNotice notice)
    {
        for (int i = 0; i < items.size(); i++)
        {
            RecentFile item = items.get(i);
            if (item.getCount() == 1)
            {
                continue;
            }

            ZWClient client = FileUtils2.resolveClient(getActivity(), item.getName(), item.getPath());
            String path = item.getPath();

            if (client == notice.client && path.compareToIgnoreCase(notice.path) == 0)
            {
                return i;
            }
        }

        return -1;
    }

    /**
     * Resolves the metadata for a full path, reloading the client's local listing when needed.
     * Client types 101 and up, and nodes that already have an identifier, are returned at once;
     * otherwise type 99 reloads from "/Private", any other type reloads from the root, and the
     * path is resolved again.
     */
    private ZWMetaData loadMeta(ZWClient client, String path)
    {
        ZWMetaData root = client.getRootMeta();
        ZWMetaData parent = FileUtils2.ensurePath(root, client, FileUtils2.toRelativePath(client, path));
        if (client.getClientType() >= 101)
        {
            return parent;
        }

        if (!TextUtils.isEmpty(parent.getIdentifier()))
        {
            return parent;
        }

        if (client.getClientType() == 99)
        {
            client.loadLocalFile(client.getMeta("/Private"), false);
        }
        else
        {
            client.loadLocalFile(client.getRootMeta(), false);
        }

        return FileUtils2.ensurePath(client.getRootMeta(), client, FileUtils2.toRelativePath(client, path));
    }

    /**
     * Posts dispatchRefresh to the activity held by the main activity's handler, so it can be
     * called from operation callbacks on any thread.
     */
    private void hideProgress()
    {
        ZWBaseMainActivity.activityHolder.post(new Runnable()
        {
            @Override
            public void run()
            {
                ActivityDispatch.dispatchRefresh(ZWBaseMainActivity.activityHolder.getActivity());
            }
        });
    }

    /**
     * Rebuilds items from scratch and notifies the adapter. A recent entry is kept only if its
     * file exists, its name is not "file", and it is not a private item unless no CP user is
     * logged in or its path lies under the CP root.
     */
    private void reloadList()
    {
        items = new ArrayList<>();

        recentFileManager = RecentDatabase.getInstance(getActivity());
        // Only the first 15 recent entries are read, so the list never holds more than 15 files
        // plus three headers.
        List<RecentFile> list = recentFileManager.queryRecent(0, 15);

        int startIndex = 0;

        List<RecentFile> files = new ArrayList<>();

        ZWClient client = ClientManager.getInstance().getCpClient();

        String cpRoot = null;
        if (ZWCPUserManager.getInstance().isLogined())
        {
            cpRoot = ZWString.stringByAppendPathComponent(client.rootLocalPath(), ClientManager.getInstance().getCpMeta().getName());
        }

        for (int i = startIndex; i < list.size(); i++)
        {
            if (ElreVan_Api_FileManager.fileExistAtPath(list.get(i).getPath()) &&
                    (!isPrivateItem(list.get(i)) || cpRoot == null || list.get(i).getPath().startsWith(cpRoot)) &&
                    !"file".equalsIgnoreCase(list.get(i).getName()))
            {
                files.add(list.get(i));
            }
        }

        itemCount = files.size();

        List<RecentFile> day = new ArrayList<>();
        List<RecentFile> week = new ArrayList<>();
        List<RecentFile> month = new ArrayList<>();

        long now = System.currentTimeMillis();
        for (RecentFile item : files)
        {
            // The label is set to the file's current size string each time the list is rebuilt.
            item.setLabel(ZWString.ZWStringWithFileSize(new File(item.getPath()).length()));

            // Buckets are checked in order, e.g. an entry from yesterday fails isSameDay, and at
            // 86,400,000 ms old it is under WEEK_MILLIS, so it goes under This week.
            if (FileUtils2.isSameDay(item.getTime()))
            {
                day.add(item);
            }
            else if (now - item.getTime() < WEEK_MILLIS)
            {
                week.add(item);
            }
            else
            {
                month.add(item);
            }
        }

        if (day.size() > 0)
        {
            // Header rows carry count 1, which the adapter reads as the header view type; a header
            // is added only when its bucket has files.
            RecentFile item = new RecentFile(getString(R.string.today_), 1);
            items.add(item);

            items.addAll(day);
        }

        if (week.size() > 0)
        {
            RecentFile item = new RecentFile(getString(R.string.this_week_), 1);
            items.add(item);

            items.addAll(week);
        }

        if (month.size() > 0)
        {
            RecentFile item = new RecentFile(getString(R.string.earlier_), 1);
            items.add(item);

            items.addAll(month);
        }

        if (adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Must run after onCreateView has set recyclerView; onActivityCreated calls it.
     */
    private void setupRecyclerView()
    {
        adapter = new LatestAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }

    /**
     * A row is private when its name equals the localized private-folder string, ignoring case.
     */
    private boolean isPrivateItem(RecentFile item)
    {
        final String metaName = item.getName();
        if (metaName.equalsIgnoreCase(getActivity().getResources().getString(R.string.private_)))
        {
            return true;
        }

        return false;
    }

    /**
     * Builds a batch move or copy from the folder picker's answer and starts it through
     * ZWMoveOrCopyFilelistFragment. Meta type 5 looks the target client up by index, 0 uses the
     * local client, and any other type, or a target folder that does not resolve, does nothing.
     */
    private void handleMoveOrCopyResult(Bundle extras)
    {
        int metaType = extras.getInt("MetaType");

        ZWClient sClient = FileUtils2.resolveClient(getActivity(),  selectedItems.get(0).getName(), selectedItems.get(0).getPath());
        ZWMetaData sMeta = sClient.getRootMeta();

        sMeta = FileUtils2.ensurePath(sMeta, sClient, FileUtils2.toRelativePath(sClient, selectedItems.get(0).getPath()));

        ZWClient target = null;

        switch (metaType)
        {
            case 5:
            {
                int targetClientIndex = extras.getInt("ClientIndex");
                target = ClientManager.getInstance().getClient(targetClientIndex);

                break;
            }
            case 0:
            {
                target = ClientManager.getInstance().getLocalClient();
                break;
            }
        }

        if (target!=null)
        {
            String targetPath = extras.getString("MetaPath");
            final ZWMetaData tMeta = target.getMeta(targetPath);
            if (tMeta != null)
            {
                ArrayList<ZWMetaData> items = new ArrayList<>();
                for (RecentFile item : selectedItems)
                {
                    ZWMetaData meta = loadMeta(sClient, item.getPath());
                    items.add(meta);
                }

                BatchFileOperation fileOperation = new BatchFileOperation();

                fileOperation.setSourceClient(sClient);
                fileOperation.setSourceFile(sMeta);
                fileOperation.setTargetClient(target);
                fileOperation.setTargetFile(tMeta);
                fileOperation.setPendingItems(items);
                fileOperation.setShowErrors(true);
                fileOperation.setOperationType(extras.getInt("OperationType"));

                // Only operation type 1 reloads the list when the batch ends; other types leave
                // the list as it was.
                if (extras.getInt("OperationType") == 1)
                {
                    fileOperation.setCompletionCallback(new BatchFileOperation.CompletionCallback()
                    {
                        @Override
                        public void onCompleted(List<String> fails)
                        {
                            ZWBaseMainActivity.activityHolder.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    reloadList();
                                }
                            });
                        }
                    });
                }

                // The operation is placed in the dialog class's static operationHandler field
                // before the dialog is added.
                ZWMoveOrCopyFilelistFragment.operationHandler = fileOperation;

                DialogFragment dialog = new ZWMoveOrCopyFilelistFragment();
                dialog.setCancelable(false);
                FragmentTransaction transaction = getParentFragment().getChildFragmentManager().beginTransaction();
                transaction.add(dialog, null);
                // commitAllowingStateLoss lets the dialog be added even after the activity has
                // saved its state, at the cost of not restoring it.
                transaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Reloads only if needRefresh was set, then clears the flag so the next call does nothing.
     */
    public void refreshIfNeeded()
    {
        if (needRefresh)
        {
            reloadList();
            needRefresh = false;
        }
    }

    @Override
    public void onSelectAll()
    {
    }

    @Override
    public void onDelete()
    {
        if (!ElreVan_Api_Utility.checkNetWorkAvailable())
        {
            ToastHelper.showMessageById(R.string.unreachable);
            return;
        }

        if (selectedItems.size() == 0)
        {
            return;
        }
        RecentFile item = selectedItems.get(0);

        ElreVan_Api_ApplicationContext.getInstance().shareFile(getActivity(), item.getPath(), -1);
    }

    @Override
    public void onCopy()
    {
    }

    /**
     * Opens the folder picker with operation type 1, which asks for the move confirmation.
     */
    @Override
    public void onRename()
    {
        selectDestination(1);
    }

    /**
     * Opens the name input dialog for the first selected row, filled with its name minus the
     * extension, as operation type 3; the answer returns on request 1105.
     */
    @Override
    public void onProperties()
    {
        if (selectedItems.size() == 0)
        {
            return;
        }

        RecentFile item = selectedItems.get(0);
        String txt = ZWString.lastPathComponent(item.getPath());
        txt = ZWString.deletePathExtension(txt);
        Bundle extras = new Bundle();
        extras.putInt("OperationType", 3);
        extras.putString("MetaPath", item.getPath());
        extras.putString("InputDefauValue", txt);
        DialogHelper.showNamedInputDialog(ZWLatestFragment.this, getString(R.string.reame_), txt, extras);
    }

    /**
     * Opens the numbered dialog with edit type 1, told whether the first selected row is local.
     */
    @Override
    public void onEdit()
    {
        if (selectedItems.size() == 0)
        {
            return;
        }

        boolean isLocal = isLocalItem(selectedItems.get(0));
        final int editType = 1;
        DialogHelper.showNumberedDialog(this, isLocal, editType);
    }

    @Override
    public void onMove()
    {
        // Opens the folder picker with operation type 2, which asks for the copy confirmation.
        selectDestination(2);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The RecyclerView found in onCreateView gets its adapter here, before onResume first
        // calls reloadList.
        setupRecyclerView();
    }

    /**
     * Sends each returned screen or dialog to its handler by request code: 1 folder picker, 1105
     * rename input, 2 overwrite prompt, 101 download prompt, 1112 delete confirmation, 1100 option
     * menu, 10004 storage permission.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 1)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                Bundle extras = data.getExtras();
                handleMoveOrCopyResult(extras);
            }
        }
        else if (requestCode == 1105)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                String text = data.getExtras().getString("InputFieldData");
                text = text.trim();
                // The trimmed name must be a legal file name and at most 80 characters; otherwise
                // a toast is shown and the dialog reopens with the text.
                if (!ZWString.isFileNameLegal(text))
                {
                    ToastHelper.showMessageById(R.string.filename_invalid);
                    reopenRenameDialog(data);
                }
                else if (text.length() > 80)
                {
                    ToastHelper.showMessageById(R.string.filename_too_long);
                    reopenRenameDialog(data);
                }
                else
                {
                    handleRenameResult(data);
                }
            }
        }
        else if (requestCode == 2)
        {
            // OK resumes the kept operation with overwrite confirmed; cancel drops it; any other
            // result leaves operationTask as is.
            if (resultCode == Activity.RESULT_OK)
            {
                cancelOperation();
            }
            else if (resultCode == Activity.RESULT_CANCELED)
            {
                clearOperationTask();
            }
        }
        else if (requestCode == 101)
        {
            // The download prompt: OK opens the row that asked, which now passes the prompt;
            // cancel opens nothing. Either way the row is forgotten.
            if (resultCode == Activity.RESULT_OK && pendingDownloadItem != null)
            {
                openItem(pendingDownloadItem);
            }
            pendingDownloadItem = null;
        }
        else if (requestCode == 1112)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                deleteSelected();
            }
        }
        else if (requestCode == 1100)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                int optionIndex = data.getIntExtra("OptionIndex",-1);

                // Indices match those offered in showItemMenu: 4 onDelete, 5 onRename, 6 onMove, 7
                // onProperties, 8 the numbered dialog.
                switch (optionIndex)
                {
                    case 4:
                    {
                        onDelete();

                        break;
                    }
                    case 5:
                    {
                        onRename();
                        break;
                    }
                    case 6:
                    {
                        onMove();
                        break;
                    }
                    case 7:
                    {
                        onProperties();
                        break;
                    }
                    case 8:
                    {
                        if (selectedItems.size() == 0)
                        {
                            return;
                        }

                        boolean isLocal = isLocalItem(selectedItems.get(0));
                        final int editType = 1;
                        DialogHelper.showNumberedDialog(this, isLocal, editType);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
        else if (requestCode == 10004)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                // The saved path is cleared only after a successful open, and nothing is opened if
                // it was never set.
                if (TextUtils.isEmpty(pendingOpenPath))
                {
                    return;
                }
                ElreVan_Api_ApplicationContext.getInstance().openFile(getActivity(), pendingOpenPath, pendingOpenType);
                pendingOpenPath = null;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Only the multi-choice flag survives recreation; selection and pending operations do not.
        if (savedInstanceState != null)
        {
            isMultiChoiceMode = savedInstanceState.getBoolean("IsMultiChoiceMode", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(com.BraroTra.ZWCAD.R.layout.fragment_latest, container, false);
        recyclerView = view.findViewById(com.BraroTra.ZWCAD.R.id.recycler_view);

        // A newly created view always starts with no pending return to the main screen.
        returnToMainPending = false;

        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        returnToMainPending = false;
    }

    @Override
    public void onPause()
    {
        // Thumbnail notices are ignored while paused; onResume subscribes again, so calls to
        // update only arrive between onResume and onPause.
        ThumbCache.getInstance().deleteObserver(this);
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // A download left running from an earlier openItem is cancelled and the progress indicator
        // refreshed before the list is rebuilt.
        if (this.downloadTask != null)
        {
            this.downloadTask.cancel();
            hideProgress();
            this.downloadTask = null;
        }

        reloadList();

        ThumbCache.getInstance().addObserver(this);
    }

    /**
     * Posts dispatchReset to the held activity; paired with hideProgress around file operations.
     */
    protected void showProgress()
    {
        ZWBaseMainActivity.activityHolder.post(new Runnable()
        {
            @Override
            public void run()
            {
                ActivityDispatch.dispatchReset(ZWBaseMainActivity.activityHolder.getActivity());
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putBoolean("IsMultiChoiceMode", isMultiChoiceMode);
    }

    /**
     * Redraws only the one row whose client and path match the notice; other arguments, or notices
     * with no matching row, are ignored.
     */
    @Override
    public void update(Observable o, Object arg)
    {
        if (!(arg instanceof MetaUpdateNotice))
        {
            return;
        }

        MetaUpdateNotice notice = (MetaUpdateNotice) arg;

        int index = indexOfMeta(notice);
        if (index != -1)
        {
            adapter.notifyItemChanged(index);
        }
    }

    /**
     * Fills a file row from its RecentFile and owning client. Time 0 or less shows the Earlier
     * text in place of a relative time. Rows of the content or file client, or with no client,
     * show only a type icon, the last path component and a fixed or empty description; others show
     * a thumbnail, the localized name and its parent folder.
     */
    public void bindItem(LatestAdapter.ItemViewHolder holder, RecentFile item)
    {
        if (item.getTime() > 0)
        {
            holder.dateText.setText(FileUtils2.formatRelativeTime(getActivity(), item.getTime()));
        }
        else
        {
            holder.dateText.setText(getActivity().getResources().getString(R.string.earlier_));
        }

        holder.sizeText.setText(ZWString.ZWStringWithFileSize(ElreVan_Api_FileManager.fileSizeAtPath(item.getPath())));

        ZWClient client = FileUtils2.resolveClient(getActivity(), item.getName(), item.getPath());
        String path = item.getPath();

        if (client == ClientManager.getInstance().getContentClient() || client == ClientManager.getInstance().getFileClient())
        {
            holder.thumbView.setImageBitmap(null);
            holder.typeIcon.setImageResource(ElreVan_Api_FileTypeManager.fileTypeIcon(path, false));
            holder.nameText.setText(ZWString.lastPathComponent(path));
            holder.descriptionText.setText(R.string.unknown_folder);

            return;
        }

        if (client == null)
        {
            holder.thumbView.setImageBitmap(null);
            holder.typeIcon.setImageResource(ElreVan_Api_FileTypeManager.fileTypeIcon(path, false));
            holder.nameText.setText(ZWString.lastPathComponent(path));
            holder.descriptionText.setText("");

            return;
        }

        ZWMetaData root = client.getRootMeta();
        String rootPath = root.getName();
        rootPath = ZWString.stringByAppendPathComponent(client.rootLocalPath(), rootPath);

        // Strips the client's root so the path is relative, e.g. with root "/r/Cloud",
        // "/r/Cloud/a/b.dwg" becomes "/a/b.dwg"; a path equal to the root becomes "" and then "/"
        // below.
        if (path.startsWith(rootPath))
        {
            path = path.substring(rootPath.length());
        }

        if (!path.startsWith("/"))
        {
            path = "/" + path;
        }

        Bitmap thumb = client.thumbImageWithMeta(null, path);
        int typeIconPath = ElreVan_Api_FileTypeManager.fileTypeIcon(path);
        String name = client.localizedPath(path);
        // The description is the localized path minus its last component, i.e. the folder part
        // shown under the name.
        String description=ZWString.deleteLastPathComponent(name);

        holder.thumbView.setImageBitmap(thumb);
        holder.typeIcon.setImageResource(typeIconPath);
        name = ZWString.lastPathComponent(name);
        holder.nameText.setText(name);

        // Client type 99 prefixes the private-folder string; every other client prefixes its own
        // description.
        if (client.getClientType() == 99)
        {
            String privateFolder = getString(R.string.private_);

            holder.descriptionText.setText(privateFolder + description);
        }
        else
        {
            String clientDescription = client.getDescription();
            clientDescription = clientDescription + description;
            holder.descriptionText.setText(clientDescription);
        }
    }
}
