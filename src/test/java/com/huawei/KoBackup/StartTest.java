package com.huawei.KoBackup;

import static org.junit.Assert.assertSame;

import com.huawei.android.backup.base.HwBackupBaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: the manifest's application comes up.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void applicationStarts() {
        assertSame(RuntimeEnvironment.getApplication(), HwBackupBaseApplication.getInstance());
    }
}
