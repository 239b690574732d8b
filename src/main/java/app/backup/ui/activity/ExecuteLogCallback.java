/*
 * Installer callback that marks the finished package's module as done on the execute activity. A
 * null package name is ignored, so nothing is marked.
 */
package app.backup.ui.activity;

import android.content.Context;

import app.backup.media.load.ApkInstaller;

import com.huawei.android.common.activity.ExecuteActivity;

public class ExecuteLogCallback extends ApkInstaller {
    public final ExecuteActivity activity;

    public ExecuteLogCallback(ExecuteActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onInstallFinished(String packageName) {
        if (packageName != null) {
            ExecuteActivity.markModuleDone(this.activity, packageName);
        }
    }
}
