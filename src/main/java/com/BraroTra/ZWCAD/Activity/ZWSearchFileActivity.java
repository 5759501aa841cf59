/*
 * Searches files by name across the local client, the signed-in cloud client's "Private" folder,
 * every client ClientManager lists and, with storage access, the SD card client, then lists the
 * matches and opens the one the user taps. Each text change is handed to the debouncer, which runs
 * startSearch. That method gathers matches into pendingResults, and publishResults posts a task on
 * uiHandler that copies them into results, which the adapter reads. When the SD card search runs,
 * its FileSearcher listener does the publishing instead, so local and SD matches appear together.
 * While the activity is resumed, ThumbCache notices refresh the thumbnail of a visible row.
 */
package com.BraroTra.ZWCAD.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.ElreVan.Api.Activity.ZWBaseActivity;
import com.ElreVan.Api.Activity.ActivityDispatch;
import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.ElreVan.Api.publicApi.ElreVan_Api_ApplicationContext;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileTypeManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;
import com.BraroTra.ZWCAD.Client.ZWClient;
import com.BraroTra.ZWCAD.Client.ClientManager;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import com.BraroTra.ZWCAD.Meta.MetaUpdateNotice;
import com.BraroTra.ZWCAD.Utilities.ZWCPUserManager;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.ZWBaseApplication;

import app.error.PermissionHelper;
import app.error.ActivityTaskQueue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import app.file.ThumbCache;
import app.file.TaskQueue;
import app.file.FileSearcher;

public class ZWSearchFileActivity extends ZWBaseActivity implements Observer, ActivityDispatch.Callbacks {

    /**
     * Queue for work that must reach this activity's views; onResume attaches the activity and
     * onPause detaches it. Being static, it is shared by every instance of this class.
     */
    public static ActivityTaskQueue uiHandler = new ActivityTaskQueue();

    /**
     * Row views cached as the convertView tag, so recycled rows skip findViewById; update() reads
     * the same tag to swap a thumbnail in place.
     */
    private class ResultViewHolder {
        ImageView thumb;
        ImageView typeIcon;
        TextView nameText;
        TextView infoText;
    }

    private ListView listView;
    private ResultAdapter adapter;
    private RelativeLayout loadingView;
    private FileSearcher remoteSearcher;

    /**
     * sourceType is 0 for the local client, 1 for the cloud and listed clients, and 4 for the SD
     * card; bindResultRow also maps 2 and 3. description is filled only for 0 and 1.
     */
    private class SearchResult {
        String path, relativePath, name, description;
        ZWClient client;
        int sourceType;
    }
    /**
     * results is what the adapter shows and is only replaced inside the task posted by
     * publishResults; pendingResults is built by a search and then copied into it.
     */
    private ArrayList<SearchResult> results = new ArrayList<SearchResult>();
    private ArrayList<SearchResult> pendingResults = new ArrayList<SearchResult>();
    /**
     * Each text change passes its search to execute; publishResults calls runLatest once a result
     * set is on screen.
     */
    private TaskQueue debouncer = new TaskQueue();

    // Recursively collect matching files on the calling thread into pendingResults
    private void collectMatches(String lowerKeyword, ZWClient client, File dir, int sourceType) {
        if(dir == null || !dir.exists()) {
            return;
        }

        File[] files = dir.listFiles();
        // listFiles returns null for a non-directory or an I/O error, so an unreadable folder is
        // skipped instead of throwing.
        if(files == null) {
            return;
        }
        for(File file : files) {
            // Recurses into every subfolder with the same client and sourceType, so a whole tree
            // is walked depth-first in this one call.
            if(file.isDirectory()) {
                collectMatches(lowerKeyword, client, file, sourceType);
                continue;
            }

            String path = file.getPath();
            String name = file.getName().toLowerCase();
            // Matching is case-insensitive: for keyword "Plan", lowerKeyword is "plan", and
            // "FloorPlan.dwg" lowercases to "floorplan.dwg", which contains it; the file is kept
            // only if its format is also supported.
            if(name.contains(lowerKeyword) && ElreVan_Api_FileTypeManager.isSupportFileFormat(name)) {
                SearchResult result = new SearchResult();
                result.path = path;
                result.name = file.getName();
                // relativePath is relative to the client root; the description joins the client
                // description with the localized parent folder of that path.
                result.relativePath = ZWString.relativePath(file.getPath(), client.rootLocalPath());
                result.sourceType = sourceType;
                if(sourceType == 0 || sourceType == 1) {
                    result.description = ZWString.stringByAppendPathComponent(
                            client.getDescription(),
                            client.localizedPath(ZWString.deleteLastPathComponent(result.relativePath)) );
                }
                result.client = client;
                pendingResults.add(result);
            }
        }
    }

