/*
 * Drives an on-screen numeric keyboard that edits a row of value fields plus two X/Y position
 * fields. Accepted numbers go either into `values` and `ZWDwgJni.newReal` or to the viewer
 * activity. `selectedIndex` is the shared state: it picks which field keystrokes reach and sets
 * keyboard visibility and toolbar height. It is changed by the touch listeners, the apply key and
 * `deactivatePositionField`. A touch goes through `FieldTouchListener`, which selects the field
 * and may open the editor; `onClick` then edits its text under precision rules, and the field's
 * `ValueTextWatcher` validates the result and forwards the number.
 */
package com.BraroTra.CPSDK.Fragment.ToolsBar;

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
import android.widget.RelativeLayout;

import com.BraroTra.CPSDK.ResourceIds;
import com.BraroTra.CPSDK.Activity.ZWDwgViewerActivity;
import com.BraroTra.CPSDK.Jni.ZWDwgJni;
import com.BraroTra.CPSDK.Utilities.FileNameHelper;
import com.BraroTra.CPSDK.Utilities.ScreenUtils;

import java.util.regex.Pattern;

public abstract class ZWAbstractUnitEditorToolsbarFragment extends ZWUnitToolsbarFragment {

    public static final int editorToolsbarContainerId = ResourceIds.IdRes.uniteditorToolsbarContainer;
    /**
     * Both patterns match the empty string and partial input such as "." (and "-" or "-." for the
     * signed one), so text that is still being typed counts as valid; `afterTextChanged` turns
     * those partial forms into 0.0 instead of parsing them.
     */
    protected static final Pattern signedNumberPattern = Pattern.compile("(\\-?(?:[0-9]*(?:\\.?)[0-9]*))");
    protected static final Pattern numberPattern = Pattern.compile("([0-9]*(?:\\.?)[0-9]*)");


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The X/Y fields are looked up in the container's parent rather than in this fragment's
        // own view, so that parent must hold the XPos and YPos views or the listener calls below
        // fail.
        positionFields[0] = (EditText) ((View) container.getParent()).findViewById(ResourceIds.IdRes.XPos);
        positionFields[1] = (EditText) ((View) container.getParent()).findViewById(ResourceIds.IdRes.YPos);

        // Watchers and touch listeners get indices -1 and -2, which `getEditText` maps back to
        // `positionFields[0]` and `positionFields[1]`.
        positionWatchers[0] = new ValueTextWatcher(-1);
        positionWatchers[1] = new ValueTextWatcher(-2);
        positionTouchListeners[0] = new FieldTouchListener(-1);
        positionTouchListeners[1] = new FieldTouchListener(-2);

        positionFields[0].setOnTouchListener(positionTouchListeners[0]);
        positionFields[1].setOnTouchListener(positionTouchListeners[1]);
        positionFields[0].addTextChangedListener(positionWatchers[0]);
        positionFields[1].addTextChangedListener(positionWatchers[1]);

        // The activity keeps these watchers until `onDestroyView` hands it null, undoing this
        // step.
        ZWDwgViewerActivity activity = (ZWDwgViewerActivity) getActivity();
        activity.setPositionTextWatchers(positionWatchers);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        positionFields[0].removeTextChangedListener(positionWatchers[0]);
        positionFields[1].removeTextChangedListener(positionWatchers[1]);
        positionFields[0].setOnTouchListener(null);
        positionFields[1].setOnTouchListener(null);

