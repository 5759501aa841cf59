/*
 * Exposes static page-view and event logging entry points alongside the ones inherited from
 * EventTracker.
 */
package app.file;

import org.json.JSONObject;

import app.error.EventTracker;

public class AnalyticsBase extends EventTracker {
  public static void logPageView(String pageView) {}
  public static void logEvent(String event) {}
  public static void logEventWithParams(String event, JSONObject params) {}
}
