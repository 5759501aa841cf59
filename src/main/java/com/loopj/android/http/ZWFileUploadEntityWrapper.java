/*
 * Wraps an outgoing HTTP entity so the bytes it writes are counted and reported as upload progress
 * to an UploadProgressListener. writeTo inserts a CountingOutputStream between the wrapped entity
 * and the connection. That stream sends a fraction of the entity's content length at most about
 * every 500 ms. Messages go through an UploadHandler on the constructing thread's Looper when that
 * thread has one, and otherwise reach the listener directly on the writing thread. If setRequest
 * was called, interrupting the writing thread aborts that request.
 */
package com.loopj.android.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.entity.HttpEntityWrapper;
import cz.msebera.android.httpclient.entity.InputStreamEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

public class ZWFileUploadEntityWrapper extends HttpEntityWrapper {
	
    private WeakReference<HttpUriRequest> mRequest;

    protected static final int UPDATE_PROGRESS_MESSAGE = 1;
    private Handler mHandler;
    private final UploadProgressListener mListener;
    
    /**
     * The entity is built with the file's length and chunking turned off, so the body size is
     * known up front. A missing file's FileNotFoundException reaches the caller unchanged.
     */
    public static HttpEntity newFileEntity(String originFileName) throws FileNotFoundException {
    	File file = new File(originFileName);
    	InputStreamEntity fileEntity;
    	FileInputStream inputStream;

    	try {
    		inputStream = new FileInputStream(file);
    	}
    	catch (FileNotFoundException e) {
    		throw e;
    	}

    	fileEntity = new InputStreamEntity(inputStream, file.length());
    	fileEntity.setChunked(false);

    	return fileEntity;
    }

    /**
     * Counts bytes on their way to the real output stream. It checks the clock and the thread's
     * interrupt flag after each write.
     */
    private class CountingOutputStream extends FilterOutputStream {

        private long mTotalWriteBytes;
        private long mLastUpdate;
        private long mIntervalMs;
        private long mTotalSize;
        
        public CountingOutputStream(final OutputStream out, long totalSize) {
            super(out);
            // Starting at 0 makes the first write always report, because the current time minus 0
            // exceeds 500 ms.
            mLastUpdate = 0;
            mTotalWriteBytes = 0;
            mIntervalMs = 500;	//1/2 sec
            mTotalSize = totalSize;
        }

        @Override
        public void write(byte[] buffer, int offset, int length) throws IOException {	
        	// Writes the whole range straight to the wrapped stream. FilterOutputStream's default
        	// range write would call write(int) for each byte, which would count every byte twice.
        	out.write(buffer, offset, length);
            mTotalWriteBytes += length;
            long now = System.currentTimeMillis();
            if (now - mLastUpdate > mIntervalMs)
            {
            	mLastUpdate = now;
                // The divisor is the wrapped entity's content length. For example, 750,000 written
                // of 3,000,000 gives 0.25.
                sendProgressUpdateMessage((float)mTotalWriteBytes/(float)mTotalSize);
            }
            // The request is aborted once, then the reference is dropped so later writes do not
            // abort it again.
            if (Thread.currentThread().isInterrupted() && mRequest != null && mRequest.get() != null) {
                mRequest.get().abort();
                mRequest = null; 
            }
        }

        @Override
        public void write(int oneByte) throws IOException {
        	// FilterOutputStream passes the single byte to the wrapped stream.
        	super.write(oneByte);
            mTotalWriteBytes++;
            long now = System.currentTimeMillis();
            if (now - mLastUpdate > mIntervalMs)
            {
            	mLastUpdate = now;
            	sendProgressUpdateMessage((float)mTotalWriteBytes/(float)mTotalSize);
            }
            if (Thread.currentThread().isInterrupted() && mRequest != null && mRequest.get() != null) {
                mRequest.get().abort();
                mRequest = null; 
            }
        }        
    }
    
    public ZWFileUploadEntityWrapper(final HttpEntity wrapped, UploadProgressListener listener) {
        super(wrapped);
        mListener = listener;
        
        // A Handler needs a Looper. Without one, mHandler stays null and progress is delivered on
        // the writing thread.
        if (Looper.myLooper() != null) 
            mHandler = new UploadHandler(this);            
    }
    
    private void handleUpdateProgressMessage(float progress) {
        mListener.onUpdateProgress(progress);
    }
    
    public void setRequest(HttpUriRequest request) {
    	mRequest = new WeakReference<>(request);
    }

    @Override
    public void writeTo(final OutputStream out) throws IOException {		
    	// A new counting stream is made for each writeTo call, so each write starts counting from
    	// zero.
    	CountingOutputStream os = new CountingOutputStream(out, wrappedEntity.getContentLength());
        wrappedEntity.writeTo(os);
    }  
    
    /**
     * Holds the wrapper weakly, so queued messages do not keep it alive; messages arriving after
     * it is collected are dropped.
     */
    static class UploadHandler extends Handler {
    	private final WeakReference<ZWFileUploadEntityWrapper> mUploadHandler; 
    	
        UploadHandler(ZWFileUploadEntityWrapper uploadHandler) { 
            mUploadHandler = new WeakReference<>(uploadHandler);  
        }
        
        @Override
        public void handleMessage(Message msg) { 
        	ZWFileUploadEntityWrapper wrapper = mUploadHandler.get();  
        	if (wrapper != null) {  
        		wrapper.handleMessage(msg);
            }  
        }
    } 
    
    /**
     * Without a handler, a plain Message carries the same what and obj fields for direct dispatch.
     */
    protected Message obtainMessage(int responseMessage, Object response) {
        Message msg;
        if (mHandler != null) {
            msg = mHandler.obtainMessage(responseMessage, response);
        } else {
            msg = new Message();
            msg.what = responseMessage;
            msg.obj = response;
        }
        return msg;
    }
    
    /**
     * With a handler the listener runs later on the Looper thread; without one it runs before this
     * call returns.
     */
    protected void sendMessage(Message msg) {
        if (mHandler != null) {
            mHandler.sendMessage(msg);
        } else {
            handleMessage(msg);
        }
    }
    
    /**
     * Only progress messages are handled, and any other what value is ignored.
     */
    protected void handleMessage(Message msg) {
        if (msg.what == UPDATE_PROGRESS_MESSAGE) {
            handleUpdateProgressMessage((Float) msg.obj);
        }
    }    

    private void sendProgressUpdateMessage(float progress) {
        sendMessage(obtainMessage(UPDATE_PROGRESS_MESSAGE, new Float(progress)));
    }
    
    public interface UploadProgressListener {
        void onUpdateProgress(float progress);
    }  
}
