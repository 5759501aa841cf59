/*
 * Connects the app's file browser to a token-signed remote file service over HTTP, to list
 * folders, read file info, create folders, delete entries, and download or upload files. Each
 * operation method first checks whether the access token expires within a minute. If it does, the
 * method refreshes through mSession, stores the new tokens with updateRefreshToken and calls
 * itself again unless the operation was cancelled. Otherwise it builds a parameter list that
 * starts with the token, adds the remote fullpath, signs the list, sends it, and reports back
 * through operation.complete or operation.onResult. Running downloads and uploads are kept as
 * futures keyed by entry name, so the cancel methods can stop them.
 */
package com.BraroTra.ZWCAD.Client.Net.GoKuai;

import android.util.Pair;

import app.error.ActivityTaskQueue;
import app.error.ErrorInfo;
import app.fileops.CreateFileOperation;
import app.fileops.DownloadTask;
import app.fileops.FileOperation;
import app.file.FileUtils;

import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileTypeManager;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Client.ZWOAuthClient;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.loopj.android.http.ZWFileHttpResponseHandler;
import com.loopj.android.http.ZWFileUploadEntityWrapper;
import com.loopj.android.http.ZWHttpClient;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.FileBody;

import session.GoKuaiSession;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.WeakHashMap;
import java.util.concurrent.Future;

import oauth.OAuthCallback;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Client for one signed-in account, serializable along with its token fields; the session and the
 * two future maps are rebuilt on load instead of being serialized.
 */
public class ZWGoKuaiClient extends ZWOAuthClient {

	private static final long serialVersionUID = 1L;

	private static final String sFileListUrl = "https://a.goukuai.cn/1/file/ls";
	private static final String sFileInfoUrl = "https://a.goukuai.cn/1/file/info";
	private static final String sDeleteFileUrl = "https://a.goukuai.cn/1/file/del";
	private static final String sCreateFolderUrl = "https://a.goukuai.cn/1/file/create_folder";
	private static final String mUploadFileServer = "https://a.goukuai.cn/1/file/upload_server";
	/**
	 * Fixed service endpoints; mUploadFileUrl is a format string whose %s takes the server value
	 * returned by the upload_server call, so server S gives S/1/file/upload.
	 */
	private static final String mUploadFileUrl = "%s/1/file/upload";

	/**
	 * Token state written only by updateRefreshToken; mExpiresInDate is an absolute time in epoch
	 * seconds, not milliseconds, and stays 0 until a token is stored, which makes
	 * needRefreshAccessToken return true.
	 */
	private String mAccessToken;
	private long mExpiresInDate;
	private String mRefreshToken;

	/**
	 * Sets up the same state that readObject rebuilds, so the two must stay in step, because
	 * deserialization does not run this constructor.
	 */
	public ZWGoKuaiClient() {
		super();

		this.getRootMeta().setSortMode(5);
		mSession = GoKuaiSession.getInstance();
		mDownloadOperationMap = new WeakHashMap<String, Future<?>>();
		mUploadOperationMap = new WeakHashMap<String, Future<?>>();
	}

	@Override
	public int getDefaultLocation() {
		return R.string.image_goukuai;
	}

	/**
	 * Returns a new list on each call holding only the token pair, so each request can append
	 * fullpath, sign and other pairs without touching another request's list.
	 */
	final ArrayList<Pair<String, String>> getOAuthParameter() {
		ArrayList<Pair<String, String>> parameter = new ArrayList<Pair<String, String>>();
		parameter.add(new Pair<String, String>("token", mAccessToken));
		return parameter;
	}

	/**
	 * Transient, so it is skipped by serialization; readObject fetches the shared instance again.
	 */
	transient GoKuaiSession mSession;

	// Refresh when the token expires within the next minute.
	private boolean needRefreshAccessToken() {
		// With expiry 1,003,600 and now 1,003,550 in seconds, the gap is 50, below 60, so a
		// refresh runs; a gap of exactly 60 does not.
		return (this.mExpiresInDate - System.currentTimeMillis() / 1000 < 60);
	}

