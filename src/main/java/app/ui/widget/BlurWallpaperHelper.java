/*
 * Paints a view's background with a blurred part of the wallpaper and repaints it each time the
 * system reports that the blurred wallpaper changed. init registers this object as the wallpaper
 * callback and creates a BlurHandler on the main looper. Change reports are posted to that handler
 * as message 1 and painted there. The screen area to blur is saved in preferences on the first
 * paint and reused afterwards, so the view's position at that first paint sets the region from
 * then on.
 */
package app.ui.widget;

import android.annotation.SuppressLint;
import android.app.AbsWallpaperManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import backup.prefs.BackupPrefs;

import com.huawei.android.app.WallpaperManagerEx;

import java.lang.ref.WeakReference;

public class BlurWallpaperHelper implements AbsWallpaperManager.IBlurWallpaperCallback {
    public BackupPrefs configStore;
    public Context context;
    public Drawable blurDrawable;
    public WallpaperManager wallpaperManager;
    /**
     * Weak, so the helper does not keep the view alive; BlurHandler reads it through getViewRef.
     */
    public WeakReference<View> viewRef;
    public Handler handler;

    public BlurWallpaperHelper(Context context, View view) {
        viewRef = new WeakReference<View>(view);
        this.context = context;
        init();
    }

    public static WeakReference<View> getViewRef(BlurWallpaperHelper helper) {
        return helper.viewRef;
    }

    @Override // android.app.AbsWallpaperManager.IBlurWallpaperCallback
    public void onBlurWallpaperChanged() {
        // Posts instead of painting directly, so the view is updated on the handler's looper.
        handler.sendEmptyMessage(1);
    }

    @SuppressLint({"ServiceCast"})
    public final void init() {
        // The constructor calls this, so the preferences, wallpaper manager and handler are set
        // before any paint or callback uses them.
        configStore = new BackupPrefs(context, "config_info");
        wallpaperManager = (WallpaperManager) context.getSystemService("wallpaper");
        WallpaperManagerEx.setCallback(wallpaperManager, this);
        createHandler(context.getMainLooper());
    }

    public void applyBlurBackground(View view) {
        if (view == null) {
            return;
        }
        // Screen coordinates of the view's top-left corner; they are used only when no mask has
        // been saved yet.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int maskWidth = configStore.getInt("mask_width");
        int maskHeight = configStore.getInt("mask_height");
        int maskLeftX = configStore.getInt("mask_leftx");
        int maskLeftY = configStore.getInt("mask_lefty");
        Rect maskRect = null;
        // A mask is treated as unset only when all four stored values are zero. Example: a 300x200
        // view at (40,120) gives Rect(40,120,340,320), and those four numbers are saved.
        if ((maskWidth == 0) && (maskHeight == 0) && (maskLeftX == 0) && (maskLeftY == 0)) {
            // No stored mask yet: use the view's current screen area and remember it
            maskRect = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
            configStore.putInt("mask_width", view.getWidth());
            configStore.putInt("mask_height", view.getHeight());
            configStore.putInt("mask_leftx", location[0]);
            configStore.putInt("mask_lefty", location[1]);
        } else {
            maskRect = new Rect(maskLeftX, maskLeftY, maskLeftX + maskWidth, maskLeftY + maskHeight);
        }
        // A zero-size area leaves the background unchanged.
        if ((maskRect.width() > 0) && (maskRect.height() > 0)) {
            blurDrawable = new BitmapDrawable(WallpaperManagerEx.getBlurBitmap(wallpaperManager, maskRect));
            Drawable drawable = blurDrawable;
            if (null != drawable) {
                view.setBackgroundDrawable(drawable);
            }
        }
    }

    public final void createHandler(Looper looper) {
        handler = new BlurHandler(this, looper);
    }
}
