/*
 * Two static event methods; both return immediately, ignoring their arguments.
 */
package app.error;

import org.json.JSONObject;

public class EventTracker {

    public static void logEvent(String eventType) {
    }

    public static void logEventWithParams(String eventType, JSONObject params) {
    }
}
