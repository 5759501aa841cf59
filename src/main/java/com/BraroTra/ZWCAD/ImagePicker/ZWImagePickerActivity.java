/*
 * Hosts the image picker: hides the action bar, sets a fragment-container layout and adds
 * ZWImageGridFragment to it on first creation. A static ActivityTaskQueue, exposed through
 * getTaskQueue, holds this activity while it is resumed and is cleared on pause. ScreenUtils is
 * called on create, pause and resume.
 */
package com.BraroTra.ZWCAD.ImagePicker;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import app.error.ActivityTaskQueue;
import app.error.TaskQueueProvider;
import com.BraroTra.ZWCAD.Utilities.ScreenUtils;
import com.BraroTra.ZWCAD.R;

import org.jraf.android.util.activitylifecyclecallbackscompat.app.LifecycleDispatchFragmentActivity;

public class ZWImagePickerActivity extends LifecycleDispatchFragmentActivity implements TaskQueueProvider {
    /**
     * Static, so every instance of this activity shares one queue.
     */
    public static ActivityTaskQueue activityTracker = new ActivityTaskQueue();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (this.getActionBar() != null) {
            this.getActionBar().hide();
        }

        this.setContentView(R.layout.fragmentwindow);

        ScreenUtils.onActivityCreate(this);

        // After recreation, the fragment manager restores the grid fragment itself; adding it
        // again would put a second copy in the container.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = this.getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.FragmentContainer, new ZWImageGridFragment(), "ImageGridFragment");
            fragmentTransaction.commit();
        }
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        // Cleared before super.onPause so the static queue does not keep a reference to an
        // activity that is paused or later destroyed.
        ZWImagePickerActivity.this.activityTracker.setActivity(null); //clean reference
        super.onPause();
        ScreenUtils.onActivityPause(this);
    }

    @Override
    public void onResume() {
        ScreenUtils.onActivityResume(this);
        super.onResume();
        // Set only after super.onResume, so the queue receives the activity once it is resumed.
        ZWImagePickerActivity.this.activityTracker.setActivity(this); //save current activity reference
    }

    @Override
    public ActivityTaskQueue getTaskQueue() {
        return ZWImagePickerActivity.this.activityTracker;
    }

}
