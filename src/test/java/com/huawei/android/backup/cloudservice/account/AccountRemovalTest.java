/*
 * Signs in through CloudAccountManager with a test CloudAccount, then sends account-removal
 * broadcasts for several user ids and checks AccountInfo's login state. Removing u1 while the test
 * account is still set keeps the login, and so does removing u2 after it is cleared. Only removing
 * u1 after clearing signs out, and the exit broadcast is the last one sent. The after hook clears
 * the test account so it does not carry into other tests.
 */
package com.huawei.android.backup.cloudservice.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.huawei.cloudservice.CloudAccount;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * A signed-in cloud account is kept (its token stored encrypted), and is signed out here when the
 * device removes that account, but not while the device still holds it or for another user.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRemovalTest {
    @After
    public void tearDown() {
        CloudAccount.setTestAccount(null);
    }

    /**
     * Sends the removal broadcast with the user id, then idles the main looper so registered
     * receivers run before the caller checks the state.
     */
    private void removeAccount(Application app, String userId) {
        app.sendBroadcast(new Intent("com.huawei.hwid.ACTION_REMOVE_ACCOUNT").putExtra("userId", userId));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void removingTheSignedInAccountSignsOut() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle props = new Bundle();
        props.putString("authtoken", "token-1");
        props.putString("userId", "u1");
        props.putString("loginUserName", "user one");
        CloudAccount.setTestAccount(new CloudAccount(props));
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        new CloudAccountManager(screen).requestAuthToken(screen, 2);
        // The token request finishes only when the main looper idles, so the login checks come
        // after this.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AccountInfo.getInstance().isLoggedIn());
        assertEquals("token-1", AccountInfo.getInstance().getAccountToken());
        // Scans every value stored in account_info for the raw token string.
        assertFalse(app.getSharedPreferences("account_info", 0).getAll().containsValue("token-1"));

        removeAccount(app, "u1");
        assertTrue(AccountInfo.getInstance().isLoggedIn());
        CloudAccount.setTestAccount(null);
        removeAccount(app, "u2");
        assertTrue(AccountInfo.getInstance().isLoggedIn());
        removeAccount(app, "u1");
        assertFalse(AccountInfo.getInstance().isLoggedIn());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last sent broadcast must be the exit action, so the sign-out is announced after it
        // takes effect.
        assertEquals(CloudAccountManager.ExitBroadcaster.ACTION_EXIT, sent.get(sent.size() - 1).getAction());
    }
}
