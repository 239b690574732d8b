/*
 * CountDownTimer tagged with a request id. Each tick passes the remaining milliseconds and the id
 * to the fragment's static dispatchCountDown, and when the timer finishes it calls the fragment's
 * onCountDownTick with only the id.
 */
package app.fragment;

import android.os.CountDownTimer;

import com.huawei.android.common.fragment.AbsGridSelectFragment;

public class FragmentCountdownTimer extends CountDownTimer {
    public final AbsGridSelectFragment fragment;

    public final int requestId;

    public FragmentCountdownTimer(AbsGridSelectFragment fragment, long millisInFuture, long countDownInterval,
        int requestId) {
        // The superclass owns the total duration and the tick interval, both in milliseconds.
        super(millisInFuture, countDownInterval);
        this.fragment = fragment;
        this.requestId = requestId;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        AbsGridSelectFragment.dispatchCountDown(this.fragment, millisUntilFinished, this.requestId);
    }

    @Override
    public void onFinish() {
        this.fragment.onCountDownTick(this.requestId);
    }
}
