/*
 * Copies or moves a list of files into one destination folder, one file at a time, and ends by
 * showing a result dialog with the success, skip, cancel and failure counts. next() takes the head
 * of mMetaList, builds its destination meta and runs a ZWMoveOrCopyFileOperation on it. Each
 * outcome removes that head, raises one counter and schedules next() again through performNext().
 * When a sub-operation reports error 6, the run pauses on a conflict, rename or overwrite dialog,
 * and the public conflict methods continue it on the same mOperation with the chosen action. The
 * list, the operation type, the dialog, the progress bar and the destination must be set before
 * excute(), because next() and the refresh methods use them without null checks.
 */
package com.BraroTra.ZWCAD.Client.Operation;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Handler;
import android.widget.ProgressBar;

import com.BraroTra.ZWCAD.Activity.ZWMainActivity;
import com.BraroTra.ZWCAD.Fragment.Dialog.ZWFileConflictFragment;
import com.BraroTra.ZWCAD.Fragment.Dialog.ZWFileListOperationResultFragment;
import com.BraroTra.ZWCAD.Fragment.Dialog.ZWFileOverwriteFragment;
import com.BraroTra.ZWCAD.Fragment.Dialog.ZWRenameFragment;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import com.BraroTra.ZWCAD.Utilities.ZWError;
import com.BraroTra.ZWCAD.Utilities.ZWLocalizationString;
import com.BraroTra.ZWCAD.Utilities.ZWString;

import java.util.ArrayList;

public final class ZWMoveOrCopyFileListOperation extends ZWNetOperation
{
    /**
     * Request codes passed to setTargetFragment for the conflict, rename and overwrite dialogs.
     */
    public static final int FILECONFLICT = 1;
    public static final int FILEOVERWRITE = 3;
    public static final int FILERENAME = 2;

    /**
     * Actions for a destination file that already exists; mFileOperation holds the one chosen
     * last.
     */
    public static final int OVERWRITE = 1;
    public static final int SKIP = 3;
    public static final int RENAME = 2;

    /**
     * YES in mSameOperation makes every later conflict reuse mFileOperation without showing a
     * dialog.
     */
    public static final int YES = 1;
    public static final int NO = 2;

    /**
     * Private copy of the files still to process; index 0 is the file in progress, and it is
     * removed only once that file has been counted.
     */
    private ArrayList<ZWMetaData> mMetaList;
    /**
     * Total taken at setMetaList time and used as the denominator in the dialog title.
     */
    private int mOperationCount = 0;
    private int mSuccessedCount = 0;
    private int mFailedCount = 0;
    private int mSkipedCount = 0;
    private int mCanceledCount = 0;
    /**
     * Starts at -1 so that excute() starts the loop only once; next() raises it before each file,
     * so the first file shows as 1 of N.
     */
    private int mCurrentIndex = -1;
    private ZWMetaData mCurrentSrcMeta;
    private ZWMetaData mCurrentDestMeta;
    private ZWMoveOrCopyFileOperation mOperation;
    private AlertDialog mDialog;
    private ProgressBar mProgressBar;
    private int mOperationType;
    private int mSameOperation = NO;
    private int mFileOperation = OVERWRITE;
    /**
     * A Handler built with no Looper binds to the thread that constructs this object;
     * performNext() posts to it.
     */
    private Handler mHandler = new Handler();
    private Fragment mFragment;
    private boolean mFinish;

    @Override
    public void excute(OperationCallback callback) {
        super.excute(callback);
        mFinish = false;
        // Only the first call starts processing; a later call leaves the running chain alone,
        // since mCurrentIndex is then already 0 or more.
        if (mCurrentIndex < 0) {
            mCurrentIndex++;
            next();
        }
    }

    public void setFragment(Fragment fragment)
    {
        mFragment = fragment;
    }

    private Fragment getFragment()
    {
        return mFragment;
    }

    public boolean isFinish()
    {
        return mFinish;
    }

    @Override
    public void success() {
        mFinish = true;
        // The result dialog is posted through the activity's runnable processor, while
        // super.success() runs at once.
        postRunnable(new Runnable() {
            @Override
            public void run() {
                ZWFileListOperationResultFragment fragment = ZWFileListOperationResultFragment.newInstance(mOperationType, mSuccessedCount, mSkipedCount, mCanceledCount, mFailedCount);
                showFragment(fragment);
            }
        });
        super.success();
    }

    @Override
    public void cancel() {
        super.cancel();

        mOperation.cancel();
        // Everything left, including the file whose sub-operation was just cancelled, counts as
        // cancelled; next() then finds an empty list and calls success(), so the result dialog
        // still appears.
        mCanceledCount += mMetaList.size();
        mMetaList.clear();
        next();
    }

    public void setMetaList(ArrayList<ZWMetaData> metaList) {
        // Copies the entries so that removing processed files does not change the caller's list.
        mMetaList = new ArrayList<>();
        for (ZWMetaData meta : metaList) {
            mMetaList.add(meta);
        }
        mOperationCount = mMetaList.size();
    }

