/*
 * Runs the view-mode toolbar of a drawing viewer. It wires a 2D / 3D-wireframe / 3D-solid mode
 * picker, eleven view-direction buttons, five background color swatches, and zoom-extents and
 * regen buttons, passing each tap to a static ZWDwgJni call. Two fields carry state between
 * handlers: viewMode holds the resource id of the selected mode button, and selectedColorIndex is
 * a 0-based position in colorButtons. onCreateView inflates the layout, bindViews fills the
 * fields, and refreshToolbarState then copies the native side's current mode and background color
 * into the buttons. setToolsbarLayout resizes the host container on screens whose screenType is
 * above zero.
 */
package com.BraroTra.CPSDK.Fragment.ToolsBar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BraroTra.CPSDK.ResourceIds;
import com.BraroTra.CPSDK.Jni.ZWDwgJni;
import com.BraroTra.CPSDK.Utilities.ScreenUtils;
import com.BraroTra.CPSDK.View.ZWColorButton;
import com.BraroTra.CPSDK.View.ZWImageButton;

import java.util.ArrayList;

/**
 * The fragment is its own click listener only for the zoom-extents and regen buttons; bindViews
 * registers the other buttons with the dedicated listeners below.
 */
public final class ZWViewmodeToolsbarFragment extends ZWToolsbarFragment implements View.OnClickListener {
    public static final int containerId = ResourceIds.IdRes.viewmodeToolsbarContainer;

    /**
     * These pixel sizes are computed once, from dip values, when the class is initialized.
     */
    private static final int smallSpacing = ScreenUtils.dipToPixel(13.0f);
    private static final int iconSpacing = smallSpacing;
    private static final int buttonSize = ScreenUtils.dipToPixel(37.0f);
    private static final int toolbarSize = buttonSize;

    /**
     * The ids of these three buttons are also the values that viewMode and setViewMode work with.
     */
    private ZWImageButton viewMode2dButton,viewMode3dWireframeButton,viewMode3dSolidButton;
    /**
     * setViewMode and refreshToolbarState hide this group in 2D mode; setViewMode shows it again
     * for either 3D mode.
     */
    private View viewButtonGroup;
    private TextView viewModeTitle;
    /**
     * List order follows the bindColorButton calls in bindViews, so list position i holds native
     * background color index i + 1.
     */
    private ArrayList<ZWColorButton> colorButtons = new ArrayList<ZWColorButton>();
    private int selectedColorIndex = 0;

    /**
     * Holds a view resource id, not the native mode number; setViewMode converts between the two.
     */
    private int viewMode = ResourceIds.IdRes.viewmode_2d;

