/*
 * Permission-request logic for ZWPermissionRequestActivity. A caller launches that activity with a
 * request code and an IgnoreDenyDialog flag, and the activity routes its lifecycle callbacks to
 * the methods here. The paths that end the flow do so through finishWithResult, with RESULT_OK or
 * RESULT_CANCELED. Codes 10001 to 10003 map to audio, camera and read storage, and other codes are
 * resolved by the application context. On Android R and later, write storage means all-files
 * access granted in a settings screen. A SharedPreferences flag per code records earlier requests
 * and decides between an explanation dialog and the system prompt.
 */
package app.error;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ElreVan.Api.Activity.ZWPermissionRequestActivity;
import com.ElreVan.Api.R;
import com.ElreVan.Api.publicApi.ElreVan_Api_ApplicationContext;
import com.ElreVan.Api.publicApi.ElreVan_Api_DialogUtility;
import com.ElreVan.Api.publicApi.ElreVan_Api_PermissionResultCallback;

public class PermissionHelper {
    /**
     * On R and later this checks all-files access; below that, it checks the
     * WRITE_EXTERNAL_STORAGE grant, which counts as granted below M.
     */
    public static boolean hasStoragePermission(Context context)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager();
        } else {
            return PermissionHelper.isPermissionGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * On success the activity's own launch intent goes back as result data, so the caller receives
     * the extras it sent.
     */
    private static void finishWithResult(Activity activity, boolean succeed) {
        if (succeed) {
            activity.setResult(Activity.RESULT_OK, activity.getIntent());
        } else {
            activity.setResult(Activity.RESULT_CANCELED);
        }
        activity.finish();
    }

    private static String getPermissionName(int permissionRequestCode) {
        switch (permissionRequestCode) {
            case 10001:
                return Manifest.permission.RECORD_AUDIO;
            case 10002:
                return Manifest.permission.CAMERA;
            case 10003:
                return Manifest.permission.READ_EXTERNAL_STORAGE;
            default:
                return ElreVan_Api_ApplicationContext.getInstance().getPermissionFromRequestCode(permissionRequestCode);
        }
    }

    /**
     * Reads the flag stored under "ZWPermission_" plus the code; it is false until
     * markPermissionRequested has run.
     */
    public static boolean wasPermissionRequested(Activity activity, int permissionCode) {
        SharedPreferences preferences = activity.getSharedPreferences("ZWPermission", Context.MODE_PRIVATE);
        if (null != preferences) {
            boolean isRequested = preferences.getBoolean("ZWPermission_" + permissionCode, false);
            return isRequested;
        }
        return false;
    }

    /**
     * Below M, permissions are granted at install time, so this is always true there.
     */
    public static boolean isPermissionGranted(Context context, String permission) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            return true;
        }
        // On R and later, all-files access also counts as holding write storage.
        if (Manifest.permission.WRITE_EXTERNAL_STORAGE == permission
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && Environment.isExternalStorageManager()) {
            return true;
        }
        if (ContextCompat.checkSelfPermission(context, permission)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        return true;
    }

    /**
     * Returns true when the result belongs to the permission flow. Code 1201 proceeds with or
     * abandons the request, 1202 confirms opening the app's settings page, and a result under the
     * write-storage code is the return from the all-files access screen.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == 1201) {
            int permissionRequestCode = activity.getIntent().getIntExtra
                    ("PermissionRequestCode", 0);
            if (resultCode == Activity.RESULT_OK) {
                ElreVan_Api_ApplicationContext.getInstance().ignoreAppLockOnce(activity);
                // The all-files settings screen is started under the permission code itself, so
                // its result later arrives through the write-storage branch below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                        && getPermissionName(permissionRequestCode).equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Intent storageIntent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                    storageIntent.setData(Uri.parse("package:" + activity.getPackageName()));
                    activity.startActivityForResult(storageIntent, permissionRequestCode);
                } else {
                    activity.requestPermissions(new String[]{getPermissionName(permissionRequestCode)},
                            permissionRequestCode);
                }
            } else {
                // Even a cancelled request can be recorded, so later flows can go straight to the
                // system prompt.
                if (ElreVan_Api_ApplicationContext
                        .getInstance().needSetPermissionCalled(permissionRequestCode)) {
                    markPermissionRequested(activity, permissionRequestCode);
                }
                finishWithResult(activity, false);
            }

            return true;
        } else if (requestCode == 1202) {
            if (resultCode == Activity.RESULT_OK) {
                ElreVan_Api_ApplicationContext.getInstance().ignoreAppLockOnce(activity);
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivity(intent);
            }
            // Both outcomes finish as cancelled; changes made in the settings page are not
            // reported from here.
            finishWithResult(activity, false);
            return true;
        }
        // The permission is rechecked on return. If it is still missing, the activity either
        // cancels or shows the dialog again with ignoreDenyDialog true. The method returns true on
        // every version.
        if (getPermissionName(requestCode).equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    finishWithResult(activity, true);
                } else {
                    if (activity.getIntent().getBooleanExtra
                            ("IgnoreDenyDialog", false)) {
                        finishWithResult(activity, false);
                    } else {
                        showPermissionDialog(activity,
                                activity.getIntent().getIntExtra("PermissionRequestCode", 0), true);
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Example: camera (10002), not granted, no rationale and never requested leads to the
     * explanation dialog. After a recorded denial with no rationale, the system prompt is shown
     * directly.
     */
    public static void requestPermissions(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            finishWithResult(activity, true);
            return;
        }
        int permissionCode = activity.getIntent().getIntExtra("PermissionRequestCode", 0);
        // A launch without PermissionRequestCode reads 0 and finishes cancelled.
        if (permissionCode == 0) {
            finishWithResult(activity, false);
            return;
        }

        String permission = getPermissionName(permissionCode);
        // The application context can take over the request. When it does, the callback finishes
        // the activity and nothing below runs.
        if (ElreVan_Api_ApplicationContext.getInstance().requestPermission(activity, permissionCode, permission,
                new ElreVan_Api_PermissionResultCallback() {
                    @Override
                    public void onGranted() {
                        finishWithResult(activity, true);
                    }

                    @Override
                    public void onRejected() {
                        finishWithResult(activity, false);
                    }
                })) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && getPermissionName(permissionCode).
                equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (Environment.isExternalStorageManager()) {
                finishWithResult(activity, true);
            } else {
                showPermissionDialog(activity, permissionCode, false);
            }
            return;
        }

        if (PermissionHelper.isPermissionGranted(activity, permission)) {
            finishWithResult(activity, true);
            return;
        }
        // READ_PHONE_STATE always goes straight to the system prompt, with no dialog.
        if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
            activity.requestPermissions(new String[]{getPermissionName(permissionCode)}, permissionCode);
            return;
        }

        // The explanation dialog comes first when the system offers a rationale or this code was
        // never requested; otherwise the system prompt is shown directly.
        if (PermissionHelper.shouldShowRationale(activity, permission)
                || !PermissionHelper.wasPermissionRequested(activity, permissionCode)) {
            showPermissionDialog(activity, permissionCode, false);
        } else {
            activity.requestPermissions(new String[]{getPermissionName(permissionCode)}, permissionCode);
        }
    }


    public static void onRequestPermissionsResult(Activity activity, int requestCode, String permission,
                                                  int grantResult) {
        // The code is recorded before the outcome is checked, so any answer counts as a prior
        // request.
        markPermissionRequested(activity, requestCode);
        if (grantResult == PackageManager.PERMISSION_GRANTED) {
            finishWithResult(activity, true);
        } else {
            // After a denial, a rationale being available or the caller's IgnoreDenyDialog flag
            // ends the flow. With neither, the dialog is shown with ignoreDenyDialog true.
            if (PermissionHelper.shouldShowRationale(activity, permission) || activity.getIntent().getBooleanExtra("IgnoreDenyDialog", false)) {
                finishWithResult(activity, false);
            } else {
                showPermissionDialog(activity, activity.getIntent().getIntExtra("PermissionRequestCode", 0), true);
            }
        }
    }

    /**
     * requestCode serves both as the extra and as the activity request code, so the caller's
     * onActivityResult sees the same number.
     */
    public static void startPermissionActivity(Activity activity, int requestCode, boolean ignoreDenyDialog) {
        Intent intent = new Intent(activity, ZWPermissionRequestActivity.class);
        intent.putExtra("PermissionRequestCode", requestCode);
        intent.putExtra("IgnoreDenyDialog", ignoreDenyDialog);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startPermissionFragment(Fragment fragment, int requestCode, boolean ignoreDenyDialog) {
        startPermissionFragmentWithExtras(fragment, requestCode, ignoreDenyDialog, null);
    }
    /**
     * extras are copied first, so the two fixed keys override any entries of the same name.
     */
    public static void startPermissionFragmentWithExtras(Fragment fragment, int requestCode
    , boolean ignoreDenyDialog, Bundle extras) {
        Intent intent = new Intent(fragment.getActivity(), ZWPermissionRequestActivity.class);
        if (null != extras)
            intent.putExtras(extras);
        intent.putExtra("PermissionRequestCode", requestCode);
        intent.putExtra("IgnoreDenyDialog", ignoreDenyDialog);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * commit writes synchronously, so the flag is stored before the flow continues.
     */
    public static void markPermissionRequested(Activity activity, int permissionCode) {
        final SharedPreferences mPref = activity.getSharedPreferences
                ("ZWPermission", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPref.edit();
        if (null != editor) {
            editor.putBoolean("ZWPermission_" + permissionCode, true);
            editor.commit();
        }
    }

    public static boolean shouldShowRationale(Activity activity, String permission) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            return true;
        }

        return false;
    }

    /**
     * Picks the reason and name string ids; unknown codes are looked up in the application
     * context. If either id is missing (0), the activity finishes as cancelled instead of showing
     * a dialog.
     */
    private static void showPermissionDialog(Activity activity, int permissionCode
            , boolean ignoreDenyDialog) {
        int popupReasonId = 0, permissionNameId = 0;
        switch (permissionCode) {
            case 10002:
                popupReasonId = R.string.CameraPermissionPromt;
                permissionNameId = R.string.Camera;
                break;
            case 10001:
                popupReasonId = R.string.RecordPermissionPromt;
                permissionNameId = R.string.RecordAudio;
                break;
            case 10003:
                popupReasonId = R.string.PickPhotoPermissionPromt;
                permissionNameId = R.string.StorageSpace;
                break;
            default:
                ElreVan_Api_ApplicationContext.ZWPermissionInfo permissionInfo = new ElreVan_Api_ApplicationContext.ZWPermissionInfo();
                if (ElreVan_Api_ApplicationContext.getInstance().getPermissionInfo(permissionCode, permissionInfo)) {
                    popupReasonId = permissionInfo.mReasonId;
                    permissionNameId = permissionInfo.mPromtStringId;
                }
                break;
        }

        if (0 == popupReasonId || 0 == permissionNameId) {
            finishWithResult(activity, false);
            return;
        }
        Bundle extras = new Bundle();
        extras.putInt("PermissionRequestCode", permissionCode);
        ElreVan_Api_DialogUtility.showPermissionDialg(activity, popupReasonId
                        , permissionNameId
                        , ignoreDenyDialog, extras);
    }
}
