/*
 * Moves or copies one file between two clients by chaining sub-operations, held one at a time in
 * mOperation: download the source if it has no local copy, query the destination, upload the
 * source's local file there and, for a move, delete the source. The query fails the whole
 * operation with error 6 when the destination exists, unless setOverwrite() was called, while a
 * query error 8 lets the upload go ahead. On success the local files and the parent metas' child
 * lists are updated to match. While progress is shown, the operation observes both parent metas,
 * folds their sync progress into one bar, and removes itself again in success(), failed() and
 * cancel().
 */
package com.BraroTra.ZWCAD.Client.Operation;

import android.app.AlertDialog;
import android.widget.ProgressBar;

import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import com.BraroTra.ZWCAD.Utilities.ZWError;
import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.BraroTra.ZWCAD.Utilities.ZWUtility;

import java.util.Observable;
import java.util.Observer;

public final class ZWMoveOrCopyFileOperation extends ZWNetOperation implements Observer
{
    /**
     * The step now running, or null between steps; cancel() uses it to stop the current step.
     */
    private ZWNetOperation mOperation;

    public static final int MOVE = 1;
    public static final int COPY = 2;
    private int mOperationType;

    private AlertDialog mDialog;
    private ProgressBar mProgressBar;

    private boolean mOverwrite = false;
    /**
     * Read in excute() and again in each ending method, so disableProgress() must be called before
     * excute() for the observers to be added and removed in pairs.
     */
    private boolean mShowProgress = true;

    @Override
    public void cancel()
    {
        if (mShowProgress) {
            getSrcMeta().getParentMeta().deleteObserver(this);
            getDestMeta().getParentMeta().deleteObserver(this);
        }
        if (mOperation != null) {
            mOperation.cancel();
            mOperation = null;
        }

        super.cancel();
    }

    @Override
    public void success()
    {
        if (mShowProgress) {
            getSrcMeta().getParentMeta().deleteObserver(this);
            getDestMeta().getParentMeta().deleteObserver(this);
        }

        if  (mOperationType == MOVE)
        {
            // The destination's local file is removed before the source's local file is moved or
            // copied into its place.
            getDestClient().deleteLocalFile(getDestMeta());
            boolean success = true;
            // A local move happens only for a source with a local file (SynNone or SynDownloaded);
            // for any other source, success stays true and only the metas are updated.
            if (getSrcMeta().getSynType() == ZWMetaData.ZWSyncType.SynNone || getSrcMeta().getSynType() == ZWMetaData.ZWSyncType.SynDownloaded)
            {
                success = ZWUtility.moveLocalFile(getSrcClient(), getSrcMeta(), getDestClient(), getDestMeta());
            }

            if (success)
            {
                // The bookmark state is read before the source leaves its parent, so that it can
                // be set again on the destination.
                boolean isBookMark = getSrcMeta().isBookmark();
                getSrcMeta().getParentMeta().deleteSubMeta(getSrcMeta());
                getDestMeta().getParentMeta().addSubMeta(getDestMeta());
                if (isBookMark)
                {
                    getDestClient().bookmark(getDestMeta());
                }
            }
        }
        else
        {
            getDestClient().deleteLocalFile(getDestMeta());
            if (getSrcMeta().getSynType() == ZWMetaData.ZWSyncType.SynNone || getSrcMeta().getSynType() == ZWMetaData.ZWSyncType.SynDownloaded)
            {
                ZWUtility.copyLocalFile(getSrcClient(), getSrcMeta(), getDestClient(), getDestMeta());
            }
            // For a copy, the destination is added to its parent whether or not a local copy was
            // made.
            getDestMeta().getParentMeta().addSubMeta(getDestMeta());
        }

        super.success();
    }

    @Override
    public void failed(ZWError error)
    {
        if (mShowProgress) {
            getSrcMeta().getParentMeta().deleteObserver(this);
            getDestMeta().getParentMeta().deleteObserver(this);
        }

        super.failed(error);
    }

    @Override
    public void excute(OperationCallback callback) {
        super.excute(callback);

        if (mShowProgress) {
            getSrcMeta().getParentMeta().addObserver(this);
            getDestMeta().getParentMeta().addObserver(this);
        }

        downloadSrcFile();
    }

