/*
 * Base class for the toolbar fragments: it keeps the parent layout passed to onCreateView and,
 * once the activity exists, finds the main toolbar by the "MainToolsbar" tag. Subclasses call
 * super.onCreateView before inflating so container is set when their handlers use it.
 */
package com.BraroTra.ZWCAD.Fragment.ToolsBar;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class ZWToolsbarFragment extends Fragment {
    protected RelativeLayout container;
    protected ToolbarCallback mainToolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is kept across configuration changes, so subclass fields survive while
        // their views are rebuilt.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.container = (RelativeLayout) container;

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // findFragmentByTag returns null when no fragment has this tag, so mainToolbar can be
        // null.
        mainToolbar = (ZWMainToolsbarFragment) getActivity().getFragmentManager().findFragmentByTag("MainToolsbar");
    }

    public final RelativeLayout getContainer() {
        return container;
    }

    public void setContainer(RelativeLayout container) {
        this.container = container;
    }
}
