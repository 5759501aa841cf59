/*
 * Browses the entries of the archive at MetaPath as a folder tree. It can extract one file to the
 * cache directory and open it, or extract the whole archive into a folder the user picks. Worker
 * threads list or extract the entries, and every result comes back through ResultHandler. Code 100
 * carries a filtered list, 101 a whole-archive result and 102 a single-entry result. Position in
 * the tree is kept in depth and currentPath, and entry paths use backslash separators. For
 * encrypted archives, pendingName holds the entry name or target folder while a password dialog is
 * open, and the request code says which extraction to resume.
 */
package com.BraroTra.ZWCAD.Fragment.Drawing;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.ElreVan.Api.Fragment.ZWCommonActionbarCenter;
import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.ElreVan.Api.View.ZWImageButton;
import com.ElreVan.Api.publicApi.ElreVan_Api_ApplicationContext;
import com.ElreVan.Api.publicApi.ElreVan_Api_DialogUtility;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileTypeManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;
import com.BraroTra.ZWCAD.Activity.ZWSelectFolderActivity;
import com.BraroTra.ZWCAD.Client.ZWClient;
import com.BraroTra.ZWCAD.Client.ClientManager;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import com.BraroTra.ZWCAD.Meta.ZWZipFileBean;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.DwgViewerFileBridge;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.ZWPullToRefreshSwipeMenuListView;

import app.error.ToastHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.file.ArchiveReader;
import app.file.DialogHelper;
import app.file.FileUtils2;

public class ZWZipFileFragement extends Fragment {

    /**
     * Starts at 1, and loadEntries raises it to 2 for the root listing. While browsing, it is one
     * more than the number of segments in the listed children's paths, so at depth 3 the children
     * of "a" look like "a\b".
     */
    private int depth = 1;
    private ZWCommonActionbarCenter actionbar;
    private ZWPullToRefreshSwipeMenuListView pullToRefreshList;
    private SwipeMenuListView listView;
    private String currentPath;
    private String baseName;
    private String metaPath;
    private String cacheDir;
    private String outputPath;
    /**
     * Holds an entry name (request 1113) or a target folder (request 1114) until the password
     * dialog returns.
     */
    private String pendingName;
    private View rootView;
    private List<ZWZipFileBean> allEntries = new ArrayList<>();
    private List<ZWZipFileBean> currentEntries = new ArrayList<>();
    private ZipEntryAdapter entryAdapter;
    private ResultHandler resultHandler;

