/*
 * Forwards a tapped push notification into the app. It copies the title, URL and ID from the
 * launching intent's extras into a new bundle, then starts either the web activity or the
 * package's launch activity with that bundle. Which one it starts depends on whether this code
 * runs in the process named after the package. The paused flag, set in onPause, decides whether
 * handlePushIntent finishes the activity. Because handlePushIntent runs from onCreate, before any
 * onPause of this instance, the activity finishes right after forwarding. The lifecycle hooks also
 * report start, pause and resume to ElreVan_Api_Utility.
 */
package com.BraroTra.ZWCAD.Huawei;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ElreVan.Api.Activity.ZWBaseActivity;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;
import com.BraroTra.ZWCAD.Activity.ZWCPWebActivity;

import java.util.List;

public class HuaweiMessageActivity extends ZWBaseActivity {

	/**
	 * Set once onPause has run and read only at the end of handlePushIntent.
	 */
	private boolean paused = false;
	
	/**
	 * True when the running-process entry carrying this process's pid is named exactly after the
	 * package, that is, when the code runs in the app's default process rather than in a
	 * separately named one.
	 */
	private boolean isOwnProcessRunning (Context ctx) {   
	    ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);   
	    List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();   
	    String packageName = ctx.getPackageName();   
	    int myPid = android.os.Process.myPid();   
	    for (ActivityManager.RunningAppProcessInfo procInfo : procInfos) {   
	        if (procInfo.pid == myPid && packageName.equals(procInfo.processName)) {   
	               return true;   
	       }   
	    }   
	    return false;   
	}
	
	private void handlePushIntent(Intent intent) {
		if (null != intent) {
			String msgId = intent.getStringExtra("_push_msgid");
            String cmdType = intent.getStringExtra("_push_cmd_type");
            int notifyId = intent.getIntExtra("_push_notifyid",-1);
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
	            String activity_title = bundle.getString("ActivityTitle");
	            String activity_url = bundle.getString("ActivityUrl");
	            // Bundle.getInt yields 0 when the key is absent, so a missing ID is forwarded as
	            // 0.
	            int activity_id = bundle.getInt("ActivityID");
	            
	            Bundle pushBundle = new Bundle();
	            pushBundle.putString("ActivityTitle", activity_title);
	            pushBundle.putString("ActivityUrl", activity_url);
	            pushBundle.putInt("ActivityID", activity_id);
	            
	            // In the default process the web activity is opened directly, tagged with
	            // IntentTag 10 and given the bundle.
	            if (isOwnProcessRunning(this)) {
					Intent viewIntent = new Intent(this, ZWCPWebActivity.class);
					viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					viewIntent.putExtra("IntentTag", 10);
					viewIntent.putExtra("PushBundle", pushBundle);
					startActivity(viewIntent);
				} else {
					final String packageName = "com.BraroTra.ZWCAD";   
					Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);   
					// Otherwise the package's launcher activity is started. NEW_TASK with
					// RESET_TASK_IF_NEEDED brings an existing task back to its launch state, and
					// the bundle travels under the same PushBundle key.
					launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);   
					launchIntent.putExtra("PushBundle", pushBundle);
					startActivity(launchIntent);
				}
			}
		}
		
		if (!paused)
			finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ElreVan_Api_Utility.onAppStart(this);
		
		handlePushIntent(getIntent());
	}
	
	@Override
	public void onPause() {
		paused = true;
		super.onPause();
		ElreVan_Api_Utility.onPause(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		setVisible(true);
	}
	

	@Override
	public void onResume() {
		
		ElreVan_Api_Utility.onResume(this);
		super.onResume();
	}


}
