/*
 * Explains why a permission is needed and lets the user either ask again or open this app's page
 * in system settings. newInstance stores a type flag, a request code and the permission names.
 * createContentView picks the permission label from the request code, then picks the message and
 * OK action from the type: 0 opens settings, and any other value calls requestPermissions again.
 * Both paths report back to the activity under the same request code, and the cancel action also
 * depends on that code.
 */
package com.BraroTra.CPSDK.Fragment.Dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.BraroTra.CPSDK.Jni.ZWDwgJni;
import com.BraroTra.CPSDK.ResourceIds.StringRes;

public class ZWPermissionRequestDialog extends ZWBaseNormal1DialogFragment {
    public static ZWPermissionRequestDialog newInstance(int type, int requestCode,
                                                        String[] permission) {
        ZWPermissionRequestDialog fragment = new ZWPermissionRequestDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("PermissionType", type);
        bundle.putInt("RequestCode", requestCode);
        bundle.putStringArray("Permissions", permission);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View createContentView() {
        View view = super.createDefaultView();
        int type = getArguments().getInt("PermissionType");
        final int requestCode = getArguments().getInt("RequestCode");
        final String[] stringArray = getArguments().getStringArray("Permissions");
        String permissionType = "";
        // Maps the request code to a label: 105 is audio, 106 and 108 are camera, and 107 is
        // storage. Any other code inserts no label into the message.
        switch (requestCode) {
            case 106:
            case 108:
                permissionType = getActivity().getString(StringRes.Camera);
                break;
            case 105: {
                permissionType = getActivity().getString(StringRes.RecordAudio);
                break;
            }
            case 107:
                permissionType = getActivity().getString(StringRes.StorageSpace);
                break;
            default:
                break;
        }
        if (type == 0) {
            // The format string takes the permission label as its single argument.
            String message = String.format(getActivity().getString(StringRes.SettingPermission),
                    permissionType);
            messageText.setText(message);
            okButton.setText(StringRes.GoSetting);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDialog().dismiss();
                    // Builds a package: URI for this app so the settings screen opens on its
                    // details page. The result goes to the activity, not to this fragment.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                    intent.setData(uri);
                    getActivity().startActivityForResult(intent, requestCode);
                }
            });
        } else {
            String message = String.format(getActivity().getString(StringRes.NeedPermission),
                    permissionType);
            messageText.setText(message);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDialog().dismiss();
                    // The user's answer arrives in the activity's onRequestPermissionsResult with
                    // this request code.
                    ActivityCompat.requestPermissions(getActivity(), stringArray, requestCode);
                }
            });
        }
        // Only codes 106 and 107 get a cancel listener here; no cancel listener is set for other
        // codes.
        switch (requestCode) {
            case 106:
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getDialog().dismiss();
                        // Declining under code 106 also calls the native undo command.
                        ZWDwgJni.cmdUndo();
                    }
                });
                break;
            case 107:
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getDialog().dismiss();
                        getActivity().finish();
                        // Declining storage under code 107 finishes the activity and then ends the
                        // process.
                        System.exit(0);
                    }
                });
                break;
            default:
                break;
        }
        return view;
    }
}
