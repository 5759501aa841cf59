/*
 * Numeric keypad view that inflates one of three layouts chosen by the layoutType attribute, wires
 * every key to itself, and reports presses through a single KeyboardActionListener. The
 * constructor reads the attributes, then inflateLayout inflates and calls bindListeners, which
 * caches the second extra key, the tab key and the tab spacer; applyStyle and setTabVisible rely
 * on those cached views. onClick turns digit, dot and minus keys into a text key with action -1,
 * and the remaining keys into an action code with null content. Space views can be hidden from
 * applyStyle, and that choice also keeps the tab spacer hidden when the tab is shown again.
 */
package com.ElreVan.Api.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.ElreVan.Api.R;

public class ZWKeyboardView extends RelativeLayout implements View.OnClickListener{
	
	// keyboard actions
	public static int ACTION_EXTRA_ONE = 1;
	public static int ACTION_EXTRA_TWO = 2;
	public static int ACTION_TAB = 3;
	
	// keyboard layout types
	public static int LAYOUT_LAND = 1;
	/**
	 * Values of the layoutType attribute; 0, the attribute default, selects the portrait layout.
	 */
	public static int LAYOUT_PORTRAIT = 0;
	public static int LAYOUT_COMMON = 2;
	
	// children
	private TextView extraButtonTwo, tabButton;
	/**
	 * Spacer beside the tab key; it follows the tab's visibility unless applyStyle hid all spaces.
	 */
	private Space tabSpacer;
	
	// keyboard state
	private boolean portraitKeyboard = true, hideTab = false;
	/**
	 * Set by applyStyle; while true, setTabVisible does not bring the tab spacer back. hideTab,
	 * from the attribute, stops the tab from ever being shown by setTabVisible.
	 */
	private boolean spaceHidden = false;
	/**
	 * Chosen once in the constructor; changing it afterwards does not re-inflate, but onClick
	 * still reads it for the minus key.
	 */
	private int layoutType = 0;
	
	// listener
	private KeyboardActionListener actionListener;
	private Context context;
	
	
	/**
	 * key is the action code, -1 for text keys; content is the typed text, null for action keys.
	 */
	public interface KeyboardActionListener {
		public abstract void onKeyAction(int key, CharSequence content);
	}

	/**
	 * Construct a ZWKeyboardView
	 */
	public ZWKeyboardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		this.context = context;
		
		// The values read here are fixed for the view's life: layoutType picks the inflated
		// layout, portraitKeyboard the weights setTabVisible uses, hideTab whether the tab may be
		// shown.
		TypedArray styles = context.obtainStyledAttributes(attrs, R.styleable.ZWKeyboardView); 
		if (styles != null) {
			layoutType = styles.getInt(R.styleable.ZWKeyboardView_layoutType, 0);
			portraitKeyboard = styles.getBoolean(R.styleable.ZWKeyboardView_keyBoardPortrait, true);
			hideTab = styles.getBoolean(R.styleable.ZWKeyboardView_hideTab, false);
			styles.recycle();
		}
		