    private void startSearch(final String keyword) {
        // Clearing first keeps matches from an earlier keyword out of this result set.
        pendingResults.clear();
        showLoadingView();
        // A blank or whitespace-only keyword publishes the now-empty list, which clears the screen
        // and hides the loading view that was just posted.
        if(keyword == null || keyword.isEmpty() || keyword.trim().length() <= 0) {
            publishResults();
            return;
        }

        ZWClient client = ClientManager.getInstance().getLocalClient();
        String lowerKeyword = keyword.toLowerCase();
        collectMatches(lowerKeyword, client, new File(client.rootLocalPath()), 0);

        // The cloud client is searched only while signed in, and only under its "Private"
        // subfolder.
        if(ZWCPUserManager.getInstance().isLogined()) {
            ZWClient cpClient = ClientManager.getInstance().getCpClient();
            collectMatches(keyword.toLowerCase(), cpClient,
                    new File(ZWString.stringByAppendPathComponent(cpClient.rootLocalPath(), "Private")), 1);
        }

        // Every client ClientManager reports by index is searched from its own root, tagged as
        // sourceType 1.
        for(int i = 0; i < ClientManager.getInstance().getClientCount(); i++) {
            ZWClient thirdPartyClient = ClientManager.getInstance().getClient(i);
            collectMatches(keyword.toLowerCase(), thirdPartyClient, new File(thirdPartyClient.rootLocalPath()), 1);
        }

        // Search the SD card client; its results are published by the searcher's listener
        if(hasRemoteAccess()) {
            ZWClient sdCardClient = ClientManager.getInstance().getSdCardClient();
            String sdCardPath = sdCardClient.rootLocalPath();
            searchRemote(keyword, sdCardClient, new File(sdCardPath), 4);
            // Returning here skips the publish below, because the searcher's listener publishes
            // pendingResults, with the local matches still in it, once the SD card search ends.
            return;
        }

        publishResults();
    }

    // Searches through FileSearcher and publishes the results once it reports back
    private void searchRemote(final String keyword, final ZWClient client, File dir, final int sourceType) {
        // An unlistable SD root means no background search, so the local matches are published at
        // once.
        if(dir.listFiles() == null) {
            publishResults();
            return;
        }

        // The listener is set anew on each call; onFinished receives its own sourceType, which
        // shadows this method's parameter.
        remoteSearcher.setListener(new FileSearcher.SearchListener() {
            @Override
            public void onStart() {}

            @Override
            public void onFinished(ZWClient c, List<File> resultFiles, int sourceType) {
                for(File file : resultFiles) {
                    SearchResult result = new SearchResult();
                    result.path = file.getPath();
                    result.name = file.getName();
                    result.relativePath = ZWString.relativePath(file.getPath(), c.rootLocalPath());
                    result.sourceType = sourceType;
                    // For sourceType 4 no description is set; bindResultRow then shows the
                    // other-app label instead.
                    if(sourceType == 0 || sourceType == 1) {
                        result.description = ZWString.stringByAppendPathComponent(
                                c.getDescription(),
                                c.localizedPath(ZWString.deleteLastPathComponent(result.relativePath)) );
                    }

                    result.client = c;
                    pendingResults.add(result);
                }
                publishResults();
            }

            @Override
            public void onError(String message) {
                // Errors still publish, so the loading view hides and the local matches are shown.
                publishResults();
            }
        });

        remoteSearcher.startSearch(keyword, client, dir, sourceType);
    }

