/*
 * Tracks whether a NAS host is reachable and tells local receivers through LocalBroadcastManager
 * intents, at most once per change of state. registerKeepAliveCallback attaches a
 * HostStatusCallback for a host to a shared KeepAliveListenerImpl. That callback's message types
 * drive onNasConnected and onNasDisconnected. Both methods always update nasConnected, but they
 * broadcast only after setNasStatusReceiver has supplied a broadcaster, and the two canSend flags
 * stop repeats. clearKeepAliveCallback unregisters the callback and resets every flag to its
 * starting value.
 */
package app.backup.media.load;

import android.content.Intent;

import app.log.BackupLog;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.hidisk.samba.task.KeepAliveCallback;
import com.huawei.hidisk.samba.task.KeepAliveListenerImpl;

import java.util.concurrent.atomic.AtomicBoolean;

public class NasMonitor {

    private static final String TAG = "NasMonitor";

    public static final String ACTION_NAS_CONNECT = "com.huawei.android.common.uilogic.NasMonitor.CONNECT";

    public static final String ACTION_NAS_DISCONNECT = "com.huawei.android.common.uilogic.NasMonitor.DISCONNECT";

    public static LocalBroadcastManager nasStatusReceiver = null;

    /**
     * 作为一个共享变量来控制状态显示的逻辑, 只有这个状态改变的时候才上报.
     */
    public static AtomicBoolean nasConnected = new AtomicBoolean(true);

    /**
     * 这个两个值只是为了让接收者少接收
     */
    public static volatile boolean canSendConnect = true;

    /**
     * 这个变量，命名和作用不太匹配。
     */
    public static volatile boolean canSendDisconnect = true;

    /**
     * Type 2 (logged as a reconnect) reports connected, type -1 (logged as an unknown host)
     * reports disconnected, and any other type is ignored.
     */
    public static class HostStatusCallback implements KeepAliveCallback {
        @Override
        public void serverStatusCallback(int msgType, String msg) {
            switch (msgType) {
                case 2:
                    BackupLog.logInfo(TAG, "HOST_RECONNECT_ONLINE.");
                    onHostReconnected();
                    break;
                case -1:
                    BackupLog.logInfo(TAG, "UNKNOWN_HOST_EXCEPTION.");
                    onNasDisconnected();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Host came back online: treat as connected.
     */
    public static void onHostReconnected() {
        onNasConnected();
    }

    public static void onNasConnected() {
        // 1.这样做，在断开和连接的间隔内，只会触发一次广播。
        nasConnected.compareAndSet(false, true); // 改变状态
        if (nasStatusReceiver == null) {
            return;
        }

        // 2.在断开和连接的间隔内，只会触发一次广播。
        if (canSendDisconnect) {
            BackupLog.logInfo(TAG, "Status: NAS Connected. Will send ACTION_NAS_CONNECT, only one time.");
            // 3.广播结果
            Intent intent = new Intent(ACTION_NAS_CONNECT);
            nasStatusReceiver.sendBroadcast(intent);
            canSendDisconnect = false;
            canSendConnect = true;
        }
    }

    public static void onNasDisconnected() {
        // Unlike the connect path, a broadcast disconnect also marks the host down on the
        // listener, creating the listener first if none exists. Without a broadcaster, this step
        // is skipped as well.
        nasConnected.compareAndSet(true, false);
        if (nasStatusReceiver == null) {
            return;
        }

        if (canSendConnect) {
            BackupLog.logInfo(TAG, "Status: NAS Disconnected. Will send ACTION_NAS_DISCONNECT, only one time.");
            Intent intent = new Intent(ACTION_NAS_DISCONNECT);
            nasStatusReceiver.sendBroadcast(intent);
            canSendConnect = false;
            canSendDisconnect = true;

            keepAliveListener = keepAliveListener == null ? new KeepAliveListenerImpl()
                                                          : keepAliveListener;

            keepAliveListener.setHostDown();
        }

    }

    public static HostStatusCallback keepAliveCallback = null;

    /**
     * Synchronized like register and clear, so it reads keepAliveCallback under the same lock.
     */
    public synchronized static boolean isKeepAliveRegistered() {
        return (keepAliveCallback != null);
    }

    /**
     * Replace any registered keep-alive callback with a new one for the given host.
     */
    public synchronized static void registerKeepAliveCallback(String host) {
        // The listener is created once and reused. Any existing callback is unregistered before
        // the new one is registered.
        keepAliveListener = keepAliveListener == null ? new KeepAliveListenerImpl()
                                                      : keepAliveListener;
        if (keepAliveCallback != null) {
            keepAliveListener.unregisterListener();
            keepAliveCallback = null;
        }
        keepAliveCallback = new HostStatusCallback();
        keepAliveListener.registerListener(keepAliveCallback, host);
        BackupLog.logInfo(TAG, "setAndRegKeepAliveCallback, reg success.");
    }

    public static KeepAliveListenerImpl keepAliveListener = null;

    public static synchronized void clearKeepAliveCallback() {
        if (keepAliveCallback != null) {
            keepAliveListener = keepAliveListener == null ? new KeepAliveListenerImpl()
                                                          : keepAliveListener;
            keepAliveListener.unregisterListener();
            keepAliveCallback = null;
        }
        // Both flags go back to true so the next event of either kind broadcasts, and the status
        // reads connected again.
        canSendConnect = true;
        canSendDisconnect = true;
        nasConnected.compareAndSet(false, true);
        BackupLog.logInfo(TAG, "clearRegKeepAliveCallback, clear success.");
    }

    public static void setNasStatusReceiver(LocalBroadcastManager broadcaster) {
        // A null argument is ignored, so this method cannot clear the broadcaster once one is set.
        if (null == broadcaster) {
            return;
        }
        nasStatusReceiver = broadcaster;
    }

    /**
     * Starts true and changes only on the transitions above, so it reads connected before any
     * callback arrives.
     */
    public static boolean isNasConnected() {
        return nasConnected.get();
    }
}
