/*
 * Talks to the OneDrive endpoints of Microsoft Graph for one signed-in user. It lists folders and
 * items into ZWMetaData trees, downloads content through an OkHttp call, and uploads, creates
 * folders and deletes through the session's asynchronous HTTP client. Tokens written by
 * updateRefreshToken, after sign-in in openFromActivityForOperation or after a refresh, feed the
 * bearer header of every later request. Items are matched to server objects by Graph id, with the
 * root addressed as "root". Running downloads and uploads sit in two weak maps so the cancel
 * methods can stop them, and completion callbacks remove their entry unless the operation was
 * cancelled.
 */
package com.BraroTra.ZWCAD.Client.Net.SkyDrive;

import android.net.Uri;

import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileTypeManager;
import com.BraroTra.ZWCAD.Client.ZWOAuthClient;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.ZWFileUploadEntityWrapper;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.client.HttpResponseException;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import app.error.ActivityTaskQueue;
import app.error.ErrorInfo;

import download.FileDownloader;

import app.fileops.CreateFileOperation;
import app.fileops.FileOperation;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Future;

import oauth.OAuthCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.file.FileUtils;

/**
 * OneDrive client over Microsoft Graph. The tokens and expiry are serialized with the client. The
 * session and operation maps are transient and are rebuilt in readObject. Each operation first
 * refreshes a token that is close to expiry, then reruns itself unless the operation was
 * cancelled.
 */
public class ZWSkyDriveClient2 extends ZWOAuthClient {
    private static final long serialVersionUID = 1L;

    /**
     * Supplies the HTTP clients, token refresh, error mapping and date format; subclasses replace
     * it after this class's constructor or readObject has set the OneDrive one.
     */
    protected transient ZWSkyDriveSession mSession;
    /**
     * Running downloads keyed by rootLocalPath() plus the item name, the same key
     * cancelLoadFileForOperation rebuilds; as a WeakHashMap it keeps an entry only while that key
     * string stays strongly reachable, as it does from the download callback.
     */
    private transient Map<String, Call> mSkyDownloadOperationMap;

    /**
     * Absolute expiry of the access token in epoch seconds, set by updateRefreshToken; zero after
     * reOAuthClient, which makes needRefreshAccessToken true.
     */
    private long mExpiresInDate;
    private String mAccessToken;
    private String mRefreshToken;

    /**
     * Builds a client with no user yet; the root uses sort mode 5, and the transient session and
     * maps are created here just as readObject does on restore.
     */
    public ZWSkyDriveClient2() {
        setClientType(1);
        getRootMeta().setSortMode(5);

        mSession = ZWSkyDriveSession.getInstance();
        mSkyDownloadOperationMap = new WeakHashMap<String, Call>();
        mUploadOperationMap = new WeakHashMap<String, Future<?>>();
    }

    /**
     * Used by ZWSkyDriveClient.upgrade: it keeps the user id and description but has no tokens, so
     * needReOAuth reports true for it.
     */
    public ZWSkyDriveClient2(String userId, String description) {
        super();
        setUserId(userId);
        setDescription(description);
        setClientType(1);
        getRootMeta().setSortMode(5);

        mSession = ZWSkyDriveSession.getInstance();
        mSkyDownloadOperationMap = new WeakHashMap<String, Call>();
        mUploadOperationMap = new WeakHashMap<String, Future<?>>();
    }

