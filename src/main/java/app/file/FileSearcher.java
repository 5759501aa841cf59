/*
 * Searches a directory tree in parallel for files whose names contain a keyword, ignoring case,
 * and whose format is supported, and reports the matches once the whole tree is done. startSearch
 * submits the root. Each directory task lists its children and submits one task per subdirectory
 * or file, and every task ends in checkFinished. A pending count is raised before each submit and
 * lowered as each task ends, and its return to zero marks the end. A generation number, copied
 * into each task through a thread-local, keeps tasks left over from a stopped search from touching
 * a newer search's state.
 */
package app.file;

import android.content.Context;
import android.os.Build;

import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileTypeManager;
import com.BraroTra.ZWCAD.Client.ZWClient;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class FileSearcher {

    /**
     * Callbacks may arrive on a pool thread: onFinished is called by whichever task brings the
     * count to zero, and onError by the task or caller that met the problem, while onStart runs on
     * the thread that called startSearch.
     */
    public interface SearchListener {
        void onStart();
        void onFinished(ZWClient client, List<File> results, int storageType);
        void onError(String error);
    }

    private ZWClient client;
    private ThreadPoolExecutor executor;

    private SearchListener listener;
    private final Context context;
    private volatile boolean running = false;

    /**
     * Advanced by every startSearch. Each task carries the value of the search that submitted it,
     * and only tasks of the current search touch the shared counter and results.
     */
    private volatile int generation = 0;
    /**
     * Generation of the search the current thread works for; it is set on the startSearch caller,
     * and bindToSearch copies it into each submitted task.
     */
    private final ThreadLocal<Integer> taskGeneration = new ThreadLocal<>();

    /**
     * Counts tasks that are submitted but not yet finished. Every task of the current search
     * decrements it in finally through checkFinished, and the search ends at zero.
     */
    private final AtomicInteger pendingTasks = new AtomicInteger(0);
    private final List<File> results = Collections.synchronizedList(new ArrayList<>());

    private int storageType;
    private int poolSize;

    /**
     * Pairs the generation checks with changes to the pending count and with result additions, so
     * a task can't count or add for a search that has just been replaced.
     */
    private final Object lock = new Object();

    /**
     * The executor's own work queue, kept so it can be tested for emptiness and cleared on stop;
     * createExecutor replaces it together with the executor.
     */
    private LinkedBlockingQueue<Runnable> queue;

    public FileSearcher(Context context) {
        this.context = context;
        // One core thread per processor, with 8 as the fallback when the runtime reports none.
        this.poolSize = Runtime.getRuntime().availableProcessors();
        if (this.poolSize <= 0) {
            this.poolSize = 8;
        }
        createExecutor();
    }

    private boolean isCurrentTask() {
        Integer gen = taskGeneration.get();
        return gen != null && gen == generation;
    }

    /**
     * Reads the submitting thread's generation now and sets it on whatever thread later runs the
     * task, so each child inherits the search of the task that listed it.
     */
    private Runnable bindToSearch(Runnable task) {
        final Integer gen = taskGeneration.get();
        return () -> {
            taskGeneration.set(gen);
            task.run();
        };
    }

    /**
     * Called once for each ended task. Only a current-generation task lowers the count, and only
     * the one that reaches zero goes on. The finish steps are re-checked under the lock, where the
     * running test lets just one caller flip it. That caller hands the listener a copy of the
     * results, so a later startSearch that clears the shared list can't change what the listener
     * got.
     */
    private void checkFinished() {
        synchronized (lock) {
            if (!isCurrentTask() || pendingTasks.decrementAndGet() != 0)
                return;
        }

        if (queue.isEmpty()) {
            synchronized (lock) {
                if (isCurrentTask() && pendingTasks.get() == 0 && queue.isEmpty() && running) {
                    running = false;
                    executor.shutdown();
                    if (listener != null) {
                        ArrayList<File> finalResults = new ArrayList<>(results);
                        listener.onFinished(client, finalResults, storageType);
                    }
                }
            }
        }
    }

    private void createExecutor() {
        // With 4 processors this gives 4 core threads, up to 8 threads and 40 queued tasks. When
        // the queue is full and all 8 threads are busy, CallerRunsPolicy runs the task on the
        // submitting thread, which then walks that subtree itself.
        queue = new LinkedBlockingQueue<>(this.poolSize * 10);
        executor = new ThreadPoolExecutor(poolSize, poolSize * 2, 60L, TimeUnit.SECONDS, queue, Executors.defaultThreadFactory(), new ThreadPoolExecutor.CallerRunsPolicy());
    }

    private void searchDirectory(File dir, String keyword) {
        try {
            File[] files = dir.listFiles();

            if (files != null) {
                for (File file : files) {
                    // Stops listing once the search is stopped or superseded; the finally block
                    // still lowers the count.
                    if (!running || !isCurrentTask()) {
                        return;
                    }

                    if (file.isDirectory()) {
                        submitDirectory(file, keyword);
                    } else {
                        submitFile(file, keyword);
                    }
                }
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onError("搜索目录时出错: " + e.getMessage());
            }
        } finally {
            // Balances the increment made when this directory was submitted, also after an
            // exception.
            checkFinished();
        }
    }

    private void matchFile(File file, String keyword) {
        try {
            if (file.getName().toLowerCase().contains(keyword.toLowerCase())
                    && ElreVan_Api_FileTypeManager.isSupportFileFormat(file.getName())) {
                synchronized (lock) {
                    if (isCurrentTask()) {
                        results.add(file);
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            checkFinished();
        }
    }

    private void submitDirectory(File dir, String keyword) {
        if (!running) {
            return;
        }
        // Below API 30 and with storage type 4, the private directory reported by the file manager
        // singleton is skipped and never counted.
        if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) && storageType == 4 && ElreVan_Api_FileManager.shareInstance().privateDirectory().equals(dir.getPath())) {
            return;
        }

        synchronized (lock) {
            if (!running || !isCurrentTask()) {
                return;
            }
            // Counted before submitting: if the child could end before this increment, its
            // decrement could take the count to zero while work remains.
            pendingTasks.incrementAndGet();
        }
        try {
            executor.submit(bindToSearch(() -> searchDirectory(dir, keyword)));
        } catch (RejectedExecutionException e) {
            if (running && listener != null) {
                listener.onError("搜索任务被拒绝: " + e.getMessage());
            }
            // Undoes the increment for the task that never ran.
            checkFinished();
        }
    }

    private void submitFile(File file, String keyword) {
        if (!running) {
            return;
        }

        synchronized (lock) {
            if (!running || !isCurrentTask()) {
                return;
            }
            pendingTasks.incrementAndGet();
        }
        try {
            executor.submit(bindToSearch(() -> matchFile(file, keyword)));
        } catch (RejectedExecutionException e) {
            if (running && listener != null) {
                listener.onError("搜索任务被拒绝: " + e.getMessage());
            }
            checkFinished();
        }
    }

    public void setListener(SearchListener listener) {
        this.listener = listener;
    }

    /**
     * Call setListener first to receive onStart and the result; a second call while a search runs
     * only reports an error.
     */
    public void startSearch(String keyword, ZWClient client, File rootDir, int type) {
        if (running) {
            if (listener != null) listener.onError("正在进行搜索，请等待完成");
            return;
        }
        this.client = client;
        this.storageType = type;
        synchronized (lock) {
            // With a new generation, isCurrentTask is false for any task still running from an
            // earlier stopped search, so that task is ignored.
            generation++;
            taskGeneration.set(generation);
            this.running = true;
            this.results.clear();
            this.pendingTasks.set(0);
        }
        // A finished or stopped search has shut the executor down, so a fresh one is needed before
        // submitting.
        if (executor.isShutdown() || executor.isTerminated()) {
            createExecutor();
        }
        if (listener != null) listener.onStart();

        // The root is submitted like any subdirectory, taking the count from 0 to 1 on this
        // thread's generation.
        submitDirectory(rootDir, keyword);
    }

    /**
     * Stopping sends no onFinished, because checkFinished needs running to be true. Queued tasks
     * are dropped and running ones are interrupted, and a task already inside its loop returns at
     * the next running check.
     */
    public void stopSearch() {
        if (running) {
            running = false;
            queue.clear();
            executor.shutdownNow();
            pendingTasks.set(0);
        }
    }

}
