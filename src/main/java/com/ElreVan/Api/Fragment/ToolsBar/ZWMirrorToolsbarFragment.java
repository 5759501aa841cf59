/*
 * Mirror options toolbar: four edits for the mirror line's start and end X and Y, and a checkbox
 * for erasing the source objects. The values live in engine editor slots: doubles 1 to 4 and int
 * 5. refreshViews pulls all of them, onDoubleValueChanged pushes one engine change into a field
 * quietly, and a KeyboardTextWatcher per field sends user edits back to its slot. onCreateView
 * keeps an order: find views, set up and register the keyboard, size the container, fill fields
 * from the engine, and only then attach the watchers. OK and Cancel remove focus listeners, finish
 * or cancel the command and hide the keyboard.
 */
package com.ElreVan.Api.Fragment.ToolsBar;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ElreVan.Api.Jni.ZWDwgJni;
import com.ElreVan.Api.R;
import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;

public final class ZWMirrorToolsbarFragment extends ZWAbstractKeyboardToolsbarFragment {
	public static final int containerId = R.id.mirrorOptionsToolsbarContainer;
	
	private EditText startXEdit;
	private EditText startYEdit;
	private EditText endXEdit;
	private EditText endYEdit;
	
	private CheckBox eraseSelfCheck;
	
	private TextView titleText;
	 
	/**
	 * Set to containerId in onCreateView and passed to setupKeyboard.
	 */
	private int activeContainerId;

	public ZWMirrorToolsbarFragment() {
	}
	
	/**
	 * In landscape the container is 40% of the device height, kept between the toolbar minimum and
	 * maximum in dp. For example, 1000 px gives 400 px, which is then clamped. In portrait it is a
	 * fixed 333 dp.
	 */
	private void adjustHeight(boolean isLandscape) {
		View layout = getContainer();
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();

		if (isLandscape) {
			//横屏
			int height = (int) (ElreVan_Api_Utility.getDiviceHeightPixel(getActivity()) * 0.4);
			// Above the maximum the height is cut to it; otherwise it is raised to at least the
			// minimum.
			if (height > ElreVan_Api_Utility.dip2px(ElreVan_Api_Utility.sToolbarHeightMax))
				height = ElreVan_Api_Utility.dip2px(ElreVan_Api_Utility.sToolbarHeightMax);
			else
				height = Math.max(ElreVan_Api_Utility.dip2px(ElreVan_Api_Utility.sToolbarHeightMin), height);
			layoutParams.height = height;
		} else {
			//竖屏
			layoutParams.height = ElreVan_Api_Utility.dip2px(333f);
		}

		layout.setLayoutParams(layoutParams);
	}
	
	/**
	 * Clearing the listeners before done or cancel keeps focus changes while the keyboard closes
	 * from reaching KeyboardFocusListener.
	 */
	private void removeFocusListeners() {
		startXEdit.setOnFocusChangeListener(null);
		startYEdit.setOnFocusChangeListener(null);
		endXEdit.setOnFocusChangeListener(null);
		endYEdit.setOnFocusChangeListener(null);
	}
	
	private void attachInputListeners() {
		//Start x value text editor
		KeyboardTextWatcher textWatcher = new KeyboardTextWatcher(1);
		// Each watcher is kept in the inherited watchers map under its field.
		watchers.put(startXEdit, textWatcher);
		startXEdit.addTextChangedListener(textWatcher);
		startXEdit.setOnFocusChangeListener(new KeyboardFocusListener(0));
		
		//Start y value text editor
		textWatcher = new KeyboardTextWatcher(2);
		watchers.put(startYEdit, textWatcher);
		startYEdit.addTextChangedListener(textWatcher);
		startYEdit.setOnFocusChangeListener(new KeyboardFocusListener(0));
		
		//End x value text editor
		textWatcher = new KeyboardTextWatcher(3);
		watchers.put(endXEdit, textWatcher);
		endXEdit.addTextChangedListener(textWatcher);
		endXEdit.setOnFocusChangeListener(new KeyboardFocusListener(0));
		
		//End y value text editor
		textWatcher = new KeyboardTextWatcher(4);
		watchers.put(endYEdit, textWatcher);
		endYEdit.addTextChangedListener(textWatcher);
		endYEdit.setOnFocusChangeListener(new KeyboardFocusListener(0));
	}
	
