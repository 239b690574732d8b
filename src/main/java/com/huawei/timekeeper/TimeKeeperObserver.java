/*
 * Receives countdown callbacks: each remaining-time update and a lock's end.
 */
package com.huawei.timekeeper;

public interface TimeKeeperObserver {
    void onFinish();

    void onRemainingTime(RemainingTime remainingTime);
}
