package com.BraroTra.ZWCAD.Fragment.SlidingMenu;

import android.os.Bundle;

import com.BraroTra.ZWCAD.Fragment.ZWWebViewFragment;

/**
 * One help topic of ZWHelpSlidingMenuFragment: a web page whose title and address are string
 * resources.
 */
public class ZWHelpFragment extends ZWWebViewFragment {
    private static final String sTitleKey = "TitleId";
    private static final String sUrlKey = "UrlId";

    public static ZWHelpFragment newInstance(int titleId, int urlId) {
        ZWHelpFragment fragment = new ZWHelpFragment();
        Bundle args = new Bundle();
        args.putInt(sTitleKey, titleId);
        args.putInt(sUrlKey, urlId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initViews() {
        getActivity().setTitle(getArguments().getInt(sTitleKey));
    }

    /**
     * Nothing is loaded once the view is gone.
     */
    @Override
    public void onSessionPrepared() {
        if (getWebView() != null) {
            getWebView().loadUrl(getString(getArguments().getInt(sUrlKey)));
        }
    }
}
