package r4;

/**
 * Base of the app-wide lifecycle notifiers (app.lifecycle3.FinishNotifier).
 */
public abstract class AppLifecycle {
}
