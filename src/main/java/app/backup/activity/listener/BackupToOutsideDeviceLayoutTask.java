/*
 * Caps the width of the summary text so it leaves room for two icons. Both icon bitmaps are
 * decoded only to read their widths, which are subtracted, along with 93 dp, from the display
 * width.
 */
package app.backup.activity.listener;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.WindowManager;

import app.resource.drawable.DrawableRes;
import app.ui.util.UiUtil;

import com.huawei.android.backup.base.activity.BackupToOutsideDeviceActivity;

public class BackupToOutsideDeviceLayoutTask implements Runnable {
    public final BackupToOutsideDeviceActivity activity;

    public BackupToOutsideDeviceLayoutTask(BackupToOutsideDeviceActivity backupToOutsideDeviceActivity) {
        this.activity = backupToOutsideDeviceActivity;
    }
    @Override
    public void run() {
        Bitmap iconBitmap = BitmapFactory.decodeResource(activity.getResources(), DrawableRes.ic_lack);
        Bitmap SdcardBitmap = BitmapFactory.decodeResource(activity.getResources(), DrawableRes.icon_usb);
        // If either resource fails to decode, the current width limit is left unchanged.
        if (iconBitmap == null || SdcardBitmap == null) {
            return;
        }
        WindowManager windowService = (WindowManager) activity.getApplicationContext().getSystemService("window");
        if (windowService != null) {
            // Width left for the summary text after both icons and the fixed margins
            int maxWidth = windowService.getDefaultDisplay().getWidth() - SdcardBitmap.getWidth() - iconBitmap.getWidth() - UiUtil.dpToPx(activity, 93.0f);
            // For example, a 1080 px display with two 72 px icons and 93 dp at 3x density (279 px)
            // leaves 657 px; a zero or negative result keeps the old limit.
            if (maxWidth > 0) {
                activity.summaryText.setMaxWidth(maxWidth);
            }
        }
    }
}
