package app.refresh;

/**
 * Injectable wrapper around {@link System#currentTimeMillis()}.
 */
public class SystemClock implements Clock {

    @Override
    public long now() {
        // Wall-clock time. Changing the device clock shifts the six-hour and same-day checks.
        return System.currentTimeMillis();
    }
}
