/*
 * Records the outcome of one package-manager copy task as reported over a binder callback. The
 * caller sets the session id and task id, hands this stub to the service, then polls
 * isTaskIdFinish and isTaskIdException to learn how the task ended. onTaskStatusChanged ignores
 * callbacks for any other session. It maps status 0 to finished and statuses -1 and 2 to
 * exception, and only logs every other status.
 */
package com.huawei.android.backup.service.logic.installedapps.pms;

import android.os.IBackupSessionCallback;
import android.os.RemoteException;

import app.log.BackupLog;

public class PMSBackupSessionCallback extends IBackupSessionCallback.Stub {
    public static final String TAG = "PMSBackupSessionCallback";

    public static final int RESULT_CODE_SUCCESS = 0;

    public static final int RESULT_CODE_FAIL = -1;

    public static final int RESULT_CODE_BEGAIN = 1;

    public static final int RESULT_CODE_STOP = 2;

    public static final int RESULT_CODE_PROGRESS = 3;

    /**
     * Both ids start at -1 and keep that value until setTaskId and setSessionId are called. Until
     * then, a callback with any session id other than -1 is discarded.
     */
    public int mTaskId = -1;

    /**
     * Set to true only by status 0 or by setTaskIdFinish. Nothing here resets either flag, so a
     * reused instance keeps the previous task's result until the setters clear it.
     */
    public boolean mTaskIdFinish = false;

    public boolean mTaskIdException = false;

    public int mSessionId = -1;

    /**
     * @return mSessionId
     */
    public int getSessionId() {
        return mSessionId;
    }

    /**
     * @return mTaskId
     */
    public int getTaskId() {
        return mTaskId;
    }

    /**
     * @return mTaskIdException
     */
    public boolean isTaskIdException() {
        return mTaskIdException;
    }

    /**
     * @return mTaskIdFinish
     */
    public boolean isTaskIdFinish() {
        return mTaskIdFinish;
    }

    @Override
    public void onTaskStatusChanged(int sessionId, int taskId, int statusCode, String appendData) throws RemoteException {
        BackupLog.logDebug(TAG, new Object[]{"onTaskStatusChanged:taskId = ", Integer.valueOf(taskId), ",statusCode = ", Integer.valueOf(statusCode), ",appendData = ", appendData});
        // A session mismatch drops the callback entirely and leaves both flags untouched.
        if (mSessionId != sessionId) {
            BackupLog.logError(TAG, "PMS callback sessionId error.");
            return;
        }
        // A task-id mismatch is only logged; the status switch below still updates the flags.
        if (mTaskId != taskId) {
            BackupLog.logError(TAG, "PMS callback mTaskId error.");
        }
        switch (statusCode) {
            case RESULT_CODE_SUCCESS:
                BackupLog.logInfo(TAG, "PMS copy file success, statusCode: " + statusCode);
                mTaskIdFinish = true;
                break;
            case RESULT_CODE_FAIL:
                BackupLog.logInfo(TAG, "PMS Exception, statusCode: " + statusCode);
                mTaskIdException = true;
                break;
            case RESULT_CODE_BEGAIN:
                BackupLog.logInfo(TAG, "PMS copy file begin, statusCode: " + statusCode);
                break;
            // A stop is handled like a failure, so the caller sees the exception flag set rather
            // than the finish flag.
            case RESULT_CODE_STOP:
                BackupLog.logInfo(TAG, "PMS stoped, statusCode: " + statusCode);
                mTaskIdException = true;
                break;
            case RESULT_CODE_PROGRESS:
                BackupLog.logDebug(TAG, "progress update, statusCode: " + statusCode);
                break;
            default:
                BackupLog.logInfo(TAG, "PMS statusCode: " + statusCode);
                break;
        }
    }

    /**
     * setSessionId
     * @param sid
     */
    public void setSessionId(int sid) {
        mSessionId = sid;
    }

    /**
     * setTaskId
     * @param taskId
     */
    public void setTaskId(int taskId) {
        mTaskId = taskId;
    }

    /**
     * setTaskIdException
     * @param taskIdException
     */
    public void setTaskIdException(boolean taskIdException) {
        mTaskIdException = taskIdException;
    }

    /**
     * setTaskIdFinish
     * @param taskIdFinish
     */
    public void setTaskIdFinish(boolean taskIdFinish) {
        mTaskIdFinish = taskIdFinish;
    }
}
