/*
 * A telemetry record that carries a result code with count and latency values, written into its
 * parent's JSON object.
 */
package app.telemetry;

import org.json.JSONException;
import org.json.JSONObject;

import log.ErrorLogger;

public class PerformanceRecord extends TelemetryRecord {

    public long perfCounts;
    public long perfLatencies;
    public int code;

    /**
     * Counts and latencies start at -1 unless the caller assigns them, while code keeps its
     * default of 0, so unset values still appear in the JSON.
     */
    public PerformanceRecord() {
        this.perfCounts = -1;
        this.perfLatencies = -1;
    }

    /**
     * Same result as the no-argument constructor.
     */
    public static PerformanceRecord create() {
        return new PerformanceRecord();
    }

    @Override
    public JSONObject toJson() {
        // Returns null if the parent gives no object, or after logging a JSONException thrown by
        // any put.
        try {
            JSONObject o = super.toJson();
            if (o == null) {
                return null;
            }
            o.put("code", code);
            o.put("perfCounts", perfCounts);
            o.put("perfLatencies", perfLatencies);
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
