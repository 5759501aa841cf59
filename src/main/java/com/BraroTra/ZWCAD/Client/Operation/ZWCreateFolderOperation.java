package com.BraroTra.ZWCAD.Client.Operation;

import com.BraroTra.ZWCAD.Utilities.ZWError;

/**
 * Probes with a metadata load first. A folder is created only when the load fails with error code
 * 8.
 */
public class ZWCreateFolderOperation extends ZWNetOperation {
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
                ZWError error = ZWError.getErrorByType(7);
                ZWCreateFolderOperation.this.failed(error);
            }

            @Override
            public void operationFailed(ZWError error) {
                if (error.getCode() == 8) {
                    getSrcClient().createFolderForOperation(ZWCreateFolderOperation.this);
                } else {
                    ZWCreateFolderOperation.this.failed(error);
                }
            }
        });
    }

    @Override
    public void failed(ZWError error) {
        // A successful probe reports type 6 through this method, so an existing folder ends as
        // success.
        if (error.getCode() == 6) {
            success();
        } else if (error.getCode() == 8) {
            failed(ZWError.getErrorByType(7));
        } else {
            super.failed(error);
        }
    }

}
