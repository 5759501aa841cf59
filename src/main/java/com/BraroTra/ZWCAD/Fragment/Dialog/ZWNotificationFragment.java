/*
 * Shows a notification's title and content in a scrollable text view, closed with OK. The title
 * and content travel in the arguments set by newInstance.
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

public class ZWNotificationFragment extends ZWBaseDialogFragment {

    public static ZWNotificationFragment newInstance(String notificationTitle, String notificationContent) {
        ZWNotificationFragment f = new ZWNotificationFragment();

        Bundle args = new Bundle();
        args.putString("NotificationTitle", notificationTitle);
        args.putString("NotificationContent", notificationContent);
        f.setArguments(args);
        return f;
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        String notificationTitle = getArguments().getString("NotificationTitle");
        String notificationContent = getArguments().getString("NotificationContent");

        TextView txtView = (TextView) getActivity().getLayoutInflater().inflate(R.layout.dialogtext, null);
        //Set text view property
        txtView.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Matches the update dialog's text layout: one extra pixel of spacing and 1.2 times the
        // line height.
        txtView.setLineSpacing(1, 1.2f);
        // The content is trimmed, then indented with two full-width spaces for Chinese or two
        // ASCII spaces otherwise.
        if (DeviceUtils.isChineseLanguage()) {
            txtView.setText("　　" + notificationContent.trim());
        } else {
            txtView.setText("  " + notificationContent.trim());
        }

        return new AlertDialog.Builder(getActivity()).
                setTitle(notificationTitle).
                setView(txtView).
                setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                    // The listener is empty, so OK only closes the dialog.
                    public void onClick(DialogInterface dialog, int i) {

                    }
                }).
                create();
    }
}
