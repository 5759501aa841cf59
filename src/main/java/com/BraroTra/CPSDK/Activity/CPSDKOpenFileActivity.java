/*
 * Handles a VIEW intent by pushing the "FilePath" extra onto the application's file stack with
 * index 0 and then starting ZWDwgViewerActivity. Any other action finishes the activity at once.
 * ScreenUtils is told about create, pause and resume.
 */
package com.BraroTra.CPSDK.Activity;

import android.content.Intent;
import android.os.Bundle;

import com.BraroTra.CPSDK.CPSDKApplication;
import com.BraroTra.CPSDK.Utilities.ScreenUtils;

import org.jraf.android.util.activitylifecyclecallbackscompat.app.LifecycleDispatchActivity;

public final class CPSDKOpenFileActivity extends LifecycleDispatchActivity {
	private boolean paused = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScreenUtils.onActivityCreated(this);
		if (Intent.ACTION_VIEW.equals(getIntent().getAction())){
			openFile();
		} else {
			finish();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		setVisible(true);
	}

	@Override
	public void onPause() {
		paused = true;
		super.onPause();
		ScreenUtils.onActivityPaused(this);
	}

	@Override
	public void onResume() {
		ScreenUtils.onActivityResumed(this);
		super.onResume();
	}

	private void openFile(){
		// finish() runs first, so the activity still closes when the extras or the path are
		// missing and the method returns early.
		finish();
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) return;
		String filePath = bundle.getString("FilePath");
		if (filePath == null) return;
		CPSDKApplication app = (CPSDKApplication)getApplicationContext();
		app.pushFile(filePath, 0);
		Intent intent = new Intent(this, ZWDwgViewerActivity.class);
		startActivity(intent);
	}
}
