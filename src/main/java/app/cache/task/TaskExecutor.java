/*
 * Runs tasks on one shared pool, ignoring null tasks and logging the active thread count before
 * each submission.
 */
package app.cache.task;

import app.log.BackupLog;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {

    /**
     * With 8 busy core threads, the next 10 tasks wait in the queue, then up to 392 more threads
     * start; past that, execute throws RejectedExecutionException.
     */
    public static final ThreadPoolExecutor executor = new ThreadPoolExecutor(8, 400, 0L, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(10));
    
    public static void execute(Runnable task) {
        if (task == null) {
            return;
        }
        BackupLog.i("ThreadPoolsUtils", "ActiveCount = ", executor.getActiveCount());
        executor.execute(task);
    }
    
}