	/**
	 * Runs defaultReadObject first to restore the token fields, then repeats the constructor's
	 * setup for the sort mode, the session and both future maps.
	 */
	private void readObject(ObjectInputStream stream) throws IOException,
			ClassNotFoundException {
		stream.defaultReadObject();
		this.getRootMeta().setSortMode(5);
		mSession = GoKuaiSession.getInstance();
		mDownloadOperationMap = new WeakHashMap<String, Future<?>>();
		mUploadOperationMap = new WeakHashMap<String, Future<?>>();
	}

	/**
	 * expires_in is a relative count of seconds; adding the current epoch seconds turns it into
	 * the absolute time that needRefreshAccessToken compares against, so 3600 received at
	 * 1,000,000 gives 1,003,600. A missing expires_in reads as 0, which makes the next call
	 * refresh again.
	 */
	private void updateRefreshToken(final JSONObject jsonObject) {
		this.mAccessToken = jsonObject.optString("access_token");
		this.mExpiresInDate = jsonObject.optLong("expires_in")
				+ System.currentTimeMillis() / 1000;
		this.mRefreshToken = jsonObject.optString("refresh_token");
	}

	/**
	 * Copies each pair into RequestParams in list order, so the request carries the same pairs
	 * that were signed, plus the sign.
	 */
	public RequestParams buildRequestParamsFromList(
			final ArrayList<Pair<String, String>> parameter) {
		Iterator<Pair<String, String>> it = parameter.iterator();
		RequestParams params = new RequestParams();
		while (it.hasNext()) {
			Pair<String, String> pair = it.next();
			params.put(pair.first, pair.second);
		}
		return params;
	}

	// The remote path has no leading slash; folders end with one.
	final void addFullpathToParams(final FileOperation op,
			final ArrayList<Pair<String, String>> parameter) {
		String fullPath = op.getSourceFile().getName();
		// The first character is dropped without a check, so the name must begin with a slash.
		// "/docs/a.dwg" becomes "docs/a.dwg", folder "/docs" becomes "docs/", and the root folder
		// "/" becomes "/".
		fullPath = fullPath.substring(1, fullPath.length());
		fullPath = (op.getSourceFile().isFolder()) ? fullPath + "/" : fullPath;
		parameter.add(new Pair<String, String>("fullpath", fullPath));
	}

	/**
	 * Reads one file's info reply. last_dateline is in seconds and is scaled to milliseconds, and
	 * uri, the same field that loadFileForOperation downloads from, is kept as the version tag.
	 * The name is left unset.
	 */
	private ZWMetaData getFileMetaFromJsonObject(final JSONObject jsonObject) {
		ZWMetaData metaData = new ZWMetaData();

		metaData.setContentType(ZWString.pathExtension(jsonObject
				.optString("filename")));
		metaData.setModifyDate((long) 1000 * jsonObject
				.optLong("last_dateline"));
		metaData.setContentLength(jsonObject.optLong("filesize"));
		metaData.setVersionTag(jsonObject.optString("uri"));
		return metaData;
	}

	/**
	 * Builds a new folder record that copies its date, type, content type and length from
	 * parentMeta and takes its children from the listing array; loadForOperation then passes it to
	 * syncSubMetas together with the source entry.
	 */
	private ZWMetaData getFolderMetaFromJsonObject(
			final JSONArray jsonArray, final ZWMetaData parentMeta) {
		ZWMetaData folderMeta = new ZWMetaData();
		folderMeta.setChildren(new ArrayList<ZWMetaData>());
		folderMeta.setModifyDate(parentMeta.getModifyDate());
		folderMeta.setType(parentMeta.getType());
		folderMeta.setContentType(parentMeta.getContentType());
		folderMeta.setContentLength(parentMeta.getContentLength());

		for (int index = 0; index < jsonArray.length(); index++) {
			JSONObject jsonObject = jsonArray.optJSONObject(index);
			if (jsonObject != null) {
				// Only a dir value of 1 marks a folder; any other value, including a missing key,
				// is treated as a file.
				boolean isFolder = jsonObject.optInt("dir") == 1;
				String fileName = ZWString.lastPathComponent(jsonObject
						.optString("filename"));
				// Entries whose last path component is empty, "." or "..", or still contains a
				// slash or backslash, are skipped, so a child name never steps outside
				// parentMeta's path or nests below it.
				if (fileName == null || fileName.length() == 0
						|| fileName.equals(".") || fileName.equals("..")
						|| fileName.indexOf('/') >= 0 || fileName.indexOf('\\') >= 0) {
					continue;
				}
				// Folders are always kept, while files are kept only in a supported format; a kept
				// child's name is the parent's name with the component appended.
				if (isFolder || ElreVan_Api_FileTypeManager.isSupportFileFormat(fileName)) {
					ZWMetaData metaData = new ZWMetaData();
					metaData.setName(ZWString.stringByAppendPathComponent(
							parentMeta.getName(), fileName));
					if (isFolder)
						metaData.setType("Folder");
					else
						metaData.setContentType(ZWString.pathExtension(fileName));
					metaData.setModifyDate((long) 1000 * jsonObject
							.optLong("last_dateline"));
					metaData.setContentLength(jsonObject
							.optLong("filesize"));
					folderMeta.getChildren().add(metaData);
				}
			}
		}
		return folderMeta;
	}

