/*
 * TimeKeeperObservers calls onTimeLeft on each countdown tick and onReset when a lockout ends.
 */
package app.timekeeper;

public interface TimeObserver{
    void onTimeLeft(TimeLeft timeLeft);
    void onReset();
}
