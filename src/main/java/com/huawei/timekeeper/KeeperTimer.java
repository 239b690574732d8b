/*
 * Runs one lock countdown for a TimeKeeper, turning each tick into a RemainingTime for the
 * keeper's observers and, on finish, clearing the keeper's lock and saving it. In minute mode it
 * hands over to a second-mode timer when the last minute begins.
 */
package com.huawei.timekeeper;

import android.os.CountDownTimer;
import android.util.Log;

class KeeperTimer extends CountDownTimer {
    final long intervalMillis;
    final TimeKeeper keeper;
    final int unitType;

    KeeperTimer(TimeKeeper keeper, long millisInFuture, long countDownInterval, long intervalMillis, int unitType) {
        super(millisInFuture, countDownInterval);
        this.keeper = keeper;
        this.intervalMillis = intervalMillis;
        this.unitType = unitType;
    }

    public void onFinish() {
        synchronized (this.keeper) {
            // A replaced timer can still deliver a finish after being cancelled, so only the
            // instance the keeper currently holds may end the lock.
            if (this == this.keeper.timer) {
                Log.d("TimeKeeper", "onFinish");
                this.keeper.countingDown = false;
                this.keeper.observable.notifyFinish();
                this.keeper.stopTime = 0;
                this.keeper.save();
            } else {
                Log.d("TimeKeeper", "onFinish from old CountDownTimer");
            }
        }
    }

    public void onTick(long millisUntilFinished) {
        int remaining = (int) (millisUntilFinished / this.intervalMillis);
        if (1 == this.unitType) {
            Log.d("TimeKeeper", "onTick:" + millisUntilFinished + ", remaining:" + (remaining + 1) + " minute.");
            this.keeper.observable.notifyTick(new RemainingTime(millisUntilFinished));
        } else {
            Log.d("TimeKeeper", "onTick:" + millisUntilFinished + ", remaining:" + remaining + " second.");
            // Second mode reports 60 or more as minutes and seconds.
            this.keeper.observable.notifyTick(new RemainingTime(millisUntilFinished, 0, remaining / 60, remaining % 60));
        }
        // remaining counts whole intervals, so in minute mode 1 means 60000 to 119999 ms left; the
        // keeper then restarts in seconds from its stored stop time.
        if (remaining == 1 && this.unitType != 0) {
            Log.d("TimeKeeper", "onTick change interval from minute to second.");
            cancel();
            this.keeper.setCountDownTimer(0);
        }
    }
}
