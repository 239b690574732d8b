/*
 * Declares one no-argument callback, onTrigger, for implementers to handle.
 */
package app.observer;

public interface TriggerListener {
    void onTrigger();
}
