package com.huawei.uikit.hwdragdowntransition.anim;

import android.view.MotionEvent;

/**
 * A transition that a view runs when it is dragged down. A view that has one hands it its touches
 * first.
 */
public abstract class HwDragDownTransition {
    /**
     * Handles a touch of the view.
     *
     * @param event the touch
     * @return true when the transition used the touch
     */
    public abstract boolean handleTouchEvent(MotionEvent event);

    /**
     * Called when the view is attached to its window.
     */
    public abstract void onViewAttached();
}
