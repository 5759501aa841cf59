/*
 * Hosts the draft-settings fragment in a 540x540 dp design window and remembers whether annotation
 * images were on when the screen opened. On finish it compares that remembered value with the
 * current preference; if they differ, it posts a runnable through the viewer activity's holder so
 * the viewer can update its annotation-image visibility. The static holder points at this activity
 * only between onResume and onPause, so other code can reach it only while it is in the
 * foreground.
 */
package com.BraroTra.CPSDK.Activity;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.BraroTra.CPSDK.Fragment.ZWCommonActionbar;
import com.BraroTra.CPSDK.Fragment.ZWDraftSettingFragment;
import com.BraroTra.CPSDK.Utilities.ActivityHolder;
import com.BraroTra.CPSDK.Utilities.ActivityHolderProvider;
import com.BraroTra.CPSDK.Utilities.ScreenUtils;
import com.BraroTra.CPSDK.res.IdRes;
import com.BraroTra.CPSDK.res.LayoutRes;
import com.BraroTra.CPSDK.res.StringRes;

public class ZWDraftSettingActivity extends ZWScreenMatchingActivity implements ActivityHolderProvider {
    public static ActivityHolder holder = new ActivityHolder();
    boolean annotationImageOn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This must run before super.onCreate, because the base class reads the design size there
        // to size the tablet window.
        setDesignSize(540, 540);
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.draftsettinglayout);
        ScreenUtils.onActivityCreated(this);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        ZWCommonActionbar actionbar = (ZWCommonActionbar) findViewById(IdRes.draftsetting_window_actionbar);
        actionbar.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // Looking the fragment up by tag stops a second copy being added when the activity is
        // re-created and the fragment manager has already restored the first.
        if (getFragmentManager().findFragmentByTag("DraftSettingFragment") == null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            ZWDraftSettingFragment fragment = new ZWDraftSettingFragment();
            transaction.add(IdRes.FragmentContainer, fragment, "DraftSettingFragment");
            transaction.commit();
        }

        // Saved state wins over the preference, so the baseline from the first launch survives
        // rotation. Otherwise a change made before re-creation would become the new baseline and
        // never reach the viewer. With no saved value, the preference is read with a default of
        // true.
        annotationImageOn = savedInstanceState != null && savedInstanceState.containsKey("annotationImageOn")
                ? savedInstanceState.getBoolean("annotationImageOn")
                : PreferenceManager.getDefaultSharedPreferences(this).getBoolean(this.getResources().getString(StringRes.ZWAnnotationImageKey), true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("annotationImageOn", annotationImageOn);
    }

    @Override
    public void setTitle(int resid) {
        ZWCommonActionbar actionbar = (ZWCommonActionbar) findViewById(IdRes.draftsetting_window_actionbar);
        actionbar.setTitle(resid);
    }

    @Override
    public void finish() {
        // The current preference is compared with the baseline. For example, a baseline of true
        // and a preference the user has since turned off gives false != true, so the viewer is
        // told to hide images.
        final boolean imageOn = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(this.getResources().getString(StringRes.ZWAnnotationImageKey), true);
        if(imageOn != annotationImageOn){
            // The runnable casts the holder's activity back to the viewer type and passes it the
            // new visibility.
            ZWDwgViewerActivity.holder.post(new Runnable() {
                @Override
                public void run() {
                    ZWDwgViewerActivity a = (ZWDwgViewerActivity) ZWDwgViewerActivity.holder.getActivity();
                    a.setAnnotationImageVisible(imageOn);
                }
            });
        }

        super.finish();
    }

    @Override
    public void onPause() {
        // The holder is cleared before super.onPause, so it never keeps pointing at this activity
        // while it is paused.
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

    @Override
    public ActivityHolder getActivityHolder() {
        return holder;
    }

}