    public void setOperationType(int type)
    {
        mOperationType = type;
    }

    public int getOperationType()
    {
        return mOperationType;
    }

    public void setAlertDialog(AlertDialog dialog)
    {
        mDialog = dialog;
    }

    public void setProgressBar(ProgressBar progressBar)
    {
        mProgressBar = progressBar;
        // Hands the dialog and the new bar to the sub-operation already running so its progress
        // reaches them, then redraws the title and the 0 % message.
        if (mOperation != null) {
            mOperation.setAlertDialog(mDialog);
            mOperation.setProgressBar(progressBar);
        }

        refreshTitle();
        refreshProgress();
    }

    public void selectWhenFileConflict(int sameOperation, int fileOperation) {
        // sameOperation is stored only when it is YES, so once "apply to all" is chosen it holds
        // for the rest of the run; fileOperation replaces the remembered action each time.
        if (sameOperation == YES) {
            mSameOperation = sameOperation;
        }
        mFileOperation = fileOperation;
        operationCurrentMeta();
    }

    public void cancelWhenFileConflict() {
        // The current file and all remaining ones are counted as cancelled, and next() then ends
        // the run.
        mCanceledCount += mMetaList.size();
        mMetaList.clear();
        performNext();
    }

    public void renameTo(String newFileName) {
        // An empty name keeps the existing destination path; otherwise the path is rebuilt from
        // the parent folder, the new name and the content type as extension, and the old
        // identifier is dropped.
        if (!newFileName.isEmpty()) {
            String newFilePath = mCurrentDestMeta.getParentMeta().getPath();
            newFilePath = ZWString.stringByAppendPathComponent(newFilePath, newFileName);
            newFilePath = ZWString.stringByAppendPathExtension(newFilePath, mCurrentDestMeta.getContentType());
            mCurrentDestMeta.setPath(newFilePath);
            mCurrentDestMeta.setIdentifier(null);
        }
        // Runs the same sub-operation again; if it hits error 6 a second time, the overwrite
        // dialog follows instead of another rename prompt.
        renameOrOverwriteCurrentMeta();
    }

    public void cancelRename() {
        ++mSkipedCount;
        mMetaList.remove(0);
        // Switching the remembered action to SKIP means that, under "apply to all", later
        // conflicts are skipped rather than renamed.
        mFileOperation = SKIP;
        performNext();
    }

    public void overwrite() {
        // The overwrite flag makes the sub-operation's existence check go on to the upload instead
        // of failing with error 6 again.
        mOperation.setOverwrite();

        mOperation.excute(new OperationCallback() {
            @Override
            public void operationSuccess() {
                ++mSuccessedCount;
                mMetaList.remove(0);
                performNext();
            }

            @Override
            public void operationFailed(ZWError error) {
                ++mFailedCount;
                mMetaList.remove(0);
                performNext();
            }
        });
    }

    public void cancelOverwrite() {
        ++mCanceledCount;
        mMetaList.remove(0);
        performNext();
    }

