/*
 * Wraps a bounded thread pool whose tasks run inside SafeRunnable, so an exception inside a task
 * is only logged. Each submitted Future is tracked in a set, guarded by a static lock, so
 * cancelAll can interrupt all tasks still tracked. When the queue is full, the rejection handler
 * logs and drops the task.
 */
package app.backup.file2;

import app.log.BackupLog;

import java.security.InvalidParameterException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Futures stay in the set until cancelAll clears them. Completed tasks are removed when a new task is submitted.
 */
public class ThreadExecutor {
    /**
     * Static, so every executor instance shares one lock even though each has its own set.
     */
    public static final Object lock = new Object();
    public final ThreadPoolExecutor executor;
    public Set<Future<?>> futures = Collections.synchronizedSet(new HashSet<Future<?>>(16));

    public ThreadExecutor(int numThreads, int maxThreads, int taskQueueLength) {
        // Keep-alive time 0 means threads above the core count end as soon as they go idle; once
        // the queue holds taskQueueLength tasks and maxThreads are busy, tasks are rejected.
        executor = new ThreadPoolExecutor(numThreads, maxThreads, 0,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(taskQueueLength),
                new LoggingRejectionHandler());
    }

    public void execute(Runnable r) {
        BackupLog.logInfo("ThreadExecutor", "Now ActiveCount = ", executor.getActiveCount());
        Future<?> f = executor.submit(new SafeRunnable(r));
        // The set is pruned and added to under the lock, so cancelAll never clears it halfway
        // through this loop.
        synchronized (lock) {
            Iterator<Future<?>> it = futures.iterator();
            while (it.hasNext()) {
                if (it.next().isDone()) {
                    it.remove();
                }
            }
            futures.add(f);
        }
    }

    public void cancelAll() {
        synchronized (lock) {
            for (Future<?> future : futures) {
                // Passing true interrupts tasks that are already running.
                future.cancel(true);
            }
            futures.clear();
        }
    }

    private static class SafeRunnable implements Runnable {
        public final Runnable task;

        public SafeRunnable(Runnable r) {
            task = r;
        }

        @Override
        public void run() {
            // Catches only Exception, so the Future never holds a task's exception; Errors still
            // propagate.
            try {
                task.run();
            } catch (InvalidParameterException e) {
                BackupLog.logError("ThreadExecutor", "Exception in thread");
            } catch (Exception e) {
                BackupLog.logError("ThreadExecutor", "Exception in thread");
            }
        }
    }

    private static class LoggingRejectionHandler implements RejectedExecutionHandler {
        public LoggingRejectionHandler() {
        }

        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
            BackupLog.logError("ThreadExecutor", "ERROR!!! task queue full, task discarded");
        }
    }
}
