/*
 * Drives numeric input fields and an on-screen digit keyboard for entering unit values and an X/Y
 * position. activeIndex selects the field being edited: -1 and -2 are the XPos/YPos fields found
 * next to the container, non-negative values index the subclass fields, and -100 or -200 mean
 * none. Touching a position field makes it active and may open the editor through mainToolbar.
 * Keyboard buttons then edit the active field's text in onClick, and each change is checked by a
 * UnitTextWatcher, which sends position values to the activity and unit values to
 * ZWDwgJni.newReal. setUnitValue writes values back with that field's watcher detached, so these
 * writes do not trigger it.
 */
package com.BraroTra.ZWCAD.Fragment.ToolsBar;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.BraroTra.ZWCAD.Activity.ZWDwgViewerActivity;
import com.BraroTra.ZWCAD.Jni.ZWDwgJni;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.DeviceUtils;
import com.BraroTra.ZWCAD.Utilities.StringUtils;

import java.util.regex.Pattern;

public abstract class ZWAbstractUnitEditorToolsbarFragment extends ZWUnitToolsbarFragment {
    /**
     * Accepts an optional leading minus and digits with at most one dot, so partial input such as
     * "", "-", "." or "-." matches while "1-2" or "1.2.3" does not.
     */
    protected static final Pattern signedNumberPattern = Pattern.compile("(\\-?(?:[0-9]*(?:\\.?)[0-9]*))");
    /**
     * Same shape without the minus, so "-3" fails to match; used for unit types 1 and 3.
     */
    protected static final Pattern unsignedNumberPattern = Pattern.compile("([0-9]*(?:\\.?)[0-9]*)");

    protected ImageView[] indicators;
    protected TextWatcher[] textWatchers;
    protected View.OnTouchListener[] touchListeners;
    protected View keyboardView;
    /**
     * Outer position fields; their watchers and touch listeners carry the indices -1 and -2.
     */
    private EditText[] editTexts2 = new EditText[2];
    private TextWatcher[] inputWatchers = new UnitTextWatcher[2];
    private View.OnTouchListener[] touchHandlers = new EditorTouchListener[2];
    protected int activeIndex = -100;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The position fields live in the container's parent, not in this fragment's own layout,
        // so their listeners are attached here and taken off again in onDestroyView.
        View parentView = (View)container.getParent();
        editTexts2[0] = (EditText)parentView.findViewById(R.id.XPos);
        editTexts2[1] = (EditText)parentView.findViewById(R.id.YPos);
        UnitTextWatcher tw0 = new UnitTextWatcher(-1);
        UnitTextWatcher tw1 = new UnitTextWatcher(-2);
        inputWatchers[0] = tw0;
        inputWatchers[1] = tw1;
        touchHandlers[0] = new EditorTouchListener(-1);
        touchHandlers[1] = new EditorTouchListener(-2);
        editTexts2[0].setOnTouchListener(touchHandlers[0]);
        editTexts2[1].setOnTouchListener(touchHandlers[1]);
        editTexts2[0].addTextChangedListener(tw0);
        editTexts2[1].addTextChangedListener(tw1);

        ZWDwgViewerActivity adivity = (ZWDwgViewerActivity)getActivity();
        adivity.setTextWatchers(inputWatchers);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Detaches everything attached in onCreateView, so the outer fields stop calling into this
        // fragment once its view is gone.
        editTexts2[0].removeTextChangedListener(inputWatchers[0]);
        editTexts2[1].removeTextChangedListener(inputWatchers[1]);
        editTexts2[0].setOnTouchListener(null);
        editTexts2[1].setOnTouchListener(null);

        ZWDwgViewerActivity adivity = (ZWDwgViewerActivity)getActivity();
        adivity.setTextWatchers((TextWatcher[]) null);

