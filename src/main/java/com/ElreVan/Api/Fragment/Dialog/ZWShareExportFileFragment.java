/*
 * Confirms that an export succeeded. When OK is tapped, it dismisses the dialog and passes the
 * stored file URL, together with the host activity, to the application context's shareFile.
 */
package com.ElreVan.Api.Fragment.Dialog;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.ElreVan.Api.R;
import com.ElreVan.Api.publicApi.ElreVan_Api_ApplicationContext;

public final class ZWShareExportFileFragment extends ZWBaseNormal1DialogFragment {
	public static ZWShareExportFileFragment newInstance(String fileUrl) {
		ZWShareExportFileFragment fragment = new ZWShareExportFileFragment();
		
		Bundle bundle=new Bundle();
		bundle.putString("FileUrl", fileUrl);
		fragment.setArguments(bundle);
		
		return fragment;
	}
	
	@Override
	protected View createContentView() {
		View v = super.createView();
		
		messageView.setText(R.string.ExportFileSuccessful);
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getDialog().dismiss();
				
				// The URL is read from the arguments at click time, so it is the value given to
				// newInstance.
				ElreVan_Api_ApplicationContext.getInstance().shareFile(getActivity(), getArguments().getString("FileUrl"), -1);
			}
		});
		
		return v;
	}
}
