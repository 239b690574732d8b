/*
 * Runnable that, when run, calls the held ViewPager's h with 0 and then its i, in that order.
 */
package app.viewpager;

import androidx.viewpager.widget.ViewPager;

public class DeferredPopulateRunnable implements Runnable {
    public final ViewPager viewPager;
    public DeferredPopulateRunnable(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public void run() {
        viewPager.h(0);
        viewPager.i();
    }
}