	/****************************
	 * Public methods
	 ****************************/
	
	@Override
	public void refreshViews() {
		startXEdit.setText(ZWString.formatUnit(ZWDwgJni.getEditorNewDoubleValue(1), false));
		startYEdit.setText(ZWString.formatUnit(ZWDwgJni.getEditorNewDoubleValue(2), false));
		endXEdit.setText(ZWString.formatUnit(ZWDwgJni.getEditorNewDoubleValue(3), false));
		endYEdit.setText(ZWString.formatUnit(ZWDwgJni.getEditorNewDoubleValue(4), false));
		
		// Slot 5 holds an int, and the box is checked only when it is exactly 1.
		eraseSelfCheck.setChecked(ZWDwgJni.getEditorNewIntValue(5) == 1);
	}
	
	/**
	 * Indices outside 1 to 4 are ignored, and precision is not used here.
	 */
	@Override
	public void onDoubleValueChanged(int index, double value, int precision) {
		if (index == 1) {
			setValueQuietly(startXEdit, value, false);
			return;
		}
		
		if (index == 2) {
			setValueQuietly(startYEdit, value, false);
			return;
		}
		
		if (index == 3) {
			setValueQuietly(endXEdit, value, false);
			return;
		}
		
		if (index == 4) {
			setValueQuietly(endYEdit, value, false);
			return;
		}
	}
	
	/****************************
	 * Inherit methods
	 ****************************/
	
	@Override
	public void onKeyboardConfigChanged() {
		// All four edits are registered again whenever the keyboard configuration changes;
		// onCreateView calls this right after setupKeyboard.
		keyboard.registerEditText(startXEdit);
		keyboard.registerEditText(startYEdit);
		keyboard.registerEditText(endXEdit);
		keyboard.registerEditText(endYEdit);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Orientation is read again after each configuration change so the container height
		// follows it.
		boolean isLandscape = ElreVan_Api_Utility.isLandscape(getActivity());
		this.adjustHeight(isLandscape);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View views = inflater.inflate(R.layout.mirroroptionstoolslayout, container, false);

		//Title
		titleText = (TextView) views.findViewById(R.id.optionTitleText);
		titleText.setText(R.string.MirrorText);

		activeContainerId = containerId;

		View okBtn = views.findViewById(R.id.okBtn);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeFocusListeners();
				ZWDwgJni.done();
				hideKeyboard();
			}
		});

		View cancelBtn = views.findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeFocusListeners();
				ZWDwgJni.cancel();
				hideKeyboard();
			}
		});

		startXEdit = (EditText) views.findViewById(R.id.startXPosTextEdit);
		startYEdit = (EditText) views.findViewById(R.id.startYPosTextEdit);
		endXEdit = (EditText) views.findViewById(R.id.endXPosTextEdit);
		endYEdit = (EditText) views.findViewById(R.id.endYPosTextEdit);

		//Delete source object check box
		eraseSelfCheck = (CheckBox) views.findViewById(R.id.eraseSelfButton);
		// The listener is attached before refreshViews, so filling the box from the engine writes
		// the same 1 or 0 back to slot 5.
		eraseSelfCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				if (isChecked)
					ZWDwgJni.setEditorNewIntValue(5, 1);
				else
					ZWDwgJni.setEditorNewIntValue(5, 0);
			}
		});

		//Keyboard

		setupKeyboard(views, activeContainerId);
		// Must follow setupKeyboard, which prepares the keyboard the fields are registered with.
		onKeyboardConfigChanged();

		boolean isLandscape = ElreVan_Api_Utility.isLandscape(getActivity());
		// Sets the container height before the first layout, using the current orientation.
		this.adjustHeight(isLandscape);

		//Content text editor
		this.refreshViews();

		// Watchers are attached after refreshViews, so the initial setText calls do not send the
		// engine's own values back to it.
		this.attachInputListeners();

		return views;
	}
}
