/*
 * Bottom panel for choosing how the drawing is viewed: a view mode (2D, 3D wireframe or 3D solid),
 * a fixed view direction and the background color. Clicks call ZWDwgJni directly, and updateLayout
 * reads native state back (whether in model view, the current mode, the default background index)
 * to reset button highlights, so the local fields act as a cache of native state. The five preset
 * color buttons sit in colorButtons by 0-based position, while native background indices are
 * 1-based. A sixth color button opens ZWColorPickerActivity with request code 1051, which
 * onActivityResult checks.
 */
package com.ElreVan.Api.Fragment.ToolsBar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ElreVan.Api.Activity.ZWColorPickerActivity;
import com.ElreVan.Api.Jni.ZWDwgJni;
import com.ElreVan.Api.R;
import com.ElreVan.Api.View.ZWColorButton;
import com.ElreVan.Api.View.ZWComplexVerticalButton;
import com.ElreVan.Api.publicApi.ElreVan_Api_CollectInfo2;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;

import java.util.ArrayList;
import java.util.HashMap;

public final class ZWViewmodeToolsbarFragment extends ZWToolsbarFragment {
    public static final int containerId = R.id.viewmodeToolsbarContainer;

    private View buttonGroup;
    private View tabLayout;
    private ZWComplexVerticalButton button2d;
    private ZWComplexVerticalButton button3dWireframe;
    private ZWComplexVerticalButton button3dSolid;
    /**
     * Filled by bindViews in preset order, so list position n holds the button for native
     * background index n+1.
     */
    private ArrayList<ZWColorButton> colorButtons;
    /**
     * Position in colorButtons of the highlighted preset; a negative value means no preset is
     * highlighted, and every read here checks for that before indexing the list.
     */
    private int selectedColorIndex;
    /**
     * Stores the R.id of one of the three mode buttons, not the native mode number, so setViewMode
     * and the click listener can compare against view ids directly.
     */
    private int viewMode;

    private static final int iconSpacingSmall = ElreVan_Api_Utility.dip2px(13);
    private static final int iconSpacing = iconSpacingSmall;
    private static final int buttonSpacingLarge = ElreVan_Api_Utility.dip2px(37);
    private static final int buttonSpacing = buttonSpacingLarge;

    public ZWViewmodeToolsbarFragment() {
        super();

        selectedColorIndex = 0;
        viewMode = R.id.viewmode_2d;
        colorButtons = new ArrayList<ZWColorButton>();
    }

    /**
     * Splits the native color's low three bytes, bits 0–7, 8–15 and 16–23, into the first, second
     * and third fill arguments; for example 0x336699 gives 0x99, 0x66, 0x33.
     */
    private void addColorButton(View button, int colorIndex) {
        ZWColorButton colorButton = (ZWColorButton)button;
        long color = ZWDwgJni.getBgColorAtIndex(colorIndex);
        colorButton.setFillColor((int)(color & 0xff), (int)((color & 0xff00) >> 8), (int)((color & 0xff0000) >> 16));
        colorButton.setColorStyle(1);
        colorButtons.add(colorButton);
    }

    /**
     * Wires every button in a freshly inflated view and refills the preset list, so it must run
     * before updateLayout, which relies on the mode buttons and colorButtons being set.
     */
    private void bindViews(View view) {
        tabLayout = view.findViewById(R.id.viewmode_tab);

        button2d = (ZWComplexVerticalButton)view.findViewById(R.id.viewmode_2d);
        button2d.setOnClickListener(viewModeClickListener);
        button3dWireframe = (ZWComplexVerticalButton)view.findViewById(R.id.viewmode_3dwireframe);
        button3dWireframe.setOnClickListener(viewModeClickListener);
        button3dSolid = (ZWComplexVerticalButton)view.findViewById(R.id.viewmode_3dsolid);
        button3dSolid.setOnClickListener(viewModeClickListener);

        buttonGroup = view.findViewById(R.id.viewbtngroup);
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

        // Clearing first keeps the list at five entries when the view is recreated; otherwise
        // stale buttons would shift positions and break the position-to-index mapping.
        colorButtons.clear();
        addColorButton(view.findViewById(R.id.layoutcolor_btn1), 1);
        addColorButton(view.findViewById(R.id.layoutcolor_btn2), 2);
        addColorButton(view.findViewById(R.id.layoutcolor_btn3), 3);
        addColorButton(view.findViewById(R.id.layoutcolor_btn4), 4);
        addColorButton(view.findViewById(R.id.layoutcolor_btn5), 5);
        // The click targets colorBtn1–6 are separate views from the layoutcolor_btn views that get
        // filled; only colorBtn1–5 map to presets.
        view.findViewById(R.id.colorBtn1).setOnClickListener(colorClickListener);
        view.findViewById(R.id.colorBtn2).setOnClickListener(colorClickListener);
        view.findViewById(R.id.colorBtn3).setOnClickListener(colorClickListener);
        view.findViewById(R.id.colorBtn4).setOnClickListener(colorClickListener);
        view.findViewById(R.id.colorBtn5).setOnClickListener(colorClickListener);
        view.findViewById(R.id.colorBtn6).setOnClickListener(colorClickListener);

        // Restores the cached highlight, which is position 0 on first creation because the
        // constructor starts at 0.
        if (selectedColorIndex >= 0) {
            colorButtons.get(selectedColorIndex).setSelected(true);
        }
    }

