/*
 * Top action bar of the drawing viewer: a back, save, zoom-all, fullscreen, rs, more and share
 * button plus a title. setListeners must run before any other public method, because it is what
 * finds the child views. After that, the bar shows or hides buttons according to the fast-view
 * flag and to the native side's reports on DWF files and unsaved changes. getButtonIndex maps a
 * clicked view to a small number for the caller's click handler.
 */
package com.ElreVan.Api.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ElreVan.Api.Jni.ZWDwgJni;
import com.ElreVan.Api.R;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;

public class ZWDwgActionView extends ConstraintLayout {
	private ZWComplexButton backButton;
	private ZWComplexButton saveButton;
	private View saveSpace;
	private TextView titleText;
	private ZWComplexButton zoomAllButton;
	private ZWComplexButton fullScreenButton;
	private ZWComplexButton rsButton;
	private ZWComplexButton moreButton;
	private ZWComplexButton shareButton;
	private boolean isFastView;

	public ZWDwgActionView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Fast view is on until setFastView says otherwise.
		isFastView = true;
		
		inflateLayout(context);
	}

	private void inflateLayout(Context context) {
		LayoutInflater.from(context).inflate(R.layout.dwgview_actionbar, this, true);
	}
	
	public void setActionsEnabled(boolean enabled) {
		// The save button is managed here only outside fast view and for non-DWF files; it appears
		// only when actions are enabled and the drawing has changes.
		if (!isFastView && !ZWDwgJni.isDwfFile()) {
			saveButton.setVisibility(enabled && ZWDwgJni.isModified() ? VISIBLE : INVISIBLE);
		}
		zoomAllButton.setEnabled(enabled);
		fullScreenButton.setEnabled(enabled);
		rsButton.setEnabled(enabled);
		shareButton.setEnabled(enabled);
		moreButton.setEnabled(enabled);
	}
	
	public void updateSaveVisibility(boolean enabled) {
		// Save and its spacer show when the caller asks or when the drawing has changes, and are
		// hidden only when both are false.
		saveButton.setVisibility(enabled || ZWDwgJni.isModified() ? VISIBLE : INVISIBLE);
		saveSpace.setVisibility(enabled || ZWDwgJni.isModified() ? VISIBLE : INVISIBLE);
	}

	/**
	 * Listeners sit on the group views returned by bind, so these are the views compared. Any
	 * other view gives 0.
	 */
	public int getButtonIndex(View v) {
		if (v == backButton) {
			return 1;
		} else if (v == saveButton) {
			return 2;
		} else if (v == zoomAllButton) {
			return 3;
		} else if (v == fullScreenButton) {
			return 4;
		} else if (v == rsButton) {
			return 5;
		} else if (v == moreButton) {
			return 6;
		} else if (v == shareButton) {
			return 7;
		} else {
			return 0;
		}
	}
	
	public void setListeners(OnClickListener listener) {
		backButton = ZWComplexButton.bind(this, R.id.backGroup, R.id.backButton, 0, listener);
		saveButton = ZWComplexButton.bind(this, R.id.saveGroup, R.id.saveButton, 0, listener);
		saveSpace = findViewById(R.id.saveSpace);
		titleText = (TextView) findViewById(R.id.titleText);
		zoomAllButton = ZWComplexButton.bind(this, R.id.zoomAllGroup, R.id.zoomAllButton, 0, listener);
		fullScreenButton = ZWComplexButton.bind(this, R.id.fullScreenGroup, R.id.fullScreenButton, 0, listener);
		rsButton = ZWComplexButton.bind(this, R.id.rsGroup, R.id.rsButton, 0, listener);
		moreButton = ZWComplexButton.bind(this, R.id.moreButtonGroup, R.id.moreButton, 0, listener);
		shareButton = ZWComplexButton.bind(this, R.id.shareButtonGroup, R.id.shareButton, 0, listener);

		// A listener makes the bar clickable, so touches on empty bar areas are consumed by it.
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}

	/**
	 * The bar must sit in a RelativeLayout, and titleBar must use RelativeLayout params, or the
	 * casts fail. The bar and left block both become 44 dp plus offsetY tall; at 3 px per dp with
	 * offsetY 24, that is 156 px.
	 */
	public void applyMargins(int offsetX, int offsetY, int wRight, int wFullscreen) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.getLayoutParams();
		lp.height = ElreVan_Api_Utility.dip2px(44) + offsetY;
		this.setLayoutParams(lp);

		RelativeLayout v = (RelativeLayout) this.findViewById(R.id.common_actionbar_left);
		ConstraintLayout.LayoutParams cp = (LayoutParams) v.getLayoutParams();
		cp.height = ElreVan_Api_Utility.dip2px(44) + offsetY;
		v.setLayoutParams(cp);

		ConstraintLayout titleBar = (ConstraintLayout) this.findViewById(R.id.titleBar);
		RelativeLayout.LayoutParams titleBarParams = (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
		titleBarParams.topMargin = offsetY;
		titleBarParams.leftMargin = offsetX;
		titleBarParams.rightMargin = wRight;
		titleBar.setLayoutParams(titleBarParams);
	}

	public void setFastView(boolean isFastView) {
		this.isFastView = isFastView;
		
		// Save and its spacer follow the modified state only outside fast view and for non-DWF
		// files; otherwise the save button is removed from layout.
		if (!ZWDwgJni.isDwfFile() && !isFastView) {
			saveButton.setVisibility(ZWDwgJni.isModified() ? VISIBLE : INVISIBLE);
			saveSpace.setVisibility(ZWDwgJni.isModified() ? VISIBLE : INVISIBLE);
		} else {
			saveButton.setVisibility(GONE);
		}
		// Zoom-all and fullscreen swap, so only one of them shows in each mode.
		zoomAllButton.setVisibility(isFastView ? GONE : VISIBLE);
		fullScreenButton.setVisibility(isFastView ? VISIBLE : GONE);
		shareButton.setVisibility(ZWDwgJni.isDwfFile() ? GONE : VISIBLE);
		moreButton.setVisibility(VISIBLE);
	}

	public void setTitle(String title) {
		titleText.setText(title);
	}
}
