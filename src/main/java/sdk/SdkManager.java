package sdk;

import android.app.Application;

/**
 * Life of the third-party SDKs: init with the options once the privacy answer is known, prepare at
 * each session, then start, or reset in the browse-only mode.
 */
public class SdkManager {
    public static final SdkManager instance = new SdkManager();

    public enum State { NONE, INITIALIZED, PREPARED, STARTED }

    private Application application;
    private SdkConfig config;
    private State state = State.NONE;

    private SdkManager() {
    }

    public void init(Application application, SdkConfig config) {
        this.application = application;
        this.config = config;
        state = State.INITIALIZED;
    }

    public void prepare() {
        if (state != State.NONE && state != State.STARTED) {
            state = State.PREPARED;
        }
    }

    /**
     * Starts only when initialised and enabled.
     */
    public void start() {
        if (state != State.NONE && config != null && config.isEnabled()) {
            state = State.STARTED;
        }
    }

    public void reset() {
        if (state != State.NONE) {
            state = State.INITIALIZED;
        }
    }

    public Application getApplication() {
        return application;
    }
}
