// Stand-in for the closed Mob ShareSDK one-key share dialog: collects the content; with no platform
// reachable there is no dialog to show.
package cn.sharesdk.onekeyshare;

import android.content.Context;

public class OnekeyShare {
    public void setNotification(int iconResId, String title) {
    }

    public void setText(String text) {
    }

    public void setImagePath(String path) {
    }

    public void setUrl(String url) {
    }

    public void setSilent(boolean silent) {
    }

    public void setPlatform(String platform) {
    }

    public void show(Context context) {
    }
}
