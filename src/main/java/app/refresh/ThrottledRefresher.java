package app.refresh;

import android.app.Activity;

import java.util.concurrent.ExecutorService;

import session.DataSource;
import session.Refreshable;

/**
 * Refreshes datastore contents no more than once every so often when an activity callback fires. Also the refresh happens asynchronously in a background thread.
 */
public class ThrottledRefresher<T extends Refreshable> {
    private final SystemClock clock;
    private final ExecutorService executor;
    protected final RefreshGate refreshGate;
    private final DataSource<T> source;
    private final ItemConsumer<T> listener;

    public ThrottledRefresher(DataSource<T> source, ExecutorService executor, ItemConsumer<T> listener) {
        this(source, new SystemClock(), executor, new RefreshGate(), listener);
    }

    /**
     * Every activity event reported by the registrar triggers a staleness check. The gate decides
     * whether any work is actually started.
     */
    public void bindLifecycle(LifecycleRegistrar stack) {
        stack.registerCallbacks(new LifecycleRegistrar.ActivityCallback() {
            @Override
            public void onActivityEvent(Activity act) {
                refreshIfStale();
            }
        });
    }

    /**
     * Ensures that datastore contents are up to date. Refreshes in a background thread if out of date, returns immediately without blocking caller.
     */
    public void refreshIfStale() {
        T item = source.getActive();
        long now = clock.now();

        // A null active item returns before the gate is consulted, so no refresh ticket is
        // reserved and nothing is left pending.
        if (item == null ||  !refreshGate.shouldRefresh(now))
            return;

        // The ticket reserved by shouldRefresh stays pending until refreshAll reaches
        // markRefreshed. If the loop throws first, pending stays true.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                refreshAll();
            }
        });
    }

    /**
     * Refreshes all info from backing store. Will block the caller.
     */
    protected void refreshAll()
    {
        // Visits every item in the map, not only the active one checked in refreshIfStale. Runs on
        // the executor thread.
        for (T item : this.source.getItemMap().values() )
        {
            this.listener.accept(item);
        }
        // The time is taken after all items are consumed, so lastRefresh marks the end of the
        // pass, not its start.
        refreshGate.markRefreshed(clock.now());
    }

    /**
     * Remembers when last refresh occurred and decides if the next one is needed yet.
     */
    protected static class RefreshGate {
        /**
         * Day boundaries are computed in UTC. This mutable Calendar is shared, and it is reached
         * only through synchronized shouldRefresh.
         */
        private final java.util.Calendar calendar = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        public long lastRefresh;
        public boolean pending;

        public RefreshGate() {}

        private boolean isSameDay(long t1, long t2) {
            calendar.setTimeInMillis(t1);
            int day1 = calendar.get(java.util.Calendar.DAY_OF_YEAR);
            int year1 = calendar.get(java.util.Calendar.YEAR);
            calendar.setTimeInMillis(t2);
            int day2 = calendar.get(java.util.Calendar.DAY_OF_YEAR);
            int year2 = calendar.get(java.util.Calendar.YEAR);
            return day1 == day2 && year1 == year2;
        }

        /**
         * Determines whether a refresh is needed. If not needed, returns immediately. If needed, immediately reserves a refresh ticket which so subsequent calls will return false until caller calls {@link #markRefreshed(long)}.
         */
        synchronized public boolean shouldRefresh(long time) {

            // 6*60*60*1000 = 21,600,000 ms, which is six hours, and the comparison is strict.
            // lastRefresh starts at 0, so the first call is outdated.
            boolean outdated = 6 * 60 * 60 * 1000L < (time - lastRefresh);

            boolean newDay = !isSameDay(time, lastRefresh);

            // && binds tighter than ||, so this reads pending || (!outdated && !newDay). For
            // example, after a refresh at 23:00 UTC, a call at 00:30 runs because the day changed.
            if (pending || !outdated && !newDay)
                return false;

            pending = true;

            // Return true if last refresh was more than 6 hours ago or a different day is now
            return true;

        }

        /**
         * Records the time a refresh occured. Also frees up a refresh ticket to be be used next time {@link #shouldRefresh} is called.
         */
        synchronized public void markRefreshed(long currentTime) {
            pending = false;
            lastRefresh = currentTime;
        }
    }

    /**
     * Takes the clock and gate as parameters so they can be substituted. The public constructor
     * supplies the defaults.
     */
    ThrottledRefresher(DataSource<T> source, SystemClock clock, ExecutorService executor, RefreshGate refreshGate, ItemConsumer<T> listener) {
        this.clock = clock;
        this.source = source;
        this.executor = executor;
        this.refreshGate = refreshGate;
        this.listener = listener;
    }
}
