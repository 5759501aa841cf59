package com.BraroTra.ZWCAD.Client.Operation;

import com.BraroTra.ZWCAD.Utilities.ZWError;

public class ZWFileUploadOperation extends ZWNetOperation {
    private String mLocalFilePath;

    @Override
    public void excute(OperationCallback callback) {
        super.excute(callback);
        getSrcClient().uploadFileForOperationFromPath(this, mLocalFilePath);
    }

    @Override
    public void cancel() {
        super.cancel();
        // Cancelling and failing both recheck the meta's sync state after the transfer stops.
        getSrcClient().cancelUploadFileForOperation(this);
        getSrcClient().checkFileSyncState(getSrcMeta());
    }

    @Override
    public void failed(ZWError error) {
        getSrcClient().checkFileSyncState(getSrcMeta());
        super.failed(error);
    }

    /**
     * Must be set before excute, which uploads from this path.
     */
    public void setLocalFilePath(String localFilePath) {
        mLocalFilePath = localFilePath;
    }

    public String getLocalFilePath() {
        return mLocalFilePath;
    }

}