        ZWDwgViewerActivity activity = (ZWDwgViewerActivity) getActivity();
        activity.setPositionTextWatchers((TextWatcher[]) null);
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Recomputes keyboard visibility and toolbar height once the views exist;
        // `setToolsbarLayout` repeats this because the layout may arrive separately.
        updateKeyboardLayout();
    }

    @Override
    public void setToolsbarLayout(RelativeLayout layout) {
        super.setToolsbarLayout(layout);

        updateKeyboardLayout();
    }

    /**
     * The orientation argument is unused; the height is 206 dip while no value field is selected
     * (keyboard gone) and 256 dip while one is.
     */
    public int getToolbarHeight(int orientation) {
        return ScreenUtils.dipToPixel(selectedIndex < 0 ? 206.0f : 256.0f);
    }

    /**
     * `selectedIndex` and the keyboard layout are updated before validation, so a call with a
     * negative index or mismatched arrays still changes the layout but writes no values; for
     * example, -100 hides the keyboard and returns early.
     */
    protected void setValues(double[] values, int[] unitTypes, int selectedIndex) {
        this.selectedIndex = selectedIndex;
        updateKeyboardLayout();

        if (selectedIndex < 0 || values.length != unitTypes.length ||
                selectedIndex >= values.length) {
            return;
        }
        for (int i = 0; i < values.length; ++i) {
            setValue(values[i], i);
        }
    }

    protected void bindKeyboardButtons(View layout) {
        layout.findViewById(ResourceIds.IdRes.keyboardButton0).setOnClickListener(this);
        layout.findViewById(ResourceIds.IdRes.keyboardButton1).setOnClickListener(this);
        layout.findViewById(ResourceIds.IdRes.keyboardButton2).setOnClickListener(this);
        layout.findViewById(ResourceIds.IdRes.keyboardButton3).setOnClickListener(this);
        layout.findViewById(ResourceIds.IdRes.keyboardButton4).setOnClickListener(this);
        layout.findViewById(ResourceIds.IdRes.keyboardButton5).setOnClickListener(this);
        layout.findViewById(ResourceIds.IdRes.keyboardButton6).setOnClickListener(this);
        layout.findViewById(ResourceIds.IdRes.keyboardButton7).setOnClickListener(this);
        layout.findViewById(ResourceIds.IdRes.keyboardButton8).setOnClickListener(this);
        layout.findViewById(ResourceIds.IdRes.keyboardButton9).setOnClickListener(this);
        layout.findViewById(ResourceIds.IdRes.keyboardButton10).setOnClickListener(this);
        layout.findViewById(ResourceIds.IdRes.keyboardButton11).setOnClickListener(this);
        layout.findViewById(ResourceIds.IdRes.keyboardButton12).setOnClickListener(this);
        layout.findViewById(ResourceIds.IdRes.keyboardButton13).setOnClickListener(this);
    }

    /**
     * Keystrokes go to the field chosen by `selectedIndex`. With no such field (-100 or -200),
     * only the apply key does anything, and only when the position fields were deactivated (-200).
     */
    @Override
    public void onClick(View v) {

        EditText activeEditText = getEditText(selectedIndex);
        if (activeEditText == null) {
            if (selectedIndex == -200 && v.getId() == ResourceIds.IdRes.keyboardButton13) { //apply & close
                ZWDwgViewerActivity activity = (ZWDwgViewerActivity) getActivity();
                activity.focusPositionFields();
                selectedIndex = -100;
                mainToolsbar.hideEditor();
            }
            return;
        }

        // Edits go through the field's Editable, so its `ValueTextWatcher` runs on each change.
        Editable text = activeEditText.getEditableText();
        String appendString = null;
        int id = v.getId();
        if (id == ResourceIds.IdRes.keyboardButton0) {
            appendString = "0";
        } else if (id == ResourceIds.IdRes.keyboardButton1) {
            appendString = "1";
        } else if (id == ResourceIds.IdRes.keyboardButton2) {
            appendString = "2";
        } else if (id == ResourceIds.IdRes.keyboardButton3) {
            appendString = "3";
        } else if (id == ResourceIds.IdRes.keyboardButton4) {
            appendString = "4";
        } else if (id == ResourceIds.IdRes.keyboardButton5) {
            appendString = "5";
        } else if (id == ResourceIds.IdRes.keyboardButton6) {
            appendString = "6";
        } else if (id == ResourceIds.IdRes.keyboardButton7) {
            appendString = "7";
        } else if (id == ResourceIds.IdRes.keyboardButton8) {
            appendString = "8";
        } else if (id == ResourceIds.IdRes.keyboardButton9) {
            appendString = "9";
        } else if (id == ResourceIds.IdRes.keyboardButton10) {
            appendString = ".";
        } else if (id == ResourceIds.IdRes.keyboardButton11) {
            appendString = "-";
        } else if (id == ResourceIds.IdRes.keyboardButton12) { //backspace
            int selStart = activeEditText.getSelectionStart();
            int selEnd = activeEditText.getSelectionEnd();
            // With a bare cursor at offset 3 in "12.5", the range 2..3 is removed, giving "125";
            // at offset 0 nothing happens. A selection is removed as a whole.
            if (selStart == selEnd) {//no selection
                if (selStart > 0) {
                    text.delete(activeEditText.getSelectionStart() - 1, activeEditText.getSelectionEnd());
                }
            } else {//there is selection
                text.delete(activeEditText.getSelectionStart(), activeEditText.getSelectionEnd());
            }
        } else if (id == ResourceIds.IdRes.keyboardButton13) { //apply & close
            // Only the X/Y fields hand focus back to the position fields; every path through this
            // key sets the panel hidden state and closes the editor.
            if (selectedIndex == -1 || selectedIndex == -2) {
                ZWDwgViewerActivity activity = (ZWDwgViewerActivity) getActivity();
                activity.focusPositionFields();
            }
            selectedIndex = -100;
            mainToolsbar.hideEditor();
        }

        if (appendString != null) {
            String editString = text.toString();

            int dotIndex = editString.indexOf(".");
            // With "12.34" the dot is at 2, so there are 5-2-1 = 2 decimals. At precision 2 with
            // the cursor right of the dot, any further key press is dropped.
            if (dotIndex != -1) { //has a dot, need to check if digit > precision
                if (appendString.equals(".")) { //the number have a dot, cannot add another dot
                    return;
                }

                // the decimals already reach the precision and the cursor is right of the dot
                if (activeEditText.getText().length() - dotIndex - 1 >= FileNameHelper.getPrecision()
                        && activeEditText.getSelectionStart() > dotIndex) {
                    return;
                }
            } else {
                if(appendString.equals(".")){ //the number does not have a dot yet, need to input a dot
                    if(FileNameHelper.getPrecision() == 0){ //if the precision is 0, can't input any dot
                        return;
                    }
                    // Inserting a dot would turn the characters after the cursor into decimals. In
                    // "12345" with the cursor at 1 and precision 2, that would make 4 decimals, so
                    // the dot is refused.
                    if(activeEditText.getText().length() - activeEditText.getSelectionEnd() > FileNameHelper.getPrecision()){
                        return; //more digits after the cursor than the precision allows as decimals
                    }
                }
            }



            // Typing replaces the current selection, so after a field has been fully selected the
            // first key overwrites the old value.
            text.replace(activeEditText.getSelectionStart(), activeEditText.getSelectionEnd(), appendString);
            // If the whole text is still selected after the edit, the cursor is moved to just
            // after the inserted text.
            if(isAllSelected(activeEditText)){
                activeEditText.setSelection(appendString.length());
            }
        }
    }

    public boolean isAllSelected(EditText edittext)
    {
        if(edittext == null)
        {
            return false;
        }
        return edittext.getSelectionStart() == 0 && edittext.getSelectionEnd() == edittext.getText().toString().length();
    }

    /**
     * The watcher is detached while the formatted text is written, so this programmatic update is
     * not parsed back and sent to `newReal`. `unitTypes` 2 and 4 set the `formatNumber` flag. The
     * error icon is cleared because the new value is taken as valid.
     */
    @Override
    protected void setValue(double newValue, int index) {
        values[index] = newValue;
        EditText textField = getEditText(index);
        if (textField != null) {
            textField.removeTextChangedListener(textWatchers[index]);

            textField.setText(FileNameHelper.formatNumber((float) newValue,
                    (unitTypes[index] == 2 || unitTypes[index] == 4)));
            textField.addTextChangedListener(textWatchers[index]);
            textField.setSelection(textField.getText().length());

            // Writing into one field moves focus to it, so focus and full selection are handed
            // back to the selected value field afterwards.
            EditText selectionTextField = getEditText(selectedIndex);
            if (selectionTextField != null && selectedIndex >= 0) {
                selectionTextField.requestFocus();
                selectionTextField.selectAll();
            }
        }

        if (errorIcons[index] != null) {
            errorIcons[index].setVisibility(View.INVISIBLE);
        }
    }

    protected void focusAndSelectAll() {
        EditText textField = getEditText(selectedIndex);
        if (textField != null) {
            textField.requestFocus();
            textField.selectAll();
        }
    }

    /**
     * Moves an active X/Y field to -200, where `onClick` ignores every key except apply.
     */
    public void deactivatePositionField() {
        if (selectedIndex == -1 || selectedIndex == -2) {
            selectedIndex = -200;
        }
    }

    /**
     * Maps the `selectedIndex` encoding to a view: -100 and -200 give null, -1 and -2 give the
     * position fields, and any other value indexes `textViews` directly without a range check.
     */
    protected EditText getEditText(int index) {
        if (index == -100 || index == -200) {
            return null;
        } else if (index != -1 && index != -2) {
            return textViews[index];
        } else {
            return positionFields[-1 - index];
        }
    }

    /**
     * The bottom margin equals minus the toolbar height, pushing the toolbar off its bottom edge,
     * unless the main toolbar reports mode 22, in which case the margin is 0.
     */
    protected void updateKeyboardLayout() {
        if (keyboardView != null) {
            keyboardView.setVisibility(selectedIndex < 0 ? View.GONE : View.VISIBLE);
        }

        if (toolsbarLayout != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) toolsbarLayout.getLayoutParams();
            params.height = getToolbarHeight(0);
            boolean visible = mainToolsbar != null && mainToolsbar.getToolsbarMode() == 22;
            int vis = visible ? 0 : -params.height;
            params.setMargins(0, 0, 0, vis);
            toolsbarLayout.setLayoutParams(params);
        }
    }

    protected ImageView[] errorIcons;
    protected TextWatcher[] textWatchers;
    protected View.OnTouchListener[] touchListeners;
    /**
     * Slot 0 is the X field (index -1) and slot 1 the Y field (index -2); the watcher and listener
     * arrays below follow the same order.
     */
    private EditText[] positionFields = new EditText[2];
    private TextWatcher[] positionWatchers = new ValueTextWatcher[2];
    private View.OnTouchListener[] positionTouchListeners = new FieldTouchListener[2];
    protected View keyboardView;
    /**
     * Values of 0 or more index `textViews`, `values`, `unitTypes`, `errorIcons` and
     * `textWatchers` alike.
     */
    protected int selectedIndex = -100; // -1: xPos, -2: yPos, -100: panel hidden, -200: x,y array hidden


    /**
     * One watcher per field. A negative index sends values to the activity; a non-negative one
     * writes `values[index]`, calls `newReal` and shows or hides that field's error icon.
     */
    public class ValueTextWatcher implements TextWatcher {
        private int index;
        private EditText edittext;

        /**
         * The field is looked up on first use and cached, so later changes to the field arrays are
         * not seen by this watcher.
         */
        private EditText resolveEditText() {
            if (edittext == null) {
                edittext = getEditText(index);
            }

            return edittext;
        }

        public ValueTextWatcher(int index) {
            this.index = index;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            EditText edittext = resolveEditText();
            if (edittext == null) {
                return;
            }

            if (edittext.getEditableText().toString().isEmpty()) {
                // `setText` notifies the attached watchers, so this method runs again with "0.00"
                // before the lines below. For unit type 3 that pass shows the error icon;
                // otherwise it sends 1.0E-8, which the 0.0 written here then overwrites for value
                // fields.
                edittext.setText("0.00");
                if (index < 0) {
                    ZWDwgViewerActivity activity = (ZWDwgViewerActivity) getActivity();
                    activity.setPositionValue(0.0, index);
                } else {
                    values[index] = 0.0;
                }
                edittext.setSelectAllOnFocus(true);
                edittext.selectAll();

                return;
            }

            // Position fields and all unit types except 1 and 3 accept a leading minus; types 1
            // and 3 use the unsigned pattern, so "-2" there shows the error icon.
            Pattern pattern = (index < 0 || (unitTypes[index] != 1 && unitTypes[index] != 3)) ? signedNumberPattern : numberPattern;
            if (pattern.matcher(editable).matches()) {
                double value = 0.0;
                if(!editable.toString().equals(".") && !editable.toString().equals("-") && !editable.toString().equals("-.") && !editable.toString().equals("")) {
                    value = Double.parseDouble(editable.toString());
                }
                // Zero is replaced by 1.0E-8 instead of being sent, except for unit type 3, where
                // zero is an error and nothing is stored.
                if (value == 0.0) {
                    if (index >= 0 && unitTypes[index] == 3) {
                        errorIcons[index].setVisibility(View.VISIBLE);
                        return;
                    } else {
                        value = 1.0E-8;
                    }
                }
                if (index < 0) {
                    ZWDwgViewerActivity activity = (ZWDwgViewerActivity) getActivity();
                    activity.setPositionValue(value, index);
                } else {
                    values[index] = value;
                    ZWDwgJni.newReal(values[index], index);
                    errorIcons[index].setVisibility(View.INVISIBLE);
                }
            } else if (index >= 0) {
                errorIcons[index].setVisibility(View.VISIBLE);
            }
        }
    }

    public class FieldTouchListener implements View.OnTouchListener {
        private int index;
        private EditText editText;

        private EditText resolveEditText() {
            if (editText == null) {
                editText = getEditText(index);
            }

            return editText;
        }

        public FieldTouchListener(int index) {
            this.index = index;
        }

        /**
         * Every touch selects this field and is consumed by returning true. The editor is shown
         * when the panel was hidden (-100) or when focus moves from a value field to a position
         * field.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int oldSelectedIndex = selectedIndex;
            selectedIndex = index;
            resolveEditText().requestFocus();

            if (oldSelectedIndex == -100 ||
                    (oldSelectedIndex >= 0 && selectedIndex < 0)) {
                mainToolsbar.showEditor(null, null, selectedIndex);
            }

            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                int selectionEnd = resolveEditText().getSelectionEnd();
                boolean isAllSelected = isAllSelected(resolveEditText());
                Layout layout = ((EditText) v).getLayout();
                // Scroll is added so the touch x is measured in text coordinates. A tap past the
                // end of the line puts the cursor at the found offset; otherwise the cursor goes
                // one character before it.
                float x = event.getX() + resolveEditText().getScrollX();
                int endChar = layout.getOffsetForHorizontal(0, x);

                if (endChar > 0) {
                    if (x > layout.getLineMax(0))
                        resolveEditText().setSelection(endChar);
                    else
                        resolveEditText().setSelection(endChar - 1);
                }

                int newSelectionEnd = resolveEditText().getSelectionEnd();
                // On a repeat tap on the same field, the new cursor is kept if it moved or if the
                // text was fully selected, so a second tap places the cursor. A first tap, or a
                // repeat tap that leaves the cursor unchanged, selects all.
                if (oldSelectedIndex == index) {
                    if (selectionEnd != newSelectionEnd || isAllSelected) {
                        return true;
                    }
                }
                resolveEditText().selectAll();
            }
            return true;
        }
    }
}