    private CheckedTextView zoomExtentsButton;
    private CheckedTextView regenButton;
    /**
     * Maps each direction button id to a native direction code from 1 to 11, for example
     * viewbtn_top to 3 and viewbtn_sw to 11. An unmatched id leaves the code at 0, and no native
     * call is made.
     */
    private View.OnClickListener viewDirectionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            int direction = 0;
            if (id == ResourceIds.IdRes.viewbtn_front) {
                direction = 1;
            } else if (id == ResourceIds.IdRes.viewbtn_back) {
                direction = 2;
            } else if (id == ResourceIds.IdRes.viewbtn_top) {
                direction = 3;
            } else if (id == ResourceIds.IdRes.viewbtn_bottom) {
                direction = 4;
            } else if (id == ResourceIds.IdRes.viewbtn_right) {
                direction = 5;
            } else if (id == ResourceIds.IdRes.viewbtn_left) {
                direction = 6;
            } else if (id == ResourceIds.IdRes.viewbtn_home) {
                direction = 7;
            } else if (id == ResourceIds.IdRes.viewbtn_nw) {
                direction = 8;
            } else if (id == ResourceIds.IdRes.viewbtn_ne) {
                direction = 9;
            } else if (id == ResourceIds.IdRes.viewbtn_se) {
                direction = 10;
            } else if (id == ResourceIds.IdRes.viewbtn_sw) {
                direction = 11;
            }
            if (direction != 0) {
                ZWDwgJni.changeViewDirection(direction);
            }
        }
    };
    /**
     * Turns the tapped id into a 0-based swatch position. colorBtn1 and any unmatched id both give
     * 0, so, for example, colorBtn3 gives 2.
     */
    private View.OnClickListener colorListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            int selectIndex = 0;
            if (id != ResourceIds.IdRes.colorBtn1) {
                if (id == ResourceIds.IdRes.colorBtn2) {
                    selectIndex = 1;
                } else if (id == ResourceIds.IdRes.colorBtn3) {
                    selectIndex = 2;
                } else if (id == ResourceIds.IdRes.colorBtn4) {
                    selectIndex = 3;
                } else if (id == ResourceIds.IdRes.colorBtn5) {
                    selectIndex = 4;
                }
            }
            // Nothing happens when the current swatch is tapped again. Otherwise the old swatch is
            // deselected before selectedColorIndex is overwritten, so exactly one swatch stays
            // marked.
            if (selectedColorIndex != selectIndex) {
                (colorButtons.get(selectedColorIndex)).setSelected(false);
                // The native side counts from 1, so position 2 is sent as color index 3.
                ZWDwgJni.changeBgColorIndex(selectIndex + 1);
                selectedColorIndex = selectIndex;
                (colorButtons.get(selectedColorIndex)).setSelected(true);
            }
        }
    };

    /**
     * Clears all three mode buttons before marking the tapped one. The tapped view's id goes
     * straight to setViewMode and updateModeTitle, so this listener must only be attached to the
     * three mode buttons.
     */
    private View.OnClickListener viewModeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            resetSelection();
            view.setSelected(true);
            setViewMode(viewId);
            updateModeTitle(viewId);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View v = inflater.inflate(ResourceIds.LayoutRes.viewmodetoolslayout, container, false);
        bindViews(v);

        // OK Button
        View closeButton = v.findViewById(ResourceIds.IdRes.okBtn);
        // switchToolsbar(0) hands control back to the main toolbar held by the superclass.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainToolsbar.switchToolsbar(0);
            }
        });

        // Must run after bindViews: refreshToolbarState returns early while the mode buttons are
        // still null.
        refreshToolbarState();

        return v;
    }

    @Override
    public void setToolsbarLayout(RelativeLayout layout) {
        super.setToolsbarLayout(layout);

        // On these screens the container gets a fixed 402dp height and a bottom margin of minus
        // that height. For example, at 402 px the layout params become height 402 and bottom
        // margin -402.
        if (ScreenUtils.screenType > 0) {
            ViewGroup parent = (ViewGroup)(layout.getParent());
            View mainToolsbar = parent.findViewById(ZWMainToolsbarFragment.mainToolsbarContainer);
            int mainToolsbarHeight = mainToolsbar.getLayoutParams().height;
            ScreenUtils.updateScreenInfo();
            int topMargin = ScreenUtils.topOffset;
            int toolsbarHeight = ScreenUtils.dipToPixel(402.0f);

            RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) layout.getLayoutParams();
            layoutParam.height = toolsbarHeight;

            //设置底部margin为负
            layoutParam.setMargins(0, 0, 0, -toolsbarHeight);
            layout.setLayoutParams(layoutParam);
        }
    }

    /**
     * Leaves the three mode buttons unselected; every caller selects one right afterwards.
     */
    private void resetSelection() {
        viewMode2dButton.setSelected(false);
        viewMode3dWireframeButton.setSelected(false);
        viewMode3dSolidButton.setSelected(false);
    }

    /**
     * Returns early when the mode is unchanged, so a repeated tap sends nothing to native code.
     * The new value is stored before the null check, so a call made before bindViews is remembered
     * without any native call. Native mode codes are 0 for 2D, 1 for wireframe and 3 for solid.
     * Any other id keeps the group visible and makes no native call.
     */
    public void setViewMode(int viewMode) {
        if (this.viewMode == viewMode) {
            return;
        }
        this.viewMode = viewMode;
        if (viewButtonGroup == null) {
            return;
        }

        int visibility = View.VISIBLE;
        if (viewMode == ResourceIds.IdRes.viewmode_2d) {
            visibility = View.GONE;
            ZWDwgJni.changeViewMode(0);
        } else {
            if (viewMode == ResourceIds.IdRes.viewmode_3dwireframe) {
                ZWDwgJni.changeViewMode(1);
            } else if (viewMode == ResourceIds.IdRes.viewmode_3dsolid) {
                ZWDwgJni.changeViewMode(3);
            }
        }
        viewButtonGroup.setVisibility(visibility);
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons registered with this listener reach here; any other id is ignored.
        int viewId = v.getId();
        if (viewId == ResourceIds.IdRes.viewbtn_zoomextents) {
            ZWDwgJni.zoomExtents();
        } else if (viewId == ResourceIds.IdRes.viewbtn_regen) {
            ZWDwgJni.regen();
        }
    }

    /**
     * Only updates the title for the three mode ids; any other id keeps the current text.
     */
    private void updateModeTitle(int viewMode) {
        if (viewMode == ResourceIds.IdRes.viewmode_2d) {
            viewModeTitle.setText(getResources().getString(ResourceIds.StringRes.ViewMode2D));
        } else if (viewMode == ResourceIds.IdRes.viewmode_3dwireframe) {
            viewModeTitle.setText(getResources().getString(ResourceIds.StringRes.ViewMode3DWireframe));
        } else if (viewMode == ResourceIds.IdRes.viewmode_3dsolid) {
            viewModeTitle.setText(getResources().getString(ResourceIds.StringRes.ViewMode3DSolid));
        }
    }

    /**
     * Brings the buttons in line with the native state after creation or when called from outside.
     * It returns early while the fragment is detached or before bindViews has run.
     */
    public void refreshToolbarState() {
        if (getActivity() == null){
            return;
        }

        if (viewMode2dButton == null || viewMode3dWireframeButton == null || viewMode3dSolidButton == null){
            return;
        }

        // The labels are set again from string resources on every refresh, as they were in
        // bindViews.
        zoomExtentsButton.setText(ResourceIds.StringRes.ViewModeZoomExtents);
        regenButton.setText(ResourceIds.StringRes.ViewModeRegen);

        // The 3D modes are only enabled in model view. The native mode code is mapped back to a
        // button id, and any code other than 0, 1 or 3 is shown as 3D solid.
        if (ZWDwgJni.isInModelView()) {
            viewMode3dWireframeButton.setEnabled(true);
            viewMode3dSolidButton.setEnabled(true);

            int currentViewMode = ZWDwgJni.getCurrentViewMode();
            resetSelection();
            switch (currentViewMode) {
                case 0:{
                    viewMode = ResourceIds.IdRes.viewmode_2d;
                    viewMode2dButton.setSelected(true);
                    viewModeTitle.setText(getResources().getString(ResourceIds.StringRes.ViewMode2D));
                    // Only the 2D case changes the group's visibility here; the 3D cases leave it
                    // as it is.
                    viewButtonGroup.setVisibility(View.GONE);
                }break;
                case 1:{
                    viewMode = ResourceIds.IdRes.viewmode_3dwireframe;
                   viewMode3dWireframeButton.setSelected(true);
                    viewModeTitle.setText(getResources().getString(ResourceIds.StringRes.ViewMode3DWireframe));
                }break;
                case 3:{
                    viewMode = ResourceIds.IdRes.viewmode_3dsolid;
                    viewMode3dSolidButton.setSelected(true);
                    viewModeTitle.setText(getResources().getString(ResourceIds.StringRes.ViewMode3DSolid));
                }break;
                default:{
                    viewMode = ResourceIds.IdRes.viewmode_3dsolid;
                    viewMode3dSolidButton.setSelected(true);
                    viewModeTitle.setText(getResources().getString(ResourceIds.StringRes.ViewMode3DSolid));
                }break;
            }
        } else {
            // Outside model view only 2D is offered: the 3D buttons are disabled and 2D is marked,
            // while viewMode and the title keep their previous values.
            viewMode3dWireframeButton.setEnabled(false);
            viewMode3dSolidButton.setEnabled(false);
            resetSelection();
            viewMode2dButton.setSelected(true);
        }

        // The old swatch is cleared first. The native default index is 1-based, so a returned 2
        // selects list position 1, the second swatch.
        colorButtons.get(selectedColorIndex).setSelected(false);
        selectedColorIndex = ZWDwgJni.getDefaultBackGroundColorIndex(false) - 1;
        colorButtons.get(selectedColorIndex).setSelected(true);
    }

    /**
     * Looks up every control and attaches its listener. The calls are ordered so that colorButtons
     * is filled before the initial swatch is selected.
     */
    private void bindViews(View v) {
        viewMode2dButton = (ZWImageButton)v.findViewById(ResourceIds.IdRes.viewmode_2d);
        viewMode2dButton.setOnClickListener(viewModeListener);
        viewMode3dWireframeButton = (ZWImageButton)v.findViewById(ResourceIds.IdRes.viewmode_3dwireframe);
        viewMode3dWireframeButton.setOnClickListener(viewModeListener);
        viewMode3dSolidButton = (ZWImageButton)v.findViewById(ResourceIds.IdRes.viewmode_3dsolid);
        viewMode3dSolidButton.setOnClickListener(viewModeListener);
        viewButtonGroup = v.findViewById(ResourceIds.IdRes.viewbtngroup);
        viewModeTitle= (TextView)v.findViewById(ResourceIds.IdRes.viewmode_title);
        View frontButton = v.findViewById(ResourceIds.IdRes.viewbtn_front);
        frontButton.setOnClickListener(viewDirectionListener);
        View backButton = v.findViewById(ResourceIds.IdRes.viewbtn_back);
        backButton.setOnClickListener(viewDirectionListener);
        View topButton = v.findViewById(ResourceIds.IdRes.viewbtn_top);
        topButton.setOnClickListener(viewDirectionListener);
        View bottomButton = v.findViewById(ResourceIds.IdRes.viewbtn_bottom);
        bottomButton.setOnClickListener(viewDirectionListener);
        View leftButton = v.findViewById(ResourceIds.IdRes.viewbtn_left);
        leftButton.setOnClickListener(viewDirectionListener);
        View rightButton = v.findViewById(ResourceIds.IdRes.viewbtn_right);
        rightButton.setOnClickListener(viewDirectionListener);
        View nwButton = v.findViewById(ResourceIds.IdRes.viewbtn_nw);
        nwButton.setOnClickListener(viewDirectionListener);
        View swButton = v.findViewById(ResourceIds.IdRes.viewbtn_sw);
        swButton.setOnClickListener(viewDirectionListener);
        View neButton = v.findViewById(ResourceIds.IdRes.viewbtn_ne);
        neButton.setOnClickListener(viewDirectionListener);
        View seButton = v.findViewById(ResourceIds.IdRes.viewbtn_se);
        seButton.setOnClickListener(viewDirectionListener);
        View homeButton = v.findViewById(ResourceIds.IdRes.viewbtn_home);
        homeButton.setOnClickListener(viewDirectionListener);

        // These layout views are the swatches kept in colorButtons and given a selected state.
        // Taps arrive on the separate colorBtn1 to colorBtn5 views below.
        View color1 = (View)v.findViewById(ResourceIds.IdRes.layoutcolor_btn1);
        View color2 = (View)v.findViewById(ResourceIds.IdRes.layoutcolor_btn2);
        View color3 = (View)v.findViewById(ResourceIds.IdRes.layoutcolor_btn3);
        View color4 = (View)v.findViewById(ResourceIds.IdRes.layoutcolor_btn4);
        View color5 = (View)v.findViewById(ResourceIds.IdRes.layoutcolor_btn5);

        // Clearing first keeps the list at five entries when the view is inflated again, so list
        // positions keep matching native indices.
        colorButtons.clear();
        bindColorButton(color1, 1);
        bindColorButton(color2, 2);
        bindColorButton(color3, 3);
        bindColorButton(color4, 4);
        bindColorButton(color5, 5);

        View color1Btn = v.findViewById(ResourceIds.IdRes.colorBtn1);
        color1Btn.setOnClickListener(colorListener);
        View color2Btn = v.findViewById(ResourceIds.IdRes.colorBtn2);
        color2Btn.setOnClickListener(colorListener);
        View color3Btn = v.findViewById(ResourceIds.IdRes.colorBtn3);
        color3Btn.setOnClickListener(colorListener);
        View color4Btn = v.findViewById(ResourceIds.IdRes.colorBtn4);
        color4Btn.setOnClickListener(colorListener);
        View color5Btn = v.findViewById(ResourceIds.IdRes.colorBtn5);
        color5Btn.setOnClickListener(colorListener);

        (colorButtons.get(selectedColorIndex)).setSelected(true);

        zoomExtentsButton = (CheckedTextView)v.findViewById(ResourceIds.IdRes.viewbtn_zoomextents);
        zoomExtentsButton.setOnClickListener(this);
        zoomExtentsButton.setText(ResourceIds.StringRes.ViewModeZoomExtents);
        regenButton = (CheckedTextView)v.findViewById(ResourceIds.IdRes.viewbtn_regen);
        regenButton.setOnClickListener(this);
        regenButton.setText(ResourceIds.StringRes.ViewModeRegen);
    }

    /**
     * Appends one swatch, so the order of calls sets its list position. The native color is
     * unpacked with red in the lowest byte, green in the next byte and blue in the third. For
     * example, 0xFF8040 gives red 64, green 128 and blue 255.
     */
    private void bindColorButton(View v, int colorIndex) {
        ZWColorButton button = (ZWColorButton)v;
        long bgColor =  ZWDwgJni.getBgColorAtIndex(colorIndex);
        int red = (int)((bgColor & 0xFF) >> 0);
        int green = (int)((bgColor & 0xFF00) >> 8);
        int blue = (int)((bgColor & 0xFF0000) >> 16);
        button.setFillColor(red, green, blue);
        button.setColorStyle(1);
        colorButtons.add(button);
    }
}
