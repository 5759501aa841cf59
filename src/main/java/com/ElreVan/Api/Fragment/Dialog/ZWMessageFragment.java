/*
 * Shows a message dialog whose content comes entirely from fragment arguments. The two factory
 * methods pack title, message, gravity, OK label, cancel flag and request code into a Bundle.
 * createContentView reads them back after the base class has built the views. The OK button always
 * dismisses the dialog, and when a target fragment is set it also reports RESULT_OK to that
 * fragment with getTargetRequestCode().
 */
package com.ElreVan.Api.Fragment.Dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;

import com.ElreVan.Api.R;

public final class ZWMessageFragment extends ZWBaseNormal1DialogFragment {
	/**
	 * Stores no Title or MessageGravity key, so createContentView leaves the title view as the
	 * base class set it and keeps the layout's message gravity.
	 */
	public static ZWMessageFragment newInstance(String message, int okStringId,
			boolean cancelButton, int requestCode) {
		ZWMessageFragment fragment = new ZWMessageFragment();

		Bundle bundle = new Bundle();
		bundle.putString("Message", message);
		bundle.putInt("OkStringId", okStringId);
		bundle.putBoolean("cancelBtn", cancelButton);
		bundle.putInt("RequestCode", requestCode);
		fragment.setArguments(bundle);

		return fragment;
	}
	public static ZWMessageFragment newInstanceWithTitle(String title,String message,int messageGravity, int okStringId,
			boolean cancelButton, int requestCode) {
		ZWMessageFragment fragment = new ZWMessageFragment();

		Bundle bundle = new Bundle();
		bundle.putString("Title",title);
		bundle.putString("Message", message);
		bundle.putInt("MessageGravity", messageGravity);
		bundle.putInt("OkStringId", okStringId);
		bundle.putBoolean("cancelBtn", cancelButton);
		bundle.putInt("RequestCode", requestCode);
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	protected View createContentView() {
		View v = super.createView();

		String title = getArguments().getString("Title",null);
		// An empty or missing title leaves the title view untouched; it is shown only when there
		// is text to put in it.
		if(title!=null&&!title.equalsIgnoreCase("")){
			titleView.setText(title);
			titleView.setVisibility(View.VISIBLE);
		}
		messageView.setText(getArguments().getString("Message"));
		// A missing key yields NO_GRAVITY, which is also the sentinel for keeping the layout's own
		// gravity.
		int gravity = getArguments().getInt("MessageGravity",Gravity.NO_GRAVITY);
		if(gravity!=Gravity.NO_GRAVITY){
			messageView.setGravity(gravity);
		}
		cancelButton.setVisibility(getArguments().getBoolean("cancelBtn") ? View.VISIBLE
				: View.GONE);
		
		int okStringId = getArguments().containsKey("OkStringId") ? getArguments()
				.getInt("OkStringId") : R.string.OK;
		// A caller passing 0 as the label id, which is not a valid resource id, also gets the
		// default OK text.
		if (okStringId == 0)
			okStringId = R.string.OK;
		okButton.setText(okStringId);

		// Which OK listener is installed is decided once, when the view is created, from the
		// target fragment present at that moment.
		if (getTargetFragment() != null) {
			okButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					getDialog().dismiss();
					getTargetFragment().onActivityResult(
							getTargetRequestCode(), Activity.RESULT_OK, null);
				}
			});
		} else {
			okButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					getDialog().dismiss();
				}
			});
		}

		return v;
	}
}
