/*
 * Offers to send the user's password to their account email and, on Send, issues an HTTP GET to
 * the unlock endpoint. The request carries the device model, the tracker's password, the email
 * and, on a Chinese locale, a language code. Status 600 in the JSON reply adds a
 * ZWPwSendSuccessFragment to the activity; other replies and failures each show a toast. The
 * static sending flag is set when Send is tapped and cleared in each of the handler's three
 * callbacks.
 */
package com.BraroTra.ZWCAD.Fragment.Dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.DeviceUtils;
import app.error.ToastHelper;
import com.BraroTra.ZWCAD.Utilities.ZWCPUserManager;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ZWHttpClient;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;
import app.lifecycle2.TrackerManager;

public class ZWForgotPasswordFragment extends ZWBaseDialogFragment
{
    /**
     * Static, so it is shared by every instance and can be read without holding one.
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
                        // The activity is captured here and passed on, because the response
                        // arrives after the dialog is gone, when getActivity() may return null for
                        // a detached fragment.
                        sendPasswordRequest(getActivity());
                    }
                })
                .setNegativeButton(R.string.NoThanks, null)
                .create();

        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);

        return alertDialog;
    }

    public void sendPasswordRequest(final Activity activity)
    {
        // With no network, a toast is shown and no request is made.
        if (!DeviceUtils.isNetworkAvailable())
        {
            ToastHelper.showToast(R.string.CheckNetwork);
            return;
        }

        RequestParams params = new RequestParams();
        params.put("dev", android.os.Build.MODEL);
        params.put("psw", TrackerManager.getInstance().getTracker().getPassword());
        params.put("email", ZWCPUserManager.getInstance().getEmail());
        // The language parameter is sent only when DeviceUtils reports Chinese; otherwise it is
        // left out.
        if (DeviceUtils.isChinese())
            params.put("lng", "cn");

        // The host is a setting: the system property "service.host", else the service's own.
        String host = System.getProperty("service.host", "https://www.service-host.example");
        ZWHttpClient.getInstance().get(host + "/api/unlock/", params, null, new JsonHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                sending = false;
                // A reply without StatusCode yields 0, which falls to the default case and shows
                // UnhandledException.
                int errorCode = response.optInt("StatusCode", 0);
                switch (errorCode)
                {
                    case 600: // Success
                        // The fragment is added only while the activity is alive;
                        // commitAllowingStateLoss lets the commit go through even after the
                        // activity has saved its state, where commit() would throw.
                        if (!activity.isFinishing() && !activity.isDestroyed())
                            activity.getFragmentManager().beginTransaction()
                                    .add(new ZWPwSendSuccessFragment(), null)
                                    .commitAllowingStateLoss();
                        break;
                    // Status 601 shows the PwSendFailed toast instead of the success dialog.
                    case 601:
                        ToastHelper.showToast(R.string.PwSendFailed);
                        break;
                    default:
                        ToastHelper.showToast(R.string.UnhandledException);
                        break;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject response)
            {
                sending = false;

                // The toast text comes from ZWCPUserManager.toRequestError; a missing JSON body is
                // passed as the text "null".
                ToastHelper.showToast(ZWCPUserManager.toRequestError(error, response == null ? "null" : response.toString()).getMessageResId());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                // This overload receives the raw response text rather than JSON, and it always
                // shows the CheckNetwork toast.
                sending = false;

                ToastHelper.showToast(R.string.CheckNetwork);
            }
        });
    }
}
