package app.file;

/**
 * Callers still build their message strings before calling.
 */
public class Logger {
    // No-op: log output is disabled.
    public static void log(String tag, String value) {
    }
}
