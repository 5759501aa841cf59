/*
 * Handles Mi Push callbacks for one receiver instance. Command and registration replies with
 * result code 0 are stored in the instance fields. The registration id is also passed to the
 * application when the context is a ZWApplication. After a successful registration the receiver
 * calls n_2 with the user's database id if someone is logged in, and always with "CP". A
 * notification click opens either the launch activity or ZWCPWebActivity, depending on whether the
 * app process is running. A notification that arrives while the app is in the foreground is posted
 * to the application's push handler.
 */
package com.BraroTra.ZWCAD.Utilities;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.BraroTra.ZWCAD.Activity.ZWCPWebActivity;
import com.BraroTra.ZWCAD.ZWApplication;
import com.BraroTra.ZWCAD.ZWBaseApplication;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.xiaomi.mipush.sdk.n_2;

import java.util.List;
import java.util.Map;

public class XiaoMiMessageReceiver extends PushMessageReceiver {
    private String mRegId;
    private String mMessage;
    private String mTopic;
    private String mAlias;
    private String mUserAccount;
    private long mResultCode = -1;
    private String mReason;
    private String mCommand;
    private String mStartTime;
    private String mEndTime;

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Missing or short argument lists give null instead of throwing. For example, a
        // one-element list leaves cmdArg2 null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            // Only result code 0 updates state. Any other code leaves every field as it was.
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                // The id reaches the application only when the callback's context is the
                // ZWApplication instance. Otherwise it is kept only in mRegId.
                if(context instanceof ZWApplication)
                {
                    ZWApplication app = (ZWApplication)context;
                    app.setRegId(cmdArg1);
                }
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0L) {
                // For accept-time, the first argument is the start time and the second is the end
                // time.
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
            }
        }
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        mMessage = message.getContent();
        // Only the first non-empty value among topic, alias and user account is recorded, in that
        // order. For example, a message with both a topic and an alias updates only mTopic.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount();
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        mMessage = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount();
        }

        // The extras are expected to carry ActivityTitle, ActivityUrl and ActivityID, and
        // ActivityID must parse as an int, or the click opens nothing.
        Map<String, String> extraInfo = message.getExtra();
        String activityTitle = extraInfo.get("ActivityTitle");
        String activityUrl = extraInfo.get("ActivityUrl");
        int activityID;
        try {
            activityID = Integer.parseInt(extraInfo.get("ActivityID"));
        } catch (NumberFormatException e) {
            return;
        }

        // The bundle reuses the extras' key names, so the receiving activity reads the same keys.
        Bundle bundle = new Bundle();
        bundle.putString("ActivityTitle", activityTitle);
        bundle.putString("ActivityUrl", activityUrl);
        bundle.putInt("ActivityID", activityID);

        // If the process is not running, the app starts through its launch intent. NEW_TASK is
        // required because the activity is started from a non-activity context.
        if (!isAppAlive(context)) {
            Intent startIntent = context.getPackageManager().getLaunchIntentForPackage("com.BraroTra.ZWCAD");
            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            startIntent.putExtra("PushBundle", bundle);
            context.startActivity(startIntent);
        }
        else {
            // When the process is running, the web activity opens directly, with IntentTag 10 and
            // the same PushBundle.
            Intent intent = new Intent(context, ZWCPWebActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("IntentTag", 10);
            intent.putExtra("PushBundle", bundle);
            context.startActivity(intent);
        }
    }

    /**
     * Returns true only if the running-process list holds an entry with this process id whose
     * process name equals the package name.
     */
    private boolean isAppAlive(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        String packageName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : procInfos) {
            if (info.pid == myPid && packageName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        mMessage = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount();
        }

        // Outside the foreground nothing is forwarded. In the foreground the whole MiPushMessage
        // goes to the handler as msg.obj, with what left at 0.
        boolean isForeground = ZWBaseApplication.isInForeground();
        if (isForeground) {
            Message msg = Message.obtain();
            msg.obj = message;
            Handler handler = ZWApplication.getPushHandler();
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);

        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                if(context instanceof ZWApplication)
                {
                    ZWApplication app = (ZWApplication)context;
                    app.setRegId(cmdArg1);
                }

                // The n_2.Z call is made only for a logged-in user, with that user's database id.
                if(ZWCPUserManager.getInstance().isLogined())
                    n_2.Z(context, ZWCPUserManager.getInstance().getDatebaseId(), null);

                // Made after every successful registration, whether or not anyone is logged in.
                n_2.d0(context, "CP", null);
            }
        }
    }
}
