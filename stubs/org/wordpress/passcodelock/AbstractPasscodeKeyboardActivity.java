/*
 * Stand-in for the passcodelock library's keyboard screen (the library is not served by a
 * registry): four digit fields filled from a ten-key pad; when the fourth digit is in,
 * onPinLockInserted() runs. The extra "message" replaces the prompt above the fields.
 */
package org.wordpress.passcodelock;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.jraf.android.util.activitylifecyclecallbackscompat.app.LifecycleDispatchActivity;

public abstract class AbstractPasscodeKeyboardActivity extends LifecycleDispatchActivity {
    protected EditText pinCodeField1;
    protected EditText pinCodeField2;
    protected EditText pinCodeField3;
    protected EditText pinCodeField4;
    protected TextView topMessage;

    private static final int[] DIGIT_BUTTONS = {R.id.button0, R.id.button1, R.id.button2, R.id.button3,
            R.id.button4, R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_passcode_keyboard);

        topMessage = (TextView) findViewById(R.id.top_message);
        String message = getIntent().getStringExtra("message");
        if (message != null) {
            topMessage.setText(message);
        }
        pinCodeField1 = (EditText) findViewById(R.id.pincode_1);
        pinCodeField2 = (EditText) findViewById(R.id.pincode_2);
        pinCodeField3 = (EditText) findViewById(R.id.pincode_3);
        pinCodeField4 = (EditText) findViewById(R.id.pincode_4);

        for (int i = 0; i < DIGIT_BUTTONS.length; i++) {
            final String digit = String.valueOf(i);
            findViewById(DIGIT_BUTTONS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDigit(digit);
                }
            });
        }
        findViewById(R.id.button_erase).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText[] fields = getFields();
                for (int i = fields.length - 1; i >= 0; i--) {
                    if (fields[i].getText().length() > 0) {
                        fields[i].setText("");
                        fields[i].requestFocus();
                        return;
                    }
                }
            }
        });
    }

    private EditText[] getFields() {
        return new EditText[]{pinCodeField1, pinCodeField2, pinCodeField3, pinCodeField4};
    }

    private void onDigit(String digit) {
        EditText[] fields = getFields();
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].getText().length() == 0) {
                fields[i].setText(digit);
                if (i == fields.length - 1) {
                    onPinLockInserted();
                } else {
                    fields[i + 1].requestFocus();
                }
                return;
            }
        }
    }

    protected void showPasswordError() {
        Toast.makeText(this, R.string.passcode_wrong_passcode, Toast.LENGTH_SHORT).show();
    }

    protected abstract void onPinLockInserted();
}
