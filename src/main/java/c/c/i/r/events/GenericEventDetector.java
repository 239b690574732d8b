/*
 * Turns pointer scroll events into calls to up to three listeners, tried in order: single-axis
 * with a float delta, key listener with an int delta, then dual-axis with pixel amounts scaled by
 * per-axis factors. When the dual-axis listener consumes a scroll, the pointer position becomes an
 * anchor. handleMotionEvent then dispatches only while the pointer stays within mSlop of that
 * anchor and clears it once the pointer leaves. The scale factors come from ViewConfiguration on
 * API 26 and up, and otherwise from a 64dp fallback.
 */
package c.c.i.r.events;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;

public class GenericEventDetector {
    public SingleAxisListener mSingleAxisListener = null;
    public KeyListener mKeyListener = null;
    public DualAxisListener mDualAxisListener = null;
    /**
     * An anchor of -1 on both axes means no anchor is set.
     */
    public float mAnchorX = -1.0f;
    public float mAnchorY = -1.0f;
    /**
     * With the slop at 0, any move off the exact anchor point counts as outside.
     */
    public float mSlop = 0.0f;
    public float mScaledHorizontalScrollFactor = 0.0f;
    public float mScaledVerticalScrollFactor = 0.0f;
    public int mState = 0;

    public interface DualAxisListener {
        boolean onScroll(float horizontal, float vertical, @NonNull MotionEvent motionEvent);
    }

    public interface KeyListener {
        boolean onKeyScroll(int delta, @NonNull MotionEvent motionEvent);
    }

    public interface SingleAxisListener {
        boolean onScroll(float delta, @NonNull MotionEvent motionEvent);
    }

    /**
     * If resources or display metrics are missing on older APIs, both factors stay 0, so the
     * dual-axis listener receives 0 pixel scrolls.
     */
    public GenericEventDetector(@NonNull Context context) {
        ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.mScaledHorizontalScrollFactor = viewConfiguration.getScaledHorizontalScrollFactor();
            this.mScaledVerticalScrollFactor = viewConfiguration.getScaledVerticalScrollFactor();
            return;
        }
        Resources resources = context.getResources();
        if (resources == null) {
            Log.e("HwGenericEventDetector", "HwGenericEventDetector fail to call getResources.");
            return;
        }
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        if (displayMetrics == null) {
            Log.e("HwGenericEventDetector", "HwGenericEventDetector fail to call getDisplayMetrics.");
            return;
        }
        // 64dp fallback scroll factor
        this.mScaledHorizontalScrollFactor =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64.0f, displayMetrics);
        // Both axes share the fallback, e.g. a display density of 2.0 gives 128 px per scroll
        // unit.
        this.mScaledVerticalScrollFactor = this.mScaledHorizontalScrollFactor;
    }

    public void setDualAxisListener(DualAxisListener dualAxisListener) {
        this.mDualAxisListener = dualAxisListener;
    }

    /**
     * Dispatches nothing until a direct dispatchScroll call has set an anchor. Leaving the slop
     * box clears the anchor and returns false without dispatching that event.
     */
    public boolean handleMotionEvent(@NonNull MotionEvent motionEvent) {
        if (this.mDualAxisListener == null) {
            return false;
        }
        if (Float.compare(this.mAnchorX, -1.0f) == 0 && Float.compare(this.mAnchorY, -1.0f) == 0) {
            return false;
        }
        if (isOutsideSlop(motionEvent)) {
            this.mAnchorX = -1.0f;
            this.mAnchorY = -1.0f;
            return false;
        }
        return dispatchScroll(motionEvent);
    }

    public boolean dispatchScroll(@NonNull MotionEvent motionEvent) {
        if (motionEvent.isFromSource(InputDevice.SOURCE_CLASS_POINTER)
            && motionEvent.getAction() == MotionEvent.ACTION_SCROLL) {
            float horizontal = motionEvent.getAxisValue(MotionEvent.AXIS_HSCROLL);
            float vertical = motionEvent.getAxisValue(MotionEvent.AXIS_VSCROLL);
            // A scroll with both axes at zero is not passed to any listener.
            if (Float.compare(horizontal, 0.0f) == 0 && Float.compare(vertical, 0.0f) == 0) {
                return false;
            }
            float delta;
            // Uses vertical when there is no horizontal movement, otherwise the negated horizontal
            // value. For example, H=0.5 and V=1 gives delta -0.5.
            if (Float.compare(horizontal, 0.0f) == 0) {
                delta = vertical;
            } else {
                delta = -horizontal;
            }
            SingleAxisListener singleAxisListener = this.mSingleAxisListener;
            if (singleAxisListener != null && singleAxisListener.onScroll(delta, motionEvent)) {
                return true;
            }
            KeyListener keyListener = this.mKeyListener;
            // The cast truncates toward zero, so the -0.5 above reaches the key listener as 0.
            if (keyListener != null && keyListener.onKeyScroll((int) delta, motionEvent)) {
                return true;
            }
            if (this.mDualAxisListener != null) {
                // Rounded pixel amounts, e.g. V=-1 with a factor of 128 gives scrollY -128.
                int scrollX = Math.round(horizontal * this.mScaledHorizontalScrollFactor);
                int scrollY = Math.round(vertical * this.mScaledVerticalScrollFactor);
                if (this.mDualAxisListener.onScroll(scrollX, scrollY, motionEvent)) {
                    // The anchor is set only when absent, so later scrolls keep the first position
                    // until handleMotionEvent clears it.
                    if (this.mAnchorX < 0.0f || this.mAnchorY < 0.0f) {
                        this.mAnchorX = motionEvent.getX();
                        this.mAnchorY = motionEvent.getY();
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Inside means within an inclusive box of half-width mSlop around the anchor. With anchor
     * (100,100) and slop 8, x from 92 to 108 stays inside, and 108.5 is outside.
     */
    public final boolean isOutsideSlop(MotionEvent motionEvent) {
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        float anchorX = this.mAnchorX;
        float slop = this.mSlop;
        if (!(anchorX - slop > x) && !(x > anchorX + slop)) {
            float anchorY = this.mAnchorY;
            if (!(anchorY - slop > y) && !(y > anchorY + slop)) {
                return false;
            }
        }
        return true;
    }
}
