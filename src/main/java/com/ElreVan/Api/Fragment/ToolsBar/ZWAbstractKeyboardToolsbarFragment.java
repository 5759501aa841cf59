/*
 * Links numeric EditTexts to a native editor through an InputKeyboardController. Subclasses fill
 * watchers with a KeyboardTextWatcher per field, keyed by its EditText. Each watcher checks the
 * typed text, keeps the last accepted value and sends the number to ZWDwgJni by editor index.
 * setValueQuietly writes text without notifying the native side. KeyboardFocusListener refills a
 * field that loses focus while empty. setupKeyboard must run before a configuration change,
 * because the rebuilt controller reuses the root, anchor and keyboard views it found.
 */
package com.ElreVan.Api.Fragment.ToolsBar;

import android.content.res.Configuration;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowInsets;
import android.widget.EditText;

import com.ElreVan.Api.Activity.ZWDwgViewerActivity;
import com.ElreVan.Api.Jni.ZWDwgJni;
import com.ElreVan.Api.R;
import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.ElreVan.Api.View.ZWKeyboardView;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;

import app.error.InputKeyboardController;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one InputKeyboardController in sync with orientation. In portrait it is built without the
 * embedded keyboard view. In landscape it is built with keyboardView, which is made visible when
 * shouldShowKeyboard allows it. The controller is released when the view is destroyed.
 */
public abstract class ZWAbstractKeyboardToolsbarFragment extends ZWToolsbarFragment {
    /**
     * Filled by subclasses. Watchers scan it to find their own EditText, and the focus listener
     * uses it to find a field's watcher. Cleared in onDestroyView.
     */
    protected Map<EditText, TextWatcher> watchers = new HashMap<EditText, TextWatcher>();
    public InputKeyboardController keyboard;
    protected ZWKeyboardView keyboardView;
    private View mainRoot, anchorView;
    /**
     * Cached so that a controller rebuilt on rotation gets the latest insets.
     */
    private WindowInsets windowInsets = null;

    /**
     * In landscape this does nothing.
     */
    public void hideKeyboard() {
        if(!ElreVan_Api_Utility.isLandscape(getActivity())) {
            if (keyboard != null) {
                keyboard.hideKeyboard();
            }
        }
    }

    /**
     * The anchor is looked up in the activity, not in rootView. The activity must be a
     * ZWDwgViewerActivity, or the cast throws.
     */
    public void setupKeyboard(View rootView, int anchorViewId) {
        mainRoot = rootView.findViewById(R.id.main_root);
        keyboardView = (ZWKeyboardView) rootView.findViewById(R.id.zwKeyboardView);
        anchorView = getActivity().findViewById(anchorViewId);

        windowInsets = ((ZWDwgViewerActivity)getActivity()).getWindowInsetsValue();
        if(!ElreVan_Api_Utility.isLandscape(getActivity())) {
            keyboard = new InputKeyboardController(getActivity(), mainRoot, anchorView);
            keyboard.onApplyInsets(windowInsets);
        }else{
            if(shouldShowKeyboard()) {
                keyboardView.setVisibility(View.VISIBLE);
            }
            keyboard = new InputKeyboardController(getActivity(), mainRoot, anchorView, keyboardView);
        }
    }

    /**
     * The watcher is detached around setText so the formatted value does not reach the native
     * editor. Once watchers is empty (after onDestroyView), this does nothing.
     */
    protected void setValueQuietly(EditText editView, double value, boolean allowNegatives) {
        if (editView == null || watchers.isEmpty())
            return;

        editView.removeTextChangedListener(watchers.get(editView));
        editView.setText(ZWString.formatUnit(value, allowNegatives));
        editView.addTextChangedListener(watchers.get(editView));
    }

    /**
     * Stored even while there is no controller, so the next one built on rotation receives it.
     */
    public void applyWindowInsets(WindowInsets windowInsets){
        this.windowInsets = windowInsets;
        if(this.keyboard != null){
            this.keyboard.onApplyInsets(windowInsets);
        }
    }

