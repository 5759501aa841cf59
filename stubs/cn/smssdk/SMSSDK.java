// Stand-in for the closed Mob SMSSDK: no SMS service is reachable, so every request ends, on a
// background thread, with RESULT_ERROR for the registered handlers.
package cn.smssdk;

import java.util.ArrayList;
import java.util.List;

public class SMSSDK {
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;

    /** May stop a code from being sent. */
    public interface OnSendMessageHandler {
        boolean onSendMessage(String country, String phone);
    }

    private static final List<EventHandler> handlers = new ArrayList<EventHandler>();

    public static synchronized void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static synchronized void unregisterAllEventHandler() {
        handlers.clear();
    }

    public static void getVerificationCode(String country, String phone, String templateId,
                                           OnSendMessageHandler listener) {
        // Every argument is ignored, including the listener, and no code is sent. The real SMSSDK
        // sends one and can report RESULT_COMPLETE to registered handlers.
        fail(EVENT_GET_VERIFICATION_CODE);
    }

    public static void submitVerificationCode(String country, String phone, String code) {
        fail(EVENT_SUBMIT_VERIFICATION_CODE);
    }

    private static void fail(final int event) {
        final List<EventHandler> targets;
        synchronized (SMSSDK.class) {
            targets = new ArrayList<EventHandler>(handlers);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (EventHandler handler : targets) {
                    handler.afterEvent(event, RESULT_ERROR, new Throwable("SMS service not available"));
                }
            }
        }).start();
    }
}
