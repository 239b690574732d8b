/*
 * Shows the instructions screen for backing up to a PC. initData3 inflates the layout, fills the
 * first tip and the numbered step labels, mirrors the PC logo, sizes the logo container and sets
 * the layout-fullscreen flag to match the orientation. Every configuration change calls initData3
 * again, so the whole content view is rebuilt with the new metrics.
 */
package com.huawei.android.backup.base.activity;

import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resource.drawable.IdRes;
import app.resource.drawable.LayoutRes;
import app.resource.drawable.StringIds2;
import app.ui.util.NumberFormatUtil;
import app.ui.util.UiUtil;
import app.ui.util.ViewUtils;
import app.util.AppUtil;

import com.huawei.android.common.activity.BaseActivity;

/**
 * Activity for backup to PC
 *
 */
public class BackupToPcActivity extends BaseActivity {

    /**
     * Check if the screen size is close to a square.
     *
     * @return boolean true if the final screen size is closer to a square
     */
    public final boolean isNearSquareScreen() {
        DisplayMetrics dm = getResources().getDisplayMetrics();

        // Ratio of height to width. For example, 1800x2000 gives 1.11 and counts as near square,
        // while 1080x2340 gives 2.17 and does not. Both bounds are exclusive.
        double squareCoefficient = (double) dm.heightPixels / dm.widthPixels;
        return squareCoefficient < 1.33 && squareCoefficient > 0.75;
    }

    public final void adjustViewSize(View bottomView) {
        // Only portrait is adjusted, and a null view is ignored.
        if (!UiUtil.isPortrait(this) || (bottomView == null)) {
            return;
        }

        if (isNearSquareScreen()) {
            DisplayMetrics dm = UiUtil.getDisplayMetrics(this);
            ViewGroup.LayoutParams layoutParams = bottomView.getLayoutParams();
            // On a near-square screen the container takes half the screen height and keeps its
            // width.
            layoutParams.height = dm.heightPixels / 2;
            bottomView.setLayoutParams(layoutParams);
        } else {
            int width = UiUtil.getScreenWidth(this);
            // Integer arithmetic, so a width of 1080 gives a height of 720.
            int height = width * 2 / 3;

            ViewGroup.LayoutParams layoutParams = bottomView.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;

            bottomView.setLayoutParams(layoutParams);
        }
    }

    public final void setFullScreenFlags(Configuration configuration) {
        // Below API 28 the method returns without touching the flags.
        if (Build.VERSION.SDK_INT < 28) {
            return;
        }

        // The current flags are read first so that only the layout-fullscreen bit changes.
        int flag = getWindow().getDecorView().getSystemUiVisibility();

        // Portrait clears the flag, so a value set in landscape does not stay on the decor view.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            flag |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            getWindow().getDecorView().setSystemUiVisibility(flag);
        } else {
            flag &= ~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            getWindow().getDecorView().setSystemUiVisibility(flag);
        }
    }

    @Override
    public String getCustomTitle() {
        return getString(StringIds2.hisuite);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the screen so that sizes and flags follow the new configuration.
        initData3();
    }

    @Override
    public void initViews() {
        actionBar = getActionBar();
        String customTitle = getCustomTitle();
        if (customTitle != null && actionBar != null) {
            actionBar.setTitle(customTitle);
        }
    }

    @Override
    public void initData3() {
        // setContentView replaces the previous views, so every lookup below finds the new
        // instances.
        setContentView(LayoutRes.backup_to_pc_activity);
        TextView tipOne = (TextView) ViewUtils.findActivityView(this, IdRes.tip_one_child);
        TextView igTipOne = (TextView) ViewUtils.findActivityView(this, IdRes.ig_tip_one);
        tipOne.setText(getString(StringIds2.pc_first_tip, getString(StringIds2.hisuit_website)));
        igTipOne.setText(NumberFormatUtil.formatNumber(1));

        TextView igTipTwo = (TextView) ViewUtils.findActivityView(this, IdRes.ig_tip_two);
        igTipTwo.setText(NumberFormatUtil.formatNumber(2));

        TextView igTipThree = (TextView) ViewUtils.findActivityView(this, IdRes.ig_tip_three);
        igTipThree.setText(NumberFormatUtil.formatNumber(3));

        ImageView imageView = (ImageView) ViewUtils.findActivityView(this, IdRes.logo_pc);
        AppUtil.flipViewHorizontally(imageView);
        LinearLayout linearLayout = (LinearLayout) ViewUtils.findActivityView(this, IdRes.ll_logo_pc);
        adjustViewSize(linearLayout);

        setFullScreenFlags(getResources().getConfiguration());
    }

    @Override
    public void onBackupAction(String action) {}
}
