/*
 * Lets the user pick a drawing color index by tapping one of twelve palette buttons, tapping the
 * ByLayer or ByBlock button, or typing a number on a custom keyboard, and returns the chosen index
 * to the caller. Each button only writes its index into the input field. The field's text watcher
 * parses and range-checks the text and calls setSelectedIndex, which is the one place that moves
 * the highlight, updates the preview or error image and enables confirm. onCreate must read the
 * extras and set pickedColor before initColorViews runs, because that method seeds the field from
 * pickedColor.
 */
package com.ElreVan.Api.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ElreVan.Api.Fragment.ZWCommonActionbarCenter;
import com.ElreVan.Api.Jni.ZWDwgJni;
import com.ElreVan.Api.R;
import com.ElreVan.Api.View.ZWColorButton;
import com.ElreVan.Api.View.ZWComplexButton;
import com.ElreVan.Api.View.ZWKeyboardView;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;

import app.error.InputKeyboardController;

import java.util.ArrayList;

public class ZWColorPickerActivity extends ZWScreenMatchingActivity {

	/**
	 * One button per palette index 1 to 12, stored at list position index minus 1, which
	 * setSelectedIndex relies on.
	 */
	private ArrayList<ZWColorButton> colorButtons=new ArrayList<ZWColorButton>();
	private ZWComplexButton byLayerButton,byBlockButton;
	private EditText inputField;
	/**
	 * 1-255 is a palette index, 256 is bound to the ByLayer button, 0 to the ByBlock button, and
	 * -1 means empty text or a value rejected in entity mode.
	 */
	private int pickedColor;
	private ZWColorButton currentColorButton;
	private boolean pickForEntity,isIndexColor;
	/**
	 * Compared with pickedColor only when isIndexColor is set, so that confirming the unchanged
	 * index stays disabled.
	 */
	private long initialColor;
	private View errorView,emptyColorView;
	
	ZWCommonActionbarCenter actionBar;
	
