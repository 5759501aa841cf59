package monitor;

/**
 * Told whether a query of another app's content provider is running: a drawing handed over by
 * another app is named by asking its provider, which may take a while.
 */
public enum ContentQueryMonitor {
    INSTANCE;

    public void setQuerying(boolean querying) {
    }
}
