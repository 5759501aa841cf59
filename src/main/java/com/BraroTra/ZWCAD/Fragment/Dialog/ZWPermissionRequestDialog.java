/*
 * Explains why a permission is needed, then either opens the app's settings screen or asks for the
 * permissions again. The factory stores a type, a request code and the permission names. The
 * request code chooses the permission word in the message and what Cancel does, and the type
 * chooses the positive action. Back and outside taps cannot dismiss the dialog.
 */
package com.BraroTra.ZWCAD.Fragment.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import com.ElreVan.Api.Jni.ZWDwgJni;
import com.BraroTra.ZWCAD.R;

public class ZWPermissionRequestDialog extends ZWBaseDialogFragment {

    public static ZWPermissionRequestDialog newInstance(int type, int requestCode, String[] permissions) {
        ZWPermissionRequestDialog permissionRequestDialog = new ZWPermissionRequestDialog();

        Bundle args = new Bundle();
        args.putInt("PermissionType", type);
        args.putInt("RequestCode", requestCode);
        args.putStringArray("Permissions", permissions);
        permissionRequestDialog.setArguments(args);

        return permissionRequestDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        int type = getArguments().getInt("PermissionType");
        final int requestCode = getArguments().getInt("RequestCode");
        final String[] permissions = getArguments().getStringArray("Permissions");

        AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.app_name);

        String permissionString = "";
        // Code 105 inserts the RecordAudio string, 106 the Camera string and 107 the StorageSpace
        // string. Any other code leaves the word empty.
        switch (requestCode) {
            case 105:
                permissionString = getActivity().getString(R.string.RecordAudio);
                break;
            case 106:
                permissionString = getActivity().getString(R.string.Camera);
                break;
            case 107:
                permissionString = getActivity().getString(R.string.StorageSpace);
                break;
            default:
                break;
        }

        // Type 0 sends the user to the app settings, any other type requests the permissions directly
        if (type == 0) {
            builder.setMessage(String.format(getActivity().getString(R.string.SettingPermission), permissionString));
            builder.setPositiveButton(R.string.GoSetting, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                    intent.setData(uri);
                    // Started for result from the activity with the same request code, so the
                    // activity can act on it when the user returns from settings.
                    getActivity().startActivityForResult(intent, requestCode);
                }
            });
        } else {
            builder.setMessage(String.format(getActivity().getString(R.string.NeedPermission), permissionString));
            builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // The outcome arrives in the activity's permission callback under requestCode.
                    ActivityCompat.requestPermissions(getActivity(), permissions, requestCode);
                }
            });
        }

        // Cancel is offered only for 105, 106 and 107. For other codes the positive button is the
        // only way out.
        switch (requestCode) {
            case 106:
                // For 106, Cancel runs the native undo command through ZWDwgJni.
                builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        //Undo
                        ZWDwgJni.cmdUndo();
                    }
                });

                break;
            case 107:
                builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // For 107, Cancel finishes the activity and then ends the whole process
                        // with System.exit.
                        getActivity().finish();
                        System.exit(0);
                    }
                });

                break;
            case 105:
                // For 105, Cancel only closes the dialog.
                builder.setNegativeButton(R.string.Cancel, null);
                break;
            default:
                break;
        }

        AlertDialog alertDialog = builder.create();

        // Not cancelable, so the user must press one of the buttons shown.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);

        return alertDialog;
    }
}
