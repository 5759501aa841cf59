/*
 * Drives the array command's toolbar, where two tabs switch between a rectangular input panel and
 * a circular input panel, and each numeric field is tied to a numbered editor value that is read
 * and written through ZWDwgJni. onCreateView binds all views, sets up the keyboard, sizes the
 * container for the orientation and loads the current rectangular values. Only after that does it
 * attach text watchers and focus listeners. Values pushed back from the editor arrive through
 * onDoubleValueChanged and onIntValueChanged, which route by the same index numbers that
 * attachWatchers and onClick use, so an index has to be changed in all of them together. Plus and
 * minus buttons edit a field's text and write the new value directly, and OK and Cancel detach the
 * focus listeners before calling done or cancel.
 */
package com.ElreVan.Api.Fragment.ToolsBar;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ElreVan.Api.Jni.ZWDwgJni;
import com.ElreVan.Api.R;
import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;

import app.error.KeyboardUtils;

// Fragment backing the array command toolbar: rectangular array and circular array controls.
public final class ZWArrayToolsbarFragment extends ZWAbstractKeyboardToolsbarFragment implements View.OnClickListener {

    /**
     * Layout id handed to setupKeyboard together with the inflated view in onCreateView.
     */
    public static final int CONTAINER_ID = R.id.arrayToolsbarContainer;

    // --- Mode tabs and shared rows ---
    private TextView rectangularTab, circularTab;
    /**
     * Shown only in landscape and set to GONE in portrait by updateLayoutForOrientation, so it
     * must be bound before that method first runs.
     */
    private LinearLayout titleGap;

    // Selected array mode and the state of the circular-array rotate option.
    private int arrayMode = 0;
    /**
     * Starts at 1, so the checkbox shows checked when the circular tab is opened before any index
     * 13 update arrives; after that, only onIntValueChanged changes it.
     */
    private int rotateFlag = 1;

    // --- Rectangular array inputs ---
    private ScrollView rectangleLayout;

    /**
     * Rotation angle at editor double index 0; loadValues fills it with formatUnit(…, true), and
     * the plus and minus buttons step it by 1.
     */
    private EditText rotateAngleEdit;
    private TextView rotateAngleMinus, rotateAnglePlus;

    /**
     * Row count at editor int index 3; the minus button will not take it below 1.
     */
    private EditText rowNumEdit;
    private TextView rowNumMinus, rowNumPlus;

    /**
     * Count at editor int index 4, with the same step rules as rowNumEdit.
     */
    private EditText lineNumEdit;
    private TextView lineNumMinus, lineNumPlus;

    /**
     * Offset at editor double index 5, filled by loadValues with formatUnit(…, false).
     */
    private EditText rowShiftEdit;

    /**
     * Offset at editor double index 6, filled the same way as rowShiftEdit.
     */
    private EditText lineShiftEdit;

    // --- Circular array inputs ---
    private ScrollView circleLayout;

    /**
     * Writes editor int index 13 as 1 when checked and as 0 when unchecked, through the listener
     * set in bindCircleViews.
     */
    private CheckBox rotateCheckBox;
    /**
     * Count at editor int index 7; its minus button stops at 1, like the rectangular counts.
     */
    private EditText projectNumEdit;
    private TextView projectNumMinus, projectNumPlus;
    /**
     * Angle at editor double index 8, the only circular field updated with the same true flag that
     * rotateAngleEdit uses.
     */
    private EditText fillAngleEdit;
    /**
     * Base point coordinates at editor double indices 9 and 10.
     */
    private EditText baseXEdit, baseYEdit;
    /**
     * Center point coordinates at editor double indices 11 and 12.
     */
    private EditText centerXEdit, centerYEdit;

    /**
     * Restored from the saved bundle in onCreate, or read from ZWDwgJni.isMetricDrawing on a fresh
     * start, and written back in onSaveInstanceState.
     */
    protected boolean isMetric = false;

