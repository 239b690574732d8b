/*
 * Extends an image view with an optional layered click-effect background, clip-to-outline, a
 * parallax draw effect redrawn on scroll, and zooming through handleScaleEvent, which pins the
 * scaled view wherever an edge would leave its bounds. Construction reads the window size and
 * attributes, stores the context, then creates a CompoundEventDetector. Attaching the view
 * registers the scroll listener and binds the detector; detaching undoes both. Key and
 * mouse-scroll events go first to the detector and touches to the drag-down transition, reaching
 * the superclass only if unconsumed. The zoom state in scale, touchScale, pivotLocked and
 * offsetX/offsetY carries over between handleScaleEvent calls.
 */
package com.huawei.uikit.hwimageview.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import app.ui.kit.imageview.Styleable;
import app.imageview.touch.ImageViewDrawListener;
import app.imageview.touch.ImageViewOutline;
import app.imageview.touch.ImageViewTouchListener;
import app.ui.kit.imageview.widget.ParallaxDrawListener;
import c.c.i.r.events.CompoundEventDetector;

import com.huawei.uikit.hwdragdowntransition.anim.HwDragDownTransition;
import com.huawei.uikit.hwimageview.widget.drawable.HwAnimatedGradientDrawable;

/**
 * This class provides the scaling and motion of images
 *
 */
@RemoteViews.RemoteView
public class HwImageView extends AppCompatImageView implements ViewTreeObserver.OnScrollChangedListener {

    /**
     * Reused on every parallax draw to receive getLocationInWindow output without allocating.
     */
    public int[] locationInWindow = new int[2];

    /**
     * Screen width and height in pixels, filled once at construction and passed to the parallax
     * effect.
     */
    public int[] windowSize = new int[2];

    public Context context;

    /**
     * 0 means no parallax and 1 selects ParallaxDrawListener; onDraw, onScrollChanged and
     * onAttachedToWindow read this value.
     */
    public int parallaxStyle = 0;

    public ImageViewDrawListener parallaxEffect;

    /**
     * Keeps the scroll listener from being registered twice or removed when it is not registered.
     */
    public boolean scrollListenerAttached = false;

    public boolean dragDownEnabled = false;

    public HwDragDownTransition dragDownTransition;

    /**
     * Non-null only when hwClickEffect is set on API 24 or later; layer 0 holds the real
     * background and layer 1 the click effect.
     */
    public LayerDrawable layerDrawable = null;

    /**
     * Current zoom factor, from 1.0 when unzoomed up to at most 2.6.
     */
    public float scale = 1.0f;
    /**
     * Scale at which the edge found by detectEdge meets its bound, or 1.0 when no edge applies.
     */
    public float touchScale = 1.0f;
    /**
     * True once an edge case has fixed offsetX/offsetY; cleared when no edge applies.
     */
    public boolean pivotLocked = false;
    /**
     * Together with offsetX, the point in view coordinates that stays fixed while zooming in an
     * edge case; each axis is translated by offset·(1 - scale).
     */
    public float offsetY = 0.0f;
    public float offsetX = 0.0f;

    public CompoundEventDetector interactionHelper = null;
    /**
     * Built during field initialization with this view; updateInteraction hands it to the detector
     * when interaction is enabled.
     */
    public CompoundEventDetector.ScrollListener interactionCallback = new ImageViewTouchListener(this);

    public HwImageView(@NonNull Context context) {
        this(context, null);
    }

    public HwImageView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public HwImageView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    public final void initView(Context context, AttributeSet attrs) {
        initWindowSize(context);
        initAttributes(context, attrs);
        // context must be assigned before createInteractionHelper, which builds the detector from
        // this field; swapping the two lines would pass null.
        this.context = context;
        interactionHelper = createInteractionHelper();
    }

    public final void initWindowSize(Context context) {
        DisplayMetrics display = new DisplayMetrics();
        // An Activity gives the real metrics of its default display; other contexts fall back to
        // the resources' display metrics.
        if (context instanceof Activity) {
            ((Activity) context).getWindowManager().getDefaultDisplay().getRealMetrics(display);
        } else {
            display = getResources().getDisplayMetrics();
        }
        windowSize[0] = display.widthPixels;
        windowSize[1] = display.heightPixels;
    }

