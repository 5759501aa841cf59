package com.BraroTra.ZWCAD.Fragment.User;

import android.os.Bundle;

import com.BraroTra.ZWCAD.Fragment.ZWCPWebViewFragment;

/**
 * The list of invited friends in the old user screen: the invite page (web type 3) of the account
 * web pages, where the invited friends are listed.
 */
public class ZWFriendsListFragment extends ZWCPWebViewFragment {

    public ZWFriendsListFragment() {
        super();
        Bundle args = new Bundle();
        args.putInt("WebType", 3);
        setArguments(args);
    }
}
