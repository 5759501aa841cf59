/*
 * Builds each text request from a host-relative path, a "lan" header and, when a token is at hand,
 * a bearer header; the answer passes through handler, deliver, unwrap and serverError before
 * reaching the caller's callback. Calls that need an account go through authorizedPost or
 * authorizedGet, which renew the token through ZWCPUserManager before sending, while the upload
 * and download calls always ask it for a token. The static apiList and appContext are shared by
 * all callers: init should run first so that the host preference and the saved address list are
 * read, and fetchAppConfig replaces the list later. Downloads in progress are kept by local path
 * so that cancelDownload can stop them.
 */
package com.BraroTra.ZWCAD.Utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.loopj.android.http.ZWFileHttpResponseHandler;
import com.loopj.android.http.ZWHttpClient;

import app.error.ErrorInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.Future;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.message.BasicHeader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the vendor's server: the app's configuration and pages, the account, and the files of
 * the vendor's cloud. Every call is an HTTP request to the host, which is a setting: the system
 * property "cadpockets.host", else the preference "CadPocketsHost", else the vendor's host.
 *
 * Answers are JSON envelopes {"state", "mes", "data"}. A callback gets the envelope with the keys
 * of its "data" object copied in beside it; state 0 is the server refusing and comes with an
 * error, as does any failure of the request itself. The page addresses come from the server's
 * address list (fetchAppConfig), kept in a file between starts; until it is known each page has
 * its address on the host.
 */
public class CadPocketsApiManager {

    /**
     * The result can be non-null even with an error: when the server answers state 0, the
     * unwrapped envelope comes along so the caller can still read "mes". When the request itself
     * fails, result is null.
     */
    public interface ResponseCallback {
        void onResult(JSONObject result, ErrorInfo error);
    }

    public interface UrlCallback {
        void onUrlReady(String url);
    }

    public interface NetworkCheckCallback {
        void onNetworkChecked(boolean connected);
    }

    /**
     * Upload progress comes as bytes written over total bytes, so from 0.0 to 1.0; download
     * progress is passed on as ZWFileHttpResponseHandler gives it. onStart is called before the
     * token is asked for, so it comes before any progress.
     */
    public interface DownloadListener {
        void onStart();

        void onUpdateProgress(float progress);
    }

    /**
     * getCadPocketsHost strips one trailing slash before isNonDefaultHost compares against this
     * value, so if it ended in "/" the two would never be equal.
     */
    public static final String DEFAULT_HOST = "https://www.drawings.example";

    /** Error code of a request that the app cancelled. */
    public static final int CANCELLED = 1001;

    /**
     * Set by init; while it is null, the host preference is skipped, detectCountry stores nothing
     * and no list is loaded from the file.
     */
    private static Context appContext = null;
    private static CadPocketsApiManager instance = null;

    /** The server's address list; shared by every view of this client. */
    private static JSONObject apiList = null;

    /**
     * Maps a local path to the Future of its running download; every access is synchronized on the
     * map itself, since the response callbacks and cancelDownload both touch it.
     */
    private final HashMap<String, Future<?>> downloads = new HashMap<String, Future<?>>();

    /**
     * Protected, so callers outside the package or its subclasses go through getInstance.
     */
    protected CadPocketsApiManager() {
    }

    /**
     * Creates the shared instance on first use; synchronized so two threads calling at once get
     * the same object.
     */
    public static synchronized CadPocketsApiManager getInstance() {
        if (instance == null) {
            instance = new CadPocketsApiManager();
        }
        return instance;
    }

    /**
     * The list is read from the file only while none is in memory, so a later init keeps the list
     * already loaded or set by fetchAppConfig. A null context clears appContext but leaves the
     * list.
     */
    public static void init(Context context) {
        appContext = context;
        if (context != null && apiList == null) {
            apiList = loadApiList();
        }
    }

    /**
     * Order: system property, then the preference (only once init has set a context), then
     * DEFAULT_HOST; an empty value counts as unset at each step. Only one trailing slash is
     * dropped, so "x/" becomes "x" but "x//" becomes "x/".
     */
    public static String getCadPocketsHost() {
        String host = System.getProperty("cadpockets.host");
        if ((host == null || host.length() == 0) && appContext != null) {
            host = PreferenceManager.getDefaultSharedPreferences(appContext).getString("CadPocketsHost", null);
        }
        if (host == null || host.length() == 0) {
            host = DEFAULT_HOST;
        }
        return host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
    }