    /**
     * Called before marking one mode button, so at most one of the three shows as selected.
     */
    private void clearModeSelection() {
        button2d.setSelected(false);
        button3dWireframe.setSelected(false);
        button3dSolid.setSelected(false);
    }

    @Override
    public void updateLayout() {
        // Does nothing before the fragment is attached or before bindViews has set the mode
        // buttons, so callers may invoke it at any point in the lifecycle.
        if (getActivity() == null) {
            return;
        }
        if (button2d != null && button3dWireframe != null && button3dSolid != null) {
            // The mode tab and direction buttons exist only in model view; outside it both are
            // hidden and viewMode keeps its previous value.
            if (ZWDwgJni.isInModelView()) {
                tabLayout.setVisibility(View.VISIBLE);
                buttonGroup.setVisibility(View.VISIBLE);
                button3dWireframe.setEnabled(true);
                button3dSolid.setEnabled(true);
                // Native modes 0, 2 and 4 map to the 2D, wireframe and solid buttons, and 2D also
                // hides the direction buttons; any other value caches the solid id but leaves no
                // button selected.
                switch (ZWDwgJni.getCurrentViewMode()) {
                    case 0:
                        viewMode = R.id.viewmode_2d;
                        clearModeSelection();
                        button2d.setSelected(true);
                        buttonGroup.setVisibility(View.GONE);
                        break;
                    case 2:
                        viewMode = R.id.viewmode_3dwireframe;
                        clearModeSelection();
                        button3dWireframe.setSelected(true);
                        break;
                    case 4:
                        viewMode = R.id.viewmode_3dsolid;
                        clearModeSelection();
                        button3dSolid.setSelected(true);
                        break;
                    default:
                        viewMode = R.id.viewmode_3dsolid;
                        clearModeSelection();
                        break;
                }
            } else {
                tabLayout.setVisibility(View.GONE);
                buttonGroup.setVisibility(View.GONE);
            }

            if (selectedColorIndex >= 0) {
                colorButtons.get(selectedColorIndex).setSelected(false);
            }
            // The native default index is 1-based, so subtracting one gives the list position: 3
            // highlights colorButtons[2], while 0 or below gives a negative position and no
            // highlight.
            selectedColorIndex = ZWDwgJni.getDefaultBackGroundColorIndex(ZWDwgJni.isInModelView()) - 1;
            if (selectedColorIndex >= 0) {
                colorButtons.get(selectedColorIndex).setSelected(true);
            }
        }
    }

    @Override
    public void resizeToolbar(RelativeLayout parentLayout) {
        super.resizeToolbar(parentLayout);
        // Skipped while the screen height is still unknown, that is, not yet positive.
        if (ElreVan_Api_Utility.sScreenHeight > 0) {
            ViewGroup contentView = (ViewGroup)(parentLayout.getParent());
            View mainToolbar = contentView.findViewById(ZWMainToolsbarFragment.mainToolbarContainerId);
            ViewGroup.LayoutParams params = mainToolbar.getLayoutParams();
            int mainToolbarHeight = params.height;
            ElreVan_Api_Utility.getSurfaceHeight();
            float scale = ElreVan_Api_Utility.sScale;
            // The panel gets a fixed 328 dp height and a bottom margin of minus that height, so it
            // extends the full 328 dp past where its bottom edge would otherwise sit.
            int height = ElreVan_Api_Utility.dip2px(328);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)(parentLayout.getLayoutParams());
            layoutParams.height = height;
            layoutParams.setMargins(0, 0, 0, -height);
            parentLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Takes a mode button's R.id. Repeating the current id returns at once. The id is cached
     * before buttonGroup is checked, so a call before bindViews only updates the cache and never
     * reaches native code. Otherwise the id maps to native mode 0, 2 or 4, the choice is logged,
     * and the direction buttons are shown except in 2D.
     */
    public void setViewMode(int mode) {
        if (viewMode == mode) {
            return;
        }
        viewMode = mode;
        if (buttonGroup == null) {
            return;
        }
        String modeName = null;
        int btnGroupVisibility = View.VISIBLE;
        if (mode == R.id.viewmode_2d) {
            ZWDwgJni.changeViewMode(0);
            btnGroupVisibility = View.GONE;
            modeName = "2D";
        } else if (mode == R.id.viewmode_3dwireframe) {
            ZWDwgJni.changeViewMode(2);
            modeName = "3D-WF";
        } else if (mode == R.id.viewmode_3dsolid) {
            ZWDwgJni.changeViewMode(4);
            modeName = "3D-entity";
        }

        // An id matching none of the three still logs, with a null name, and leaves the direction
        // buttons visible without changing the native mode.
        HashMap<String, String> customParam = new HashMap<String, String>();
        customParam.put("data1", modeName);
        ElreVan_Api_CollectInfo2.logEvent(ElreVan_Api_CollectInfo2.sFuncResult, "view", customParam);

        buttonGroup.setVisibility(btnGroupVisibility);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The old highlight is cleared first; PickedColor is then negated, so a positive picked
        // value becomes a negative index that the list checks treat as no preset, for example 7 is
        // stored and sent as -7.
        if (requestCode == 1051 && resultCode == Activity.RESULT_OK) {
            if (selectedColorIndex >= 0) {
                colorButtons.get(selectedColorIndex).setSelected(false);
            }
            int colorIndex = -data.getExtras().getInt("PickedColor");
            selectedColorIndex = colorIndex;
            ZWDwgJni.changeBgColorIndex(colorIndex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.viewmodetoolslayout, container,
                false);

        // bindViews must come before updateLayout, which returns without effect while the mode
        // buttons are still null.
        bindViews(view);
        updateLayout();

        return view;
    }

    private View.OnClickListener viewModeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tapped button is highlighted before the native mode changes; tapping the current
            // mode reselects it, but setViewMode then returns without any native call or log.
            int mode = v.getId();
            clearModeSelection();
            v.setSelected(true);
            setViewMode(mode);
        }
    };

