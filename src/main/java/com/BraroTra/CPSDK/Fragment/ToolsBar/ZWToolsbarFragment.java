/*
 * Base for the toolbar fragments: it keeps its container as toolsbarLayout and finds the main
 * toolbar, tagged "MainToolsbar", which subclasses call to change modes.
 */
package com.BraroTra.CPSDK.Fragment.ToolsBar;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class ZWToolsbarFragment extends Fragment {

    protected RelativeLayout toolsbarLayout;

    protected ToolsbarHost mainToolsbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true); // keep this fragment across activity re-creation
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container must be a RelativeLayout. Subclasses call this first and then inflate and
        // return their own view.
        toolsbarLayout = (RelativeLayout) container;
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Looked up only once the activity exists, so mainToolsbar is null before
        // onActivityCreated, and subclass listeners rely on it being set by then.
        mainToolsbar = (ZWMainToolsbarFragment) getActivity().getFragmentManager().findFragmentByTag("MainToolsbar");
    }

    public final RelativeLayout getToolsbarLayout() {
        return toolsbarLayout;
    }

    public void setToolsbarLayout(RelativeLayout toolsbarLayout) {
        this.toolsbarLayout = toolsbarLayout;
    }
}