    /**
     * The host is read again on each call, so a changed property or preference shows at once.
     */
    public boolean isNonDefaultHost() {
        return !DEFAULT_HOST.equals(getCadPocketsHost());
    }

    /**
     * Where the address list is asked for.
     */
    public static String getGeturlEndpoint() {
        // Follows the current host, so changing the host setting redirects the next
        // fetchAppConfig.
        return getCadPocketsHost() + "/api/geturl";
    }

    public static String getApiListFilePath() {
        // The saved list lives in ElreVan_Api_FileManager's base directory; loadApiList and
        // saveApiList read and write this same file.
        return ZWString.stringByAppendPathComponent(ElreVan_Api_FileManager.getBaseDirectory(), "ZWApiList.json");
    }

    /**
     * A missing, unreadable or unparsable file gives null, which makes pageUrl fall back to host
     * addresses and fetchPageUrl fetch the config again.
     */
    private static JSONObject loadApiList() {
        File file = new File(getApiListFilePath());
        if (!file.exists()) {
            return null;
        }
        try {
            return new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Overwrites the file with the list's JSON text; a write failure is only logged, and the list
     * the caller set in memory stays in use.
     */
    private static void saveApiList(JSONObject list) {
        try (FileWriter writer = new FileWriter(getApiListFilePath())) {
            writer.write(list.toString());
        } catch (IOException e) {
            Log.w("CadPocketsApiManager", "Could not save the address list", e);
        }
    }

    // ---- requests

    private static String url(String path) {
        // Every path passed here starts with "/", which fits the host that getCadPocketsHost
        // returns without a trailing slash.
        return getCadPocketsHost() + path;
    }

    /**
     * The "lan" header goes on every request; Authorization is added only for a non-null token, so
     * anonymous calls pass null.
     */
    private Header[] headers(String token) {
        ArrayList<Header> list = new ArrayList<Header>();
        list.add(new BasicHeader("lan", ElreVan_Api_Utility.mapLanuage()));
        if (token != null) {
            list.add(new BasicHeader("Authorization", "Bearer " + token));
        }
        return list.toArray(new Header[list.size()]);
    }

    /**
     * Takes the stored token as it is, without the renewal that authorizedPost asks for; null when
     * nobody is signed in.
     */
    private static String signedInToken() {
        ZWCPUserManager user = ZWCPUserManager.getInstance();
        return user.isLogined() ? user.getAccessToken() : null;
    }

    /**
     * The envelope with the keys of its data object beside it.
     */
    static JSONObject unwrap(JSONObject envelope) {
        // An envelope without a data object, or whose "data" is not an object, is returned
        // unchanged.
        JSONObject data = envelope.optJSONObject("data");
        if (data == null) {
            return envelope;
        }
        JSONObject result = new JSONObject();
        try {
            Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                result.put(key, data.get(key));
            }
            // Envelope keys are copied second, so they win a clash: with data {"state":5} and
            // envelope state 1 the result has state 1, and it also keeps "data" itself.
            keys = envelope.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                result.put(key, envelope.get(key));
            }
        } catch (JSONException e) {
        }
        return result;
    }

    /**
     * The server's error code when it gives one of the known codes, else the generic one.
     */
    static ErrorInfo serverError(JSONObject envelope) {
        // A missing code falls to 2, the generic one.
        int code = envelope.optInt("code", 2);
        ErrorInfo error = ErrorInfo.fromCode(code);
        // When fromCode returns an ErrorInfo whose code differs from the code asked for, the code
        // is not one of the known ones, and the generic code 2 is used instead.
        return error.getCode() == code ? error : ErrorInfo.fromCode(2);
    }

