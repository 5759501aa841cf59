package com.BraroTra.ZWCAD.Client.Operation;

import com.BraroTra.ZWCAD.Activity.ZWDwgViewerActivity;
import com.BraroTra.ZWCAD.Fragment.Dialog.ZWConfirmDoSomethingFragment;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import com.BraroTra.ZWCAD.Utilities.ZWError;
import com.BraroTra.ZWCAD.Utilities.ZWFileManager;
import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.BraroTra.ZWCAD.Utilities.ZWUtility;

import java.util.ArrayList;

/**
 * Downloads a folder's files in queue order. The head of mSyncQueue is the current operation.
 */
public final class ZWFileSyncOpeation extends ZWNetOperation {
    private ArrayList<ZWNetOperation> mSyncQueue;
    private boolean mIsSyncing = false;

    public ZWFileSyncOpeation() {
        mSyncQueue = new ArrayList<ZWNetOperation>();
    }

    @Override
    public void cancel() {
        // With mIsSyncing false, next() will not start another entry.
        mIsSyncing = false;
        if (mSyncQueue.size() > 0) {
            ZWNetOperation operation = mSyncQueue.get(0);
            operation.cancel();
        }
        super.cancel();
    }

    public void prepareFileForSync() {
        String localPath = getSrcClient().rootLocalPath();
        // Rebuilds the queue: local folders are created for subfolders, and downloads are queued
        // for files not yet downloaded or not latest.
        mSyncQueue.clear();

        for (ZWMetaData meta : getSrcMeta().getSubResources()) {
            if (meta.isDirectory()) {
                String folderPath = ZWString.stringByAppendPathComponent(
                        localPath, meta.getPath());
                if (!ZWFileManager.fileExistAtPath(folderPath)) {
                    ZWFileManager.createDirectoryAtPath(folderPath);
                }
            } else {
                if (meta.getSynType() == ZWMetaData.ZWSyncType.SynUndownload
                        || meta.getSynType() == ZWMetaData.ZWSyncType.SynNotLatest) {
                    ZWFileDownloadOperation operation = new ZWFileDownloadOperation();
                    operation.setSrcClient(getSrcClient());
                    operation.setSrcMeta(meta);
                    operation.setShowPromt(false);
                    mSyncQueue.add(operation);
                }
            }
        }
    }

    public void pause() {
        mIsSyncing = false;
        if (mSyncQueue.size() > 0) {
            ZWNetOperation operation = mSyncQueue.get(0);
            // Only a head that is actually downloading is cancelled. It stays in the queue for
            // resume().
            if (operation.getSrcMeta().getSynType() == ZWMetaData.ZWSyncType.SynDownloading) {
                operation.cancel();
            }
        }
    }

    public void resume() {
        mIsSyncing = true;
        if (mSyncQueue.size() > 0) {
            ZWNetOperation operation = mSyncQueue.get(0);
            // A head that is already downloading is left to finish. An empty queue completes at
            // once.
            if (operation.getSrcMeta().getSynType() != ZWMetaData.ZWSyncType.SynDownloading) {
                next();
            }
        } else {
            success();
        }
    }

    /**
     * Moves the file being opened to the front. Any running download of another file is cancelled
     * and stays queued behind it.
     */
    public void openFileWithMeta(ZWMetaData meta) {
        ZWNetOperation curOperation = null;
        if (mSyncQueue.size() > 0) {
            curOperation = mSyncQueue.get(0);
        }
        if (curOperation != null) {
            if (meta == curOperation.getSrcMeta()) {
                if (meta.getSynType() != ZWMetaData.ZWSyncType.SynDownloading) {
                    mIsSyncing = true;
                    next();
                }
                mIsSyncing = false;
                return;
            }
            if (curOperation.getSrcMeta().getSynType() == ZWMetaData.ZWSyncType.SynDownloading) {
                curOperation.cancel();
            }
        }
        if (meta.getSynType() != ZWMetaData.ZWSyncType.SynDownloaded) {
            // On a non-Wi-Fi connection, a not-latest file is left as is unless one of the
            // confirmation flags is set.
            if (ZWUtility.checkNetWorkAvailable()
                    && !ZWUtility.isWifiConnected() && !ZWConfirmDoSomethingFragment.sDoNotRemainAgain
                    && meta.getSynType() == ZWMetaData.ZWSyncType.SynNotLatest
                    && !ZWDwgViewerActivity.sConfirmUpdateNotLatest) {
                mIsSyncing = false;
                return;
            }
            ZWFileDownloadOperation operation = new ZWFileDownloadOperation();
            operation.setSrcClient(getSrcClient());
            operation.setSrcMeta(meta);
            operation.setShowPromt(false);
            // Index 0 makes this download the head, ahead of the cancelled one.
            mSyncQueue.add(0, operation);
            mIsSyncing = true;
            next();
        }
        // mIsSyncing is cleared right after starting. When this download ends, next() drops it but
        // starts no further entry until resume().
        mIsSyncing = false;
    }

    private void next() {
        if (mSyncQueue.size() == 0) {
            success();
        } else {
            if (mIsSyncing) {
                final ZWNetOperation operation = mSyncQueue.get(0);
                ZWMetaData meta = operation.getSrcMeta();
                if (meta.getSynType() != ZWMetaData.ZWSyncType.SynDownloading) {
                    // A head downloaded elsewhere is dropped without running again.
                    if (meta.getSynType() == ZWMetaData.ZWSyncType.SynDownloaded) {
                        if (mSyncQueue.size() > 0) {
                            mSyncQueue.remove(0);
                        }
                        next();
                    } else {
                        // Success and failure both drop the head and continue, so one failed file
                        // does not stop the sync.
                        operation.excute(new OperationCallback() {
                            @Override
                            public void operationSuccess() {
                                if (mSyncQueue.size() > 0) {
                                    mSyncQueue.remove(0);
                                }
                                next();
                            }

                            @Override
                            public void operationFailed(ZWError error) {
                                if (mSyncQueue.size() > 0) {
                                    mSyncQueue.remove(0);
                                }
                                next();
                            }
                        });
                    }
                }
            }
        }
    }
}
