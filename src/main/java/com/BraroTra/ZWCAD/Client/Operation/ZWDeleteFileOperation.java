package com.BraroTra.ZWCAD.Client.Operation;

/**
 * Deletion is handed to the source client together with this operation.
 */
public class ZWDeleteFileOperation extends ZWNetOperation {
    @Override
    public void excute(OperationCallback callback) {
        super.excute(callback);
        getSrcClient().deleteFileForOperation(this);
    }
}
