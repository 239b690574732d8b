/*
 * Draws a circular progress indicator made of short radial tick lines, with the percentage number
 * and its percent sign in the middle. The constructor reads the styled attributes (falling back to
 * resource dimensions) and then builds the paints. onMeasure sizes the view, caps the radius and,
 * on its first pass, precomputes every tick's endpoints into points. onDraw draws the full ring of
 * ticks in the background paint, then the ticks covered by the current progress in the white
 * progress paint, then the centered text. setProgress and getProgress share the object's monitor.
 */
package com.huawei.android.backup.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.huawei.android.common.utils.NumberFormatUtils;
import com.huawei.android.common.utils.PercentSignUtils;

public class RoundProgressBar extends ImageView {
    /**
     * Degrees between neighbouring ticks; buildArcPoints and drawArc both turn angles into array
     * offsets with it, so they must see the same value.
     */
    public float angleStep = 3.0f;
    private float bigTextSize;
    private int bigTextColor;
    private String bigText;
    private Paint backgroundPaint;
    private float centerX;
    private float centerY;
    private int progress;
    private Paint progressPaint;
    private Paint textPaint;
    private int roundBgColor;
    private float radius;
    /**
     * Radial length of each tick, from radius out to radius plus this value, not the paint's line
     * width.
     */
    private float strokeWidth;
    private float startAngle;
    private float sweepAngle;
    private String smallText;
    /**
     * Four floats per tick; built once from 0 to 720 degrees so an arc starting at 90 can run to
     * 450 without wrapping.
     */
    protected float[] points;
    private float[] reversePoints;
    private float smallTextSize;
    private int smallTextColor;
    private Context context;
    private float defaultRadius;
    private float defaultStrokeWidth;
    private float textGap;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 90 degrees with y pointing down is the bottom of the ring, so progress starts at the
        // bottom and runs clockwise.
        this.startAngle = 90.0f;
        this.sweepAngle = 90.0f;
        this.roundBgColor = -7829368;
        // Must run before the attributes are read, because it sets defaultRadius and
        // defaultStrokeWidth used as fallbacks below.
        initResources(context);
        TypedArray a = context.obtainStyledAttributes(attrs, com.huawei.android.backup.base.R.styleable.RoundProgressBar);
        this.roundBgColor = a.getColor(com.huawei.android.backup.base.R.styleable.RoundProgressBar_roundBgColor, -7829368);
        this.radius = a.getDimension(com.huawei.android.backup.base.R.styleable.RoundProgressBar_radius, this.defaultRadius);
        this.bigTextColor = a.getColor(com.huawei.android.backup.base.R.styleable.RoundProgressBar_bigTextColor, -1);
        this.smallTextColor = a.getColor(com.huawei.android.backup.base.R.styleable.RoundProgressBar_smallTextColor, -1);
        setBigTextSize(a.getDimension(com.huawei.android.backup.base.R.styleable.RoundProgressBar_bigTextSize, 60.0f));
        setSmallTextSize(a.getDimension(com.huawei.android.backup.base.R.styleable.RoundProgressBar_smallTextSize, 26.0f));
        this.strokeWidth = a.getDimension(com.huawei.android.backup.base.R.styleable.RoundProgressBar_strokeWidth, this.defaultStrokeWidth);
        a.recycle();
        // Runs after the attributes are read because the background paint takes roundBgColor.
        initPaints();
    }

    /**
     * Negative values throw; anything above 100 is stored as 100.
     */
    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        this.progress = progress >= 100 ? 100 : progress;
        invalidate();
    }

    private synchronized int getProgress() {
        return this.progress;
    }

    public void setBigTextColor(int color) {
        this.bigTextColor = color;
        invalidate();
    }

    public void setSmallTextColor(int color) {
        this.smallTextColor = color;
        invalidate();
    }

    private void initResources(Context context) {
        this.smallText = "%";
        this.context = context;
        if (this.context != null) {
            // The gap between number and sign is 4 dp, so 12 px at density 3.
            this.textGap = 4.0f * this.context.getResources().getDisplayMetrics().density;
            this.defaultRadius = this.context.getResources().getDimension(com.huawei.android.backup.base.R.dimen.round_radius);
            this.defaultStrokeWidth = this.context.getResources().getDimension(com.huawei.android.backup.base.R.dimen.round_stroke_width);
            return;
        }
        this.textGap = 12.0f;
    }

    /**
     * Any exception while loading the font file yields null, and initPaints then falls back to the
     * serif typeface.
     */
    private Typeface loadTypeface() {
        Typeface typeface;
        try {
            typeface = Typeface.createFromFile("/system/fonts/Roboto-Light.ttf");
        } catch (Exception e) {
            typeface = null;
        }
        return typeface;
    }

    private void initPaints() {
        this.progressPaint = new Paint();
        this.progressPaint.setStyle(Paint.Style.STROKE);
        this.progressPaint.setAntiAlias(true);
        // Progress ticks are drawn 4 px wide against 2 px for the background, so filled ticks
        // stand out over the grey ring.
        this.progressPaint.setStrokeWidth(4.0f);
        this.progressPaint.setColor(-1);
        this.backgroundPaint = new Paint();
        this.backgroundPaint.setStyle(Paint.Style.STROKE);
        this.backgroundPaint.setAntiAlias(true);
        this.backgroundPaint.setStrokeWidth(2.0f);
        this.backgroundPaint.setColor(this.roundBgColor);
        this.textPaint = new Paint();
        this.textPaint.setStrokeWidth(0.0f);
        Typeface face = loadTypeface();
        if (face != null) {
            this.textPaint.setTypeface(face);
        } else {
            this.textPaint.setTypeface(Typeface.SERIF);
        }
        this.textPaint.setStyle(Paint.Style.FILL);
        this.textPaint.setAntiAlias(true);
        this.textPaint.setColor(this.bigTextColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawBackground(canvas);
        drawProgress(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
        this.centerX = ((float) getMeasuredWidth()) / 2.0f;
        this.centerY = ((float) getMeasuredHeight()) / 2.0f;
        // The radius is capped so that radius plus stroke fits in half the measured width and the
        // ring fits across. Height is not checked.
        if (this.radius + this.strokeWidth > this.centerX) {
            this.radius = this.centerX - this.strokeWidth;
        }
        // Points are built only on the first measure, so a later size or radius change keeps the
        // tick positions from that pass.
        if (this.points == null) {
            buildArcPoints(0.0f, 720.0f);
        }
    }

    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // 1073741824 is MeasureSpec.EXACTLY, so a fixed size is returned unchanged;
        // Integer.MIN_VALUE is AT_MOST, which caps the desired size at the spec size.
        if (specMode != 1073741824) {
            // Example: radius 100, stroke 10 and no padding want 220 px.
            int desiredSize = ((getPaddingLeft() + getPaddingRight()) + (((int) this.radius) * 2)) + (((int) this.strokeWidth) * 2);
            if (specMode == Integer.MIN_VALUE) {
                specSize = Math.min(desiredSize, specSize);
            } else {
                specSize = desiredSize;
            }
        }
        return specSize;
    }

    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode != 1073741824) {
            int desiredSize = ((getPaddingTop() + getPaddingBottom()) + (((int) this.radius) * 2)) + (((int) this.strokeWidth) * 2);
            if (specMode == Integer.MIN_VALUE) {
                specSize = Math.min(desiredSize, specSize);
            } else {
                specSize = desiredSize;
            }
        }
        return specSize;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    private void drawProgress(Canvas canvas) {
        // Example: progress 50 gives 180, plus the 90 start is 270; full progress gives 450, one
        // full turn.
        this.sweepAngle = (360.0f * ((float) getProgress())) / 100.0f;
        this.sweepAngle += this.startAngle;
        if (Float.compare(this.sweepAngle, 450.0f) >= 0) {
            this.sweepAngle = 450.0f;
        }
        // Snapping keeps the end angle on a tick so drawArc's offset arithmetic lands on whole
        // lines.
        float progressSweepAngle = roundToStep(this.sweepAngle);
        drawArc(canvas, this.startAngle, progressSweepAngle, this.progressPaint);
        drawCenterText(canvas);
    }

    private void drawCenterText(Canvas canvas) {
        this.textPaint.setColor(this.bigTextColor);
        this.textPaint.setTextSize(this.bigTextSize);
        int percentInt = getProgress();
        this.bigText = NumberFormatUtils.formatNumber(percentInt);
        float bigTextWidth = this.textPaint.measureText(this.bigText);
        // Uses the laid-out width to center the number, while the sign below is placed from
        // centerX set in onMeasure.
        float bigTextX = (((float) getWidth()) / 2.0f) - (bigTextWidth / 2.0f);
        // Puts the baseline a third of the text size below center, so the digits sit roughly
        // centered vertically.
        float bigTextY = (((float) getHeight()) / 2.0f) + (this.bigTextSize / 3.0f);
        canvas.drawText(this.bigText, bigTextX, bigTextY, this.textPaint);
        this.textPaint.setColor(this.smallTextColor);
        this.textPaint.setTextSize(this.smallTextSize);
        boolean isPlural = false;
        // A formatted number that differs from its plain decimal digits (for example with locale
        // digits) asks PercentSignUtils for a matching sign; otherwise smallText keeps its current
        // value, "%" at first.
        if (!(this.bigText == null || this.bigText.equals(String.valueOf(percentInt)))) {
            isPlural = true;
            this.smallText = PercentSignUtils.getPercentSign(percentInt, this.bigText);
        }
        // The sign goes left or right of the number depending on the locale
        float smallTextX;
        if (PercentSignUtils.isPercentSignFirst(isPlural)) {
            smallTextX = (this.centerX - (bigTextWidth / 2.0f)) - this.textGap;
            // When the sign comes first it is moved a further 20 px left so it clears the number.
            smallTextX -= 20.0f;
        } else {
            smallTextX = (this.centerX + (bigTextWidth / 2.0f)) + this.textGap;
        }
        // Raised half the big text size plus 10 px above the number's baseline, like a
        // superscript.
        canvas.drawText(this.smallText, smallTextX, (bigTextY - (this.bigTextSize / 2.0f)) - 10.0f, this.textPaint);
    }

    // Snaps an angle to the nearest multiple of angleStep.
    public float roundToStep(float angle) {
        // Example with step 3: angle 100 gives ceil 102 and floor 99; 99 is closer, so 99 is
        // returned. On a tie the floor wins.
        int ceilAngle = (int) (((float) ((int) Math.ceil((double) (angle / this.angleStep)))) * this.angleStep);
        int floorAngle = (int) (((float) ((int) Math.floor((double) (angle / this.angleStep)))) * this.angleStep);
        return ((float) Math.abs(floorAngle - angle)) > ((float) Math.abs(ceilAngle - angle)) ? (float) ceilAngle : (float) floorAngle;
    }

    // Stores one radial tick per angle step: inner point (x, y) followed by outer point (x, y).
    public void buildArcPoints(float startAngle, float sweepAngle) {
        // With step 3 this is 960 floats, exactly the 240 ticks from 0 to 720 degrees.
        int maxIndex = (int) (720.0f / this.angleStep * 4.0f);
        this.points = new float[maxIndex];
        int index = 0;
        while (startAngle < sweepAngle) {
            this.points[index++] = this.centerX + ((float) (((double) this.radius) * Math.cos((double) Math.toRadians(startAngle))));
            this.points[index++] = this.centerY + ((float) (((double) this.radius) * Math.sin((double) Math.toRadians(startAngle))));
            this.points[index++] = this.centerX + ((float) (((double) (this.radius + this.strokeWidth)) * Math.cos((double) Math.toRadians(startAngle))));
            this.points[index++] = this.centerY + ((float) (((double) (this.radius + this.strokeWidth)) * Math.sin((double) Math.toRadians(startAngle))));
            startAngle += this.angleStep;
        }
    }

    protected void drawBackground(Canvas canvas) {
        // From 90 to 450 covers offset 120 and 480 floats, which is 120 ticks, the whole circle.
        drawArc(canvas, this.startAngle, 450.0f, this.backgroundPaint);
    }

    public void drawArc(Canvas canvas, float startAngle, float sweepAngle, Paint paint) {
        if (sweepAngle <= 0.0f) {
            // Only non-positive sweeps reach this branch; drawProgress never passes one, since its
            // sweep is at least the 90 start.
            canvas.drawLines(this.reversePoints, 0, Math.abs((int) (sweepAngle / this.angleStep * 4.0f)), paint);
            return;
        }
        // drawLines takes an offset and count in floats, four per tick. Example: start 90, sweep
        // 270 reads from float 120 and draws 240 floats, 60 ticks; a sweep equal to the start
        // draws nothing.
        canvas.drawLines(this.points, (int) (startAngle / this.angleStep * 4.0f), (int) ((sweepAngle - startAngle) / this.angleStep * 4.0f), paint);
    }

    /**
     * Only stored; the new size is used on the next draw, but no redraw is requested here.
     */
    public void setBigTextSize(float bigTextSize) {
        this.bigTextSize = bigTextSize;
    }

    public void setSmallTextSize(float smallTextSize) {
        this.smallTextSize = smallTextSize;
    }
}