    /**
     * Graph templates whose %s takes an item id; this one takes "items/<id>" instead, so
     * loadForOperation can build both the item URL and its /children URL from it.
     */
    private static final String sMetaDataUrl = "https://graph.microsoft.com/v1.0/me/drive/%s";
    private static final String sDownloadUrl = "https://graph.microsoft.com/v1.0/me/drive/items/%s/content";
    private static final String sUploadUrl = "https://graph.microsoft.com/v1.0/me/drive/items/%s/content";
    /**
     * Addresses a file by path under its parent: the first %s is the parent id, the second the
     * encoded file name, so a PUT here creates the file.
     */
    private static final String sCreateFileUrl = "https://graph.microsoft.com/v1.0/me/drive/items/%s:/%s:/content";
    private static final String sCreateFolderUrl = "https://graph.microsoft.com/v1.0/me/drive/items/%s/children";
    private static final String sDeleteFileUrl = "https://graph.microsoft.com/v1.0/me/drive/items/%s";
    /**
     * Turns one Graph driveItem into metadata named under currentIndentifier. It returns null when
     * the item has neither a folder nor a file facet, has no name, or is a file whose format
     * isSupportFileFormat rejects; callers use null to skip the item or to report it missing.
     */
    private ZWMetaData getMetaFromItemJsonObject(JSONObject dictionary, String currentIndentifier)
    {
        boolean folder = false;
        if (dictionary.has("folder")) {
            folder = true;
        }
        else if(dictionary.has("file")) {
            folder = false;
        }
        else {
            return null;
        }
        String name = dictionary.optString("name", null);
        if (name == null)
        {
            return null;
        }
        if (!folder && !ElreVan_Api_FileTypeManager.isSupportFileFormat(name))
        {
            return null;
        }
        ZWMetaData meta = new ZWMetaData();
        meta.setName(ZWString.stringByAppendPathComponent(currentIndentifier, name));
        if (folder)
        {
            meta.setType("Folder");
        }
        else
        {
            meta.setContentType(ZWString.pathExtension(name));
        }
        // Graph times end in "Z", which becomes " UTC" before parsing with the session's pattern;
        // a missing value reads as "" and, like any unparsable one, throws ParseException, which
        // leaves the modify date unset rather than dropping the item.
        String strDate = dictionary.optString("lastModifiedDateTime");
        try {
            strDate = strDate.replace("Z", " UTC");

            Date date = mSession.getDateFormat().parse(strDate);
            meta.setModifyDate(date.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A missing size reads as 0; the id stored here is what later download, upload and delete
        // URLs use.
        meta.setContentLength(dictionary.optLong("size", 0));
        meta.setIdentifier(dictionary.optString("id"));
        return meta;
    }

    /**
     * Builds the folder node for a children listing: it copies date, type, content type, length
     * and id from currentMeta, but not its name, and adds each child that
     * getMetaFromItemJsonObject accepts. It never returns null; an absent or empty "value" array
     * gives an empty child list.
     */
    private ZWMetaData getMetaFromJsonObject(JSONObject dictionary, ZWMetaData currentMeta)
    {
        ZWMetaData meta = new ZWMetaData();
        meta.setChildren(new ArrayList<ZWMetaData>());
        meta.setModifyDate(currentMeta.getModifyDate());
        meta.setType(currentMeta.getType());
        meta.setContentType(currentMeta.getContentType());
        meta.setContentLength(currentMeta.getContentLength());
        meta.setIdentifier(currentMeta.getIdentifier());

        JSONArray array = dictionary.optJSONArray("value");
        if (array == null || array.length() == 0)
        {
            return meta;
        }
        int len = array.length();
        for (int i = 0; i < len; ++i)
        {
            JSONObject jsonObject = array.optJSONObject(i);
            ZWMetaData child = getMetaFromItemJsonObject(jsonObject, currentMeta.getName());
            if (child != null)
            {
                meta.getChildren().add(child);
            }
        }
        return meta;
    }

    /**
     * Built per request from the current access token, so any request sent after a refresh carries
     * the new token.
     */
    private Header[] getRequestHeader() {
        return new Header[]{
                new BasicHeader("Authorization", String.format("Bearer %s", mAccessToken))
        };
    }

    // Refresh when the access token expires within a minute.
    private boolean needRefreshAccessToken() {
        // Seconds, to match mExpiresInDate; a token expiring at 4600 triggers a refresh from
        // second 4541 on, and an expiry of 0 always does.
        long currentDate = System.currentTimeMillis() / 1000;
        return (mExpiresInDate - currentDate < 60);
    }

    /**
     * expires_in is relative, so it is added to the current time, e.g. 3600 received at second
     * 1000 gives an expiry of 4600.
     */
    private void updateRefreshToken(JSONObject response) {
        mAccessToken = response.optString("access_token");
        mRefreshToken = response.optString("refresh_token");
        mExpiresInDate = response.optLong("expires_in") + System.currentTimeMillis() / 1000;
    }

    @Override
    public void loadForOperation(final FileOperation operation) {
        final ZWMetaData meta = operation.getSourceFile();
        // The root node is always addressed by Graph's "root" alias.
        if (meta == getRootMeta()) {
            meta.setIdentifier("root");
        }
        // Refresh first, then rerun the whole method with the new token unless the operation was
        // cancelled in the meantime.
        if (needRefreshAccessToken()) {
            mSession.refreshToken(mRefreshToken, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    updateRefreshToken(response);
                    if (!operation.isCancelled()) {
                        loadForOperation(operation);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    operation.onResult(mSession.parseError(throwable, errorResponse));
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    handleStringOnFailure(responseString, throwable, operation, mSession);
                }
            });
            return;
        }
        // With an id of X this gives .../me/drive/items/X; with no id it points at the parent,
        // e.g. .../items/root when the parent is the root.
        String url = String.format(sMetaDataUrl, meta.getIdentifier() != null ?
                String.format("items/%s", meta.getIdentifier()) : String.format("items/%s", meta.getParent().getIdentifier()));
        // A folder, or an item sought through its parent, needs the children listing, e.g.
        // .../items/X/children.
        if (meta.isFolder() || meta.getIdentifier() == null) {
            url += "/children";
        }

        mSession.getAsyncClient().get(url, null, getRequestHeader(), new JsonHttpResponseHandler() {
            // Graph pages a long children listing: each page but the last ends in
            // "@odata.nextLink", the full URL of the next page, which this handler fetches with the
            // same headers. Each later page's "value" items are added to the first page's, and the
            // result is built from the first page once the last has come.
            private JSONObject mFirstPage;

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (mFirstPage == null) {
                    mFirstPage = response;
                }
                else {
                    JSONArray items = response.optJSONArray("value");
                    for (int i = 0; items != null && i < items.length(); ++i) {
                        mFirstPage.optJSONArray("value").put(items.opt(i));
                    }
                }
                String nextLink = response.optString("@odata.nextLink", null);
                if (nextLink != null) {
                    mSession.getAsyncClient().get(nextLink, null, getRequestHeader(), this);
                    return;
                }
                // From here on the merged first page stands in for the last page received.
                response = mFirstPage;
                // A known id means the item itself was fetched: a folder's listing or a file's
                // item JSON is synced into the existing node.
                if (meta.getIdentifier() != null) {
                    ZWMetaData newMeta;
                    if (meta.isFolder()) { // folder
                        newMeta = getMetaFromJsonObject(response, meta);
                    }
                    else { // file
                        newMeta = getMetaFromItemJsonObject(response, meta.getParent().getName());
                        // The response is not a usable file item (no file facet, no name or an
                        // unsupported format), so the id is cleared and error 8 is reported.
                        if (newMeta == null) {
                            meta.setIdentifier(null);
                            operation.onResult(ErrorInfo.fromCode(8));
                            return;
                        }
                    }
                    syncSubMetas(meta, newMeta);
                }
                else { // new file
                    // No id: the listing is of the parent, so the item is found by its full name
                    // among the parent's parsed children, and a miss gives error 8.
                    ZWMetaData newMeta = getMetaFromJsonObject(response, meta.getParent());
                    if (newMeta == null || newMeta.getChildren().size() == 0) {
                        operation.onResult(ErrorInfo.fromCode(8));
                        return;
                    }
                    ZWMetaData mm = newMeta.findChildByName(meta.getName());
                    if (mm == null) {
                        operation.onResult(ErrorInfo.fromCode(8));
                        return;
                    }
                    syncSubMetas(meta, mm);
                }
                operation.complete();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                operation.onResult(mSession.parseError(throwable, errorResponse));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                handleStringOnFailure(responseString, throwable, operation, mSession);
            }
        });
    }

