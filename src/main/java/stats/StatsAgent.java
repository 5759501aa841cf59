package stats;

/**
 * Start state of the usage statistics. Before the privacy answer only the pre-initialisation may
 * run, which collects nothing; the channel decides whether the Google Play rules apply.
 */
public class StatsAgent {
    public static final StatsAgent instance = new StatsAgent();

    private boolean preInitialized = false;
    private boolean googlePlay = false;

    private StatsAgent() {
    }

    public void preInit() {
        preInitialized = true;
    }

    public void setGooglePlay(boolean googlePlay) {
        this.googlePlay = googlePlay;
    }
}
