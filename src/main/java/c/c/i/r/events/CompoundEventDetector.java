/*
 * Tracks whether Ctrl or Shift is held and forwards pointer scroll events to a ScrollListener only
 * while Ctrl is down. Key state arrives as unhandled key events through a KeyEventForwarder that
 * attach registers on the view (API 28 and up only) and stopListening removes. onMouseScroll must
 * be fed by the caller and reads the Ctrl flag that those key events maintain. attach must
 * therefore come first, or the flag never changes.
 */
package c.c.i.r.events;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

public class CompoundEventDetector {
    public KeyListener keyListener = null;
    public View.OnUnhandledKeyEventListener mOnUnhandledKeyEventListener = null;
    public boolean mPendingFlag = false;
    /**
     * True from a Ctrl down until the matching Ctrl up, and it gates onMouseScroll.
     */
    public boolean mPossibleKeyCombineEvent = false;
    /**
     * True from a Shift down until the matching Shift up.
     */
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

    /**
     * Static bridge that KeyEventForwarder uses to reach onUnhandledKeyEvent.
     */
    public static boolean dispatchUnhandledKeyEvent(CompoundEventDetector compoundEventDetector, View view, KeyEvent keyEvent) {
        return compoundEventDetector.onUnhandledKeyEvent(view, keyEvent);
    }

    /**
     * Registers the forwarder only when a listener is given, so passing null keeps the view and
     * listener fields but leaves any existing registration as it was.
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

    /**
     * Every path returns false, so key events are never consumed here and keep flowing to other
     * handlers.
     */
    public boolean onKeyStateChanged(int keyCode, @NonNull KeyEvent keyEvent) {
        int action = keyEvent.getAction();
        if (keyCode == KeyEvent.KEYCODE_CTRL_LEFT || keyCode == KeyEvent.KEYCODE_CTRL_RIGHT) {
            // Auto-repeated downs leave the flag set.
            if (!this.mPossibleKeyCombineEvent && action == KeyEvent.ACTION_DOWN) {
                this.mPossibleKeyCombineEvent = true;
            } else if (this.mPossibleKeyCombineEvent && action == KeyEvent.ACTION_UP) {
                this.mPossibleKeyCombineEvent = false;
            }
        } else if (keyCode != KeyEvent.KEYCODE_SHIFT_LEFT && keyCode != KeyEvent.KEYCODE_SHIFT_RIGHT) {
            return false;
        } else {
            if (!this.mPossibleSwitchInputMethodEvent && action == KeyEvent.ACTION_DOWN) {
                this.mPossibleSwitchInputMethodEvent = true;
            } else if (this.mPossibleSwitchInputMethodEvent && action == KeyEvent.ACTION_UP) {
                // Releasing Shift clears both the Shift flag and mPendingFlag.
                this.mPossibleSwitchInputMethodEvent = false;
                this.mPendingFlag = false;
            }
        }
        return false;
    }

    /**
     * Returns true only if Ctrl is held, the event is an ACTION_SCROLL from a pointer, a nonzero
     * axis value exists and the listener consumes it. For example, Ctrl held with HSCROLL 0 and
     * VSCROLL -1 gives the listener -1.
     */
    public boolean onMouseScroll(@NonNull MotionEvent motionEvent) {
        if (!motionEvent.isFromSource(InputDevice.SOURCE_CLASS_POINTER)) {
            return false;
        }
        int action = motionEvent.getAction();
        if (this.mPossibleKeyCombineEvent && this.scrollListener != null
            && action == MotionEvent.ACTION_SCROLL) {
            float axisValue = motionEvent.getAxisValue(MotionEvent.AXIS_HSCROLL);
            // The horizontal axis wins, and vertical is used only when horizontal is exactly zero.
            if (Float.compare(axisValue, 0.0f) == 0) {
                axisValue = motionEvent.getAxisValue(MotionEvent.AXIS_VSCROLL);
            }
            if (Float.compare(axisValue, 0.0f) != 0 && this.scrollListener.onScroll(axisValue, motionEvent)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Below API 28 this only logs, and with no attached view it does nothing. Enabling twice adds
     * one forwarder only. Disabling removes it and clears the field, so the next enable creates a
     * fresh one.
     */
    public final void updateUnhandledKeyListenerState(boolean enable) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            Log.w("HwCompoundEventDetector", "unhandledKeyEventListenerProc: need minimum sdk version 28.");
        } else if (this.view == null) {
        } else {
            if (enable) {
                if (this.mOnUnhandledKeyEventListener == null) {
                    this.mOnUnhandledKeyEventListener = new KeyEventForwarder(this);
                    this.view.addOnUnhandledKeyEventListener(this.mOnUnhandledKeyEventListener);
                }
            } else if (this.mOnUnhandledKeyEventListener != null) {
                this.view.removeOnUnhandledKeyEventListener(this.mOnUnhandledKeyEventListener);
                this.mOnUnhandledKeyEventListener = null;
            }
        }
    }

    /**
     * The event's own key code is used, so the view argument is ignored.
     */
    public final boolean onUnhandledKeyEvent(View view, @NonNull KeyEvent keyEvent) {
        return onKeyStateChanged(keyEvent.getKeyCode(), keyEvent);
    }
}
