/*
 * Shows a bind-email prompt whose confirm and cancel buttons each dismiss the dialog and then
 * notify a listener held in a static field. Because that field is static, a listener passed to
 * setListener serves whichever instance is shown next. The listener is cleared after the first
 * button press, so each registration fires at most once. The message can be set before or after
 * the content view exists: before, it is kept and read during view creation; after, the view is
 * updated directly.
 */
package com.BraroTra.ZWCAD.Fragment.Dialog;

import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;

import com.ElreVan.Api.Fragment.Dialog.ZWBaseNormal1DialogFragment;
import com.BraroTra.ZWCAD.R;

public class ZWBindDialogFragment extends ZWBaseNormal1DialogFragment
{
    public interface BindListener
    {
        public void onConfirm();
        public void onCancel();
    }
    
    /**
     * Shared by all instances; setListener must run before a button is pressed for the callback to
     * happen.
     */
    private static BindListener listener;
    
    protected String message;

    public static void setListener(BindListener pListener)
    {
        listener = pListener;
    }

    @Override
    protected View createContentView()
    {
        View view = super.inflateView(R.layout.dialog_normal1_remainder);

        // A null message falls back to the bind-email tip string.
        messageView.setText(message == null ? getResources().getString(R.string.BindEmailTip) : message);

        messageView.setGravity(Gravity.LEFT);
        messageView.setTextSize(16.0f);

        okButton.setText(R.string.StartBind);
        okButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View pView)
            {
                getDialog().dismiss();
                if(listener != null)
                {
                    listener.onConfirm();
                    listener = null;
                }
            }
        });

        cancelButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View pView)
            {
                getDialog().dismiss();
                if(listener != null)
                {
                    listener.onCancel();
                    listener = null;
                }
            }
        });
        
        return view;
    }
    
    public void setMessage(String pMessage)
    {
        message = pMessage;
        if(messageView != null)
        {
            messageView.setText(pMessage);
        }
    }
}
