/*
 * Runs on the main thread after a target-path check succeeds. It either confirms the path straight
 * away or stores the callback, path and type on the bridge and shows the overwrite dialog, whose
 * answer reaches the bridge's resolveSavePath.
 */
package com.BraroTra.ZWCAD.Utilities;

import android.app.Activity;
import android.app.DialogFragment;

import com.BraroTra.ZWCAD.Fragment.Dialog.ZWFileOverwriteFragment;
import com.ElreVan.Api.Activity.ZWDwgViewerActivity;

class SavePathDialogTask implements Runnable {
    final SavePathCallbackImpl owner;

    SavePathDialogTask(SavePathCallbackImpl owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.showOverwriteDialog) {
            //本地保存路径下已有此文件
            owner.bridge.savePathCallback = owner.callback;
            owner.bridge.savePath = owner.path;
            owner.bridge.savePathType = owner.pathType;
            Activity activity = ZWDwgViewerActivity.activityHolder.getActivity();
            if (activity == null) {
                return;
            }
            DialogFragment fileOverwriteFragment = new ZWFileOverwriteFragment();
            fileOverwriteFragment.setCancelable(false);
            fileOverwriteFragment.show(activity.getFragmentManager(), null);
        } else {
            owner.callback.onConfirm(owner.path, owner.pathType);
        }
    }
}