    @Override
    public void openFromActivityForOperation(final FileOperation operation, ActivityTaskQueue queue) {
        // Runs the interactive sign-in on the given task queue; on success the same JSON supplies
        // both the tokens and the user id, and the root is set to Graph's "root" alias.
        mSession.start(getUserId(), queue, new OAuthCallback() {
            @Override
            public void onError(ErrorInfo error) {
                // Error code 2 is passed on as a null result rather than an error; every other
                // code is reported as is.
                if (error.getCode() == 2) {
                    operation.onResult(null);
                }
                else {
                    operation.onResult(error);
                }
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                getRootMeta().setIdentifier("root");
                updateRefreshToken(jsonObject);
                setUserId(jsonObject.optString("id"));
                operation.complete();
            }
        });
    }

    /**
     * Drops the tokens and zeroes the expiry, so needReOAuth becomes true for a known user and
     * needRefreshAccessToken stays true until new tokens arrive.
     */
    @Override
    public void reOAuthClient() {
        mAccessToken = null;
        mRefreshToken = null;
        mExpiresInDate = 0;
    }

    /**
     * True only for a client that has a user but no access token; an empty token stored from a
     * response lacking access_token is not null and does not count.
     */
    @Override
    public boolean needReOAuth() {
        return getUserId() != null && mAccessToken == null;
    }

