/*
 * Relays the extras of a binding Intent to registered IDecisionCallback listeners. Callers
 * register listeners beforehand through the public static actionCallbacks map, keyed by action
 * string, and through globalCallback. Each onBind flattens the extras into a map, delivers it
 * first to the global callback and then to the callback for its action, and returns a fresh
 * Binder. All delivery happens in onBind.
 */
package com.huawei.decision.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.BadParcelableException;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.ArrayMap;

import app.log.BackupLog;

import com.huawei.common.service.IDecisionCallback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DecisionReceiverService extends IntentService {
    private static final String TAG = "DecisionReceiverService";
    private static final String HEADER_ACTION = "action";
    private static final String HEADER_ACTION_KEY = "extra.__action";
    /**
     * ConcurrentHashMap rejects null keys and values, so registration needs a non-null action and
     * a non-null callback.
     */
    public static ConcurrentHashMap<String, IDecisionCallback> actionCallbacks = new ConcurrentHashMap<>();
    public static IDecisionCallback globalCallback;

    public DecisionReceiverService() {
        super(TAG);
        setIntentRedelivery(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null) {
            // Every extra is copied, including the raw extra.__action entry, so receivers see a
            // non-empty action under both that key and the action key.
            Map<String, Object> map = new ArrayMap<>();
            Bundle bundle = intent.getExtras();
            if (null != bundle) {
                for (String key : bundle.keySet()) {
                    map.put(key, bundle.get(key));
                }
            }
            String action = null;
            try {
                action = intent.getStringExtra(HEADER_ACTION_KEY);
            } catch (BadParcelableException e) {
                BackupLog.logInfo(TAG, "get data error");
            }
            // Normalised to an empty string, so a missing or unreadable action skips both the
            // action key and the per-action lookup.
            action = action == null ? "" : action;
            if (!action.isEmpty()) {
                map.put(HEADER_ACTION, action);
            }
            // Both callbacks receive the same map instance. Each failure is logged and swallowed,
            // so one failing receiver stops neither the other nor the bind.
            if (globalCallback != null) {
                try {
                    globalCallback.onResult(map);
                } catch (RemoteException e) {
                    BackupLog.logError(TAG, "globalReceiver RemoteException.");
                } catch (Exception e) {
                    BackupLog.logError(TAG, "globalReceiver.onResult Exception");
                }
            }
            if (!action.isEmpty()) {
                IDecisionCallback actionReceiver = actionCallbacks.get(action);
                if (actionReceiver != null) {
                    try {
                        actionReceiver.onResult(map);
                    } catch (RemoteException e) {
                        BackupLog.logError(TAG, "actionReceiver RemoteException.");
                    } catch (Exception e) {
                        BackupLog.logError(TAG, "actionReceiver.onResult Exception");
                    }
                }
            }
        }
        // A new Binder is returned even for a null intent, and it carries no interface.
        return new Binder();
    }

    @Override
    public void onHandleIntent(Intent intent) {
    }
}
