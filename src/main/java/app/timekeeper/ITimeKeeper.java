package app.timekeeper;

import android.content.Context;

/**
 * A lockout counter for wrong password attempts.
 */
public interface ITimeKeeper {
    /**
     * Clears the error count and any running lockout.
     */
    void reset(Context context);

    TimeLeft getTimeLeft();

    /**
     * Returns the attempts left before the next lockout, 0 while locked.
     */
    int getRemainingChances();

    void registerObserver(TimeObserver observer);

    /**
     * Counts one wrong attempt and returns the chances left, starting a lockout at 0.
     */
    int addErrorCount();
}