	public InputKeyboardController keyboardHelper;
	protected ZWKeyboardView keyboardView;
	private View colorPickerPage;
	private View keyboardScrollView;
	
	
	/**
	 * The old index's button is unhighlighted before the new one is highlighted, so at most one
	 * button stays selected.
	 */
	private void setSelectedIndex(int index){
		int backUpIndex=pickedColor;
		if(backUpIndex>0 && backUpIndex<=12)
			colorButtons.get(backUpIndex-1).setSelected(false);
		else if(backUpIndex==256)
			byLayerButton.setSelected(false);
		else if(backUpIndex==0)
			byBlockButton.setSelected(false);		
		pickedColor=index;

		if(pickedColor>0 && pickedColor<=12)
			colorButtons.get(pickedColor-1).setSelected(true);
		else if(pickedColor==256)
			byLayerButton.setSelected(true);
		else if(pickedColor==0)
			byBlockButton.setSelected(true);
		// The packed native value is split low byte first, e.g. 0x00FF8000 gives the arguments (0,
		// 0x80, 0xFF).
		if(pickedColor>0 && pickedColor<256){
			int rgb=(int)ZWDwgJni.getColorAtPaletteIndex(pickedColor);
			currentColorButton.setFillColor(rgb & 0xFF,(rgb & 0xFF00)>>8,(rgb & 0xFF0000)>>16);
			currentColorButton.setVisibility(View.VISIBLE);
			emptyColorView.setVisibility(View.GONE);
			errorView.setVisibility(View.GONE);
		}
		else if(pickedColor==0 || pickedColor==256){
			if(pickForEntity){
				emptyColorView.setVisibility(View.VISIBLE);
				errorView.setVisibility(View.GONE);
			}
			else{
				emptyColorView.setVisibility(View.GONE);
				errorView.setVisibility(View.VISIBLE);
			}
			
			currentColorButton.setVisibility(View.GONE);
		}
		else{
			currentColorButton.setVisibility(View.GONE);
			emptyColorView.setVisibility(View.GONE);
			errorView.setVisibility(View.VISIBLE);
		}		
		// Allowed range is 0-256 for entities and 1-255 otherwise; confirm is also disabled when
		// an index color equals the initial one, e.g. initial 5 with the text "5".
		int lowest=pickForEntity?0:1;
		int highest=pickForEntity?256:255;
		if(pickedColor<lowest || pickedColor>highest || (this.isIndexColor && this.pickedColor==initialColor))
			actionBar.setRightButtonEnabled(false);
		else
			actionBar.setRightButtonEnabled(true);
		
	}
	/**
	 * Wires the palette, ByLayer and ByBlock buttons to the input field and sets up the field
	 * itself; it needs pickForEntity and pickedColor already set.
	 */
	private void initColorViews(){
		colorButtons.clear();
		int[] colorGroupIds=new int[]{
			R.id.colorBtn1,
			R.id.colorBtn2,
			R.id.colorBtn3,
			R.id.colorBtn4,
			R.id.colorBtn5,
			R.id.colorBtn6,
			R.id.colorBtn7,
			R.id.colorBtn8,
			R.id.colorBtn9,
			R.id.colorBtn10,
			R.id.colorBtn11,
			R.id.colorBtn12,
		};
		for(int i=0;i<colorGroupIds.length;i++){

			ZWColorButton colorButton=(ZWColorButton)findViewById(colorGroupIds[i]);
			
			// Button i shows palette index i+1 as read from the native library.
			long dwgColor=ZWDwgJni.getColorAtPaletteIndex(i+1);
			colorButton.setFillColor((int)(dwgColor&0xFF),(int)((dwgColor&0xFF00)>>8),(int)((dwgColor&0xFF0000)>>16));
			colorButton.setColorStyle(3);
			colorButton.setTag(i+1);  // 记录index
			colorButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					int i=Integer.parseInt(v.getTag().toString());
					// Re-tapping the selected index does nothing; otherwise the new text runs the
					// watcher, which selects it.
					if(i==pickedColor)return;
					inputField.setText(String.format("%d", i));
					inputField.setSelection(inputField.length());
				}
			});
			colorButtons.add(colorButton);
		}
		
		byLayerButton=(ZWComplexButton) findViewById(R.id.ByLayerGroup);
		byLayerButton.bindViews(0,R.id.ByLayerText);
		byLayerButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				inputField.setText("256");
				inputField.setSelection(inputField.length());
			}
		});
		
		byBlockButton=(ZWComplexButton) findViewById(R.id.ByBlockGroup);
		byBlockButton.bindViews(0,R.id.ByBlockText);
		byBlockButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				inputField.setText("0");
				inputField.setSelection(inputField.length());
			}
		});
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				
		errorView=findViewById(R.id.errorImage);
		emptyColorView=findViewById(R.id.emptyColorImage);
		
		currentColorButton=(ZWColorButton) findViewById(R.id.currentColor);
		currentColorButton.setColorStyle(2);
		currentColorButton.setRound(5);
		
		inputField=(EditText) findViewById(R.id.input);
		// The touch is handled while the input type is TYPE_NULL, so it moves focus and cursor
		// without opening the system keyboard; the type is then restored, the cursor goes to the
		// end and the event is consumed.
		inputField.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int inputType = inputField.getInputType();
				inputField.setInputType(InputType.TYPE_NULL);
				inputField.onTouchEvent(event);
				inputField.setInputType(inputType);
				inputField.setSelection(inputField.length());
				return true;
			}
		});
		inputField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// Empty or unparsable text becomes -1; out-of-range values become -1 in entity
				// mode and 0 otherwise, e.g. "300" gives 0, which shows the error image and keeps
				// confirm disabled.
				if(s.toString().isEmpty()){
					setSelectedIndex(-1);
				}
				else{
					int index;
					try{
						index=Integer.parseInt(s.toString());
					}catch(Exception e){
						e.printStackTrace();
						index=-1;
					}
					if(pickForEntity){
						if(index<0 || index>256)
							index=-1;
						
					}
					else{
						if(index<1 || index>255)
							index=0;
					}
					setSelectedIndex(index);
				}
				
			}
		});
		

		// The watcher is already attached, so seeding the text also makes the first call to
		// setSelectedIndex; -1 gives an empty field.
		if(this.pickedColor>=0){
			inputField.setText(String.format("%d", pickedColor));
		}
		else
			inputField.setText("");
		
		inputField.setSelection(inputField.length());
		// System keyboard, text selection, long press and the copy/paste action mode are all
		// switched off (the callbacks return false), leaving the custom keyboard and the buttons
		// as the only input.
		inputField.setShowSoftInputOnFocus(false);
		inputField.setTextIsSelectable(false);
		inputField.setLongClickable(false);
		inputField.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
			 
			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			 
				return false;
			
			}
			 
			@Override
			public void onDestroyActionMode(ActionMode mode) {
			
			}
			 
			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				return false;
			 }
			 
			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			return false;
			 
			}
		});
		
		
		errorView.setVisibility(View.GONE);
		
		// Only entity mode offers ByLayer and ByBlock, matching the 0-256 hint.
		if(pickForEntity){
			View byLayerByBlockGroup=findViewById(R.id.byLayerBlockGroup);
			byLayerByBlockGroup.setVisibility(View.VISIBLE);
			
			inputField.setHint("0-256");
		}
		else{
			inputField.setHint("1-255");
		}

	}
	
	/**
	 * Hands the page, scroll view and keyboard view to the controller and registers the field, so
	 * it must run after initColorViews has found inputField.
	 */
	private void initKeyboard()
	{
		keyboardView = (ZWKeyboardView) (findViewById(R.id.zwKeyboardView));
		colorPickerPage = findViewById(R.id.colorPickerPage);
		keyboardScrollView = findViewById(R.id.keyboardScrollView);

		keyboardHelper = new InputKeyboardController(this,colorPickerPage,keyboardScrollView,keyboardView);
		keyboardHelper.registerEditText(inputField);
	}
	
	@Override
	protected void applyInsetMargins(int left, int right, int top, int bottom) {
		
		LinearLayout layout=(LinearLayout) findViewById(R.id.colorPickerPage);
		LinearLayout.LayoutParams params=(LinearLayout.LayoutParams) layout.getLayoutParams();
		params.topMargin= top;
		params.leftMargin = left;
		params.rightMargin= right;
		params.bottomMargin = bottom;
		layout.setLayoutParams(params);
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.colorpickerwindow);
		setupWindow();
		
		// Without a drawing path on the viewer activity the picker closes at once.
		if(ZWDwgViewerActivity.currentFilePath==null){
			finish();
			return;
		}
		
		actionBar=(ZWCommonActionbarCenter) findViewById(R.id.actionbar);
		actionBar.setLeftBtnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
		actionBar.setRightBtnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.putExtra("PickedColor", pickedColor);
				setResult(Activity.RESULT_OK,intent);
				finish();
			}
		});
		// Confirm stays disabled until setSelectedIndex decides otherwise.
		actionBar.setRightButtonEnabled(false);
		
		ElreVan_Api_Utility.onAppStart(this);
		
		// The extras "Color", "IsIndexColor" and "PickForEntity" are read from the launching
		// intent, which must carry an extras bundle.
		initialColor=getIntent().getExtras().getLong("Color");
		this.isIndexColor=getIntent().getExtras().getBoolean("IsIndexColor");
		this.pickForEntity=getIntent().getExtras().getBoolean("PickForEntity");
		
		// A fresh start uses the initial color when it is an index and -1 otherwise; a recreated
		// activity uses the value stored by onSaveInstanceState.
		if(savedInstanceState==null){
			if(this.isIndexColor)
				this.pickedColor=(int)initialColor;
			else
				this.pickedColor=-1;
		}
		else{
			this.pickedColor=savedInstanceState.getInt("PickedColor");
		}
		
		initColorViews();
		initKeyboard();
		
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
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Keeps the selection across recreation; onCreate reads it back under the same key.
		savedInstanceState.putInt("PickedColor", pickedColor);
		
	
	}
    
}
