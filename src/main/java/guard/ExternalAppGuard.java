package guard;

import java.util.ArrayList;
import java.util.List;

/**
 * Marks the time the app hands the user to another app (Google sign-in, Alipay, WeChat Pay) and
 * which packages that hand-off may open. The payment and login screens switch it on before the
 * hand-off and off when the result is back.
 */
public enum ExternalAppGuard {
    INSTANCE;

    private volatile boolean active = false;
    private volatile List<String> allowedPackages = new ArrayList<String>();

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setAllowedPackages(List<String> packages) {
        this.allowedPackages = new ArrayList<String>(packages);
    }
}
