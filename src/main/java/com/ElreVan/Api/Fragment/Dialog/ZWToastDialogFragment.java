package com.ElreVan.Api.Fragment.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ElreVan.Api.R;

/**
 * Toast-style dialog at the bottom of the screen that closes itself after two seconds. The user
 * cannot cancel it.
 */
public class ZWToastDialogFragment extends ZWBaseDialogFragment {

    /**
     * Set before the dialog is created. If null or empty, the layout's own text is kept.
     */
    protected String message;
    protected TextView messageView;

    protected View inflateContentView () {
        View ret = getActivity ().getLayoutInflater ().inflate (R.layout.toast_normal, null, false);
        this.messageView = (TextView) ret.findViewById (R.id.zwToastText);

        if (!TextUtils.isEmpty (message)) {
            messageView.setText (message);
        }

        return ret;
    }

    /**
     * Created at field initialization, so it uses the looper of the thread that builds the
     * fragment. Any message dismisses the dialog, also after the screen saved its state; one
     * still pending when the fragment is destroyed is dropped.
     */
    private Handler dismissHandler = new Handler () {
        @Override
        public void handleMessage (Message msg) {
            dismissAllowingStateLoss ();
        }
    };

    @Override
    public void onDestroy () {
        dismissHandler.removeMessages (0);
        super.onDestroy ();
    }

    @Override
    public Dialog onCreateDialog (Bundle savedInstanceState) {
        View contentView = inflateContentView ();

        AlertDialog dialog = new AlertDialog.Builder (getActivity (), R.style.ZWDialogStyle)
                .setView (contentView)
                .create ();

        dialog.setCancelable (false);
        dialog.setCanceledOnTouchOutside (false);

        // Swallow the back key so the toast stays until it times out
        dialog.setOnKeyListener (new DialogInterface.OnKeyListener () {
            @Override
            public boolean onKey (DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

        final Window window = dialog.getWindow ();
        final WindowManager.LayoutParams layoutParams = window.getAttributes ();
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes (layoutParams);
        // Transparent window background, so only the toast layout shows.
        window.setBackgroundDrawable (new ColorDrawable (0));
        // 150 pixels (not dp) of bottom padding lifts the toast off the screen edge.
        window.getDecorView ().setPadding (0, 0, 0, 150);
        // The timer starts when the dialog is built; the dialog closes 2000 ms later.
        dismissHandler.sendEmptyMessageDelayed (0, 2000);

        return dialog;
    }
}