    // Update the toolbar height and title gap for landscape and portrait state
    private void updateLayoutForOrientation(boolean isLandscape) {
        View mainview = getContainer();

        // The cast requires the container's layout params to be RelativeLayout.LayoutParams; a
        // container under any other parent type throws ClassCastException here.
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams)
                mainview.getLayoutParams();
        if (isLandscape) {
            // Landscape height is 40% of the device height, clamped between the min and max
            // toolbar heights converted from dp. For example, a 1000 px tall screen gives 400 px;
            // if the max converts to 300 px the result is 300, and if the min converts to 450 px
            // it is 450.
            int height = (int) (ElreVan_Api_Utility.getDiviceHeightPixel(getActivity()) * 0.4);
            if (height > ElreVan_Api_Utility.dip2px(ElreVan_Api_Utility.sToolbarHeightMax)) {
                rl.height = ElreVan_Api_Utility.dip2px(ElreVan_Api_Utility.sToolbarHeightMax);
            } else {
                rl.height = Math.max(ElreVan_Api_Utility.dip2px(ElreVan_Api_Utility.sToolbarHeightMin), height);
            }
        } else {
            // Portrait uses a fixed 303 dp whatever the screen size.
            rl.height = ElreVan_Api_Utility.dip2px(303f);
        }
        // Reassigning the params is what applies the new height to the container.
        mainview.setLayoutParams(rl);

