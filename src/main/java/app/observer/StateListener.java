/*
 * Four no-argument callbacks for enable, disable, cancel and completion events.
 */
package app.observer;

public interface StateListener {
    void onEnable();

    void onDisable();

    void onCancel();

    void onComplete();
}
