/*
 * Transparent, dialog-styled activity that hands a permission request to PermissionHelper and
 * passes both permission results and activity results back to it. Request codes 10001 to 10003 are
 * refused with RESULT_CANCELED when no drawing is open.
 */
package com.ElreVan.Api.Activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

import com.ElreVan.Api.R;

import app.error.PermissionHelper;

public class ZWPermissionRequestActivity extends ZWBaseActivity
{
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class sees the result only when PermissionHelper doesn't handle it.
        if (!PermissionHelper.onActivityResult(this, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.zw_color_transparent)));
        getTheme().applyStyle(R.style.ZWDialogStyle, true);
        Bundle bundle = getIntent().getExtras();
        int requestCode = bundle.getInt("PermissionRequestCode");
        if (requestCode >= 10001 &&
            requestCode <= 10003 &&
            ZWDwgViewerActivity.currentFilePath == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        PermissionHelper.requestPermissions(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Android delivers empty arrays when the request is interrupted; otherwise only the first
        // permission and its result are passed on.
        if (permissions.length == 0 || grantResults.length == 0) {
            return;
        }
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions[0], grantResults[0]);
    }
}