    public boolean shouldShowKeyboard(){
        // This method provide the way to hide keyboard under landscape, false means don't want to show
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if(!ElreVan_Api_Utility.isLandscape(getActivity())){
            // The old controller is released only when both views exist. A new portrait controller
            // replaces it either way.
            if(keyboardView != null && keyboard != null){
                keyboardView.setVisibility(View.GONE);
                keyboard.release();
            }
            keyboard = new InputKeyboardController(getActivity(), mainRoot, anchorView);
            keyboard.onApplyInsets(windowInsets);
        }
        else{
            if(keyboardView != null && keyboard != null){
                keyboard.hideKeyboard();
                keyboard.release();
            }
            if(shouldShowKeyboard()) {
                keyboardView.setVisibility(View.VISIBLE);
            }
            keyboard = new InputKeyboardController(getActivity(), mainRoot, anchorView, keyboardView);
        }
        // Called after the new controller exists, so the subclass can bind its editors to it.
        onKeyboardConfigChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        watchers.clear();
        if (keyboard != null) {
            keyboard.release();
            keyboard = null;
        }
    }

    public abstract void onKeyboardConfigChanged();

    /**
     * valueType 0 sends any double, 1 an int from 1 to 100, and 2 a nonzero double. The
     * single-argument constructor leaves it at 0.
     */
    protected class KeyboardTextWatcher implements TextWatcher {
        private String lastValue;
        private int valueType = 0;
        private int editorIndex;

        public KeyboardTextWatcher(int editorIndex, int valueType) {
            this.editorIndex = editorIndex;
            this.valueType = valueType;
        }

        public KeyboardTextWatcher(int editorIndex) {
            this.editorIndex = editorIndex;
        }

        public String getLastValue() {
            return lastValue;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Seeds lastValue only while it is empty, which in practice means from the text first
            // shown.
            if(TextUtils.isEmpty(lastValue))
                lastValue = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                String newValue = s.toString();
                if (valueType == 1) {
                    try {
                        int value = Integer.parseInt(newValue);
                        // For example, typing "150" or "0" puts lastValue back. The watcher finds
                        // its own EditText by identity, since equals is not overridden. That
                        // setText runs this method again with the restored text, and the return
                        // keeps the rejected value from being sent.
                        if (value == 0 || value > 100) {
                            for (Map.Entry<EditText, TextWatcher> entry : watchers.entrySet()) {
                                if (equals(entry.getValue())) {
                                    EditText editor = entry.getKey();
                                    editor.setText(lastValue);
                                    editor.setSelection(lastValue == null ? 0 : lastValue.length());
                                    return;
                                }
                            }
                        }
                    } catch (NumberFormatException e) {
                    }
                }

                // Empty text leaves lastValue unchanged so the focus listener can restore it.
                if(!TextUtils.isEmpty(newValue)){
                    lastValue = newValue;
                }

                if (valueType == 0) {
                    // An empty double field is sent as 0.00.
                    newValue = TextUtils.isEmpty(newValue) ? "0.00" : newValue;
                    ZWDwgJni.setEditorNewDoubleValue(this.editorIndex, Double.parseDouble(newValue));
                } else if (valueType == 1) {
                    // An empty int field is sent as 1. Text that is not an int skipped the range
                    // check above and fails here.
                    newValue = TextUtils.isEmpty(newValue) ? "1" : newValue;
                    ZWDwgJni.setEditorNewIntValue(this.editorIndex, Integer.parseInt(newValue));
                } else if (valueType == 2) {
                    // Empty text makes parseDouble throw, which is caught below, so nothing is
                    // sent. A zero value, for example "0.0", returns without sending.
                    Double value = Double.parseDouble(newValue);
                    if (TextUtils.isEmpty(newValue) || value == 0) {
                        return;
                    }
                    ZWDwgJni.setEditorNewDoubleValue(this.editorIndex, value);
                }
            }
            catch (Exception e){
                // Unparsable input such as "-" or "." is only logged, and the native editor keeps
                // its previous value.
                e.printStackTrace();
            }
        }
    }

    /**
     * When focus is lost on an empty field, mode 0 fills in "0.00" and any other mode fills in the
     * watcher's last value. Because this goes through setText, the watcher then sends that value.
     * Views that are not EditTexts, or watchers that are not KeyboardTextWatchers, end in the
     * catch.
     */
    protected class KeyboardFocusListener implements View.OnFocusChangeListener{
        private int emptyMode;
        public KeyboardFocusListener(int mode){
            emptyMode = mode;
        }
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(!hasFocus){
                try {
                    EditText editText = (EditText)v;
                    KeyboardTextWatcher watcher = (KeyboardTextWatcher)watchers.get(editText);
                    if(watcher != null){
                        String value = editText.getText().toString();
                        if(TextUtils.isEmpty(value)) {
                            if(emptyMode == 0)
                                editText.setText("0.00");
                            else
                                editText.setText(watcher.getLastValue());
                        }
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }
}
