package com.huawei.android.backup.base.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that shows a stack: the main picture in front and two pictures peeking out behind
 * it, each one step further up and to the right, as for a folder of photos.
 */
public class MultiImageView extends ImageView {
    private static final int STEP_DP = 4;

    private static final int BACK_ALPHA = 160;

    private final Paint backPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    private final Rect src = new Rect();

    private final Rect dst = new Rect();

    private final int step;

    private Bitmap firstBack;

    private Bitmap secondBack;

    public MultiImageView(Context context) {
        this(context, null);
    }

    public MultiImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        step = Math.round(STEP_DP * context.getResources().getDisplayMetrics().density);
        backPaint.setAlpha(BACK_ALPHA);
    }

    /**
     * Sets the picture in front.
     */
    public void setMainBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }

    /**
     * Sets the two pictures behind the main one, the nearer first.
     */
    public void setBitmaps(Bitmap first, Bitmap second) {
        firstBack = first;
        secondBack = second;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawBack(canvas, secondBack, 2);
        drawBack(canvas, firstBack, 1);
        canvas.save();
        canvas.clipRect(getPaddingLeft(), getPaddingTop() + 2 * step,
            getWidth() - getPaddingRight() - 2 * step, getHeight() - getPaddingBottom());
        super.onDraw(canvas);
        canvas.restore();
    }

    private void drawBack(Canvas canvas, Bitmap bitmap, int level) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        int shift = level * step;
        int inset = 2 * step;
        src.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        dst.set(getPaddingLeft() + shift, getPaddingTop() + inset - shift,
            getWidth() - getPaddingRight() - inset + shift, getHeight() - getPaddingBottom() - shift);
        canvas.drawBitmap(bitmap, src, dst, backPaint);
    }
}
