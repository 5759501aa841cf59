/*
 * Tells the user why a permission is needed and offers one of two actions: asking for it again at
 * runtime, or opening this app's system settings page. The permission name shown comes from the
 * request code, not from the permission strings. The same code is passed on to requestPermissions
 * or startActivityForResult. The cancel button's behaviour also depends on the request code.
 */
package com.ElreVan.Api.Fragment.Dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;

import androidx.core.app.ActivityCompat;

import com.ElreVan.Api.Jni.ZWDwgJni;
import com.ElreVan.Api.R;

public class ZWPermissionRequestDialog extends ZWBaseNormal1DialogFragment {
	public static ZWPermissionRequestDialog newInstance(int type,
			int requestCode, String[] permissions) {
		ZWPermissionRequestDialog dialog = new ZWPermissionRequestDialog();

		Bundle bundle = new Bundle();
		bundle.putInt("PermissionType", type);
		bundle.putInt("RequestCode", requestCode);
		bundle.putStringArray("Permissions", permissions);
		dialog.setArguments(bundle);

		return dialog;
	}

	@Override
	protected View createContentView() {
		View v = super.createView();
		int permissionType = getArguments().getInt("PermissionType");
		int requestCode = getArguments().getInt("RequestCode");
		final String[] permissions = getArguments()
				.getStringArray("Permissions");

		// For any request code other than 105 to 108, the name stays empty and the message is
		// formatted with an empty string.
		String permissionName = "";
		switch (requestCode) {
		case 105:
			permissionName = getActivity().getString(R.string.RecordAudio);
			break;
		case 106:
		// Codes 106 and 108 both describe the camera permission.
		case 108:
			permissionName = getActivity().getString(R.string.Camera);
			break;
		case 107:
			permissionName = getActivity().getString(R.string.StorageSpace);
			break;
		default:
			break;
		}

		// type 0 sends the user to the app's settings page, any other type asks again
		if (permissionType != 0) {
			messageView.setText(String.format(
					getActivity().getString(R.string.NeedPermission),
					permissionName));
			okButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					getDialog().dismiss();
					// The result of this call is delivered to the host activity's permission
					// callback under the same request code.
					ActivityCompat.requestPermissions(getActivity(),
							permissions, requestCode);
				}
			});
		} else {
			messageView.setText(String.format(
					getActivity().getString(R.string.SettingPermission),
					permissionName));
			okButton.setText(R.string.GoSetting);
			okButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					getDialog().dismiss();
					Intent i = new Intent(
							Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					// A "package" URI naming this app makes the settings screen open on this app's
					// own details page.
					i.setData(Uri.fromParts("package", getActivity()
							.getPackageName(), null));
					// Started from the activity, so the return lands in the activity's
					// onActivityResult with the same request code, not in this fragment.
					getActivity().startActivityForResult(i, requestCode);
				}
			});
		}

		// Only codes 107 and 106 set a cancel listener here. Code 106 also calls
		// ZWDwgJni.cmdUndo(). Other codes leave the cancel button as createView set it.
		switch (requestCode) {
		case 107:
			cancelButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					getDialog().dismiss();
				}
			});
			break;
		case 106:
			cancelButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					getDialog().dismiss();
					ZWDwgJni.cmdUndo();
				}
			});
			break;
		default:
			break;
		}

		return v;
	}
}
