/*
 * Callback taking one Refreshable item at a time, as ThrottledRefresher does.
 */
package app.refresh;

import session.Refreshable;

public interface ItemConsumer<T extends Refreshable> {

    public void accept(T object);

}
