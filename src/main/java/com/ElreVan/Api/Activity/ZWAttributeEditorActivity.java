package com.ElreVan.Api.Activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ElreVan.Api.Jni.ZWDwgJni;
import com.ElreVan.Api.R;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;

/**
 * Edits the attribute values of one block. When isEditMode is set, it edits the changeable BEDIT
 * attributes instead. Confirming passes every value to ZWDwgJni.newAttributeStrings; going back
 * calls ZWDwgJni.cmdUndo.
 */
public class ZWAttributeEditorActivity extends ZWBaseActivity {
	private String[] defaultTexts, currentTexts;
	public int attributeCount;
	private boolean hasChanged;
	private boolean updatingText = false;
	public boolean isEditMode;
	private ListView attributeListView;
	
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (getWindow().getCurrentFocus() != null)
			imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
	}

	@Override
	protected void applyInsetMargins(int insetLeft, int insetRight, int insetTop, int insetBottom) {
		LinearLayout layout = findViewById(R.id.attributeEditLayout);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
		params.topMargin = insetTop;
		params.leftMargin = insetLeft;
		params.rightMargin = insetRight;
		params.bottomMargin = insetBottom;
		layout.setLayoutParams(params);
	}

	@Override
	public void onBackPressed() {
		hideKeyboard();
		super.onBackPressed();
		// Undo runs after the activity has started finishing, so cancelling here or through the
		// right button always reverts the pending native command.
		ZWDwgJni.cmdUndo();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attributeeditorwindow);
		setupWindow();
		// Without an open drawing there is no native attribute state to read, so the activity
		// closes before any ZWDwgJni call.
		if (ZWDwgViewerActivity.currentFilePath == null) {
			finish();
			return;
		}
		ElreVan_Api_Utility.onAppStart(this);
		findViewById(R.id.common_actionbar).setBackgroundColor(getResources().getColor(R.color.zw5_background1));
		//点击标题栏的左键，关闭当前属性页
		findViewById(R.id.common_actionbar_leftbtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		//点击标题栏的右键，点击，有两种情况，1，属性有改动，2，bedit有改动
		findViewById(R.id.common_actionbar_rightbtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An unchanged edit-mode list is simply closed; otherwise the strings are passed on
				if (hasChanged || !isEditMode) {
					String[] strings = new String[ZWAttributeEditorActivity.this.attributeCount];
					// In attribute mode an empty field falls back to its default text. In edit
					// mode an empty string is passed on as typed.
					for (int i = 0; i < ZWAttributeEditorActivity.this.attributeCount; i++) {
						//把edittext（attritue count个数）里面的内容传到
						if (!isEditMode && currentTexts[i].equalsIgnoreCase(""))
							strings[i] = defaultTexts[i];
						else
							strings[i] = currentTexts[i];
					}
					hideKeyboard();
					// The activity finishes before the strings go to native code, so no further
					// getView call can open an attribute after the command completes.
					finish();
					ZWDwgJni.newAttributeStrings(strings);
				}
				else
				{
					onBackPressed();
				}
				
			}
		});

		attributeListView = findViewById(R.id.AttributeListView);
		attributeListView.setDivider(null);

		// Read intent parameter to determine whether we handle an attribute or changable attributes (BEDIT)
		Bundle extras = getIntent().getExtras();
		isEditMode = extras.getBoolean("isEditAttribute", false);

		// Check if we are fresh or a state restored!
		if (savedInstanceState != null) {
			// A restored state reuses the saved arrays instead of querying native code again, so
			// the user's unsaved edits survive recreation.
			hasChanged = savedInstanceState.getBoolean("HasChanged");
			attributeCount = savedInstanceState.getInt("AttributeObjectCount");
			defaultTexts = savedInstanceState.getStringArray("AttributeDefaultTexts");
			currentTexts = savedInstanceState.getStringArray("AttributeCurrentTexts");
		}	else
		{
			hasChanged = false;
			attributeCount = ZWDwgJni.getAttributeObjectCount();
			defaultTexts = (String[]) ZWDwgJni.getAttributeDefaultTexts(isEditMode);
			// using default text for block's properties.
			if (isEditMode && defaultTexts != null) {
				// The defaults are cloned so that editing currentTexts never alters the defaults.
				currentTexts = defaultTexts.clone();
			} else {
				currentTexts = new String[attributeCount];
				for (int i = 0; i < attributeCount; i++) {
					currentTexts[i] = "";
				}
			}
		}

		// Create ListView's adapter for attributes
		BaseAdapter attributeListAdapter = new BaseAdapter() {
			// This survives view recycling, so the field the user last tapped gets focus again
			// when its row is rebound.
			private int focusedPosition = -1;	// To remember the recent focused item, init with -1

			@Override
			public int getCount() {
				return attributeCount;
			}

			@Override
			public Object getItem(int i) {
				return null;
			}

			@Override
			public long getItemId(int i) {
				return i;
			}
			
			public View getView(final int position, View stableView, ViewGroup parentView) {
				// Special case: if row view has focused edit field, we don't reuse it
				if (stableView != null && ((RowViewHolder)stableView.getTag()).valueEdit.hasFocus())
					stableView = null;

				RowViewHolder listRowViewHolder;
				if (stableView == null) {
					stableView = LayoutInflater.from(ZWAttributeEditorActivity.this).inflate(R.layout.attributerow, parentView, false);
					listRowViewHolder = new RowViewHolder();
					listRowViewHolder.tagView = (TextView) stableView.findViewById(R.id.attributeTag);
					listRowViewHolder.promptView = (TextView) stableView.findViewById(R.id.attributePromt);
					listRowViewHolder.valueEdit = (EditText) stableView.findViewById(R.id.attributeValue);
					stableView.setTag(listRowViewHolder);
					
					if (isEditMode)
						listRowViewHolder.promptView.setVisibility(View.GONE);
					
					// Define TouchListener to remember the focused item
					listRowViewHolder.valueEdit.setOnTouchListener(new View.OnTouchListener() {
						public boolean onTouch(View v, MotionEvent event) {
							// Only a finished tap records the position. The event is not consumed,
							// so the EditText still gains focus normally.
							if (event.getAction() == MotionEvent.ACTION_UP)
								focusedPosition = (Integer) v.getTag();
							return false;	// Not consuming such event, Android should handle it also
						}
					});
					// Define TextWatcher to watch the text changes
					listRowViewHolder.valueEdit.addTextChangedListener(new AttributeTextWatcher(listRowViewHolder.valueEdit)); // And listen to key events
					
					listRowViewHolder.valueEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
						public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
							boolean onAttribute = true;
							Integer position = (Integer) view.getTag();	// Position number of attribute is extracted from view tag
							if (position < 0 || position > attributeCount) {
								onAttribute = false;
							}
							boolean resign = false;
							// Multi-line text attributes keep Enter for new lines. Only
							// single-line fields treat Enter or Done as finishing the input.
							if (onAttribute && !ZWDwgJni.isMtextAttribute(position, isEditMode)) {	// Do the following things only when in a single-line text field
								// React to the Enter key event as well as to the Done action
								if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
									resign = true;
								}
							}
							if (resign) {
								// The keyboard is hidden after the editor action has been handled.
								// Returning true consumes the Enter key.
								view.post(new Runnable() {
									public void run() {
										hideKeyboard();
									}
								});
							}
							return resign;
						}
					});
				}
				else
					listRowViewHolder = (RowViewHolder) stableView.getTag();
				// Retrieve tag and prompt pair from standard attribute
				ZWDwgJni.openAttribute(position, isEditMode);
				String tag = ZWDwgJni.getCurrentAttributeTag();
				listRowViewHolder.tagView.setText(tag);	

				if (isEditMode)
				{
					listRowViewHolder.valueEdit.setHint(null);
				}
				else
				{
					String promt = ZWDwgJni.getCurrentAttributePrompt();
					listRowViewHolder.promptView.setText(promt);
					listRowViewHolder.valueEdit.setHint(defaultTexts[position]);
				}

				// Store the row position in the edit field's tag, the TextWatcher reads it from there
				listRowViewHolder.valueEdit.setTag(position);
				// To know that we reuse a recycled list item view we need to prevent TextWatcher against modification on following two statements
				updatingText = true;
				// Fill in the current value for the given attribute
				listRowViewHolder.valueEdit.setText(currentTexts[position]);
				
				// The flag must be reset right after setText. If it stays set, every later
				// keystroke is dropped by the TextWatcher.
				updatingText = false;
				listRowViewHolder.valueEdit.setEnabled(ZWDwgJni.isCurrentAttributeEditable());
				// move focus to the edit field of the focused item
				listRowViewHolder.valueEdit.clearFocus();
				if (focusedPosition != -1 && focusedPosition == position) {
					listRowViewHolder.valueEdit.requestFocus();
				}
				return stableView;
			}
			
			// This is the TextWatcher, it detects changes during editing a value for a given attribute
			class AttributeTextWatcher implements TextWatcher {
				private EditText editText;
				
				public AttributeTextWatcher(EditText editText) {
					this.editText = editText;
				}
				public void afterTextChanged(Editable s) {
					if (s == null) return;
					// Text set programmatically while binding a row must not mark the list as
					// changed or overwrite another row's value.
					if (updatingText) return;
					Integer position = (Integer) editText.getTag();
					if (position < 0 || position > attributeCount) return;
					// Any user edit counts as a change, even one that restores the original text.
					hasChanged = true;
					currentTexts[position] = s.toString();
				}
				
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
			}
		};
		attributeListView.setAdapter(attributeListAdapter);
	}

	@Override
	public void onPause() {
		super.onPause();
		ElreVan_Api_Utility.onPause(this);
	}

	@Override
	public void onResume() {
		ElreVan_Api_Utility.onResume(this);
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read in onCreate.
		outState.putBoolean("HasChanged", hasChanged);
		outState.putInt("AttributeObjectCount", attributeCount);
		outState.putStringArray("AttributeDefaultTexts", defaultTexts);
		outState.putStringArray("AttributeCurrentTexts", currentTexts);
	}

	// The next List View helper class ensures to hold all required data in each list item row.
	private class RowViewHolder {
		TextView tagView, promptView;
		EditText valueEdit;
	}
}
