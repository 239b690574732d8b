package huawei.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import androidx.customview.widget.ViewDragHelper;

/**
 * A list row whose top view (its last child) slides sideways to uncover a view beneath it, such
 * as a delete button. A drag past half the hidden view's width opens the row, less closes it.
 */
public class SwipeLayout extends FrameLayout {
    /**
     * The side from which the hidden view comes out.
     */
    public enum DragEdge {
        Left,
        Right
    }

    /**
     * LayDown: the hidden view stays in place under the top view. PullOut: it slides in with it.
     */
    public enum ShowMode {
        LayDown,
        PullOut
    }

    /**
     * Told when the row comes to rest open or closed.
     */
    public interface SwipeListener {
        void onOpen(SwipeLayout layout);

        void onClose(SwipeLayout layout);
    }

    private final ViewDragHelper dragHelper;

    private DragEdge dragEdge = DragEdge.Right;

    private int bottomViewId = View.NO_ID;

    private ShowMode showMode = ShowMode.PullOut;

    private boolean clickToClose;

    private boolean open;

    private SwipeListener swipeListener;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        setClickable(true);
        setLongClickable(true);
    }

    /**
     * Sets the hidden view and the side it comes out from.
     *
     * @param edge the side
     * @param childId the id of the hidden child
     */
    public void addDrag(DragEdge edge, int childId) {
        dragEdge = edge;
        bottomViewId = childId;
        requestLayout();
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
        requestLayout();
    }

    public void setClickToClose(boolean close) {
        clickToClose = close;
    }

    public void setSwipeListener(SwipeListener listener) {
        swipeListener = listener;
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * Opens or closes the row, sliding when asked to.
     *
     * @param toOpen whether to open
     * @param smooth whether to slide there
     */
    public void setOpen(boolean toOpen, boolean smooth) {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        int target = toOpen ? openLeft() : getPaddingLeft();
        if (smooth && dragHelper.smoothSlideViewTo(surface, target, surface.getTop())) {
            // The slide ends in computeScroll, which then records the state.
            postInvalidateOnAnimation();
        } else {
            surface.offsetLeftAndRight(target - surface.getLeft());
            placeBottomView();
            settled(toOpen);
        }
    }

    public View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    public View getBottomView() {
        return bottomViewId == View.NO_ID ? null : findViewById(bottomViewId);
    }

    private int dragDistance() {
        View bottom = getBottomView();
        return bottom == null ? 0 : bottom.getWidth();
    }

    private int openLeft() {
        return getPaddingLeft() + (dragEdge == DragEdge.Right ? -dragDistance() : dragDistance());
    }

    private void placeBottomView() {
        View surface = getSurfaceView();
        View bottom = getBottomView();
        if (surface == null || bottom == null) {
            return;
        }
        int left;
        if (showMode == ShowMode.PullOut) {
            left = dragEdge == DragEdge.Right ? surface.getRight() : surface.getLeft() - bottom.getWidth();
        } else {
            left = dragEdge == DragEdge.Right
                ? getWidth() - getPaddingRight() - bottom.getWidth() : getPaddingLeft();
        }
        bottom.offsetLeftAndRight(left - bottom.getLeft());
    }

    private void settled(boolean nowOpen) {
        if (nowOpen == open) {
            return;
        }
        open = nowOpen;
        if (swipeListener != null) {
            if (open) {
                swipeListener.onOpen(this);
            } else {
                swipeListener.onClose(this);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View surface = getSurfaceView();
        if (surface != null && open) {
            surface.offsetLeftAndRight(openLeft() - surface.getLeft());
        }
        placeBottomView();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    /**
     * A move past the touch slop that can slide the top view is a drag; any other touch is the
     * row's own press, whose tap and long press reach the list (see performClick).
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragHelper.getViewDragState() != ViewDragHelper.STATE_DRAGGING
            && !dragHelper.shouldInterceptTouchEvent(event)) {
            return super.onTouchEvent(event);
        }
        cancelLongPress();
        setPressed(false);
        dragHelper.processTouchEvent(event);
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    /**
     * A tap closes the open row when set to, else is the item click of the list that holds the
     * row. A long press, left to View, reaches the list's item long click through
     * showContextMenuForChild.
     */
    @Override
    public boolean performClick() {
        if (open && clickToClose) {
            setOpen(false, true);
            return true;
        }
        if (!(getParent() instanceof AdapterView)) {
            return super.performClick();
        }
        AdapterView<?> list = (AdapterView<?>) getParent();
        int position = list.getPositionForView(this);
        return position != AdapterView.INVALID_POSITION
            && list.performItemClick(this, position, list.getItemIdAtPosition(position));
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        } else {
            View surface = getSurfaceView();
            if (surface != null && dragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE
                && dragDistance() > 0) {
                settled(surface.getLeft() != getPaddingLeft());
            }
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == getSurfaceView() && getBottomView() != null;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            int start = getPaddingLeft();
            int end = openLeft();
            return Math.max(Math.min(start, end), Math.min(Math.max(start, end), left));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return child.getTop();
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return dragDistance();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            placeBottomView();
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int moved = Math.abs(releasedChild.getLeft() - getPaddingLeft());
            boolean toOpen = moved > dragDistance() / 2;
            dragHelper.settleCapturedViewAt(toOpen ? openLeft() : getPaddingLeft(), releasedChild.getTop());
            invalidate();
        }
    }
}
