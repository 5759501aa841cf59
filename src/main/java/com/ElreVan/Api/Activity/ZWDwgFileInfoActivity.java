/*
 * Dialog-style screen that shows file details for the path passed as the "FilePath" extra by
 * hosting ZWDwgFileInfoFragment. It closes at once when no drawing is open, and both the action
 * bar's left button and a touch outside the window end it.
 */
package com.ElreVan.Api.Activity;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.ElreVan.Api.Fragment.ZWCommonActionbarLeft;
import com.ElreVan.Api.Fragment.ZWDwgFileInfoFragment;
import com.ElreVan.Api.R;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;

public class ZWDwgFileInfoActivity extends ZWBaseActivity {
	@Override
	protected void applyInsetMargins(int left, int right, int top, int bottom) {
		// The insets are applied as margins on the file info layout.
		LinearLayout fileinfoLayout = (LinearLayout) findViewById(R.id.fileInfoLayout);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) fileinfoLayout.getLayoutParams();
		lp.topMargin = top;
		lp.leftMargin = left;
		lp.rightMargin = right;
		lp.bottomMargin = bottom;
		fileinfoLayout.setLayoutParams(lp);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fileinfowindow);
		setupWindow();
		ElreVan_Api_Utility.onAppStart(this);
		
		if (ZWDwgViewerActivity.currentFilePath == null) {
			this.finish();
			return;
		}
		
		ZWCommonActionbarLeft actionbar = (ZWCommonActionbarLeft) this.findViewById(R.id.fileinfo_actionbar);
		actionbar.setLeftBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// RESULT_CANCELED tells the caller nothing was chosen.
				ZWDwgFileInfoActivity.this.setResult(Activity.RESULT_CANCELED);
				ZWDwgFileInfoActivity.this.finish();
			}
		});
		
		// The fragment is added only on first creation; after recreation FragmentManager restores
		// it. The launching intent must carry extras.
		if (savedInstanceState == null) {
			Bundle extraData = this.getIntent().getExtras();
			FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
			ZWDwgFileInfoFragment fragment = ZWDwgFileInfoFragment.newInstance(extraData.getString("FilePath"));
			transaction.add(R.id.FragmentContainer, fragment);
			transaction.commit();
		}
		
		setFinishOnTouchOutside(true);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		ElreVan_Api_Utility.onPause(this);
	}
	
	@Override
	public void onResume() {
		ElreVan_Api_Utility.onResume(this);
		super.onResume();
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}
}
