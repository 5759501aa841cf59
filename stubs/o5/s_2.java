// Stand-in for the closed Twitter Kit entry point (short name): keeps the configuration it is started with.
package o5;

public class s_2 {
    private static u_2 config;

    /** Starts the kit. */
    public static void j(u_2 twitterConfig) {
        config = twitterConfig;
    }
}
