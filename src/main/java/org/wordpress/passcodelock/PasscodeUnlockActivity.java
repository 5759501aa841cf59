/*
 * Unlock screen that checks the four digits typed on the inherited keyboard against the tracker's
 * app lock. A match returns RESULT_OK and finishes. A mismatch shakes the layout, shows an error
 * and clears the fields. Back forces the lock and sends the app home.
 */
package org.wordpress.passcodelock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.BraroTra.ZWCAD.Fragment.Dialog.ZWForgotPasswordFragment;
import com.BraroTra.ZWCAD.Utilities.ZWMessageToast;

import app.lifecycle2.TrackerManager;

public class PasscodeUnlockActivity extends AbstractPasscodeKeyboardActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        RelativeLayout mForgotPasswordBtn = (RelativeLayout) findViewById(R.id.button_forgot_passcode);
        //forgot password button
        mForgotPasswordBtn.setOnClickListener(new View.OnClickListener(){        	
			@Override
			public void onClick(View v) {
				// The static sending flag keeps a second forgot-password dialog from opening while
				// a request is in progress.
				if (ZWForgotPasswordFragment.sending)
				{
					ZWMessageToast.showMessage(com.BraroTra.ZWCAD.R.string.PwIsSending);
				}
				else
				{
					ZWForgotPasswordFragment newFragment = new ZWForgotPasswordFragment();		
					newFragment.setCancelable(true);
					newFragment.show(getFragmentManager(), null);
				}
			}
		});
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the activity is not finished; the lock is forced before the app
        // goes to the background.
        TrackerManager.getInstance().getTracker().forcePasswordLock();
        //This intent serve to send the app to background and behave the same as when the user pres the 'Home' button
        Intent i = new Intent();
        i.setAction(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        startActivity(i);
    }

    @Override
    protected void onPinLockInserted() {
        // Joins the fields in order, e.g. 1, 2, 3, 4 gives "1234"; concatenation turns the last
        // field's text into a string.
        String passLock = pinCodeField1.getText().toString() + pinCodeField2.getText().toString() + pinCodeField3.getText().toString() + pinCodeField4.getText();
        
        if (TrackerManager.getInstance().getTracker().verifyPassword(passLock)) {
            setResult(RESULT_OK);
            finish(); //this should close activity
        }
        else {
            // This Thread is never started; runOnUiThread calls its run() as a plain Runnable on
            // the main thread, where views may be touched.
            Thread shake = new Thread()
            {
                @Override
                public void run()
                {
                    Animation shake = AnimationUtils.loadAnimation(PasscodeUnlockActivity.this, R.anim.shake);
                    findViewById(R.id.AppUnlockLinearLayout1).startAnimation(shake);
                    showPasswordError();
                    pinCodeField1.setText("");
                    pinCodeField2.setText("");
                    pinCodeField3.setText("");
                    pinCodeField4.setText("");
                    pinCodeField1.requestFocus();
                }
            };

            runOnUiThread(shake);
        }
    }
}
