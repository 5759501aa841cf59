/*
 * Implements the file client for Google Drive on top of AppAuth tokens and an asynchronous HTTP
 * client. Each public file operation asks the auth state for fresh tokens and hands one of this
 * package's callback objects the token; that callback sends the Drive request, and its response
 * handler reports to the FileOperation. Those classes share the session, the download and upload
 * maps of in-flight Futures keyed by entry name, and the JSON-to-metadata helpers below. The auth
 * state is transient and is saved as a JSON string by custom serialization; it must be set by
 * openFromActivityForOperation or by deserialization before any token-based operation is called.
 */
package com.BraroTra.ZWCAD.Client.Net.GoogleDrive;

import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileTypeManager;
import com.BraroTra.ZWCAD.Client.ZWOAuthClient;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;

import app.error.ActivityTaskQueue;
import app.error.ErrorInfo;

import app.fileops.CreateFileOperation;
import app.fileops.FileOperation;

import oauth.AppAuthFlow;
import oauth.OAuthCallback;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.WeakHashMap;
import java.util.concurrent.Future;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZWGoogleDriveClient3 extends ZWOAuthClient {
	private static final long serialVersionUID = 1L;

	private static final String sMetaDataUrl = "https://www.googleapis.com/drive/v3/files?q=%s&fields=*&access_token=%s";

	private static final String sInsertUrl = "https://www.googleapis.com/drive/v3/files?access_token=%s";

	private static final String sCreateFolderUrl = "https://www.googleapis.com/drive/v3/files?access_token=%s";

	private static final String sDeleteFileUrl = "https://www.googleapis.com/drive/v3/files/%s?access_token=%s";

	private static final String sDownloadUrl = "https://www.googleapis.com/download/drive/v3/files/%s?alt=media";

	private static final String sUploadUrl = "https://www.googleapis.com/upload/drive/v3/files/%s?access_token=%s&uploadType=media";

	/**
	 * Set from the sign-in result or from the serialized JSON; null means a known user must
	 * authorize again, as needReOAuth reports.
	 */
	private transient AuthState mAuthState;

	//OAuth Provider
	private transient AuthorizationService mService;

	/**
	 * The shared session from GoogleDriveOAuth, used for the HTTP client, the client
	 * authentication, date parsing and error mapping; it is transient, so readObject sets it
	 * again.
	 */
	transient GoogleDriveOAuth mSession;

	/**
	 * The transient fields set in both constructors are also rebuilt in readObject, since
	 * constructors do not run on deserialization.
	 */
	public ZWGoogleDriveClient3(){
		setClientType(2);
		getRootMeta().setSortMode(5);

		mSession = GoogleDriveOAuth.getInstance();
		mDownloadOperationMap = new WeakHashMap<>();
		mUploadOperationMap = new WeakHashMap<>();
	}

	public ZWGoogleDriveClient3(String uid, String name){
		setUserId(uid);
		setDescription(name);

		setClientType(2);
		getRootMeta().setSortMode(5);

		mSession = GoogleDriveOAuth.getInstance();
		mDownloadOperationMap = new WeakHashMap<>();
		mUploadOperationMap = new WeakHashMap<>();
	}
	@Override
	public void cancelLoadFileForOperation(FileOperation fileOperation) {
		ZWMetaData zwMetaData = fileOperation.getSourceFile();
		checkFileSyncState(zwMetaData);

		// The Future stored by the download callback is looked up by the same name key; if no
		// Future is stored, nothing is cancelled, and cancel(true) allows a running transfer to be
		// interrupted.
		Future<?> request = mDownloadOperationMap.remove(zwMetaData.getName());
		if (request != null){
			request.cancel(true);
		}
	}

	@Override
	public void cancelUploadFileForOperation(FileOperation fileOperation) {
		ZWMetaData zwMetaData = fileOperation.getSourceFile();
		checkFileSyncState(zwMetaData);

		Future<?> request = mUploadOperationMap.remove(zwMetaData.getName());
		if (request != null){
			request.cancel(true);
		}
	}

	@Override
	public void createFileForOperation(FileOperation fileOperation) {
		// The cast requires a CreateFileOperation; the new file is made by uploading the template
		// file that its template name resolves to.
		CreateFileOperation operation = (CreateFileOperation) fileOperation;
		String sourceFilePath = ElreVan_Api_FileManager.getDwtFilePath(operation.getTemplateName());

		uploadFileForOperationFromPath(operation, sourceFilePath);
	}

	@Override
	public void createFolderForOperation(FileOperation fileOperation) {
		// performActionWithFreshTokens refreshes the token when needed and then calls the
		// callback's execute with it or with an exception; mAuthState must not be null here.
		mAuthState.performActionWithFreshTokens(mService, mSession.getClientAuthentication(), new CreateFolderAuthCallback(this, fileOperation));
	}

	@Override
	public void deleteFileForOperation(FileOperation fileOperation) {
		mAuthState.performActionWithFreshTokens(mService, mSession.getClientAuthentication(), new DeleteAuthCallback(this, fileOperation));
	}

	@Override
	protected void finalize() {
		// Releases the authorization service if the client is collected without having disposed of
		// it.
		if (mService != null){
			mService.dispose();
			mService = null;
		}
	}

	@Override
	public void loadFileForOperation(FileOperation fileOperation) {
		mAuthState.performActionWithFreshTokens(mService, mSession.getClientAuthentication(), new DownloadAuthCallback(this, fileOperation));
	}

	@Override
	public void loadForOperation(FileOperation fileOperation) {
		mAuthState.performActionWithFreshTokens(mService, mSession.getClientAuthentication(), new LoadAuthCallback(this, fileOperation));
	}

	@Override
	public boolean needReOAuth() {
		// Re-authorization is reported only for a known user (non-null id) whose auth state is
		// missing, for example after reOAuthClient or a failed restore.
		return getUserId() != null && mAuthState == null;
	}

	@Override
	public void openFromActivityForOperation(final FileOperation fileOperation, ActivityTaskQueue owner) {
		// On success the auth state and user id are replaced and the root is given the identifier
		// "root" before completing. If the restored state fails the check, the operation is
		// given the result for error code 13.
		mSession.start(getUserId(), owner, new OAuthCallback() {
			@Override
			public void onError(ErrorInfo info) {
				// error code 2 is handed on as a null result
				if (info.getCode() == 2)
					fileOperation.onResult(null);
				else fileOperation.onResult(info);
			}

			@Override
			public void onSuccess(JSONObject json) {
				try {
					mAuthState = AuthState.jsonDeserialize(json);

					if (mAuthState != null && mAuthState.isAuthorized() && !json.optString("id").isEmpty()) {
						// Refresh is switched off for the newly issued state; readObject does the
						// same for a restored one.
						mAuthState.setNeedsTokenRefresh(false);
						setUserId(json.optString("id"));

						// Any previous service is disposed of before it is replaced.
						if (mService != null) mService.dispose();
						mService = new AuthorizationService(AppAuthFlow.getAppContext(), AppAuthFlow.getConfiguration());
						getRootMeta().setIdentifier("root");
						fileOperation.complete();
					} else {
						fileOperation.onResult(ErrorInfo.fromCode(13));
					}
				} catch (JSONException e) {
					fileOperation.onResult(ErrorInfo.fromCode(13));
				}
			}
		});
	}

	@Override
	public void reOAuthClient() {
		mAuthState = null;
	}

	@Override
	public String rootLocalPath() {
		// The root path is built once from the base directory and the user id (user u1 gives
		// GoogleDrive(u1) under the base directory) and then cached through setRootPath.
		if (getRootPath() == null){
			String rootPath = String.format("GoogleDrive(%s)", getUserId());
			setRootPath(ZWString.stringByAppendPathComponent(ElreVan_Api_FileManager.getBaseDirectory(), rootPath));
		}

		return getRootPath();
	}

	@Override
	public void uploadFileForOperationFromPath(FileOperation fileOperation, String sourceFilePath) {
		mAuthState.performActionWithFreshTokens(mService, mSession.getClientAuthentication(), new UploadAuthCallback(this, fileOperation, sourceFilePath));
	}

    final ZWMetaData getMetaFromItemJsonObject(JSONObject json, String path){
        // Trashed items and files in unsupported formats are skipped by returning null; folders
        // are kept whatever their name.
        boolean trashed = json.optBoolean("trashed", false);
        if (trashed)
            return null;

		boolean isFolder = json.optString("mimeType", "").equals("application/vnd.google-apps.folder");
		String filePath = json.optString("name", "");
		if (!isFolder && !ElreVan_Api_FileTypeManager.isSupportFileFormat(filePath))
			return null;

        ZWMetaData zwMetaData = new ZWMetaData();
		if (isFolder)
			zwMetaData.setType("Folder");
		// The entry's name is the given parent path with the Drive name appended as a path
		// component.
		zwMetaData.setName(ZWString.stringByAppendPathComponent(path, filePath));

		String modifiedTime = json.optString("modifiedTime");
		// A missing modifiedTime becomes an empty string, which fails to parse; in that case, as
		// with any bad date, the modify date is left at its default.
		try {
			zwMetaData.setModifyDate(mSession.getDateFormat().parse(modifiedTime).getTime());
		} catch (ParseException e) {

		}

		// Through the opt getters, a missing extension gives an empty string and a missing size
		// gives 0, as for folders.
		zwMetaData.setContentType(json.optString("fileExtension"));
		zwMetaData.setContentLength(json.optLong("size"));
		zwMetaData.setIdentifier(json.optString("id"));

		return zwMetaData;
	}

	/**
	 * Builds a new node that copies the given entry's fields except its name and fills its
	 * children from the reply's files array, naming each child under fileInfo's name; a missing or
	 * empty array gives a node with no children.
	 */
	final ZWMetaData getMetaFromJsonObject(JSONObject json, ZWMetaData fileInfo) {
		ZWMetaData zwMetaData = new ZWMetaData();
		zwMetaData.setChildren(new ArrayList<ZWMetaData>());
		zwMetaData.setModifyDate(fileInfo.getModifyDate());
		zwMetaData.setType(fileInfo.getType());
		zwMetaData.setContentType(fileInfo.getContentType());
		zwMetaData.setContentLength(fileInfo.getContentLength());
		zwMetaData.setIdentifier(fileInfo.getIdentifier());

		JSONArray files = json.optJSONArray("files");
		if (files != null && files.length() != 0) {
			for (int i = 0; i < files.length(); i++) {
				JSONObject item = files.optJSONObject(i);
				ZWMetaData zwMetaDataChild = getMetaFromItemJsonObject(item, fileInfo.getName());
				if (zwMetaDataChild != null)
					zwMetaData.getChildren().add(zwMetaDataChild);

			}
		}

		return zwMetaData;
	}

	private void readObject(ObjectInputStream s)
			throws IOException, ClassNotFoundException {
		// The default fields must be read before the auth JSON, matching the order writeObject
		// uses.
		s.defaultReadObject();

		String json = (String) s.readObject();

		mAuthState = null;
		// An empty string is what writeObject stores when there was no auth state; that case, or
		// bad JSON, leaves mAuthState null, so needReOAuth reports true for a known user.
		if (json != null && !json.equalsIgnoreCase("")) {
			try {
				mAuthState = AuthState.jsonDeserialize(json);
				mAuthState.setNeedsTokenRefresh(false);
			} catch (JSONException e) {
				mAuthState = null;
			}
		}

		// After a restore the root again gets the identifier root, so listing queries have an
		// identifier for it.
		getRootMeta().setSortMode(5);
		getRootMeta().setIdentifier("root");

		mSession = GoogleDriveOAuth.getInstance();
		mService = new AuthorizationService(AppAuthFlow.getAppContext(), AppAuthFlow.getConfiguration());
		mDownloadOperationMap = new WeakHashMap<>();
		mUploadOperationMap = new WeakHashMap<>();
	}

	private void writeObject(java.io.ObjectOutputStream s) throws IOException {
		s.defaultWriteObject();

		// With no auth state an empty string is written, which readObject reads back as no state.
		String json = "";
		if (mAuthState != null){
			json = mAuthState.jsonSerializeString();
		}

		s.writeObject(json);
	}
}
