/*
 * Holds the progress of an operation: total size, start time, status, error code, a message, and
 * running and finished flags. Getters pass each value to ArrayUtils.checkValue before returning
 * it, and setters store values without checks.
 */
package app.backup.control;

import app.backup.file2.ArrayUtils;

public class ProgressRecord {
    /**
     * The fields are public, so code that writes them directly bypasses the setters.
     */
    public long totalSize;
    public String message;
    public boolean finished;
    public long startTime;
    public int status;
    public int errorCode;
    public boolean running;

    public boolean isFinished() {
        // Primitive fields are boxed before the check, so only getMessage can pass null. Unset
        // numbers read as 0 and unset flags as false.
        Boolean value = this.finished;
        ArrayUtils.checkValue(value);
        return value;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public long getStartTime() {
        Long value = this.startTime;
        ArrayUtils.checkValue(value);
        return value;
    }

    public long getTotalSize() {
        Long value = this.totalSize;
        ArrayUtils.checkValue(value);
        return value;
    }

    public int getErrorCode() {
        Integer value = this.errorCode;
        ArrayUtils.checkValue(value);
        return value;
    }

    public int getStatus() {
        Integer value = this.status;
        ArrayUtils.checkValue(value);
        return value;
    }

    public boolean isRunning() {
        Boolean value = this.running;
        ArrayUtils.checkValue(value);
        return value;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public String getMessage() {
        String value = this.message;
        ArrayUtils.checkValue(value);
        return value;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