    /**
     * Posts onReset through uiHandler, so the loading view appears through the same queue that
     * later hides it.
     */
    private void showLoadingView() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                onReset();
            }
        });
    }

    /**
     * The thumbnail comes from the result's client by relativePath, and the second line of text is
     * chosen by sourceType.
     */
    private void bindResultRow(ResultViewHolder holder, SearchResult result) {
        holder.thumb.setImageBitmap(result.client.thumbImageWithMeta(null, result.relativePath));
        holder.typeIcon.setImageResource(ElreVan_Api_FileTypeManager.fileTypeIcon(result.relativePath, false));
        holder.nameText.setText(result.name);
        switch (result.sourceType) {
            case 0:
            case 1:
                holder.infoText.setText(result.description);
                break;
            case 2:
                holder.infoText.setText(getResources().getString(R.string.From) + getResources().getString(R.string.QQ));
                break;
            case 3:
                holder.infoText.setText(getResources().getString(R.string.From) + getResources().getString(R.string.Weixin));
                break;
            case 4:
                holder.infoText.setText(getResources().getString(R.string.formOtherApp));
                break;
        }
    }

    /**
     * Reads results directly, so results must only change just before notifyDataSetChanged; an
     * item's id is its position.
     */
    private class ResultAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return results.size();
        }

        @Override
        public Object getItem(int position) {
            return results.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ResultViewHolder holder;
            // A new row is inflated and styled once: rounded thumbnail card, dark thumbnail
            // background, path text shown and checkbox hidden. Recycled rows reuse the holder from
            // their tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(ZWSearchFileActivity.this).inflate(R.layout.filelistrow, parent, false);
                holder = new ResultViewHolder();
                holder.thumb = (ImageView) convertView.findViewById(R.id.thumbnail);
                holder.typeIcon = (ImageView) convertView.findViewById(R.id.formatimg);
                holder.nameText = (TextView) convertView.findViewById(R.id.filename);
                holder.infoText = (TextView) convertView.findViewById(R.id.file_path);
                CardView cd = (CardView) convertView.findViewById(R.id.thumb_card);
                cd.setRadius(ElreVan_Api_Utility.dip2px(4.0F));
                convertView.findViewById(R.id.thumb_view).setBackgroundColor(Color.parseColor("#333333"));
                holder.infoText.setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.fileCheckBox).setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (ResultViewHolder) convertView.getTag();
            }

            SearchResult result = (SearchResult) getItem(position);
            bindResultRow(holder, result);
            return convertView;
        }
    }

    /**
     * SD card search is allowed only when storage is not restricted and storage permission is
     * granted.
     */
    private boolean hasRemoteAccess() {
        if(ZWBaseApplication.isStorageRestricted()) {
            return false;
        }
        return PermissionHelper.hasStoragePermission(this);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        if(getCurrentFocus() != null && imm != null){
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),0);
        }
    }

    @Override
    public void onMessage(String message) {
    }

    /**
     * Runs on uiHandler: results are swapped before notifyDataSetChanged so the adapter never
     * counts a list it has not been told about. onRefresh hides the loading view, and runLatest
     * then lets the debouncer continue.
     */
    private void publishResults() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                results.clear();
                results.addAll(pendingResults);
                onRefresh();
                adapter.notifyDataSetChanged();
                debouncer.runLatest();
            }
        });
    }

    /**
     * Walks relativePath one component at a time from metaData, looking each child up by the
     * accumulated path and creating any missing node in the tree, so the returned node starts from
     * metaData and is never null. For "/A/b.dwg", split gives "", "A" and "b.dwg": the empty part
     * is skipped, "A" becomes a Folder node and "b.dwg" a file node.
     */
    public ZWMetaData resolveMeta(ZWMetaData metaData, ZWClient client, String relativePath) {
        String [] components = relativePath.split("/");
        ZWMetaData retMeta = metaData;
        String currentPath = metaData.getName();
        for(int i = 0; i < components.length; i++) {
            if(components[i].isEmpty()) {
                continue;
            }

            currentPath = ZWString.stringByAppendPathComponent(currentPath, components[i]);
            ZWMetaData findedMeta = client.findSubMetaByPath(retMeta.getChildren(), currentPath);
            if(findedMeta == null) {
                findedMeta = new ZWMetaData();
                findedMeta.setName(currentPath);
                findedMeta.setSortMode(metaData.getSortMode());
                // split drops trailing empty strings, so the last component is the file name and
                // gets a content type from the path extension.
                if(i == components.length - 1) {
                    findedMeta.setType(null);
                    findedMeta.setContentType(ZWString.pathExtension(relativePath));
                    // Under sort mode 5 a newly made file node is first marked as not downloaded,
                    // and then the client checks its real sync state.
                    if (findedMeta.getSortMode() == 5) {
                        findedMeta.setSyncState(ZWMetaData.ZWSyncType.SynUndownload);
                        client.checkFileSyncState(findedMeta);
                    }
                }
                else{
                    findedMeta.setType("Folder");
                }

                // New nodes are linked both ways, to the parent and into its children, so a later
                // lookup along the same path finds them.
                findedMeta.setParent(retMeta);
                retMeta.getChildren().add(findedMeta);
            }

            retMeta = findedMeta;
        }

        return retMeta;
    }

    @Override
    public void onReset() {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh() {
        loadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void applyInsetMargins(int left, int right, int top, int bottom) {
        LinearLayout topView = (LinearLayout) findViewById(R.id.searchHeader);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)topView.getLayoutParams();
        layoutParams.topMargin = top;
        layoutParams.leftMargin = left;
        layoutParams.rightMargin = right;
        layoutParams.bottomMargin = bottom;
        topView.setLayoutParams(layoutParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);

        setupWindow();

        View back = findViewById(R.id.closeButton);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                finish();
            }
        });

        loadingView = (RelativeLayout) findViewById(R.id.progressView);
        adapter = new ResultAdapter();
        listView = (ListView) findViewById(R.id.searchResultList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchResult resultMeta = results.get(position);
                ZWClient client = resultMeta.client;
                ZWMetaData rootMeta = client.getRootMeta();
                String rootPath = client.rootLocalPath();
                String resultPath = resultMeta.path;
                // Turns the absolute path into one relative to the client root, with a leading
                // slash, as resolveMeta expects: root "/r" and path "/r/a/b.dwg" give "/a/b.dwg".
                if(resultPath.startsWith(rootPath)) {
                    resultPath = resultPath.substring(rootPath.length());
                }

                if(!resultPath.startsWith("/")) {
                    resultPath = "/" + resultPath;
                }

                ZWMetaData metaData = resolveMeta(rootMeta,resultMeta.client, resultPath);
                if(metaData == null) {
                    return;
                }

                // Zip files open in ZWZipFileActivity with the sort mode, client index and
                // absolute path; files the app can open use the original absolute path; anything
                // else goes to another app.
                if(ElreVan_Api_FileTypeManager.isZipFile(resultPath)) {
                    Intent zipIntent = new Intent(ZWSearchFileActivity.this, ZWZipFileActivity.class);
                    zipIntent.putExtra("MetaType", metaData.getSortMode());
                    zipIntent.putExtra("ClientIndex", ClientManager.getInstance().indexOfClient(client));
                    String path = ZWString.stringByAppendPathComponent(client.rootLocalPath(), resultPath);
                    zipIntent.putExtra("MetaPath",path );
                    startActivity(zipIntent);
                }
                else if(ElreVan_Api_FileTypeManager.canOpenFile(resultPath)) {
                    ElreVan_Api_ApplicationContext.getInstance().openFile(ZWSearchFileActivity.this, resultMeta.path, metaData.getSortMode());
                }
                else {
                    ElreVan_Api_FileManager.openFileWithOtherApp(
                            ZWString.stringByAppendPathComponent(client.rootLocalPath(), metaData.getName()),
                            metaData.getName(),
                            ZWSearchFileActivity.this);
                }
            }
        });

        EditText editText = (EditText) findViewById(R.id.searchField);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Each change queues a search; the Editable is read only when the task runs, so
                // the search uses the text current at that moment.
                debouncer.execute(new Runnable() {
                    @Override
                    public void run() {
                        startSearch(s.toString());
                    }
                });
            }
        });

        // Created before the early return below, so onDestroy always has a searcher to stop.
        remoteSearcher = new FileSearcher(this);

        if(ZWBaseApplication.isStorageRestricted())
                return;

        // Permission is requested with code 10006, and only if it was never requested before, so
        // refusing does not bring the prompt back on every visit.
        if(!hasRemoteAccess() && !PermissionHelper.wasPermissionRequested(this, 10006)) {
            PermissionHelper.startPermissionActivity(this, 10006, true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any SD card search still running once the activity is gone.
        remoteSearcher.stopSearch();
    }

    @Override
    protected void onPause() {
        // Thumbnail notices and uiHandler are both tied to the resumed state; onResume attaches
        // them again in the reverse order.
        ThumbCache.getInstance().deleteObserver(this);
        super.onPause();
        uiHandler.setActivity(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ThumbCache.getInstance().addObserver(this);
        uiHandler.setActivity(this);
    }

    @Override
    public void update(Observable observable, Object data) {
        if(data instanceof MetaUpdateNotice) {
            MetaUpdateNotice updateNotice = ((MetaUpdateNotice)data);
            ZWClient client = updateNotice.client;
            String  path = updateNotice.path;
            for(int i = 0; i < results.size(); i++){
                SearchResult resultMeta = results.get(i);
                // A row matches when it has the same client object and a path that is equal
                // ignoring case; only the first match is updated.
                if((resultMeta.client == client) && (path.compareToIgnoreCase(resultMeta.path) == 0)) {
                    // getChildAt indexes visible rows only, so the position is offset by the first
                    // visible one; rows off screen give null and are redrawn when bound.
                    View listItemView = listView.getChildAt(i - listView.getFirstVisiblePosition());
                    if(listItemView != null){
                        ResultViewHolder holder = (ResultViewHolder)listItemView.getTag();
                        holder.thumb.setImageBitmap(client.thumbImageWithMeta(null, resultMeta.relativePath));
                    }
                    break;
                }
            }
        }
    }
}
