/*
 * Block editor toolbar with add, cancel and OK buttons. Each click goes to a native drawing call:
 * OK exits drag mode, cancel undoes the last command, and add inserts a block reference. The
 * fragment is itself the listener for all three buttons.
 */
package com.BraroTra.ZWCAD.Fragment.ToolsBar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.BraroTra.ZWCAD.Jni.ZWDwgJni;
import com.BraroTra.ZWCAD.R;

public class ZWBlockEditorToolsbarFragment extends ZWToolsbarFragment implements View.OnClickListener {
	public static final int sContainerId = R.id.blockEditorToolsbarContainer;
	public static final String sTag = "BlockEditorToolsbar";
	@Override
	public View onCreateView(LayoutInflater infalter, ViewGroup container, Bundle savedInstanceState) {
		// The superclass result is not used; the editorbarlayout view is returned instead.
		super.onCreateView(infalter, container, savedInstanceState);
	    View result = infalter.inflate(R.layout.editorbarlayout, container, false);
		result.findViewById(R.id.BtnAdd).setOnClickListener(this);
		result.findViewById(R.id.BtnCancel).setOnClickListener(this);
		result.findViewById(R.id.BtnOk).setOnClickListener(this);
		return result;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.BtnOk: ZWDwgJni.exitDragMode(); break;
		case R.id.BtnCancel: ZWDwgJni.cmdUndo(); break;
		case R.id.BtnAdd: ZWDwgJni.addBlockRef(); break;
		}
	}
}
