package c.c.i.r.events;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * Tracks whether Ctrl is held so a mouse scroll can be treated as Ctrl+scroll. Key state arrives
 * through an unhandled-key listener on the attached view.
 */
public class CompoundEventDetector {
    public KeyListener keyListener = null;
    public View.OnUnhandledKeyEventListener mOnUnhandledKeyEventListener = null;
    public boolean mPendingFlag = false;
    public boolean mPossibleKeyCombineEvent = false;
    public boolean mPossibleSwitchInputMethodEvent = false;
    public ScrollListener scrollListener = null;
    public View view = null;
    public boolean mSecondaryPendingFlag = false;

    public interface KeyListener {
    }

    public interface ScrollListener {
        boolean onScroll(float delta, @NonNull MotionEvent motionEvent);
    }

    public CompoundEventDetector(@NonNull Context context) {
    }

    public static boolean dispatchUnhandledKeyEvent(CompoundEventDetector compoundEventDetector, View view, KeyEvent keyEvent) {
        return compoundEventDetector.onUnhandledKeyEvent(view, keyEvent);
    }

    /**
     * Registers the key listener only when the scroll listener is non-null. Call stopListening
     * before attaching another view: while a listener exists, no new one is added, and removal
     * acts on the current view.
     */
    public void attach(@NonNull View view, ScrollListener scrollListener) {
        this.view = view;
        this.scrollListener = scrollListener;
        if (scrollListener != null) {
            updateUnhandledKeyListenerState(true);
        }
    }

    public ScrollListener getScrollListener() {
        return this.scrollListener;
    }

    public void stopListening() {
        updateUnhandledKeyListenerState(false);
    }

    public boolean onKeyStateChanged(int keyCode, @NonNull KeyEvent keyEvent) {
        int action = keyEvent.getAction();
        // 113/114: left/right Ctrl; 59/60: left/right Shift
        if (keyCode == 113 || keyCode == 114) {
            // Action 0 is down and 1 is up. Auto-repeated downs leave the flag set.
            if (!this.mPossibleKeyCombineEvent && action == 0) {
                this.mPossibleKeyCombineEvent = true;
            } else if (this.mPossibleKeyCombineEvent && action == 1) {
                this.mPossibleKeyCombineEvent = false;
            }
        } else if (keyCode != 59 && keyCode != 60) {
            return false;
        } else {
            if (!this.mPossibleSwitchInputMethodEvent && action == 0) {
                this.mPossibleSwitchInputMethodEvent = true;
            } else if (this.mPossibleSwitchInputMethodEvent && action == 1) {
                this.mPossibleSwitchInputMethodEvent = false;
                this.mPendingFlag = false;
            }
        }
        // Always false, so key events are only observed and never consumed.
        return false;
    }

    /**
     * Consumes a scroll only while Ctrl is held, a listener exists, and that listener accepts a
     * non-zero delta.
     */
    public boolean onMouseScroll(@NonNull MotionEvent motionEvent) {
        // 2: pointer source class
        if (!motionEvent.isFromSource(2)) {
            return false;
        }
        int action = motionEvent.getAction();
        // 8: scroll action; axis 10 is horizontal scroll, axis 9 vertical scroll
        if (this.mPossibleKeyCombineEvent && this.scrollListener != null && action == 8) {
            float axisValue = motionEvent.getAxisValue(10);
            // Horizontal takes priority, and vertical is used only when horizontal is exactly
            // zero. For example, h=0, v=-1 gives a delta of -1.
            if (Float.compare(axisValue, 0.0f) == 0) {
                axisValue = motionEvent.getAxisValue(9);
            }
            if (Float.compare(axisValue, 0.0f) != 0 && this.scrollListener.onScroll(axisValue, motionEvent)) {
                return true;
            }
        }
        return false;
    }

    public final void updateUnhandledKeyListenerState(boolean enable) {
        // Unhandled-key listeners need API 28. Below that, only a warning is logged, Ctrl is never
        // tracked, and onMouseScroll never consumes.
        if (Build.VERSION.SDK_INT < 28) {
            Log.w("HwCompoundEventDetector", "unhandledKeyEventListenerProc: need minimum sdk version 28.");
        } else if (this.view == null) {
        } else {
            if (enable) {
                // The null check keeps one listener per detector, so repeated enables do not
                // register duplicates.
                if (this.mOnUnhandledKeyEventListener == null) {
                    this.mOnUnhandledKeyEventListener = new KeyEventForwarder(this);
                    this.view.addOnUnhandledKeyEventListener(this.mOnUnhandledKeyEventListener);
                }
            } else if (this.mOnUnhandledKeyEventListener != null) {
                this.view.removeOnUnhandledKeyEventListener(this.mOnUnhandledKeyEventListener);
                // Cleared so a later enable registers a fresh listener.
                this.mOnUnhandledKeyEventListener = null;
            }
        }
    }

    public final boolean onUnhandledKeyEvent(View view, @NonNull KeyEvent keyEvent) {
        return onKeyStateChanged(keyEvent.getKeyCode(), keyEvent);
    }
}
