/*
 * Edit panel for the move and multiple-copy commands. Six numeric fields hold a base point plus
 * either a relative length and angle or an absolute last point, and OK and Cancel end the command
 * in the native layer. newInstance stores the command code in the arguments, onCreate reads it
 * into modifyIndex, and initViews uses it to choose the title and keyboard container. initViews
 * wires the views, sets up the keyboard and height, loads native editor slots 1 to 6, and only
 * then attaches text watchers, so those initial setText calls are not seen by the watchers. Later
 * native changes arrive through onDoubleValueChanged.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ElreVan.Api.Jni.ZWDwgJni;
import com.ElreVan.Api.R;
import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;

public final class ZWMoveAndCopyToolsbarFragment extends ZWAbstractKeyboardToolsbarFragment {
    public final static int moveContainerId = R.id.moveOptionsToolsbarContainer;
    public final static int copyContainerId = R.id.copyOptionsToolsbarContainer;
    /**
     * Command code from the arguments. 11 selects move and 12 selects multiple copy; any other
     * value leaves the layout's own title and containerId at 0.
     */
    private int modifyIndex;
    /**
     * Keyboard container chosen in initViews and passed to setupKeyboard. It stays 0 when
     * modifyIndex is neither 11 nor 12.
     */
    private int containerId;

    private TextView titleText;
    private EditText xBaseEdit;
    private EditText yBaseEdit;
    private EditText lengthEdit;
    private EditText angleEdit;
    private EditText xLastEdit;
    private EditText yLastEdit;
    private LinearLayout relativePosLayout;
    private LinearLayout absolutePosLayout;
    private CheckBox switchCheckBox;

    /**
     * In landscape the height is 40% of the device height, clamped between sToolbarHeightMin and
     * sToolbarHeightMax (both in dp). For example, 1080 px gives 432 px before clamping. In
     * portrait it is a fixed 252 dp.
     */
    private void setToolbarHeight(boolean isLandscape){
        View view = getContainer();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
        if(isLandscape){
            int height = (int)(ElreVan_Api_Utility.getDiviceHeightPixel(getActivity()) * 0.4);
            if(height> ElreVan_Api_Utility.dip2px(ElreVan_Api_Utility.sToolbarHeightMax)){
                height = ElreVan_Api_Utility.dip2px(ElreVan_Api_Utility.sToolbarHeightMax);
            }else{
                height = Math.max(ElreVan_Api_Utility.dip2px(ElreVan_Api_Utility.sToolbarHeightMin), height);
            }
            params.height = height;
        }else {
            params.height = ElreVan_Api_Utility.dip2px(252f);
        }
        view.setLayoutParams(params);
    }
    /**
     * Called before done and cancel, so focus changes while the panel closes no longer reach the
     * KeyboardFocusListener instances. The text watchers stay attached.
     */
    private void clearFocusListeners(){
        xBaseEdit.setOnFocusChangeListener(null);
        yBaseEdit.setOnFocusChangeListener(null);
        lengthEdit.setOnFocusChangeListener(null);
        angleEdit.setOnFocusChangeListener(null);
        xLastEdit.setOnFocusChangeListener(null);
        yLastEdit.setOnFocusChangeListener(null);
    }

    /**
     * Each watcher carries the native editor slot of its field: base x=1, base y=2, length=3,
     * angle=4, last x=5, last y=6. These are the same slots used by loadValues and
     * onDoubleValueChanged. Each watcher is also recorded in watchers under its field.
     */
    private void bindTextWatchers(){
        final KeyboardTextWatcher xBaseWatcher = new KeyboardTextWatcher(1);
        watchers.put(xBaseEdit, xBaseWatcher);
        xBaseEdit.addTextChangedListener(xBaseWatcher);
        xBaseEdit.setOnFocusChangeListener(new KeyboardFocusListener(0));

        final KeyboardTextWatcher yBaseWatcher = new KeyboardTextWatcher(2);
        watchers.put(yBaseEdit, yBaseWatcher);
        yBaseEdit.addTextChangedListener(yBaseWatcher);
        yBaseEdit.setOnFocusChangeListener(new KeyboardFocusListener(0));

        final KeyboardTextWatcher lengthWatcher = new KeyboardTextWatcher(3);
        watchers.put(lengthEdit, lengthWatcher);
        lengthEdit.addTextChangedListener(lengthWatcher);
        lengthEdit.setOnFocusChangeListener(new KeyboardFocusListener(0));

        final KeyboardTextWatcher angleWatcher = new KeyboardTextWatcher(4);
        watchers.put(angleEdit, angleWatcher);
        angleEdit.addTextChangedListener(angleWatcher);
        angleEdit.setOnFocusChangeListener(new KeyboardFocusListener(0));

        final KeyboardTextWatcher xLastWatcher = new KeyboardTextWatcher(5);
        watchers.put(xLastEdit, xLastWatcher);
        xLastEdit.addTextChangedListener(xLastWatcher);
        xLastEdit.setOnFocusChangeListener(new KeyboardFocusListener(0));

        final KeyboardTextWatcher yLastWatcher = new KeyboardTextWatcher(6);
        watchers.put(yLastEdit, yLastWatcher);
        yLastEdit.addTextChangedListener(yLastWatcher);
        yLastEdit.setOnFocusChangeListener(new KeyboardFocusListener(0));
    }

    private View initViews(View contentView) {
        titleText = (TextView) contentView.findViewById(R.id.optionTitleText);
        // Must run before setupKeyboard, which receives the containerId chosen here.
        if (modifyIndex == 11) {
            titleText.setText(R.string.MoveText);
            containerId = moveContainerId;
        }else if (modifyIndex == 12) {
            titleText.setText(R.string.MultipleCopy);
            containerId = copyContainerId;
        }

        contentView.findViewById(R.id.okBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFocusListeners();
                ZWDwgJni.done();
                // The custom keyboard is hidden only in portrait; in landscape it stays shown
                // after the command ends.
                if(!ElreVan_Api_Utility.isLandscape(getActivity())){
                    keyboard.hideKeyboard();
                }
            }
        });

        contentView.findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFocusListeners();
                ZWDwgJni.cancel();
                if(!ElreVan_Api_Utility.isLandscape(getActivity())){
                    keyboard.hideKeyboard();
                }
            }
        });

        xBaseEdit = (EditText) contentView.findViewById(R.id.XBasePosTextEdit);
        yBaseEdit = (EditText) contentView.findViewById(R.id.YBasePosTextEdit);
        lengthEdit = (EditText) contentView.findViewById(R.id.lengthTextEdit);
        angleEdit = (EditText) contentView.findViewById(R.id.angleTextEdit);
        xLastEdit = (EditText) contentView.findViewById(R.id.XLastPosTextEdit);
        yLastEdit = (EditText) contentView.findViewById(R.id.YLastPosTextEdit);
        relativePosLayout = (LinearLayout)contentView.findViewById(R.id.relativePosLayout);
        absolutePosLayout = (LinearLayout)contentView.findViewById(R.id.absolutePosLayout);

        switchCheckBox = (CheckBox)contentView.findViewById(R.id.switchButton);
        // Checked shows the relative form (length and angle) and hides the absolute last point;
        // unchecked does the reverse. The native values in all six slots are kept either way.
        switchCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    relativePosLayout.setVisibility(View.VISIBLE);
                    absolutePosLayout.setVisibility(View.GONE);
                    xLastEdit.setVisibility(View.GONE);
                    yLastEdit.setVisibility(View.GONE);
                    lengthEdit.setVisibility(View.VISIBLE);
                    angleEdit.setVisibility(View.VISIBLE);
                }else{
                    relativePosLayout.setVisibility(View.GONE);
                    absolutePosLayout.setVisibility(View.VISIBLE);
                    xLastEdit.setVisibility(View.VISIBLE);
                    yLastEdit.setVisibility(View.VISIBLE);
                    lengthEdit.setVisibility(View.GONE);
                    angleEdit.setVisibility(View.GONE);
                }
            }
        });
        // setupKeyboard must come first because onKeyboardConfigChanged registers the fields with
        // the keyboard it creates. Field visibility is then taken from relativePosLayout as
        // inflated, since the checkbox listener has not fired yet.
        setupKeyboard(contentView, containerId);
        onKeyboardConfigChanged();
        setToolbarHeight(ElreVan_Api_Utility.isLandscape(getActivity()));
        // Values are loaded before bindTextWatchers, so filling the fields does not trigger the
        // watchers.
        loadValues();

        bindTextWatchers();
        return contentView;
    }
    /**
     * The index is kept in the arguments bundle, so it is read back in onCreate whenever the
     * fragment is created.
     */
    public static ZWMoveAndCopyToolsbarFragment newInstance(int index) {
        ZWMoveAndCopyToolsbarFragment f = new ZWMoveAndCopyToolsbarFragment();

        Bundle args = new Bundle();
        args.putInt("ModifyIndex", index);
        f.setArguments(args);

        return f;
    }
    @Override
    public void loadValues() {
        xBaseEdit.setText(ZWString.formatUnit(ZWDwgJni.getEditorNewDoubleValue(1),false));
        yBaseEdit.setText(ZWString.formatUnit(ZWDwgJni.getEditorNewDoubleValue(2),false));
        lengthEdit.setText(ZWString.formatUnit(ZWDwgJni.getEditorNewDoubleValue(3),false));
        // The angle in slot 4 is the only field formatted with the flag set to true.
        angleEdit.setText(ZWString.formatUnit(ZWDwgJni.getEditorNewDoubleValue(4),true));
        xLastEdit.setText(ZWString.formatUnit(ZWDwgJni.getEditorNewDoubleValue(5),false));
        yLastEdit.setText(ZWString.formatUnit(ZWDwgJni.getEditorNewDoubleValue(6),false));
    }

    @Override
    public void onDoubleValueChanged(int index, double value, int unitType) {
        // Fields are null until onCreateView has run, so native updates that arrive earlier are
        // dropped.
        if (xBaseEdit == null) return;
        switch (index){
            case 1:
                // Index values other than 1 to 6 match no case and are ignored.
                setValueQuietly(xBaseEdit, value, false);
                break;
            case 2:
                setValueQuietly(yBaseEdit, value, false);
                break;
            case 3:
                setValueQuietly(lengthEdit, value, false);
                break;
            case 4:
                setValueQuietly(angleEdit, value, true);
                break;
            case 5:
                setValueQuietly(xLastEdit, value, false);
                break;
            case 6:
                setValueQuietly(yLastEdit, value, false);
                break;
        }
    }

    @Override
    public void onKeyboardConfigChanged() {
        // Makes field visibility match whichever position layout is showing, then registers all
        // six fields with the keyboard, including the hidden ones.
        if(relativePosLayout.getVisibility() == View.VISIBLE) {
            lengthEdit.setVisibility(View.VISIBLE);
            angleEdit.setVisibility(View.VISIBLE);
            xLastEdit.setVisibility(View.GONE);
            yLastEdit.setVisibility(View.GONE);
        }else{
            lengthEdit.setVisibility(View.GONE);
            angleEdit.setVisibility(View.GONE);
            xLastEdit.setVisibility(View.VISIBLE);
            yLastEdit.setVisibility(View.VISIBLE);
        }

        keyboard.registerEditText(xBaseEdit);
        keyboard.registerEditText(yBaseEdit);
        keyboard.registerEditText(lengthEdit);
        keyboard.registerEditText(angleEdit);
        keyboard.registerEditText(xLastEdit);
        keyboard.registerEditText(yLastEdit);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Recomputes the height on rotation, because the landscape and portrait rules differ.
        setToolbarHeight(ElreVan_Api_Utility.isLandscape(getActivity()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Requires arguments set by newInstance. Without them, getArguments returns null and this
        // line throws.
        this.modifyIndex = args.getInt("ModifyIndex");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated against getContainer() instead of the container parameter, without attaching.
        // The result is returned to the framework, which adds it.
        View contentView = inflater.inflate(R.layout.moveandcopytoolslayout, getContainer(), false);
        initViews(contentView);
        return contentView;
    }
    @Override
    public void onSaveInstanceState(Bundle outState){
        // Only delegates; none of this fragment's fields are saved, so modifyIndex comes back from
        // the arguments instead.
        super.onSaveInstanceState(outState);
    }
}
