package com.ElreVan.Api.Fragment.ToolsBar;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;

import listener.ToolsbarListener;
import toolsbar.UnitValueReceiver;

import java.util.ArrayList;

/**
 * Base class for toolbar fragments. It holds the hosting container and a reference to the main
 * toolbar fragment.
 */
public class ZWToolsbarFragment extends Fragment {

    protected ArrayList<View> toolButtons;

    protected UnitValueReceiver mainToolsbar;
    protected RelativeLayout container;
    /**
     * The main toolbar, as the bars ask it for another bar or the unit editor.
     */
    protected ToolsbarListener toolsbarListener;

    public final RelativeLayout getContainer() {
        return (container);
    }

    public void layoutButtons() {
        // Runs only when isZhCN() holds and both toolButtons and the container are set.
        if (toolButtons != null && getContainer() != null
                && ElreVan_Api_Utility.isZhCN()) {
            int totalwidth = getContainer().getMeasuredWidth();
            int maxwidth = ElreVan_Api_Utility.dip2px(58);
            int minwidth = ElreVan_Api_Utility.dip2px(9);
            int count = toolButtons.size();
            // If the buttons do not fit at 58dp each plus 9dp margins, the width is spread evenly.
            // Example at density 1: total 300 and 6 buttons need 366 > 300. leftwidth is 291, wth
            // is 5, and the minimum width becomes 582/11 = 52.
            if (count * maxwidth + minwidth * 2 > totalwidth) {
                // 按钮放不下时平均分配宽度
                int leftwidth = totalwidth - minwidth;
                int rightwidth = leftwidth * 2;
                int wth = leftwidth / maxwidth;
                minwidth = rightwidth / (wth * 2 + 1);

                for (View item : toolButtons) {
                    item.setMinimumWidth(minwidth);
                }
            } else {
                for (View item : toolButtons) {
                    item.setMinimumWidth(maxwidth);
                }
            }
        }
    }

    public void onScrollProgress(int position, double offset, int offsetPixels) {

    }

    public void onScrollOffset(int position, float positionOffset,
                               int positionOffsetPixels) {

    }

    public void onPageChanged(int position, int duration, int delay) {

    }

    public void resizeToolbar(RelativeLayout toolsbarContainer) {
        container = toolsbarContainer;
    }

    /**
     * The main toolbar hands each bar its container once; bars that size their panel do it in
     * resizeToolbar.
     */
    public void setContainer(RelativeLayout toolsbarContainer) {
        resizeToolbar(toolsbarContainer);
    }

    /**
     * Brings the bar up to date when it is shown or the screen turns: the buttons are laid out
     * again, then the bar's own layout.
     */
    public void refresh() {
        layoutButtons();
        updateLayout();
    }

    public void updateLayout() {
    }

    /**
     * Hooks for bars that show the values of a native editor: loadValues, refreshValues and
     * refreshViews read them again, the on...Changed methods take one new value. index is the
     * editor's value index; mode tells the bar which of its panels the value belongs to.
     */
    public void loadValues() {
    }

    public void refreshValues() {
    }

    public void refreshViews() {
    }

    public void onIntValueChanged(int index, int value, int mode) {
    }

    public void onDoubleValueChanged(int index, double value, int mode) {
    }

    /**
     * The viewer passes the native editor's new values to the shown bar through these.
     */
    public void setIntValue(int index, int value, int mode) {
        onIntValueChanged(index, value, mode);
    }

    public void setFloatValue(int index, float value, int mode) {
        onDoubleValueChanged(index, value, mode);
    }

    public void setDoubleValue(int index, double value, int mode) {
        onDoubleValueChanged(index, value, mode);
    }

    /**
     * True while the bar waits for a point picked in the drawing.
     */
    public boolean isInPickMode() {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Null when no fragment is tagged "MainToolsbar". The cast requires a
        // ZWMainToolsbarFragment.
        mainToolsbar = (ZWMainToolsbarFragment) getActivity()
                .getFragmentManager().findFragmentByTag(
                        "MainToolsbar");
        toolsbarListener = (ToolsbarListener) mainToolsbar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes, so fields and arrays survive rotation without
        // onCreate running again.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The parent must be a RelativeLayout, or this cast throws.
        this.container = (RelativeLayout) container;
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
