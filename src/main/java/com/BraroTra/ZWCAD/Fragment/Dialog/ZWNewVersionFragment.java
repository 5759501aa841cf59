/*
 * Announces a new app version with its update notes and offers to open the app store. The version
 * name fills the title format, and the notes are shown in a scrollable text view inflated from a
 * shared layout.
 */
package com.BraroTra.ZWCAD.Fragment.Dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.DeviceUtils;
import com.BraroTra.ZWCAD.Utilities.ZWJumpToAppStoreManager;

public class ZWNewVersionFragment extends ZWBaseDialogFragment {

    public static ZWNewVersionFragment newInstance(String versionName, String versionUpdateLog) {
        ZWNewVersionFragment f = new ZWNewVersionFragment();

        Bundle args = new Bundle();
        args.putString("VersionName", versionName);
        args.putString("VersionUpdateLog", versionUpdateLog);
        f.setArguments(args);

        return f;
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        String versionName = getArguments().getString("VersionName");
        String versionUpdateLog = getArguments().getString("VersionUpdateLog");

        TextView txtView = (TextView) getActivity().getLayoutInflater().inflate(R.layout.dialogtext, null);
        //Set text view property
        txtView.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Adds one pixel of extra spacing and scales the line height by 1.2, giving looser lines.
        txtView.setLineSpacing(1, 1.2f);

        // The notes may carry two languages separated by "###". For "A###B", a Chinese UI shows
        // "A" and any other UI shows "B". With no separator the whole text is shown, indented.
        String[] logs = versionUpdateLog.split("###");
        if (logs.length >= 2) {
            if (DeviceUtils.isChineseLanguage()) {
                txtView.setText(logs[0].trim());
            } else {
                txtView.setText(logs[1].trim());
            }
        } else {
            if (DeviceUtils.isChineseLanguage()) {
                // Two full-width spaces indent Chinese text, and two ASCII spaces indent other
                // text.
                txtView.setText("　　" + logs[0].trim());
            } else {
                txtView.setText("  " + logs[0].trim());
            }
        }

        return new AlertDialog.Builder(getActivity()).
                setTitle(String.format(getResources().getString(R.string.FoundTheNewVersion), versionName)).
                setView(txtView).
                setPositiveButton(getString(R.string.UMUpdateNow), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        // Opening the store is delegated to ZWJumpToAppStoreManager with the
                        // hosting activity.
                        ZWJumpToAppStoreManager.jumpToAppStore(getActivity());
                    }
                }).
                setNegativeButton(getString(R.string.UMNotNow), new DialogInterface.OnClickListener() {
                    // The listener is empty, so "Not now" only closes the dialog.
                    public void onClick(DialogInterface dialog, int i) {

                    }
                }).
                create();
    }
}
