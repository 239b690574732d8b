package com.huawei.timekeeper;

import android.database.Observable;

import java.util.ArrayList;

/**
 * Callbacks run while holding the observer list lock. They must not register or unregister during
 * the tick loop; notifyFinish iterates a copy of the list.
 */
public class TimeKeeperObservable extends Observable<TimeKeeperObserver> {
    protected void notifyFinish() {
        synchronized (this.mObservers) {
            for (TimeKeeperObserver observer : new ArrayList<TimeKeeperObserver>(this.mObservers)) {
                observer.onFinish();
            }
        }
    }

    protected void notifyTick(RemainingTime remainingTime) {
        synchronized (this.mObservers) {
            for (TimeKeeperObserver observer : this.mObservers) {
                observer.onRemainingTime(remainingTime);
            }
        }
    }
}