        super.onDestroyView();
    }

    @Override
    public void setContainer(RelativeLayout container) {
        super.setContainer(container);
        updateLayout();
    }

    public int getKeyboardHeight(int buttonHeight) {
        if( activeIndex < 0 )
            return DeviceUtils.dpToPx(206.0F);
        else
            return DeviceUtils.dpToPx(256.0F);
    }


    /**
     * Activates index and refreshes the layout first; values are pushed only when index is
     * non-negative and in range and both arrays have equal length, e.g. values {1,2}, types {0,1},
     * index 1 writes both fields.
     */
    protected void setValues(double[] values, int[] types, int index) {
        activeIndex = index;
        updateLayout();
        if (index >= 0 && values.length == types.length && index < values.length) {
            for (int i = 0; i < values.length; ++i)
                setUnitValue(values[i], i);
        }
    }

    /**
     * Routes all fourteen keyboard buttons to onClick.
     */
    protected void bindKeyboardButtons(View view) {
        view.findViewById(R.id.keyboardButton0).setOnClickListener(this);
        view.findViewById(R.id.keyboardButton1).setOnClickListener(this);
        view.findViewById(R.id.keyboardButton2).setOnClickListener(this);
        view.findViewById(R.id.keyboardButton3).setOnClickListener(this);
        view.findViewById(R.id.keyboardButton4).setOnClickListener(this);
        view.findViewById(R.id.keyboardButton5).setOnClickListener(this);
        view.findViewById(R.id.keyboardButton6).setOnClickListener(this);
        view.findViewById(R.id.keyboardButton7).setOnClickListener(this);
        view.findViewById(R.id.keyboardButton8).setOnClickListener(this);
        view.findViewById(R.id.keyboardButton9).setOnClickListener(this);
        view.findViewById(R.id.keyboardButton10).setOnClickListener(this);
        view.findViewById(R.id.keyboardButton11).setOnClickListener(this);
        view.findViewById(R.id.keyboardButton12).setOnClickListener(this);
        view.findViewById(R.id.keyboardButton13).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // A null field means activeIndex is -100 or -200; only -200, set by deactivate after a
        // position field was active, lets the close button still refocus the relative position.
        EditText editText = getEditText(activeIndex);
        if (editText == null) {
            if( activeIndex == -200)
            {
                switch (view.getId()) {
                    case R.id.keyboardButton13:
                        ZWDwgViewerActivity adivity = (ZWDwgViewerActivity)getActivity();
                        adivity.focusRelativePos();
                        activeIndex = -100;
                        mainToolbar.deactivate();
                    default:
                        break;
                }
            }
            return;
        }

        // Buttons 0 to 11 only pick a string to insert; 12 and 13 act at once and leave text null.
        Editable editable = editText.getEditableText();
        String text = null;
        switch (view.getId()) {
            case R.id.keyboardButton0:
                text = "0";
                break;
            case R.id.keyboardButton1:
                text = "1";
                break;
            case R.id.keyboardButton2:
                text = "2";
                break;
            case R.id.keyboardButton3:
                text = "3";
                break;
            case R.id.keyboardButton4:
                text = "4";
                break;
            case R.id.keyboardButton5:
                text = "5";
                break;
            case R.id.keyboardButton6:
                text = "6";
                break;
            case R.id.keyboardButton7:
                text = "7";
                break;
            case R.id.keyboardButton8:
                text = "8";
                break;
            case R.id.keyboardButton9:
                text = "9";
                break;
            case R.id.keyboardButton10:
                text = ".";
                break;
            case R.id.keyboardButton11:
                text = "-";
                break;
            case R.id.keyboardButton12:
                // Backspace: with a bare cursor it removes the character before it (nothing at
                // position 0); with a selection it removes the selection.
                if (editText.getSelectionStart() == editText.getSelectionEnd()) {
                    if (editText.getSelectionStart() > 0)
                        editable.delete(editText.getSelectionStart() - 1, editText.getSelectionEnd());
                } else
                    editable.delete(editText.getSelectionStart(), editText.getSelectionEnd());
                break;
            case R.id.keyboardButton13:
                // Closing from a position field hands focus back to the relative position before
                // the state is reset to no active field.
                if( activeIndex == -1 || activeIndex == -2 )
                {
                    ZWDwgViewerActivity adivity = (ZWDwgViewerActivity)getActivity();
                    adivity.focusRelativePos();
                }
                activeIndex = -100;
                mainToolbar.deactivate();
            default:
                break;
        }
        if (text != null) {
            // A second dot is refused, and once the fraction already holds getDecimalLimit digits,
            // inserts after the dot are refused; with limit 2 and "3.14", a digit typed after the
            // dot is ignored but one before it is accepted.
            int index = editable.toString().indexOf(".");
            if (index != -1) {
                if (text.equals("."))
                    return;
                if (editText.getText().length() - index - 1 >= StringUtils.getDecimalLimit()) {
                    if (editText.getSelectionStart() > index)
                        return;
                }
            } else {
                // A new dot is refused when decimals are off, or when more than limit characters
                // follow the selection end, since they would all become decimals; with limit 2 and
                // "12345", a dot before "2" leaves four trailing digits and is refused.
                if (text.equals(".")) {
                    if (StringUtils.getDecimalLimit() == 0)
                        return;

                    if (editText.getText().length() - editText.getSelectionEnd() > StringUtils.getDecimalLimit()) {
                        return;
                    }
                }
            }

            // The inserted text replaces any selection, so a fully selected field is overwritten
            // by the first key; a misplaced minus is inserted too and left for the watcher's
            // pattern to reject.
            editable.replace(editText.getSelectionStart(), editText.getSelectionEnd(), text);
            // If the selection still spans the whole field afterwards, the cursor is moved to just
            // after the inserted text.
            if (isWholeTextSelected(editText))
                editText.setSelection(text.length());
        }
    }

    /**
     * Returns false for null; also true for an empty field, where start and end are both 0.
     */
    public boolean isWholeTextSelected(EditText edittext) {
        return edittext != null && edittext.getSelectionStart() == 0 && edittext.getSelectionEnd() == edittext.getText().toString().length();
    }

    @Override
    protected void setUnitValue(double value, int index) {
        values[index] = value;
        EditText editText = getEditText(index);
        if (editText != null) {
            // The watcher is taken off during setText so this programmatic write does not trigger
            // it, then put back for user edits.
            editText.removeTextChangedListener(textWatchers[index]);
            // Unit types 2 and 4 pass true as the formatter's second argument; every other type
            // passes false.
            boolean needComma = unitTypes[index] == 2 || unitTypes[index] == 4;
            editText.setText(StringUtils.format((float) value, needComma));
            editText.addTextChangedListener(textWatchers[index]);
            editText.setSelection(editText.getText().length());
            // Focus is then returned to the active unit field (non-negative index only) with its
            // text selected, so the next key press replaces it.
            editText = getEditText(activeIndex);
            if (editText != null && activeIndex >= 0) {
                editText.requestFocus();
                editText.selectAll();
            }
        }
        // A value written here is taken as a valid entry, so the field's indicator is hidden.
        if (indicators[index] != null)
            indicators[index].setVisibility(View.INVISIBLE);
    }

    protected void focusSelected() {
        EditText editText = getEditText(activeIndex);
        if (editText != null) {
            editText.requestFocus();
            editText.selectAll();
        }
    }

    /**
     * Position fields turn into -200 so a later close press in onClick still refocuses the
     * relative position; other states are left unchanged.
     */
    public void deactivate() {

        if( activeIndex == -1 || activeIndex == -2 )
            activeIndex = -200;
    }

    // -1 and -2 are the X/Y position fields, -100 and -200 mean no field is active
    protected EditText getEditText(int index) {
        if (index != -100 && index != -200) {
            if (index != -1 && index != -2)
                return editTexts[index];
            // -1 - index turns -1 into 0 and -2 into 1.
            return editTexts2[-1 - index];
        }
        return null;
    }

    protected void updateLayout() {
        // The keyboard shows only for a unit field; position fields and inactive states hide it.
        if (keyboardView != null)
            keyboardView.setVisibility(activeIndex < 0 ? View.GONE : View.VISIBLE);
        if (contentView != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
            // Height follows getKeyboardHeight, so switching between a position field and a unit
            // field resizes the panel between 206dp and 256dp.
            layoutParams.height = getKeyboardHeight(0);
            // keep the panel just below the bottom edge
            layoutParams.setMargins(0, 0, 0, -layoutParams.height);
            contentView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Checks one field's text after each change and forwards the parsed value; index uses the same
     * codes as activeIndex.
     */
    public class UnitTextWatcher implements TextWatcher {
        private EditText cachedEditText;
        private int index;

        public UnitTextWatcher(int index) {
            this.index = index;
        }

        /**
         * The field is looked up once on first use and reused afterwards.
         */
        private EditText getEditText() {
            if (cachedEditText == null)
                cachedEditText = ZWAbstractUnitEditorToolsbarFragment.this.getEditText(index);
            return cachedEditText;
        }

        @Override
        public void afterTextChanged(Editable s) {
            if( getEditText() == null )
                return;

            // An emptied field is reset to "0.00"; setText re-enters this method with that text,
            // which runs the parsing branch before the zero below is stored, and the text is then
            // selected so the next key replaces it.
            if (getEditText().getEditableText().toString().isEmpty()) {
                getEditText().setText("0.00");

                if (index < 0) {
                    ZWDwgViewerActivity adivity = (ZWDwgViewerActivity)getActivity();
                    adivity.setRealValue(0.0, index);
                }
                else
                {
                    values[index] = 0.0;
                }
                getEditText().setSelectAllOnFocus(true);
                getEditText().selectAll();
            } else {
                // Position fields always accept a sign; unit types 1 and 3 use the unsigned
                // pattern and all other types the signed one.
                Pattern p = index < 0 ? ZWAbstractUnitEditorToolsbarFragment.signedNumberPattern : (unitTypes[index] == 1 || unitTypes[index] == 3) ? ZWAbstractUnitEditorToolsbarFragment.unsignedNumberPattern : ZWAbstractUnitEditorToolsbarFragment.signedNumberPattern;
                if (p.matcher(s).matches()) {
                    double value = 0.0;
                    // These partial inputs match the pattern but would make Double.parseDouble
                    // throw, so they count as zero.
                    if (s.toString().equals(".") || s.toString().equals("-") || s.toString().equals("-.") || s.toString().equals(""))
                        value = 0.0;
                    else
                        value = Double.parseDouble(s.toString());
                    // Zero is sent as 1.0E-8 instead, except in unit type 3 fields, where it shows
                    // the indicator and is neither stored nor sent.
                    if (value == 0.0) {
                        if (index < 0 || unitTypes[index] != 3) {
                            value = 1.0E-8;
                        } else {
                            indicators[index].setVisibility(View.VISIBLE);
                            return;
                        }
                    }
                    // Position values go to the activity; unit values are stored, sent through
                    // ZWDwgJni.newReal with their index, and clear the indicator.
                    if (index < 0) {
                        ZWDwgViewerActivity adivity = (ZWDwgViewerActivity)getActivity();
                        adivity.setRealValue(value, index);
                    }
                    else {
                        values[index] = value;
                        ZWDwgJni.newReal(values[index], index);
                        indicators[index].setVisibility(View.INVISIBLE);
                    }
                }
                else if (index >= 0)
                    indicators[index].setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    /**
     * Makes a touched field active and decides whether the editor must be opened.
     */
    public class EditorTouchListener implements View.OnTouchListener {
        private EditText cachedEditText;
        private int index;

        public EditorTouchListener(int index) {
            this.index = index;
        }

        private EditText getEditText() {
            if (cachedEditText == null)
                cachedEditText = ZWAbstractUnitEditorToolsbarFragment.this.getEditText(index);
            return cachedEditText;
        }

        @Override
        public boolean onTouch(View v, MotionEvent e) {
            // activeIndex changes on every touch event, not only on the first press.
            int oldIndex = activeIndex;
            activeIndex = index;
            getEditText().requestFocus();
            // For the -1 and -2 listeners made in onCreateView, activateEditor runs only when
            // coming from -100 or from a unit field; moving between position fields, or from -200,
            // returns false and lets the field handle the touch itself, while true consumes the
            // event.
            if( oldIndex != -100 && (oldIndex < 0 || activeIndex >= 0) )
                return false;
            mainToolbar.activateEditor(null, null, activeIndex);
            return true;
        }
    }
}