    public final void initAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleable.HwImageView);
        boolean clipToOutline = typedArray.getBoolean(Styleable.HwImageView_hwClipToOutline, false);
        // setClipToOutline needs API 21, so older devices ignore hwClipToOutline.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setClipToOutline(clipToOutline);
        }
        // Captured before any layering, so it is the original background, both for layer 0 and for
        // the outline provider.
        Drawable viewBackground = getBackground();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            boolean clickEffect = typedArray.getBoolean(Styleable.HwImageView_hwClickEffect, false);
            if (clickEffect) {
                Drawable[] dr = {viewBackground, new HwAnimatedGradientDrawable(context)};
                layerDrawable = new LayerDrawable(dr);
                // Layer ids equal their indices so that getBackground and setBackground can reach
                // layer 0 by id.
                layerDrawable.setId(0, 0);
                layerDrawable.setId(1, 1);
                // super.setBackground is needed here because the override, with layerDrawable now
                // set, would put the LayerDrawable inside its own layer 0.
                super.setBackground(layerDrawable);
            }
        }
        // The outline follows the original background, and only when one exists.
        if (clipToOutline && viewBackground != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setOutlineProvider(new ImageViewOutline(this, viewBackground));
        }
        parallaxStyle = typedArray.getInteger(Styleable.HwImageView_hwParallaxStyle, 0);
        setParallaxStyle(parallaxStyle);
        typedArray.recycle();
    }

    public final void setParallaxStyle(int style) {
        // Any previous effect is told it is removed first, so at most one effect stays attached.
        if (parallaxEffect != null) {
            parallaxEffect.onEffectRemoved(this);
            parallaxEffect = null;
        }
        // Only 1 creates an effect and any other value leaves none; the parallaxStyle field that
        // onDraw tests is not changed here.
        switch (style) {
            case 1:
                parallaxEffect = new ParallaxDrawListener();
                parallaxEffect.onEffectSet(this);
                break;
            default:
                break;
        }
    }

    public final void addScrollListener() {
        if (!scrollListenerAttached) {
            getViewTreeObserver().addOnScrollChangedListener(this);
            scrollListenerAttached = true;
        }
    }

    public final void removeScrollListener() {
        if (scrollListenerAttached) {
            getViewTreeObserver().removeOnScrollChangedListener(this);
            scrollListenerAttached = false;
        }
    }

    @Override
    public Drawable getBackground() {
        // With a click effect, callers see and replace only layer 0, leaving the effect layer in
        // place.
        return layerDrawable == null ? super.getBackground() : layerDrawable.getDrawable(0);
    }

    @Override
    public void setBackground(Drawable background) {
        if (layerDrawable == null) {
            super.setBackground(background);
        } else {
            layerDrawable.setDrawableByLayerId(0, background);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Registers for scroll changes only while a parallax style is active.
        if (parallaxStyle == 0) {
            removeScrollListener();
        } else {
            addScrollListener();
        }

        if (dragDownTransition != null && dragDownEnabled) {
            dragDownTransition.onViewAttached();
        }
        // isInteractionActive is true only when the detector exists and reports a scroll listener;
        // updateInteraction then attaches interactionCallback, otherwise it attaches null.
        updateInteraction(isInteractionActive());
    }

    @Override
    public void onDetachedFromWindow() {
        // Stops the detector and drops the scroll listener before the superclass detaches.
        if (interactionHelper != null) {
            interactionHelper.stopListening();
        }
        removeScrollListener();
        super.onDetachedFromWindow();
    }

    @Override
    public void onScrollChanged() {
        // Redraws on scroll only for parallax, because onDraw reads the window position on each
        // draw.
        if (parallaxStyle != 0) {
            invalidate();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        // With style 0 or no drawable, the image draws as usual.
        if (parallaxStyle == 0 || getDrawable() == null) {
            super.onDraw(canvas);
        } else {
            switch (parallaxStyle) {
                case 1:
                    if (parallaxEffect != null) {
                        // The effect draws before the image, with fresh window coordinates and the
                        // stored screen size.
                        getLocationInWindow(locationInWindow);
                        parallaxEffect.onDraw(this, canvas, locationInWindow, windowSize);
                    }
                    super.onDraw(canvas);
                    break;
                default:
                    super.onDraw(canvas);
                    break;
            }
        }
    }

    public CompoundEventDetector createInteractionHelper() {
        return new CompoundEventDetector(context);
    }

    public boolean isInteractionActive() {
        if (interactionHelper == null) {
            return false;
        }
        return interactionHelper.getScrollListener() != null;
    }

    @Override
    public boolean onGenericMotionEvent(@NonNull MotionEvent event) {
        // The detector gets the first chance at mouse scroll and key events; true consumes the
        // event.
        if (interactionHelper != null && interactionHelper.onMouseScroll(event)) {
            return true;
        }
        return super.onGenericMotionEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (interactionHelper != null && interactionHelper.onKeyStateChanged(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (interactionHelper != null && interactionHelper.onKeyStateChanged(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    public void updateInteraction(boolean enable) {
        if (interactionHelper == null) {
            return;
        }
        if (enable) {
            interactionHelper.attach(this, interactionCallback);
        } else {
            interactionHelper.attach(this, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When present, the drag-down transition gets touches first and consumes them by returning
        // true.
        if (dragDownTransition != null && dragDownTransition.handleTouchEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    public final void handleScaleEvent(boolean isZoomIn, MotionEvent event) {
        // Zoom in multiplies by 1.1 unless the result exceeds 2.6: from 1.0, ten steps reach about
        // 2.594 and the eleventh (about 2.853) is refused, leaving everything unchanged.
        final float maxScale = 2.6f;
        if (isZoomIn) {
            float newScale = scale * 1.1f;
            if (newScale > maxScale) {
                return;
            }
            scale = newScale;
        } else {
            // Zoom out multiplies by 0.9; for example 1.1 gives 0.99, which the check below snaps
            // to 1.0.
            float offSet = scale * 0.1f;
            scale -= offSet;
        }

        // Matrix values give the current transform: indices 0 and 4 are scale X and Y, indices 2
        // and 5 are translation X and Y.
        Matrix matrix = getMatrix();
        float[] values = new float[9];
        matrix.getValues(values);
        // With the pivot at the origin a point maps to point·scale + translation, which every
        // formula below relies on.
        setPivotX(0f);
        setPivotY(0f);
        // At or below 1.0 the view is reset to no zoom and no translation, and the pinned offsets
        // are cleared.
        if (scale < 1.0f || nearlyEqual(scale, 1.0f)) {
            scale = 1.0f;
            applyTransform(scale, 0.0f, 0.0f);
            offsetX = 0.0f;
            offsetY = 0.0f;
            return;
        }
        // Translation that keeps the event point fixed while the scale changes: t - x·(scale -
        // current). For example t 0, current 1, x 100 and scale 1.1 give -10.
        final float detectTranslateX = values[2] - event.getX() * (scale - values[0]);
        final float detectTranslateY = values[5] - event.getY() * (scale - values[4]);
        final int width = getWidth();
        final int height = getHeight();
        // Codes 1 to 4 are the left, top, right and bottom edges; 0 means no edge would leave its
        // bound.
        int edge = detectEdge(detectTranslateX, detectTranslateY, values, event);
        switch (edge) {
            case 1:
                scaleAlongAxis(values, event, true);
                break;
            case 2:
                scaleAlongAxis(values, event, false);
                break;
            case 3:
                scaleToBoundary(values, event, width, true);
                break;
            case 4:
                scaleToBoundary(values, event, height, false);
                break;
            default:
                // No edge applies, so the pinned offsets are released and the zoom centres on the
                // event point.
                touchScale = 1.0f;
                pivotLocked = false;
                applyTransform(scale, detectTranslateX, detectTranslateY);
                break;
        }
    }

    // Finds the view edge that would leave its bound first and stores the scale at which it is reached.
    public final int detectEdge(final float detectTranslateX, final float detectTranslateY,
        final float[] values, final MotionEvent event) {
        // For each edge the zoom would pull inside the view, this solves for the scale at which
        // that edge just reaches its bound; the largest value above 1.0 wins.
        int edge = 0;
        float edgeTouchScale = 1.0f;
        // Left edge: a translation at or above 0 would expose the left side. Solving t - x·(s -
        // current) = 0 gives s = t/x + current.
        if (detectTranslateX > 0.0f || nearlyEqual(detectTranslateX, 0.0f)) {
            // Each single-pass for loop with break acts as an if; it skips x ≤ 0, where the
            // division would be by zero or change sign.
            for (; event.getX() > 0.0f; ) {
                float edgeScale = values[2] / event.getX() + values[0];
                if (edgeScale > edgeTouchScale) {
                    edge = 1;
                    edgeTouchScale = edgeScale;
                }
                break;
            }
        }
        // Top edge, using the same formula on the y values.
        if (detectTranslateY > 0.0f || nearlyEqual(detectTranslateY, 0.0f)) {
            for (; event.getY() > 0.0f; ) {
                float edgeScale = values[5] / event.getY() + values[4];
                if (edgeScale > edgeTouchScale) {
                    edge = 2;
                    edgeTouchScale = edgeScale;
                }
                break;
            }
        }
        final int width = getWidth();
        final int height = getHeight();
        // Right edge: the scaled right side sits at t + scale·width, so t + (scale - 1)·width ≤ 0
        // means it would fall inside. Solving for it to reach width gives (t - width +
        // x·current)/(x - width), and x < width keeps the divisor nonzero.
        if ((detectTranslateX + (scale - 1.0f) * width) < 0.0f || nearlyEqual(detectTranslateX + (scale - 1.0f) * width, 0)) {
            for (; event.getX() < width; ) {
                float edgeScale = (values[2] - width + event.getX() * values[0]) / (event.getX() - width);

                if (edgeScale > edgeTouchScale) {
                    edge = 3;
                    edgeTouchScale = edgeScale;
                }
                break;
            }
        }
        // Bottom edge, using the same formula with the height.
        if ((detectTranslateY + (scale - 1.0f) * height) < 0.0f || nearlyEqual(detectTranslateY + (scale - 1.0f) * height, 0)) {
            for (; event.getY() < height; ) {
                float edgeScale = (values[5] - height + event.getY() * values[4]) / (event.getY() - height);
                if (edgeScale > edgeTouchScale) {
                    edge = 4;
                    edgeTouchScale = edgeScale;
                }
                break;
            }
        }
        // Read afterwards by scaleAlongAxis and scaleToBoundary.
        touchScale = edgeTouchScale;
        return edge;
    }

    public final void scaleAlongAxis(float[] values, MotionEvent event, boolean isVerticalAxis) {
        float detectTranslate = 0.0f;
        // isVerticalAxis true handles the left edge and false the top edge.
        if (isVerticalAxis) {
            // On the first call after unlocking, the view snaps to touchScale with the edge at 0.
            // The fixed point on the other axis comes from translation = point·(1 - scale), that
            // is point = translation/(1 - touchScale).
            if (!pivotLocked) {
                detectTranslate = values[5] - event.getY() * (touchScale - values[4]);
                offsetX = 0.0f;
                if (touchScale > 1.0f) {
                    // For example, touchScale 1.2 with translation -20 gives offsetY 100; at scale
                    // 1.5 the call below then translates by 100·(1 - 1.5) = -50.
                    offsetY = detectTranslate / (1.0f - touchScale);
                } else if (values[4] > 1.0f) {
                    offsetY = values[5] / (1.0f - values[4]);
                } else {
                    offsetY = 0.0f;
                }
                applyTransform(touchScale, 0.0f, detectTranslate);
                pivotLocked = true;
            }
            // Every call then scales about (0, offsetY), keeping the left edge at 0.
            applyTransform(scale, 0.0f, offsetY * (1 - scale));
        } else {
            if (!pivotLocked) {
                detectTranslate = values[2] - event.getX() * (touchScale - values[0]);
                if (touchScale > 1.0f) {
                    offsetX = detectTranslate / (1.0f - touchScale);
                } else if (values[0] > 1.0f) {
                    offsetX = values[2] / (1.0f - values[0]);
                } else {
                    offsetX = 0.0f;
                }
                offsetY = 0.0f;
                applyTransform(touchScale, detectTranslate, 0.0f);
                pivotLocked = true;
            }
            // Scales about (offsetX, 0), keeping the top edge at 0.
            applyTransform(scale, (offsetX) * (1 - scale), 0.0f);
        }
    }

    public final void scaleToBoundary(final float[] values, final MotionEvent event, final int boundary, boolean isRightEdge) {
        float detectTranslate = 0.0f;
        // isRightEdge true pins offsetX at the width for the right edge; false pins offsetY at the
        // height for the bottom edge.
        if (isRightEdge) {
            if (!pivotLocked) {
                detectTranslate = values[5] - event.getY() * (touchScale - values[4]);
                offsetX = boundary;
                if (touchScale > 1.0f) {
                    offsetY = detectTranslate / (1.0f - touchScale);
                } else if (values[4] > 1.0f) {
                    offsetY = values[5] / (1.0f - values[4]);
                } else {
                    // Falls back to the full height when no zoomed state supplies the other fixed
                    // point.
                    offsetY = getHeight();
                }
                applyTransform(touchScale, values[2] - event.getX() * (touchScale - values[0]), detectTranslate);
                pivotLocked = true;
            }
            // With offsetX equal to the width, translation width·(1 - scale) keeps the right side
            // in place, since width·(1 - scale) + scale·width = width.
            applyTransform(scale, (offsetX) * (1 - scale), offsetY * (1 - scale));
        } else {
            if (!pivotLocked) {
                detectTranslate = values[2] - event.getX() * (touchScale - values[0]);
                if (touchScale > 1.0f) {
                    offsetX = detectTranslate / (1.0f - touchScale);
                } else if (values[0] > 1.0f) {
                    offsetX = values[2] / (1.0f - values[0]);
                } else {
                    offsetX = getWidth();
                }
                offsetY = boundary;
                applyTransform(touchScale, detectTranslate, values[5] - event.getX() * (touchScale - values[4]));
                pivotLocked = true;
            }
            applyTransform(scale, (offsetX) * (1 - scale), offsetY * (1 - scale));
        }
    }

    /**
     * Applies the same factor on both axes; the mapping assumes the pivot is 0, as set in
     * handleScaleEvent.
     */
    public final void applyTransform(float scale, float x, float y) {
        setScaleX(scale);
        setScaleY(scale);
        setTranslationX(x);
        setTranslationY(y);
    }

    public final boolean nearlyEqual(float a, float b) {
        // Absolute tolerance of 1e-6, used here for comparisons with 0 and 1.0.
        float diffs = 0.000001f;
        return Math.abs(a - b) < diffs;
    }
}
