/*
 * Thin wrapper that builds one OverScrollEngine from an offset source. It forwards roll-back,
 * cancel and touch events to that engine.
 */
package uikit.recyclerview.internal;

import android.view.MotionEvent;

/**
 * Frame for Operating on OverScrollEngines
 */
public class OverScrollHelper {
    /**
     * The field is public and not final, so it can be set to null from outside; each method checks
     * for null and does nothing in that case.
     */
    public OverScrollEngine overScroller;

    /**
     * 构造器
     *
     * @param offsetSource OverScrollEngine.OffsetSource
     */
    public OverScrollHelper(OverScrollEngine.OffsetSource offsetSource) {
        this.overScroller = new OverScrollEngine(offsetSource);
    }

    /**
     * 回退动作
     */
    public void rollBack() {
        if (overScroller != null) {
            // Roll-back is requested by sending this action string to the engine, not by a direct
            // method call.
            this.overScroller.sendEvent("com.huawei.control.intent.action.RollBackUsedEvent");
        }
    }

    /**
     * 取消Over Scroll效果
     */
    public void cancel() {
        if (overScroller != null) {
            this.overScroller.dismiss();
        }
    }

    /**
     * MotionEvent触摸
     *
     * @param event MotionEvent
     */
    public void onTouchEvent(MotionEvent event) {
        if (overScroller != null) {
            this.overScroller.handleTouchEvent(event);
        }
    }
}