	@Override
	public void loadForOperation(final FileOperation operation) {
		// Near expiry, the request is put off. The refresh handler stores the new tokens and calls
		// this method again, which then takes the else branch. A cancelled operation is dropped
		// without any result.
		if (this.needRefreshAccessToken()) {
			mSession.refreshAccessToken(this.mRefreshToken,
					new JsonHttpResponseHandler() {
						public void onFailure(final int statusCode,
								final Header[] headers,
								final Throwable throwable,
								final JSONObject jsonObject) {
		        	              operation.onResult(mSession.createError(throwable, jsonObject));
						}

						public void onSuccess(final int statusCode,
								final Header[] headers,
								final JSONObject jsonObject) {
							updateRefreshToken(jsonObject);
							if (!operation.isCancelled())
								loadForOperation(operation);
						}

						@Override
	                  public void onFailure(int statusCode, Header[] headers,
	                          String responseString, Throwable throwable) {
	                      handleStringOnFailure(responseString, throwable, operation, mSession);
	                  }
	              });
	          } else {
	              final ZWMetaData metaData = operation.getSourceFile();
	              ArrayList<Pair<String, String>> parameter = getOAuthParameter();
	              String url = null;
	              if (metaData.isFolder()) {
	                  // Folders are listed through file/ls with start fixed at 0; files go to
	                  // file/info.
	                  parameter.add(new Pair<String, String>("start", Integer.toString(0)));
	                  url = sFileListUrl;
	              } else {
	                  url = sFileInfoUrl;
	              }
	              addFullpathToParams(operation, parameter);
	              // The sign covers every pair added so far, so it is computed only after the
	              // token, start and fullpath are in place.
	              String sign = mSession.generateSign(parameter);
	              parameter.add(new Pair<String, String>("sign", sign));
	              RequestParams params = buildRequestParamsFromList(parameter);
	              mSession.getHttpClient().get(url, params, null,
					new JsonHttpResponseHandler() 
					{
						public void onSuccess(final int statusCode,
								final Header[] headers,
								final JSONObject jsonObject) {
							ZWMetaData localMetaData = null;
							// The reply is parsed according to the type of the source entry and
							// merged into that entry by syncSubMetas before the operation
							// completes.
							if (metaData.isFolder()) {
								localMetaData = getFolderMetaFromJsonObject(
										jsonObject.optJSONArray("list"),
										metaData);
							} else {
								localMetaData = getFileMetaFromJsonObject(jsonObject);
							}
							syncSubMetas(metaData, localMetaData);

							operation.complete();
						}

						public void onFailure(final int statusCode,
								final Header[] headers,
								final Throwable throwable,
								final JSONObject jsonObject) {
		        	                operation.onResult(mSession.createError(throwable, jsonObject));
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							handleStringOnFailure(responseString, throwable, operation,
									mSession);
						}
					});
		}
	}

