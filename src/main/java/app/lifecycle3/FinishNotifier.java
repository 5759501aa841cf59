/*
 * Broadcasts a finish signal by calling onFinish on every registered FinishListener, in list
 * order, on the caller's thread.
 */
package app.lifecycle3;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import r4.AppLifecycle;

public class FinishNotifier extends AppLifecycle {

    /**
     * A copy-on-write list lets the loop run over a snapshot even if listeners are added or
     * removed at the same time.
     */
    private static final List<FinishListener> listeners = new CopyOnWriteArrayList<>();

    public static void notifyFinish(){
        for (FinishListener listener : listeners){
            listener.onFinish();
        }
    }
}
