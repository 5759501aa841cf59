/*
 * Shows the passcode-protection settings screen by loading the user window layout, showing the
 * action bar if there is one, and adding the settings fragment to its container; pause and resume
 * are passed on to DeviceUtils.
 */
package org.wordpress.passcodelock;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.BraroTra.ZWCAD.Fragment.ZWPasswordProtectSettingFragment;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.DeviceUtils;

import org.jraf.android.util.activitylifecyclecallbackscompat.app.LifecycleDispatchActivity;

public class ZWPasscodeProtectSettingActivity extends LifecycleDispatchActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userwindow);
        DeviceUtils.setupWindow(this);
        ActionBar actionBar = getActionBar();
        // getActionBar returns null when the window has no action bar, so show is called only when
        // one exists.
        if(actionBar!=null){
            actionBar.show();
        }
        // Only add the fragment once; it may already be restored by the fragment manager.
        if (getFragmentManager().findFragmentByTag("PasswordFragment") == null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // The tag must match the one looked up above, or a recreated activity would add a
            // second fragment.
            transaction.add(R.id.FragmentContainer, new ZWPasswordProtectSettingFragment(), "PasswordFragment");
            transaction.commit();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        DeviceUtils.pauseActivity(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        DeviceUtils.resumeActivity(this);
    }

}
