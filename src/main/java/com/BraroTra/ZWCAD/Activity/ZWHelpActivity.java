/*
 * Shows the help screen in one of two layouts, chosen by ElreVan_Api_Utility.isPad(). On phones a
 * ZWHelpMenuFragment is added into helpContainer. On pads the layout declares a
 * ZWHelpContentFragment, and setContentPage forwards page indexes to it. The ActivityDispatch
 * callbacks show or hide the loading overlay, and applyInsetMargins puts the window insets on the
 * container that the chosen layout provides.
 */
package com.BraroTra.ZWCAD.Activity;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ElreVan.Api.Activity.ActivityDispatch;
import com.ElreVan.Api.Activity.ZWBaseActivity;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;
import com.BraroTra.ZWCAD.Fragment.ZWHelpContentFragment;
import com.BraroTra.ZWCAD.Fragment.ZWHelpMenuFragment;
import com.BraroTra.ZWCAD.R;

/**
 * onMessage ignores its text, so this screen's overlay only switches between visible and
 * invisible.
 */
public class ZWHelpActivity extends ZWBaseActivity implements ActivityDispatch.Callbacks  {

    private RelativeLayout loadingOverlay;

    /**
     * Assigned only on the pad layout and left null on phones, so setContentPage is only usable on
     * pads.
     */
    ZWHelpContentFragment contentFragment;
    @Override
    public void onMessage(String message) {
    }

    @Override
    public void onReset() {
        // The overlay stays null until onCreate has looked it up, so a callback that arrives
        // earlier does nothing.
        if (loadingOverlay != null) loadingOverlay.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh() {
        if (loadingOverlay != null) loadingOverlay.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void applyInsetMargins(int left, int right, int top, int bottom) {
        // Phones take the insets on the whole helpContainer. Pads take them on leftLayout, which
        // is cast to RelativeLayout params and so must sit inside a RelativeLayout.
        if(!ElreVan_Api_Utility.isPad()) {
            RelativeLayout layout = findViewById(R.id.helpContainer);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layout.getLayoutParams();
            lp.topMargin = top;
            lp.leftMargin = left;
            lp.rightMargin = right;
            lp.bottomMargin = bottom;
            layout.setLayoutParams(lp);
        }else {
            LinearLayout leftLayout = findViewById(R.id.leftLayout);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) leftLayout.getLayoutParams();
            lp.topMargin = top;
            lp.leftMargin = left;
            lp.rightMargin = right;
            lp.bottomMargin = bottom;
            leftLayout.setLayoutParams(lp);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The menu fragment is added only on first creation. On recreation the fragment manager
        // restores the fragment it already holds, so adding it again would stack a second copy in
        // helpContainer.
        if(savedInstanceState == null) {
            if(!ElreVan_Api_Utility.isPad()) {
                setContentView(R.layout.zw_app_help_activity);
                loadingOverlay = findViewById(R.id.loading_overlay);
                ZWHelpMenuFragment menuFragment = new ZWHelpMenuFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.add(R.id.helpContainer, menuFragment, "HelpMenuFragment");
                ft.commit();
            }else {
                setContentView(R.layout.zw_app_helppad_activity);
                loadingOverlay = findViewById(R.id.loading_overlay);
                // On pads the content fragment comes from the layout itself, so it is looked up by
                // id on both paths rather than created here.
                contentFragment = (ZWHelpContentFragment)getFragmentManager().findFragmentById(R.id.content_fragment);
            }
        }else {
            if(!ElreVan_Api_Utility.isPad()) {
                setContentView(R.layout.zw_app_help_activity);
                loadingOverlay = findViewById(R.id.loading_overlay);
            }else {
                setContentView(R.layout.zw_app_helppad_activity);
                loadingOverlay = findViewById(R.id.loading_overlay);
                contentFragment = (ZWHelpContentFragment)getFragmentManager().findFragmentById(R.id.content_fragment);
            }
        }

        setupWindow();
    }

    @Override
    public void onPause() {
        super.onPause();
        ElreVan_Api_Utility.onPause(this);
    }

    @Override
    public void onResume() {
        ElreVan_Api_Utility.onResume(this);
        super.onResume();
    }

    /**
     * Passes the index straight to the content fragment, which must be non-null, meaning the pad
     * layout is in use.
     */
    public void setContentPage(int htmIndex) {
        contentFragment.loadHelpPage(htmIndex);
    }

}
