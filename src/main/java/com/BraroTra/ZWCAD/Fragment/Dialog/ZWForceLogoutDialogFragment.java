/*
 * Shows a centred, single-button notice that the user has been logged out, pausing the main
 * activity's UI task queue while the view exists. The static visible flag is true from view
 * creation until onDestroyView, so other code can see whether such a notice is already up. OK
 * dismisses the dialog, calls the listener once and then clears it; the cancel button is hidden.
 */
package com.BraroTra.ZWCAD.Fragment.Dialog;

import android.view.Gravity;
import android.view.View;

import com.ElreVan.Api.Fragment.Dialog.ZWBaseNormal1DialogFragment;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Activity.ZWBaseMainActivity;

public class ZWForceLogoutDialogFragment extends ZWBaseNormal1DialogFragment
{
    protected String message;

    private LogoutListener listener;

    /**
     * Static, so the flag reflects whichever instance is showing.
     */
    public static boolean visible;

    public interface LogoutListener
    {
        public void onConfirm();
    }

    @Override
    protected View createContentView()
    {
        // Paused here and resumed in onDestroyView.
        ZWBaseMainActivity.uiTaskQueue.setPaused(true);
        View view = super.inflateView(R.layout.dialog_normal1_remainder);

        // A null message falls back to the safety-logout string.
        messageView.setText(message == null ? getResources().getString(R.string.SafetyLogout) : message);

        messageView.setGravity(Gravity.CENTER);
        messageView.setTextSize(16.0f);

        okButton.setText(R.string.OK);
        okButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View pView)
            {
                getDialog().dismiss();
                if (listener != null)
                {
                    listener.onConfirm();
                    listener = null;
                }
            }
        });

        cancelButton.setVisibility(View.GONE);

        visible = true;

        return view;
    }

    public void setMessage(String pMessage)
    {
        message = pMessage;
        if (messageView != null)
        {
            messageView.setText(pMessage);
        }
    }

    public void setListener(LogoutListener pListener)
    {
        listener = pListener;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        visible = false;
        ZWBaseMainActivity.uiTaskQueue.setPaused(false);
    }
}
