/*
 * A telemetry record that adds event id, type, time and content fields on top of its parent's JSON
 * object.
 */
package app.telemetry;

import org.json.JSONException;
import org.json.JSONObject;

import log.ErrorLogger;

public class EventRecord extends TelemetryRecord {

    public int eventType;
    public long eventTime;
    public String eventId;
    public String eventContent;

    @Override
    public JSONObject toJson() {
        // Returns null when the parent yields no object or when a put throws JSONException, which
        // is logged. A null content is written as an empty string so the key is always present.
        try {
            JSONObject o = super.toJson();
            if (o == null) {
                return null;
            }
            o.put("eventId", eventId);
            o.put("eventType", eventType);
            o.put("eventTime", eventTime);
            o.put("eventContent", eventContent == null ? "" : eventContent);
            return o;
        } catch (JSONException e) {
            ErrorLogger.logException(e);
        }
        return null;
    }

    @Override
    public String getTag() {
        return super.getTag();
    }
}
