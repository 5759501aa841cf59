/*
 * Drives the scale step of an editing command through three numeric fields: two position fields,
 * and a scale field held in angleEdit. onCreateView inflates the layout, finds the fields and
 * registers them with the inherited keyboard. It then fills them from
 * ZWDwgJni.getEditorNewDoubleValue and only after that attaches the text watchers, so the initial
 * fill happens before any watcher is listening. Values pushed back through onDoubleValueChanged
 * use the same 1/2/3 index as refreshValues and the watchers. The OK and Cancel buttons each
 * detach the focus listeners, call ZWDwgJni.done or cancel, and hide the keyboard.
 */
package com.ElreVan.Api.Fragment.ToolsBar;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ElreVan.Api.Jni.ZWDwgJni;
import com.ElreVan.Api.R;
import com.BraroTra.ZWCAD.Utilities.ZWString;

public final class ZWScaleToolsbarFragment extends ZWAbstractKeyboardToolsbarFragment {
    /**
     * Container id that onCreateView passes to setupKeyboard.
     */
    public static final int scaleOptionsContainerId = R.id.scaleOptionsToolsbarContainer;
    private EditText xPosEdit;
    private EditText yPosEdit;
    private EditText angleEdit;
    
    /**
     * Removes only the focus listeners; the text watchers stay attached to the fields and stay in
     * the watchers map.
     */
    private void clearFocusListeners() {
        angleEdit.setOnFocusChangeListener(null);
        xPosEdit.setOnFocusChangeListener(null);
        yPosEdit.setOnFocusChangeListener(null);
    }
    
    private void attachFocusListeners() {
        // Each watcher is built with the same index that refreshValues and onDoubleValueChanged
        // use for its field, and it is stored in the inherited watchers map keyed by that field.
        final ZWAbstractKeyboardToolsbarFragment.KeyboardTextWatcher xPosTextWatcher = new KeyboardTextWatcher(1);
        
        watchers.put(xPosEdit, xPosTextWatcher);
        xPosEdit.addTextChangedListener(xPosTextWatcher);
        xPosEdit.setOnFocusChangeListener(new KeyboardFocusListener(0));
        
        final ZWAbstractKeyboardToolsbarFragment.KeyboardTextWatcher yPosTextWatcher = new KeyboardTextWatcher(2);
        
        watchers.put(yPosEdit, yPosTextWatcher);
        yPosEdit.addTextChangedListener(yPosTextWatcher);
        yPosEdit.setOnFocusChangeListener(new KeyboardFocusListener(0));
        
        // The scale field's watcher is the only one in this class built with a second argument, 2.
        final ZWAbstractKeyboardToolsbarFragment.KeyboardTextWatcher angleTextWatcher = new KeyboardTextWatcher(3, 2);
        
        watchers.put(angleEdit, angleTextWatcher);
        angleEdit.addTextChangedListener(angleTextWatcher);
        angleEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            // Falls back to a scale factor of 1 when the field is left empty, invalid or zero.
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    try {
                        String scaleString = angleEdit.getText().toString();
                        // Empty or non-numeric text makes parseDouble throw, which lands in the
                        // catch; a parsed zero is caught by the check below. For example, "abc"
                        // and "0" both become "1", while "2.5" is left as typed.
                        Double scaleDouble = Double.parseDouble(scaleString);
                        
                        if (TextUtils.isEmpty(scaleString) || scaleDouble == 0.0) {
                            angleEdit.setText("1");
                        }
                    } catch (Exception e) {
                        angleEdit.setText("1");
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * New instance.
     *
     * @return the ZW scale toolsbar fragment
     */
    public static ZWScaleToolsbarFragment newInstance() {
        ZWScaleToolsbarFragment fragment = new ZWScaleToolsbarFragment();
        
        return fragment;
    }
    
    @Override
    public void refreshValues() {
        xPosEdit.setText(ZWString.formatUnit(ZWDwgJni.getEditorNewDoubleValue(1), false));
        yPosEdit.setText(ZWString.formatUnit(ZWDwgJni.getEditorNewDoubleValue(2), false));
        angleEdit.setText(ZWString.formatUnit(ZWDwgJni.getEditorNewDoubleValue(3), false));
    }

    @Override
    public void onDoubleValueChanged(int which, double value, int optionType) {
        // The fields are assigned in onCreateView, so a change reported before the view exists is
        // dropped.
        if (xPosEdit == null) {
            return;
        }
        
        // Index 1 is the x field, 2 the y field and 3 the scale field; any other index is ignored.
        if (which == 1) {
            setValueQuietly(xPosEdit, value, false);
        } else if (which == 2) {
            setValueQuietly(yPosEdit, value, false);
        } else if (which == 3) {
            setValueQuietly(angleEdit, value, false);
        }
    }

    @Override
    public void onKeyboardConfigChanged() {
        keyboard.registerEditText(xPosEdit);
        keyboard.registerEditText(yPosEdit);
        keyboard.registerEditText(angleEdit);
        
        // Only the scale field is given an input type here (6); no input type is set here for the
        // two position fields.
        keyboard.setInputType(angleEdit, 6);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        
        View view = inflater.inflate(R.layout.scaleoptionstoolslayout, container, false);
        TextView textView = (TextView) view.findViewById(R.id.optionTitleText);
        
        textView.setText(R.string.ScaleText);
        
        View okBtn = view.findViewById(R.id.okBtn);
        
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The focus listeners are removed before the command finishes, so focus leaving
                // the fields afterwards can no longer reset the scale field.
                clearFocusListeners();
                ZWDwgJni.done();
                hideKeyboard();
            }
            
        });
        
        View cancelBtn = view.findViewById(R.id.cancelBtn);
        
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFocusListeners();
                ZWDwgJni.cancel();
                hideKeyboard();
            }
            
        });
        
        xPosEdit = (EditText) view.findViewById(R.id.XPosTextEdit);
        yPosEdit = (EditText) view.findViewById(R.id.YPosTextEdit);
        angleEdit = (EditText) view.findViewById(R.id.angleTextEdit);
        setupKeyboard(view, scaleOptionsContainerId);
        
        // The fields must be found and setupKeyboard run before they are registered. refreshValues
        // runs before attachFocusListeners, so the initial text is set while no watcher is
        // attached.
        onKeyboardConfigChanged();
        refreshValues();
        attachFocusListeners();
        
        return view;
    }
}