    private View.OnClickListener viewDirectionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ElreVan_Api_CollectInfo2.logClickEvent("dwg_view_anyclk");

            // Maps each direction button id to a native code from 1 to 11; an unknown id leaves 0
            // and nothing is sent.
            int direction = 0;
            int id = v.getId();
            if (id == R.id.viewbtn_front) { direction = 1; }
            else if (id == R.id.viewbtn_back) { direction = 2; }
            else if (id == R.id.viewbtn_top) { direction = 3; }
            else if (id == R.id.viewbtn_bottom) { direction = 4; }
            else if (id == R.id.viewbtn_right) { direction = 5; }
            else if (id == R.id.viewbtn_left) { direction = 6; }
            else if (id == R.id.viewbtn_home) { direction = 7; }
            else if (id == R.id.viewbtn_nw) { direction = 8; }
            else if (id == R.id.viewbtn_ne) { direction = 9; }
            else if (id == R.id.viewbtn_se) { direction = 10; }
            else if (id == R.id.viewbtn_sw) { direction = 11; }
            if (direction != 0) {
                ZWDwgJni.changeViewDirection(direction);
            }
        }
    };

    private View.OnClickListener colorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // colorBtn1–5 choose a preset by 0-based position; colorBtn6 opens the picker instead
            // and returns without touching the preset highlight.
            int colorIndex = 0;
            int id = v.getId();
            if (id == R.id.colorBtn1) {
                colorIndex = 0;
            } else if (id == R.id.colorBtn2) {
                colorIndex = 1;
            } else if (id == R.id.colorBtn3) {
                colorIndex = 2;
            } else if (id == R.id.colorBtn4) {
                colorIndex = 3;
            } else if (id == R.id.colorBtn5) {
                colorIndex = 4;
            } else if (id == R.id.colorBtn6) {
                ElreVan_Api_CollectInfo2.logClickEvent("dwg_view_coloredit");

                long color = 0;
                boolean isIndexColor = false;
                // A positive default index names a preset, so its packed color is sent with
                // IsIndexColor false; zero or a negative value is negated into the color with
                // IsIndexColor true, for example -5 is sent as 5.
                int defaultColorIndex = ZWDwgJni.getDefaultBackGroundColorIndex(ZWDwgJni.isInModelView());
                if (defaultColorIndex > 0) {
                    color = ZWDwgJni.getBgColorAtIndex(defaultColorIndex);
                    isIndexColor = false;
                }
                else {
                    color = -defaultColorIndex;
                    isIndexColor = true;
                }
                Intent intent = new Intent(getActivity(), ZWColorPickerActivity.class);
                intent.putExtra("PickForEntity", false);
                intent.putExtra("Color", color);
                intent.putExtra("IsIndexColor", isIndexColor);
                // Started on the activity with 1051, the same request code onActivityResult
                // checks.
                getActivity().startActivityForResult(intent, 1051);
                return;
            }

            // Tapping the already highlighted preset does nothing, so it causes no repeat native
            // call and no extra log.
            if (selectedColorIndex != colorIndex) {
                ElreVan_Api_CollectInfo2.logClickEvent("dwg_view_swcolor");

                if (selectedColorIndex >= 0) {
                    colorButtons.get(selectedColorIndex).setSelected(false);
                }

                // Button positions are 0-based, background color indices 1-based.
                ZWDwgJni.changeBgColorIndex(colorIndex + 1);
                selectedColorIndex = colorIndex;
                // The new highlight uses the same 0-based position that was just stored, keeping
                // the list and selectedColorIndex in step.
                colorButtons.get(selectedColorIndex).setSelected(true);
            }
        }
    };
}
