/*
 * Collects an SMS verification code for the phone number given in the arguments. A 60-second
 * CountDownTimer drives the Obtain button: while it runs, the button is disabled and shows the
 * seconds left, and at the end it is enabled again. If the SMSSend argument is true, the countdown
 * starts at creation; tapping Obtain asks SMSSDK for another code and restarts it. OK sends the
 * code to the target fragment or, when there is none, to a hosting ZWPasscodeUnlockActivity.
 * onDestroyView cancels the timer, so ticks stop updating a button whose view is gone.
 */
package com.BraroTra.ZWCAD.Fragment.Dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import cn.smssdk.SMSSDK;

import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.DeviceUtils;
import app.error.ToastHelper;

import java.util.concurrent.Future;
import java.util.regex.Pattern;

import org.wordpress.passcodelock.ZWPasscodeUnlockActivity;

public class ZWInputVerifyCodeFragment extends ZWBaseDialogFragment
{
    private EditText codeInput;
    private Button obtainButton;
    /**
     * A new timer is made in each onCreateDialog, and cancelTimer sets the field to null.
     */
    private VerifyCodeTimer countDownTimer;

    Future<?> pendingTask = null;
    protected static final Pattern alphanumericPattern = Pattern.compile("^[A-Za-z0-9]+");

    public static ZWInputVerifyCodeFragment newInstance(String mobilePhone, boolean smsSend)
    {
        ZWInputVerifyCodeFragment f = new ZWInputVerifyCodeFragment();

        Bundle args = new Bundle();
        args.putString("MobilePhone", mobilePhone);
        args.putBoolean("SMSSend", smsSend);
        f.setArguments(args);

        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        View view = getActivity().getLayoutInflater().inflate(R.layout.inputverifycode, null);
        codeInput = (EditText)view.findViewById(R.id.verifyCodeInput);
        obtainButton = (Button)view.findViewById(R.id.obtainBtn);

        // 60,000 ms in total, with a tick every 1,000 ms.
        countDownTimer = new VerifyCodeTimer(60 * 1000, 1000);
        // The code was already sent: keep the button disabled until the countdown ends
        if (getArguments().getBoolean("SMSSend"))
        {
            obtainButton.setEnabled(false);
            countDownTimer.start();
        }

        obtainButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The request uses the MobilePhone argument, and restarting the countdown disables
                // the button on its first tick, which blocks repeat requests for a minute.
                SMSSDK.getVerificationCode("86", getArguments().getString("MobilePhone"), "YOUR_SMS_TEMPLATE_ID", null);
                countDownTimer.start();
            }
        });

        // The phone number is filled into the InputVerifyCode text shown above the input.
        String message = String.format(getString(R.string.InputVerifyCode), getArguments().getString("MobilePhone"));
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setView(view)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        hideKeyboard();
                        submitCode();
                    }
                })
                .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        hideKeyboard();
                    }
                })
                .create();

        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);

        return alertDialog;
    }

    @Override
    public void onDestroyView()
    {
        // The timer is cancelled before the view is torn down, so no tick runs against a destroyed
        // button.
        cancelTimer();
        super.onDestroyView();
    }

    private void hideKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (codeInput != null)
            imm.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
    }

    private void submitCode()
    {
        hideKeyboard();

        // Empty input, or no network (which also shows a toast), returns without sending any
        // result.
        if (codeInput == null || codeInput.getText().toString().isEmpty())
            return;

        if (!DeviceUtils.isNetworkAvailable())
        {
            ToastHelper.showToast(R.string.CheckNetwork);
            return;
        }

        Intent intent;
        intent = new Intent();
        intent.putExtra("VerifyCode", codeInput.getText().toString());

        // The target fragment is preferred; otherwise the code goes to the activity only when it
        // is a ZWPasscodeUnlockActivity, and with neither of them present the code is dropped.
        if (getTargetFragment() != null)
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        else if (getActivity() instanceof ZWPasscodeUnlockActivity)
            ((ZWPasscodeUnlockActivity) getActivity()).a(true, 2, intent);
    }

    private void cancelTimer()
    {
        // The null check turns a second call into a no-op.
        if (countDownTimer != null)
        {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * A non-static inner class, so that it can reach obtainButton of the enclosing fragment.
     */
    private class VerifyCodeTimer extends CountDownTimer
    {
        public VerifyCodeTimer(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished)
        {
            obtainButton.setEnabled(false);
            // Integer division truncates: 59,400 ms left shows "59s".
            obtainButton.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish()
        {
            // Puts the Obtain label back and enables the button, so a new code can be requested.
            obtainButton.setText(R.string.Obtain);
            obtainButton.setEnabled(true);
        }
    }

}
