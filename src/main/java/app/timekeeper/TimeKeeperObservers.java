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
            Iterator localIter = this.mObservers.iterator();
            while (localIter.hasNext()) {
                Object cbImpl = localIter.next();
                if ((cbImpl instanceof TimeObserver)) {
                    ((TimeObserver) cbImpl).onTimeLeft(timeLeft);
                }
            }
            return;
        }
    }

    public void dispatchReset() {
        synchronized (this.mObservers) {
            Iterator localIter = new ArrayList<TimeObserver>(this.mObservers).iterator();
            while (localIter.hasNext()) {
                Object cbImpl = localIter.next();
                if ((cbImpl instanceof TimeObserver)) {
                    ((TimeObserver) cbImpl).onReset();
                }
            }
            return;
        }
    }
}
