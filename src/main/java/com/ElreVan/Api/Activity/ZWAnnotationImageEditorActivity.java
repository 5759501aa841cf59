/*
 * Shows an annotation image with an editable text field and returns the edited text through
 * ZWDwgJni.newString. onCreate closes at once when the viewer has no current file path; otherwise
 * it fills the editor from intent extras and decodes the image from the path that
 * ZWDwgJni.findImageFile resolves. The right action-bar button passes the text on and finishes,
 * but only when the text is at most 2000 characters; otherwise it shows a toast. Back passes an
 * empty string instead. A static task queue points at this activity between onResume and onPause.
 */
package com.ElreVan.Api.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.ElreVan.Api.Fragment.ZWCommonActionbarCenter;
import com.ElreVan.Api.Jni.ZWDwgJni;
import com.ElreVan.Api.R;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;

import app.error.ActivityTaskQueue;
import app.error.TaskQueueProvider;
import app.error.ToastHelper;

public class ZWAnnotationImageEditorActivity extends ZWScreenMatchingActivity implements TaskQueueProvider  {
	private String filePath;
	private EditText editText;
	private ImageView imageView;
	private TextView limitLabel;
	/**
	 * Static, so it is shared by every instance; onResume stores this activity in it and onPause
	 * clears it again.
	 */
	public static ActivityTaskQueue registry = new ActivityTaskQueue();
	@Override
	public ActivityTaskQueue getTaskQueue() {
		return registry;
	}
	
	
	
	/**
	 * Uses editText's window token, so it only works after onCreate has assigned editText.
	 */
	private void hideKeyboard() {
		InputMethodManager imm;

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
	
	@Override
    protected void applyInsetMargins(int leftInset, int rightInset, int topInset, int bottomInset) {
		LinearLayout.LayoutParams layoutParams;
		View view;
		view = (LinearLayout) findViewById(R.id.annotationImagePage);
		layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
		layoutParams.topMargin = topInset;
		layoutParams.leftMargin = leftInset;
		layoutParams.rightMargin = rightInset;
		layoutParams.bottomMargin = bottomInset;
		view.setLayoutParams(layoutParams);
	}
	
	@Override
	public void onBackPressed() {
		// Back passes an empty string to native code, while the right button passes the typed
		// text.
		ZWDwgJni.newString("");
		hideKeyboard();
		super.onBackPressed();
	}
	
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		Intent intent;
		Bitmap bitmap;
		ZWCommonActionbarCenter actionBar;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.annotationimageeditorlayout);
		ElreVan_Api_Utility.onAppStart(this);
		setupWindow();
		// With no current drawing path the activity closes before any views are wired, and the
		// return stops the rest of onCreate.
		if (ZWDwgViewerActivity.currentFilePath == null) {
			finish();
			return;
		}
		
		actionBar = (ZWCommonActionbarCenter) findViewById(R.id.annotationimageview_actionbar);
		actionBar.getChildAt(0).setBackgroundColor(getResources().getColor(R.color.zw5_dwg_background1));
		actionBar.setLeftBtnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		
		});
		actionBar.setRightBtnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
	            // The limit counts Java chars: 2000 are accepted, while 2001 shows the toast and
	            // keeps the screen open.
	            if(editText.getEditableText().toString().length()> 2000)
                {
                      ToastHelper. showMessageById(R.string.AnnotationTextLimit);
                }
                else {
				ZWDwgJni.newString(editText.getEditableText().toString());
				hideKeyboard();
				finish();
                }
			}

		
		});
		
		imageView = (ImageView)findViewById(R.id.AnnotationImageEditorImage);
		editText = (EditText)findViewById(R.id.AnnotationImageEditorText);
		limitLabel = (TextView)findViewById(R.id.AnnotationTextLimit); 
		intent = getIntent();
		// Extras are read only on first creation; on recreation the EditText restores its own
		// text and the path comes from the bundle written in onSaveInstanceState.
		if (savedInstanceState == null) {
			editText.setText(intent.getExtras().getString("defValue"));
			filePath = intent.getExtras().getString("filePath");
		} else {
			filePath = savedInstanceState.getString("filePath");
		}
		// BitmapFactory.decodeFile returns null when decoding fails, and the ImageView then shows
		// no image.
		bitmap = BitmapFactory.decodeFile(ZWDwgJni.findImageFile(filePath));
		imageView.setImageBitmap(bitmap);
		// Puts the cursor after the prefilled text.
		editText.setSelection(editText.length());
		editText.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	
				// Returning false leaves the editor action to the default handling.
				return false;
			}
		
		});
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				// Uses the same 2000 threshold as the save button, so the label is visible exactly
				// when saving would be refused.
				if(s.length()>2000)
				{
					limitLabel.setVisibility(View.VISIBLE);
				}
				else
				{
					limitLabel.setVisibility(View.GONE);
				}
			}
		
		});
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Written here so that onCreate can read it back from savedInstanceState after recreation.
		outState.putString("filePath", filePath);
	}
	
	@Override
	public void onPause() {
		registry.setActivity(null);
		super.onPause();
		ElreVan_Api_Utility.onPause(this);
	}
	
	@Override
	public void onResume() {
		ElreVan_Api_Utility.onResume(this);
		super.onResume();
		registry.setActivity(this);
	}
}
