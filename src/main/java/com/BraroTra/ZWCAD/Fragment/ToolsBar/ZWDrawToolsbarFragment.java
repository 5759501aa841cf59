/*
 * Shows the drawing-tools bar, in which each of nine buttons starts one native drawing command
 * through ZWDwgJni, highlights its own background view, and reports the choice to analytics and to
 * the main toolbar. onCreateView wires the buttons and collects them in toolButtons.
 * refreshButtonsEnabled later turns them all on or off together from the native view mode. onClick
 * keeps activeBgId as the single highlighted background, hiding the previous one before showing
 * the next; both are looked up in the inherited container.
 */
package com.BraroTra.ZWCAD.Fragment.ToolsBar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.BraroTra.ZWCAD.Jni.ZWDwgJni;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.Analytics;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class ZWDrawToolsbarFragment extends ZWToolsbarFragment implements View.OnClickListener {

    /**
     * Every tool button, in the order they were registered; it stays null until onCreateView runs,
     * which is why refreshButtonsEnabled checks it.
     */
    private ArrayList<View> toolButtons;
    private View textButton;
    private View smartPenButton;
    private View imageButton;

    /**
     * Id of the background view currently shown as a highlight inside container, or 0 when none is
     * shown.
     */
    private int activeBgId = 0;


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreateView(inflater,container,savedInstanceState);

        View ourRootView = inflater.inflate(R.layout.drawtoolslayout, container, false);

        toolButtons = new ArrayList<View>();

        // Each button gets this fragment as its click listener and joins toolButtons, so that
        // refreshButtonsEnabled reaches it.
        View tmpView = ourRootView.findViewById(R.id.CircleBtn);
        tmpView.setOnClickListener(this);
        toolButtons.add(tmpView);

        tmpView = ourRootView.findViewById(R.id.PolylineBtn);
        tmpView.setOnClickListener(this);
        toolButtons.add(tmpView);

        tmpView = ourRootView.findViewById(R.id.LineBtn);
        tmpView.setOnClickListener(this);
        toolButtons.add(tmpView);

        tmpView = ourRootView.findViewById(R.id.RectangleBtn);
        tmpView.setOnClickListener(this);
        toolButtons.add(tmpView);

        tmpView = ourRootView.findViewById(R.id.ArcBtn);
        tmpView.setOnClickListener(this);
        toolButtons.add(tmpView);

        tmpView = ourRootView.findViewById(R.id.InsertBlockBtn);
        tmpView.setOnClickListener(this);
        toolButtons.add(tmpView);

        tmpView = ourRootView.findViewById(R.id.TextBtn);
        textButton = tmpView;
        tmpView.setOnClickListener(this);
        toolButtons.add(tmpView);

        tmpView = ourRootView.findViewById(R.id.SmartPenBtn);
        smartPenButton = tmpView;
        tmpView.setOnClickListener(this);
        toolButtons.add(tmpView);

        tmpView = ourRootView.findViewById(R.id.ImageBtn);
        imageButton = tmpView;
        tmpView.setOnClickListener(this);
        toolButtons.add(tmpView);

        com.readystatesoftware.viewbadger.a.a(getActivity(), ourRootView, R.id.InsertBlockBtn, "DrawTools_InsertBlock");
        // Sets the starting enabled state from the current native view mode instead of leaving
        // whatever state the layout declares.
        refreshButtonsEnabled();

        return ourRootView;
    }

    // --------------------------------------------------------------------------------
    // region UI event handler
    // --------------------------------------------------------------------------------

    @Override
    public void onClick(View v) {
        // When this check returns true the click is consumed: the old highlight stays, and no
        // command, analytics event or toolbar callback follows.
        if (v != null && com.readystatesoftware.viewbadger.a.a(v)) {
            return;
        }

        // Clears the previous highlight first so at most one background is visible; a null view
        // therefore only clears the highlight and returns.
        if (activeBgId != 0) {
            container.findViewById(activeBgId).setVisibility(View.INVISIBLE);
            activeBgId = 0;
        }

        if (v == null) {
            return;
        }

        int tID = v.getId();
        // The nine known buttons map to their Bg views; any other id maps to itself, so that view
        // would be made visible below.
        activeBgId = toBackgroundId(tID);
        String tag = null;

        switch (tID) {
            case R.id.CircleBtn:
                tag = "Circle";
                ZWDwgJni.cmdCircle();
                break;

            case R.id.PolylineBtn:
                tag = "Polyline";
                ZWDwgJni.cmdPolyline();
                break;

            case R.id.LineBtn:
                tag = "Line";
                ZWDwgJni.cmdLine();
                break;

            case R.id.RectangleBtn:
                tag = "Rectangle";
                ZWDwgJni.cmdRectangle();
                break;

            case R.id.ArcBtn:
                tag = "Arc";
                ZWDwgJni.cmdArc();
                break;

            case R.id.InsertBlockBtn:
                tag = "Insert Block";
                ZWDwgJni.cmdInsertBlock();
                break;

            case R.id.TextBtn:
                tag = "Text";
                ZWDwgJni.cmdText();
                break;

            case R.id.SmartPenBtn:
                tag = "SmartPen";
                ZWDwgJni.cmdSmartPan();
                break;

            case R.id.ImageBtn:
                tag = "Image";
                ZWDwgJni.cmdImage();
                break;
        }

        if (activeBgId != 0) {
            container.findViewById(activeBgId).setVisibility(View.VISIBLE);
        }

        // An unhandled id leaves tag null, and the event is still tracked with null properties;
        // for example, LineBtn sends {"Drawing Tools": "Line"}.
        JSONObject properties = null;
        if (tag != null) {
            try {
                JSONObject json = new JSONObject();
                json.put("Drawing Tools", tag);
                properties = json;
            } catch (JSONException e) {
                // should never happen
            }
        }
        Analytics.trackEvent("Use Drawing Tools", properties);

        // The inherited main toolbar is told the clicked id, including ids the switch above does
        // not handle.
        if (mainToolbar !=null) {
            mainToolbar.onToolSelected(tID);
        }
    }

    // endregion

    public void refreshButtonsEnabled() {
        if (toolButtons == null) {
            return;
        }

        // True only when the native view mode is 0, and every tool button receives that one value,
        // so they are all enabled or all disabled.
        boolean viewMode = ZWDwgJni.getCurrentViewMode() == 0;

        for (View btn : toolButtons) {
            btn.setEnabled(viewMode);
        }
    }

    /**
     * Maps a button id to the id of its highlight background view; the default case returns the
     * input id unchanged.
     */
    private int toBackgroundId(int id) {
        switch (id) {
            case R.id.CircleBtn:
                return R.id.CircleBtnBg;

            case R.id.PolylineBtn:
                return R.id.PolylineBtnBg;

            case R.id.LineBtn:
                return R.id.LineBtnBg;

            case R.id.RectangleBtn:
                return R.id.RectangleBtnBg;

            case R.id.ArcBtn:
                return R.id.ArcBtnBg;

            case R.id.InsertBlockBtn:
                return R.id.InsertBlockBtnBg;

            case R.id.TextBtn:
                return R.id.TextBtnBg;

            case R.id.SmartPenBtn:
                return R.id.SmartPenBtnBg;

            case R.id.ImageBtn:
                return R.id.ImageBtnBg;

            default:
                return id;
        }
    }
}
