package com.huawei.android.backup.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import app.host.keystore.HostKeyStoreProvider;

import backup.crypto.AesHandler;
import backup.crypto.HashUtil;
import backup.prefs.BackupPrefs;

import com.huawei.KoBackup.R;
import com.huawei.uikit.hwedittext.widget.HwErrorTipTextLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.Security;

/**
 * The backup password page refuses a password that breaks its rules, with the rule's message, and
 * goes on to the hint page with one that keeps them: 8 to 32 printable characters with an
 * uppercase letter, a lowercase letter and a digit, typed the same twice. Back from the hint page,
 * it keeps a key made from the password and the hint.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupPasswordRulesTest {
    private Activity page;

    private String tryPassword(String password, String again) {
        page = Robolectric.buildActivity(BackupEncryptActivity.class).setup().get();
        ((EditText) page.findViewById(R.id.encryption_password)).setText(password);
        ((EditText) page.findViewById(R.id.encryption_re_password)).setText(again);
        page.findViewById(R.id.layout_right).performClick();
        CharSequence first = ((HwErrorTipTextLayout) page.findViewById(R.id.input_password_frist)).getErrorText();
        CharSequence second = ((HwErrorTipTextLayout) page.findViewById(R.id.input_password_second)).getErrorText();
        return String.valueOf(first != null && first.length() > 0 ? first : second);
    }

    @Test
    public void passwordRules() {
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(app.getString(R.string.pwd_too_short, 8), tryPassword("Abc1", "Abc1"));
        assertNull(shadowOf(page).getNextStartedActivityForResult());
        assertEquals(app.getString(R.string.input_password_content_contain_tips), tryPassword("abcdefg1", "abcdefg1"));
        assertEquals(app.getString(R.string.pwd_illegal_character), tryPassword("Abcd efg1", "Abcd efg1"));
        assertEquals(app.getString(R.string.pwd_input_no_match), tryPassword("Abcdefg1", "Abcdefg2"));
        assertNull(shadowOf(page).getNextStartedActivityForResult());

        tryPassword("Abcdefg1", "Abcdefg1");
        Intent hint = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(BackupEncryptHintActivity.class.getName(), hint.getComponent().getClassName());

        // The hint page's result commits the password: only a key made from it is kept, under the
        // device's key store, for the backup to use.
        Security.addProvider(new HostKeyStoreProvider());
        try {
            shadowOf(page).receiveResult(hint, 24, new Intent().putExtra("password_prompt", "my hint"));
            BackupPrefs prefs = new BackupPrefs(app, "config_info");
            assertEquals("my hint", prefs.getString("encrypt_password_prompt"));
            AesHandler.setGcmIv(prefs.getString("encrypt_keystore_iv"));
            assertEquals(HashUtil.createHash("Abcdefg1", prefs.getString("encrypt_salt")),
                    AesHandler.decryptPasswordKey(prefs.getString("encrypt_pwkey")));
            assertTrue(page.isFinishing());
        } finally {
            Security.removeProvider("AndroidKeyStore");
        }
    }
}
