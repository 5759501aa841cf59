/*
 * Tool bar panel for the drawing's view mode, view direction and background color; each choice
 * goes to native calls. A segmented group switches between 2D, 3D wireframe and 3D solid, and
 * hides the direction buttons in 2D. `refreshState` loads the current mode and color from the
 * native side and disables the 3D choices outside model view. Color buttons and their highlight
 * backgrounds are built in the same order, so the 0-based `currentColorIndex` selects both, while
 * the native side counts colors from 1. On larger devices `setContainer` sizes the container below
 * the main tool bar.
 */
package com.BraroTra.ZWCAD.Fragment.ToolsBar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;

import com.BraroTra.ZWCAD.Jni.ZWDwgJni;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.Analytics;
import com.BraroTra.ZWCAD.Utilities.DeviceUtils;
import com.BraroTra.ZWCAD.Utilities.ScreenMetrics;
import com.BraroTra.ZWCAD.View.ZWColorButton;
import com.makeramen.segmented.SegmentedRadioGroup;

import java.util.ArrayList;

public final class ZWViewmodeToolsbarFragment extends ZWToolsbarFragment implements OnClickListener, OnCheckedChangeListener
{
    /**
     * Computed once when the class is initialized, so they keep the density in effect at that
     * time. The gap equals the padding at both sizes.
     */
    private static final int smallPadding = DeviceUtils.dpToPx(13.0f);
    private static final int smallGap = smallPadding;
    private static final int largePadding = DeviceUtils.dpToPx(37.0f);
    private static final int largeGap = largePadding;

    private View viewBtnGroup;
    private SegmentedRadioGroup viewModeGroup;
    private Button viewMode2dButton;
    private Button viewMode3dWireframeButton;
    private Button viewMode3dSolidButton;

    private CheckedTextView zoomExtentsButton;
    private CheckedTextView regenButton;