        if (isLandscape) {
            titleGap.setVisibility(View.VISIBLE);
        } else {
            titleGap.setVisibility(View.GONE);
        }
    }

    /**
     * Removes the focus listener from all eleven fields, so focus changes caused by the done or
     * cancel call and by hideKeyboard no longer reach any KeyboardFocusListener; the text watchers
     * stay attached.
     */
    private void clearFocusListeners() {
        rotateAngleEdit.setOnFocusChangeListener(null);
        rowNumEdit.setOnFocusChangeListener(null);
        lineNumEdit.setOnFocusChangeListener(null);
        rowShiftEdit.setOnFocusChangeListener(null);
        lineShiftEdit.setOnFocusChangeListener(null);
        projectNumEdit.setOnFocusChangeListener(null);
        fillAngleEdit.setOnFocusChangeListener(null);
        baseXEdit.setOnFocusChangeListener(null);
        baseYEdit.setOnFocusChangeListener(null);
        centerXEdit.setOnFocusChangeListener(null);
        centerYEdit.setOnFocusChangeListener(null);
    }

    /**
     * Binds the circular panel's views; it must run before attachWatchers, onKeyboardConfigChanged
     * and the mode switches, which all dereference these fields.
     */
    private void bindCircleViews(View view) {
        circleLayout = view.findViewById(R.id.arrayCircleLayout);

        rotateCheckBox = view.findViewById(R.id.rotateButton);
        // The listener writes index 13 directly and leaves rotateFlag alone. CompoundButton calls
        // it whenever setChecked changes the state, so syncRotateCheckBox also writes the synced
        // value back to index 13.
        rotateCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ZWDwgJni.setEditorNewIntValue(13, 1);
                } else {
                    ZWDwgJni.setEditorNewIntValue(13, 0);
                }
            }
        });

        projectNumEdit = view.findViewById(R.id.projectNumTextEdit);
        projectNumMinus = view.findViewById(R.id.projectNumMinus);
        // Minus and plus go to the fragment's own onClick, which tells the buttons apart by view
        // id.
        projectNumMinus.setOnClickListener(this);
        projectNumPlus = view.findViewById(R.id.projectNumPlus);
        projectNumPlus.setOnClickListener(this);

        baseXEdit = view.findViewById(R.id.baseXCircleTextEdit);
        baseYEdit = view.findViewById(R.id.baseYCircleTextEdit);
        fillAngleEdit = view.findViewById(R.id.fillAngleTextEdit);
        centerXEdit = view.findViewById(R.id.centerCircleXTextEdit);
        centerYEdit = view.findViewById(R.id.centerCircleYTextEdit);

        // Signed decimal input allows values such as -12.5 for coordinates and angles;
        // projectNumEdit gets no input type here and is typed through keyboard.setInputType in
        // onKeyboardConfigChanged.
        baseXEdit.setInputType(InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        baseYEdit.setInputType(InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        fillAngleEdit.setInputType(InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        centerXEdit.setInputType(InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        centerYEdit.setInputType(InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

    /**
     * Binds the rectangular panel's views and wires its six step buttons to onClick.
     */
    private void bindRectangleViews(View view) {
        rectangleLayout = view.findViewById(R.id.arrayRectangleLayout);

        rotateAngleEdit = view.findViewById(R.id.rotateAngelTextEdit);
        rotateAngleMinus = view.findViewById(R.id.rotateAngelMinus);
        rotateAngleMinus.setOnClickListener(this);
        rotateAnglePlus = view.findViewById(R.id.rotateAngelPlus);
        rotateAnglePlus.setOnClickListener(this);

        rowNumEdit = view.findViewById(R.id.rowNumTextEdit);
        rowNumMinus = view.findViewById(R.id.rowNumMinus);
        rowNumMinus.setOnClickListener(this);
        rowNumPlus = view.findViewById(R.id.rowNumPlus);
        rowNumPlus.setOnClickListener(this);

        lineNumEdit = view.findViewById(R.id.lineNumTextEdit);
        lineNumMinus = view.findViewById(R.id.lineNumMinus);
        lineNumMinus.setOnClickListener(this);
        lineNumPlus = view.findViewById(R.id.lineNumPlus);
        lineNumPlus.setOnClickListener(this);

        rowShiftEdit = view.findViewById(R.id.rowShiftTextEdit);

        lineShiftEdit = view.findViewById(R.id.lineShiftTextEdit);

        // Only the angle and the two offsets get signed decimal input; the two count fields are
        // typed through keyboard.setInputType in onKeyboardConfigChanged.
        rotateAngleEdit.setInputType(InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        rowShiftEdit.setInputType(InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        lineShiftEdit.setInputType(InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

    // Attach a text watcher and a focus listener to every input, keyed by its editor value index.
    private void attachWatchers() {
        // Each watcher goes into the inherited watchers map under its field, and its first
        // argument equals the index that loadValues and the value callbacks use for that same
        // field.
        KeyboardTextWatcher rotateWatcher = new KeyboardTextWatcher(0);
        watchers.put(rotateAngleEdit, rotateWatcher);
        rotateAngleEdit.addTextChangedListener(rotateWatcher);
        rotateAngleEdit.setOnFocusChangeListener(new KeyboardFocusListener(0));

        // The three integer count fields pass a second argument of 1 to the watcher and 1 to the
        // focus listener, while the eight decimal fields pass no second argument and 0, and a new
        // field should follow the same split.
        KeyboardTextWatcher rowNumWatcher = new KeyboardTextWatcher(3, 1);
        watchers.put(rowNumEdit, rowNumWatcher);
        rowNumEdit.addTextChangedListener(rowNumWatcher);
        rowNumEdit.setOnFocusChangeListener(new KeyboardFocusListener(1));

        KeyboardTextWatcher lineNumWatcher = new KeyboardTextWatcher(4, 1);
        watchers.put(lineNumEdit, lineNumWatcher);
        lineNumEdit.addTextChangedListener(lineNumWatcher);
        lineNumEdit.setOnFocusChangeListener(new KeyboardFocusListener(1));

        KeyboardTextWatcher rowShiftWatcher = new KeyboardTextWatcher(5);
        watchers.put(rowShiftEdit, rowShiftWatcher);
        rowShiftEdit.addTextChangedListener(rowShiftWatcher);
        rowShiftEdit.setOnFocusChangeListener(new KeyboardFocusListener(0));

        KeyboardTextWatcher lineShiftWatcher = new KeyboardTextWatcher(6);
        watchers.put(lineShiftEdit, lineShiftWatcher);
        lineShiftEdit.addTextChangedListener(lineShiftWatcher);
        lineShiftEdit.setOnFocusChangeListener(new KeyboardFocusListener(0));

        // Circular fields get their watchers now as well, while still hidden, so they are live as
        // soon as showCircularMode makes them visible.
        KeyboardTextWatcher projectNumWatcher = new KeyboardTextWatcher(7, 1);
        watchers.put(projectNumEdit, projectNumWatcher);
        projectNumEdit.addTextChangedListener(projectNumWatcher);
        projectNumEdit.setOnFocusChangeListener(new KeyboardFocusListener(1));

        KeyboardTextWatcher fillAngleWatcher = new KeyboardTextWatcher(8);
        watchers.put(fillAngleEdit, fillAngleWatcher);
        fillAngleEdit.addTextChangedListener(fillAngleWatcher);
        fillAngleEdit.setOnFocusChangeListener(new KeyboardFocusListener(0));

        KeyboardTextWatcher baseXWatcher = new KeyboardTextWatcher(9);
        watchers.put(baseXEdit, baseXWatcher);
        baseXEdit.addTextChangedListener(baseXWatcher);
        baseXEdit.setOnFocusChangeListener(new KeyboardFocusListener(0));

        KeyboardTextWatcher baseYWatcher = new KeyboardTextWatcher(10);
        watchers.put(baseYEdit, baseYWatcher);
        baseYEdit.addTextChangedListener(baseYWatcher);
        baseYEdit.setOnFocusChangeListener(new KeyboardFocusListener(0));

        KeyboardTextWatcher centerXWatcher = new KeyboardTextWatcher(11);
        watchers.put(centerXEdit, centerXWatcher);
        centerXEdit.addTextChangedListener(centerXWatcher);
        centerXEdit.setOnFocusChangeListener(new KeyboardFocusListener(0));

        KeyboardTextWatcher centerYWatcher = new KeyboardTextWatcher(12);
        watchers.put(centerYEdit, centerYWatcher);
        centerYEdit.addTextChangedListener(centerYWatcher);
        centerYEdit.setOnFocusChangeListener(new KeyboardFocusListener(0));
    }

    // Keep the circular-array rotate checkbox aligned with the drawing state.
    private void syncRotateCheckBox() {
        // Any positive flag counts as checked, so a value of 2 would also check the box, while
        // zero or a negative value unchecks it.
        if (rotateFlag > 0) {
            rotateCheckBox.setChecked(true);
        } else {
            rotateCheckBox.setChecked(false);
        }
    }

    // Show the rectangular sub-layout and switch the native command to rectangular mode.
    private void showRectangularMode() {
        // The active tab gets white text on the rounded drawable, and the other tab gets the
        // normal text color on a flat background.
        rectangularTab.setTextColor(getResources().getColor(R.color.white));
        circularTab.setTextColor(getResources().getColor(R.color.zw5_dwg_textcolor1));
        rectangularTab.setBackground(getResources().getDrawable(R.drawable.dimstyle_round_bg));
        circularTab.setBackgroundColor(getResources().getColor(R.color.zw5_dwg_background3));
        rectangleLayout.setVisibility(View.VISIBLE);
        // Visibility is set both on the ScrollView and on each field, because the fields are
        // switched separately between VISIBLE and INVISIBLE.
        showRectangularInputs();
        circleLayout.setVisibility(View.GONE);
        // arrayMode mirrors the method number passed to switchCmdMethod: 0 here and 1 in
        // showCircularMode.
        arrayMode = 0;
        ZWDwgJni.switchCmdMethod(0);
        // hideSoftInput is handed a field from the circular panel being left; showCircularMode
        // hands it a rectangular field instead.
        KeyboardUtils.hideSoftInput(projectNumEdit);
    }

    // Show the circular sub-layout and keep the selected mode in native state.
    private void showCircularMode() {
        circularTab.setTextColor(getResources().getColor(R.color.white));
        rectangularTab.setTextColor(getResources().getColor(R.color.zw5_dwg_textcolor1));
        rectangularTab.setBackgroundColor(getResources().getColor(R.color.zw5_dwg_background3));
        circularTab.setBackground(getResources().getDrawable(R.drawable.dimstyle_round_bg));
        rectangleLayout.setVisibility(View.GONE);
        circleLayout.setVisibility(View.VISIBLE);
        showCircularInputs();
        arrayMode = 1;
        ZWDwgJni.switchCmdMethod(1);
        KeyboardUtils.hideSoftInput(rotateAngleEdit);
        // Syncing last makes the checkbox follow rotateFlag each time the circular tab is shown,
        // which may write index 13 through the checkbox listener.
        syncRotateCheckBox();
    }

    /**
     * INVISIBLE, unlike GONE, keeps the layout space of the hidden fields.
     */
    private void showCircularInputs() {
        rotateAngleEdit.setVisibility(View.INVISIBLE);
        rowNumEdit.setVisibility(View.INVISIBLE);
        lineNumEdit.setVisibility(View.INVISIBLE);
        rowShiftEdit.setVisibility(View.INVISIBLE);
        lineShiftEdit.setVisibility(View.INVISIBLE);
        projectNumEdit.setVisibility(View.VISIBLE);
        baseXEdit.setVisibility(View.VISIBLE);
        baseYEdit.setVisibility(View.VISIBLE);
        fillAngleEdit.setVisibility(View.VISIBLE);
        centerXEdit.setVisibility(View.VISIBLE);
        centerYEdit.setVisibility(View.VISIBLE);
    }

    /**
     * Mirror of showCircularInputs: the five rectangular fields become visible and the six
     * circular fields invisible.
     */
    private void showRectangularInputs() {
        rotateAngleEdit.setVisibility(View.VISIBLE);
        rowNumEdit.setVisibility(View.VISIBLE);
        lineNumEdit.setVisibility(View.VISIBLE);
        rowShiftEdit.setVisibility(View.VISIBLE);
        lineShiftEdit.setVisibility(View.VISIBLE);
        projectNumEdit.setVisibility(View.INVISIBLE);
        baseXEdit.setVisibility(View.INVISIBLE);
        baseYEdit.setVisibility(View.INVISIBLE);
        fillAngleEdit.setVisibility(View.INVISIBLE);
        centerXEdit.setVisibility(View.INVISIBLE);
        centerYEdit.setVisibility(View.INVISIBLE);
    }

    @Override
    public void loadValues() {
        // Returns without effect when called before onCreateView has bound the views.
        if (rotateAngleEdit == null) {
            return;
        }

        // Only the five rectangular values are read here; the angle is formatted with true and the
        // offsets with false.
        double angle = ZWDwgJni.getEditorNewDoubleValue(0);
        rotateAngleEdit.setText(ZWString.formatUnit(angle, true));

        int row = ZWDwgJni.getEditorNewIntValue(3);
        // Counts are written as plain text, so 4 becomes "4".
        rowNumEdit.setText(row + "");

        int line = ZWDwgJni.getEditorNewIntValue(4);
        lineNumEdit.setText(line + "");

        double xOffset = ZWDwgJni.getEditorNewDoubleValue(5);
        rowShiftEdit.setText(ZWString.formatUnit(xOffset, false));

        double yOffset = ZWDwgJni.getEditorNewDoubleValue(6);
        lineShiftEdit.setText(ZWString.formatUnit(yOffset, false));

        // Ends by selecting the rectangular tab, which also calls switchCmdMethod(0), so every
        // view creation starts in rectangular mode.
        showRectangularMode();
    }

    @Override
    public void onDoubleValueChanged(int mod, double value, int updateMode) {
        // Callbacks that arrive before onCreateView has bound the fields are dropped.
        if (rotateAngleEdit == null) {
            return;
        }
        // updateMode 0 routes the rectangular indices 0, 5 and 6, and any other updateMode routes
        // the circular indices 8 to 12. An index outside the chosen group is ignored, so index 8
        // with updateMode 0 changes nothing.
        if (updateMode == 0) {
            switch (mod) {
                case 0:
                    // Angles pass true, matching the formatUnit flag that loadValues uses for the
                    // angle.
                    setValueQuietly(rotateAngleEdit, value, true);
                    break;

                case 5:
                    setValueQuietly(rowShiftEdit, value, false);
                    break;

                case 6:
                    setValueQuietly(lineShiftEdit, value, false);
                    break;
            }
        } else {
            switch (mod) {
                case 8:
                    setValueQuietly(fillAngleEdit, value, true);
                    break;

                case 9:
                    setValueQuietly(baseXEdit, value, false);
                    break;

                case 10:
                    setValueQuietly(baseYEdit, value, false);
                    break;

                case 11:
                    setValueQuietly(centerXEdit, value, false);
                    break;

                case 12:
                    setValueQuietly(centerYEdit, value, false);
                    break;

            }
        }
    }

    @Override
    public void onIntValueChanged(int mod, int value, int updateMode) {
        // Guarded on rowNumEdit here; bindRectangleViews binds it in the same call as
        // rotateAngleEdit, so both guards pass or fail together.
        if (rowNumEdit == null) {
            return;
        }
        // Only updateMode 1 is handled, and int updates in any other mode leave the fields
        // unchanged.
        if (updateMode == 1) {
            switch (mod) {
                case 3:
                    rowNumEdit.setText(value + "");
                    break;

                case 4:
                    lineNumEdit.setText(value + "");
                    break;

                case 7:
                    projectNumEdit.setText(value + "");
                    break;

                case 13:
                    // Stores the flag before syncing, so a later showCircularMode applies the same
                    // state.
                    rotateFlag = value;
                    syncRotateCheckBox();
                    break;
            }
        }
    }

    @Override
    public void onKeyboardConfigChanged() {
        // The visible ScrollView decides which field group to show, so this needs rectangleLayout
        // bound first.
        if (rectangleLayout.getVisibility() == View.VISIBLE) {
            showRectangularInputs();
        } else {
            showCircularInputs();
        }
        // All eleven fields are registered with the inherited keyboard, which must already exist,
        // and onCreateView calls setupKeyboard before this method.
        keyboard.registerEditText(rotateAngleEdit);
        keyboard.registerEditText(rowNumEdit);
        keyboard.registerEditText(lineNumEdit);
        keyboard.registerEditText(rowShiftEdit);
        keyboard.registerEditText(lineShiftEdit);
        keyboard.registerEditText(projectNumEdit);
        keyboard.registerEditText(fillAngleEdit);
        keyboard.registerEditText(baseXEdit);
        keyboard.registerEditText(baseYEdit);
        keyboard.registerEditText(centerXEdit);
        keyboard.registerEditText(centerYEdit);
        // The three integer count fields get keyboard input type 2, the same three that pass 1 to
        // their watchers and focus listeners.
        keyboard.setInputType(rowNumEdit, 2);
        keyboard.setInputType(lineNumEdit, 2);
        keyboard.setInputType(projectNumEdit, 2);
    }

    @Override
    public void onClick(View v) {
        // The rotation angle steps by 1 with no bounds. The text is parsed as a double, so "45"
        // becomes 44.0 and is shown as "44.0". Empty or non-numeric text throws
        // NumberFormatException, which is caught, and the text and editor value stay unchanged.
        if (v.getId() == R.id.rotateAngelMinus) {
            try {
                String valueString = rotateAngleEdit.getText().toString();
                double value = Double.parseDouble(valueString);
                value -= 1;
                // The field is updated before the editor value, and this setText also notifies the
                // field's attached KeyboardTextWatcher.
                rotateAngleEdit.setText(value + "");
                ZWDwgJni.setEditorNewDoubleValue(0, value);
            } catch (Exception e) {
                // invalid input is ignored
            }
        } else if (v.getId() == R.id.rotateAngelPlus) {
            try {
                String valueString = rotateAngleEdit.getText().toString();
                double value = Double.parseDouble(valueString);
                value += 1;
                rotateAngleEdit.setText(value + "");
                ZWDwgJni.setEditorNewDoubleValue(0, value);
            } catch (Exception e) {
                // invalid input is ignored
            }
        } else if (v.getId() == R.id.rowNumMinus) {
            try {
                String valueString = rowNumEdit.getText().toString();
                int value = Integer.parseInt(valueString);
                value -= 1;
                // Counts never drop below 1 through the button: "3" becomes 2, but "1" would
                // become 0, so the method returns before touching the text or the editor.
                if (value <= 0) {
                    return;
                }
                rowNumEdit.setText(value + "");
                ZWDwgJni.setEditorNewIntValue(3, value);
            } catch (Exception e) {
                // invalid input is ignored
            }
        } else if (v.getId() == R.id.rowNumPlus) {
            try {
                String valueString = rowNumEdit.getText().toString();
                int value = Integer.parseInt(valueString);
                // Plus applies no upper bound; parseInt rejects decimal text such as "2.5", and
                // the catch turns that into no change.
                value += 1;
                rowNumEdit.setText(value + "");
                ZWDwgJni.setEditorNewIntValue(3, value);
            } catch (Exception e) {
                // invalid input is ignored
            }
        } else if (v.getId() == R.id.lineNumMinus) {
            try {
                String valueString = lineNumEdit.getText().toString();
                int value = Integer.parseInt(valueString);
                value -= 1;
                if (value <= 0) {
                    return;
                }
                lineNumEdit.setText(value + "");
                ZWDwgJni.setEditorNewIntValue(4, value);
            } catch (Exception e) {
                // invalid input is ignored
            }
        } else if (v.getId() == R.id.lineNumPlus) {
            try {
                String valueString = lineNumEdit.getText().toString();
                int value = Integer.parseInt(valueString);
                value += 1;
                lineNumEdit.setText(value + "");
                ZWDwgJni.setEditorNewIntValue(4, value);
            } catch (Exception e) {
                // invalid input is ignored
            }
        } else if (v.getId() == R.id.projectNumMinus) {
            try {
                String valueString = projectNumEdit.getText().toString();
                int value = Integer.parseInt(valueString);
                value -= 1;
                // Same floor of 1 as the row and column counts.
                if (value <= 0) {
                    return;
                }
                projectNumEdit.setText(value + "");
                // Index 7 is the same count that onIntValueChanged writes back into this field.
                ZWDwgJni.setEditorNewIntValue(7, value);
            } catch (Exception e) {
                // invalid input is ignored
            }
        } else if (v.getId() == R.id.projectNumPlus) {
            try {
                String valueString = projectNumEdit.getText().toString();
                int value = Integer.parseInt(valueString);
                value += 1;
                projectNumEdit.setText(value + "");
                ZWDwgJni.setEditorNewIntValue(7, value);
            } catch (Exception e) {
                // invalid input is ignored
            }
        }
    }

    // Update the toolbar on landscape and portrait state
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The superclass handles the change first, then the height is recomputed for the new
        // orientation.
        super.onConfigurationChanged(newConfig);
        updateLayoutForOrientation(ElreVan_Api_Utility.isLandscape(getActivity()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restored fragment reuses the saved flag instead of querying ZWDwgJni again, and the
        // key must match the one onSaveInstanceState writes.
        if (savedInstanceState != null) {
            isMetric = savedInstanceState.getBoolean("isMetricDrawing");
        } else {
            isMetric = ZWDwgJni.isMetricDrawing();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup contentView, Bundle savedInstanceState) {
        super.onCreateView(inflater, contentView, savedInstanceState);

        // Inflated with attachToRoot false, because the view returned from this method is attached
        // by the framework.
        View view = inflater.inflate(R.layout.arraytoolslayout, contentView, false);

        view.findViewById(R.id.okBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focus listeners are removed before done is called, and cancel uses the same
                // order.
                clearFocusListeners();
                ZWDwgJni.done();
                hideKeyboard();
            }
        });
        view.findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFocusListeners();
                ZWDwgJni.cancel();
                hideKeyboard();
            }
        });

        // titleGap must be bound before updateLayoutForOrientation runs below.
        titleGap = view.findViewById(R.id.arrayTitleGap);

        rectangularTab = view.findViewById(R.id.optionTitleOne);
        rectangularTab.setText(R.string.RectangularArray);
        rectangularTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRectangularMode();
            }
        });
        circularTab = view.findViewById(R.id.optionTitleTwo);
        circularTab.setText(R.string.CircularArray);
        circularTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCircularMode();
            }
        });

        // Both panels must be bound before setupKeyboard and onKeyboardConfigChanged, which
        // register and show every field.
        bindRectangleViews(view);
        bindCircleViews(view);

        setupKeyboard(view, CONTAINER_ID);
        onKeyboardConfigChanged();
        // Sizing needs the container and titleGap, both available at this point.
        updateLayoutForOrientation(ElreVan_Api_Utility.isLandscape(getActivity()));

        // Values load before the watchers attach, so the setText calls in loadValues reach no
        // KeyboardTextWatcher.
        loadValues();
        attachWatchers();
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the key that onCreate reads back after a restore.
        outState.putBoolean("isMetricDrawing", isMetric);
    }
}
