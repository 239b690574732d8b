/*
 * Starts one background HandlerThread on first use and hands out its Looper, so SMB work posted
 * through Handlers runs on that one shared thread.
 */
package com.huawei.hidisk.samba.util;

import android.os.HandlerThread;
import android.os.Looper;

/**
 * 单例，持有一个独立后台线程的Looper，供samba操作使用
 *
 */
public class BackupLooper {
    public Looper looper;
    
    private BackupLooper() {
        HandlerThread workThread = new HandlerThread("Backup SMB SDK");
        workThread.start();
        // HandlerThread.getLooper blocks until the started thread has prepared its Looper.
        looper = workThread.getLooper();
    }
    
    public static BackupLooper getInstance(){
        return InstanceHolder.instance;
    }
    
    public Looper getLooper() {
        return looper;
    }
    
    private static class InstanceHolder{
        /**
         * The JVM initialises the holder class on the first getInstance call, so the instance is
         * created once, and only when needed, without an explicit lock.
         */
        public static BackupLooper instance = new BackupLooper();
    }
}
