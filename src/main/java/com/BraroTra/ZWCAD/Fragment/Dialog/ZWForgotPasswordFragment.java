package com.BraroTra.ZWCAD.Fragment.Dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.DeviceUtils;
import com.BraroTra.ZWCAD.Utilities.ToastUtils;
import com.BraroTra.ZWCAD.Utilities.ZWUser;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.w;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;
import org.wordpress.passcodelock.b;

/**
 * Offers to email the password and posts the unlock request.
 */
public class ZWForgotPasswordFragment extends ZWBaseDialogFragment
{
    /**
     * Static, so it is shared by all instances. It is set when Send is tapped and cleared in each
     * response callback.
     */
    public static boolean sending = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.app_name)
                .setMessage(R.string.SendPasswordToEmail)
                .setPositiveButton(R.string.Send, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        sending = true;
                        sendPasswordRequest(getActivity());
                    }
                })
                .setNegativeButton(R.string.NoThanks, null)
                .create();

        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);

        return alertDialog;
    }

    /**
     * The activity is passed in and captured, so the response handlers do not rely on this
     * fragment after the dialog has closed.
     */
    public void sendPasswordRequest(final Activity activity)
    {
        // Without a network nothing is sent and only a toast is shown.
        if (!DeviceUtils.isNetworkAvailable())
        {
            ToastUtils.show(R.string.CheckNetwork);
            return;
        }

        RequestParams params = new RequestParams();
        params.put("dev", android.os.Build.MODEL);
        params.put("psw", b.a().b().e());
        params.put("email", ZWUser.shareInstance().getUserEmail());
        // lng is added only on Chinese devices; otherwise the parameter is absent.
        if (DeviceUtils.isChinese())
            params.put("lng", "cn");

        w.a().a("https://www.service-host.example/api/unlock/", params, null, new JsonHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                sending = false;
                // A missing StatusCode reads as 0 and falls to the default branch.
                int errorCode = response.optInt("StatusCode", 0);
                switch (errorCode)
                {
                    case 600: // Success
                        new ZWPwSendSuccessFragment().show(activity.getFragmentManager(), null);
                        break;
                    case 601:
                        ToastUtils.show(R.string.PwSendFailed);
                        break;
                    default:
                        ToastUtils.show(R.string.UnhandledException);
                        break;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject response)
            {
                sending = false;

                ToastUtils.show(ZWUser.translateError(error, response == null ? "null" : response.toString()).getMessage());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                sending = false;

                ToastUtils.show(R.string.CheckNetwork);
            }
        });
    }
}
