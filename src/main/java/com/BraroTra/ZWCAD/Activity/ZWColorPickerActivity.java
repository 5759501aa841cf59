/*
 * Shows a screen for choosing a palette color index from 1 to 255, starting from the color passed
 * in the launching intent's "Color" extra. A negative extra is read as a palette index, namely its
 * negation. A non-negative extra is read as packed RGB with red in the low byte. The index can be
 * typed on an on-screen keypad or picked from nine shortcut buttons. Either way the text field
 * changes, and its TextWatcher calls updatePickedColor, which refreshes the highlight, the
 * preview, the error mark and the Select menu item. Select returns the picked index and the
 * original extra with RESULT_OK; Home returns RESULT_CANCELED.
 */
package com.BraroTra.ZWCAD.Activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.ElreVan.Api.Jni.ZWDwgJni;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.DeviceUtils;
import com.BraroTra.ZWCAD.View.ZWColorButton;

import java.util.ArrayList;

public class ZWColorPickerActivity extends ZWScreenMatchingActivity {

    private static final int buttonPadding = DeviceUtils.dpToPx(8);
    private static final int buttonMargin = buttonPadding;
    private static final int buttonSize = DeviceUtils.dpToPx(32);
    private static final int buttonWidth = buttonSize;

    /**
     * Highlight views for the nine shortcut buttons; position n-1 belongs to index n. The list is
     * filled in setupViews before anything calls updatePickedColor.
     */
    private ArrayList<View> pickerColorBackground = new ArrayList<>();
    private View selectedColorView;
    private View originalColorView;
    private View errorView;
    private EditText inputField;
    /**
     * Raw "Color" extra: negative means a palette index, otherwise packed RGB.
     */
    private int intentColor;
    /**
     * 0 means no valid index; any other stored value is 1 to 255, because the watcher maps
     * out-of-range input to 0.
     */
    private int pickedColor;
    /**
     * Null until onCreateOptionsMenu runs, which can be after the first updatePickedColor call,
     * hence the null check there.
     */
    private MenuItem selectMenuItem;

    /**
     * Hides the old highlight before switching so at most one is visible. Example: going from 3 to
     * 12 hides bg3 and shows none, since 12 is outside the shortcut range 1 to 9.
     */
    private void updatePickedColor(int colorIndex) {
        if(pickedColor >= 1 && pickedColor <= 9)
            pickerColorBackground.get(pickedColor - 1).setVisibility(View.INVISIBLE);
        pickedColor = colorIndex;
        if(pickedColor >= 1 && pickedColor <= 9)
            pickerColorBackground.get(pickedColor - 1).setVisibility(View.VISIBLE);
        if(pickedColor > 0 && pickedColor < 256) {
            // The palette color comes packed with red in bits 0-7, green in 8-15 and blue in
            // 16-23, so each byte is pulled out separately for Color.rgb.
            int rgb = (int) ZWDwgJni.getColorAtPaletteIndex(pickedColor);
            selectedColorView.setBackgroundColor(Color.rgb(rgb & 0xff, (rgb & 0xff00) >> 8, (rgb & 0xff0000) >> 16));
            errorView.setVisibility(View.INVISIBLE);
        }
        else {
            // On an invalid index the preview keeps its last color; only the error mark changes.
            errorView.setVisibility(View.VISIBLE);
        }
        if(selectMenuItem != null) {
            // Select is usable only while a valid index is picked.
            DeviceUtils.setMenuItemEnabled(selectMenuItem, R.drawable.ic_menu_selectfolder, pickedColor > 0 && pickedColor < 256);
        }
    }

