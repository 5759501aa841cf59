package com.BraroTra.ZWCAD.Client.Operation;

import com.BraroTra.ZWCAD.Utilities.ZWError;

/**
 * Probes the target with a metadata load first. A file is created only when that load fails with
 * error code 8.
 */
public class ZWCreateFileOperation extends ZWNetOperation {
    private int mFileUnit = 1;
    @Override
    public void excute(OperationCallback callback) {
        super.excute(callback);
        ZWLoadMetaOperation operation = new ZWLoadMetaOperation();
        operation.setSrcClient(getSrcClient());
        operation.setSrcMeta(getSrcMeta());
        operation.setShowPromt(false);
        operation.excute(new OperationCallback() {
            @Override
            public void operationSuccess() {
                // The target already resolves, so creation is reported as failed with error type
                // 6.
                ZWError error = ZWError.getErrorByType(6);
                ZWCreateFileOperation.this.failed(error);
            }

            @Override
            public void operationFailed(ZWError error) {
                if (error.getCode() == 8) {
                    getSrcClient().createFileForOperation(ZWCreateFileOperation.this);
                } else {
                    ZWCreateFileOperation.this.failed(error);
                }
            }
        });
    }

    public int getFileUnit() {
        return mFileUnit;
    }

    public void setFileUnit(int fileUnit) {
        mFileUnit = fileUnit;
    }

}