    /**
     * Wraps a callback for the text requests: success bodies go to deliver, and failures become
     * errors with a null result.
     */
    private TextHttpResponseHandler handler(final ResponseCallback callback) {
        return new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String body) {
                deliver(body, callback);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String body, Throwable throwable) {
                if (callback == null) {
                    return;
                }
                // An HTTP 401 maps straight to code 3; any other failure is converted from the
                // throwable and body by ZWCPUserManager.toRequestError.
                if (statusCode == 401) {
                    callback.onResult(null, ErrorInfo.fromCode(3));
                } else {
                    callback.onResult(null, ZWCPUserManager.toRequestError(throwable, body));
                }
            }
        };
    }

    /**
     * A body that is not JSON, or a null body, gives code 14 and no result. For example,
     * {"state":0,"code":7} yields the envelope plus serverError's error, while {"data":{"a":1}}
     * yields {"a":1,"data":{...}} and no error.
     */
    static void deliver(String body, ResponseCallback callback) {
        if (callback == null) {
            return;
        }
        JSONObject envelope;
        try {
            envelope = new JSONObject(body);
        } catch (JSONException | NullPointerException e) {
            callback.onResult(null, ErrorInfo.fromCode(14));
            return;
        }
        JSONObject result = unwrap(envelope);
        // Only a present "state" that reads as 0 is a refusal; a missing state is success, and a
        // non-numeric state also reads as 0 through optInt.
        if (envelope.has("state") && envelope.optInt("state") == 0) {
            callback.onResult(result, serverError(envelope));
        } else {
            callback.onResult(result, null);
        }
    }

    /**
     * The path is joined to the current host; a given token is sent as it is, without renewal.
     */
    private void get(String path, RequestParams params, String token, ResponseCallback callback) {
        ZWHttpClient.getInstance().get(url(path), params, headers(token), handler(callback));
    }

    /**
     * Same route as get, with the params passed to ZWHttpClient's post.
     */
    private void post(String path, RequestParams params, String token, ResponseCallback callback) {
        ZWHttpClient.getInstance().post(url(path), headers(token), params, null, handler(callback));
    }

    /**
     * With the signed-in user's token, renewed first when it is about to run out.
     */
    private void authorizedPost(final String path, final RequestParams params, final ResponseCallback callback) {
        // Signed out, the request still goes, without a token, and the server decides. A token
        // error reaches the callback and nothing is sent.
        if (!ZWCPUserManager.getInstance().isLogined()) {
            post(path, params, null, callback);
            return;
        }
        ZWCPUserManager.getInstance().getValidAccessToken(new ZWCPUserManager.AccessTokenCallback() {
            @Override
            public void onAccessToken(String token, ErrorInfo error) {
                if (error != null) {
                    callback.onResult(null, error);
                    return;
                }
                post(path, params, token, callback);
            }
        });
    }

    /**
     * Same rules as authorizedPost, for a GET.
     */
    private void authorizedGet(final String path, final RequestParams params, final ResponseCallback callback) {
        if (!ZWCPUserManager.getInstance().isLogined()) {
            get(path, params, null, callback);
            return;
        }
        ZWCPUserManager.getInstance().getValidAccessToken(new ZWCPUserManager.AccessTokenCallback() {
            @Override
            public void onAccessToken(String token, ErrorInfo error) {
                if (error != null) {
                    callback.onResult(null, error);
                    return;
                }
                get(path, params, token, callback);
            }
        });
    }

    /**
     * A free-form post, for reports that name their own address; without one it answers an error.
     */
    public void postForm(String url, RequestParams params, ResponseCallback callback) {
        // A null or empty address answers code 13 without sending anything.
        if (url == null || url.length() == 0) {
            if (callback != null) {
                callback.onResult(null, ErrorInfo.fromCode(13));
            }
            return;
        }
        // The address is used whole rather than joined to the host, and it carries the stored
        // token as signedInToken gives it, without renewal.
        ZWHttpClient.getInstance().post(url, headers(signedInToken()), params, null, handler(callback));
    }

    // ---- the app

    /**
     * Asks for the address list and the promotion settings. The callback learns whether the
     * server answered.
     */
    public void fetchAppConfig(final NetworkCheckCallback callback) {
        // Sent without a token, so it works while signed out.
        RequestParams params = new RequestParams();
        params.put("platform", "android");
        params.put("lan", ElreVan_Api_Utility.mapLanuage());
        ZWHttpClient.getInstance().get(getGeturlEndpoint(), params, headers(null), handler(new ResponseCallback() {
            @Override
            public void onResult(JSONObject result, ErrorInfo error) {
                // Only an answer that was not refused changes state: the list is replaced in
                // memory and in the file when "urls" is an object, and the promotion flags are
                // taken from "drainage".
                if (error == null) {
                    JSONObject urls = result.optJSONObject("urls");
                    if (urls != null) {
                        apiList = urls;
                        saveApiList(urls);
                    }
                    JSONObject drainage = result.optJSONObject("drainage");
                    if (drainage != null) {
                        ZWDrainageManager.drainageEnabled = drainage.optBoolean("enabled");
                        // copyUrl becomes null, not an empty string, when the key is missing;
                        // missing "enabled" or "login" read as false.
                        ZWDrainageManager.copyUrl = drainage.optString("copyUrl", null);
                        ZWDrainageManager.loginPending = drainage.optBoolean("login");
                    }
                    // Set after every answer that was not refused, even one without a drainage
                    // object.
                    ZWDrainageManager.cloudDrainageEnabled = true;
                }
                if (callback != null) {
                    // connected means that the server answered without refusing, not just that the
                    // network is up.
                    callback.onNetworkChecked(error == null);
                }
            }
        }));
    }

    /**
     * Asks for the splash schema in the current language, without a token.
     */
    public void fetchPushSchema(ResponseCallback callback) {
        RequestParams params = new RequestParams();
        params.put("type", "splash");
        params.put("lan", ElreVan_Api_Utility.mapLanuage());
        get("/api/push/schema", params, null, callback);
    }

    public void getActivityList(RequestParams params, ResponseCallback callback) {
        post("/api/activity/list", params, null, callback);
    }

    /**
     * Sent with the version code and language, without a token.
     */
    public void getAppBanner(String versionCode, ResponseCallback callback) {
        RequestParams params = new RequestParams();
        params.put("versionCode", versionCode);
        params.put("lan", ElreVan_Api_Utility.mapLanuage());
        get("/api/banner/list", params, null, callback);
    }

    /**
     * Goes with a renewed token when signed in, and without one otherwise.
     */
    public void checkLogout(RequestParams params, ResponseCallback callback) {
        authorizedPost("/api/user/checklogout", params, callback);
    }

    /**
     * Anonymous post of the caller's params.
     */
    public void checkAppVersion(RequestParams params, ResponseCallback callback) {
        post("/api/version/check", params, null, callback);
    }

    public void updatePrivacyTimestamp(RequestParams params, ResponseCallback callback) {
        post("/api/privacy/timestamp", params, null, callback);
    }

    /**
     * Stores the country the server sees the device in, which later requests send.
     */
    public void detectCountry() {
        get("/api/country", null, null, new ResponseCallback() {
            @Override
            public void onResult(JSONObject result, ErrorInfo error) {
                // A failure or a missing context stores nothing; an empty or absent countryCode
                // leaves the last stored code in place.
                if (error != null || appContext == null) {
                    return;
                }
                String country = result.optString("countryCode", "");
                if (country.length() > 0) {
                    SharedPreferences.Editor editor = appContext.getSharedPreferences("ZWLanuage", Context.MODE_PRIVATE).edit();
                    editor.putString("LastCountryCode", country);
                    // commit writes at once, on the thread that runs the callback.
                    editor.commit();
                }
            }
        });
    }

    // ---- the account

    /**
     * With a token the user it belongs to, else the signed-in user.
     */
    public void getUserInfo(String token, ResponseCallback callback) {
        // A given token is sent as it is, without renewal; null lets authorizedGet use the
        // signed-in user's token.
        if (token != null) {
            get("/api/user/info", null, token, callback);
        } else {
            authorizedGet("/api/user/info", null, callback);
        }
    }

    /**
     * Sent without a bearer header, so only the params identify the caller.
     */
    public void refreshToken(RequestParams params, ResponseCallback callback) {
        post("/api/oauth/refresh", params, null, callback);
    }

    public void updateProfileImage(String fileName, String filePath, ResponseCallback callback) {
        RequestParams params = new RequestParams();
        try {
            // A missing file answers code 8 at once, and nothing is sent.
            params.put("image", new File(filePath), "image/jpeg", fileName);
        } catch (FileNotFoundException e) {
            callback.onResult(null, ErrorInfo.fromCode(8));
            return;
        }
        authorizedPost("/api/user/avatar", params, callback);
    }

    /**
     * The signed-in user's name; the answer is the user's info.
     */
    public void updateUserName(String userName, ResponseCallback callback) {
        RequestParams params = new RequestParams();
        params.put("userName", userName);
        authorizedPost("/api/user/update", params, callback);
    }

    public void syncFiles(RequestParams params, ResponseCallback callback) {
        authorizedPost("/api/user/palettesync", params, callback);
    }

    /**
     * Redeems a code for a membership.
     */
    public void convertFile(RequestParams params, ResponseCallback callback) {
        authorizedPost("/api/user/exchange", params, callback);
    }

    // ---- the vendor's cloud

    public void fetchSpaceInfo(ResponseCallback callback) {
        authorizedGet("/api/cloud/space", null, callback);
    }

    /**
     * Lists a folder by its code; without one, the top of the listing that path names.
     */
    public void fetchFiles(String path, String folderCode, ResponseCallback callback) {
        // path is always sent; fileCode only when given, so a null folderCode leaves the server to
        // start from path.
        RequestParams params = new RequestParams();
        params.put("path", path);
        if (folderCode != null) {
            params.put("fileCode", folderCode);
        }
        authorizedGet("/api/cloud/files", params, callback);
    }

    public void addFolder(RequestParams params, ResponseCallback callback) {
        authorizedPost("/api/cloud/folder/add", params, callback);
    }

    public void deleteFile(RequestParams params, ResponseCallback callback) {
        authorizedPost("/api/cloud/delete", params, callback);
    }

    public void copyAndMoveFile(RequestParams params, ResponseCallback callback) {
        authorizedPost("/api/cloud/copymove", params, callback);
    }

    public void renameFile(RequestParams params, ResponseCallback callback) {
        authorizedPost("/api/cloud/rename", params, callback);
    }

    /**
     * A file code updates that file; else the file is new, in parentCode under rootFolderCode.
     */
    public void uploadOrUpdateFile(String fileCode, String parentCode, String rootFolderCode, String fileName,
                                   String filePath, final ResponseCallback callback, final DownloadListener listener) {
        // Each code is sent only when it is given; fileName goes both as a field and as the name
        // of the file part.
        final RequestParams params = new RequestParams();
        if (fileCode != null) {
            params.put("fileCode", fileCode);
        }
        if (parentCode != null) {
            params.put("parentCode", parentCode);
        }
        if (rootFolderCode != null) {
            params.put("rootFolderCode", rootFolderCode);
        }
        params.put("fileName", fileName);
        try {
            // A missing file answers code 8 before onStart, so the listener never hears of it.
            params.put("file", new File(filePath), "application/octet-stream", fileName);
        } catch (FileNotFoundException e) {
            callback.onResult(null, ErrorInfo.fromCode(8));
            return;
        }
        if (listener != null) {
            // onStart fires before the token is asked for, so a token error comes after onStart,
            // with no progress.
            listener.onStart();
        }
        // Unlike authorizedPost, this asks for a token even when nobody is signed in, and any
        // error it gives ends the upload.
        ZWCPUserManager.getInstance().getValidAccessToken(new ZWCPUserManager.AccessTokenCallback() {
            @Override
            public void onAccessToken(String token, ErrorInfo error) {
                if (error != null) {
                    callback.onResult(null, error);
                    return;
                }
                // The base handler keeps deliver's parsing and the 401 mapping; the wrapper only
                // adds progress.
                final TextHttpResponseHandler base = handler(callback);
                TextHttpResponseHandler handler = new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String body) {
                        base.onSuccess(statusCode, headers, body);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String body, Throwable throwable) {
                        base.onFailure(statusCode, headers, body, throwable);
                    }

                    @Override
                    public void onProgress(long bytesWritten, long totalSize) {
                        // Skipped while the total is unknown or zero, which also avoids dividing
                        // by zero; 512 of 2048 bytes reports 0.25.
                        if (listener != null && totalSize > 0) {
                            listener.onUpdateProgress((float) bytesWritten / (float) totalSize);
                        }
                    }
                };
                // Multipart: the entity names its own content type.
                ZWHttpClient client = ZWHttpClient.getInstance();
                client.post(url("/api/cloud/upload"), headers(token), client.paramsToEntity(params, handler), null, handler);
            }
        });
    }

    /**
     * Saves the file with that code at localPath; cancelDownload(localPath) stops it.
     */
    public void downloadFileByCode(final String fileCode, final String localPath, final ResponseCallback callback,
                                   final DownloadListener listener) {
        // Creates the directory that ZWString.deleteLastPathComponent gives for localPath before
        // the token is asked for.
        ElreVan_Api_FileManager.createDirectoryAtPath(ZWString.deleteLastPathComponent(localPath));
        if (listener != null) {
            listener.onStart();
        }
        ZWCPUserManager.getInstance().getValidAccessToken(new ZWCPUserManager.AccessTokenCallback() {
            @Override
            public void onAccessToken(String token, ErrorInfo error) {
                if (error != null) {
                    callback.onResult(null, error);
                    return;
                }
                RequestParams params = new RequestParams();
                params.put("fileCode", fileCode);
                // The Future is kept only after get returns, under the same lock as the removals.
                Future<?> future = ZWHttpClient.getInstance().get(url("/api/cloud/download"), params, headers(token),
                        new ZWFileHttpResponseHandler(localPath) {
                            @Override
                            protected void onUpdateProgress(float progress) {
                                if (listener != null) {
                                    listener.onUpdateProgress(progress);
                                }
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                                synchronized (downloads) {
                                    // Success and failure both drop this path's entry; a success
                                    // answers an empty JSONObject, since the body is the file and
                                    // not JSON.
                                    downloads.remove(localPath);
                                }
                                callback.onResult(new JSONObject(), null);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable throwable) {
                                synchronized (downloads) {
                                    downloads.remove(localPath);
                                }
                                // A 401 maps to code 3; other failures go through toRequestError
                                // with no body.
                                callback.onResult(null, statusCode == 401 ? ErrorInfo.fromCode(3)
                                        : ZWCPUserManager.toRequestError(throwable, null));
                            }

                            @Override
                            public void onCancel() {
                                // A cancelled download answers CANCELLED rather than an error from
                                // toRequestError.
                                callback.onResult(null, ErrorInfo.fromCode(CANCELLED));
                            }
                        });
                // Keyed by localPath, so a second download to the same path replaces the first's
                // entry, and cancelDownload then reaches only the later one.
                synchronized (downloads) {
                    downloads.put(localPath, future);
                }
            }
        });
    }

    /**
     * Removes the entry under the lock and cancels outside it; an unknown or finished path does
     * nothing, and cancel(true) may interrupt the running request.
     */
    public void cancelDownload(String localPath) {
        Future<?> future;
        synchronized (downloads) {
            future = downloads.remove(localPath);
        }
        if (future != null) {
            future.cancel(true);
        }
    }

    // ---- pages

    /**
     * The server's address for a page, or the page's place on the host.
     */
    private static String pageUrl(String key) {
        // An empty string in the list counts as missing: with no entry, "premium" becomes the host
        // plus "/app/premium".
        if (apiList != null && apiList.optString(key, "").length() > 0) {
            return apiList.optString(key);
        }
        return getCadPocketsHost() + "/app/" + key;
    }

    /**
     * Runs the callback with the page's address once the address list is known.
     */
    private void fetchPageUrl(final String key, final UrlCallback callback) {
        // Once a list is in memory, the callback runs at once, on the caller's thread.
        if (apiList != null) {
            callback.onUrlReady(pageUrl(key));
            return;
        }
        // With no list, each call starts its own config fetch; the callback runs whether the fetch
        // succeeded or not, and on failure it gets the host address.
        fetchAppConfig(new NetworkCheckCallback() {
            @Override
            public void onNetworkChecked(boolean connected) {
                callback.onUrlReady(pageUrl(key));
            }
        });
    }

    /**
     * The page with the signed-in user's token, which the vendor's pages take as the session.
     */
    public void getAuthorizedUrl(final String pageUrl, final UrlCallback callback) {
        // Signed out, the page address is passed on unchanged.
        if (!ZWCPUserManager.getInstance().isLogined()) {
            callback.onUrlReady(pageUrl);
            return;
        }
        ZWCPUserManager.getInstance().getValidAccessToken(new ZWCPUserManager.AccessTokenCallback() {
            @Override
            public void onAccessToken(String token, ErrorInfo error) {
                // Only a null token falls back to the plain address; the error itself is not
                // checked.
                if (token == null) {
                    callback.onUrlReady(pageUrl);
                    return;
                }
                // The token is added as an encoded query parameter: "p?x=1" becomes
                // "p?x=1&access_token=T".
                callback.onUrlReady(Uri.parse(pageUrl).buildUpon().appendQueryParameter("access_token", token).build().toString());
            }
        });
    }

    /**
     * First the address from the list (fetched if needed), then the token, so the callback gets
     * the signed form.
     */
    private void fetchAuthorizedPageUrl(String key, final UrlCallback callback) {
        fetchPageUrl(key, new UrlCallback() {
            @Override
            public void onUrlReady(String url) {
                getAuthorizedUrl(url, callback);
            }
        });
    }

    public void fetchPremiumUrl(UrlCallback callback) {
        fetchAuthorizedPageUrl("premium", callback);
    }

    public void fetchShareUrl(UrlCallback callback) {
        fetchAuthorizedPageUrl("invite", callback);
    }

    public void fetchStatisticUrl(UrlCallback callback) {
        fetchAuthorizedPageUrl("statistic", callback);
    }

    public void bindEmailPhone(UrlCallback callback) {
        fetchAuthorizedPageUrl("bindEmailPhone", callback);
    }

    public void updateEmail(UrlCallback callback) {
        fetchAuthorizedPageUrl("updateEmail", callback);
    }

    public void updatePhone(UrlCallback callback) {
        fetchAuthorizedPageUrl("updatePhone", callback);
    }

    public void deleteUser(UrlCallback callback) {
        fetchAuthorizedPageUrl("deleteUser", callback);
    }

    /**
     * Learns whether the promotions may show: the callback gets whether the server answered.
     */
    public void getSystemPermissionsUrl(NetworkCheckCallback callback) {
        // Same request as fetchAppConfig; unlike the overload without arguments, it does not read
        // the systemPermissions key.
        fetchAppConfig(callback);
    }

    /**
     * Where usage records go; null until the server has named it, which keeps them on the device.
     */
    public String getTerminalActionUrl() {
        // Unlike pageUrl, there is no fallback to the host: an empty or absent entry gives null.
        if (apiList == null || apiList.optString("terminalAction", "").length() == 0) {
            return null;
        }
        return apiList.optString("terminalAction");
    }

    public String getPrivacyPolicyUrl() {
        return pageUrl("privacyPolicy");
    }

    public String getLegalNoticesUrl() {
        return pageUrl("legalNotices");
    }

    public String getSystemPermissionsUrl() {
        return pageUrl("systemPermissions");
    }

    public String getPersonalInfoUrl() {
        return pageUrl("personalInfo");
    }

    public String getThirdPartySharingsUrl() {
        return pageUrl("thirdPartySharings");
    }

    public String getUserFeedbackUrl() {
        return pageUrl("feedback");
    }

    public String getIntroductionUrl() {
        return pageUrl("introduction");
    }

    public String getNewUserGuideUrl() {
        return pageUrl("newUserGuide");
    }

    public String getFileManagementUrl() {
        return pageUrl("fileManagement");
    }

    public String getViewEditorUrl() {
        return pageUrl("viewEditor");
    }

    /**
     * Same key as fetchPremiumUrl, but with no token and no fetch of the list.
     */
    public String getPremiumUrl() {
        return pageUrl("premium");
    }

    /**
     * A key of its own, so the server can name a different page from "premium".
     */
    public String getKoreaPremiumUrl() {
        return pageUrl("premiumKorea");
    }

    public String getLdapLoginUrl() {
        return pageUrl("ldapLogin");
    }

    public String getLdapLoginUrlWithParam(String type, String keyword) {
        // Both values are query-encoded: type "a" and keyword "b c" add "type=a&keyword=b%20c" to
        // the login address.
        return Uri.parse(getLdapLoginUrl()).buildUpon().appendQueryParameter("type", type)
                .appendQueryParameter("keyword", keyword).build().toString();
    }

    public String getLoginCallbackUrl() {
        return pageUrl("loginCallback");
    }

    public String getLoginTipsUrl() {
        return pageUrl("loginTips");
    }

    public String getAlipayReturnUrl() {
        return pageUrl("alipayReturn");
    }

    public String getWpayDataUrl() {
        return pageUrl("wpayData");
    }

    public String getDeleteUserTips() {
        return pageUrl("deleteUserTips");
    }

    public String getRevokeDeleteUserTips() {
        return pageUrl("revokeDeleteUserTips");
    }

    public String getBindEmailPhoneSuccessTips() {
        return pageUrl("bindEmailPhoneSuccess");
    }

    public String getBindEmailPhoneFailTips() {
        return pageUrl("bindEmailPhoneFail");
    }

    public String getUpdateEmailPhoneSuccessTips() {
        return pageUrl("updateEmailPhoneSuccess");
    }

    public String getUpdateEmailPhoneFailTips() {
        // These getters read apiList at the time of the call, so an address taken before
        // fetchAppConfig finishes may be the host form.
        return pageUrl("updateEmailPhoneFail");
    }
}
