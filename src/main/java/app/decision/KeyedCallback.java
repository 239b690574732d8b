package app.decision;

import android.os.RemoteException;

import app.log.BackupLog;

import java.util.Map;

public final class KeyedCallback
    extends DecisionCallback
{
    public final String eventKey;

    public KeyedCallback(String key) {
        eventKey = key;
    }

    @Override
    public void onResult(Map result) {
        DecisionCallback next = null;

        // Removing the key tells a pending TimeoutTask the result arrived, so onTimeout is
        // skipped. If the key is already gone, the timeout claimed it first and the result is dropped.
        if (eventKey != null && DecisionUtil.getPendingCallbacks().remove(eventKey) == null) {
            return;
        }

        // Null when no callback was given or a timeout unlinked it; the result is then dropped.
        next = this.next;
        if (next != null) {
            try {
                next.onResult(result);
            } catch (RemoteException e) {
                BackupLog.logError("DecisionUtil", "onResult Exception");
            }
        }
    }
}
