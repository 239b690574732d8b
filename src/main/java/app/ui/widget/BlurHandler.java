/*
 * Runs on the given looper. On message 1 it reapplies the owner's blurred wallpaper background to
 * the view the owner still refers to.
 */
package app.ui.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

public class BlurHandler extends Handler {
    public final BlurWallpaperHelper owner;

    public BlurHandler(BlurWallpaperHelper helper, Looper looper) {
        super(looper);
        owner = helper;
    }

    @Override // android.os.Handler
    public void handleMessage(Message message) {
        // 1: the blurred wallpaper has changed
        if (1 == message.what) {
            synchronized (this) {
                // The view is held only weakly and may have been collected; applyBlurBackground
                // returns at once for null.
                View view = (View) BlurWallpaperHelper.getViewRef(owner).get();
                owner.applyBlurBackground(view);
            }
        }
    }
}
