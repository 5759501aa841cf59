/*
 * Runs the Android runtime-permission flow. checkPermission calls the callback at once below
 * Android 6.0 or when everything is already granted; otherwise it requests only the missing
 * permissions, through ZWPermissionRequestDialog when a rationale should be shown or straight
 * through the system. The activity must pass its onRequestPermissionsResult on to this class,
 * whose method returns true only when every permission was granted and never calls the callback
 * itself, so the caller continues the work on true.
 */
package com.BraroTra.ZWCAD.Utilities;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.BraroTra.ZWCAD.Fragment.Dialog.ZWPermissionRequestDialog;
import com.ElreVan.Api.Jni.ZWDwgJni;
import com.BraroTra.ZWCAD.R;

import java.util.ArrayList;
import java.util.List;

public class ZWPermissionUtil {
    /**
     * Request codes that onRequestPermissionsResult uses to choose what a denial does; an audio
     * denial has no extra effect.
     */
    public static final int REQUEST_AUDIO	= 105;       //无需理会是否申请成功
    public static final int REQUEST_CAMERA	= 106;
    public static final int REQUEST_STORAGE	= 107;

    /**
     * 检查是否拥有指定的所有权限
     */
    public static void checkPermission(Activity activity, String[] permissions, int requestCode , permissionInterface callback) {
        // Before Android 6.0 permissions are granted at install time, so there is nothing to ask.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {        //6.0才用动态权限
            callback.success();
        } else {
            List<String> deniedPermissions = findDeniedPermissions(activity, permissions);
            if (deniedPermissions != null && deniedPermissions.size() > 0) {
                requestPermissions(activity, deniedPermissions.toArray(new String[deniedPermissions.size()]), requestCode);
            } else {
                callback.success();
            }
        }
    }

    /**
     * 当系统弹出权限申请提示框时，请求结果将回调该方法
     */
    public static boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,Activity activity) {
        if (!verifyPermissions(grantResults)) {		//只要有一项权限没有被允许
            // No permission in the set needs a rationale, as happens after the user chose not to
            // be asked again; the dialog then opens in mode 0 with no permission list.
            if (!shouldShowPermissions(activity, permissions)) {
                ZWPermissionRequestDialog dialog = ZWPermissionRequestDialog.newInstance(0 , requestCode , null);
                dialog.show(activity.getFragmentManager(), null);
            } else {					//拒绝允许该权限
                switch (requestCode) {
                    case ZWPermissionUtil.REQUEST_AUDIO:
                        break;
                    case ZWPermissionUtil.REQUEST_CAMERA:
                        ZWDwgJni.cmdUndo();		//发送取消命令
                        break;
                    // System.exit ends the process, so for storage the toast below is not reached.
                    case ZWPermissionUtil.REQUEST_STORAGE:		//必须要存储权限,只要拒绝一次就直接退出程序
                        activity.finish();
                        System.exit(0);
                        break;
                }
                // Also shown for request codes not listed above.
                Toast.makeText(activity , R.string.AllowPermission , Toast.LENGTH_LONG).show();
            }
            return false;
        } else {              			//已经拥有权限
            return true;
        }
    }

    /**
     * 申请权限
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // A rationale is due for at least one permission, so the dialog opens in mode 1 with the
        // list instead of the system prompt.
        if (shouldShowPermissions(activity, permissions)) {
            ZWPermissionRequestDialog dialog = ZWPermissionRequestDialog.newInstance(1 , requestCode , permissions);
            dialog.show(activity.getFragmentManager(), null);
        }else {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    /**
     * 申请的权限是否允许
     * @param grantResults	授权结果
     * @return boolean 是否允许授权
     */
    public static boolean verifyPermissions(int[] grantResults) {
        // An empty array, which the platform delivers when a request is interrupted, counts as not
        // granted.
        if(grantResults.length >= 1) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;		//全部允许
        }
        return false;
    }

    /**
     * 发现未被允许的权限
     * @param permission 需要申请的权限
     * @return 存储未被允许的权限
     */
    public static List<String> findDeniedPermissions(Activity activity, String... permission) {
        // Never null; empty when everything is granted, which checkPermission treats as success.
        List<String> denyPermissions = new ArrayList<>();
        for (String value : permission) {
            if (ContextCompat.checkSelfPermission(activity,
                    value)!= PackageManager.PERMISSION_GRANTED) {
                denyPermissions.add(value);
            }
        }
        return denyPermissions;
    }

    /**
     * 是否需要弹出对话框
     */
    public static boolean shouldShowPermissions(Activity activity, String... permissions) {
        boolean isShowPermission = false;
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                isShowPermission = true;
                break;
            }
        }
        return isShowPermission;
    }

    /**
     * 是否授权成功回调接口
     */
    public interface permissionInterface {
        void success();
    }
}
