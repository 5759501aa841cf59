package com.BraroTra.ZWCAD.Client.Operation;

import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import com.BraroTra.ZWCAD.Utilities.ZWError;
import com.BraroTra.ZWCAD.Utilities.ZWFileManager;
import com.BraroTra.ZWCAD.Utilities.ZWString;

public class ZWFileDownloadOperation extends ZWNetOperation {

    @Override
    public void excute(OperationCallback callback) {
        super.excute(callback);
        // Any earlier download URL is cleared before a new load starts.
        getSrcMeta().setDownloadUrl(null);
        String localPath = getSrcClient().rootLocalPath();
        // The parent folder is created under both the file root and the thumbnail root before the
        // load.
        localPath = ZWString.stringByAppendPathComponent(localPath,
                getSrcMeta().getParentMeta().getPath());
        if (!ZWFileManager.fileExistAtPath(localPath)) {
            ZWFileManager.createDirectoryAtPath(localPath);
        }
        localPath = getSrcClient().thumbImageRootPath();
        localPath = ZWString.stringByAppendPathComponent(localPath,
                getSrcMeta().getParentMeta().getPath());
        if (!ZWFileManager.fileExistAtPath(localPath)) {
            ZWFileManager.createDirectoryAtPath(localPath);
        }
        getSrcClient().loadFileForOperation(this);
    }

    @Override
    public void cancel() {
        super.cancel();
        getSrcClient().cancelLoadFileForOperation(this);
        getSrcClient().checkFileSyncState(getSrcMeta());
    }

    @Override
    public void success() {
        String localPath = getSrcClient().rootLocalPath();
        localPath = ZWString.stringByAppendPathComponent(localPath,
                getSrcMeta().getPath());
        // The local file is stamped with the meta's modify date.
        ZWFileManager.setModifiedDateForPath(getSrcMeta().getModifyDate(),
                localPath);
        getSrcClient().deleteMetaThumbImage(localPath, getSrcMeta());
        getSrcMeta().setSynType(ZWMetaData.ZWSyncType.SynDownloaded);
        super.success();
    }

    @Override
    public void failed(ZWError error) {
        // The failure is recorded on the meta before callers are notified.
        getSrcMeta().downloadFail(error);
        super.failed(error);
    }

}
