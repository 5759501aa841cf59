/*
 * Each item runs as its own DeleteFileOperation with errors hidden. Each result moves the head
 * item out of mMetaList, either into mSuccessedMetas or into mFailCount, and the next item starts
 * after a 100 ms pause on the handler. complete then builds the toast from the counts, deletes the
 * local copies of deleted items and removes them from the source folder's children.
 */
package app.fileops;

import android.os.Handler;

import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;

import app.error.ErrorInfo;
import app.error.ResourceStrings;
import app.error.ToastHelper;

import java.util.ArrayList;

/**
 * Deletes the listed metas one at a time, in order. The run ends in success even when every delete
 * failed; the tip reports the counts unless skipConfirm was set.
 */
public final class DeleteTask extends FileOperation {
    private ArrayList<ZWMetaData> mMetaList;
    private ArrayList<ZWMetaData> mSuccessedMetas = new ArrayList<ZWMetaData>();
    private Handler mHandler;
    private int mFailCount = 0;
    private boolean mSkipConfirm = false;
    public DeleteTask() {
        // The no-argument Handler binds to the constructing thread's looper, so the task must be
        // built on a thread that has one; every later next runs there.
        mHandler = new Handler();
    }

    @Override
    public void start(OperationListener listener) {
        super.start(listener);
        // setItemsToDelete must have been called first.
        next();
    }

    @Override
    public void complete() {
        String tip = "";
        // Example: 3 deleted and 1 failed gives the DeleteTip line, a newline and the FailTip
        // line. With nothing deleted and nothing failed there is no toast.
        if (mSuccessedMetas.size() != 0) {
            tip += String.format(ResourceStrings.getString(R.string.DeleteTip), mSuccessedMetas.size());
        }
        if (mFailCount != 0) {
            if (!tip.isEmpty()) {
                tip += "\n";
            }
            tip += String.format(ResourceStrings.getString(R.string.FailTip), mFailCount);
        }
        if (!tip.isEmpty() && !mSkipConfirm) {
            ToastHelper.showToast(tip);
        }

        // Local cleanup and child removal cover only the items the client reported deleted.
        for (ZWMetaData meta :mSuccessedMetas) {
            getSourceClient().deleteLocalFile(meta);
        }
        if (mSuccessedMetas.size() != 0) {
            getSourceFile().removeChildren(mSuccessedMetas);
        }
        super.complete();
    }

    public void setItemsToDelete(ArrayList<ZWMetaData> metaList) {
        // The list is copied, so later changes to the caller's list do not affect the run; next
        // removes items from this copy.
        mMetaList = new ArrayList<ZWMetaData>();
        for (ZWMetaData meta : metaList) {
            mMetaList.add(meta);
        }
    }

    public void setSourceFiles(ArrayList<ZWMetaData> metaList) {
        setItemsToDelete(metaList);
    }

    /**
     * Leaves out the summary toast, for callers that report the result themselves.
     */
    public void setSkipConfirm(boolean skipConfirm) {
        mSkipConfirm = skipConfirm;
    }

    private void next() {
        // An empty list, including one that is empty at start, goes straight to complete.
        if (mMetaList.size() == 0) {
            complete();
            return;
        }
        DeleteFileOperation operation = new DeleteFileOperation();
        operation.setSourceClient(getSourceClient());
        // Index 0 is always the item in flight, and both callbacks remove it.
        operation.setSourceFile(mMetaList.get(0));
        operation.setShowErrors(false);
        operation.start(new OperationListener() {
            @Override
            public void onSuccess() {
                mSuccessedMetas.add(mMetaList.get(0));
                mMetaList.remove(0);
                performNext();
            }

            @Override
            public void onError(ErrorInfo error) {
                mFailCount += 1;
                mMetaList.remove(0);
                performNext();
            }
        });
    }

    private void performNext() {
        // The next delete starts 100 ms later on mHandler's thread, not inside the client's
        // callback.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                next();
            }
        }, 100);
    }
}