    // a zip entry whose path climbs up or is absolute could be written outside the target folder
    private boolean hasUnsafePath() {
        try {
            // Only archives with the zip extension are checked, and other archive types return
            // false. An exception is logged and also yields false.
            if ("zip".equals(ZWString.pathExtension(metaPath))) {
                if (allEntries != null && allEntries.size() > 0) {
                    for (ZWZipFileBean bean : allEntries) {
                        if (bean.getFilePath().contains("..")) {
                            return true;
                        }
                        // Besides ".." anywhere in a path, any backslash-separated segment
                        // starting with "/" counts as absolute.
                        String[] detail = bean.getFilePath().split("\\\\");
                        for (String s : detail) {
                            if (s.startsWith("/")) {
                                return true;
                            }
                        }
                    }
                }
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private void initListView() {
        entryAdapter = new ZipEntryAdapter();
        listView.setAdapter(entryAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The existing comment on the next line explains the position - 1 offset.
                if (currentEntries != null && currentEntries.size() > 0) {
                    // the list's header takes position 0
                    ZWZipFileBean entry = currentEntries.get(position - 1);
                    // Directories are entered without a password, and only file extraction checks
                    // isEncrypted.
                    if (entry.isDir()) {
                        depth++;
                        currentPath = entry.getFilePath();
                        postFilteredEntries(allEntries, currentPath);
                    } else if (ArchiveReader.getInstance().isEncrypted(metaPath)) {
                        pendingName = entry.getRealName();
                        DialogHelper.showValueInputDialog(ZWZipFileFragement.this, getString(R.string.ID_Common_Info), getString(R.string.ID_Edit_InputPassword), 1113);
                    } else {
                        extractEntry(entry.getRealName(), "");
                    }
                }
            }
        });
    }

    /**
     * Can be called from the loader thread or from the main thread. In both cases the result
     * reaches showEntries through message 100. An empty parentPath selects the root entries, which
     * are those with no backslash.
     */
    private void postFilteredEntries(List<ZWZipFileBean> source, String parentPath) {
        List<ZWZipFileBean> filtered = new ArrayList<>();
        if (source != null && source.size() > 0) {
            for (ZWZipFileBean item : source) {
                if (TextUtils.isEmpty(parentPath) && !item.getFilePath().contains("\\")) {
                    filtered.add(item);
                }
                // Example at depth 3 with parentPath "a": "a\b" splits into 2 parts and is kept,
                // "a\b\c.dwg" has 3 parts and is dropped, and "ab\x" fails the prefix test.
                if (!TextUtils.isEmpty(parentPath) && item.getFilePath().startsWith(parentPath + "\\")) {
                    if (item.getFilePath().split("\\\\").length < depth) {
                        String[] name = item.getFileName().split("\\\\");
                        // This renames the shared bean in allEntries to its last segment. Running
                        // it again is harmless because the last segment stays the same.
                        item.setFileName(name[name.length - 1]);
                        filtered.add(item);
                    }
                }
            }
        }
        Message msg = resultHandler.obtainMessage();
        msg.what = 100;
        msg.obj = filtered;
        resultHandler.sendMessage(msg);
    }

    public static ZWZipFileFragement newInstance(int sourceType, int clientIndex, String zipPath) {
        ZWZipFileFragement fragment = new ZWZipFileFragement();
        FileUtils2.setFragmentArgs(fragment, sourceType, clientIndex, zipPath);
        return fragment;
    }

    private void loadEntries(final String zipPath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Replaces allEntries on the worker thread, and the root listing is then posted to
                // the main thread.
                allEntries =  ArchiveReader.getInstance().listEntries(zipPath);
                depth++;
                postFilteredEntries(allEntries, "");
            }
        }).start();
    }

    private void openFolderPicker(int action) {
        Intent intent = new Intent(getActivity(), ZWSelectFolderActivity.class);
        // Echoes the fragment's own arguments. The picker returns MetaType, ClientIndex and
        // MetaPath for the chosen folder under request 101.
        intent.putExtra("MetaType", getArguments().getInt("MetaType"));
        intent.putExtra("ClientIndex", getArguments().getInt("ClientIndex"));
        intent.putExtra("MetaPath", metaPath);
        intent.putExtra("OperationType", action);
        startActivityForResult(intent, 101);
    }

    private void updateTitle() {
        // Example: currentPath "a\b\plan.dwg" gives title "plan.dwg" and baseName "plan". At the
        // root, currentPath is metaPath, so the title is the archive's file name.
        String title = ZWString.lastPathComponent(currentPath);
        if (title.contains("\\")) {
            String[] name = title.split("\\\\");
            title = name[name.length - 1];
        }
        baseName = ZWString.deletePathExtension(title);
        actionbar.setTitle(title);
    }

    public void extractEntry(final String entryName, final String password) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Extracts one entry into cacheDir. handleExtractResult reads an empty result as
                // failure and "ErrorPassword" as a wrong password.
                String result = ArchiveReader.getInstance().extractEntry(metaPath, cacheDir, entryName, password);
                Message msg = resultHandler.obtainMessage();
                msg.what = 102;
                msg.obj = result;
                resultHandler.sendMessage(msg);
            }
        }).start();
    }

    public void decompressAllWithPrompt(String targetFolder) {
        if (ArchiveReader.getInstance().isEncrypted(metaPath)) {
            // pendingName is reused here to hold the target folder, and request 1114 resumes with
            // decompressArchive.
            pendingName = targetFolder;
            DialogHelper.showValueInputDialog(this, getString(R.string.ID_Common_Info), getString(R.string.ID_Edit_InputPassword), 1114);
        } else {
            decompressArchive(targetFolder, "");
        }
    }

    /**
     * Probes baseName, then baseName(1), baseName(2) and so on until parent.findChildByName
     * returns null. For example, if "plan" and "plan(1)" both exist, the result is "plan(2)".
     */
    public String uniqueFolderName(ZWMetaData parent) {
        String result = baseName;
        int counter = 1;
        while (parent.findChildByName(result) != null) {
            result = baseName + "(" + counter + ")";
            counter++;
        }
        return result;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // metaPath and resultHandler must be ready before loadInitialPath starts the loader
        // thread, which posts through the handler. entryAdapter is created by initListView before
        // any posted message is handled on the main thread.
        metaPath = getArguments().getString("MetaPath");
        resultHandler = new ResultHandler(this);
        // The directory path ends with a separator so entry names can be joined directly.
        cacheDir = getActivity().getExternalCacheDir().getPath() + File.separator;
        loadInitialPath();
        initListView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 101) {
                Bundle bundle = data.getExtras();
                ZWClient client = null;
                // Only MetaType 0 (the local client) and 5 (a client by index) are handled. Any
                // other type leaves client null, and nothing is extracted.
                switch (bundle.getInt("MetaType")) {
                    case 0:
                        client = ClientManager.getInstance().getLocalClient();
                        break;
                    case 5:
                        client = ClientManager.getInstance().getClient(bundle.getInt("ClientIndex"));
                        break;
                }
                if (client != null) {
                    ZWMetaData folderMeta = client.getMeta(bundle.getString("MetaPath"));
                    if (folderMeta != null) {
                        // This avoids a doubled separator when the chosen folder is the root, so
                        // "/" plus "plan" becomes "/plan".
                        if ("/".equals(folderMeta.getName())) {
                            baseName = folderMeta.getName() + baseName;
                        } else {
                            baseName = folderMeta.getName() + File.separator + baseName;
                        }
                        // lastPathComponent strips the folder prefix that was just added to
                        // baseName, keeping only the unique name.
                        String folderName = ZWString.lastPathComponent(uniqueFolderName(folderMeta));
                        // Stored in a field so that handleExtractResult can delete this folder if
                        // the password turns out to be wrong.
                        outputPath = ZWString.stringByAppendPathComponent(client.rootLocalPath(), folderMeta.getName())
                                + File.separator + folderName + File.separator;
                        decompressAllWithPrompt(outputPath);
                    }
                }
            } else if (requestCode == 1122) {
                // Request 1122 is the confirmation of the path warning dialog, so it goes on to
                // the folder picker just as a plain right-button tap does.
                openFolderPicker(3);
            } else if (requestCode == 1113) {
                String password = data.getExtras().getString("InputFieldData");
                extractEntry(pendingName, password);
            } else if (requestCode == 1114) {
                String password = data.getExtras().getString("InputFieldData");
                decompressArchive(pendingName, password);
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps allEntries, depth, currentPath and the pending values across configuration
        // changes.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_zipfile, container, false);
        actionbar = (ZWCommonActionbarCenter) rootView.findViewById(R.id.actionbar_center);
        actionbar.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateUp();
            }
        });
        actionbar.setRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When a risky entry path is found, the user must confirm the warning, which
                // returns as request 1122, before the folder picker opens.
                if (hasUnsafePath()) {
                    ElreVan_Api_DialogUtility.showNormalDialog(ZWZipFileFragement.this,
                            0, R.string.ID_Extract_ZIPExtractionWarning,
                            R.string.ID_Extract_Continue, R.string.zw_common_cancel,
                            1122, null);
                } else {
                    openFolderPicker(3);
                }
            }
        });

        pullToRefreshList = (ZWPullToRefreshSwipeMenuListView)rootView.findViewById(R.id.pull_refresh_list);
        pullToRefreshList.setBackgroundColor(getResources().getColor(R.color.ZW_Color_BG_Secondary));
        pullToRefreshList.setScrollingWhileRefreshingEnabled(false);
        // Pull-to-refresh is turned off, so the widget only hosts the inner swipe-menu list.
        pullToRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
        listView = pullToRefreshList.getRefreshableView();

        return rootView;
    }

    protected void loadInitialPath() {
        if (TextUtils.isEmpty(metaPath)) {
            return;
        }
        currentPath = metaPath;
        updateTitle();
        loadEntries(metaPath);
    }

    public void navigateUp() {
        try {
            // Example: browsing "a\b" at depth 4 drops to depth 3 and lists "a". From depth 3 it
            // drops to 2 and shows the root. At depth 1 or below, this fragment pops off its
            // parent's back stack.
            depth--;
            if(depth > 2){
                currentPath = currentPath.substring(0, currentPath.lastIndexOf("\\"));
                postFilteredEntries(allEntries, currentPath);
            }else if(depth == 2){
                currentPath = metaPath;
                postFilteredEntries(allEntries, "");
            }else {
                getParentFragment().getChildFragmentManager().popBackStack();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (getParentFragment() != null && getParentFragment().getChildFragmentManager() != null) {
                getParentFragment().getChildFragmentManager().popBackStack();
            } else {
                getActivity().finish();
            }
        }
    }

    public void showEntries(List<ZWZipFileBean> entries) {
        currentEntries.clear();
        // The adapter reads currentEntries directly, so refilling it and notifying is enough to
        // redraw the list. The title then follows currentPath.
        currentEntries.addAll(entries);
        entryAdapter.notifyDataSetChanged();
        updateTitle();
    }

    public void handleExtractResult(String path, boolean bIsWholeZip) {
        if (TextUtils.isEmpty(path)) {
            ToastHelper.showMessageById(R.string.Archive_ExtractFailure);
        } else if ("ErrorPassword".equals(path)) {
            ToastHelper.showMessageById(R.string.Archive_ErrorPassword);
            // After a failed whole-archive extraction, the partly written output folder is
            // deleted.
            if (bIsWholeZip && !TextUtils.isEmpty(outputPath)) {
                ElreVan_Api_FileManager.deleteFileAtPath(outputPath);
            }
        } else if (bIsWholeZip) {
            ToastHelper.showMessageById(R.string.Archive_ExtractSuccessNotOpen);
        } else {
            // File types marked external open in another app. Any other file opens in this app
            // with the viewer bridge's recording suppressed.
            boolean externFile = ElreVan_Api_FileTypeManager.isExternalFile(path);
            if (externFile) {
                ElreVan_Api_FileManager.openFileWithOtherApp(path, ZWString.lastPathComponent(path), getActivity());
            } else {
                // A result can arrive after the fragment has been detached, in which case there is
                // no activity to open the file in.
                if (this.getActivity() == null) {
                    return;
                }
                ElreVan_Api_ApplicationContext appContext = ElreVan_Api_ApplicationContext.getInstance();
                DwgViewerFileBridge viewerBridge = (DwgViewerFileBridge) appContext.getDwgViewerBridge();
                viewerBridge.setRecordSuppressed(true);
                appContext.openFile(this.getActivity(), path, 2);
            }
        }
    }

    public void decompressArchive(final String targetFolder, final String password) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Extracts every entry into targetFolder, and the result goes through message 101
                // to handleExtractResult.
                String outputPath = ArchiveReader.getInstance().extractAll(metaPath, targetFolder, password);
                Message msg = resultHandler.obtainMessage();
                msg.what = 101;
                msg.obj = outputPath;
                resultHandler.sendMessage(msg);
            }
        }).start();
    }

    private class EntryViewHolder {
        CardView cardView;
        View divider;
        ImageView folderIcon;
        ImageView fileIcon;
        TextView nameText;
        TextView sizeText;
        TextView dateText;
        TextView extraText;
        ZWImageButton moreButton;
    }

    class ZipEntryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return currentEntries.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            EntryViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.zw_file_list_item_ii, viewGroup, false);
                holder = new EntryViewHolder();
                holder.cardView = (CardView) view.findViewById(R.id.list_item_card_view);
                holder.divider = view.findViewById(R.id.list_item_divider);
                holder.folderIcon = (ImageView) view.findViewById(R.id.icon);
                holder.fileIcon = (ImageView) view.findViewById(R.id.file_icon);
                holder.nameText = (TextView) view.findViewById(R.id.file_title);
                holder.sizeText = (TextView) view.findViewById(R.id.file_size);
                holder.moreButton = (ZWImageButton) view.findViewById(R.id.more_btn);
                view.setTag(holder);
                holder.extraText = (TextView) view.findViewById(R.id.file_extract);
                holder.dateText = (TextView) view.findViewById(R.id.file_date);
            } else {
                holder = (EntryViewHolder) view.getTag();
            }
            ZWZipFileBean item = currentEntries.get(i);
            holder.nameText.setText(item.getFileName());
            // Both branches set every field that differs between folders and files, so a recycled
            // row keeps nothing from its previous use. Folders get a flat card with no size or
            // date, and files get a rounded card with a type icon, date and size.
            if (item.isDir()) {
                holder.cardView.setRadius(0);
                holder.divider.setBackgroundColor(getResources().getColor(R.color.ZW_Color_Separator));
                holder.folderIcon.setImageResource(R.drawable.zw_mainlist_icon_folder);
                holder.fileIcon.setImageResource(0);
                holder.sizeText.setVisibility(View.GONE);
                holder.dateText.setVisibility(View.GONE);

            } else {
                holder.cardView.setRadius(ElreVan_Api_Utility.dip2px(4.0f));
                holder.divider.setBackgroundColor(Color.parseColor("#333333"));
                holder.folderIcon.setImageResource(0);
                holder.fileIcon.setImageResource(ElreVan_Api_FileTypeManager.fileTypeIcon(item.getFilePath()));
                holder.dateText.setVisibility(View.VISIBLE);
                holder.dateText.setText(item.getFileDateShow());
                holder.sizeText.setVisibility(View.VISIBLE);
                holder.sizeText.setText(item.getFileSizeShow());
            }
            // The more button and extract label are hidden on every row.
            holder.moreButton.setVisibility(View.GONE);
            holder.extraText.setVisibility(View.GONE);

            return view;
        }
    }

    private static class ResultHandler extends Handler {
        /**
         * Holds only a weak reference, so messages still queued do not keep the fragment alive.
         */
        private WeakReference<ZWZipFileFragement> fragmentRef;

        public ResultHandler(ZWZipFileFragement fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs on the thread that created the handler, which is the main thread in
            // onActivityCreated. Code 101 marks a whole-archive result and 102 marks a single
            // entry.
            switch (msg.what) {
                case 100:
                    List<ZWZipFileBean> list = (List<ZWZipFileBean>) msg.obj;
                    fragmentRef.get().showEntries(list);
                    break;
                case 101:
                    String extractedPath = (String) msg.obj;
                    fragmentRef.get().handleExtractResult(extractedPath, true);
                    break;
                case 102:
                    String entryPath = (String) msg.obj;
                    fragmentRef.get().handleExtractResult(entryPath, false);
                    break;
            }
        }
    }
}