    /**
     * Last radio id handled, so `onCheckedChanged` can ignore repeats; starts at the 2D id.
     */
    private int checkedViewMode = R.id.viewmode_2d;
    /**
     * 0-based index into `colorBackgrounds`; the native color calls use this value plus one.
     */
    private int currentColorIndex = 0;
    private ArrayList<ZWColorButton> colorButtons = new ArrayList<ZWColorButton>();
    private ArrayList<View> colorBackgrounds = new ArrayList<View>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.viewmodetoolslayout, container, false);

        initViews(view);
        refreshState();

        return view;
    }

    @Override
    public void setContainer(RelativeLayout container) {
        super.setContainer(container);

        // Height is the space left below the status bar and main tool bar, capped at 328dp, and
        // the bottom margin is set to minus that height. Example: a 1920px screen with a 144px
        // main tool bar, a 72px status bar and 3x density gives a maximum of 1704 and a cap of
        // 984. The height is then 984 and the margin -984.
        if (DeviceUtils.deviceType > 0) {
            ViewGroup parent = (ViewGroup) container.getParent();
            View mainToolbar = parent.findViewById(R.id.MainToolsbarContainer);
            int mainToolbarHeight = mainToolbar.getLayoutParams().height;
            int maxHeight = ScreenMetrics.getInstance().getScreenHeight() - mainToolbarHeight - DeviceUtils.statusBarHeight;
            int layoutHeight = Math.min(maxHeight, DeviceUtils.dpToPx(328.0f));
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)container.getLayoutParams();
            params.height = layoutHeight;
            params.setMargins(0, 0, 0, -layoutHeight);
            container.setLayoutParams(params);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // `refreshState` selects buttons through `RadioGroup.check`, which also reports here. The
        // stored id filters out calls that would set the same native mode again.
        if(checkedViewMode == checkedId)
            return;

        checkedViewMode = checkedId;

        // The id is recorded even before the views exist, so a later call with the same id is
        // skipped.
        if(viewBtnGroup == null)
            return;

        int visibility = View.VISIBLE;

        // 2D sends mode 0 and hides the direction buttons. Wireframe sends 1 and solid sends 3,
        // and both leave the buttons visible. An unknown id sends nothing but still shows the
        // group.
        switch(checkedId) {
            case R.id.viewmode_2d:
                Analytics.logEvent("Set View Mode");
                ZWDwgJni.changeViewMode(0);
                visibility = View.GONE;
                break;
            case R.id.viewmode_3dwireframe:
                Analytics.logEvent("Set View Mode");
                ZWDwgJni.changeViewMode(1);
                break;
            case R.id.viewmode_3dsolid:
                Analytics.logEvent("Set View Mode");
                ZWDwgJni.changeViewMode(3);
                break;
            default:
                break;
        }

        viewBtnGroup.setVisibility(visibility);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.viewbtn_regen:
                Analytics.logEvent("Set View Mode");
                ZWDwgJni.regen();
                break;
            case R.id.viewbtn_zoomextents:
                Analytics.logEvent("Set View Mode");
                ZWDwgJni.zoomExtents();
                break;
        }
    }

    /**
     * Re-applies the button texts and syncs the selection with the native state. `check()` reports
     * through `onCheckedChanged` when the checked id changes. So forcing 2D outside model view, or
     * matching a native mode that differs from the stored id, also calls `changeViewMode`.
     */
    public void refreshState() {
        if(viewModeGroup == null)
            return;

        viewMode2dButton.setText(R.string.ViewMode2D);
        viewMode3dWireframeButton.setText(R.string.ViewMode3DWireframe);
        viewMode3dSolidButton.setText(R.string.ViewMode3DSolid);
        zoomExtentsButton.setText(R.string.ViewModeZoomExtents);
        regenButton.setText(R.string.ViewModeRegen);

        if (ZWDwgJni.isInModelView()) {
            viewMode3dWireframeButton.setEnabled(true);
            viewMode3dSolidButton.setEnabled(true);

            // Mode 0 selects 2D and 1 selects wireframe; any other value, including 3, selects
            // solid.
            switch (ZWDwgJni.getCurrentViewMode()) {
                case 0:
                    viewModeGroup.check(R.id.viewmode_2d);
                    break;

                case 1:
                    viewModeGroup.check(R.id.viewmode_3dwireframe);
                    break;

                default:
                    viewModeGroup.check(R.id.viewmode_3dsolid);
                    break;
            }

            // The old highlight is hidden before the index moves, or two backgrounds would stay
            // visible. The native index must be 1 to 5 to match the five background entries, or
            // the lookup fails.
            colorBackgrounds.get(currentColorIndex).setVisibility(View.INVISIBLE);
            currentColorIndex = ZWDwgJni.getDefaultBackGroundColorIndex(true) - 1;
            colorBackgrounds.get(currentColorIndex).setVisibility(View.VISIBLE);
        } else {
            viewMode3dWireframeButton.setEnabled(false);
            viewMode3dSolidButton.setEnabled(false);
            viewModeGroup.check(R.id.viewmode_2d);

            colorBackgrounds.get(currentColorIndex).setVisibility(View.INVISIBLE);
            currentColorIndex = ZWDwgJni.getDefaultBackGroundColorIndex(false) - 1;
            colorBackgrounds.get(currentColorIndex).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps each direction button to the code passed to `changeViewDirection`. A code of 0 means no
     * id matched, and then nothing is logged or sent.
     */
    private View.OnClickListener viewDirectionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int mode = 0;
            switch (v.getId()) {
                case R.id.viewbtn_front:
                    mode = 1;
                    break;
                case R.id.viewbtn_back:
                    mode = 2;
                    break;
                case R.id.viewbtn_top:
                    mode = 3;
                    break;
                case R.id.viewbtn_bottom:
                    mode = 4;
                    break;
                case R.id.viewbtn_left:
                    mode = 6;
                    break;
                case R.id.viewbtn_right:
                    mode = 5;
                    break;
                case R.id.viewbtn_home:
                    mode = 7;
                    break;
                case R.id.viewbtn_nw:
                    mode = 8;
                    break;
                case R.id.viewbtn_sw:
                    mode = 11;
                    break;
                case R.id.viewbtn_ne:
                    mode = 9;
                    break;
                case R.id.viewbtn_se:
                    mode = 10;
                    break;
                default:
                    break;
            }

            if (mode != 0) {
                Analytics.logEvent("Set View Mode");
                ZWDwgJni.changeViewDirection(mode);
            }
        }
    };

    /**
     * Turns the tapped button into a 0-based index, from btn1 as 0 to btn5 as 4. Tapping the
     * selected color does nothing. Example: tapping btn3 while the index is 0 hides background 1,
     * sends `changeBgColorIndex(3)` and shows background 3.
     */
    private View.OnClickListener colorIndexListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = 0;
            switch (v.getId()) {
                case R.id.layoutcolor_btn1:
                    break;
                case R.id.layoutcolor_btn2:
                    index = 1;
                    break;
                case R.id.layoutcolor_btn3:
                    index = 2;
                    break;
                case R.id.layoutcolor_btn4:
                    index = 3;
                    break;
                case R.id.layoutcolor_btn5:
                    index = 4;
                    break;
                default:
                    break;
            }

            if (currentColorIndex != index) {
                Analytics.logEvent("Set View Mode");
                colorBackgrounds.get(currentColorIndex).setVisibility(View.INVISIBLE);
                ZWDwgJni.changeBgColorIndex(index + 1);
                currentColorIndex = index;
                colorBackgrounds.get(currentColorIndex).setVisibility(View.VISIBLE);
            }
        }
    };

    private void initViews(View view) {
        viewModeGroup = (SegmentedRadioGroup)view.findViewById(R.id.viewmodegroup);
        viewModeGroup.setOnCheckedChangeListener(this);
        viewMode2dButton =(Button) view.findViewById(R.id.viewmode_2d);
        viewMode3dWireframeButton = (Button) view.findViewById(R.id.viewmode_3dwireframe);
        viewMode3dSolidButton = (Button) view.findViewById(R.id.viewmode_3dsolid);

        viewBtnGroup = view.findViewById(R.id.viewbtngroup);
        view.findViewById(R.id.viewbtn_front).setOnClickListener(viewDirectionListener);
        view.findViewById(R.id.viewbtn_back).setOnClickListener(viewDirectionListener);
        view.findViewById(R.id.viewbtn_top).setOnClickListener(viewDirectionListener);
        view.findViewById(R.id.viewbtn_bottom).setOnClickListener(viewDirectionListener);
        view.findViewById(R.id.viewbtn_left).setOnClickListener(viewDirectionListener);
        view.findViewById(R.id.viewbtn_right).setOnClickListener(viewDirectionListener);
        view.findViewById(R.id.viewbtn_nw).setOnClickListener(viewDirectionListener);
        view.findViewById(R.id.viewbtn_sw).setOnClickListener(viewDirectionListener);
        view.findViewById(R.id.viewbtn_ne).setOnClickListener(viewDirectionListener);
        view.findViewById(R.id.viewbtn_se).setOnClickListener(viewDirectionListener);
        view.findViewById(R.id.viewbtn_home).setOnClickListener(viewDirectionListener);

        // Cleared first because `onCreateView` can run again on the same fragment instance, and
        // these fields outlive the old view. Without clearing, the lists would keep growing with
        // stale views. Button n is set up with native index n.
        colorButtons.clear();
        setupColorButton(view.findViewById(R.id.layoutcolor_btn1), 1);
        setupColorButton(view.findViewById(R.id.layoutcolor_btn2), 2);
        setupColorButton(view.findViewById(R.id.layoutcolor_btn3), 3);
        setupColorButton(view.findViewById(R.id.layoutcolor_btn4), 4);
        setupColorButton(view.findViewById(R.id.layoutcolor_btn5), 5);

        // Backgrounds are added in the same order as the buttons, so `colorBackgrounds.get(n - 1)`
        // is the highlight for button n.
        colorBackgrounds.clear();
        colorBackgrounds.add(view.findViewById(R.id.layoutcolor_bg1));
        colorBackgrounds.add(view.findViewById(R.id.layoutcolor_bg2));
        colorBackgrounds.add(view.findViewById(R.id.layoutcolor_bg3));
        colorBackgrounds.add(view.findViewById(R.id.layoutcolor_bg4));
        colorBackgrounds.add(view.findViewById(R.id.layoutcolor_bg5));
        // Highlights the index held before this view was built; `refreshState` then replaces it
        // from the native state.
        colorBackgrounds.get(currentColorIndex).setVisibility(View.VISIBLE);

        zoomExtentsButton = (CheckedTextView)view.findViewById(R.id.viewbtn_zoomextents);
        zoomExtentsButton.setOnClickListener(this);
        zoomExtentsButton.setText(R.string.ViewModeZoomExtents);
        regenButton = (CheckedTextView)view.findViewById(R.id.viewbtn_regen);
        regenButton.setOnClickListener(this);
        regenButton.setText(R.string.ViewModeRegen);
    }

    /**
     * Unpacks the native color with red in the low byte, green in the next byte and blue in the
     * third. Example: 0x00FF8040 gives red 64, green 128 and blue 255. Every color button shares
     * `colorIndexListener` and the same rectangle bounds.
     */
    private void setupColorButton(View view, int colorIndex) {
        final ZWColorButton button = (ZWColorButton) view;
        long color = ZWDwgJni.getBgColorAtIndex(colorIndex);
        int red = (int) (color & 0xff);
        int green = (int) ((color & 0xff00) >> 8);
        int blue = (int) ((color & 0xff0000) >> 16);
        button.setRgbColor(red, green, blue);
        button.setOnClickListener(colorIndexListener);
        button.setRectBounds(smallPadding, smallGap, largePadding, largeGap);
        colorButtons.add(button);
    }
}
