package session;

/**
 * A signed-in account of a service, by its id.
 */
public class Session implements Refreshable {
    private final long id;

    public Session(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
