// Stand-in for the closed Mob SMSSDK: receives the outcome of an SMS request.
package cn.smssdk;

public class EventHandler {
    /**
     * event: SMSSDK.EVENT_*; result: SMSSDK.RESULT_COMPLETE or SMSSDK.RESULT_ERROR; data: the
     * error when it failed.
     */
    public void afterEvent(int event, int result, Object data) {
    }
}
