/*
 * Lays the window out edge to edge behind transparent system bars and tracks the system-bar and
 * cutout insets for subclasses. setupWindow hides the action bar, sets the window flags and
 * installs an insets listener on the root view. Each new insets value goes through
 * applyWindowInsets, which stores the top and bottom values and passes all four sides to the
 * applyInsetMargins hook; subclasses override that hook to pad their own layout. The user DPI is
 * reapplied on create, on stop and on each configuration change.
 */
package com.ElreVan.Api.Activity;

import android.app.ActionBar;
import android.content.res.Configuration;
import android.graphics.Insets;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.ElreVan.Api.R;
import com.ElreVan.Api.publicApi.ElreVan_Api_ApplicationContext;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;

import org.jraf.android.util.activitylifecyclecallbackscompat.app.LifecycleDispatchActivity;

public class ZWBaseActivity extends LifecycleDispatchActivity {

	protected WindowInsets lastInsets = null;
	/**
	 * Written only by applyWindowInsets, so both read as zero until the first insets arrive.
	 */
	private int topInset, bottomInset;

	public int getBottomInset() {
		return bottomInset;
	}

	public int getTopInset() {
		return topInset;
	}

	protected void setupWindow() {
		ActionBar bar = this.getActionBar();
		if(bar != null)
			bar.hide();
		Window window = this.getWindow();
		// Short-edges cutout mode exists from API 28 and lets content extend into a display
		// cutout.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			WindowManager.LayoutParams layoutParams = window.getAttributes();
			layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			window.setAttributes(layoutParams);
		}
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		window.setStatusBarColor(this.getResources().getColor(R.color.zw5_transparent));
		window.setNavigationBarColor(this.getResources().getColor(R.color.zw5_transparent));
		// A subclass returning false drops the light-bar flags; both branches keep the layout
		// fullscreen and stable so content draws under the bars.
		if(isLightSystemBars()) {
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
					View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR |
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		} else {
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		}
			

		// The insets are returned unconsumed, so child views still receive them after this
		// listener has run.
		window.getDecorView().findViewById(android.R.id.content).getRootView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener(){
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
            	ZWBaseActivity.this.applyWindowInsets(insets);
            	return insets;
            }
        });
	}

	protected boolean isLightSystemBars() {
		return true;
	}

	protected void applyInsetMargins(int insetLeft, int insetRight, int insetTop, int insetBottom) {
	}

	protected void applyWindowInsets(WindowInsets insets) {
		// Equal insets are skipped, so repeated dispatches of the same values do not re-run
		// applyInsetMargins.
		if(lastInsets != null && lastInsets.equals(insets))
			return;
		lastInsets = insets;
		int topInset;
		int bottomInset;
		int righInset;
		int leftInset;
		// API 30+ merges system bars with the display cutout, API 29 reads the system window
		// Insets object, and older releases use the four int getters.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			Insets correctInsets = insets.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout());
			leftInset = correctInsets.left;
			righInset = correctInsets.right;
			topInset = correctInsets.top;
			bottomInset = correctInsets.bottom;
		}
		else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				Insets correctInsets = insets.getSystemWindowInsets();
				leftInset = correctInsets.left;
				righInset = correctInsets.right;
				topInset = correctInsets.top;
				bottomInset = correctInsets.bottom;
			}
			else {
				leftInset = insets.getSystemWindowInsetLeft();
				righInset = insets.getSystemWindowInsetRight();
				topInset = insets.getSystemWindowInsetTop();
				bottomInset = insets.getSystemWindowInsetBottom();
			}
		}
		this.topInset = topInset;
		this.bottomInset = bottomInset;
		// An exception thrown by a subclass's margin code is printed rather than propagated out of
		// the insets listener.
		try {
			applyInsetMargins(leftInset, righInset, topInset, bottomInset);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		// DPI is restored first, then the viewer bridge is told about the new configuration.
		ElreVan_Api_Utility.setUserDpi(this);
		ElreVan_Api_ApplicationContext.getInstance().getDwgViewerBridge().onActivityConfigurationChanged(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ElreVan_Api_Utility.setUserDpi(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		ElreVan_Api_Utility.setUserDpi(this);
	}
}
