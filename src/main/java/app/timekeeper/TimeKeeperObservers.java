package app.timekeeper;

import android.database.Observable;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Dispatches while holding the observer list lock, so registration waits for a running dispatch. In
 * dispatchTimeLeft, a callback that registers or unregisters changes the list being iterated;
 * dispatchReset iterates a copy of the list.
 */
public class TimeKeeperObservers extends Observable<TimeObserver> {
    public void dispatchTimeLeft(TimeLeft timeLeft) {
        synchronized (this.mObservers) {
            Iterator iterator = this.mObservers.iterator();
            while (iterator.hasNext()) {
                Object observer = iterator.next();
                if ((observer instanceof TimeObserver)) {
                    ((TimeObserver) observer).onTimeLeft(timeLeft);
                }
            }
            return;
        }
    }

    public void dispatchReset() {
        synchronized (this.mObservers) {
            Iterator iterator = new ArrayList<TimeObserver>(this.mObservers).iterator();
            while (iterator.hasNext()) {
                Object observer = iterator.next();
                if ((observer instanceof TimeObserver)) {
                    ((TimeObserver) observer).onReset();
                }
            }
            return;
        }
    }
}
