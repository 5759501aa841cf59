/*
 * Gives the image-editing bar its three buttons and routes their clicks: Add and Ok call into the
 * hosting ZWDwgViewerActivity, while Cancel issues a native undo through ZWDwgJni.
 */
package com.BraroTra.ZWCAD.Fragment.ToolsBar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ElreVan.Api.Activity.ZWDwgViewerActivity;
import com.ElreVan.Api.Jni.ZWDwgJni;
import com.BraroTra.ZWCAD.R;
import com.ElreVan.Api.Fragment.ToolsBar.ZWToolsbarFragment;

public class ZWImageEditorToolsbarFragment extends ZWToolsbarFragment
        implements View.OnClickListener{

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreateView(inflater,container,savedInstanceState);
        View ourRootView = inflater.inflate(R.layout.editorbarlayout, container, false);

        // Add button
        View Btn = ourRootView.findViewById(R.id.BtnAdd);
        Btn.setOnClickListener(this);

        // Cancel button
        Btn = ourRootView.findViewById(R.id.BtnCancel);
        Btn.setOnClickListener(this);

        // Ok button
        Btn = ourRootView.findViewById(R.id.BtnOk);
        Btn.setOnClickListener(this);

        return ourRootView;
    }

    // --------------------------------------------------------------------------------
    // region UI event handle
    // --------------------------------------------------------------------------------
    @Override
    public void onClick(View v) {
        // Only the three buttons registered in onCreateView have this listener; any other id falls
        // to default and does nothing.
        switch (v.getId()) {
            case R.id.BtnAdd:{
                // The cast requires the host to be a ZWDwgViewerActivity; any other host throws
                // ClassCastException here and in the Ok branch.
                ZWDwgViewerActivity parentActivity = (ZWDwgViewerActivity)getActivity();
                parentActivity.clearInsertImage();
                break;
            }

            case R.id.BtnCancel: {
                // Cancel never touches the activity; it only asks the native side to undo.
                ZWDwgJni.cmdUndo();
                break;
            }

            case R.id.BtnOk:{
                ZWDwgViewerActivity parentActivity = (ZWDwgViewerActivity)getActivity();
                parentActivity.insertImageFromPicker();
                break;
            }

            default:
                break;
        }
    }

    // endregion
}
