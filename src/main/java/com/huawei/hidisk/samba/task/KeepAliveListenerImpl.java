package com.huawei.hidisk.samba.task;

import app.log.BackupLog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Watches one shared-folder host: every few seconds it opens a connection to the host's SMB port
 * and reports to the registered callback when the host goes away (-1) or comes back (2).
 */
public class KeepAliveListenerImpl {
    private static final String TAG = "KeepAliveListenerImpl";
    private static final int SMB_PORT = 445;
    private static final int CHECK_PERIOD_MS = 5000;
    private static final int CONNECT_TIMEOUT_MS = 3000;

    private Timer timer;
    private volatile boolean isHostUp = true;
    private String watchedHost;

    public synchronized void registerListener(final KeepAliveCallback callback, final String host) {
        unregisterListener();
        if (callback == null || host == null) {
            return;
        }
        if (!host.equals(watchedHost)) {
            watchedHost = host;
            isHostUp = true;
        }
        timer = new Timer("NasKeepAlive", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                boolean isReachable = isReachable(host);
                if (isReachable && !isHostUp) {
                    isHostUp = true;
                    callback.serverStatusCallback(2, host);
                } else if (!isReachable && isHostUp) {
                    isHostUp = false;
                    callback.serverStatusCallback(-1, host);
                } else {
                    BackupLog.logDebug(TAG, "host state unchanged");
                }
            }
        }, CHECK_PERIOD_MS, CHECK_PERIOD_MS);
    }

    public synchronized void unregisterListener() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Marks the host as down, so its next successful check is reported as a reconnect.
     */
    public void setHostDown() {
        isHostUp = false;
    }

    private static boolean isReachable(String host) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, SMB_PORT), CONNECT_TIMEOUT_MS);
            return true;
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
    }
}
