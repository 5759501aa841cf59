/*
 * Toolbar fragment that inflates the smart pen bar and connects its OK button to the native undo
 * command. The view from the base class's onCreateView is discarded, and the inflated layout is
 * returned instead.
 */
package com.BraroTra.ZWCAD.Fragment.ToolsBar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ElreVan.Api.Jni.ZWDwgJni;
import com.BraroTra.ZWCAD.R;
import com.ElreVan.Api.Fragment.ToolsBar.ZWToolsbarFragment;

public final class ZWSmartPenToolsbarFragment extends ZWToolsbarFragment {
    public static final String sTag = "SmartPenToolsbar";
    /**
     * Exposed together with sTag so callers can place this toolbar in a known container view.
     */
    public static final int sContainerId = R.id.smartPenToolsbarContainer;

    private View mOkButton;

    @Override
    public View onCreateView(LayoutInflater infalter, ViewGroup container, Bundle savedInstanceState) {
        // Called for the base class's setup side effects. Its returned view is ignored.
        super.onCreateView(infalter, container, savedInstanceState);

        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View view = infalter.inflate(R.layout.smartpenbarlayout, container, false);

        mOkButton = view.findViewById(R.id.BtnOk);
        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZWDwgJni.cmdUndo();//listen ok button, invoke undo  method of jni
            }
        });

        return view;
    }
}
