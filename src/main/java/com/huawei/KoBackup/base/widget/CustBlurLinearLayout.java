/*
 * Paints this LinearLayout's background with a blurred slice of the system wallpaper. Construction
 * creates a PrefsStore, fetches the wallpaper service, registers this view as its blur callback
 * and builds a handler on the main looper. Attaching to a window sets that callback again, and
 * detaching clears it. Each layout pass that reports a change calls applyBlurMask, which fixes the
 * screen rectangle to blur on first use, saves it through PrefsStore and sets the blurred bitmap
 * as the background. A blur-change callback only sends message 1 to the handler.
 */
package com.huawei.KoBackup.base.widget;

import android.annotation.SuppressLint;
import android.app.AbsWallpaperManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.huawei.KoBackup.base.util.prefs.PrefsStore;
import com.huawei.android.app.WallpaperManagerEx;
import com.huawei.log.Logger;

public class CustBlurLinearLayout extends LinearLayout implements AbsWallpaperManager.IBlurWallpaperCallback {
    private Context context;
    /**
     * Holds the four saved mask values that applyBlurMask reads and, on first use, writes.
     */
    private PrefsStore blurConfig;
    private Drawable blurDrawable;
    private Handler handler;
    private WallpaperManager wallpaperManager;

    public CustBlurLinearLayout(Context context) {
        super(context);
        this.context = context;
        initBlur();
    }

    public CustBlurLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initBlur();
    }

    public CustBlurLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initBlur();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        WallpaperManagerEx.setCallback(this.wallpaperManager, this);
    }

    @Override
    protected void onDetachedFromWindow() {
        WallpaperManagerEx.setCallback(this.wallpaperManager, (AbsWallpaperManager.IBlurWallpaperCallback) null);
        super.onDetachedFromWindow();
    }

    /**
     * Does no blurring itself and only sends message 1 to the handler built in initHandler, so
     * initBlur must have run before this is called.
     */
    public void onBlurWallpaperChanged() {
        this.handler.sendEmptyMessage(1);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            Logger.i("CustBlurLinearLayout", " onLayout changed and setBlurWallpaperBackground ");
            applyBlurMask();
        }
    }

    @SuppressLint({"ServiceCast"})
    public void initBlur() {
        this.blurConfig = new PrefsStore(this.context);
        this.wallpaperManager = (WallpaperManager) getContext().getSystemService("wallpaper");
        WallpaperManagerEx.setCallback(this.wallpaperManager, this);
        initHandler(getContext().getMainLooper());
    }

    final void applyBlurMask() {
        int[] xy = new int[2];
        getLocationOnScreen(xy);
        int maskWidth = this.blurConfig.getInt("mask_width");
        int maskHeight = this.blurConfig.getInt("mask_height");
        int maskX = this.blurConfig.getInt("mask_leftx");
        int maskY = this.blurConfig.getInt("mask_lefty");
        Rect blurRegion = null;
        // The first layout stores the on-screen region; later layouts reuse it
        if (maskWidth == 0 && maskHeight == 0 && maskX == 0 && maskY == 0) {
            // Example: a view at screen position (0, 120) sized 1080 by 300 gives the rectangle
            // (0, 120, 1080, 420), and those four values are saved for later calls.
            blurRegion = new Rect(xy[0], xy[1], xy[0] + getWidth(), xy[1] + getHeight());
            this.blurConfig.putInt("mask_width", getWidth());
            this.blurConfig.putInt("mask_height", getHeight());
            this.blurConfig.putInt("mask_leftx", xy[0]);
            this.blurConfig.putInt("mask_lefty", xy[1]);
        } else {
            // Once values are saved, this saved rectangle is used even if the view has since moved
            // or changed size.
            blurRegion = new Rect(maskX, maskY, maskX + maskWidth, maskY + maskHeight);
        }
        // A rectangle with zero or negative width or height leaves the current background
        // unchanged.
        if (blurRegion.width() > 0 && blurRegion.height() > 0) {
            this.blurDrawable = new BitmapDrawable(WallpaperManagerEx.getBlurBitmap(this.wallpaperManager, blurRegion));
            if (this.blurDrawable != null) {
                setBackgroundDrawable(this.blurDrawable);
            }
        }
    }

    private void initHandler(Looper looper) {
        this.handler = new BlurWallpaperHandler(this, looper);
    }
}
