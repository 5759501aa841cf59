/*
 * Runs one passcode action on four single-digit fields, chosen by the "type" intent extra.
 * onPinLockInserted joins the fields and checks or stores the code through the tracker's
 * verifyPassword, setPassword and clearPassword. unverifiedPasscode holds the first entry of a new
 * code until the second entry confirms it. A change first verifies the old code, then switches
 * type so the enable path collects the new code. A wrong entry calls showError and the fields are
 * cleared.
 */
package org.wordpress.passcodelock;

import android.os.Bundle;

import com.BraroTra.ZWCAD.R;

import app.lifecycle2.BaseActivityTracker;
import app.lifecycle2.TrackerManager;

/**
 * Turns the passcode on, off, or changes it. The extra "type" (also the request code) is 0 to set
 * a new passcode (entered twice), 1 to remove it (the current one is asked first) and 2 to change
 * it (the current one, then the new one twice). RESULT_OK reports success.
 */
public class ZWPasscodeManagePasswordActivity extends AbstractPasscodeKeyboardActivity {
    public static final int ENABLE_PASSLOCK = 0;
    public static final int DISABLE_PASSLOCK = 1;
    public static final int CHANGE_PASSWORD = 2;

    private int type;
    private String unverifiedPasscode = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives -1, which falls to the default branch and simply finishes.
        type = getIntent().getIntExtra("type", -1);
        // When the caller passes no "message", the prompt follows the type: enabling asks for a
        // new code, and disabling or changing asks for the current one.
        if (getIntent().getStringExtra("message") == null) {
            topMessage.setText(type == ENABLE_PASSLOCK ? R.string.passcode_enter_passcode
                    : R.string.passcode_enter_old_passcode);
        }
    }

    @Override
    protected void onPinLockInserted() {
        // Fields holding 1, 2, 3 and 4 give "1234".
        String passLock = pinCodeField1.getText().toString() + pinCodeField2.getText().toString()
                + pinCodeField3.getText().toString() + pinCodeField4.getText().toString();
        BaseActivityTracker lock = TrackerManager.getInstance().getTracker();
        switch (type) {
            case DISABLE_PASSLOCK:
                if (lock.verifyPassword(passLock)) {
                    lock.clearPassword();
                    setResult(RESULT_OK);
                    finish();
                } else {
                    showError();
                }
                break;
            case ENABLE_PASSLOCK:
                // The first entry is kept unsaved. Only a matching second entry is stored with
                // setPassword.
                if (unverifiedPasscode == null) {
                    unverifiedPasscode = passLock;
                    topMessage.setText(R.string.passcode_re_enter_passcode);
                    clearFields();
                } else if (passLock.equals(unverifiedPasscode)) {
                    lock.setPassword(passLock);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // After a mismatch the user starts over from the first entry.
                    unverifiedPasscode = null;
                    topMessage.setText(R.string.passcode_enter_passcode);
                    showError();
                }
                break;
            case CHANGE_PASSWORD:
                if (lock.verifyPassword(passLock)) {
                    topMessage.setText(R.string.passcode_enter_passcode);
                    // unverifiedPasscode is still null at this point, so the next two entries go
                    // through the enable path as a new code.
                    type = ENABLE_PASSLOCK;
                    clearFields();
                } else {
                    showError();
                }
                break;
            default:
                finish();
                break;
        }
    }

    private void showError() {
        showPasswordError();
        clearFields();
    }

    /**
     * Focus returns to the first field so that the next entry starts there.
     */
    private void clearFields() {
        pinCodeField1.setText("");
        pinCodeField2.setText("");
        pinCodeField3.setText("");
        pinCodeField4.setText("");
        pinCodeField1.requestFocus();
    }
}
