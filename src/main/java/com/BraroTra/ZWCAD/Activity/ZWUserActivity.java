/*
 * An account screen that hosts one fragment tagged "UserFragment" and shows a progress overlay for
 * a shared task queue. The fragment comes from ZWSlidingMenuFragmentHelper unless the "IntentTag"
 * extra picks the registration or invite-friends fragment. The queue reaches the screen through
 * the callbacks: onReset shows the overlay with blank text, onMessage updates its text, and
 * onRefresh hides it. The activity attaches itself to the queue in onResume and detaches in
 * onPause. The overlay's visibility and text survive recreation through the saved bundle.
 */
package com.BraroTra.ZWCAD.Activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ElreVan.Api.Activity.ActivityDispatch;
import com.BraroTra.ZWCAD.Fragment.SlidingMenu.ZWSlidingMenuFragmentHelper;
import com.BraroTra.ZWCAD.Fragment.User.ZWInviteFriendsListFragment;
import com.BraroTra.ZWCAD.Fragment.User.ZWRegisterFragment;
import com.BraroTra.ZWCAD.R;
import app.error.ActivityTaskQueue;
import app.error.TaskQueueProvider;
import com.BraroTra.ZWCAD.Utilities.DeviceUtils;
import com.umeng.socialize.UMShareAPI;

public class ZWUserActivity extends ZWScreenMatchingActivity implements ActivityDispatch.Callbacks, TaskQueueProvider {
    /**
     * Static, so one queue is shared by every instance and outlives each of them; getTaskQueue
     * hands out this same object.
     */
    public static ActivityTaskQueue progressManager;
    private RelativeLayout progressView;
    private TextView progressText;
    private final String visibilityKey = "PdVisibility";
    private final String textKey = "PdText";
    
    @Override
    protected void onCreate(final Bundle bundle) {
        // Set before super.onCreate, so it is in place when the base class's creation code runs.
        this.setPreferredSize(340, 600);
        super.onCreate(bundle);
        this.setContentView(R.layout.userwindow);
        DeviceUtils.onActivityCreate(this);
        final ActionBar actionBar = this.getActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
        this.progressView = (RelativeLayout)this.findViewById(R.id.progressView);
        this.progressText = (TextView)this.findViewById(R.id.progressText);
        // Restores what onSaveInstanceState stored under the same keys, so a progress message
        // stays visible across recreation.
        if (bundle != null) {
            this.progressView.setVisibility(bundle.getInt("PdVisibility"));
            this.progressText.setText((CharSequence)bundle.getString("PdText"));
        }
        // The tag check stops a recreated activity from adding a second copy on top of the one the
        // fragment manager restored.
        if (this.getFragmentManager().findFragmentByTag("UserFragment") == null) {
            final FragmentTransaction beginTransaction = this.getFragmentManager().beginTransaction();
            Fragment fragment = ZWSlidingMenuFragmentHelper.getMenuFragment(1, this);
            final Bundle extras = this.getIntent().getExtras();
            if (extras != null) {
                // getInt returns 0 for a missing key, so a missing IntentTag, or any value other
                // than 1 or 2, keeps the helper's menu fragment; for example, 2 gives the
                // invite-friends list.
                if (extras.getInt("IntentTag") == 1) {
                    fragment = new ZWRegisterFragment();
                }
                else if (extras.getInt("IntentTag") == 2) {
                    fragment = new ZWInviteFriendsListFragment();
                }
            }
            beginTransaction.add(R.id.FragmentContainer, fragment, "UserFragment");
            beginTransaction.commit();
        }
    }
    
    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putInt("PdVisibility", this.progressView.getVisibility());
        bundle.putString("PdText", this.progressText.getText().toString());
    }
    
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to UMShareAPI so that login or share flows started through it
        // receive them.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onPause() {
        // The queue's activity reference is cleared before the base pause runs.
        ZWUserActivity.progressManager.setActivity((Activity) null);
        super.onPause();
        DeviceUtils.onActivityPause(this);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        DeviceUtils.onActivityResume(this);
        // The activity is reattached last, after the base resume and the device hook have run.
        ZWUserActivity.progressManager.setActivity(this);
    }
    
    @Override
    public void onReset() {
        // Text left from an earlier run is cleared.
        this.progressView.setVisibility(View.VISIBLE);
        this.progressText.setText("");
    }
    
    @Override
    public void onRefresh() {
        // INVISIBLE keeps the overlay's layout space.
        this.progressView.setVisibility(View.INVISIBLE);
    }
    
    @Override
    public void onMessage(final String s) {
        // Only the text changes; visibility stays as onReset or onRefresh left it.
        this.progressText.setText((CharSequence)s);
    }
    
    @Override
    public ActivityTaskQueue getTaskQueue() {
        return ZWUserActivity.progressManager;
    }
    
    static {
        // Created once when the class loads, before any instance exists, so onResume and onPause
        // never see a null queue.
        ZWUserActivity.progressManager = new ActivityTaskQueue();
    }
}