    @Override
    public void update(Observable observable, Object data) {
        // The observable is a parent folder meta, and data is the child whose sync progress
        // changed.
        ZWMetaData meta = (ZWMetaData) observable;
        if (data instanceof ZWMetaData)
        {
            ZWMetaData eventMeta = (ZWMetaData) data;
            // Download fills the first half of the progress, upload the second half
            float progress =  eventMeta.getSynProgress() / 2.0F;
            // Both identity checks must match; source events map the download onto 0 to 0.5 and
            // destination events map the upload onto 0.5 to 1, so an upload at 0.6 gives 0.3 + 0.5
            // = 0.8 and the bar shows 80.
            if (eventMeta == getSrcMeta() && meta == getSrcMeta().getParentMeta()) {
                refreshProgress(progress);
            } else if (eventMeta == getDestMeta() && meta == getDestMeta().getParentMeta()) {
                progress = (float) (progress + 0.5);
                refreshProgress(progress);
            }
        }
    }

    public void setOperationType(int type)
    {
        mOperationType = type;
    }

    public void setAlertDialog(AlertDialog dialog)
    {
        mDialog = dialog;
    }

    public void setProgressBar(ProgressBar progressBar)
    {
        mProgressBar = progressBar;
    }

    public void setOverwrite()
    {
        mOverwrite = true;
    }

    public void disableProgress() { mShowProgress = false; }

    private void downloadSrcFile()
    {
        refreshProgress(0);
        // A source that already has a local file skips the download and goes straight to the
        // destination check.
        if (getSrcMeta().getSynType() == ZWMetaData.ZWSyncType.SynDownloaded || getSrcMeta().getSynType() == ZWMetaData.ZWSyncType.SynNone)
        {
            queryFile();
        }
        else
        {
            mOperation = new ZWFileDownloadOperation();
            mOperation.setSrcClient(getSrcClient());
            mOperation.setSrcMeta(getSrcMeta());
            mOperation.setShowPromt(false);

            mOperation.excute(new OperationCallback() {
                @Override
                public void operationSuccess() {
                    mOperation = null;
                    queryFile();
                }

                @Override
                public void operationFailed(ZWError error) {
                    mOperation = null;
                    failed(error);
                }
            });
        }
    }

    private void queryFile()
    {
        // The half-way mark, since the download stage is over at this point.
        refreshProgress((float) 0.5);
        mOperation = new ZWLoadMetaOperation();
        mOperation.setSrcClient(getDestClient());
        mOperation.setSrcMeta(getDestMeta());
        mOperation.setShowPromt(false);

        mOperation.excute(new OperationCallback() {
            @Override
            public void operationSuccess() {
                mOperation = null;
                if (mOverwrite) {
                    operateFile();
                } else {
                    // The destination already exists
                    failed(ZWError.getErrorByType(6));
                }
            }

            @Override
            public void operationFailed(ZWError error) {
                mOperation = null;
                // 8: the destination does not exist yet
                if (error.getCode() == 8) {
                    operateFile();
                } else {
                    failed(error);
                }
            }
        });
    }

    private void operateFile()
    {
        refreshProgress((float) 0.5);
        mOperation = new ZWFileUploadOperation();
        mOperation.setSrcClient(getDestClient());
        mOperation.setSrcMeta(getDestMeta());
        // The upload reads the source's local file, found under the source client's local root by
        // the source path.
        String localPath = ZWString.stringByAppendPathComponent(getSrcClient().rootLocalPath(), getSrcMeta().getPath());
        ((ZWFileUploadOperation) mOperation).setLocalFilePath(localPath);
        mOperation.setShowPromt(false);

        mOperation.excute(new OperationCallback() {
            @Override
            public void operationSuccess() {
                mOperation = null;
                // A copy ends here; a move still deletes the source first, and if that delete
                // fails the operation reports failure even though the upload already succeeded.
                if (mOperationType == COPY)
                {
                    success();
                }
                else
                {
                    deleteFile();
                }
            }

            @Override
            public void operationFailed(ZWError error) {
                mOperation = null;
                failed(error);
            }
        });
    }

    private void deleteFile()
    {
        mOperation = new ZWDeleteFileOperation();
        mOperation.setSrcClient(getSrcClient());
        mOperation.setSrcMeta(getSrcMeta());
        mOperation.setShowPromt(false);

        mOperation.excute(new OperationCallback() {
            @Override
            public void operationSuccess() {
                mOperation = null;
                success();
            }

            @Override
            public void operationFailed(ZWError error) {
                mOperation = null;
                failed(error);
            }
        });
    }

    private void refreshProgress(float progress)
    {
        if (mShowProgress) {
            if (mProgressBar != null) {
                // The bar truncates while the message rounds: 0.555 gives a bar of 55 and a
                // message of "a.dwg(56 %)".
                int progressInt = (int) (progress * 100);
                mProgressBar.setProgress(progressInt);
            }

            if (mDialog != null) {
                float progressInt = progress * 100;
                String message = String.format("%s(%.0f %%)", ZWString.lastPathComponent(getSrcMeta().getPath()), progressInt);
                mDialog.setMessage(message);
            }
        }
    }}
