/*
 * Downloads a response body into a temporary file, then moves it onto the destination path given
 * to the constructor. sendResponseMessage runs on the request thread and sends progress fractions
 * as UPDATE_PROGRESS_MESSAGE messages, at most about every 500 ms. handleMessage turns those
 * messages into onUpdateProgress calls and passes every other message to the parent handler. If
 * setRequest was called and the thread is interrupted mid-read, the request is aborted and the
 * partial file deleted.
 */
package com.loopj.android.http;

import android.os.Message;
import app.file.FileUtils;

import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpResponseException;
import cz.msebera.android.httpclient.StatusLine;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public abstract class ZWFileHttpResponseHandler extends AsyncHttpResponseHandler {

	protected static final int UPDATE_PROGRESS_MESSAGE = 4;

	private WeakReference<HttpUriRequest> mRequest;

	private String mDownloadDestinationPath;
	
	public ZWFileHttpResponseHandler(String path) {
		mDownloadDestinationPath = path;
	}

	/**
	 * A negative entity length means the length is unknown, so the header fallback is used. That
	 * fallback returns -1 unless a subclass overrides it, and with -1 no fractional progress is
	 * ever sent.
	 */
	private long getContentLength(HttpResponse response) {
		HttpEntity entity = response.getEntity();
		long contentLength = entity.getContentLength();
		if (contentLength >= 0) {
			return contentLength;
		} else {
			return getContentLengthFromHeader(response);
		}
	}

	public long getContentLengthFromHeader(HttpResponse response) {
		return -1;
	}

	private void handleUpdateProgressMessage(float progress) {
		onUpdateProgress(progress);
	}

	@Override
	protected void handleMessage(Message msg) {
		// Let parent class take care of common cases
		if (msg.what == UPDATE_PROGRESS_MESSAGE) {
			handleUpdateProgressMessage((Float) msg.obj);
		}
		else {
			super.handleMessage(msg);
		}
	}

	protected abstract void onUpdateProgress(float progress);

	@Override
	public void sendResponseMessage(HttpResponse response) {

		StatusLine status = response.getStatusLine();
		Header[] contentTypeHeaders = response.getHeaders("Content-Type");
		// Zero or several Content-Type headers fail the download before the body is read or any
		// file is created.
		if (contentTypeHeaders.length != 1) {
			// malformed/ambiguous HTTP Header, ABORT!
			sendFailureMessage(status.getStatusCode(), response.getAllHeaders(), "None, or more than one, Content-Type Header found!".getBytes(), new Throwable());
			return;
		}

		HttpEntity entity = response.getEntity();
		long expectedLength = getContentLength(response);
		InputStream inputStream = null;
		File localFile = null;
		FileOutputStream os = null;
		try {
			inputStream = entity.getContent();
			// Java's createTempFile adds the default ".tmp" suffix here, and the file is written
			// next to the app's base directory rather than at the destination.
			localFile = File.createTempFile("ZWT", null, new File(ElreVan_Api_FileManager.getBaseDirectory()));
			os = new FileOutputStream(localFile);

			byte[] buffer = new byte[1024];
			int read;
			long transferred = 0;
			long prevSent = System.currentTimeMillis();

			while ((read = inputStream.read(buffer)) != -1)
			{
				transferred += read;
				os.write(buffer, 0, read);

				long now = System.currentTimeMillis();
				// The first report can only come after 500 ms of reading. For example, 250,000 of
				// 1,000,000 expected bytes sends 0.25.
				if (now - prevSent > 500)		//each 500ms
				{
					if (expectedLength > 0) {
						sendProgressUpdateMessage((float)transferred/(float)expectedLength);	
					}
					prevSent = now;
				}

				// The completion value 1.0 is sent as soon as the byte count reaches the expected
				// length, independent of the 500 ms throttle. An unknown length of -1 never
				// matches.
				if (transferred == expectedLength) {
					sendProgressUpdateMessage(1.0f);
				}

				// Interruption is honoured only when a request was registered and is still
				// reachable. The reference is cleared after the abort.
				if (Thread.currentThread().isInterrupted() && mRequest != null && mRequest.get() != null)
				{
					os.close();

					mRequest.get().abort();

					discardDownload(inputStream, os, localFile);
					mRequest = null;

					return;
				}
			}

			// Both streams are closed before the status check and the rename, so the file is fully
			// flushed before it is moved.
			inputStream.close();
			os.close();

			// An error answer is no file: the local copy stays as it was, and the status goes to the
			// failure as an HttpResponseException.
			if (status.getStatusCode() >= 300) {
				localFile.delete();
				sendFailureMessage(status.getStatusCode(), response.getAllHeaders(), status.getReasonPhrase().getBytes(), new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()));
				return;
			}

			// An existing destination is deleted first so the rename can put the new file in its
			// place.
			File destFile = new File(mDownloadDestinationPath);
			if (destFile.exists())
				destFile.delete();
			
			// A failed rename becomes an IOException, so the catch below deletes the temporary
			// file and reports failure.
			if (!localFile.renameTo(destFile))
				throw new IOException("Could not move downloaded file to " + mDownloadDestinationPath);
		} catch (IllegalStateException e) {
			discardDownload(inputStream, os, localFile);
			sendFailureMessage(status.getStatusCode(), response.getAllHeaders(), status.getReasonPhrase().getBytes(), e);
			return;
		} catch (IOException e) {
			discardDownload(inputStream, os, localFile);
			sendFailureMessage(status.getStatusCode(), response.getAllHeaders(), status.getReasonPhrase().getBytes(), e);
			return;
		}

		sendSuccessMessage(status.getStatusCode(), response.getAllHeaders(), status.getReasonPhrase().getBytes());
	}

	/**
	 * Progress is boxed as a Float, which handleMessage casts back.
	 */
	private void sendProgressUpdateMessage(float progress) {
		sendMessage(obtainMessage(UPDATE_PROGRESS_MESSAGE,
				new Float(progress)));
	}

	/**
	 * Held weakly, so this handler does not keep the request reachable.
	 */
	public void setRequest(HttpUriRequest request) {
		mRequest = new WeakReference<>(request);
	}

	private static void discardDownload(InputStream inputStream, FileOutputStream os, File localFile) {
		FileUtils.closeQuietly(os);
		FileUtils.closeQuietly(inputStream);
		if (localFile != null) localFile.delete();
	}

}
