/*
 * Draws a circular progress indicator as a ring of short radial tick lines, with the progress
 * number in the centre and a percent sign beside it. The constructor loads default sizes, reads
 * the styled attributes and builds three paints. onMeasure sizes the view, fixes the centre,
 * clamps the radius and fills linePoints once with tick end points for 0 to 720 degrees. onDraw
 * paints the full ring in the background colour, then the ticks from startAngle up to the progress
 * angle, then the texts. setProgress stores a clamped value and requests a redraw.
 */
package com.huawei.KoBackup.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.huawei.KoBackup.base.R2;
import com.huawei.KoBackup.base.util.ResourceUtil;
import com.huawei.KoBackup.base.util.StorageUtils;

public class RoundProgressBar extends ImageView {
    /**
     * Degrees between neighbouring ticks. The size of linePoints, tick indexing and roundToStep
     * all divide by it, so it must be positive, and changing it after linePoints is built leaves
     * indexes that no longer match the stored points.
     */
    public float angleStep = 3.0f;
    private Paint arcPaint;
    private int backgroundColor = -7829368;
    private Paint backgroundPaint;
    private float centerX;
    private float centerY;
    Context context;
    private float defaultRadius;
    private float defaultStrokeWidth;
    /**
     * Four floats per tick: inner x, inner y, outer x and outer y.
     */
    protected float[] linePoints;
    private String percentText;
    private int percentColor;
    private float percentSize;
    private int progress;
    private String progressText;
    private float radius;
    private float[] rawPoints;
    private int textColor;
    private float textGap;
    private Paint textPaint;
    private float textSize;
    private float ringWidth;
    private int maxProgress;
    /**
     * At 90 degrees cos is 0 and sin is 1, so the ring starts directly below the centre.
     */
    private float startAngle = 90.0f;
    /**
     * Holds the end angle of the progress arc, from 90 to 450, not a span.
     */
    private float sweepAngle = 90.0f;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Must run before the attributes are read, because defaultRadius and defaultStrokeWidth
        // are the fallbacks for radius and ring width.
        initAttributes(context);
        TypedArray a = context.obtainStyledAttributes(attrs, R2.styleable.RoundProgressBar);
        this.backgroundColor = a.getColor(0, -7829368);
        this.radius = a.getDimension(8, this.defaultRadius);
        this.textColor = a.getColor(3, -1);
        this.percentColor = a.getColor(4, -1);
        setTextSize(a.getDimension(5, 60.0f));
        setPercentSize(a.getDimension(6, 26.0f));
        this.ringWidth = a.getDimension(2, this.defaultStrokeWidth);
        this.maxProgress = a.getInteger(7, 100);
        a.recycle();
        // The paints are built after the attributes are read so that the background paint uses the
        // colour from XML.
        initPaints();
    }

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public synchronized void setProgress(int progress) {
        // Negative values throw; values above maxProgress are clamped, so 150 with a maximum of
        // 100 stores 100.
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        if (progress > this.maxProgress) {
            progress = this.maxProgress;
        }
        this.progress = progress;
        invalidate();
    }

    public void setTextColor(int color) {
        this.textColor = color;
        invalidate();
    }

    public void setPercentColor(int color) {
        this.percentColor = color;
        invalidate();
    }

    private void initAttributes(Context context) {
        this.percentText = "%";
        this.context = context;
        if (this.context != null) {
            this.textGap = 4.0f * this.context.getResources().getDisplayMetrics().density;
            this.defaultRadius = this.context.getResources().getDimension(R2.dimen.round_radius);
            this.defaultStrokeWidth = this.context.getResources().getDimension(R2.dimen.round_stroke_width);
            return;
        }
        // Without a context the gap falls back to 12 px and both default sizes stay 0.
        this.textGap = 12.0f;
    }

    private void initPaints() {
        this.arcPaint = new Paint();
        this.arcPaint.setStyle(Paint.Style.STROKE);
        this.arcPaint.setAntiAlias(true);
        this.arcPaint.setStrokeWidth(4.0f);
        this.arcPaint.setColor(-1);
        this.backgroundPaint = new Paint();
        this.backgroundPaint.setStyle(Paint.Style.STROKE);
        this.backgroundPaint.setAntiAlias(true);
        this.backgroundPaint.setStrokeWidth(2.0f);
        this.backgroundPaint.setColor(this.backgroundColor);
        this.textPaint = new Paint();
        this.textPaint.setStrokeWidth(0.0f);
        Typeface roBoldFontStyle = ResourceUtil.getTypeface();
        if (roBoldFontStyle != null) {
            this.textPaint.setTypeface(roBoldFontStyle);
        } else {
            this.textPaint.setTypeface(Typeface.SERIF);
        }
        this.textPaint.setStyle(Paint.Style.FILL);
        this.textPaint.setAntiAlias(true);
        this.textPaint.setColor(this.textColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawBackgroundRing(canvas);
        drawProgressArc(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
        this.centerX = ((float) getMeasuredWidth()) / 2.0f;
        this.centerY = ((float) getMeasuredHeight()) / 2.0f;
        // The radius is clamped so that radius plus ring width fits in half the width, not in half
        // the height.
        if (this.radius + this.ringWidth > this.centerX) {
            this.radius = this.centerX - this.ringWidth;
        }
        // Tick points are computed only on the first measure, so later changes of size or radius
        // do not recompute them.
        if (this.linePoints == null) {
            // Example with angleStep 3: 720 / 3 = 240 ticks fill all 960 floats, enough for
            // drawArc to index from 90 up to 450 degrees without wrapping.
            computeRingPoints(0.0f, 720.0f);
        }
    }

    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode != 1073741824) {
            // Example: padding 0, radius 100.7 and ring width 10.5 truncate to 2 * 100 + 3 * 10 =
            // 230. Mode Integer.MIN_VALUE caps this at the spec size, mode 1073741824 returns the
            // spec size unchanged, and any other mode returns 230.
            int desired = (getPaddingLeft() + getPaddingRight()) + (((int) this.radius) * 2);
            desired += ((int) this.ringWidth) * 3;
            if (specMode == Integer.MIN_VALUE) {
                return Math.min(desired, specSize);
            }
            return desired;
        }
        return specSize;
    }

    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode != 1073741824) {
            int desired = (getPaddingTop() + getPaddingBottom()) + (((int) this.radius) * 2);
            desired += ((int) this.ringWidth) * 3;
            if (specMode == Integer.MIN_VALUE) {
                return Math.min(desired, specSize);
            }
            return desired;
        }
        return specSize;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    private void drawProgressArc(Canvas canvas) {
        // Example: progress 50 of 100 gives 90 + 18000 / 100 = 270 degrees; the cap at 450 is one
        // full turn past the start.
        this.sweepAngle = this.startAngle + (((float) (this.progress * 360)) / ((float) this.maxProgress));
        if (Float.compare(this.sweepAngle, 450.0f) >= 0) {
            this.sweepAngle = 450.0f;
        }
        // Snapping to a multiple of angleStep keeps the end on a tick boundary, so the index
        // arithmetic in drawArc falls on whole ticks.
        drawArc(canvas, this.startAngle, roundToStep(this.sweepAngle), this.arcPaint);
        drawTexts(canvas);
    }

    private void drawTexts(Canvas canvas) {
        this.textPaint.setColor(this.textColor);
        this.textPaint.setTextSize(this.textSize);
        this.progressText = this.progress + "";
        float textWidth = this.textPaint.measureText(this.progressText);
        float textX = (((float) getWidth()) / 2.0f) - (textWidth / 2.0f);
        // The baseline is lowered by a third of the text size so that the digits appear vertically
        // centred.
        float textY = (((float) getHeight()) / 2.0f) + (this.textSize / 3.0f);
        canvas.drawText(this.progressText, textX, textY, this.textPaint);
        this.textPaint.setColor(this.percentColor);
        this.textPaint.setTextSize(this.percentSize);
        // The percent sign goes before the number in right-to-left languages
        if (StorageUtils.isRtlLanguage()) {
            textX = (this.centerX - (textWidth / 2.0f)) - this.textGap;
            textX -= 20.0f;
        } else {
            textX = (textWidth / 2.0f) + this.centerX;
            textX += this.textGap;
        }
        // The percent sign is raised above the number's baseline by half the number's text size
        // plus 10 px.
        textY -= this.textSize / 2.0f;
        textY -= 10.0f;
        canvas.drawText(this.percentText, textX, textY, this.textPaint);
    }

    public float roundToStep(float sweepArc) {
        // Returns the nearer multiple of angleStep and prefers the lower one on a tie. Example
        // with step 3: 100 lies between 99 and 102, and 99 is returned.
        int low = (int) ((((float) ((int) Math.floor((double) (sweepArc / this.angleStep)))) * this.angleStep));
        int high = (int) ((((float) ((int) Math.ceil((double) (sweepArc / this.angleStep)))) * this.angleStep));
        if (Math.abs(((float) low) - sweepArc) > Math.abs(((float) high) - sweepArc)) {
            return (float) high;
        }
        return (float) low;
    }

    // Inner and outer end points of one tick line every angleStep degrees
    public void computeRingPoints(float startAngle, float sweepAngle) {
        this.linePoints = new float[((int) (4.0f * (720.0f / this.angleStep)))];
        int idx = 0;
        float deg = startAngle;
        while (deg < sweepAngle) {
            int idx2 = idx + 1;
            this.linePoints[idx] = this.centerX + ((float) (((double) this.radius) * Math.cos(Math.toRadians((double) deg))));
            idx = idx2 + 1;
            this.linePoints[idx2] = this.centerY + ((float) (((double) this.radius) * Math.sin(Math.toRadians((double) deg))));
            idx2 = idx + 1;
            // The outer point lies ringWidth farther out along the same angle.
            this.linePoints[idx] = this.centerX + ((float) (((double) (this.radius + this.ringWidth)) * Math.cos(Math.toRadians((double) deg))));
            idx = idx2 + 1;
            this.linePoints[idx2] = this.centerY + ((float) (((double) (this.radius + this.ringWidth)) * Math.sin(Math.toRadians((double) deg))));
            deg += this.angleStep;
        }
    }

    protected void drawBackgroundRing(Canvas canvas) {
        // Example with angleStep 3: the floats start at index 90 / 3 * 4 = 120 and the count is 4
        // * (450 - 90) / 3 = 480, which covers all 120 ticks of one full turn.
        drawArc(canvas, this.startAngle, 450.0f, this.backgroundPaint);
    }

    public void drawArc(Canvas canvas, float startAngle, float sweepAngle, Paint paint) {
        if (sweepAngle <= 0.0f) {
            canvas.drawLines(this.rawPoints, 0, Math.abs((int) ((sweepAngle / this.angleStep) * 4.0f)), paint);
            return;
        }
        // The sweep argument is an end angle: the float offset comes from startAngle and the count
        // from the span, so 90 to 270 at step 3 draws 240 floats from index 120, which is 60
        // ticks.
        canvas.drawLines(this.linePoints, (int) ((startAngle / this.angleStep) * 4.0f), (int) (4.0f * ((sweepAngle - startAngle) / this.angleStep)), paint);
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setPercentSize(float percentSize) {
        this.percentSize = percentSize;
    }
}
