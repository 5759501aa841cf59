/*
 * Runtime permission helper for Android activities. checkPermission narrows the requested
 * permissions to those not yet granted, then either runs the callback at once or passes the
 * missing ones to requestPermissions. requestPermissions chooses between ZWPermissionRequestDialog
 * and the system prompt. The activity forwards the system's answer to onRequestPermissionsResult,
 * which reports whether every permission was granted and, on denial, shows a dialog or a toast
 * depending on rationale state and request code. Nothing here calls the callback after the system
 * prompt returns.
 */
package com.ElreVan.Api.Utilities;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ElreVan.Api.Fragment.Dialog.ZWPermissionRequestDialog;
import com.ElreVan.Api.Jni.ZWDwgJni;
import com.ElreVan.Api.R;

import java.util.ArrayList;
import java.util.List;

public class ZWPermissionUtil {

    /**
     * Request codes passed to requestPermissions and echoed back to onRequestPermissionsResult,
     * where REQUEST_CAMERA and REQUEST_AD get their own handling on denial.
     */
    public static final int REQUEST_AUDIO=105;
    public static final int REQUEST_CAMERA=106;
    public static final int REQUEST_STORAGE=107;
    public static final int REQUEST_CAMERAFORFCODE=108;
    public static final int REQUEST_AD_FIRST=109;
    public static final int REQUEST_AD=110;
    public static final int REQUEST_STORAGE_MANAGE=111;

    public static void checkPermission(Activity activity, @NonNull String[] permissions,int requestCode, ZWPermissionInterface callback) {
        // Before Android M, permissions are granted at install time, so the callback runs
        // immediately without any check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (callback != null) {
                callback.success();
            }
            return;
        }
        List<String> deniedPermissions = findDeniedPermissions(activity, permissions);
        if ((deniedPermissions != null) && (deniedPermissions.size() > 0)) {
            // Only the denied subset is requested, and the callback is skipped on this path.
            requestPermissions(activity, deniedPermissions.toArray(new String[deniedPermissions.size()]), requestCode);
            return;
        }
        if (callback != null) {
            callback.success();
        }
    }

    /**
     * Returns true only if every result is granted, and false when anything was denied or the
     * array is empty, as with a cancelled prompt.
     */
    public static boolean onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults, Activity activity) {
        boolean ret=true;
        if (verifyPermissions(grantResults)) {
            return ret;
        } else {
            ret=false;
            // If no permission still warrants a rationale after denial, which happens when the
            // user chose not to be asked again, ZWPermissionRequestDialog is built with 0 and no
            // permission list.
            if (!shouldShowPermissions(activity, permissions)) {
                ZWPermissionRequestDialog.newInstance(0,requestCode,null).show(activity.getFragmentManager(),null);
            } else{
                // Camera denial calls ZWDwgJni.cmdUndo before the toast, REQUEST_AD returns false
                // with no toast, and other codes only show the toast.
                switch (requestCode){
                    case REQUEST_CAMERA:
                        ZWDwgJni.cmdUndo();
                        break;
                    case REQUEST_AD:
                        return ret;
                }
                Toast.makeText(activity, R.string.AllowPermission,Toast.LENGTH_LONG).show();
            }
            return ret;
        }
    }

    /**
     * Shows the rationale dialog when needed, otherwise requests the permissions directly.
     **/
    public static void requestPermissions(Activity activity,String[] permissions,int requestCode) {
        // If any permission warrants a rationale, the dialog receives the array and request code
        // instead of the system prompt being shown directly.
        if (shouldShowPermissions(activity, permissions)) {
            ZWPermissionRequestDialog.newInstance(1,requestCode,permissions).show(activity.getFragmentManager(),null);
        } else {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    public static boolean verifyPermissions(@NonNull int[] grantResults) {
        // An empty array counts as denial, so a cancelled request never reports success.
        if (grantResults.length < 1) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static List<String> findDeniedPermissions(Activity activity, String... permission) {
        List<String> denyPermissions = new ArrayList<>();
        for (String value : permission) {
            // Keeps the input order, and a duplicate input that is denied appears twice.
            if (ContextCompat.checkSelfPermission(activity, value) != PackageManager.PERMISSION_GRANTED) {
                denyPermissions.add(value);
            }
        }
        return denyPermissions;
    }

    /**
     * Returns true at the first permission needing a rationale, and false for an empty array.
     */
    public static boolean shouldShowPermissions(Activity activity, String... permission) {
        for (String value : permission) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, value)) {
                return true;
            }
        }
        return false;
    }

}
