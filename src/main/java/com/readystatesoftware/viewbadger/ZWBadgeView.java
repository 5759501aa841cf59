/*
 * Shows a feature badge on a target view. It reads "New" while the feature manager marks the
 * feature new, "V" for a pro feature when the user is not premium, and is hidden otherwise. The
 * factories give each badge a fixed id, which tapBadgeView uses to find it. While attached to a
 * window, the badge observes two singletons and recomputes its visibility on their notifications.
 */
package com.readystatesoftware.viewbadger;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.BraroTra.ZWCAD.Utilities.ZWFeatureManager;
import com.BraroTra.ZWCAD.Utilities.ZWCPUserManager;
import com.BraroTra.ZWCAD.Utilities.ZWUser;

import java.util.Observable;
import java.util.Observer;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1) public class ZWBadgeView extends BadgeView implements Observer
{
	/**
	 * tapBadgeView finds a badge by this id under the tapped view's parent, so one parent can
	 * expose only one badge.
	 */
	private static final int sBadgeViewId = 99;
	
	private String mFeatureName;
	
	public static ZWBadgeView addBadgeView(Context context, View target, String fNameFeature)
	{
		ZWBadgeView bv = new ZWBadgeView(context, target);
		bv.setFeatureName(fNameFeature);
		bv.setId(ZWBadgeView.sBadgeViewId);
		
		bv.setTextSize(10.f);
		
		return bv;
	}
	
	public static ZWBadgeView addBadgeViewToButton(Context context, View parentView, int btnId, String fNameFeature)
	{
		View target = parentView.findViewById(btnId);
		ZWBadgeView bv = new ZWBadgeView(context, target);
		bv.setFeatureName(fNameFeature);
		bv.setId(ZWBadgeView.sBadgeViewId);
		
		bv.setTextSize(10.f);
		
		return bv;
	}
	
	/**
	 * Returns false when the view has no ViewGroup parent or no badge under it; otherwise returns
	 * tap(true).
	 */
	public static boolean tapBadgeView(View v)
	{
		if (v.getParent() instanceof ViewGroup)
		{
			ZWBadgeView bv = (ZWBadgeView)((ViewGroup)v.getParent()).findViewById(ZWBadgeView.sBadgeViewId);
			if (bv != null)
			{
				return bv.tap(true);
			}
		}
		
		return false;
	}
	
	private ZWBadgeView(Context context, View target)
	{
		super(context, target);
	}
	
	public void setFeatureName(String fName)
	{
		mFeatureName = fName;
		// Refreshing here shows the right state immediately after creation.
		this.refreshVisiable();
	}
	
	/**
	 * Always clears the new mark first. Without detailView it returns true. With it, it returns
	 * true only for a non-premium user on a pro feature, after scheduling the premium details 500
	 * ms later; otherwise it returns false.
	 */
	public boolean tap(boolean detailView)
	{
		ZWFeatureManager.shareInstance().removeNewFeature(mFeatureName);
				
		if (detailView)
		{
			if (!ZWUser.shareInstance().isPremiumUser() &&
				ZWFeatureManager.shareInstance().isProFeature(mFeatureName))
			{
				// 延時顯示付費訊息
				postDelayed(
						new Runnable()
						{
							@Override
							public void run()
					        {
								ZWUser.shareInstance().showPremiumVersionDetailFromActivity((Activity)ZWBadgeView.this.getContext(), false);
					        }
					    }, 500);
				
				return true;
			}
			
			return false;
		}
		
		return true;	
	}

	@Override
	public void update(Observable observable, Object data)
	{
		if (observable instanceof ZWFeatureManager)
		{
			// Only notifications whose data names this feature, ignoring case, refresh the badge.
			if (mFeatureName.equalsIgnoreCase((String)data))
				this.refreshVisiable();	
		}
		else if (observable instanceof ZWCPUserManager)
		{
			this.refreshVisiable();
		}
	}

	@Override
	protected void onAttachedToWindow() 
	{
		super.onAttachedToWindow();
		
		// Observers are added on attach and removed on detach, so the singletons hold the badge
		// only while it is in a window.
		ZWFeatureManager.shareInstance().addObserver(this);
		ZWUser.shareInstance().addObserver(this);
	}
	
	@Override
	protected void onDetachedFromWindow() 
	{
		super.onDetachedFromWindow();
		
		ZWFeatureManager.shareInstance().deleteObserver(this);
		ZWUser.shareInstance().deleteObserver(this);
	}
	
	
	private void refreshVisiable()
	{
		if (ZWFeatureManager.shareInstance().isNewFeature(mFeatureName))
		{
			this.setText("New");
			this.show();
		}
		else if ((!ZWUser.shareInstance().isPremiumUser()) &&
				 ZWFeatureManager.shareInstance().isProFeature(mFeatureName))
		{
			this.setText("V");
			this.show();
		}
		else{
			this.hide();
		}
	}
}
