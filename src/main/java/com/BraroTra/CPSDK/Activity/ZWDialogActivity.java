/*
 * Shows a small dialog set up entirely from intent extras: DialogStyle picks a plain layout (1) or
 * one with an input field (2), and further extras give the title, message, alignment, button texts
 * and which buttons show. setTextOrHide fills each text view from an extra, hiding the title and
 * message when theirs are missing or empty. OK returns RESULT_OK with a copy of the launching
 * intent, adding the entered text for style 2. Cancel, back and a blank input return
 * RESULT_CANCELED, and the keyboard is hidden before each finish.
 */
package com.BraroTra.CPSDK.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.BraroTra.CPSDK.ResourceIds;

public class ZWDialogActivity extends Activity {
	private TextView titleText;
	private TextView messageText;
	private EditText inputField = null;
	private Button cancelButton;
	private Button okButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background lets only the dialog layout show.
		getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(ResourceIds.ColorRes.zw_color_transparent)));

		final int style = getIntent().getExtras().getInt("DialogStyle");
		switch (style) {
		case 1:
			setContentView(ResourceIds.LayoutRes.dialog_normal1);
			break;
		case 2:
			setContentView(ResourceIds.LayoutRes.dialog_input);
			break;
		}
		titleText = (TextView) findViewById(ResourceIds.IdRes.titleText);
		messageText = (TextView) findViewById(ResourceIds.IdRes.messageText);
		// The field stays null when the layout has no such view, which hideKeyboard checks.
		inputField = (EditText) findViewById(ResourceIds.IdRes.inputField);
		cancelButton = (Button) findViewById(ResourceIds.IdRes.cancelBtn);
		okButton = (Button) findViewById(ResourceIds.IdRes.okBtn);

		setTextOrHide(titleText, getIntent().getExtras(), "TitleText", true);
		setTextOrHide(messageText, getIntent().getExtras(), "MessageText", true);
		// TextStyle 0 aligns the message left, 1 (the default) centers it, 2 aligns it right.
		switch (getIntent().getExtras().getInt("TextStyle", 1)) {
		case 0:
			messageText.setGravity(Gravity.LEFT);
			break;
		case 1:
			messageText.setGravity(Gravity.CENTER);
			break;
		case 2:
			messageText.setGravity(Gravity.RIGHT);
			break;
		}
		// Buttons keep their layout text when no string is given rather than being hidden.
		setTextOrHide(cancelButton, getIntent().getExtras(), "CancelString", false);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideKeyboard();
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		setTextOrHide(okButton, getIntent().getExtras(), "OkString", false);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideKeyboard();
				// The result is a copy of the launching intent, so the caller gets its own extras
				// back.
				Intent i = new Intent(getIntent());
				if (style == 2) {
					String str = inputField.getEditableText().toString();
					// Input made only of spaces counts as blank, so "   " cancels instead of
					// returning data.
					if (str.replace(" ", "").equalsIgnoreCase("")) {
						setResult(RESULT_CANCELED);
						finish();
						return;
					}
					i.putExtra("InputFieldData", str);
				}
				setResult(RESULT_OK, i);
				finish();
			}
		});

		// Both buttons show unless the caller passes false.
		if (!getIntent().getExtras().getBoolean("ShowCancelButton", true))
			findViewById(ResourceIds.IdRes.cancelBtn).setVisibility(View.GONE);
		if (!getIntent().getExtras().getBoolean("ShowOkButton", true))
			findViewById(ResourceIds.IdRes.okBtn).setVisibility(View.GONE);

		applyStyle(style);
	}

	private void applyStyle(int style) {
		switch (style) {
		case 2:
			// DefaultValue prefills the field; the hint is set only when non-empty, and the cursor
			// goes to the end before the field takes focus.
			setTextOrHide(inputField, getIntent().getExtras(), "DefaultValue", false);
			String strHint = getIntent().getExtras().getString("InputFieldHint");
			if (strHint != null && !strHint.equalsIgnoreCase(""))
				inputField.setHint(strHint);
			inputField.setSelection(inputField.getText().length());
			inputField.requestFocus();
			break;
		}
		if (getIntent().getExtras().getBoolean("NeutralStyle", false))
			okButton.setTextColor(getResources().getColor(ResourceIds.ColorRes.zw_orange1));
	}

	@Override
	public void onBackPressed() {
		hideKeyboard();
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * An empty or missing extra leaves the view's text untouched, hiding it only when hideIfNull
	 * is true.
	 */
	private void setTextOrHide(TextView view, Bundle extras, String key, boolean hideIfNull) {
		String value = extras.getString(key);
		if (value == null || value.equalsIgnoreCase("")) {
			if (hideIfNull)
				view.setVisibility(View.GONE);
		} else {
			view.setText(value);
		}
	}

	private void hideKeyboard() {
		if (inputField != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
		}
	}

}
