package app.lifecycle3;

/**
 * Told by FinishNotifier.notifyFinish that the app is finishing.
 */
public interface FinishListener {
    void onFinish();
}