		// Must follow the attribute reads, since the layout choice depends on layoutType.
		inflateLayout();
	}


	public ZWKeyboardView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}


	public ZWKeyboardView(Context context) {
		this(context, null);
	}


	/**
	 * 填充布局文件。
	 */
	private void inflateLayout() {
		// Inflates with attachToRoot true, so the keys become descendants of this view and
		// findViewById on it finds them.
		if (layoutType == LAYOUT_PORTRAIT) {
			LayoutInflater.from(context).inflate(R.layout.common_keyboard_portrait, this, true);
		} else if (layoutType == LAYOUT_LAND){
			LayoutInflater.from(context).inflate(R.layout.common_keyboard_land, this, true);
		} else if (layoutType == LAYOUT_COMMON){
			LayoutInflater.from(context).inflate(R.layout.common_keyboard, this, true);
		}
    	// Runs after inflation because it looks the keys up among the inflated children.
    	bindListeners();
	}
	
	
	/**
	 * Apply a custom style to the keyboard
	 * 
	 * @param background resource id of keyboard background
	 * @param keyBackground resource id of keyboard button background
	 * @param textColor color of the key text
	 * @param hideSpace if all key spaces are hidden
	 */
	public void applyStyle(int background, int keyBackground, int textColor, boolean hideSpace) {
		// Every key below is looked up again on each call, so the inflated layout must contain all
		// of these ids.
		View keyboardView = findViewById(R.id.common_keyboard);
		keyboardView.setBackgroundResource(background);
		
		TextView numOne = (TextView) findViewById(R.id.keyboardButton0);
    	numOne.setBackgroundResource(keyBackground);
    	numOne.setTextColor(textColor);
		
    	TextView numTwo = (TextView) findViewById(R.id.keyboardButton1);
    	numTwo.setBackgroundResource(keyBackground);
    	numTwo.setTextColor(textColor);
		
		TextView numThree = (TextView) findViewById(R.id.keyboardButton2);
		numThree.setBackgroundResource(keyBackground);
		numThree.setTextColor(textColor);
		
		TextView numFour = (TextView) findViewById(R.id.keyboardButton3);
		numFour.setBackgroundResource(keyBackground);
		numFour.setTextColor(textColor);
		
		TextView numFive = (TextView) findViewById(R.id.keyboardButton4);
		numFive.setBackgroundResource(keyBackground);
		numFive.setTextColor(textColor);
		
		TextView numSix = (TextView) findViewById(R.id.keyboardButton5);
		numSix.setBackgroundResource(keyBackground);
		numSix.setTextColor(textColor);
		
		TextView numSeven = (TextView) findViewById(R.id.keyboardButton6);
		numSeven.setBackgroundResource(keyBackground);
		numSeven.setTextColor(textColor);
		
		TextView numEight = (TextView) findViewById(R.id.keyboardButton7);
		numEight.setBackgroundResource(keyBackground);
		numEight.setTextColor(textColor);
		
		TextView numNine = (TextView) findViewById(R.id.keyboardButton8);
		numNine.setBackgroundResource(keyBackground);
		numNine.setTextColor(textColor);
		
		TextView numZero = (TextView) findViewById(R.id.keyboardButton9);
		numZero.setBackgroundResource(keyBackground);
		numZero.setTextColor(textColor);
		
		TextView numDot = (TextView) findViewById(R.id.keyboardButton10);
		numDot.setBackgroundResource(keyBackground);
		numDot.setTextColor(textColor);
		
		TextView negative = (TextView) findViewById(R.id.keyboardButton11);
		negative.setBackgroundResource(keyBackground);
		negative.setTextColor(textColor);

		// This view is typed as a plain View, so it gets the key background but no text color.
		View deleteButton = findViewById(R.id.keyboardButton12);
		deleteButton.setBackgroundResource(keyBackground);
		// These two were cached by bindListeners and are not looked up again.
		extraButtonTwo.setBackgroundResource(keyBackground);
		extraButtonTwo.setTextColor(textColor);		
		tabButton.setBackgroundResource(keyBackground);
		tabButton.setTextColor(textColor);
		
		// Passing false records the flag but does not bring back spaces hidden by an earlier call.
		spaceHidden = hideSpace;
		if (spaceHidden) {
			hideSpaces(this);
		}
	}
	
	
	/**
	 * Bind each key with listeners
	 */
	protected void bindListeners(){
        // Every key routes to onClick on this view, which tells keys apart by id.
        findViewById(R.id.keyboardButton0).setOnClickListener(this);
        findViewById(R.id.keyboardButton1).setOnClickListener(this);
        findViewById(R.id.keyboardButton2).setOnClickListener(this);
        findViewById(R.id.keyboardButton3).setOnClickListener(this);
        findViewById(R.id.keyboardButton4).setOnClickListener(this);
        findViewById(R.id.keyboardButton5).setOnClickListener(this);
        findViewById(R.id.keyboardButton6).setOnClickListener(this);
        findViewById(R.id.keyboardButton7).setOnClickListener(this);
        findViewById(R.id.keyboardButton8).setOnClickListener(this);
        findViewById(R.id.keyboardButton9).setOnClickListener(this);
        findViewById(R.id.keyboardButton10).setOnClickListener(this);
        findViewById(R.id.keyboardButton11).setOnClickListener(this);
        findViewById(R.id.keyboardButton12).setOnClickListener(this);
        
        // The cached views are used later by applyStyle and setTabVisible, which assume this has
        // run.
        extraButtonTwo = (TextView) findViewById(R.id.keyboardButton13);
    	extraButtonTwo.setOnClickListener(this);
    	
    	tabButton = (TextView) findViewById(R.id.keyboardButtonTab);
    	tabButton.setOnClickListener(this);
    	
    	tabSpacer = (Space) findViewById(R.id.keyboardSpaceTab);
	}
	
	
	/**
	 * 为键盘设置显示的边沿。
	 * @param bottom 底部边距。
	 */
	public void setBottomMargin(int left, int top, int right, int bottom) {
		try {
			// Only works when the parent supplies FrameLayout params; otherwise the cast throws,
			// the exception is printed and ignored, and the margin is left unchanged.
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();  
			params.bottomMargin = bottom;  
			setLayoutParams(params);  
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	
	/**
	 * 显示或隐藏 tab 按钮。
	 * 
	 * @param show 是否显示。
	 */
	public void setTabVisible(boolean show) {
		if (show) {
			if (hideTab) { // dont show tab when hidden is forced
				return;
			}
			if (tabButton.getVisibility() == View.VISIBLE) { // dont show tab again when already visible
				return;
			}
			tabButton.setVisibility(VISIBLE);
			// Keeps the spacer hidden if applyStyle hid all spaces.
			if (!spaceHidden) {
				tabSpacer.setVisibility(VISIBLE);
			}
			
	    	// Rebuilds extraButtonTwo's LinearLayout params from its current width and height with
	    	// weight 2 in portrait or 1 in landscape. The hide branch uses 3 or 2, so the button
	    	// gains one weight unit while the tab is gone. The new params drop any margins or
	    	// gravity set on the old ones.
	    	LinearLayout.LayoutParams params;
	    	if (portraitKeyboard) 
	    		params = new LinearLayout.LayoutParams(extraButtonTwo.getLayoutParams().width, extraButtonTwo.getLayoutParams().height, 2);
	    	else
	    		params = new LinearLayout.LayoutParams(extraButtonTwo.getLayoutParams().width, extraButtonTwo.getLayoutParams().height, 1);
	    	extraButtonTwo.setLayoutParams(params);
		} else {
			// Hiding is always applied, even when hideTab is set.
			tabButton.setVisibility(GONE);
			tabSpacer.setVisibility(GONE);
			
			LinearLayout.LayoutParams params;
	    	if (portraitKeyboard) 
	    		params = new LinearLayout.LayoutParams(extraButtonTwo.getLayoutParams().width, extraButtonTwo.getLayoutParams().height, 3);
	    	else
	    		params = new LinearLayout.LayoutParams(extraButtonTwo.getLayoutParams().width, extraButtonTwo.getLayoutParams().height, 2);
	    	extraButtonTwo.setLayoutParams(params);
		}
	}
	
	
	/**
	 * Hide all spaces in keyboard
	 * @param root : root view
	 */
	public void hideSpaces(View root) {
		if (root == null) {
			return;
		}
		
		// Groups are searched recursively and Space views directly under a group are set GONE; a
		// Space passed as root is hidden too, and any other view is left alone.
		if (root instanceof ViewGroup) {
			
			ViewGroup parent = (ViewGroup) root;
			
			for (int i = 0; i < parent.getChildCount(); i++) {
				View view = parent.getChildAt(i);
				if (view instanceof ViewGroup) {
					hideSpaces(parent.getChildAt(i));
				} else if (view instanceof Space) {
					view.setVisibility(GONE);
				}
			}
		} else if (root instanceof Space){
			root.setVisibility(GONE);
		}
	}

	
	@Override
	public void onClick(View button) {
		// Defaults give a text key with action -1 or an action key with null content; an id not
		// matched below reports -1 and null.
		CharSequence key = null;
		int action = -1;
		
		// key form custom keyboard
    	if (button.getId() == R.id.keyboardButton0) {
    		key = "0";
    	} else if (button.getId() == R.id.keyboardButton1) {
    		key = "1";
    	} else if (button.getId() == R.id.keyboardButton2) {
    		key = "2";
    	} else if (button.getId() == R.id.keyboardButton3) {
    		key = "3";
    	} else if (button.getId() == R.id.keyboardButton4) {
    		key = "4";
    	} else if (button.getId() == R.id.keyboardButton5) {
    		key = "5";
    	} else if (button.getId() == R.id.keyboardButton6) {
    		key = "6";
    	} else if (button.getId() == R.id.keyboardButton7) {
    		key = "7";
    	} else if (button.getId() == R.id.keyboardButton8) {
    		key = "8";
    	} else if (button.getId() == R.id.keyboardButton9) {
    		key = "9";
    	} else if (button.getId() == R.id.keyboardButton10) {
    		key = ".";
    	} else if (button.getId() == R.id.keyboardButton11) {
    		// In the common layout this key does nothing and the listener is not called.
    		if (layoutType == LAYOUT_COMMON) {
    			return ;
    		}
    		key = "-";  
    	} else if (button.getId() == R.id.keyboardButton12) {
    		action = ACTION_EXTRA_ONE;
    	} else if (button.getId() == R.id.keyboardButton13) {
    		action = ACTION_EXTRA_TWO;
    	} else if (button.getId() == R.id.keyboardButtonTab) {
    		action = ACTION_TAB;
    	}

    	// Without a listener, presses are dropped.
    	if (actionListener != null) {
    		actionListener.onKeyAction(action, key);
    	}
    	
	}
	
	
	/**
	 * 设置按键操作的侦听器。
	 */
	public void setOnKeyboardActionListener(KeyboardActionListener listener) {
		// Replaces any earlier listener; null stops reporting.
		actionListener = listener;
	}

}
