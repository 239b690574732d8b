/*
 * Keeps one shared fixed-size thread pool for scan tasks: execute creates it on demand and release
 * shuts it down. Both methods guard the static executor field with the same static ReentrantLock.
 * After release, the next execute builds a fresh pool.
 */
package com.huawei.hidisk.samba.scan;

import app.log.BackupLog;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class ScanTaskPool {
    public static ReentrantLock lock = new ReentrantLock();
    public static volatile ThreadPoolExecutor executor = null;
    
    public static void release() {
        lock.lock();
        try {
            // The lock is reentrant, so the helper can lock it again while this thread already
            // holds it.
            release(executor, lock);
            executor = null;
        } finally {
            lock.unlock();
        }
    }
    
    public static void execute(Runnable r) {
        if (r == null) {
            return;
        }

        // The field is checked and the task submitted while holding the lock, so release cannot
        // clear or shut down the pool in between.
        lock.lock();
        try {
            if (executor == null || executor.isShutdown()) {
                // Ten core and ten maximum threads with an unbounded queue: at most ten tasks run
                // at once and the rest wait. The 60 second keep-alive only affects threads above
                // the core size.
                executor = new ThreadPoolExecutor(10, 10, 60L,
                        TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
            }

            executor.execute(r);
        } finally {
            lock.unlock();
        }
    }
    
    public static void release(ThreadPoolExecutor threadPoolExecutor, ReentrantLock reentrantLock) {
        if ( threadPoolExecutor == null || threadPoolExecutor.isShutdown()) {
            return;
        }

        reentrantLock.lock();
        try {
            if ((!threadPoolExecutor.isShutdown())) {
                // shutdownNow interrupts running tasks and drops queued ones.
                threadPoolExecutor.shutdownNow();
            }
        } catch (RuntimeException exception) {
            BackupLog.error("ScanTaskPool", "releaseThread RuntimeException：" + exception.getLocalizedMessage());
        } catch (Exception exception) {
            BackupLog.error("ScanTaskPool", "releaseThread error" + exception.getLocalizedMessage());
        } finally {
            reentrantLock.unlock();
        }
    }

}