    /**
     * The operation must be a CreateFileOperation or the cast throws; the chosen template's local
     * file is uploaded, and a source with no id goes to the path-based create URL under its
     * parent.
     */
    @Override
    public void createFileForOperation(FileOperation operation) {
        CreateFileOperation op = (CreateFileOperation)operation;
        String path = ElreVan_Api_FileManager.getDwtFilePath(op.getTemplateName());
        uploadFileForOperationFromPath(operation, path);
    }

    /**
     * The key must equal the one loadFileForOperation stored, rootLocalPath() plus the item name;
     * a download not in the map makes this a no-op apart from the sync-state check.
     */
    @Override
    public void cancelLoadFileForOperation(FileOperation operation) {
        ZWMetaData meta = operation.getSourceFile();
        checkFileSyncState(meta);

        String localPath = rootLocalPath() + meta.getName();
        // Removed here because the download callbacks skip their own removal once the operation
        // reports cancelled.
        Call call = mSkyDownloadOperationMap.remove(localPath);
        if (call != null) {
            call.cancel();
        }
    }

    /**
     * Uploads are keyed by the item name alone, not the local path, matching
     * uploadFileForOperationFromPath; cancel(true) may interrupt the thread running the request.
     */
    @Override
    public void cancelUploadFileForOperation(FileOperation operation) {
        ZWMetaData meta = operation.getSourceFile();
        checkFileSyncState(meta);

        String localPath = meta.getName();
        Future task = mUploadOperationMap.remove(localPath);
        if (task != null) {
            task.cancel(true);
        }
    }

    /**
     * Built once from the base directory and user id, e.g. user id u1 gives <base
     * directory>/SkyDrive(u1), and then cached as the root path, so it is not rebuilt even if the
     * user id changes.
     */
    @Override
    public String rootLocalPath() {
        if (getRootPath() == null) {
            setRootPath(ZWString.stringByAppendPathComponent(ElreVan_Api_FileManager.getBaseDirectory(),
                    String.format("SkyDrive(%s)", getUserId())));
        }
        return getRootPath();
    }

