/*
 * Limits touches on this LinearLayout to a circle of 82 dp around its centre. onMeasure records
 * the centre, and onTouchEvent consumes any touch farther away than that radius.
 */
package com.huawei.KoBackup.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class ReducedTouchLinearLayout extends LinearLayout {
    private float centerX;
    private float centerY;
    private float touchRadius;

    public ReducedTouchLinearLayout(Context context) {
        super(context);
        initTouchRadius(context);
    }

    public ReducedTouchLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchRadius(context);
    }

    public ReducedTouchLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTouchRadius(context);
    }

    private void initTouchRadius(Context context) {
        // Example: at density 3 the radius is 246 px.
        this.touchRadius = 82.0f * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.centerX = ((float) getMeasuredWidth()) / 2.0f;
        this.centerY = ((float) getMeasuredHeight()) / 2.0f;
    }

    // Touches outside a circle around the center are consumed without pressing the view
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float touchX = event.getX();
        float touchY = event.getY();
        // Example at density 3 in a 400 by 400 view: a touch at (0, 0) is about 283 px from (200,
        // 200), beyond 246, so it is consumed and the view unpressed; a touch at (100, 100), about
        // 141 px away, goes on to normal handling.
        if (Float.compare((float) Math.pow(Math.pow((double) Math.abs(touchX - this.centerX), 2.0d) + Math.pow((double) Math.abs(touchY - this.centerY), 2.0d), 0.5d), this.touchRadius) > 0) {
            setPressed(false);
            return true;
        }
        return super.onTouchEvent(event);
    }
}
