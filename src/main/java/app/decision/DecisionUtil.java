/*
 * Static front end to a bound decision service. bindDecision must run first: it creates the
 * main-thread Handler and starts the bind, and the connection callback later fills decisionApi,
 * without which every execute call returns false. executeEvent copies the parameters and wraps the
 * caller's callback in a KeyedCallback. When a timeout is given, it also records the callback in
 * pendingCallbacks and schedules a TimeoutTask; whichever of the result or the timeout removes the
 * key first wins.
 */
package app.decision;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.RemoteException;
import android.util.ArrayMap;

import app.log.BackupLog;

import com.huawei.common.service.IDecision;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DecisionUtil
{
  public static IDecision decisionApi;
  public static volatile Handler mainHandler;
  /**
   * Maps callback.toString() keys to caller callbacks that are awaiting a result. KeyedCallback
   * and TimeoutTask each remove an entry to claim it.
   */
  public static ConcurrentHashMap<String, DecisionCallback> pendingCallbacks = new ConcurrentHashMap();
  public static ServiceConnection serviceConnection = new DecisionConnection();


  public static IDecision setDecisionApi(IDecision api)
  {
    decisionApi = api;
    return api;
  }

  public static void unbindDecision(Context context) {
    if (context != null) {
      try {
        context.unbindService(serviceConnection);
      } catch (IllegalArgumentException e) {
        BackupLog.logError("DecisionUtil", "IllegalArgumentException happen.");
      } catch (Exception e) {
        BackupLog.logError("DecisionUtil", "unbindService error.");
      }
      // Cleared even when unbindService throws, so a later bindDecision call will try to bind
      // again.
      decisionApi = null;
    }
  }

  public static ConcurrentHashMap getPendingCallbacks() {
    return pendingCallbacks;
  }

  public static void bindDecision(Context context) {
    if ((context != null) && (decisionApi == null)) {
      if (mainHandler == null) {
        // Created once and reused; TimeoutTask instances are posted to this main-thread handler.
        mainHandler = new Handler(context.getMainLooper());
      }
      Intent intent = new Intent("com.huawei.recsys.decision.action.BIND_DECISION_SERVICE");
      intent.setPackage("com.huawei.recsys");
      try
      {
        if (context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
          BackupLog.logInfo("DecisionUtil", "DecisionUtil bind success");
        } else {
          BackupLog.logError("DecisionUtil", "DecisionUtil bind failed.");
        }
      }
      catch (IllegalArgumentException e) {
        BackupLog.logError("DecisionUtil", "IllegalArgumentException happen.");
      } catch (Exception e) {
        BackupLog.logError("DecisionUtil", "bindService error.");
      }
    } else {
      BackupLog.logInfo("DecisionUtil", "service is already bind");
    }
  }

  public static DecisionCallback createCallback(String key) {
    return new KeyedCallback(key);
  }

  public static boolean executeCategory(String category) {
    return executeWithId(category, null, null, null);
  }

  public static boolean executeWithId(String category, String id, Map<String, Object> param, DecisionCallback callback) {
    // A timeout of -1 means no TimeoutTask is scheduled and nothing is added to pendingCallbacks.
    return executeEvent(category, id, param, callback, -1L);
  }

  public static boolean executeEvent(String category, String id, Map<String, Object> param, DecisionCallback callback, long timeout) {
    BackupLog.logInfo("DecisionUtil", "executeEvent start in util...");
    if (decisionApi == null) {
      return false;
    }
    BackupLog.logInfo("DecisionUtil", "decisionApi is not null.");

    // A fresh map is built so the id and category entries never touch the caller's map.
    Map newParam = new ArrayMap();
    if (param != null) {
      newParam.putAll(param);
    }

    // A null id is sent as an empty string, whereas a null category is left out entirely.
    newParam.put("id", id == null ? "" : id);
    if (category != null) {
      newParam.put("category", category);
    }

    String key = callback != null ? callback.toString() : null;

    // Only a tracked call gives the wrapper its key, so an untracked result is never dropped.
    DecisionCallback wrappedCallback = createCallback(timeout > 0L ? key : null);
    wrappedCallback.setNext(callback);

    // Example: a callback with timeout 3000 is stored under its toString key, and TimeoutTask runs
    // 3000 ms later unless the result removes the key first.
    if ((callback != null) && (timeout > 0L)) {
      BackupLog.logInfo("DecisionUtil", "callback is not null.");
      pendingCallbacks.put(key, callback);
      mainHandler.postDelayed(new TimeoutTask(key, wrappedCallback), timeout);
    }

    try {
    BackupLog.logInfo("DecisionUtil", "decisionApi.executeEvent");
      decisionApi.executeEvent(newParam, wrappedCallback);
      // True only means the call was delivered; the result arrives later through wrappedCallback.
      return true; } catch (RemoteException e) {
      	BackupLog.logInfo("DecisionUtil", "RemoteException.happen.");
    }
    return false;
  }
}
