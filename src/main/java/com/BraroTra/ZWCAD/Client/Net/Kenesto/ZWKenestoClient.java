/*
 * Client for a remote document service that signs in with a user name and password, then lists,
 * downloads, uploads, creates and deletes items through HTTP GET requests with query parameters.
 * Sign-in runs through saveForOperation, AuthenticateHandler and LoginHandler, which leave a token
 * in mRefreshToken; each document request sends that token, so sign-in must come first. Listing
 * and uploading are split into chains of handler classes that reach back into this client's
 * package-private fields and helpers, while create-folder, delete and download use inline
 * handlers. Running transfers are kept in maps keyed by item name for cancelling, and each outcome
 * reaches the FileOperation through complete or onResult.
 */
package com.BraroTra.ZWCAD.Client.Net.Kenesto;

import android.net.Uri;

import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileTypeManager;
import com.BraroTra.ZWCAD.Client.ZWBasicAuthClient;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.ZWFileHttpResponseHandler;
import com.loopj.android.http.ZWHttpClient;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.client.HttpResponseException;
import cz.msebera.android.httpclient.conn.ConnectTimeoutException;

import app.error.ErrorInfo;

import app.file.FileUtils;

import app.fileops.CreateFileOperation;
import app.fileops.FileOperation;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.WeakHashMap;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZWKenestoClient extends ZWBasicAuthClient {

	private static final long serialVersionUID = 1L;

    /**
     * Passed to setServerUrl; isConstServerUrl reports the address as fixed.
     */
    private static final String sHostname = "https://app.kenesto.com/Kenesto.Web.API/";

	private static final String sAuthBaseUrl = "https://app.kenesto.com/Kenesto.Web.API/Access.svc/";
	private static final String sDocumentBaseUrl = "https://app.kenesto.com/Kenesto.Web.API/KDocuments.svc/";
	/**
	 * Slots are the private access key, then the URI-encoded user name and password, filled by
	 * saveForOperation.
	 */
	private static final String sAccessTokenUrl = sAuthBaseUrl + "Authenticate/json/%s?u=%s&p=%s";
	private static final String sRefreshTokenUrl = sAuthBaseUrl + "Login/json/%s?t=%s";
	private static final String sMetaDataCountUrl = sDocumentBaseUrl + "RetrieveNumberOfDocuments?t=%s";
	private static final String sMetaDataUrl = sDocumentBaseUrl + "RetrieveDocuments?t=%s&ps=%d&pn=%d";
	private static final String sMetaDownloadUrl = sDocumentBaseUrl + "DownloadFile?t=%s&fid=%s";
	private static final String sUploadFileUrl = sDocumentBaseUrl + "UploadFile?t=%s&p=%s";
	private static final String sUploadCompleteUrl= sDocumentBaseUrl + "UploadFileCompleted?t=%s&u=%s";
	private static final String sCreateFolderUrl= sDocumentBaseUrl + "CreateFolder?t=%s&fn=%s";
	/**
	 * The same delete request with dc=true is sent for every item, addressed by its identifier.
	 */
	private static final String sDeleteFileUrl= sDocumentBaseUrl + "DeleteFolder?t=%s&fid=%s&dc=true";

    /**
     * Set by AuthenticateHandler and read when building the login request; copied by syncUser and
     * cleared by reOAuthClient.
     */
    String mAccessToken;
    /**
     * Set by LoginHandler and sent as the t parameter of each document request; null means not
     * signed in, which loadForOperation and needReOAuth test.
     */
    String mRefreshToken;
    /**
     * Identifier of the first organization in the authenticate reply; it is placed in the login
     * request path.
     */
    String mOrganizationIdentifier;

	/**
	 * Fills the first slot of sAccessTokenUrl.
	 */
	private static final String sPrivateAccessKey = "YOUR_KENESTO_PRIVATE_ACCESS_KEY";
	/**
	 * Created on first use by getDateFormatter.
	 */
	private SimpleDateFormat mFormatter;

    public ZWKenestoClient() {
        super();

        setClientType(9);
		setServerUrl(sHostname);
		getRootMeta().setSortMode(5);

		// Maps from item name to the Future of a running download or upload; the cancel methods
		// find and cancel entries by that name.
		mDownloadOperationMap = new WeakHashMap<String, Future<?>>();
		mUploadOperationMap = new WeakHashMap<String, Future<?>>();

		// The empty identifier marks the root: request builders test for it and then add no fid or
		// pid parameter.
		getRootMeta().setIdentifier("");

	}

    @Override
    public void cancelLoadFileForOperation(FileOperation operation) {
        ZWMetaData data = operation.getSourceFile();
        checkFileSyncState(data);
        String path = data.getName();

        // An item whose download already finished or never started has no entry, so nothing is
        // cancelled; cancel(true) may interrupt a running request.
        Future future = mDownloadOperationMap.remove(path);
        if (future != null) {
            future.cancel(true);
        }
    }

    @Override
    public void cancelUploadFileForOperation(FileOperation operation){
        ZWMetaData data = operation.getSourceFile();
        checkFileSyncState(data);
        String path = data.getName();
        // Same lookup against the upload map that UploadFileHandler fills and UploadPutHandler
        // clears.
        Future future = mUploadOperationMap.remove(path);
        if (future != null) {
            future.cancel(true);
        }
    }

    @Override
    public void createFileForOperation(FileOperation operation) {
        // The template number selects a template drawing file whose content is then uploaded as
        // the new item through the normal upload path.
        int path = ((CreateFileOperation)operation).getTemplateName();
        String srcPath = ElreVan_Api_FileManager.getDwtFilePath(path);
        uploadFileForOperationFromPath(operation, srcPath);
    }

    @Override
    public void createFolderForOperation(final FileOperation operation) {
        final ZWMetaData data = operation.getSourceFile();
        String urlPath;
        try {
            // Only the last path component of the item name becomes the folder name; UTF-8 is
            // always available in Java, so this catch does not run in practice.
            urlPath = String.format(sCreateFolderUrl, Uri.encode(mRefreshToken), URLEncoder.encode(ZWString.lastPathComponent(data.getName()), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            operation.onResult(ErrorInfo.fromCode(13));
            return;
        }
        // When the parent is the root, with its empty identifier, the folder is created without
        // pid.
        if (!data.getParent().getIdentifier().equalsIgnoreCase("")) {
            urlPath += "&pid=";
            urlPath += data.getParent().getIdentifier();
        }

        ZWHttpClient.getInstance().get(urlPath, null, null, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                operation.onResult(translateError(throwable));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                if (!isRequestSuccess(jsonObject, operation))
                    return;
                JSONObject responseData = jsonObject.optJSONObject("ResponseData");
                // The server id of the new folder is stored so later listing, upload and delete
                // requests can address it.
                data.setIdentifier(responseData.optString("Id"));
                operation.complete();
            }
        });
    }

    @Override
    public void deleteFileForOperation(final FileOperation operation){
        final ZWMetaData data = operation.getSourceFile();
		String urlPath = String.format(sDeleteFileUrl, Uri.encode(mRefreshToken), data.getIdentifier());
		ZWHttpClient.getInstance().get(urlPath, null, null, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                operation.onResult(translateError(throwable));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                // Success is decided by the ResponseStatus in the body, not only by the HTTP
                // status.
                if (!isRequestSuccess(jsonObject, operation))
                    return;

                operation.complete();
            }
        });
    }

	@Override
    public boolean isConstServerUrl() {
        return true;
    }

    @Override
    public void loadFileForOperation(FileOperation operation) {
		final ZWMetaData data = operation.getSourceFile();
		// Set before the access-URL request, so the item shows as downloading during both
		// requests.
		data.setSyncState(ZWMetaData.ZWSyncType.SynDownloading);

		String urlPath = String.format(sMetaDownloadUrl, Uri.encode(mRefreshToken), data.getIdentifier());
		ZWHttpClient.getInstance().get(urlPath, null, null, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                operation.onResult(translateError(throwable));
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                if (!isRequestSuccess(jsonObject, operation))
                    return;

                if (operation.isCancelled()) {
                    return;
                }

                // Plain concatenation: the root path and the item name are joined without
                // inserting a separator.
                final String savePath = rootLocalPath() + data.getName();
				JSONObject responseData = jsonObject.optJSONObject("ResponseData");
				String fileUrl = responseData.optString("AccessUrl");
				if (fileUrl != null) {

					// Second request: ZWFileHttpResponseHandler writes the body to savePath, and
					// the returned Future is stored under the item name so
					// cancelLoadFileForOperation can stop it.
					Future future = ZWHttpClient.getInstance().get(fileUrl, null, null, new ZWFileHttpResponseHandler(savePath) {
						@Override
						public void onStart() {
							data.setSyncState(ZWMetaData.ZWSyncType.SynDownloading);
						}

						@Override
						protected void onUpdateProgress(float progress) {
							data.setProgress(progress);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                            // A cancelled operation gets no result from here; the map entry was
                            // already taken out by the cancel path.
                            if (operation.isCancelled()) {
                                return;
                            }

                            mDownloadOperationMap.remove(data.getName());

							// Content length is taken from the saved file rather than from the
							// listing.
							data.setContentLength(FileUtils.fileSizeAtPath(savePath));
                            operation.complete();
						}

						@Override
						public void onFailure(int i, Header[] headers, byte[] binaryData, Throwable error) {
                            if (operation.isCancelled()) {
                                return;
                            }

                            mDownloadOperationMap.remove(data.getName());

                            operation.onResult(ErrorInfo.fromCode(13));
						}
					});
					mDownloadOperationMap.put(data.getName(), future);
				}
			}
		});
	}

    @Override
    public void loadForOperation(FileOperation operation) {
        // Without a refresh token no request is made and the operation fails at once with error
        // code 5.
        if (mRefreshToken == null) {
            operation.onResult(ErrorInfo.fromCode(5));
			return;
		}
        final ZWMetaData data = operation.getSourceFile();

		final String folderId;
		// A file, or an item without an identifier, is listed through its parent folder; a folder
		// with an identifier is listed directly. DocumentListHandler repeats this test to decide
		// how to merge the reply.
		if (data.getIdentifier() == null || !data.isFolder()) {
			folderId = data.getParent().getIdentifier();
		} else {
			folderId = data.getIdentifier();
		}

        // This request only counts documents; DocumentCountHandler uses the count to ask for all
        // of them in one page.
        String urlPath = String.format(sMetaDataCountUrl, Uri.encode(mRefreshToken));
        if (!folderId.equalsIgnoreCase("")) {
            urlPath += "&fid=";
            urlPath += folderId;
        }
        ZWHttpClient.getInstance().get(urlPath, null, null, new DocumentCountHandler(this, operation, folderId, data));
	}

    @Override
    public boolean needReOAuth() {
        // True when a user id is known but the refresh token is missing, as after reOAuthClient.
        return getUserId() != null && mRefreshToken == null;
    }

    @Override
    public void reOAuthClient() {
        // The user id is kept, so needReOAuth turns true until sign-in runs again.
        mAccessToken = null;
        mRefreshToken = null;
    }

    @Override
    public String rootLocalPath() {
        // Built once and cached through setRootPath as the base directory plus a folder named from
        // the user id, e.g. user id 42 gives Kenesto(42) under the base directory.
        if (getRootPath() == null) {
            setRootPath(ZWString.stringByAppendPathComponent(ElreVan_Api_FileManager.getBaseDirectory(),
                    String.format("Kenesto(%s)",getUserId())));
        }
        return getRootPath();
    }

    @Override
    public void saveForOperation(FileOperation operation) {
        // Saving the account means signing in: the credentials are URI-encoded into the
        // authenticate request, and AuthenticateHandler then LoginHandler complete the operation.
        String url = String.format(sAccessTokenUrl, sPrivateAccessKey, Uri.encode(getUserName()), Uri.encode(getUserPassword()));
        ZWHttpClient.getInstance().get(url, null, null, new AuthenticateHandler(this, operation));
    }

	@Override
	public void syncUser(ZWBasicAuthClient authClient) {
		super.syncUser(authClient);
		// Requires authClient to be a ZWKenestoClient; another type throws ClassCastException
		// here, after super.syncUser has already run.
		ZWKenestoClient kenestoClient = (ZWKenestoClient)authClient;
		setUserId(authClient.getUserId());
		mRefreshToken = kenestoClient.mRefreshToken;
		mAccessToken = kenestoClient.mAccessToken;
		mOrganizationIdentifier = kenestoClient.mOrganizationIdentifier;
	}

    @Override
    public void uploadFileForOperationFromPath(final FileOperation operation,final String srcPath){
        final ZWMetaData data = operation.getSourceFile();
        // Set before the upload request; UploadPutHandler.onStart sets it again when the PUT
        // begins.
        data.setSyncState(ZWMetaData.ZWSyncType.SynUploading);

        String urlPath;
        try{
            urlPath = String.format(sUploadFileUrl, Uri.encode(mRefreshToken), URLEncoder.encode(ZWString.lastPathComponent(data.getName()), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            operation.onResult(ErrorInfo.fromCode(13));
            return;
        }

        // fid places the file in its parent folder unless the parent is the root.
        if (!data.getParent().getIdentifier().equalsIgnoreCase("")) {
            urlPath += "&fid=";
            urlPath += data.getParent().getIdentifier();
        }
        // An item that already has a server identifier also sends it as bid; an item without one
        // sends no bid.
        if (data.getIdentifier() != null) {
            urlPath += "&bid=";
            urlPath += data.getIdentifier();
        }

        ZWHttpClient.getInstance().get(urlPath, null, null, new UploadFileHandler(this, operation, data, srcPath));
    }

    private SimpleDateFormat getDateFormatter() {
        if (mFormatter == null) {
            // US locale keeps parsing independent of the device locale; the literal Z is matched
            // as text, so the UTC zone is set explicitly.
            mFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            mFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return mFormatter;
    }

	/**
	 * Builds a container metadata copying date, type, content type, length and identifier from
	 * parentData, then adds one child per usable DocumentsList entry, named under parentData's
	 * name. A missing or empty list returns the container with no children, which
	 * DocumentListHandler turns into error code 8 in its file case.
	 */
	final ZWMetaData getMetaFromJsonObject(JSONObject jsonObject, ZWMetaData parentData) {
		ZWMetaData metaData = new ZWMetaData();
		metaData.setChildren(new ArrayList<ZWMetaData>());
		metaData.setModifyDate(parentData.getModifyDate());
		metaData.setType(parentData.getType());
		metaData.setContentType(parentData.getContentType());
		metaData.setContentLength(parentData.getContentLength());
		metaData.setIdentifier(parentData.getIdentifier());

		JSONArray docArray = jsonObject.optJSONArray("DocumentsList");
		if (docArray == null || docArray.length() == 0) {
			return metaData;
		}

		int index = 0;
		while (index < docArray.length()) {
			// Entries rejected by getMetaFromItemJsonObject come back null and are skipped, so the
			// child count can be below the list length.
			ZWMetaData itemData = getMetaFromItemJsonObject(docArray.optJSONObject(index), parentData.getName());
			if (itemData != null) {
				metaData.getChildren().add(itemData);
			}
			index += 1;
		}

		return metaData;
	}

	private ZWMetaData getMetaFromItemJsonObject(JSONObject jsonObject, String parentPath) {
		// Folders are recognized by FamilyCode FOLDER; files get the extension appended, e.g. Name
		// plan with FileExtension .dwg gives plan.dwg.
		boolean isFolder = jsonObject.optString("FamilyCode", "").equals("FOLDER");
		String fileName = jsonObject.optString("Name", "");
		if (!isFolder) {
			fileName += jsonObject.optString("FileExtension", "");
		}
		// Names that are not a single path component are left out of the listing
		if (!isSinglePathComponent(fileName)) {
			return null;
		}
		// Unsupported file formats are left out of the listing
		if (!isFolder && !ElreVan_Api_FileTypeManager.isSupportFileFormat(fileName)) {
			return null;
		}
		ZWMetaData metaData = new ZWMetaData();
		metaData.setType(isFolder ? "Folder" : null);
		metaData.setName(ZWString.stringByAppendPathComponent(parentPath, fileName));
		// A missing or unparsable date falls back to the current time instead of leaving the date
		// unset.
		String dateString = jsonObject.optString(("ModificationDate"));

		if (dateString != null && !dateString.isEmpty()) {
			try {
				Date date = getDateFormatter().parse(dateString);
				metaData.setModifyDate(date.getTime());
			} catch (ParseException e) {
				metaData.setModifyDate(System.currentTimeMillis());
			}
		} else {
			metaData.setModifyDate(System.currentTimeMillis());
		}
		// Files use their name's extension as content type; folders get none.
		metaData.setContentType(isFolder ? null : ZWString.pathExtension(fileName));
		// The size comes from fileSize and is 0 when the key is absent.
		metaData.setContentLength(jsonObject.optLong("fileSize", 0));
		metaData.setIdentifier(jsonObject.optString("Id"));
		return metaData;
	}

	private static boolean isSinglePathComponent(String name) {
		// Rejects names containing a slash or NUL and the names . and ..; e.g. a/b and .. are
		// dropped, plan.dwg passes.
		return name.indexOf('/') < 0 && name.indexOf('\0') < 0
				&& !name.equals(".") && !name.equals("..");
	}

	final boolean isRequestSuccess(JSONObject jsonObject, FileOperation operation) {
		// A reply without ResponseStatus counts as success; only FAILED, in any letter case,
		// fails. An ErrorMessage containing ACCESS_DENIED maps to error code 5, anything else to
		// 13; the result is already delivered when false is returned, so callers just return.
		final String responseStatus = jsonObject.optString("ResponseStatus", "OK");
		if (responseStatus.equalsIgnoreCase("FAILED")) {
			final String errorMsg = jsonObject.optString("ErrorMessage", "");
			if (errorMsg.contains("ACCESS_DENIED")) {
				operation.onResult(ErrorInfo.fromCode(5));
			} else {
				operation.onResult(ErrorInfo.fromCode(13));
			}
			return false;
		}
		return true;
    }

    // Rebuilds the state that is not serialized
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
		// Must run before the steps below, which repeat the constructor's setup of the sort mode,
		// the transfer maps and the empty root identifier.
		stream.defaultReadObject();
		getRootMeta().setSortMode(5);
		mDownloadOperationMap = new WeakHashMap<String, Future<?>>();
		mUploadOperationMap = new WeakHashMap<String, Future<?>>();

		getRootMeta().setIdentifier("");
    }

	final ErrorInfo translateError(Throwable throwable) {
		// HTTP statuses: 400 and 401 give code 5, 403 gives 6, 404 gives 8, 500 to 599 give 14,
		// above 599 gives 13; others, e.g. 409, break out to the final 13. This branch precedes
		// the IOException test because HttpResponseException is an IOException in HttpClient.
		if (throwable instanceof HttpResponseException) {
			final HttpResponseException exception = (HttpResponseException) throwable;
			switch (exception.getStatusCode()) {
				case HttpStatus.SC_BAD_REQUEST:
				case HttpStatus.SC_UNAUTHORIZED:
					return ErrorInfo.fromCode(5);
				case HttpStatus.SC_FORBIDDEN:
					return ErrorInfo.fromCode(6);
				case HttpStatus.SC_NOT_FOUND:
					return ErrorInfo.fromCode(8);
				default:
					if (exception.getStatusCode() >= HttpStatus.SC_INTERNAL_SERVER_ERROR && exception.getStatusCode() <= 599) {
						return ErrorInfo.fromCode(14);
					} else if (exception.getStatusCode() > 599) {
						return ErrorInfo.fromCode(13);
					}
					break;
			}
		} else if (throwable instanceof SocketTimeoutException) {
			// SocketTimeoutException is itself an IOException, which is why this test comes before
			// the general IOException branch.
			return ErrorInfo.fromCode(1);
		} else if (throwable instanceof IOException) {
			// A connect failure caused by a connection timeout counts as a timeout like a socket
			// timeout; other I/O errors give 13.
			if (throwable instanceof ConnectException && throwable.getCause() instanceof ConnectTimeoutException) {
				return ErrorInfo.fromCode(1);
			}
			return ErrorInfo.fromCode(13);
		}
		return ErrorInfo.fromCode(13);
	}

}
