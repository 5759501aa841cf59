package session;

import java.util.Map;

/**
 * Holds the signed-in items by id, one of them active.
 */
public interface DataSource<T extends Refreshable> {
    /** The active item, or null. */
    T getActive();

    Map<Long, T> getItemMap();
}
