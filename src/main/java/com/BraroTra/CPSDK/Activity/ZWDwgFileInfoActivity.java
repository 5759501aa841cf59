/*
 * Shows information for the file whose path arrives in the launching intent's "FilePath" extra,
 * using a fragment inside a window with a back button. The back button finishes the window with
 * RESULT_CANCELED, and touching outside the window also closes it.
 */
package com.BraroTra.CPSDK.Activity;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;

import com.BraroTra.CPSDK.Fragment.ZWCommonActionbar;
import com.BraroTra.CPSDK.Fragment.ZWDwgFileInfoFragment;
import com.BraroTra.CPSDK.Utilities.ScreenUtils;
import com.BraroTra.CPSDK.res.DrawableRes;
import com.BraroTra.CPSDK.res.IdRes;
import com.BraroTra.CPSDK.res.LayoutRes;
import com.BraroTra.CPSDK.res.StringRes;

public class ZWDwgFileInfoActivity extends ZWScreenMatchingActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getActionBar() != null) {
            getActionBar().hide();
        }

        setContentView(LayoutRes.fileinfowindow);
        ScreenUtils.onActivityCreated(this);

        ZWCommonActionbar actionbar = (ZWCommonActionbar) findViewById(IdRes.fileinfo_actionbar);
        actionbar.setTitle(StringRes.FileInfo);
        actionbar.setLeftBtnDrawable(getResources().getDrawable(DrawableRes.icon_common_back_dark));
        actionbar.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        // The fragment is added only on first creation, since after re-creation the fragment
        // manager restores it. The launching intent must carry extras containing the "FilePath"
        // string.
        if (savedInstanceState == null) {
            Bundle bundle = this.getIntent().getExtras();

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            ZWDwgFileInfoFragment fragment = ZWDwgFileInfoFragment.newInstance(bundle.getString("FilePath"));
            transaction.add(IdRes.FragmentContainer, fragment);
            transaction.commit();
        }

        // This matters when the base class has sized the window smaller than the screen, as it
        // does on tablets.
        setFinishOnTouchOutside(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        ScreenUtils.onActivityPaused(this);
    }

    @Override
    public void onResume() {
        ScreenUtils.onActivityResumed(this);
        super.onResume();
    }

}
