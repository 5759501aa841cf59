/*
 * Lets the user pick the current line type and edit the global and per-object line type scales,
 * then hands the choices to ZWDraftSettingActivity. Arguments from newInstance seed lineTypeName,
 * scale and cScale. onCreateView builds a layout for the current orientation, lists the line types
 * defined in the drawing through ZWDwgJni and fills the two scale fields. ScaleTextWatcher writes
 * edits back into scale and cScale, and the OK button passes the selected name and both scales to
 * the activity. An add button opens ZWLineTypeAddFragment on the back stack, and a configuration
 * change replaces this fragment with a new instance built from the current values.
 */
package com.ElreVan.Api.Fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ElreVan.Api.Activity.ZWDraftSettingActivity;
import com.ElreVan.Api.Jni.ZWDwgJni;
import com.ElreVan.Api.R;
import com.ElreVan.Api.View.ZWImageButton;
import com.ElreVan.Api.View.ZWKeyboardView;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;

import app.error.InputKeyboardController;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ZWLineTypeSettingFragment extends Fragment {

    private ListView listView;
    private LineTypeSettingAdapter adapter;
    private EditText scaleFactorEdit;
    private EditText objectScaleEdit;
    private String lineTypeName;
    private double scale;
    private double cScale;
    /**
     * Index into lineTypes of the highlighted row, or -1 when none is chosen; while it is -1, OK
     * leaves the activity's line type name unchanged.
     */
    private int selectedIndex = -1;

    private View keyboardLayout, settingLayout;
    private ZWKeyboardView keyboardView;

    private ArrayList<String[]> lineTypes = new ArrayList<>();
    private InputKeyboardController keyboardHelper;

    /**
     * Runs each time the view is created, so the list always reflects the line types currently
     * defined in the drawing.
     */
    private void refreshViews() {
        lineTypes.clear();
        int lineTypeNum = ZWDwgJni.getLinetypeNum();
        for (int i = 0; i < lineTypeNum; i++) {
            String[] names = (String[]) ZWDwgJni.getLTNameAndDesc(i);
            lineTypes.add(names);

        }
        // There is no break, so the last row whose name equals lineTypeName wins; if no row
        // matches, selectedIndex keeps its previous value.
        for (int i = 0; i < lineTypeNum; i++) {
            if (lineTypes.get(i)[0].equals(lineTypeName)) {
                selectedIndex = i;
            }
        }

        try {
            // Rounds to 8 decimals and then drops trailing zeros: 0.5 becomes 0.50000000 and then
            // 0.5, and 1.0 becomes 1. If BigDecimal rejects the formatted text, such as a locale
            // that writes a decimal comma, the catch falls back to the plain double text.
            String value = String.format("%.8f", scale);
            BigDecimal bg = new BigDecimal(value);
            value = bg.stripTrailingZeros().toPlainString();  // 保留8位小数
            scaleFactorEdit.setText(value);
        } catch (Exception e) {
            e.printStackTrace();
            scaleFactorEdit.setText(scale + "");
        }

        try {
            // Same 8-decimal formatting, applied to the per-object scale cScale.
            String value = String.format("%.8f", cScale);
            BigDecimal bg = new BigDecimal(value);
            value = bg.stripTrailingZeros().toPlainString();  // 保留8位小数
            objectScaleEdit.setText(value);
        } catch (Exception e) {
            e.printStackTrace();
            objectScaleEdit.setText(cScale + "");
        }
    }

    private void addTextWatchers() {
        // 为两个输入框设置不同的 TextWatcher
        scaleFactorEdit.addTextChangedListener(new ScaleTextWatcher(0)); // 0 for scale factor
        objectScaleEdit.addTextChangedListener(new ScaleTextWatcher(1)); // 1 for object scale
    }

    protected class ScaleTextWatcher implements TextWatcher {
        private int index;

        public ScaleTextWatcher(int index) {
            this.index = index;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every edit reparses the whole field; empty or non-numeric text, such as a lone "-"
            // or ".", resets the matching scale to 1 instead of keeping the last good value.
            try {
                String value = s.toString();
                if (index == 0) {
                    scale = Double.parseDouble(value);
                } else {
                    cScale = Double.parseDouble(value);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (index == 0) {
                    scale = 1;
                } else {
                    cScale = 1;
                }
            }
        }
    }

    /**
     * The values travel in the arguments Bundle under the keys sCLineType, LTScale and CELTScale,
     * which onCreate reads back.
     */
    public static ZWLineTypeSettingFragment newInstance(String lineTypeName, double scale, double cScale) {
        ZWLineTypeSettingFragment fragment = new ZWLineTypeSettingFragment();
        Bundle args = new Bundle();
        args.putString("sCLineType", lineTypeName);
        args.putDouble("LTScale", scale);
        args.putDouble("CELTScale", cScale);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Requires initKeyboard to have run first, since that method creates keyboardHelper.
     */
    public void setupInputFilters() {
        keyboardHelper.bindEditText(scaleFactorEdit);
        keyboardHelper.bindEditText(objectScaleEdit);
        keyboardHelper.setInputType(scaleFactorEdit, 6);
        keyboardHelper.setInputType(objectScaleEdit, 6);
    }

    /**
     * In portrait the controller is driven by window insets taken from the activity, which must be
     * a ZWDraftSettingActivity for the cast to succeed. In landscape the layout's embedded
     * keyboard view is shown and passed in instead. Both paths use 8-digit precision, matching the
     * format in refreshViews.
     */
    public void initKeyboard(View rootView) {
        settingLayout = rootView.findViewById(R.id.ltSettingLayout);
        keyboardView = (ZWKeyboardView) rootView.findViewById(R.id.zwKeyboardView);
        keyboardLayout = rootView.findViewById(R.id.ltSettingLayout);

        ZWDraftSettingActivity activitySetting = (ZWDraftSettingActivity) getActivity();
        windowInsets = activitySetting.getWindowInsets();

        if (!ElreVan_Api_Utility.isLandscape(getActivity())) {
            keyboardHelper = new InputKeyboardController(getActivity(), settingLayout, keyboardLayout);
            keyboardHelper.onApplyInsets(windowInsets);
            keyboardHelper.updateKeyboard(R.color.zw5_dwg_keyborad_bg_color, R.drawable.colorpicker_keyboard_button, getResources().getColor(R.color.zw5_dwg_keyborad_text_black_color), true);
            keyboardHelper.setPrecision(8);
        } else {
            keyboardView.setVisibility(View.VISIBLE);
            keyboardHelper = new InputKeyboardController(getActivity(), settingLayout, keyboardLayout, keyboardView);
            keyboardHelper.updateKeyboard(R.color.zw5_dwg_keyborad_bg_color, R.drawable.colorpicker_keyboard_button, getResources().getColor(R.color.zw5_dwg_keyborad_text_black_color), true);
            keyboardHelper.setPrecision(8);
        }

    }

    /**
     * Holds the latest insets; initKeyboard overwrites it with the activity's current value, and
     * setWindowInsets forwards later updates once keyboardHelper exists.
     */
    private WindowInsets windowInsets = null;

    public void setWindowInsets(WindowInsets windowInsets) {
        this.windowInsets = windowInsets;
        if (keyboardHelper != null)
            keyboardHelper.onApplyInsets(windowInsets);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The layout depends on orientation and the instance is retained, so instead of rebuilding
        // its own view the fragment swaps itself for a fresh one. The new instance carries the
        // current scale and cScale values and the line type name from the arguments.
        try {
            FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
            ZWLineTypeSettingFragment fragtemp = newInstance(lineTypeName, scale, cScale);
            ft.replace(R.id.FragmentContainer, fragtemp, "LineTypeSettingFragment");
            ft.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lineTypeName = getArguments().getString("sCLineType");
        scale = getArguments().getDouble("LTScale");
        cScale = getArguments().getDouble("CELTScale");
        // Retained, so the scales and selection survive while the activity is recreated.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View ret;
        if (!ElreVan_Api_Utility.isLandscape(getActivity())) {
            ret = inflater.inflate(R.layout.linetypesettinglayout, container, false);
        } else {
            ret = inflater.inflate(R.layout.linetypesettinglayout_land, container, false);
        }

        ZWCommonActionbarLeft actionbar = (ZWCommonActionbarLeft) ret.findViewById(R.id.actionbar);
        actionbar.setTitle(R.string.LinetypeSetting);
        actionbar.setLeftBtnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().getFragmentManager().popBackStack();
            }
        });

        actionbar.setRightBtnText(R.string.OK);
        actionbar.setRightBtnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A scale of 0 is treated as unset and sent as 1, so neither value reaches the
                // activity as zero.
                if (selectedIndex != -1) {
                    ((ZWDraftSettingActivity) getActivity()).setLineTypeName(lineTypes.get(selectedIndex)[0]);
                }
                ((ZWDraftSettingActivity) getActivity()).setLtScale(scale == 0 ? 1 : scale);
                ((ZWDraftSettingActivity) getActivity()).setCeLtScale(cScale == 0 ? 1 : cScale);
                getActivity().getFragmentManager().popBackStack();
            }
        });

        View tmpView = ret.findViewById(R.id.addLineType);
        tmpView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.animator.slide_in_right, 0, R.animator.slide_in_left, 0);
                // Replaced and added to the back stack, so popping back recreates this fragment's
                // view; refreshViews then lists any line types imported in the add screen.
                Fragment fragtemp = new ZWLineTypeAddFragment();
                ft.replace(R.id.FragmentContainer, fragtemp, "LineTypeAddFragment");
                ft.addToBackStack(null);
                ft.commit();
            }
        });

        listView = (ListView) ret.findViewById(R.id.listView);
        adapter = new LineTypeSettingAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the highlight changes here; nothing is passed to the activity until OK is
                // pressed.
                selectedIndex = position;
                adapter.notifyDataSetChanged();
            }
        });

        scaleFactorEdit = (EditText) ret.findViewById(R.id.etGScaleFactor);
        objectScaleEdit = (EditText) ret.findViewById(R.id.etCObjectScale);

        // Must come after both edit fields are found, because refreshViews writes into them.
        refreshViews();

        // Order matters: initKeyboard creates keyboardHelper, setupInputFilters uses it, and the
        // watchers are added last so the values written by refreshViews do not pass through them.
        initKeyboard(ret);
        setupInputFilters();
        addTextWatchers();
        return ret;
    }

    private class LineTypeSettingAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return lineTypes.size();
        }

        @Override
        public Object getItem(int position) {
            return lineTypes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(ZWLineTypeSettingFragment.this.getActivity()).inflate(R.layout.simplecell_selectoption, parent, false);
            }

            TextView textView = (TextView) convertView.findViewById(R.id.titleView);
            textView.setText(lineTypes.get(position)[0]);

            TextView descView = (TextView) convertView.findViewById(R.id.descView);
            descView.setVisibility(View.VISIBLE);
            descView.setText(lineTypes.get(position)[1]);

            View btnView = (ZWImageButton) convertView.findViewById(R.id.imageView);

            // Only the row at selectedIndex shows the indicator and blue text. INVISIBLE rather
            // than GONE keeps the indicator's space in every row, and the colors are reset because
            // rows are recycled.
            if (selectedIndex == position) {
                btnView.setVisibility(View.VISIBLE);

                textView.setTextColor(getResources().getColor(R.color.zw5_blue));
                descView.setTextColor(getResources().getColor(R.color.zw5_blue));
            } else {
                btnView.setVisibility(View.INVISIBLE);

                textView.setTextColor(getResources().getColor(R.color.zw5_textcolor1));
                descView.setTextColor(getResources().getColor(R.color.zw5_textcolor2));
            }

            return convertView;
        }
    }

}
