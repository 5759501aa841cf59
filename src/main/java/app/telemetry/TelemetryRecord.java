package app.telemetry;

import org.json.JSONObject;

/**
 * Base of the telemetry records: each subclass adds its fields to the JSON object made here.
 */
public abstract class TelemetryRecord {

    public JSONObject toJson() {
        return new JSONObject();
    }

    /**
     * Name under which records of this kind are reported.
     */
    public String getTag() {
        return getClass().getSimpleName();
    }
}
