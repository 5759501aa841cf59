package sdk;

/**
 * Options of the third-party SDKs, set in a chain when the application starts.
 */
public class SdkConfig {
    private boolean logEnabled = false;
    private boolean enabled = false;
    private boolean debugMode = false;

    public SdkConfig setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
        return this;
    }

    public SdkConfig setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public SdkConfig setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
