// Stand-in for the closed Twitter Kit share settings (short name): the one global settings object a.
package z5;

import java.util.ArrayList;
import java.util.List;

public class e_2 {
    public static final e_2 a = new e_2();

    private boolean enabled;
    private final List<String> packages = new ArrayList<String>();

    /** Switches the package check on or off. */
    public void h(boolean enabled) {
        this.enabled = enabled;
    }

    /** The packages that may be handed a share. */
    public void l(List<String> packages) {
        this.packages.clear();
        this.packages.addAll(packages);
    }
}
