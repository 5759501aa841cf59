package appcheck;

import java.util.ArrayList;
import java.util.List;

/**
 * Marks a sign-in through another app (QQ, WeChat) and the packages that sign-in may open. The
 * login screen enables it before the other app is opened and disables it when the sign-in ends.
 */
public enum ThirdPartyAppChecker {
    INSTANCE;

    private volatile boolean enabled = false;
    private volatile List<String> whitelist = new ArrayList<String>();

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setWhitelist(List<String> packages) {
        this.whitelist = new ArrayList<String>(packages);
    }
}
