/*
 * Asks the user to rate the app with three choices. Rate Now disables further prompts and jumps to
 * the app store, Not Now postpones the prompt, and No Thanks disables it. While the dialog's view
 * exists, the shared UI task queue of the main activity is paused. createView pauses it and
 * onDestroyView resumes it, so the two calls must stay paired. Each button posts its work through
 * the activity holder instead of running it directly inside the click callback.
 */
package com.BraroTra.ZWCAD.Fragment.Dialog;

import android.view.View;

import com.ElreVan.Api.Fragment.Dialog.ZWBaseNormal2DialogFragment;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Activity.ZWBaseMainActivity;
import com.BraroTra.ZWCAD.Utilities.ZWJumpToAppStoreManager;
import com.BraroTra.ZWCAD.ZWApplication;

public final class ZWRateMeFragment extends ZWBaseNormal2DialogFragment {
    @Override
    protected View createView() {
        // Paused before the view is built. The matching resume is in onDestroyView.
        ZWBaseMainActivity.uiTaskQueue.setPaused(true);

        // Captured once, so the posted runnables can still reach the application after the
        // fragment is detached and getActivity() would return null.
        final ZWApplication application = (ZWApplication) getActivity().getApplicationContext();

        View result = super.createView();

        titleView.setText(getString(R.string.RateNow));
        messageView.setText(R.string.RateMessage);
        neutralButton.setVisibility(View.VISIBLE);
        neutralButton.setText(R.string.RateNow);
        neutralButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ZWBaseMainActivity.activityHolder.post(new Runnable() {
                    @Override
                    public void run() {
                        getDialog().dismiss();
                        application.disableRatePrompt();
                        // The fragment may already be detached when the posted runnable runs. In
                        // that case the store jump is skipped, but the prompt has still been
                        // disabled on the line above.
                        if (getActivity() != null) {
                            ZWJumpToAppStoreManager.jumpToAppStore(getActivity());
                        }
                    }
                });
            }
        });

        okButton.setText(R.string.NotNow);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ZWBaseMainActivity.activityHolder.post(new Runnable() {
                    @Override
                    public void run() {
                        getDialog().dismiss();
                        // Postpones the prompt rather than disabling it, so it can appear again
                        // later.
                        application.delayRatePrompt();
                    }
                });
            }
        });

        cancelButton.setText(R.string.NoThanks);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ZWBaseMainActivity.activityHolder.post(new Runnable() {
                    @Override
                    public void run() {
                        getDialog().dismiss();
                        application.disableRatePrompt();
                    }
                });
            }
        });

        return result;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Resumes the queue paused in createView, after the base class has torn the view down.
        ZWBaseMainActivity.uiTaskQueue.setPaused(false);
    }
}
