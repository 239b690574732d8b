/*
 * Launches an activity in another package by explicit package and class name, then finishes at
 * once, so this activity never shows a screen of its own.
 */
package com.huawei.android.backup.base.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import app.log.BackupLog;

public class QuickBackupActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent();
        intent.setClassName("com.huawei.KoBackup",
                "com.huawei.KoBackup.InitializeActivity");

        // A missing target or any other launch failure is only logged; finish still runs either
        // way.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            BackupLog.logError("QuickBackupActivity", "startActivity fail, activity not found.");
        } catch (Exception e) {
            BackupLog.logError("QuickBackupActivity", "startActivity fail");
        }
        BackupLog.logInfo("QuickBackupActivity", "start QuickBackupActivity");
        finish();
    }
}
