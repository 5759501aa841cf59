package com.BraroTra.ZWCAD.Activity;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.BraroTra.ZWCAD.Fragment.ZWSaveAsLocationFragment;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.DeviceUtils;

/**
 * The viewer's "save as" and "export" screen: it hosts ZWSaveAsLocationFragment, which reads the
 * drawing to save from its static fields and answers the viewer through this activity's result.
 */
public class ZWSaveAsLocationActivity extends ZWScreenMatchingActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setPreferredSize(400, 560);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selectfolderwindow);
        DeviceUtils.onActivityCreate(this);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.add(R.id.FragmentContainer, new ZWSaveAsLocationFragment(), "SaveAsLocationFragment");
            transaction.commit();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        DeviceUtils.onActivityPause(this);
    }

    @Override
    public void onResume() {
        DeviceUtils.onActivityResume(this);
        super.onResume();
    }
}
