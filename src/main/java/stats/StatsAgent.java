package stats;

/**
 * Start of the usage statistics. Before the privacy answer only the pre-initialisation may run,
 * which collects nothing; the channel decides whether the Google Play rules apply.
 */
public class StatsAgent {
    public static final StatsAgent instance = new StatsAgent();

    private StatsAgent() {
    }

    public void preInit() {
    }

    public void setGooglePlay(boolean googlePlay) {
    }
}
