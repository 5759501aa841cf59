/*
 * Builds an alignment toolbar with two panes. The point-alignment pane holds eight coordinate
 * fields, a scale checkbox and a specify-point button. The multiple-object pane holds buttons
 * whose tags are sent to the editor as int value 0. Clicking a pane title switches panes and calls
 * switchCmdMethod with 0 or 1. The native editor pushes changes back through onIntValueChanged and
 * onDoubleValueChanged, and refresh pulls double values by field index. onCreateView must run
 * first: the callbacks return early while pointAlignTitle is null. Height and sub-layouts follow
 * orientation on creation and on every configuration change.
 */
package com.ElreVan.Api.Fragment.ToolsBar;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ElreVan.Api.Jni.ZWDwgJni;
import com.ElreVan.Api.R;
import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.ElreVan.Api.View.ZWImageButton;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class ZWAlignToolsbarFragment extends ZWAbstractKeyboardToolsbarFragment {

    /**
     * Container ID for this toolbar.
     */
    public static final int containerId = R.id.alignOptionsToolsbarContainer;
    /**
     * Editor int value 9 is compared against this in onCreateView and onIntValueChanged; when they
     * match, the coordinate fields are enabled.
     */
    private final int zw5KeyboardPreference = 1;

    /**
     * Set when the specify-point button is clicked. isInPickMode reads it, and so does
     * updateLayoutForOrientation, where it decides whether the landscape keyboard stays visible.
     */
    private boolean pickingPoint = false;
    /**
     * Created in onCreate, so it exists before the specify-point click listener built in
     * onCreateView can post to it.
     */
    private ShowHandler showHandler;


    private TextView pointAlignTitle;
    private TextView multipleAlignTitle;
    private ScrollView normalAlignScroll;
    private LinearLayout normalAlignLayout;
    private ScrollView objectAlignScroll;
    private LinearLayout specifyPointGap;
    private LinearLayout arrayTitleGap;
    private LinearLayout threeObjectLayout;
    private LinearLayout threeObjectLandscapeLayout;
    private CheckBox scaleCheckBox;

    /**
     * Holds eight fields in a fixed order: start point 1 X/Y, end point 1 X/Y, start point 2 X/Y,
     * end point 2 X/Y. Position i is the editor double index used by refresh, the viewIndex in
     * onDoubleValueChanged and the KeyboardTextWatcher index, so reordering breaks all three.
     */
    private ArrayList<EditText> coordinateFields;
    private LinearLayout alignLeft, alignHorCenter, alignRight, alignTop, alignVerCenter, alignBottom,alignHor,alignVer,alignHorLandscape, alignVerLandscape;

    @Override
    public void onIntValueChanged(int messageType, int messageValue, int viewIndex) {
        // Only view index 0 is handled. A null title means onCreateView has not run, so the
        // checkbox and field list would still be null.
        if (viewIndex != 0 || pointAlignTitle == null) {
            return;
        }
        // Type 8 mirrors the scale flag. If the checked state actually changes, the checkbox
        // listener writes the same 1 or 0 back to editor key 8.
        if (messageType == 8) {
            scaleCheckBox.setChecked(messageValue != 0);
        } else if (messageType == 9 && messageValue == zw5KeyboardPreference) {
            for (int i = 0; i < coordinateFields.size(); i++) {
                coordinateFields.get(i).setEnabled(true);
            }
        }
    }

    /**
     * Landscape height is 40% of the device height, clamped to the pixel sizes of
     * sToolbarHeightMin and sToolbarHeightMax. For example, a 1000 px tall screen gives 400 px
     * before clamping. Portrait uses a fixed 298 dp.
     */
    private void updateLayoutForOrientation(boolean isLandscape) {
        View mainView = getContainer();
        // set the toolsbar height according to the screen orientation and screen height.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainView.getLayoutParams();
        if (isLandscape) {
            int maxHeight = (int) (0.40 * ElreVan_Api_Utility.getDiviceHeightPixel(getActivity()));
            if (maxHeight > ElreVan_Api_Utility.dip2px(ElreVan_Api_Utility.sToolbarHeightMax)) {
                maxHeight = ElreVan_Api_Utility.dip2px(ElreVan_Api_Utility.sToolbarHeightMax);
            } else if (maxHeight < ElreVan_Api_Utility.dip2px(ElreVan_Api_Utility.sToolbarHeightMin)) {
                maxHeight = ElreVan_Api_Utility.dip2px(ElreVan_Api_Utility.sToolbarHeightMin);
            }
            params.height = maxHeight;
        } else {
            params.height = ElreVan_Api_Utility.dip2px(298.0F);
        }
        mainView.setLayoutParams(params);

        // The three-object layouts are swapped only while the multiple-object pane is showing, so
        // the hidden pane keeps its state.
        if (isLandscape) {
            arrayTitleGap.setVisibility(View.VISIBLE);
            if (objectAlignScroll.getVisibility() == View.VISIBLE) {
                threeObjectLayout.setVisibility(View.GONE);
                threeObjectLandscapeLayout.setVisibility(View.VISIBLE);
            }
            // In landscape the keyboard stays hidden until a point pick has started. A gap view
            // takes the place of the specify-point area.
            if (!pickingPoint) {
                keyboardView.setVisibility(View.GONE);
                specifyPointGap.setVisibility(View.VISIBLE);
            } else {
                specifyPointGap.setVisibility(View.GONE);
            }
        } else {
            // Portrait leaves keyboardView visibility as it is; only the gap views and
            // three-object layouts change.
            arrayTitleGap.setVisibility(View.GONE);
            if (objectAlignScroll.getVisibility() == View.VISIBLE) {
                threeObjectLayout.setVisibility(View.VISIBLE);
                threeObjectLandscapeLayout.setVisibility(View.GONE);
            }
            specifyPointGap.setVisibility(View.GONE);
        }
    }

    /**
     * Handler used to show the normal align layout after a point pick was started.
     */
    private static class ShowHandler extends Handler {
        /**
         * The weak reference lets the fragment be collected while a delayed message is still
         * queued.
         */
        private WeakReference<ZWAlignToolsbarFragment> fragmentRef;

        public ShowHandler(ZWAlignToolsbarFragment alignToolsbarFragment) {
            fragmentRef = new WeakReference<ZWAlignToolsbarFragment>(alignToolsbarFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the fragment is gone by the time the message arrives, the message is ignored.
            ZWAlignToolsbarFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.showNormalAlign();
            }
        }

    }

    /**
     * Detaches the KeyboardFocusListener installed on each field in onCreateView. OK and Cancel
     * call this before ending the command.
     */
    private void clearFocusListeners() {
        for (int i = 0; i < coordinateFields.size(); i++) {
            coordinateFields.get(i).setOnFocusChangeListener(null);
        }
    }

    /**
     * The tag stored on the view is read back on click and sent as editor int value 0. Portrait
     * and landscape copies of a button share a tag, so either one sends the same value.
     */
    private LinearLayout bindAlignButton(View parent, int alignBountitonId, int tag) {
        LinearLayout bountiton = (LinearLayout) parent.findViewById(alignBountitonId);
        bountiton.setTag(tag);
        bountiton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int tag = (Integer) v.getTag();
                {
                    ZWDwgJni.setEditorNewIntValue(0, tag);
                }
            }
        });
        return bountiton;
    }


    /**
     * Called once from onCreateView with the selection count, so this method only disables buttons
     * and never re-enables them. Below 3, the buttons tagged 6 and 7 in both layouts are disabled
     * and dimmed: icon alpha 100, label alpha 0.4. At exactly 1, the six buttons tagged 0 to 5 are
     * dimmed as well. For example, a count of 2 dims only tags 6 and 7, and a count of 0 does the
     * same, since 0 is not 1.
     */
    private void updateAlignButtonsEnabled(View parent, int selectEntityCount) {
        if (selectEntityCount < 3) {
            alignHor.setEnabled(false);
            alignVer.setEnabled(false);
            alignHorLandscape.setEnabled(false);
            alignVerLandscape.setEnabled(false);
            ((ZWImageButton)parent.findViewById(R.id.alignHorIB)).setImageAlpha(100);
            ((ZWImageButton)parent.findViewById(R.id.alignVerIB)).setImageAlpha(100);
            ((ZWImageButton)parent.findViewById(R.id.alignHorLandscapeIB)).setImageAlpha(100);
            ((ZWImageButton)parent.findViewById(R.id.alignVerLandscapeIB)).setImageAlpha(100);
            parent.findViewById(R.id.alignHorTV).setAlpha(0.4F);
            parent.findViewById(R.id.alignVerTV).setAlpha(0.4F);
            parent.findViewById(R.id.alignHorLandscapeTV).setAlpha(0.4F);
            parent.findViewById(R.id.alignVerLandscapeTV).setAlpha(0.4F);


            if(selectEntityCount == 1){
                alignLeft.setEnabled(false);
                alignHorCenter.setEnabled(false);
                alignRight.setEnabled(false);
                alignTop.setEnabled(false);
                alignVerCenter.setEnabled(false);
                alignBottom.setEnabled(false);
                ((ZWImageButton)parent.findViewById(R.id.alignLeftIB)).setImageAlpha(100);
                ((ZWImageButton)parent.findViewById(R.id.alignHorCenterIB)).setImageAlpha(100);
                ((ZWImageButton)parent.findViewById(R.id.alignRightIB)).setImageAlpha(100);
                ((ZWImageButton)parent.findViewById(R.id.alignTopIB)).setImageAlpha(100);
                ((ZWImageButton)parent.findViewById(R.id.alignVerCenterIB)).setImageAlpha(100);
                ((ZWImageButton)parent.findViewById(R.id.alignBottomIB)).setImageAlpha(100);
                parent.findViewById(R.id.alignLeftTV).setAlpha(0.4F);
                parent.findViewById(R.id.alignHorCenterTV).setAlpha(0.4F);
                parent.findViewById(R.id.alignRightTV).setAlpha(0.4F);
                parent.findViewById(R.id.alignTopTV).setAlpha(0.4F);
                parent.findViewById(R.id.alignVerCenterTV).setAlpha(0.4F);
                parent.findViewById(R.id.alignBottomTV).setAlpha(0.4F);
            }
        }
    }

    @Override
    public void onKeyboardConfigChanged() {
        // Needs the keyboard set up by setupKeyboard; onCreateView calls this right after it.
        for (int i = 0; i < coordinateFields.size(); i++) {
            keyboard.registerEditText(coordinateFields.get(i));
        }
    }

    @Override
    public void refresh() {
        // Field i shows editor double value i, formatted by ZWString.formatUnit.
        for (int i = 0; i < coordinateFields.size(); i++) {
            coordinateFields.get(i).setText(ZWString.formatUnit(ZWDwgJni.getEditorNewDoubleValue(i), false));
        }
    }

    @Override
    public void onDoubleValueChanged(int viewIndex, double value, int changeType) {
        // Only changeType 0 is applied. viewIndex indexes coordinateFields directly, so it must be
        // 0 to 7.
        if (changeType == 0 && pointAlignTitle != null) {
            setValueQuietly(coordinateFields.get(viewIndex), value, false);
        }
    }

    @Override
    public boolean isInPickMode() {
        // True only while the point pane is showing and a pick has been started. The null check
        // covers calls made before the view exists.
        return normalAlignScroll != null && normalAlignScroll.getVisibility() == View.VISIBLE && pickingPoint;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies height and pane layouts for the new orientation.
        updateLayoutForOrientation(ElreVan_Api_Utility.isLandscape(getActivity()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showHandler = new ShowHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without attaching; the fragment framework adds the returned view to the
        // container.
        final View mainView = inflater.inflate(R.layout.alignoptionstoolslayout, container, false);

        mainView.findViewById(R.id.okBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order on OK: focus listeners come off, the native command finishes, then the
                // keyboard is hidden. Cancel follows the same order with ZWDwgJni.cancel.
                clearFocusListeners();
                ZWDwgJni.done();
                hideKeyboard();
            }
        });

        mainView.findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFocusListeners();
                ZWDwgJni.cancel();
                hideKeyboard();
            }
        });
        arrayTitleGap = (LinearLayout) mainView.findViewById(R.id.arrayTitleGap);
        threeObjectLayout = (LinearLayout) mainView.findViewById(R.id.threeObjectLayout);
        threeObjectLandscapeLayout = (LinearLayout) mainView.findViewById(R.id.threeObjectLandScapeLayout);


        // The add order fixes each field's editor index; see coordinateFields.
        coordinateFields = new ArrayList<EditText>();
        coordinateFields.add((EditText) mainView.findViewById(R.id.startPt1X));
        coordinateFields.add((EditText) mainView.findViewById(R.id.startPt1Y));
        coordinateFields.add((EditText) mainView.findViewById(R.id.endPt1X));
        coordinateFields.add((EditText) mainView.findViewById(R.id.endPt1Y));

        coordinateFields.add((EditText) mainView.findViewById(R.id.startPt2X));
        coordinateFields.add((EditText) mainView.findViewById(R.id.startPt2Y));
        coordinateFields.add((EditText) mainView.findViewById(R.id.endPt2X));
        coordinateFields.add((EditText) mainView.findViewById(R.id.endPt2Y));

        // Tags 0 to 2 are the horizontal-position buttons and 3 to 5 the vertical ones.
        alignLeft = bindAlignButton(mainView, R.id.alignLeft, 0);
        alignHorCenter = bindAlignButton(mainView, R.id.alignHorCenter, 1);
        alignRight = bindAlignButton(mainView, R.id.alignRight, 2);

        alignTop = bindAlignButton(mainView, R.id.alignTop, 3);
        alignVerCenter = bindAlignButton(mainView, R.id.alignVerCenter, 4);
        alignBottom = bindAlignButton(mainView, R.id.alignBottom, 5);

        alignHor = bindAlignButton(mainView, R.id.alignHor, 6);
        alignVer = bindAlignButton(mainView, R.id.alignVer, 7);
        // The landscape duplicates reuse tags 6 and 7 so both layouts drive the same editor value.
        alignHorLandscape = bindAlignButton(mainView, R.id.alignHorLandscape, 6);
        alignVerLandscape = bindAlignButton(mainView, R.id.alignVerLandscape, 7);

        normalAlignScroll = (ScrollView) mainView.findViewById(R.id.normalAlign);

        // The point pane title starts highlighted in white, matching the point pane being the
        // active one on open.
        pointAlignTitle = (TextView) mainView.findViewById(R.id.optionTitleOne);
        pointAlignTitle.setText(R.string.PointAlignment);
        pointAlignTitle.setTextColor(getResources().getColor(R.color.white));
        pointAlignTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returning when the pane is already showing avoids calling switchCmdMethod(0)
                // again.
                if (normalAlignScroll.getVisibility() == View.VISIBLE) {
                    return;
                }
                pointAlignTitle.setTextColor(getResources().getColor(R.color.white));
                multipleAlignTitle.setTextColor(getResources().getColor(R.color.zw5_dwg_textcolor1));
                pointAlignTitle.setBackground(getResources().getDrawable(R.drawable.dimstyle_round_bg));
                multipleAlignTitle.setBackgroundColor(getResources().getColor(R.color.zw5_dwg_background3));
                normalAlignScroll.setVisibility(View.VISIBLE);
                objectAlignScroll.setVisibility(View.GONE);
                threeObjectLandscapeLayout.setVisibility(View.GONE);
                // The keyboard is re-shown only in landscape; in portrait its visibility is left
                // alone.
                if (ElreVan_Api_Utility.isLandscape(getActivity())) {
                    keyboardView.setVisibility(View.VISIBLE);
                }
                // Method 0 is sent for the point pane and method 1 for the multiple-object pane.
                ZWDwgJni.switchCmdMethod(0);
            }
        });
        objectAlignScroll = (ScrollView) mainView.findViewById(R.id.objectAlign);
        multipleAlignTitle = (TextView) mainView.findViewById(R.id.optionTitleTwo);
        multipleAlignTitle.setText(R.string.MultipleObjectAlignment);
        multipleAlignTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (objectAlignScroll.getVisibility() == View.VISIBLE) {
                    return;
                }
                multipleAlignTitle.setTextColor(getResources().getColor(R.color.white));
                pointAlignTitle.setTextColor(getResources().getColor(R.color.zw5_dwg_textcolor1));
                multipleAlignTitle.setBackground(getResources().getDrawable(R.drawable.dimstyle_round_bg));
                pointAlignTitle.setBackgroundColor(getResources().getColor(R.color.zw5_dwg_background3));
                normalAlignScroll.setVisibility(View.GONE);
                objectAlignScroll.setVisibility(View.VISIBLE);
                // The multiple-object pane has no coordinate fields, so the keyboard is hidden in
                // both orientations.
                keyboardView.setVisibility(View.GONE);
                if (ElreVan_Api_Utility.isLandscape(getActivity())) {
                    threeObjectLayout.setVisibility(View.GONE);
                    threeObjectLandscapeLayout.setVisibility(View.VISIBLE);
                } else {
                    threeObjectLayout.setVisibility(View.VISIBLE);
                    threeObjectLandscapeLayout.setVisibility(View.GONE);
                }
                ZWDwgJni.switchCmdMethod(1);
            }
        });

        normalAlignLayout = (LinearLayout) mainView.findViewById(R.id.normalAlignLayout);
        // ZWDwgJni.pickFirstCount supplies the selection count when the toolbar opens.
        updateAlignButtonsEnabled(mainView, ZWDwgJni.pickFirstCount());

        // enable the coordinate fields when editor value 9 is set.
        if (ZWDwgJni.getEditorNewIntValue(9) == zw5KeyboardPreference) {
            for (int i = 0; i < coordinateFields.size(); i++) {
                coordinateFields.get(i).setEnabled(true);
            }
        }
        scaleCheckBox = (CheckBox) mainView.findViewById(R.id.scaleButton);
        // The initial state is set before the listener is attached, so opening the toolbar does
        // not write key 8 back to the editor.
        scaleCheckBox.setChecked((ZWDwgJni.getEditorNewIntValue(8) != 0) ? true : false);
        scaleCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ZWDwgJni.setEditorNewIntValue(8, 1);
                } else {
                    ZWDwgJni.setEditorNewIntValue(8, 0);
                }
            }
        });
        specifyPointGap = (LinearLayout) mainView.findViewById(R.id.speficyPointGap);

        // Order matters here. keyboard must exist before registration, and
        // updateLayoutForOrientation uses keyboardView and specifyPointGap, which is assigned just
        // above. refresh fills the fields before their watchers are registered in the loop below.
        setupKeyboard(mainView, containerId);
        onKeyboardConfigChanged();
        updateLayoutForOrientation(ElreVan_Api_Utility.isLandscape(getActivity()));
        refresh();

        for (int i = 0; i < coordinateFields.size(); i++) {
            // Watcher i matches editor index i. Every field's focus listener uses view index 0,
            // the only index the value callbacks above accept.
            KeyboardTextWatcher fieldTextWatcher = new KeyboardTextWatcher(i);
            watchers.put(coordinateFields.get(i), fieldTextWatcher);
            coordinateFields.get(i).setOnFocusChangeListener(new KeyboardFocusListener(0));
        }
        mainView.findViewById(R.id.speficyPoint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The native pick starts first. After 400 ms the handler calls showNormalAlign.
                ZWDwgJni.pickPoint();
                pickingPoint = true;

                showHandler.sendEmptyMessageDelayed(0, 400);

            }
        });

        return mainView;
    }

    /**
     * Does nothing if the layout is already visible. Otherwise it shows the layout and, in
     * landscape, the keyboard that updateLayoutForOrientation hid.
     */
    public void showNormalAlign(){
        if(normalAlignLayout.getVisibility() == View.VISIBLE)
            return;

        normalAlignLayout.setVisibility(View.VISIBLE);
        if(ElreVan_Api_Utility.isLandscape(getActivity()))
            keyboardView.setVisibility(View.VISIBLE);
    }
}
