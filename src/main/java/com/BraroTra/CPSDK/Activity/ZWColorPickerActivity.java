/*
 * Lets the user pick a palette color index from 1 to 255 through nine quick buttons, a digit pad
 * and a text field, and returns it to the caller. The Color extra is read as a negated palette
 * index when negative and as packed RGB otherwise, and it sets the hint and both preview swatches.
 * Every input path ends by setting the field's text; the field's watcher parses it and calls
 * setPickedColor, which moves the button selection, updates the preview and error image, and
 * enables OK only for 1 to 255. OK returns PickedColor together with the untouched original Color,
 * and cancel returns RESULT_CANCELED.
 */
package com.BraroTra.CPSDK.Activity;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.BraroTra.CPSDK.Jni.ZWDwgJni;
import com.BraroTra.CPSDK.ResourceIds;
import com.BraroTra.CPSDK.Utilities.ScreenUtils;
import com.BraroTra.CPSDK.View.ZWColorButton;

import java.util.ArrayList;

public class ZWColorPickerActivity extends ZWScreenMatchingActivity {
	private EditText inputField;
	private View errorImage;
	private View originalColorView;
	private View selectedColorView;
	/**
	 * Palette buttons in index order, so the button for index n sits at position n - 1.
	 */
	private ArrayList<ZWColorButton> colorButtons = new ArrayList<ZWColorButton>();
	private View okButton;

