package sdk;

/**
 * Options of the third-party SDKs, set in a chain when the application starts.
 */
public class SdkConfig {
    private boolean enabled = false;

    public SdkConfig setLogEnabled(boolean logEnabled) {
        return this;
    }

    public SdkConfig setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public SdkConfig setDebugMode(boolean debugMode) {
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
