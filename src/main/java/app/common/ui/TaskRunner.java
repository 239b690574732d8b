/*
 * Runs tasks on one shared, lazily created thread pool. execute rebuilds the pool when it is
 * missing or shut down, checking once without and once with the lock on the volatile field, so
 * concurrent first callers create only one pool; a null task is ignored.
 */
package app.common.ui;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public final class TaskRunner {
    public static ReentrantLock lock = new ReentrantLock();
    public static volatile ThreadPoolExecutor executor;
    public static float density;

    public static float getDensity() {
        return density;
    }

    public static void execute(Runnable task) {
        if (task == null) return;
        if (executor == null || executor.isShutdown()) {
            try {
                lock.lock();
                if (executor == null || executor.isShutdown()) {
                    // With zero core threads and an unbounded queue, ThreadPoolExecutor never
                    // starts more than one worker; idle workers end after 60 seconds.
                    executor = new ThreadPoolExecutor(0, 2, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
                }
            } finally {
                lock.unlock();
            }
        }
        executor.execute(task);
    }
}
