/*
 * Shows a dialog-styled activity configured entirely by intent extras: title, message, alignment,
 * button labels, button visibility and style. DialogStyle 1 and 3 use the normal layout and 2 the
 * input layout, whose text field gates the OK button and is returned as "InputFieldData". OK
 * answers RESULT_OK with a copy of the launching intent; cancel, back and blank input answer
 * RESULT_CANCELED.
 */
package com.ElreVan.Api.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ElreVan.Api.R;
import com.ElreVan.Api.View.ZWImageButton;

public class ZWDialogActivity extends ZWBaseActivity {

	private TextView titleView,messageView;
	private Button okButton, cancelButton;
	private ZWImageButton clearButton;
	private EditText inputField = null;
	
	/**
	 * findViewById gives null when the layout has no input field, hence the check.
	 */
	private void hideKeyboard() {
		if(inputField!=null) {
			InputMethodManager imm =(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		    imm.hideSoftInputFromWindow(inputField.getWindowToken(),0);
		}
	}

	private void applyDialogStyle(int dialogStyle) {
		// The field is prefilled from DefaultValue, with OK disabled while that value is empty,
		// and the keyboard is shown 100 ms after the focus request.
		if(dialogStyle==2) { // Input Message Dialog Style
			bindTextExtra(inputField, getIntent().getExtras(), "DefaultValue",false);
			if(TextUtils.isEmpty(getIntent().getExtras().getString("DefaultValue")))
				okButton.setEnabled(false);
			String hintString=getIntent().getExtras().getString("InputFieldHint");
			if(hintString!=null && !hintString.equalsIgnoreCase(""))
				inputField.setHint(hintString);
			inputField.selectAll();
			inputField.requestFocus();
			inputField.postDelayed(new Runnable() {
			    public void run() {
					showKeyboard();
			    }
			}, 100);
			inputField.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int before, int count){}
				public void beforeTextChanged(CharSequence s, int start,int count, int after){}
				public void afterTextChanged(Editable s) {
					// Whitespace-only text such as "  " keeps OK disabled.
					if(TextUtils.isEmpty(s.toString().trim()))
						okButton.setEnabled(false);
					else
						okButton.setEnabled(true);
				}
			});			
		}
		if(dialogStyle==3) { //(Option Menu) Dialog Style
			titleView.setTextSize(18);
			titleView.setTextColor(getResources().getColor(R.color.zw_black));
			messageView.setTextSize(13);
			messageView.setTextColor(getResources().getColor(R.color.zw5_dwg_textcolor2));
		}
		
		// NeutralStyle wins over NoramlStyle; both default to false.
		if(getIntent().getExtras().getBoolean("NeutralStyle", false)) {
			okButton.setTextColor(getResources().getColor(R.color.zw6_warn_color));
		}
		else if(getIntent().getExtras().getBoolean("NoramlStyle", false)) {
			okButton.setTextColor(getResources().getColor(R.color.zw5_textcolor1));
			cancelButton.setTextColor(getResources().getColor(R.color.zw5_textcolor1));
		}
	}
	/**
	 * A non-empty string sets the text and shows the view; an empty or missing one hides it only
	 * when isAutoHide is set, otherwise the layout's own text stays.
	 */
	private void bindTextExtra(TextView textView,Bundle extras,String key,boolean isAutoHide) {
		String str=extras.getString(key);
		if(str!=null && !str.equalsIgnoreCase("")) {
			textView.setText(str);
			textView.setVisibility(View.VISIBLE);
		}
		else if(isAutoHide){
			textView.setVisibility(View.GONE);
		}
	}
	
	private void showKeyboard() {
	    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.showSoftInput(inputField, InputMethodManager.SHOW_FORCED);
	}
	@Override
	public void onBackPressed() {
		hideKeyboard();
		setResult(RESULT_CANCELED);
		finish();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.zw_color_transparent)));

		// Final so that the OK listener can tell the input style apart.
		final int dialogStyle=getIntent().getExtras().getInt("DialogStyle");
		getTheme().applyStyle(R.style.ZWDialogStyle, true);
		switch(dialogStyle) {
			case 1:
			case 3:
				setContentView(R.layout.dialog_normal1);
				break;
			case 2:
				setContentView(R.layout.dialog_input);
				break;
		}

		int requestCode=getIntent().getExtras().getInt("RequestCode");
		// Only request codes 1000-1099 need an open drawing.
		if(requestCode>=1000 && requestCode < 1100)
		{
			if(ZWDwgViewerActivity.currentFilePath==null)
			{// 如果当前非dwg, 终止
				setResult(RESULT_CANCELED,getIntent());
				finish();
				return;
			}
		}
		
		titleView=(TextView) findViewById(R.id.titleText);
		messageView=(TextView) findViewById(R.id.messageText);
		inputField=(EditText) findViewById(R.id.inputField);
		cancelButton=(Button) findViewById(R.id.cancelBtn);
		okButton=(Button) findViewById(R.id.okBtn);
		clearButton=(ZWImageButton) findViewById(R.id.clearBtn);
		
		bindTextExtra(titleView,getIntent().getExtras(),"TitleText",true);
		bindTextExtra(messageView,getIntent().getExtras(),"MessageText",true);
		int textStyle=getIntent().getExtras().getInt("TextStyle", 1);
		switch (textStyle) {
			case 0:
				messageView.setGravity(Gravity.LEFT);
				break;
			case 1:
				messageView.setGravity(Gravity.CENTER);
				break;
			case 2:
				messageView.setGravity(Gravity.RIGHT);
				break;
		}
		bindTextExtra(cancelButton,getIntent().getExtras(),"CancelString",false);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideKeyboard();
				setResult(RESULT_CANCELED,getIntent());
				finish();
            }
		});
		bindTextExtra(okButton,getIntent().getExtras(),"OkString",false);
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideKeyboard();
				// The result copies the launching intent, so the caller gets its own extras back
				// together with the input.
				Intent intent=new Intent(getIntent());
				if(dialogStyle==2){//InputMessageDialogStyle
					String inputString=inputField.getEditableText().toString();
					// Input made only of spaces cancels, without the intent, instead of returning
					// an empty string.
					if(inputString.replace(" ","").equalsIgnoreCase("")) {
						setResult(RESULT_CANCELED);
						finish();
						return;
					};
					intent.putExtra("InputFieldData",inputString);
				}
				setResult(RESULT_OK,intent);
				finish();
			}
		});
		// The clear button is wired only when the layout has both it and the input field.
		if(clearButton!=null&&inputField!=null)
			clearButton.setOnClickListener(new View.OnClickListener(){public void onClick(View v){inputField.setText("");}});
		
		// Both buttons are shown unless their flag is explicitly false.
		if(!getIntent().getExtras().getBoolean("ShowCancelButton", true)){
			View cancelBtnLayout=findViewById(R.id.cancelBtn);		
			cancelBtnLayout.setVisibility(View.GONE);
		}
		if(!getIntent().getExtras().getBoolean("ShowOkButton", true)){
			View okBtnLayout=findViewById(R.id.okBtn);
			okBtnLayout.setVisibility(View.GONE);
		}
		// Runs last because it uses the views found above and overrides the button colors already
		// set.
		applyDialogStyle(dialogStyle);
	}
	
}
