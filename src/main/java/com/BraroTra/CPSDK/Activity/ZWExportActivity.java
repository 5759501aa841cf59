/*
 * Runs the export flow. It owns an ExportController that is restored from saved state and written
 * back in onSaveInstanceState, and fragments reach it through getExportController. The
 * "ExportToCC" extra picks the first fragment. When "ShowExportType" is false, that fragment is at
 * once replaced by the view fragment on the back stack. A static holder points at the activity
 * only while it is resumed.
 */
package com.BraroTra.CPSDK.Activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.BraroTra.CPSDK.Fragment.ZWExportTypeFragment;
import com.BraroTra.CPSDK.Fragment.ZWExportViewFragment;
import com.BraroTra.CPSDK.Utilities.ActivityHolder;
import com.BraroTra.CPSDK.Utilities.ActivityHolderProvider;
import com.BraroTra.CPSDK.Utilities.ExportController;
import com.BraroTra.CPSDK.Utilities.ScreenUtils;
import com.BraroTra.CPSDK.res.IdRes;
import com.BraroTra.CPSDK.res.LayoutRes;

public class ZWExportActivity extends ZWScreenMatchingActivity implements ActivityHolderProvider {
    public static ActivityHolder holder = new ActivityHolder();

    private ExportController exportController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (this.getActionBar() != null) {
            this.getActionBar().hide();
        }

        setContentView(LayoutRes.fragmentwindow);
        ScreenUtils.onActivityCreated(this);

        // The controller is rebuilt on every creation, re-creation included, and gets the saved
        // bundle so it can restore what saveState wrote.
        exportController = new ExportController(this, savedInstanceState);

        if (savedInstanceState == null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();

            Fragment fragment;
            // On this path the controller is configured, attached and initialised before the view
            // fragment that uses it is created.
            if (getIntent().getExtras().getBoolean("ExportToCC")) {
                exportController.setOption(0, 2);
                exportController.attachActivity(this);
                exportController.init();
                fragment = new ZWExportViewFragment();
            } else {
                fragment = new ZWExportTypeFragment();
            }

            // Each fragment gets its own copy of all the intent extras as its arguments.
            Bundle bundle = new Bundle();
            bundle.putAll(getIntent().getExtras());
            fragment.setArguments(bundle);
            transaction.add(IdRes.FragmentContainer, fragment);
            transaction.commit();

            // For example, with ExportToCC false and ShowExportType false, the type fragment is
            // added and then replaced by the view fragment. The back-stack entry lets Back return
            // to the type chooser.
            if (!getIntent().getExtras().getBoolean("ShowExportType")) {
                FragmentTransaction transaction2 = getFragmentManager().beginTransaction();
                Fragment fragment2 = new ZWExportViewFragment();

                Bundle b = new Bundle();
                b.putAll(getIntent().getExtras());
                fragment2.setArguments(b);

                transaction2.replace(IdRes.FragmentContainer, fragment2);
                transaction2.addToBackStack(null);
                transaction2.commit();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        exportController.saveState(outState);
    }

    @Override
    public void onPause() {
        holder.setActivity(null);

        super.onPause();

        ScreenUtils.onActivityPaused(this);
    }

    @Override
    public void onResume() {
        ScreenUtils.onActivityResumed(this);

        super.onResume();

        holder.setActivity(this);
    }

    public ExportController getExportController() {
        return exportController;
    }

    @Override
    public ActivityHolder getActivityHolder() {
        return holder;
    }
}
