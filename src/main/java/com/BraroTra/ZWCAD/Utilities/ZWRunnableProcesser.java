/*
 * Holds Runnables until an Activity is attached. postRunnable hands a task to the activity's UI
 * thread when one is set and queues it otherwise; setActivity with a non-null activity runs the
 * queue in posting order and empties it.
 */
package com.BraroTra.ZWCAD.Utilities;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;

public class ZWRunnableProcesser {
    private Activity mActivity;  
    private ArrayList<Runnable> mList;  

    /**
     * Static, so one lock guards the activity field of every instance.
     */
    private static Object mActivitySyncObject = new Object();

    public ZWRunnableProcesser() {  
        mList = new ArrayList<Runnable>();  
    }  
   
    public void setActivity(Activity activity) {
        synchronized (mActivitySyncObject) {
            mActivity = activity;
            if (null != mActivity && mList.size() > 0) {
                synchronized (mList) {
                    for (Iterator<Runnable> iterator = mList.iterator(); iterator.hasNext();) {
                        Runnable runnable = iterator.next();
                        // Queued tasks run directly on the thread calling setActivity, not through
                        // runOnUiThread, while both locks are held.
                        runnable.run();
                    }
                    mList.clear();
                }
            }
        }
    }

    public Activity getActivity(){
        synchronized (mActivitySyncObject) {
            return mActivity;
        }
    }

    public void postRunnable(Runnable runnable) {
        synchronized (runnable) {
            synchronized (mActivitySyncObject) {
                if (null == mActivity) {
                    synchronized (mList) {
                        mList.add(runnable);
                    }
                } else {
                    mActivity.runOnUiThread(runnable);
                }
            }
        }
    }

    /**
     * Drops queued tasks that have not run; tasks already handed to the activity are unaffected.
     */
    public void clearRunnable() {
    	synchronized(mActivitySyncObject) {
    		if (mList != null) {
    			mList.clear();
    		}
    	}
    }
}