	private View.OnClickListener cancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			setResult(RESULT_CANCELED);
			finish();
		}
	};

	private int originalColor;
	/**
	 * Zero means no valid index is picked; valid values run from 1 to 255.
	 */
	private int pickedColor;

	private View.OnClickListener okListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent();
			intent.putExtra("PickedColor", pickedColor);
			// The original Color extra is passed back unchanged next to the picked index.
			intent.putExtra("Color", originalColor);
			setResult(RESULT_OK, intent);
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setDesignSize(320, 600);

		super.onCreate(savedInstanceState);

		setContentView(ResourceIds.LayoutRes.colorpickerwindow);

		ActionBar actionBar = getActionBar();
		if (actionBar != null)
			actionBar.hide();

		findViewById(ResourceIds.IdRes.colorpicker_window_actionbar).findViewById(ResourceIds.IdRes.common_actionbar_leftbtn)
				.setOnClickListener(cancelListener);
		findViewById(ResourceIds.IdRes.colorpicker_window_actionbar).findViewById(ResourceIds.IdRes.common_actionbar_rightbtn)
				.setOnClickListener(okListener);

		// The same right button that gets okListener, kept so setPickedColor can enable or disable
		// it.
		okButton = findViewById(ResourceIds.IdRes.colorpicker_window_actionbar).findViewById(ResourceIds.IdRes.common_actionbar_rightbtn);

		ScreenUtils.onActivityCreate(this);

		originalColor = getIntent().getExtras().getInt("Color");

		if (savedInstanceState == null) {
			// A negative original color carries a palette index, so for example -5 preselects
			// index 5; an RGB original starts with nothing picked.
			if (originalColor < 0) {
				pickedColor = -originalColor;
			} else {
				pickedColor = 0;
			}
		} else {
			pickedColor = savedInstanceState.getInt("PickedColor");
		}

		// setupPalette finds the views that setPickedColor uses, and its final setText already
		// runs the watcher once.
		setupPalette();
		setupNumberPad();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putInt("PickedColor", pickedColor);
	}

	@Override
	public void onPause() {
		super.onPause();

		ScreenUtils.onActivityPause(this);
	}

	@Override
	public void onResume() {
		ScreenUtils.onActivityResume(this);

		super.onResume();
	}

	private void setPickedColor(int color) {
		// Only indices 1 to 9 have buttons, so only those toggle a selection; the old one is
		// cleared before the new one is marked.
		if (pickedColor >= 1 && pickedColor <= 9) {
			colorButtons.get(pickedColor - 1).setSelected(false);
		}

		pickedColor = color;

		if (pickedColor >= 1 && pickedColor <= 9) {
			colorButtons.get(pickedColor - 1).setSelected(true);
		}

		// An invalid index shows the error image and leaves the selected preview as it was.
		if (pickedColor <= 0 || pickedColor >= 256) {
			errorImage.setVisibility(View.VISIBLE);
		} else {
			errorImage.setVisibility(View.INVISIBLE);
			long dwgcolor = ZWDwgJni.getColorAtPaletteIndex(pickedColor);
			// Red is the low byte, green the next, blue the third; for example 0x00FF8040 gives r
			// 64, g 128, b 255.
			int r = (int) (dwgcolor & 255l);
			int g = (int) ((dwgcolor & 65280l) >> 8);
			int b = (int) ((dwgcolor & 16711680l) >> 16);
			selectedColorView.setBackgroundColor(Color.rgb(r, g, b));
		}

		okButton.setEnabled(pickedColor > 0 && pickedColor < 256);
	}

	private void setupPalette() {
		colorButtons.clear();
		int[] buttonIds = { ResourceIds.IdRes.pickercolor_btn1, ResourceIds.IdRes.pickercolor_btn2, ResourceIds.IdRes.pickercolor_btn3, ResourceIds.IdRes.pickercolor_btn4, ResourceIds.IdRes.pickercolor_btn5, ResourceIds.IdRes.pickercolor_btn6, ResourceIds.IdRes.pickercolor_btn7, ResourceIds.IdRes.pickercolor_btn8, ResourceIds.IdRes.pickercolor_btn9, };
		for (int i = 0; i < buttonIds.length; i++) {
			ZWColorButton tButton = (ZWColorButton) findViewById(buttonIds[i]);

			int colorIndex = i + 1;
			long dwgcolor = ZWDwgJni.getColorAtPaletteIndex(colorIndex);
			int r = (int) (dwgcolor & 255l);
			int g = (int) ((dwgcolor & 65280l) >> 8);
			int b = (int) ((dwgcolor & 16711680l) >> 16);
			tButton.setFillColor(r, g, b);
			tButton.setColorStyle(3);
			tButton.setTag(colorIndex);
			tButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int colorIndex = Integer.parseInt(v.getTag().toString());

					// Tapping the current index does nothing; otherwise the text is set and the
					// watcher performs the selection.
					if (colorIndex == pickedColor) {
						return;
					}

					inputField.setText(String.format("%d", colorIndex));
					inputField.setSelection(inputField.length());
				}
			});

			colorButtons.add(tButton);
		}

		// The soft keyboard stays hidden because digits come from the on-screen pad.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		errorImage = findViewById(ResourceIds.IdRes.errorImage);
		originalColorView = findViewById(ResourceIds.IdRes.OrigionColorView);
		selectedColorView = findViewById(ResourceIds.IdRes.SelectedColorView);

		inputField = (EditText) findViewById(ResourceIds.IdRes.input);
		inputField.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The input type is cleared for the touch so the cursor can move without raising
				// the keyboard, then restored; the cursor is pushed to the end and the event
				// consumed.
				int inputType = inputField.getInputType();

				// Handle the touch without an input type so no soft keyboard shows up
				inputField.setInputType(InputType.TYPE_NULL);
				inputField.onTouchEvent(event);
				inputField.setInputType(inputType);
				inputField.setSelection(inputField.length());

				return true;
			}
		});

		inputField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty field picks 0, which shows the error image and disables OK.
				if (s.toString().isEmpty()) {
					setPickedColor(0);
					return;
				}

				int inputIndex = Integer.parseInt(s.toString());
				// Numbers outside 1 to 255 also become 0; for example "300" is treated as no pick.
				if (inputIndex < 1 || inputIndex > 255) {
					inputIndex = 0;
				}

				setPickedColor(inputIndex);
			}
		});

		int r, g, b;

		// A palette original shows its index as the hint, while an RGB original shows "(r, g, b)"
		// taken from its own low three bytes.
		if (originalColor < 0) {
			int colorIndex = -originalColor;

			long dwgcolor = ZWDwgJni.getColorAtPaletteIndex(colorIndex);
			r = (int) (dwgcolor & 255l);
			g = (int) ((dwgcolor & 65280l) >> 8);
			b = (int) ((dwgcolor & 16711680l) >> 16);

			inputField.setHint(String.format("%d", colorIndex));
		} else {
			r = (int) (originalColor & 255l);
			g = (int) ((originalColor & 65280l) >> 8);
			b = (int) ((originalColor & 16711680l) >> 16);

			inputField.setHint(String.format("(%d, %d, %d)", r, g, b));
		}

		// Both swatches start at the original color; only the selected one is later changed by
		// setPickedColor.
		originalColorView.setBackgroundColor(Color.rgb(r, g, b));
		selectedColorView.setBackgroundColor(Color.rgb(r, g, b));

		// Setting the text triggers the watcher, so selection, preview and OK state follow
		// pickedColor.
		if (pickedColor <= 0 || pickedColor >= 256) {
			inputField.setText("");
			inputField.setSelection(inputField.length());
		} else {
			inputField.setText(String.format("%d", pickedColor));
			inputField.setSelection(inputField.length());
		}
	}

	private void setupNumberPad() {
		int[] buttonIds = { ResourceIds.IdRes.button0, ResourceIds.IdRes.button1, ResourceIds.IdRes.button2, ResourceIds.IdRes.button3, ResourceIds.IdRes.button4, ResourceIds.IdRes.button5, ResourceIds.IdRes.button6, ResourceIds.IdRes.button7, ResourceIds.IdRes.button8, ResourceIds.IdRes.button9, };
		for (int i = 0; i < buttonIds.length; i++) {
			View button = findViewById(buttonIds[i]);
			// The tag is the digit the button appends.
			button.setTag(i);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int digit = Integer.parseInt(v.getTag().toString());

					int prevIndex = 0;
					if (!inputField.getEditableText().toString().isEmpty()) {
						prevIndex = Integer.parseInt(inputField.getEditableText().toString());
					}
					// Digits are appended in long arithmetic, so "25" plus 5 gives 255, and a
					// value past Integer.MAX_VALUE is dropped so the field always parses as an
					// int.
					long currIndex = 10L * prevIndex + digit;
					if (currIndex > Integer.MAX_VALUE) {
						return;
					}

					inputField.setText(String.format("%d", currIndex));
					inputField.setSelection(inputField.length());
				}
			});
		}

		View buttonDel = findViewById(ResourceIds.IdRes.buttonDel);
		buttonDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String str = inputField.getEditableText().toString();

				if (str.isEmpty()) {
					return;
				}

				// Removes the last digit, so "25" becomes "2", and "2" becomes empty, which picks
				// 0.
				str = str.substring(0, str.length() - 1);

				inputField.setText(str);

				inputField.setSelection(inputField.length());
			}
		});

	}
}
