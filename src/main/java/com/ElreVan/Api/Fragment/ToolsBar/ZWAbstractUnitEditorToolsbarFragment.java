/*
 * Edits two kinds of values from one toolbar: two coordinate editors found outside this fragment's
 * view, and field editors held by the superclass. activeIndex selects the target. -1 and -2 are
 * the coordinate editors, 0 and up are fields, -100 means none and -200 means suspended coordinate
 * editing. Typed text runs through UnitEditorTextWatcher: coordinate values go to the activity,
 * and field values go into values and ZWDwgJni.newReal. UnitEditorTouchListener sets activeIndex,
 * focus and the caret and notifies toolsbarListener. The keyboard's finish listener resets
 * activeIndex and closes the editor. onCreateView must run before setupKeyboard, which registers
 * the coordinate editors.
 */
package com.ElreVan.Api.Fragment.ToolsBar;

import android.os.Bundle;
import android.text.Editable;
import android.text.Layout;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ElreVan.Api.Activity.ZWDwgViewerActivity;
import com.ElreVan.Api.Jni.ZWDwgJni;
import com.ElreVan.Api.R;
import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.ElreVan.Api.View.ZWKeyboardView;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;

import app.error.InputKeyboardController;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class ZWAbstractUnitEditorToolsbarFragment extends ZWUnitToolsbarFragment {
	private EditText[] editTexts = new EditText[2];
	/**
	 * Watchers for the coordinate editors. Field watchers live in textWatchers, which subclasses
	 * set and setValue uses.
	 */
	private TextWatcher[] inputWatchers = new UnitEditorTextWatcher[2];
	private View.OnTouchListener[] touchHandlers = new UnitEditorTouchListener[2];
	protected int activeIndex = -100;
	/**
	 * Every part is optional, so "", "-", "." and "-." match. "12.5" matches; "1.2.3" does not.
	 */
	protected static final Pattern signedNumberPattern = Pattern.compile("(\\-?(?:[0-9]*(?:\\.?)[0-9]*))");
	protected static final Pattern unsignedNumberPattern = Pattern.compile("([0-9]*(?:\\.?)[0-9]*)");
	public static final int containerId = R.id.uniteditorToolsbarContainer;

	protected ImageView[] errorIcons;
	protected View panelView;
	protected ZWKeyboardView keyboardView;
	protected TextWatcher[] textWatchers;
	protected View.OnTouchListener[] touchListeners;
	public InputKeyboardController keyboard;
	private View mainRoot, anchorView;

	@Override
	protected void setValue(double value, int fieldIndex) {
		double newValue = value;

		values[fieldIndex] = newValue;
		EditText t = getEditTextAt(fieldIndex);
		if (t != null) {
			t.removeTextChangedListener(textWatchers[fieldIndex]);
			t.setText(ZWString.formatUnit(newValue, unitTypes[fieldIndex] == 2 || unitTypes[fieldIndex] == 4));
			t.addTextChangedListener(textWatchers[fieldIndex]);
			t.setSelection(t.getText().length());
			t = getEditTextAt(activeIndex);
			if (t != null && activeIndex >= 0) {
				t.requestFocus();
				t.selectAll();
				if (keyboard != null) {
					keyboard.setFocusedEditText(t);
				}
			}
		}
		ImageView imageView = errorIcons[fieldIndex];
		if (imageView != null) {
			imageView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * -1 maps to editTexts[0] and -2 to editTexts[1], since (-1)-(-2)=1. -100 and -200 give null.
	 */
	protected EditText getEditTextAt(int index) {
		if (index != -100 && index != -200) {
			return index == -1 || index == -2 ? editTexts[(-1) - index] : textInputs[index];
		}
		return null;
	}

	/**
	 * The controller always gets the embedded keyboard view, whatever the orientation.
	 */
	protected void setupKeyboard(View rootView) {
		keyboardView = (ZWKeyboardView) rootView.findViewById(R.id.zwKeyboardView);
		mainRoot = rootView.findViewById(R.id.main_root);
		anchorView = getActivity().findViewById(containerId);
		keyboard = new InputKeyboardController(getActivity(), mainRoot, anchorView, keyboardView);
		keyboard.setFinishListener(new InputKeyboardController.OnFinishListener() {
			@Override
			public void onFinish() {
				// Only a coordinate edit notifies the activity. Any finish clears the active index
				// and closes the editor.
				if (activeIndex == -1 || activeIndex == -2) {
					((ZWDwgViewerActivity) getActivity()).onCoordinateInputFinished();
				}
				activeIndex = -100;
				toolsbarListener.closeUnitEditor();
			}
		});
		onKeyboardAttached();

		keyboard.registerEditText(editTexts[0]);
		keyboard.registerEditText(editTexts[1]);
	}

	public boolean isAllSelected(EditText e) {
		// An empty field with the caret at 0 counts as fully selected.
		return e == null ? false : e.getSelectionStart() == 0 && e.getSelectionEnd() == e.getText().toString().length();
	}

	/**
	 * Values are written only for an in-range field index with matching array lengths. For a
	 * coordinate or no index, only the panel visibility changes.
	 */
	protected void applyValues(double[] values, int[] types, int activeIndex) {
		this.activeIndex = activeIndex;
		updatePanelVisibility();
		if (activeIndex >= 0 && values.length == types.length) {
			if (activeIndex >= values.length) {
				return;
			}
			for (int i = 0; i < values.length; i++) {
				setValue(values[i], i);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Taken from the container's parent, so these editors outlive this fragment's view.
		editTexts[0] = (EditText) ((View) container.getParent()).findViewById(R.id.XPos);
		editTexts[1] = (EditText) ((View) container.getParent()).findViewById(R.id.YPos);
		inputWatchers[0] = new UnitEditorTextWatcher(-1);
		inputWatchers[1] = new UnitEditorTextWatcher(-2);
		touchHandlers[0] = new UnitEditorTouchListener(-1);
		touchHandlers[1] = new UnitEditorTouchListener(-2);
		editTexts[0].setOnTouchListener(touchHandlers[0]);
		editTexts[1].setOnTouchListener(touchHandlers[1]);
		editTexts[0].addTextChangedListener(inputWatchers[0]);
		editTexts[1].addTextChangedListener(inputWatchers[1]);
		((ZWDwgViewerActivity)getActivity()).setCoordinateTextWatchers(inputWatchers);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		// The coordinate editors outlive this view, so their watchers are removed. Their touch
		// listeners stay set.
		editTexts[0].removeTextChangedListener(inputWatchers[0]);
		editTexts[1].removeTextChangedListener(inputWatchers[1]);
		((ZWDwgViewerActivity)getActivity()).setCoordinateTextWatchers(null);
		super.onDestroyView();
	}

	protected void updatePanelVisibility() {
		if (panelView != null) {
			// The panel shows only while a field, not a coordinate, is active.
			panelView.setVisibility(activeIndex < 0 ? View.GONE : View.VISIBLE);
		}
	}

	protected void focusActiveField() {
		EditText e = getEditTextAt(activeIndex);
		if (e != null) {
			e.requestFocus();
			e.selectAll();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		updatePanelVisibility();
		updateLayout();
	}

	/**
	 * Only coordinate editing is suspended. An active field index is left as it is.
	 */
	public void suspendEditing() {
		// -200 makes getEditTextAt return null, so setValue no longer refocuses the
		// coordinate editor.
		if (activeIndex == -1 || activeIndex == -2) {
			activeIndex = -200;
		}
	}

	@Override
	public void updateLayout() {
		if(getView() != null){
			boolean isLandscape = ElreVan_Api_Utility.isLandscape();
			int totalHeight = isLandscape ? 166 : 184;
			int spaceWidth1 = isLandscape ? 32 : 7;
			int spaceWidth2 = isLandscape ? 12 : 7;

			// Common keyboard.
			LinearLayout linearLayout = (LinearLayout) getView().findViewById(R.id.common_keyboard);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
			params.height = ElreVan_Api_Utility.dip2px(totalHeight);
			linearLayout.setLayoutParams(params);

			// StartEndLaySpace update.
			View space1 = getView().findViewById(R.id.left_space);
			LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) space1.getLayoutParams();
			params1.width = ElreVan_Api_Utility.dip2px(spaceWidth1);
			space1.setLayoutParams(params1);

			View space2 = getView().findViewById(R.id.right_space);
			LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) space2.getLayoutParams();
			params2.width = ElreVan_Api_Utility.dip2px(spaceWidth1);
			space2.setLayoutParams(params2);

			View space3 = getView().findViewById(R.id.space_1);
			LinearLayout.LayoutParams param3 = (LinearLayout.LayoutParams) space3.getLayoutParams();
			param3.width = ElreVan_Api_Utility.dip2px(spaceWidth2);
			space3.setLayoutParams(param3);

			View space4 = getView().findViewById(R.id.space_2);
			LinearLayout.LayoutParams param4 = (LinearLayout.LayoutParams) space4.getLayoutParams();
			param4.width = ElreVan_Api_Utility.dip2px(spaceWidth2);
			space4.setLayoutParams(param4);

			View space5 = getView().findViewById(R.id.space_3);
			LinearLayout.LayoutParams param5 = (LinearLayout.LayoutParams) space5.getLayoutParams();
			param5.width = ElreVan_Api_Utility.dip2px(spaceWidth2);
			space5.setLayoutParams(param5);
		}
	}

	@Override
	public void resizeToolbar(RelativeLayout layout) {
		super.resizeToolbar(layout);
		updatePanelVisibility();
		updateLayout();
	}

	/**
	 * Validates typed text. Coordinate editors (index -1 or -2) are forwarded to the activity;
	 * field editors update values and the native side.
	 */
	public class UnitEditorTextWatcher implements TextWatcher {
		private EditText editText;
		private int index;

		public UnitEditorTextWatcher(int fieldIndex) {
			index = fieldIndex;
		}

		/**
		 * Caches the first non-null lookup and keeps it from then on.
		 */
		private EditText getEditText() {
			if (editText == null) {
				editText = getEditTextAt(index);
			}
			return editText;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence incomingText, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable outgoingText) {
			double value;
			if (getEditText() == null) {
				return;
			}
			// Writing "0.00" runs this method again at once with that text, which is sent as
			// 1e-08, or for unit type 3 shows the error. Then this branch stores or sends 0.0
			// after it.
			if (getEditText().getEditableText().toString().isEmpty()) {
				getEditText().setText("0.00");
				if (index < 0) {
					((ZWDwgViewerActivity) getActivity()).setCoordinateValue(0.0, index);
				} else {
					values[index] = 0.0;
				}
				getEditText().setSelectAllOnFocus(true);
				getEditText().selectAll();
				return;
			}
			// Coordinates always accept a sign. Fields with unit type 1 or 3 reject a minus.
			Matcher matcher = index < 0 ? signedNumberPattern.matcher(outgoingText) : (unitTypes[index] == 1 || unitTypes[index] == 3 ? unsignedNumberPattern.matcher(outgoingText) : signedNumberPattern.matcher(outgoingText));
			boolean match = false;
			try {
				match = matcher.matches();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			if (match) {
				// A lone sign or dot matches the pattern but cannot be parsed, so it is treated as
				// zero.
				if (outgoingText.toString().equals(".") || outgoingText.toString().equals("-") || outgoingText.toString().equals("-.") || outgoingText.toString().equals("")) {
					value = 0.0;
				} else {
					value = Double.parseDouble(outgoingText.toString());
				}
				// Zero becomes 1e-08, so for example "0" in a type 1 field stores 1e-08. Type 3
				// fields reject zero instead: the error icon shows and nothing is stored.
				if (value == 0.0) {
					if (index < 0 || unitTypes[index] != 3) {
						value = 1e-08;
					} else {
						errorIcons[index].setVisibility(View.VISIBLE);
						return;
					}
				}
				if (index < 0) {
					((ZWDwgViewerActivity) getActivity()).setCoordinateValue(value, index);
				} else {
					values[index] = value;
					ZWDwgJni.newReal(value, index);
					errorIcons[index].setVisibility(View.INVISIBLE);
				}
			} else if (index >= 0) {
				errorIcons[index].setVisibility(View.VISIBLE);
			}
		}
	}

	public class UnitEditorTouchListener implements View.OnTouchListener {
		private EditText editText;
		private int index;

		public UnitEditorTouchListener(int fieldIndex) {
			index = fieldIndex;
		}

		private EditText getEditText() {
			if (editText == null) {
				editText = getEditTextAt(index);
			}
			return editText;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int oldActiveIndex = activeIndex;
			activeIndex = index;
			getEditText().requestFocus();
			// && binds before ||. The listener is notified when nothing was active or when moving
			// from a field to a coordinate. It is also notified when moving between coordinates
			// while the panel is hidden. For example, going from 0 to -1 notifies, but going from
			// -1 to -2 with the panel visible does not.
			if (oldActiveIndex == -100 || oldActiveIndex >= 0 && activeIndex < 0) {
				toolsbarListener.onInputFocused(null, null, activeIndex);
			} else if (oldActiveIndex < 0 && activeIndex < 0 && panelView != null && panelView.getVisibility() != View.VISIBLE) {
				toolsbarListener.onInputFocused(null, null, activeIndex);
			}
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					int cursorPosition1 = getEditText().getSelectionEnd();
					boolean isAllSelected = isAllSelected(getEditText());
					Layout layout = ((EditText) v).getLayout();
					float x = event.getX() + getEditText().getScrollX();
					// Touching past the text's width puts the caret at the end. Otherwise it goes
					// one character before the offset found.
					int cursorPosition = layout.getOffsetForHorizontal(0, x);
					if (cursorPosition > 0) {
						if (x > layout.getLineMax(0)) {
							getEditText().setSelection(cursorPosition);
						} else {
							getEditText().setSelection(cursorPosition - 1);
						}
					}

					int cursorPosition2 = getEditText().getSelectionEnd();
					// A second tap on the same editor that leaves the caret where it was selects
					// all. Tapping a different editor always selects all.
					if (oldActiveIndex == index) {
						if (cursorPosition1 == cursorPosition2) {
							if (!isAllSelected) {
								getEditText().selectAll();
							}
						}
					} else {
						getEditText().selectAll();
					}
					break;
				case MotionEvent.ACTION_UP:
					keyboard.setFocusedEditText(getEditText());
					break;
			}
			// Consuming the event keeps the EditText's own touch handling from moving the caret
			// set here.
			return true;
		}
	}

	/**
	 * Called inside setupKeyboard after the finish listener is set, before the coordinate editors
	 * are registered.
	 */
	public abstract void onKeyboardAttached();

	@Override
	public void onClick(View v) {

	}
}
