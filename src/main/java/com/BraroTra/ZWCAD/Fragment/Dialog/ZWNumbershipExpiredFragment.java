/*
 * Tells the user that their membership has expired and offers to open the purchase page. The
 * shared uiTaskQueue is paused when the content view is built and resumed in onDestroyView, so
 * queued UI work waits while the dialog exists. Both buttons post their work through
 * activityHolder, and OK opens the purchase page only if an activity is still held.
 */
package com.BraroTra.ZWCAD.Fragment.Dialog;

import android.view.View;

import com.ElreVan.Api.Fragment.Dialog.ZWBaseNormal1DialogFragment;
import com.BraroTra.ZWCAD.Activity.ZWBaseMainActivity;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.ZWCPUserManager;

public final class ZWNumbershipExpiredFragment extends ZWBaseNormal1DialogFragment
{

	@Override
	protected View createContentView()
	{
		// Paired with setPaused(false) in onDestroyView; if either call is removed, the queue
		// stays paused or is never paused.
		ZWBaseMainActivity.uiTaskQueue.setPaused(true);
		View v = super.createView();
		titleView.setText(getString(R.string.sign_info));
		messageView.setText(R.string.network_numbership_expired);
		okButton.setText(R.string.sign_btn);
		okButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ZWBaseMainActivity.activityHolder.post(new Runnable()
				{
					@Override
					public void run()
					{
						getDialog().dismiss();
						// The held activity can be gone by the time the runnable runs, so the
						// purchase page opens only when one is present.
						if (ZWBaseMainActivity.activityHolder.getActivity() != null)
						{
							ZWCPUserManager.getInstance().openPurchasePage(ZWBaseMainActivity.activityHolder.getActivity());
						}
					}
				});
			}
		});

		cancelButton.setText(R.string.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ZWBaseMainActivity.activityHolder.post(new Runnable()
				{
					@Override
					public void run()
					{
						getDialog().dismiss();
					}
				});
			}
		});

		return v;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		ZWBaseMainActivity.uiTaskQueue.setPaused(false);
	}
}
