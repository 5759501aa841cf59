package com.BraroTra.ZWCAD.Client.Operation;

import android.os.Handler;

import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import com.BraroTra.ZWCAD.Utilities.ZWError;
import com.BraroTra.ZWCAD.Utilities.ZWLocalizationString;
import com.BraroTra.ZWCAD.Utilities.ZWMessageToast;

import java.util.ArrayList;

/**
 * Deletes the listed metas one at a time, in order. The run ends in success even when every delete
 * failed; the tip reports the counts.
 */
public final class ZWDeleteFileListOperation extends ZWNetOperation {
    private ArrayList<ZWMetaData> mMetaList;
    private ArrayList<ZWMetaData> mSuccessedMetas = new ArrayList<ZWMetaData>();
    private Handler mHandler;
    private int mFailCount = 0;
    public ZWDeleteFileListOperation() {
        // The Handler binds to the constructing thread's Looper, so this must be built on a thread
        // that has one.
        mHandler = new Handler();
    }

    @Override
    public void excute(OperationCallback callback) {
        super.excute(callback);
        // setMetaList must have been called first.
        next();
    }

    @Override
    public void success() {
        String tip = "";
        if (mSuccessedMetas.size() != 0) {
            tip += String.format(ZWLocalizationString.deletedTip(), mSuccessedMetas.size());
        }
        if (mFailCount != 0) {
            if (!tip.isEmpty()) {
                tip += "\n";
            }
            tip += String.format(ZWLocalizationString.failTip(), mFailCount);
        }
        if (!tip.isEmpty()) {
            ZWMessageToast.showMessage(tip);
        }

        // Local copies and parent entries are removed only for deletes that succeeded.
        for (ZWMetaData meta :mSuccessedMetas) {
            getSrcClient().deleteLocalFile(meta);
        }
        if (mSuccessedMetas.size() != 0) {
            getSrcMeta().deleteSubMetas(mSuccessedMetas);
        }
        super.success();
    }

    public void setMetaList(ArrayList<ZWMetaData> metaList) {
        // The list is copied because next() consumes it from the front, and the caller's list must
        // stay unchanged.
        mMetaList = new ArrayList<ZWMetaData>();
        for (ZWMetaData meta : metaList) {
            mMetaList.add(meta);
        }
    }

    private void next() {
        if (mMetaList.size() == 0) {
            success();
            return;
        }
        ZWDeleteFileOperation operation = new ZWDeleteFileOperation();
        operation.setSrcClient(getSrcClient());
        operation.setSrcMeta(mMetaList.get(0));
        operation.setShowPromt(false);
        operation.excute(new OperationCallback() {
            @Override
            public void operationSuccess() {
                // The head of mMetaList is always the item being deleted.
                mSuccessedMetas.add(mMetaList.get(0));
                mMetaList.remove(0);
                performNext();
            }

            @Override
            public void operationFailed(ZWError error) {
                mFailCount += 1;
                mMetaList.remove(0);
                performNext();
            }
        });
    }

    private void performNext() {
        // Posting with a 100 ms delay starts the next delete from the message loop instead of
        // nesting inside the previous callback.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                next();
            }
        }, 100);
    }
}
