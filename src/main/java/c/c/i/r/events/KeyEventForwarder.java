/*
 * CompoundEventDetector registers this on its view so that each unhandled key event goes back to
 * that detector through its static dispatch method, and the detector's result is returned.
 */
package c.c.i.r.events;

import android.view.KeyEvent;
import android.view.View;

public class KeyEventForwarder implements View.OnUnhandledKeyEventListener {
    public final CompoundEventDetector detector;

    public KeyEventForwarder(CompoundEventDetector detector) {
        this.detector = detector;
    }

    @Override
    public boolean onUnhandledKeyEvent(View view, KeyEvent event) {
        return CompoundEventDetector.dispatchUnhandledKeyEvent(this.detector, view, event);
    }
}
