/*
 * Hosts an image-picking flow in a fragment container. It starts from a root fragment built with
 * the FileType passed as a serializable intent extra. The options menu offers only Cancel, which
 * returns RESULT_CANCELED, and Up steps back through the fragment back stack rather than leaving
 * the screen.
 */
package com.BraroTra.ZWCAD.Activity;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.BraroTra.ZWCAD.Fragment.ZWSelectImageRootFragment;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.ZWFileTypeManager;
import com.BraroTra.ZWCAD.Utilities.DeviceUtils;

public class ZWSelectImageActivity extends ZWScreenMatchingActivity {
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.selectfolderwindow);
        DeviceUtils.onActivityCreate(this);
        // The root fragment is added only on a fresh start, because after recreation the fragment
        // manager restores it and adding again would stack a second copy.
        if (bundle == null) {
            final FragmentTransaction beginTransaction = this.getFragmentManager().beginTransaction();
            beginTransaction.add(R.id.FragmentContainer, (android.app.Fragment)ZWSelectImageRootFragment.newInstance((ZWFileTypeManager.FileType) this.getIntent().getExtras().getSerializable("FileType")));
            beginTransaction.commit();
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
    
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        this.getMenuInflater().inflate(R.menu.selectfolderview, menu);
        // The select item of the shared folder menu is hidden, leaving only cancel.
        menu.findItem(R.id.menu_select).setVisible(false);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            default: {
                return super.onOptionsItemSelected(menuItem);
            }
            case R.id.menu_cancel: {
                this.setResult(RESULT_CANCELED);
                this.finish();
                return true;
            }
            // popBackStack is asynchronous and does nothing when the back stack is empty.
            case android.R.id.home: {
                this.getFragmentManager().popBackStack();
                return true;
            }
        }
    }
}