    /**
     * Deletes the item by its Graph id after the usual refresh check; success completes the
     * operation without touching the local metadata.
     */
    @Override
    public void deleteFileForOperation(final FileOperation operation) {
        if (needRefreshAccessToken()) {
            mSession.refreshToken(mRefreshToken, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    updateRefreshToken(response);
                    if (!operation.isCancelled()) {
                        deleteFileForOperation(operation);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    operation.onResult(mSession.parseError(throwable, errorResponse));
                }
            });
            return;
        }
        final ZWMetaData meta = operation.getSourceFile();
        mSession.getAsyncClient().delete(String.format(sDeleteFileUrl, meta.getIdentifier()), null, getRequestHeader(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                operation.complete();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                operation.onResult(mSession.parseError(throwable, errorResponse));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                handleStringOnFailure(responseString, throwable, operation, mSession);
            }
        });
    }

    /**
     * Creates a folder, named by the last path component of the source's name, inside the parent
     * with the given id; conflictBehavior fail makes an existing name come back as 409.
     */
    @Override
    public void createFolderForOperation(final FileOperation operation) {
        if (needRefreshAccessToken()) {
            mSession.refreshToken(mRefreshToken, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    updateRefreshToken(response);
                    if (!operation.isCancelled()) {
                        createFolderForOperation(operation);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    operation.onResult(mSession.parseError(throwable, errorResponse));
                }
            });
            return;
        }

        final ZWMetaData meta = operation.getSourceFile();
        String url = String.format(sCreateFolderUrl, meta.getParent().getIdentifier());
        JSONObject json = new JSONObject();
        try {
            json.put("name", ZWString.lastPathComponent(meta.getName()));
            json.put("folder", new JSONObject());
            json.put("@microsoft.graph.conflictBehavior", "fail");

            StringEntity entity = new StringEntity(json.toString(), "UTF-8");

            mSession.getAsyncClient().post(url, getRequestHeader(), entity, "application/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // A 409 is checked on the success path as well as in onFailure, so a name
                    // conflict is reported as error 7 with the id cleared either way.
                    if (statusCode == 409) {
                        meta.setIdentifier(null);
                        operation.onResult(ErrorInfo.fromCode(7));
                    }
                    else {
                        // The created item's JSON is parsed under the parent's path and synced
                        // into the source node.
                        ZWMetaData newMeta = getMetaFromItemJsonObject(response, meta.getParent().getName());
                        syncSubMetas(meta, newMeta);
                        operation.complete();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // A 400 from the server is also reported as error 7 but keeps the id; the 409
                    // check reads the handler's statusCode rather than the exception's, and
                    // anything else goes through parseError.
                    if (throwable instanceof HttpResponseException) {
                        if (((HttpResponseException) throwable).getStatusCode() == 400) {
                            operation.onResult(ErrorInfo.fromCode(7));
                            return;
                        }
                        else if (statusCode == 409) {
                            meta.setIdentifier(null);
                            operation.onResult(ErrorInfo.fromCode(7));
                            return;
                        }
                    }
                    operation.onResult(mSession.parseError(throwable, errorResponse));
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    handleStringOnFailure(responseString, throwable, operation, mSession);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads the item's content to rootLocalPath() plus its name through an OkHttp call from
     * the session, reporting progress on the meta.
     */
    @Override
    public void loadFileForOperation(final FileOperation operation) {
        final ZWMetaData meta = operation.getSourceFile();
        // Marked as downloading before any refresh, so the state already shows while a token
        // refresh runs.
        meta.setSyncState(ZWMetaData.ZWSyncType.SynDownloading);

        if (needRefreshAccessToken()) {
            mSession.refreshToken(mRefreshToken, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    updateRefreshToken(response);
                    if (!operation.isCancelled()) {
                        loadFileForOperation(operation);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    operation.onResult(mSession.parseError(throwable, errorResponse));
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    handleStringOnFailure(responseString, throwable, operation, mSession);
                }
            });
            return;
        }

        // OkHttp takes its own Headers type, so the bearer header is built here rather than
        // through getRequestHeader.
        Headers.Builder headerBuilder = new Headers.Builder();
        headerBuilder.add("Authorization", String.format("Bearer %s", mAccessToken));
        Headers headers = headerBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        Request request = requestBuilder.url(String.format(sDownloadUrl, meta.getIdentifier())).get().headers(headers).build();

        Call call = mSession.getCallFactory().newCall(request);
        final String localPath = rootLocalPath() + meta.getName();
        // Stored before the download starts, so cancelLoadFileForOperation can find the call at
        // any point.
        mSkyDownloadOperationMap.put(localPath, call);

        FileDownloader.download(call, localPath, meta.getContentLength(), new FileDownloader.Callback() {
            @Override
            public void onProgress(float percentDone) {
                meta.setProgress(percentDone);
            }

            @Override
            public void onStart() {
                meta.setSyncState(ZWMetaData.ZWSyncType.SynDownloading);
            }

            @Override
            public void onFailure(Response response) {
                // After cancellation nothing is reported and the map entry is left to the cancel
                // method.
                if (operation.isCancelled()) {
                    return;
                }
                mSkyDownloadOperationMap.remove(localPath);
                // Any failed response becomes error 13.
                operation.onResult(ErrorInfo.fromCode(13));
            }

            @Override
            public void onSuccess(File file) {
                if (operation.isCancelled()) {
                    return;
                }
                mSkyDownloadOperationMap.remove(localPath);
                operation.complete();
            }
        });
    }

    @Override
    public void uploadFileForOperationFromPath(final FileOperation operation, final String localPath) {
        // Uploads the file at localPath to the source item: an existing id replaces that item's
        // content, otherwise a new file is created by path under the parent.
        final ZWMetaData meta = operation.getSourceFile();
        meta.setSyncState(ZWMetaData.ZWSyncType.SynUploading);
        // The rerun after a refresh keeps the same localPath, which may differ from the item's own
        // local copy, e.g. a template file.
        if (needRefreshAccessToken()) {
            mSession.refreshToken(mRefreshToken, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    updateRefreshToken(response);
                    if (!operation.isCancelled()) {
                        uploadFileForOperationFromPath(operation, localPath);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    operation.onResult(mSession.parseError(throwable, errorResponse));
                }
            });
            return;
        }

        // This is the full local path, used for the modified date. The handle is stored and
        // removed under meta.getName().
        final String key = rootLocalPath() + meta.getName();
        String name = ZWString.lastPathComponent(meta.getName());

        HttpEntity body;
        try {
            // A missing local file is reported as error 8 before any request is sent.
            body = ZWFileUploadEntityWrapper.newFileEntity(localPath);
        } catch (FileNotFoundException e) {
            operation.onResult(ErrorInfo.fromCode(8));
            return;
        }

        // Wraps the body so upload progress reaches the meta while the bytes are sent.
        body = new ZWFileUploadEntityWrapper(body, new ZWFileUploadEntityWrapper.UploadProgressListener() {
            @Override
            public void onUpdateProgress(float percentDone) {
                meta.setProgress(percentDone);
            }
        });

        String url;

        if (meta.getIdentifier() != null) {
            url = String.format(sUploadUrl, meta.getIdentifier());
        }
        else {
            // With parent id P and name "a b.dwg" this gives .../items/P:/a%20b.dwg:/content;
            // Uri.encode keeps the name a single path segment.
            url = String.format(sCreateFileUrl, meta.getParent().getIdentifier(), Uri.encode(ZWString.lastPathComponent(meta.getName())));
        }

        Future handle = mSession.getAsyncClient().put(url, getRequestHeader(),
                body, null, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                meta.setSyncState(ZWMetaData.ZWSyncType.SynUploading);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // After cancellation nothing is done; the entry and the outcome are left to the
                // cancel path.
                if (operation.isCancelled()) {
                    return;
                }
                mUploadOperationMap.remove(meta.getName());
                // Keeping the response id means a newly created file is addressed by id from then
                // on; the one timestamp goes to both the meta and the local copy at key, so both
                // carry the same modify date.
                meta.setIdentifier(response.optString("id"));
                meta.setModifyDate(System.currentTimeMillis());
                ElreVan_Api_FileManager.setModifiedDateForPath(meta.getModifyDate(), key);
                meta.setContentLength(FileUtils.fileSizeAtPath(localPath));
                // SynDownloaded marks the local copy as matching the server once the upload has
                // succeeded.
                meta.setSyncState(ZWMetaData.ZWSyncType.SynDownloaded);
                operation.complete();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (operation.isCancelled()) {
                    return;
                }
                mUploadOperationMap.remove(meta.getName());
                operation.onResult(mSession.parseError(throwable, errorResponse));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (operation.isCancelled()) {
                    return;
                }
                mUploadOperationMap.remove(meta.getName());
                handleStringOnFailure(responseString, throwable, operation, mSession);
            }
        });
        // Put after the request is issued and keyed by name only, as cancelUploadFileForOperation
        // expects.
        mUploadOperationMap.put(meta.getName(), handle);
    }

    /**
     * Runs before any subclass readObject: defaultReadObject restores the tokens and expiry, then
     * the transient session and maps are rebuilt and the root is pointed at "root" again.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        getRootMeta().setSortMode(5);
        getRootMeta().setIdentifier("root");
        mSession = ZWSkyDriveSession.getInstance();
        mSkyDownloadOperationMap = new WeakHashMap<String, Call>();
        mUploadOperationMap = new WeakHashMap<String, Future<?>>();
    }
}
