/*
 * Handles touches on text containing PermissionExplainSpan spans. A press on a span highlights it
 * and selects its text, moving off the span cancels both, and a release clears the selection.
 * pressedSpan carries the pressed span from the down event to later events. A release goes on to
 * LinkMovementMethod only if pressedSpan is still set.
 */
package app.ui.widget;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

import app.permission.ui.PermissionExplainSpan;

public class SpanLinkMovementMethod extends LinkMovementMethod {
    public PermissionExplainSpan pressedSpan;

    /**
     * Converts the touch point to layout coordinates by subtracting padding and adding scroll.
     * Example: x=50 with left padding 10 and scrollX 5 gives 45. A touch past the end of a line
     * maps to the nearest offset on that line, and the method returns the first span at that
     * offset or null.
     */
    public final PermissionExplainSpan findSpanAt(TextView textView, Spannable spannable, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int contentX = x - textView.getTotalPaddingLeft();
        int contentY = y - textView.getTotalPaddingTop();
        int scrolledX = contentX + textView.getScrollX();
        int scrolledY = contentY + textView.getScrollY();
        Layout layout = textView.getLayout();
        int line = layout.getLineForVertical(scrolledY);
        int offset = layout.getOffsetForHorizontal(line, scrolledX);
        PermissionExplainSpan[] spans = spannable.getSpans(offset, offset, PermissionExplainSpan.class);
        if (spans.length > 0) {
            return spans[0];
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(TextView textView, Spannable spannable, MotionEvent event) {
        if ((textView == null) || (spannable == null) || (event == null)) {
            return false;
        }
        if (MotionEvent.ACTION_DOWN == event.getAction()) {
            pressedSpan = findSpanAt(textView, spannable, event);
            // Selecting the span's range gives visible feedback while it is pressed.
            if (this.pressedSpan != null) {
                pressedSpan.setHighlighted(true);
                int start = spannable.getSpanStart(this.pressedSpan);
                int end = spannable.getSpanEnd(this.pressedSpan);
                Selection.setSelection(spannable, start, end);
            }
        } else if (MotionEvent.ACTION_MOVE == event.getAction()) {
            PermissionExplainSpan touchedSpan = findSpanAt(textView, spannable, event);
            // Moving onto other text or off every span drops the press, so the release below is
            // consumed without reaching LinkMovementMethod.
            if ((this.pressedSpan != null) && (touchedSpan != this.pressedSpan)) {
                this.pressedSpan.setHighlighted(false);
                this.pressedSpan = null;
                Selection.removeSelection(spannable);
            }
        } else {
            // Up, cancel and any other action land here; the selection is always removed and the
            // highlight is cleared before the event is passed on.
            Selection.removeSelection(spannable);
            if (this.pressedSpan == null) {
                return true;
            }
            this.pressedSpan.setHighlighted(false);
            this.pressedSpan = null;
        }
        // Down and move events always reach the superclass as well.
        return super.onTouchEvent(textView, spannable, event);
    }
}
