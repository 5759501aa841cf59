/*
 * Inflates a toolbar with one OK button and wires its tap to ZWDwgJni.done; the fragment keeps no
 * other state.
 */
package com.BraroTra.ZWCAD.Fragment.ToolsBar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ElreVan.Api.Jni.ZWDwgJni;
import com.BraroTra.ZWCAD.R;
import com.ElreVan.Api.Fragment.ToolsBar.ZWToolsbarFragment;

public final class ZWDoneToolsbarFragment extends ZWToolsbarFragment {

	private View okButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The base class's onCreateView runs first, but its returned view is discarded in favour
		// of this layout.
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.donebarlayout, container, false);
		okButton = view.findViewById(R.id.BtnOk);
		okButton.setOnClickListener(new View.OnClickListener() {
			// Tapping OK ends the running native command and does nothing else here.
			public void onClick(View v) {
				ZWDwgJni.done();
			}
		});
		return view;
	}
}