    private void setupViews() {
        // Id order matters: the list position maps to palette index position+1.
        for(int resId : new int[] { R.id.pickercolor_bg1, R.id.pickercolor_bg2, R.id.pickercolor_bg3, R.id.pickercolor_bg4, R.id.pickercolor_bg5, R.id.pickercolor_bg6, R.id.pickercolor_bg7, R.id.pickercolor_bg8, R.id.pickercolor_bg9 }) {
            pickerColorBackground.add(findViewById(resId));
        }

        int[] colorButtonIds = { R.id.pickercolor_btn1, R.id.pickercolor_btn2, R.id.pickercolor_btn3, R.id.pickercolor_btn4, R.id.pickercolor_btn5, R.id.pickercolor_btn6, R.id.pickercolor_btn7, R.id.pickercolor_btn8, R.id.pickercolor_btn9 };
        for (int i = 0; i < colorButtonIds.length; i++) {
            final ZWColorButton button = (ZWColorButton) findViewById(colorButtonIds[i]);
            long rgb = ZWDwgJni.getColorAtPaletteIndex(i + 1);
            // Same byte unpacking as in updatePickedColor: red low, blue in bits 16-23.
            button.setRgbColor((int) (rgb & 0x000000ff), (int) ((rgb & 0x0000ff00) >> 8), (int) ((rgb & 0x00ff0000) >> 16));
            button.setRectBounds(buttonPadding, buttonMargin, buttonSize, buttonWidth);
            // The tag holds the palette index 1 to 9, which onClick parses back.
            button.setTag(i + 1);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int clickedBtnIndex = Integer.parseInt(v.getTag().toString());
                    // Re-clicking the current index does nothing. Otherwise, setting the text
                    // fires the watcher, which performs the actual update.
                    if(clickedBtnIndex == pickedColor)
                        return;
                    inputField.setText(String.format("%d", clickedBtnIndex));
                    inputField.setSelection(inputField.length());
                }
            });
        }

        // Digits come only from the on-screen keypad, so the soft keyboard stays hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        errorView = findViewById(R.id.errorImage);
        originalColorView = findViewById(R.id.OrigionColorView);
        selectedColorView = findViewById(R.id.SelectedColorView);

        inputField = ((EditText)findViewById(R.id.input));
        inputField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Sets the input type to TYPE_NULL only while the touch is forwarded. The field
                // still gets focus and cursor handling but does not open the soft keyboard. The
                // type is then restored and the cursor forced to the end. Returning true stops the
                // default handler from processing the touch a second time.
                final int inputType = inputField.getInputType();
                inputField.setInputType(InputType.TYPE_NULL);
                inputField.onTouchEvent(motionEvent);
                inputField.setInputType(inputType);
                inputField.setSelection(inputField.length());
                return true;
            }
        });
        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty field means no index and disables Select.
                if(editable.toString().isEmpty())
                    updatePickedColor(0);
                else {
                    // Out-of-range values collapse to 0. Example: "256" gives 0, so the error mark
                    // shows and Select is disabled.
                    int index = Integer.parseInt(editable.toString());
                    if(index < 1 || index > 255)
                        index = 0;
                    updatePickedColor(index);
                }
            }
        });

        int red, green, blue;

        //Index Color
        if(intentColor < 0) {
            // Example: an extra of -7 looks up palette index 7 and shows the hint "7".
            int rgb = (int) ZWDwgJni.getColorAtPaletteIndex(-intentColor);
            red = rgb & 0xff;
            green = (rgb & 0xff00) >> 8;
            blue = (rgb & 0xff0000) >> 16;
            inputField.setHint(String.format("%d", -intentColor));
        }
        //RGB color
        else {
            // Example: an extra of 0x0000FF gives red 255, green 0, blue 0 and the hint "(255, 0,
            // 0)".
            red = intentColor & 0xff;
            green = (intentColor & 0xff00) >> 8;
            blue = (intentColor & 0xff0000) >> 16;
            inputField.setHint(String.format("(%d, %d, %d)", red, green, blue));
        }
        originalColorView.setBackgroundColor(Color.rgb(red, green, blue));
        // The selected preview starts as the original color. If a valid index is set below, the
        // watcher replaces it with that index's color.
        selectedColorView.setBackgroundColor(Color.rgb(red, green, blue));

        //Index Color
        if(pickedColor > 0 && pickedColor < 256) {
            inputField.setText(String.format("%d", pickedColor));
            inputField.setSelection(inputField.length());
        }
        //Empty:
        else {
            inputField.setText("");
            inputField.setSelection(inputField.length());
        }
    }

    /**
     * Digit buttons append their digit to the current number; Del removes the last character.
     */
    private void setupKeypad() {
        int[] buttonIds = {
                R.id.button0,
                R.id.button1,
                R.id.button2,
                R.id.button3,
                R.id.button4,
                R.id.button5,
                R.id.button6,
                R.id.button7,
                R.id.button8,
                R.id.button9
        };

        for(int i = 0; i < buttonIds.length; ++i) {
            View button = findViewById(buttonIds[i]);
            // The tag is the digit 0 to 9 that the button appends.
            button.setTag(i);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int clickedKey = Integer.parseInt(v.getTag().toString());
                    int key;
                    if(!inputField.getEditableText().toString().isEmpty())
                        key = Integer.parseInt(inputField.getEditableText().toString());
                    else
                        key = 0;
                    // Ignores a press if key*10+digit would exceed Integer.MAX_VALUE, so the
                    // watcher's parseInt cannot overflow. Example: with key 214748364, digit 8
                    // gives the limit (2147483647-8)/10 = 214748363 and is ignored; digit 7 gives
                    // 214748364 and yields 2147483647.
                    if(key > (Integer.MAX_VALUE - clickedKey) / 10)
                        return;
                    key = key * 10 + clickedKey;
                    // Formatting the number drops leading zeros: pressing 0 on an empty field
                    // gives "0", which the watcher treats as no index.
                    inputField.setText(String.format("%d", key));
                    inputField.setSelection(inputField.length());
                }
            });
        }

        findViewById(R.id.buttonDel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String editText = inputField.getEditableText().toString();
                if(editText.isEmpty())
                    return;
                // Deleting the only digit leaves the field empty, which the watcher maps to 0.
                inputField.setText(editText.substring(0, editText.length() - 1));
                inputField.setSelection(inputField.length());
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        // The size must be set before super.onCreate, which applies it on tablets. The height is
        // 420 dp plus the action bar height converted back to dp.
        setPreferredSize(320, DeviceUtils.pxToDp((float) actionBarHeight) + 420);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.colorpickerwindow);

        setTitle(R.string.ColorEditor);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.show();
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        DeviceUtils.onActivityCreated(this);

        // getExtras() is dereferenced directly, so the caller must supply the extras.
        intentColor = getIntent().getExtras().getInt("Color");
        // On a fresh start, an index extra preselects that index and an RGB extra preselects
        // nothing. After recreation the saved choice is used instead.
        if(savedInstanceState == null) {
            //No previous state
            if(intentColor < 0)
                pickedColor = -intentColor;
            else
                pickedColor = 0;
        }
        else
            pickedColor = savedInstanceState.getInt("PickedColor");

        // setupViews reads pickedColor to fill the field, so pickedColor must be set first.
        setupViews();
        setupKeypad();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("PickedColor", pickedColor);

    }

    @Override
    public void onPause() {
        super.onPause();
        DeviceUtils.onActivityPaused(this);
    }

    @Override
    public void onResume() {
        DeviceUtils.onActivityResumed(this);
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.select, menu);
        selectMenuItem = menu.findItem(R.id.menu_select);
        if(selectMenuItem != null) {
            // Sets the initial state only; later changes go through updatePickedColor.
            selectMenuItem.setEnabled(pickedColor > 0 && pickedColor < 256);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.menu_select:
                Intent i = new Intent();
                // Returns the original extra alongside the pick so the caller can see what was
                // being edited.
                i.putExtra("PickedColor", pickedColor);
                i.putExtra("Color", intentColor);
                setResult(Activity.RESULT_OK, i);
                finish();
                return true;
            case android.R.id.home:
                setResult(Activity.RESULT_CANCELED);
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
