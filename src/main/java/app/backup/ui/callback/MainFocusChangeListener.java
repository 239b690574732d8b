/*
 * Swaps an arrow image's background as focus changes: gaining focus shows the TV right-arrow
 * drawable, losing it shows the black variant. The view passed in is not read; only the captured
 * image view changes.
 */
package app.backup.ui.callback;

import android.view.View;
import android.widget.ImageView;

import app.resource.drawable.DrawableRes;

import com.huawei.android.backup.base.fragment.MainBackupFragment;

public class MainFocusChangeListener implements View.OnFocusChangeListener {
    public final MainBackupFragment fragment;
    public final ImageView imageView;

    public MainFocusChangeListener(MainBackupFragment fragment, ImageView imageView) {
        this.fragment = fragment;
        this.imageView = imageView;

    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            this.imageView.setBackgroundResource(DrawableRes.ic_right_arrow_tv);
        } else {
            this.imageView.setBackgroundResource(DrawableRes.ic_right_arrow_tv_black);
        }
    }
}
