package com.BraroTra.ZWCAD.Client.Operation;

/**
 * Loading is handed to the source client together with this operation.
 */
public class ZWLoadMetaOperation extends ZWNetOperation {

    @Override
    public void excute(OperationCallback callback) {
        super.excute(callback);
        getSrcClient().loadForOperation(this);
    }

}
