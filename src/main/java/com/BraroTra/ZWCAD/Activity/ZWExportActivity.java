/*
 * Shows the export screen around an ExportController that this activity owns and exposes through
 * getExportController. The controller is rebuilt from the saved bundle on recreation and writes
 * its state back in onSaveInstanceState. The export view fragment is added only on first creation.
 */
package com.BraroTra.ZWCAD.Activity;

import android.app.FragmentTransaction;
import android.os.Bundle;

import com.BraroTra.ZWCAD.Fragment.ZWExportViewFragment;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.DeviceUtils;
import com.BraroTra.ZWCAD.Utilities.ExportController;

public class ZWExportActivity extends ZWScreenMatchingActivity {

    private ExportController exportController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selectfolderwindow);

        DeviceUtils.onActivityCreated(this);

        // Receives the saved bundle, null on first launch. This pairs with saveState below so the
        // controller's state survives recreation.
        exportController = new ExportController(this, savedInstanceState);

        // After recreation the fragment manager restores the fragment itself; adding it again
        // would duplicate it.
        if(savedInstanceState == null) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ZWExportViewFragment fragment = new ZWExportViewFragment();
            ft.add(R.id.FragmentContainer, fragment);
            ft.commit();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        exportController.saveState(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        DeviceUtils.onActivityPaused(this);
    }

    @Override
    public void onResume() {
        DeviceUtils.onActivityResumed(this);
        super.onResume();
    }

    public ExportController getExportController() {
        return exportController;
    }
}
