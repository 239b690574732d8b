/*
 * Runs once the delay expires and tries to claim the pending key. If the result has not already
 * removed it, the task detaches the caller from the wrapper and calls the caller's onTimeout,
 * logging any exception it throws.
 */
package app.decision;

import app.log.BackupLog;

public final class TimeoutTask
    implements Runnable {
    public final DecisionCallback callback;
    public final String key;

    public TimeoutTask(String key, DecisionCallback callback) {
        this.key = key;
        this.callback = callback;
    }

    @Override
    public void run() {
        DecisionCallback cb;

        BackupLog.logInfo("DecisionUtil", "postDelayed run");
        cb = (DecisionCallback) DecisionUtil.getPendingCallbacks().remove(key);

        // Only fires when no result has arrived before the timeout
        if (cb != null) {
            // Once the link is cut, a result arriving after this point has no successor to forward
            // to.
            callback.clearNext();
            try {
                cb.onTimeout();
            } catch (IllegalArgumentException e) {
                BackupLog.logError("DecisionUtil", "Illegal Argument.");
            } catch (Exception e) {
                BackupLog.logError("DecisionUtil", "executeEvent error.");
            }
        }
    }
}
