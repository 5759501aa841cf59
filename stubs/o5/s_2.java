// Stand-in for the closed Twitter Kit entry point (short name): started with the configuration, it does nothing.
package o5;

public class s_2 {
    /** Starts the kit. */
    public static void j(u_2 twitterConfig) {
    }
}
