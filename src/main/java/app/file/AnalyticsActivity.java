/*
 * Adds analytics session tracking to the application context's pause and resume hooks. Each hook
 * runs the parent handler first, then forwards the same context to MobclickAgent.
 */
package app.file;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class AnalyticsActivity extends CadApplicationContext {

  @Override
  public void onPause(Context context) {
    super.onPause(context);
    MobclickAgent.onPause(context);
  }
  
  @Override
  public void onResume(Context context) {
    super.onResume(context);
    MobclickAgent.onResume(context);
  }

}
