/*
 * Receives push data messages and turns each non-empty one into a bundle of title, URL and integer
 * ID, then opens the app with it. When running in the process named after the package it starts
 * the web activity with IntentTag 10, and otherwise the package's launch activity. Both intents
 * carry NEW_TASK because the start comes from the application context rather than from an
 * activity. Token updates are accepted and ignored.
 */
package com.BraroTra.ZWCAD.Huawei;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.BraroTra.ZWCAD.Activity.ZWCPWebActivity;
import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

import java.util.List;
import java.util.Map;

public class HuaweiMessageService extends HmsMessageService{
	
	/**
	 * True only when the process entry with this service's pid is named exactly after the package.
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

	@Override
    public void onNewToken(String s) {
    }  
    
    @Override
    public void onMessageReceived(RemoteMessage message) {
    	Context ctx = getApplicationContext();
    	Map<String, String> msg = message.getDataOfMap();
    	// A null or empty data map starts nothing; missing title or URL keys still pass through as
    	// null values in the bundle.
    	if (msg != null && msg.size() != 0) {
    		String activity_title = msg.get("ActivityTitle");
            String activity_url = msg.get("ActivityUrl");
            // A message whose "ActivityID" is missing or not a decimal integer starts
            // nothing.
            int activity_id;
            try {
            	activity_id = Integer.parseInt(msg.get("ActivityID"));
            } catch (NumberFormatException e) {
            	return;
            }
            
            Bundle pushBundle = new Bundle();
            pushBundle.putString("ActivityTitle", activity_title);
            pushBundle.putString("ActivityUrl", activity_url);
            pushBundle.putInt("ActivityID", activity_id);
            
            // Example: the map {ActivityTitle: T, ActivityUrl: U, ActivityID: 7} yields a bundle
            // holding T, U and 7, delivered under the PushBundle extra on either path.
            if (isOwnProcessRunning(ctx)) {
				Intent viewIntent = new Intent(ctx, ZWCPWebActivity.class);
				viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				viewIntent.putExtra("IntentTag", 10);
				viewIntent.putExtra("PushBundle", pushBundle);
				ctx.startActivity(viewIntent);
			} else {
				final String packageName = "com.BraroTra.ZWCAD";   
				Intent launchIntent = ctx.getPackageManager().getLaunchIntentForPackage(packageName);   
				launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);   
				launchIntent.putExtra("PushBundle", pushBundle);
				ctx.startActivity(launchIntent);
			}
    	}
    }

}
