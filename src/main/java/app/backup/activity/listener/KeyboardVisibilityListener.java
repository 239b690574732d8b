package app.backup.activity.listener;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.huawei.android.backup.base.activity.BackupEncryptActivity;

/**
 * Runs on every global layout pass, so this work repeats often.
 */
public class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final BackupEncryptActivity activity;

    public KeyboardVisibilityListener(BackupEncryptActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        int windowHeight = BackupEncryptActivity.getRePasswordEdit(activity).getRootView().getHeight();
        Rect rect = new Rect();
        BackupEncryptActivity.getRePasswordEdit(activity).getWindowVisibleDisplayFrame(rect);
        int heightDiff = windowHeight - rect.bottom; // 获取软键盘高度
        // A gap above zero means the keyboard covers part of the window, e.g. 2340 − 1500 = 840,
        // so the title is GONE. Otherwise it is VISIBLE again.
        if (heightDiff > 0) {
            BackupEncryptActivity.getTitleLayout(activity).setVisibility(View.GONE);
        } else {
            BackupEncryptActivity.getTitleLayout(activity).setVisibility(View.VISIBLE);
        }
    }
}
