/*
 * Decides once, when the class loads, whether SMB is supported. It also runs long, blocking SMB
 * work on a shared pool of at most six threads. The pool is created on first use, and again
 * whenever it has been shut down, under a lock so concurrent callers end up sharing one pool.
 */
package com.huawei.hidisk.samba.util;

import com.huawei.hidisk.samba.core.SambaPaths;
import com.huawei.hidisk.samba.core.SambaSupportChecker;
import app.log.BackupLog;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class SambaUtil {
    private static final String TAG = "SambaUtil";
    private static final int THREAD_MAX_NUM = 6;
    public static volatile ThreadPoolExecutor executor;
    public static boolean supported = false;
    public static ReentrantLock lock;
    
    static {
        // Support needs the path from SambaPaths to exist and SambaSupportChecker.check to return
        // 0. A missing path, any other return value or any exception leaves it false.
        boolean init = true;
        try {
            if (!new File(SambaPaths.getPath()).exists() || SambaSupportChecker.check() != 0) {
                init = false;
            }
        } catch (Exception e) {
            BackupLog.error(TAG, "support check exception reason:"+e.getLocalizedMessage());
            init = false;
        }
        supported = init;
        lock = new ReentrantLock();
    }

    /**
     * 所有可能长时间阻塞的samba操作统一放在线程池中执行
     * @param runnable
     */
    public static void execute(Runnable runnable){
        if(runnable == null){
            return;
        }
        
        // This is double-checked creation. The unlocked test skips the lock in the common case,
        // and the re-test under the lock stops two threads that both saw no pool from each
        // creating one. Because executor is volatile, other threads see the finished pool.
        if(executor == null || executor.isShutdown()){
            try{
                lock.lock();
                if(executor == null || executor.isShutdown()){
                    // Core threads may time out, so idle workers end after 60 seconds and no thread is
                    // kept alive between bursts.
                    ThreadPoolExecutor pool = new ThreadPoolExecutor(THREAD_MAX_NUM, THREAD_MAX_NUM, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
                    pool.allowCoreThreadTimeOut(true);
                    executor = pool;
                }
            }finally {
                lock.unlock();
            }
        }
        // The queue is unbounded, so tasks beyond the six running ones wait instead of being
        // rejected.
        executor.execute(runnable);
    }
    
    /**
     * 检查当然是否支持smb连接
     * @return true：支持， false:不支持
     */
    public static boolean isSupported() {
        return supported;
    }
}
