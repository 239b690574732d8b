/*
 * Chooses a text view's gravity from its line count: more than one line uses no gravity, one line
 * is centered.
 */
package app.backup.ui.callback;

import android.view.Gravity;
import android.widget.TextView;

import com.huawei.android.backup.base.fragment.MainBackupFragment;

public class MainTextGravityRunnable implements Runnable {
    public final MainBackupFragment fragment;
    public final TextView temp;

    public MainTextGravityRunnable(MainBackupFragment fragment, TextView temp) {
        this.fragment = fragment;
        this.temp = temp;
    }

    @Override
    public void run() {
        // getLineCount reports 0 while the view has no layout, so an unlaid-out view also falls to
        // the centered branch.
        if (temp.getLineCount() > 1) {
            temp.setGravity(Gravity.NO_GRAVITY);
        } else {
            temp.setGravity(Gravity.CENTER);
        }
    }
}
