package log;

import android.util.Log;

/**
 * Writes caught exceptions to the log.
 */
public class ErrorLogger {
    private static final String TAG = "ErrorLogger";

    public static void logException(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }
}
