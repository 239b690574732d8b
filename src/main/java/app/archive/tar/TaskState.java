/*
 * Flag holder shared by a selector thread and its consumers: cancel and markDone each set one
 * flag, reset clears all three, and pause only sets a flag read through isPaused.
 */
package app.archive.tar;

public class TaskState {
    public boolean paused = false;
    public boolean cancelled = false;
    public boolean done = false;

    public void cancel() {
        this.cancelled = true;
    }

    public void markDone() {
        this.done = true;
    }

    public boolean isCancelled() {
        return this.cancelled;
    }

    public boolean isDone() {
        return this.done;
    }

    public boolean isPaused() { return this.paused; }

    public void reset() {
        this.paused = false;
        this.cancelled = false;
        this.done = false;
    }

    public void pause() { this.paused = true; }
}