    private void next() {
        // The finished sub-operation is dropped; a new one is made for each file.
        if (mOperation != null) {
            mOperation = null;
        }

        // An empty list, whether reached after the last file or after a cancel, ends the run.
        if (mMetaList.size() == 0) {
            success();
        } else {
            mCurrentSrcMeta = mMetaList.get(0);
            ++mCurrentIndex;
            refreshProgress();
            refreshTitle();

            mCurrentDestMeta = new ZWMetaData();
            // The destination path is the destination folder joined with the source's last path
            // component, so the file keeps its name.
            mCurrentDestMeta.setPath(ZWString.stringByAppendPathComponent(getDestMeta().getPath(), ZWString.lastPathComponent(mCurrentSrcMeta.getPath())));
            mCurrentDestMeta.setResourceType(mCurrentSrcMeta.getResourceType());
            mCurrentDestMeta.setContentType(mCurrentSrcMeta.getContentType());
            mCurrentDestMeta.setSynType(ZWMetaData.ZWSyncType.SynNotQuery);
            mCurrentDestMeta.setParentMeta(getDestMeta());
            if (getDestClient().getClientType() == 11)
            {
                mCurrentDestMeta.setMetaDataType(0);
            }

            mOperation = new ZWMoveOrCopyFileOperation();
            mOperation.setSrcClient(getSrcClient());
            mOperation.setSrcMeta(mCurrentSrcMeta);
            mOperation.setDestClient(getDestClient());
            mOperation.setDestMeta(mCurrentDestMeta);
            mOperation.setOperationType(mOperationType);
            mOperation.setAlertDialog(mDialog);
            mOperation.setProgressBar(mProgressBar);
            // The sub-operation shows no prompt of its own; conflicts are handled in this class.
            mOperation.setShowPromt(false);

            mOperation.excute(new OperationCallback() {
                @Override
                public void operationSuccess() {
                    ++mSuccessedCount;
                    mMetaList.remove(0);
                    performNext();
                }

                @Override
                public void operationFailed(ZWError error) {
                    // 6: the destination file already exists
                    if (error.getCode() == 6) {
                        // With "apply to all" set, the remembered action is used; with no target
                        // fragment to receive an answer, the file is skipped; otherwise the
                        // conflict dialog is shown and the run waits for a choice.
                        if (mSameOperation == YES) {
                            operationCurrentMeta();
                        } else if (getFragment() == null) {
                            ++mSkipedCount;
                            mMetaList.remove(0);
                            performNext();
                        } else {
                            postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    ZWFileConflictFragment fragment = ZWFileConflictFragment.newInstance(ZWString.lastPathComponent(mCurrentSrcMeta.getPath()));
                                    fragment.setTargetFragment(getFragment(), FILECONFLICT);
                                    fragment.setCancelable(false);
                                    showFragment(fragment);
                                }
                            });
                        }
                    } else {
                        ++mFailedCount;
                        mMetaList.remove(0);
                        performNext();
                    }
                }

            });
        }
    }

    private void operationCurrentMeta() {
        // Only the three action codes are handled here.
        switch (mFileOperation) {
            case OVERWRITE:
                mOperation.setOverwrite();
                mOperation.excute(new OperationCallback() {
                    @Override
                    public void operationSuccess() {
                        ++mSuccessedCount;
                        mMetaList.remove(0);
                        performNext();
                    }

                    @Override
                    public void operationFailed(ZWError error) {
                        ++mFailedCount;
                        mMetaList.remove(0);
                        performNext();
                    }
                });
                break;
            case RENAME:
                renameCurrentMeta();
                break;
            case SKIP:
                ++mSkipedCount;
                mMetaList.remove(0);
                performNext();
                break;
        }
    }

    private void renameCurrentMeta() {
        // Shows a rename dialog filled with the current destination file name; in this class the
        // run continues only through renameTo() or cancelRename().
        postRunnable(new Runnable() {
            @Override
            public void run() {
                String fileName = ZWString.lastPathComponent(mCurrentDestMeta.getPath());
                ZWRenameFragment fragment = ZWRenameFragment.newInstance(fileName);
                fragment.setTargetFragment(getFragment(), FILERENAME);
                fragment.setCancelable(false);
                showFragment(fragment);
            }
        });
    }

    private void renameOrOverwriteCurrentMeta() {
        mOperation.excute(new OperationCallback() {
            @Override
            public void operationSuccess() {
                ++mSuccessedCount;
                mMetaList.remove(0);
                performNext();
            }

            @Override
            public void operationFailed(ZWError error) {
                if (error.getCode() == 6) {
                    overwriteCurrentMeta();
                } else {
                    ++mFailedCount;
                    mMetaList.remove(0);
                    performNext();
                }
            }
        });
    }

    private void overwriteCurrentMeta() {
        // The run continues only through overwrite() or cancelOverwrite() after this dialog.
        postRunnable(new Runnable() {
            @Override
            public void run() {
                ZWFileOverwriteFragment fragment = new ZWFileOverwriteFragment();
                fragment.setTargetFragment(getFragment(), FILEOVERWRITE);
                fragment.setCancelable(false);
                showFragment(fragment);
            }
        });
    }

    private void refreshProgress()
    {
        // The guard keeps the dialog and bar untouched until the first file starts; "%%" prints a
        // literal percent sign, giving for example "a.dwg(0 %)".
        if (mCurrentIndex >= 0) {
            mProgressBar.setProgress(0);
            String message = String.format("%s(0 %%)", ZWString.lastPathComponent(mCurrentSrcMeta.getPath()));
            mDialog.setMessage(message);
        }
    }

    private void refreshTitle()
    {
        if  (mCurrentIndex >= 0)
        {
            String string;
            if (mOperationType == ZWMoveOrCopyFileOperation.MOVE)
            {
                string = ZWLocalizationString.moving();
            }
            else
            {
                string = ZWLocalizationString.copying();
            }
            // For the second of five files, the localized moving or copying text is followed by
            // "(2/5)".
            String message = String.format("%s(%d/%d)", string, mCurrentIndex, mOperationCount);
            mDialog.setTitle(message);
        }
    }

    private static void postRunnable(Runnable runnable)
    {
        // All dialog work goes through the main activity's static runnable processor.
        ZWMainActivity.sRunnableProcesser.postRunnable(runnable);
    }

    private static void showFragment(DialogFragment fragment)
    {
        FragmentManager fragmentManager = ZWMainActivity.sRunnableProcesser.getActivity().getFragmentManager();
        // Shown on the activity's fragment manager with a null tag.
        fragment.show(fragmentManager, null);
    }

    private void performNext()
    {
        // The next file starts 100 ms later from mHandler, so each finishing callback returns
        // before the next sub-operation begins.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                next();
            }
        }, 100);
    }
}
