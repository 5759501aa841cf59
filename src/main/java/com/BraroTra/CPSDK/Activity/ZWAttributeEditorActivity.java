/*
 * Shows one editable row per block attribute and hands the final texts to ZWDwgJni, either for
 * attributes being added or for ones being edited, as chosen by the isEditAttribute extra.
 * onCreate loads the attribute count, default texts and working texts, from the native side on a
 * first start or from the saved bundle after recreation. The list adapter selects each attribute
 * natively before reading its tag, prompt and editability. A text watcher writes edits into
 * currentTexts by the row's position tag and sets hasChanged. The right button sends the texts
 * with newAttributeStrings; back, or the right button with nothing changed while editing, calls
 * cmdUndo instead.
 */
package com.BraroTra.CPSDK.Activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.BraroTra.CPSDK.Jni.ZWDwgJni;
import com.BraroTra.CPSDK.ResourceIds;
import com.BraroTra.CPSDK.Utilities.ScreenUtils;

public class ZWAttributeEditorActivity extends ZWScreenMatchingActivity {
	private ListView attributeListView;
	/**
	 * True when existing attributes are edited, false when new ones are added; it decides prompt
	 * visibility, hints and whether empty texts fall back to defaults.
	 */
	public boolean isEditAttribute;
	private boolean hasChanged;
	public int attributeCount;
	/**
	 * Parallel arrays indexed by row position; currentTexts holds what the user typed and is what
	 * gets saved and sent back.
	 */
	private String[] defaultTexts, currentTexts;
	/**
	 * Raised around the adapter's own setText so the watcher does not count a row refill as a user
	 * edit.
	 */
	private boolean updatingText = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setDesignSize(320, 480);
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds.LayoutRes.attributeeditorwindow);
		setTitle(ResourceIds.StringRes.AttributeEditor);

		ActionBar actionBar = this.getActionBar();
		if (actionBar != null)
			actionBar.hide();

		ScreenUtils.onActivityCreate(this);

		findViewById(ResourceIds.IdRes.common_actionbar_leftbtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		findViewById(ResourceIds.IdRes.common_actionbar_rightbtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An unchanged edit is treated like back, which also calls cmdUndo; new attributes
				// are always sent, even if untouched.
				if (hasChanged || !isEditAttribute) {
					// New attributes fall back to their default text when left empty
					String newTexts[] = new String[attributeCount];
					for (int i = 0; i < attributeCount; i++) {
						// For example, when adding, a row left empty with default text "N/A" sends
						// "N/A"; when editing, an emptied row stays empty.
						if (!isEditAttribute && currentTexts[i].equalsIgnoreCase(""))
							newTexts[i] = defaultTexts[i];
						else
							newTexts[i] = currentTexts[i];
					}

					hideKeyboard();
					finish();
					// The keyboard is hidden and the activity finished before the strings are
					// passed to the native side.
					ZWDwgJni.newAttributeStrings(newTexts);
				} else {
					onBackPressed();
				}
			}
		});

		attributeListView = (ListView) findViewById(ResourceIds.IdRes.AttributeListView);

		// Attributes of a block reference

		isEditAttribute = getIntent().getExtras().getBoolean("isEditAttribute", false);

		// Restoring from the bundle keeps user edits across recreation instead of reloading the
		// original texts from the native side.
		if (savedInstanceState != null) {
			hasChanged = savedInstanceState.getBoolean("HasChanged");
			attributeCount = savedInstanceState.getInt("AttributeObjectCount");
			defaultTexts = savedInstanceState.getStringArray("AttributeDefaultTexts");
			currentTexts = savedInstanceState.getStringArray("AttributeCurrentTexts");
		} else {
			hasChanged = false;

			attributeCount = ZWDwgJni.getAttributeObjectCount();
			// Editing starts from a copy of the existing texts, while new attributes start empty
			// so their defaults appear only as hints.
			defaultTexts = (String[]) ZWDwgJni.getAttributeDefaultTexts(isEditAttribute);
			if (isEditAttribute)
				currentTexts = defaultTexts.clone();
			else {
				currentTexts = new String[attributeCount];
				for (int i = 0; i < attributeCount; i++) {
					currentTexts[i] = "";
				}
			}
		}

		BaseAdapter attributeAdapter = new BaseAdapter() {
			// Row position last tapped (on ACTION_UP), used to give focus back to that row after
			// the list rebinds it; -1 means none.
			private int focusedPosition = -1;

			@Override
			public int getCount() {
				return attributeCount;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				AttributeRowHolder holder;
				// A recycled row whose editor still has focus is not reused, so a fresh row is
				// inflated rather than moving the focused editor to another position.
				if (convertView != null) {
					AttributeRowHolder temp = (AttributeRowHolder) convertView.getTag();
					if (temp.valueEdit.hasFocus())
						convertView = null;
				}
				if (convertView == null) {
					LayoutInflater inflater = LayoutInflater.from(ZWAttributeEditorActivity.this);
					convertView = inflater.inflate(ResourceIds.LayoutRes.attributerow, parent, false);
					holder = new AttributeRowHolder();
					holder.tagView = (TextView) convertView.findViewById(ResourceIds.IdRes.attributeTag);
					holder.promptView = (TextView) convertView.findViewById(ResourceIds.IdRes.attributePromt);
					holder.valueEdit = (EditText) convertView.findViewById(ResourceIds.IdRes.attributeValue);

					convertView.setTag(holder);
					if (isEditAttribute)
						holder.promptView.setVisibility(View.INVISIBLE);
					holder.valueEdit.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							switch (event.getAction()) {
							case MotionEvent.ACTION_UP:
								focusedPosition = (Integer) v.getTag();
								break;
							}
							// Returning false lets the EditText still process the touch normally.
							return false;
						}
					});
					holder.valueEdit.addTextChangedListener(new AttributeTextWatcher(holder.valueEdit));
					holder.valueEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

						@Override
						public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
							boolean handled = false;
							Integer tag = (Integer) v.getTag();
							if (tag < 0 || tag > attributeCount)
								return false;
							// For attributes that isMtextAttribute reports as not multiline, an
							// Enter key press is consumed and the keyboard hidden; otherwise the
							// action is left unhandled.
							if (!ZWDwgJni.isMtextAttribute(tag, isEditAttribute))
								if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
									handled = true;
							if (handled)
								v.post(new Runnable() {

									@Override
									public void run() {
										hideKeyboard();
									}
								});
							return handled;
						}

					});
				} else {
					holder = (AttributeRowHolder) convertView.getTag();
				}

				// openAttribute selects the native current attribute, so it must come before the
				// getCurrentAttribute calls below.
				ZWDwgJni.openAttribute(position, isEditAttribute);
				holder.tagView.setText(ZWDwgJni.getCurrentAttributeTag());
				if (isEditAttribute)
					holder.valueEdit.setHint(null);
				else {
					holder.promptView.setText(ZWDwgJni.getCurrentAttributePrompt());
					holder.valueEdit.setHint(defaultTexts[position]);
				}

				// The tag is set before the text so the watcher and the touch and editor listeners
				// map this reused editor to its new position.
				holder.valueEdit.setTag(position);
				updatingText = true;
				holder.valueEdit.setText(currentTexts[position]);
				updatingText = false;

				holder.valueEdit.setEnabled(ZWDwgJni.isCurrentAttributeEditable());
				// Focus is cleared on every bind and requested back only on the remembered row, so
				// a recycled view does not keep another row's focus.
				holder.valueEdit.clearFocus();
				if (focusedPosition != -1 && focusedPosition == position)
					holder.valueEdit.requestFocus();
				return convertView;
			}

		};

		attributeListView.setAdapter(attributeAdapter);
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

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The keys must match those read back in onCreate.
		outState.putBoolean("HasChanged", hasChanged);
		outState.putInt("AttributeObjectCount", attributeCount);
		outState.putStringArray("AttributeDefaultTexts", defaultTexts);
		outState.putStringArray("AttributeCurrentTexts", currentTexts);
	}

	private class AttributeRowHolder {
		TextView tagView, promptView;
		EditText valueEdit;
	}

	private class AttributeTextWatcher implements TextWatcher {
		private EditText editText;

		public AttributeTextWatcher(EditText editText) {
			this.editText = editText;
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (s == null)
				return;
			if (updatingText) // block the auto updating text change
				return;

			Integer position = (Integer) editText.getTag();
			// Positions outside the range are ignored rather than written.
			if (position < 0 || position > attributeCount)
				return;
			hasChanged = true;
			currentTexts[position] = s.toString();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes the screen, then cmdUndo is called on the native side.
		hideKeyboard();
		super.onBackPressed();
		ZWDwgJni.cmdUndo();
	}

	private void hideKeyboard() {
		InputMethodManager inputMgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// The window token comes from the focused view, so nothing is done when no view has focus.
		if (getWindow().getCurrentFocus() != null)
			inputMgr.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
	}
}