	@Override
	public void createFolderForOperation(final FileOperation operation) {
		// Follows the same refresh-then-retry pattern as loadForOperation.
		if (this.needRefreshAccessToken()) {
			mSession.refreshAccessToken(this.mRefreshToken, new JsonHttpResponseHandler() 
			{
					public void onFailure(final int statusCode, final Header[] headers, final Throwable throwable, final JSONObject jsonObject) {
	                    operation.onResult(mSession.createError(throwable, jsonObject));
					}

					public void onSuccess(final int statusCode,
							final Header[] headers,
							final JSONObject jsonObject) {
						updateRefreshToken(jsonObject);
						if (!operation.isCancelled()) {
							createFolderForOperation(operation);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						handleStringOnFailure(responseString, throwable, operation, mSession);
					}
				});
		} else {
			ArrayList<Pair<String, String>> parameter = getOAuthParameter();
			addFullpathToParams(operation, parameter);
			String sign = mSession.generateSign(parameter);
			parameter.add(new Pair<String, String>("sign", sign));
			RequestParams params = this.buildRequestParamsFromList(parameter);
			// Posts the signed fullpath to create_folder; since the source is a folder,
			// addFullpathToParams has given the path its trailing slash.
			mSession.getHttpClient().post(sCreateFolderUrl, null, params, null,
		    		new JsonHttpResponseHandler() 
	    		{
	    			public void onSuccess(final int statusCode, final Header[] headers, final JSONObject jsonObject) {
						operation.complete();
					}

					public void onFailure(final int statusCode,final Header[] headers,final Throwable throwable,final JSONObject jsonObject) {
						// Only a failure with no status, no headers and no body can count as
						// success, and only when the error is a SocketTimeoutException whose
						// message matches Read timed out, ignoring case; every other failure goes
						// to onResult.
						if (statusCode == 0 && headers == null && jsonObject == null) {
							// A read timeout without any response counts as success.
							if (throwable instanceof SocketTimeoutException) {
								SocketTimeoutException exception = (SocketTimeoutException) throwable;
								if (exception.getMessage().equalsIgnoreCase(
										"Read timed out")) {
									operation.complete();
									return;
								}
							}
							operation.onResult(mSession.createError(
									throwable, jsonObject));
						} else {
							operation.onResult(mSession.createError(throwable,
									jsonObject));
						}
					}
	    		});
		}
	}

	@Override
	public void deleteFileForOperation(final FileOperation operation) {
		// Deletes the entry at fullpath, with the same refresh-then-retry step first; a folder's
		// path carries the trailing slash.
		if (this.needRefreshAccessToken()) {
			mSession.refreshAccessToken(this.mRefreshToken,
					new JsonHttpResponseHandler() {
						public void onFailure(final int statusCode,
								final Header[] headers,
								final Throwable throwable,
								final JSONObject jsonObject) {
		        	                operation.onResult(mSession.createError(throwable, jsonObject));
						}

						public void onSuccess(final int statusCode,
								final Header[] headers,
								final JSONObject jsonObject) {
							updateRefreshToken(jsonObject);
							if (!operation.isCancelled()) {
								deleteFileForOperation(operation);
							}
						}
					});
		} else {
			ArrayList<Pair<String, String>> parameter = getOAuthParameter();
			addFullpathToParams(operation, parameter);
			String sign = mSession.generateSign(parameter);
			parameter.add(new Pair<String, String>("sign", sign));
			RequestParams params = buildRequestParamsFromList(parameter);
			mSession.getHttpClient().post(sDeleteFileUrl, null, params,
               null, new JsonHttpResponseHandler() {
						public void onSuccess(final int statusCode,
								final Header[] headers,
								final JSONObject jsonObject) {
							operation.complete();
						}

						public void onFailure(final int statusCode,
								final Header[] headers,
								final Throwable throwable,
								final JSONObject jsonObject) {
							// Treated like createFolderForOperation, where a bare read timeout
							// with no response completes the operation.
							if (statusCode == 0 && headers == null
									&& jsonObject == null) {
								// A read timeout without any response counts as success.
								if (throwable instanceof SocketTimeoutException) {
									SocketTimeoutException exception = (SocketTimeoutException) throwable;
									if (exception
											.getMessage()
											.equalsIgnoreCase("Read timed out")) {
										operation.complete();
										return;
									}
								}
								operation.onResult(mSession.createError(throwable,
										jsonObject));
							} else {
								operation.onResult(mSession.createError(throwable,
										jsonObject));
							}
						}
					});
		}
	}

	@Override
	public void loadFileForOperation(final FileOperation operation) {
		// The local target is rootLocalPath plus the entry name. The sync state is set to
		// downloading before any token refresh, so it already shows while the refresh runs.
		final ZWMetaData metaData = operation.getSourceFile();
		final String localPath = this.rootLocalPath() + metaData.getName();
		metaData.setSyncState(ZWMetaData.ZWSyncType.SynDownloading);
		if (this.needRefreshAccessToken()) {
			mSession.refreshAccessToken(this.mRefreshToken,
					new JsonHttpResponseHandler() {
						public void onFailure(final int statusCode,
								final Header[] headers,
								final Throwable throwable,
								final JSONObject jsonObject) {
		        	                operation.onResult(mSession.createError(throwable, jsonObject));
						}

						public void onSuccess(final int statusCode,
								final Header[] headers,
								final JSONObject jsonObject) {
							updateRefreshToken(jsonObject);
							if (!operation.isCancelled()) {
								loadFileForOperation(operation);
							}
						}
					});
		} else {
			ArrayList<Pair<String, String>> parameter = getOAuthParameter();
			addFullpathToParams(operation, parameter);
			String sign = mSession.generateSign(parameter);
			parameter.add(new Pair<String, String>("sign", sign));
			RequestParams params = buildRequestParamsFromList(parameter);
			// The file info holds the download uri of the file.
			mSession.getHttpClient().get(sFileInfoUrl, params,
					null, new JsonHttpResponseHandler() {
						public void onFailure(final int statusCode,
								final Header[] headers,
								final Throwable throwable,
								final JSONObject jsonObject) {
							// A cancelled operation gets no result from the info step.
							if (operation.isCancelled())
								return;
							operation.onResult(mSession.createError(throwable,
									jsonObject));
						}

						public void onSuccess(final int statusCode,
								final Header[] headers,
								final JSONObject jsonObject) {
							// The uri from the info reply is fetched as a second request, and
							// ZWFileHttpResponseHandler writes its body to localPath while
							// progress updates go to the metadata.
							String url = jsonObject.optString("uri");
							Future<?> res = mSession.getHttpClient()
									.get(url,
											null,
											null,
											new ZWFileHttpResponseHandler(
													localPath) {
										public void onSuccess(
												final int statusCode,
												final Header[] headers,
												final byte[] binaryData) {
											// After cancellation neither completion callback
											// reports a result or removes the stored future.
											if (operation.isCancelled())
												return;
											mDownloadOperationMap
													.remove(metaData.getName());
											operation.complete();
										}

										public void onFailure(
												final int statusCode,
												final Header[] headers,
												final byte[] binaryData,
												final Throwable error) {
											if (operation.isCancelled())
												return;
											mDownloadOperationMap
													.remove(metaData.getName());
											// The failure body is decoded as text with the
											// handler's charset, so handleStringOnFailure can
											// build the error from it.
											String content = TextHttpResponseHandler
													.getResponseString(
															binaryData,
															this.getCharset());
		                                handleStringOnFailure(content, error, operation, mSession);
										}

										@Override
										protected void onUpdateProgress(float newProgress) {
											metaData.setProgress(newProgress);
										}

										@Override
										public void onStart() {
											metaData.setSyncState(ZWMetaData.ZWSyncType.SynDownloading);
										}
									});
							// The future is stored under the entry name so
							// cancelLoadFileForOperation can find and cancel it; each completion
							// callback of an uncancelled download removes it again.
							mDownloadOperationMap.put(metaData.getName(),
									res);
						}
					});
		}
	}

	@Override
	public void uploadFileForOperationFromPath(
			final FileOperation operation, final String sourcePath) {
		// localPath is used only to name the uploaded part and, after the follow-up download, to
		// set the local file's modify date; the bytes themselves come from sourcePath.
		final ZWMetaData metaData = operation.getSourceFile();
		final String localPath = this.rootLocalPath() + metaData.getName();
		if (this.needRefreshAccessToken()) {
			mSession.refreshAccessToken(this.mRefreshToken,
					new JsonHttpResponseHandler() {
						public void onFailure(final int statusCode,
								final Header[] headers,
								final Throwable throwable,
								final JSONObject jsonObject) {
		        	                operation.onResult(mSession.createError(throwable, jsonObject));
						}

						public void onSuccess(final int statusCode,
								final Header[] headers,
								final JSONObject jsonObject) {
							updateRefreshToken(jsonObject);
							if (!operation.isCancelled()) {
								uploadFileForOperationFromPath(operation, sourcePath);
							}
						}
					});
			// The return makes the retry inside the refresh handler the only way this call
			// continues.
			return;
		} else {
			ArrayList<Pair<String, String>> parameter = getOAuthParameter();
			addFullpathToParams(operation, parameter);
			String sign = mSession.generateSign(parameter);
			parameter.add(new Pair<String, String>("sign", sign));
			RequestParams params = buildRequestParamsFromList(parameter);
			// First ask for the upload server, then post the file to it.
			mSession.getHttpClient().post(mUploadFileServer, null, params,
					null, new JsonHttpResponseHandler() {
						public void onSuccess(final int statusCode,
								final Header[] headers,
								final JSONObject jsonObject) {
							String url = String.format(mUploadFileUrl,
									jsonObject.optString("server"));
							// A fresh list is signed for the upload request itself. filefield is
							// appended after signing, so it is sent but left out of the signed
							// set, and it names the multipart field file used below.
							ArrayList<Pair<String, String>> parameter = getOAuthParameter();
							addFullpathToParams(operation,
									parameter);
							String sign = mSession.generateSign(parameter);
							parameter.add(new Pair<String, String>("sign",
									sign));
							parameter.add(new Pair<String, String>(
									"filefield", "file"));
							RequestParams param = buildRequestParamsFromList(parameter);
							MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder
									.create();
		                  File originalFile = new File(sourcePath);
		                  new FileBody(originalFile, metaData.getContentType(), ZWString.lastPathComponent(localPath));
		                  // The multipart part is named file, typed with the entry's content type
		                  // and given the last component of the local path as its file name.
		                  multipartEntityBuilder.addBinaryBody("file",
		                      originalFile, ContentType.create(metaData.getContentType()), ZWString.lastPathComponent(localPath));
		                  HttpEntity httpEntity = multipartEntityBuilder.build();
		                  // The wrapper turns bytes sent into progress values on the metadata.
		                  ZWFileUploadEntityWrapper entityWrapper = new ZWFileUploadEntityWrapper(
		                      httpEntity, new ZWFileUploadEntityWrapper.UploadProgressListener() {
		                          @Override
		                          public void onUpdateProgress(
		                              float newProgress) {
		                              metaData.setProgress(newProgress);
		                          }
		                      });
		                  // The signed parameters go in the query string because the request body
		                  // is the multipart entity.
		                  Future<?> res = mSession.getHttpClient()
		                      .post(ZWHttpClient.getUrlWithQueryString(url, param), null,
									entityWrapper, null,
									new JsonHttpResponseHandler() {

										@Override
		                                    public void onSuccess(final int statusCode, final Header[] headers, final JSONObject jsonObject) {
											if (operation.isCancelled())
		                                        return;
		                                    mUploadOperationMap.remove(metaData.getName());
		                                    // Download the uploaded file again to sync the local copy.
		                                    DownloadTask downloadTask = new DownloadTask();
		                                    downloadTask
		                                        .setSourceClient(ZWGoKuaiClient.this);
		                                    downloadTask.setSourceFile(metaData);
		                                    downloadTask
		                                        .setShowErrors(false);
		                                    downloadTask
		                                        .start(new FileOperation.OperationListener() {
	                                            
														public void onError(
		                                                final ErrorInfo error) {
		                                                operation.onResult(error);
		                                            }
		                                            
		                                            public void onSuccess() {
		                                                // The local file gets the modify date now held in
		                                                // the metadata, and the size is read from
		                                                // sourcePath, the file that was sent.
		                                                ElreVan_Api_FileManager
		                                                    .setModifiedDateForPath(
	                                                        metaData
	                                                            .getModifyDate(),
		                                                        localPath);
		                                                metaData
		                                                    .setContentLength(FileUtils
		                                                    .fileSizeAtPath(sourcePath));
		                                                metaData
		                                                    .setSyncState(ZWMetaData.ZWSyncType.SynDownloaded);
		                                                operation
		                                                    .complete();
		                                            }
		                                        });
										}

										@Override
										public void onFailure(int statusCode,
												Header[] headers,
												Throwable throwable,
												JSONObject jsonObject) {
		                                    if (operation.isCancelled()) return;
		                                    mUploadOperationMap
		                                        .remove(metaData.getName());
		                                    operation.onResult(mSession
		                                        .createError(throwable, jsonObject));
										}

										@Override
		                                    public void onStart() {
		                                        // The uploading state is set only once the upload
		                                        // request starts, not during the upload_server step.
		                                        metaData.setSyncState(ZWMetaData.ZWSyncType.SynUploading);
		                                    }
									});
		                  // Stored so cancelUploadFileForOperation can cancel it; after the
		                  // upload's own callbacks run for an uncancelled operation, the entry is
		                  // gone from the map.
		                  mUploadOperationMap.put(metaData.getName(), res);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject jsonObject) {
		                  if (operation.isCancelled()) return;
							// When the upload_server step fails, checkFileSyncState runs on the
							// entry before the error is reported.
							ZWGoKuaiClient.this.checkFileSyncState(metaData);
		                  operation.onResult(mSession.createError(throwable, jsonObject));
						}
					});
		}
	}

	@Override
	public void createFileForOperation(final FileOperation operation) {
		// The cast means the operation must be a CreateFileOperation. The file built from its
		// template is uploaded through the same path as any other upload, so the remote name comes
		// from the operation's source file.
		String tmpPath = ElreVan_Api_FileManager.getDwtFilePath(((CreateFileOperation) operation).getTemplate());
		this.uploadFileForOperationFromPath(operation, tmpPath);
	}

	@Override
	public void openFromActivityForOperation(final FileOperation opt,
			final ActivityTaskQueue taskQueue) {
		
		// Starts the sign-in flow for the current user id. On success the tokens are stored and
		// the returned uuid becomes the user id, which rootLocalPath uses the first time it builds
		// the local folder.
		mSession.start(
				this.getUserId(),
				taskQueue,
				new OAuthCallback() {
					@Override
		            public void onSuccess(final JSONObject jsonObject) {
						updateRefreshToken(jsonObject);
						setUserId(jsonObject.optString("uuid"));
						opt.complete();
		            }
					
					@Override
		            public void onError(ErrorInfo error) {
						// Code 2: the activity was stopped, which is not reported as an error.
						if (error.getCode() == 2) {
							opt.onResult(null);
						} else {
							opt.onResult(error);
						}
					}
				});
	}

	@Override
	public void cancelLoadFileForOperation(FileOperation operation) {
		// checkFileSyncState runs before the future is removed, and cancel(true) lets the running
		// transfer be interrupted. No future is stored until the info reply has arrived, and a
		// missing future is ignored.
		ZWMetaData metaData = operation.getSourceFile();
		this.checkFileSyncState(metaData);
		Future<?> res = mDownloadOperationMap.remove(metaData.getName());
		if (res != null) {
			res.cancel(true);
		}
	}

	@Override
	public void cancelUploadFileForOperation(FileOperation operation) {
		// Same steps as cancelLoadFileForOperation, applied to the upload map.
		ZWMetaData metaData = operation.getSourceFile();
		this.checkFileSyncState(metaData);
		Future<?> res = mUploadOperationMap.remove(metaData.getName());
		if (res != null) {
			res.cancel(true);
		}
	}

	@Override
	public String rootLocalPath() {
		// The root is built once and cached; for example, user id u1 gives GouKuai(u1) under the
		// base directory. A later change of user id does not alter a root that is already cached.
		if (this.getRootPath() == null) {
			String rootPath = String.format("GouKuai(%s)", this.getUserId());
			rootPath = ZWString.stringByAppendPathComponent(
					ElreVan_Api_FileManager.getBaseDirectory(), rootPath);
			this.setRootPath(rootPath);
		}
		return this.getRootPath();
	}
}
