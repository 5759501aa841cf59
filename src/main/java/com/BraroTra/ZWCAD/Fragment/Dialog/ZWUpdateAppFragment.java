/*
 * Shows an update notice with an OK button that starts the app update and an optional Cancel
 * button. newInstance stores the message, whether Cancel is shown, a default text and an alignment
 * code in the arguments, and createContentView reads them back. Like the rate dialog, it pauses
 * the main activity's UI task queue while its view exists and resumes it in onDestroyView.
 */
package com.BraroTra.ZWCAD.Fragment.Dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.ElreVan.Api.Fragment.Dialog.ZWBaseNormal1DialogFragment;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Activity.ZWBaseMainActivity;
import com.BraroTra.ZWCAD.ZWApplication;

public final class ZWUpdateAppFragment extends ZWBaseNormal1DialogFragment {
    public static ZWUpdateAppFragment newInstance(String message, boolean showCancelButton, String defaultTxt, int textStyle) {
        ZWUpdateAppFragment fragment = new ZWUpdateAppFragment();

        Bundle args = new Bundle();
        args.putString("message", message);
        args.putBoolean("ShowCancelButton", showCancelButton);
        args.putString("DefaultValue", defaultTxt);
        args.putInt("TextStyle", textStyle);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected View createContentView() {
        ZWBaseMainActivity.uiTaskQueue.setPaused(true);

        View view = super.createView();

        titleView.setVisibility(View.VISIBLE);
        titleView.setText(getString(R.string.Notice));
        messageView.setText(getArguments().getString("message"));

        // The alignment code maps 0 to left, 1 to center and 2 to right. A missing key defaults to
        // 1, giving center. Any other value matches no case, so the message view keeps its
        // existing gravity. For example, newInstance(msg, true, txt, 2) right-aligns the message.
        int textStyle = getArguments().getInt("TextStyle", 1);
        switch (textStyle) {
            case 0:
                messageView.setGravity(Gravity.LEFT);
                break;

            case 1:
                messageView.setGravity(Gravity.CENTER);
                break;

            case 2:
                messageView.setGravity(Gravity.RIGHT);
                break;
        }

        okButton.setText(R.string.OK);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ZWBaseMainActivity.activityHolder.post(new Runnable() {
                    @Override
                    public void run() {
                        getDialog().dismiss();

                        // The update runs against whichever activity the holder has when the
                        // runnable executes, not this fragment's activity. It is skipped when
                        // there is none.
                        if (ZWBaseMainActivity.activityHolder.getActivity() != null) {
                            ZWApplication.updateApp(ZWBaseMainActivity.activityHolder.getActivity());
                        }
                    }
                });
            }
        });

        cancelButton.setText(R.string.Cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ZWBaseMainActivity.activityHolder.post(new Runnable() {
                    @Override
                    public void run() {
                        getDialog().dismiss();
                    }
                });
            }
        });
        // getBoolean returns false for a missing key, so the button is hidden by default. GONE,
        // unlike INVISIBLE, also frees the button's space in the layout.
        if (getArguments().getBoolean("ShowCancelButton")) {
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            cancelButton.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Resumes the queue paused at the start of createContentView.
        ZWBaseMainActivity.uiTaskQueue.setPaused(false);
    }
}
