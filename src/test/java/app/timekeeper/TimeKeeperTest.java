/*
 * Checks the wrong-password lockout of TimeKeeper. Five wrong tries count the chances down and the
 * sixth locks. The lock and count survive dropping the cached instances, and after the lock a
 * reset callback runs and three chances return. setUp nulls the static instances field so each
 * test gets a new keeper from getInstance.
 */
package app.timekeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The wrong-password lockout that the restore screen's password dialog runs on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimeKeeperTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        TimeKeeper.instances = null;
    }

    @Test
    public void sixthWrongPasswordLocksForAMinuteThenAllowsThreeMore() {
        TimeKeeper keeper = TimeKeeper.getInstance(context, "com.huawei.KoBackup", 0);
        int[] resets = new int[1];
        keeper.registerObserver(new TimeObserver() {
            @Override
            public void onTimeLeft(TimeLeft timeLeft) {
            }

            @Override
            public void onReset() {
                resets[0]++;
            }
        });
        // Chances left go 5, 4, 3, 2, 1, then the sixth try returns 0 and starts a lock of more
        // than 59 seconds.
        for (int chances = 5; chances > 0; chances--) {
            assertEquals(chances, keeper.addErrorCount());
        }
        assertEquals(0, keeper.addErrorCount());
        assertEquals(0, keeper.getRemainingChances());
        assertTrue(keeper.getTimeLeft().getLeftMillis() > 59000L);
        try {
            // A try during the lock throws IllegalStateException instead of counting.
            keeper.addErrorCount();
            fail("a try while locked must be refused");
        } catch (IllegalStateException expected) {
            // locked
        }

        // The lock and the count survive a restart of the process.
        TimeKeeper.instances = null;
        TimeKeeper restored = TimeKeeper.getInstance(context, "com.huawei.KoBackup", 0);
        assertEquals(6, restored.errorCount);
        assertEquals(0, restored.getRemainingChances());

        // Advancing the main looper 61 seconds ends the minute. The first keeper stops counting
        // down, calls onReset once and grants 3 chances, so the next wrong try leaves 2.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertFalse(keeper.countingDown);
        assertEquals(1, resets[0]);
        assertEquals(3, keeper.getRemainingChances());
        assertEquals(2, keeper.addErrorCount());
    }

    @Test
    public void resetClearsCountAndLock() {
        TimeKeeper keeper = TimeKeeper.getInstance(context, "com.huawei.KoBackup", 0);
        for (int i = 0; i < 6; i++) {
            keeper.addErrorCount();
        }
        keeper.reset(context);
        // After six tries, reset restores 6 chances and no time left, and leaves the timekeeper
        // preferences file empty.
        assertEquals(6, keeper.getRemainingChances());
        assertEquals(0L, keeper.getTimeLeft().getLeftMillis());
        assertTrue(context.getSharedPreferences("timekeeper", 0).getAll().isEmpty());
    }
}
