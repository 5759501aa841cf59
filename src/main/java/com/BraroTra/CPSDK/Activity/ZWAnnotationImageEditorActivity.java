/*
 * Shows an annotation image, decoded from the file that ZWDwgJni.findImageFile resolves for the
 * "filePath" extra, above a text field seeded from the "defValue" extra. The result goes back to
 * the native side through ZWDwgJni.newString. The right action-bar button sends the edited text,
 * while the left button and Back send an empty string. Both paths hide the soft keyboard before
 * the activity closes.
 */
package com.BraroTra.CPSDK.Activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.BraroTra.CPSDK.Fragment.ZWCommonActionbar;
import com.BraroTra.CPSDK.Jni.ZWDwgJni;
import com.BraroTra.CPSDK.R.IdRes;
import com.BraroTra.CPSDK.R.LayoutRes;
import com.BraroTra.CPSDK.Utilities.ScreenUtils;

public class ZWAnnotationImageEditorActivity extends ZWScreenMatchingActivity {
	private EditText editText;
	private ImageView imageView;

	private String filePath;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.annotationimageeditorlayout);
		ScreenUtils.onActivityCreated(this);
		ActionBar actionBar = getActionBar();
		// The button listeners are attached only when the platform action bar exists. Without it,
		// neither custom button has a listener.
		if (actionBar != null) {
			actionBar.hide();
			ZWCommonActionbar actionbar = (ZWCommonActionbar) findViewById(IdRes.texteditor_title);
			actionbar.setLeftBtnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});

			actionbar.setRightBtnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ZWDwgJni.newString(editText.getEditableText().toString());
					hideKeyboard();
					finish();
				}
			});
		}

		imageView = (ImageView)findViewById(IdRes.AnnotationImageEditorImage);
		editText = (EditText) findViewById(IdRes.AnnotationImageEditorText);
		Intent intent = getIntent();
		// On recreation the EditText keeps its restored text, so the default value is applied only
		// on first creation.
		if (savedInstanceState == null){
			editText.setText(intent.getExtras().getString("defValue"));
		}
		filePath = intent.getExtras().getString("filePath");
		Bitmap bmp = BitmapFactory.decodeFile(ZWDwgJni.findImageFile(filePath));
		imageView.setImageBitmap(bmp);
		// Moves the cursor to the end of the text, whatever its source.
		editText.setSelection(editText.length());

		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning false leaves every editor action to the default handling.
				boolean handled = false;

				return handled;
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		ScreenUtils.onActivityPaused(this);
	}

	@Override
	public void onResume() {
		ScreenUtils.onActivityResumed(this);
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// Sending an empty string on cancel means the native side receives a value on both exit
		// paths.
		ZWDwgJni.newString("");
		hideKeyboard();
		super.onBackPressed();
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
}
