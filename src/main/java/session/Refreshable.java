package session;

/**
 * An item whose details are checked again from time to time against its server
 * (app.refresh.ThrottledRefresher).
 */
public interface Refreshable {
}
