/*
 * Applies rotation, scale, translation and alpha to a view through a zero-length Animation that
 * keeps its result, so the view stays transformed. getOrCreate keeps one instance per view in a
 * weak map. It replaces that instance when the view's current animation is no longer the cached
 * one. applyMatrix builds the same matrix for drawing in applyTransformation and for bounds in
 * computeBounds. setTranslationY saves the old bounds, changes the value, then has the parent
 * redraw the union of the old and new bounds.
 */
package app.ui.widget;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.WeakHashMap;

public final class ViewTransformAnimation extends Animation {
    /**
     * Weak keys let views be collected, and each animation holds its view only weakly, so the
     * values do not keep the keys alive.
     */
    public static final WeakHashMap<View, ViewTransformAnimation> animations = new WeakHashMap();
    /**
     * The view's bounds in parent coordinates before the latest change, filled in by
     * captureBounds.
     */
    public final RectF bounds;
    public final Camera camera;
    public float rotationX;
    public float rotationY;
    public float rotationZ;
    public float scaleX;
    public float scaleY;
    /**
     * Scratch rect reused by invalidateBounds so no rect is allocated on each change.
     */
    public final RectF tempBounds;
    public final WeakReference<View> target;
    public float translationX;
    public float translationY;
    public float pivotX;
    public float pivotY;
    /**
     * When false, the pivot is the view's center and pivotX and pivotY are ignored.
     */
    public boolean usePivot;
    public float alpha;

    public ViewTransformAnimation(View view) {
        this.camera = new Camera();
        this.alpha = 1.0F;
        this.scaleX = 1.0F;
        this.scaleY = 1.0F;
        this.bounds = new RectF();
        this.tempBounds = new RectF();
        this.matrix = new Matrix();

        // A zero duration with fill-after makes the transformation apply at once and stay in
        // effect.
        setDuration(0L);
        setFillAfter(true);

        // getOrCreate later compares the cached instance against view.getAnimation(), which this
        // call sets.
        view.setAnimation(this);

        this.target = new WeakReference(view);
    }

    public static ViewTransformAnimation getOrCreate(View view) {
        if (view == null) {
            return null;
        }
        ViewTransformAnimation animation = animations.get(view);
        // If another animation, or none, is now set on the view, the cached one no longer applies
        // and is replaced.
        if ((animation == null) || (animation != view.getAnimation())) {
            animation = new ViewTransformAnimation(view);
            animations.put(view, animation);
        }
        return animation;
    }

    public final Matrix matrix;

    @Override
    public void applyTransformation(float interpolatedTime, Transformation transformation) {
        View view = this.target.get();
        // If the view has been collected or the transformation is null, the transformation is left
        // unchanged.
        if ((view == null) || (transformation == null)) {
            return;
        }
        transformation.setAlpha(this.alpha);
        applyMatrix(transformation.getMatrix(), view);
    }

    public final void captureBounds() {
        View view = this.target.get();
        if (view == null) {
            return;
        }
        computeBounds(this.bounds, view);
    }

    public void setTranslationY(float value) {
        // Setting an equal value does nothing. Otherwise the old bounds are captured before the
        // change, so the redrawn area also covers where the view was.
        if (!floatEquals(this.translationY, value)) {
            captureBounds();
            this.translationY = value;
            invalidateBounds();
        }
    }

    public final void invalidateBounds() {
        View view = this.target.get();
        // A detached view has no parent to redraw.
        if ((view == null) || (view.getParent() == null)) {
            return;
        }
        RectF dirty = this.tempBounds;
        // Example: a 100x50 view at (0,0) moving from translationY 0 to 30 unions (0,0,100,50)
        // with (0,30,100,80), so (0,0,100,80) is invalidated.
        computeBounds(dirty, view);
        dirty.union(this.bounds);
        View parent = (View)view.getParent();
        // Floor and ceil widen the float rect so that partly covered edge pixels are redrawn too.
        parent.invalidate((int)Math.floor(dirty.left), (int)Math.floor(dirty.top), (int)Math.ceil(dirty.right), (int)Math.ceil(dirty.bottom));
    }

    public final void computeBounds(RectF rect, View view) {
        rect.set(0.0F, 0.0F, view.getWidth(), view.getHeight());
        Matrix boundsMatrix = this.matrix;
        // Reset is required because applyMatrix only adds to the matrix's existing content when no
        // rotation is set.
        boundsMatrix.reset();
        applyMatrix(boundsMatrix, view);
        boundsMatrix.mapRect(rect);
        rect.offset(view.getLeft(), view.getTop());
        // These swaps keep left at or below right and top at or below bottom before the rect is
        // unioned.
        if (rect.right < rect.left) {
            float right = rect.right;
            rect.right = rect.left;
            rect.left = right;
        }
        if (rect.bottom < rect.top) {
            float bottom = rect.bottom;
            rect.bottom = rect.top;
            rect.top = bottom;
        }
    }

    /**
     * Applies rotation about the pivot first, then scale, then translation. With any rotation, the
     * camera overwrites target; without one, target keeps its content and the later steps are
     * added onto it.
     */
    public final void applyMatrix(Matrix target, View view) {
        float width = view.getWidth();
        float height = view.getHeight();
        float centerX = this.usePivot ? this.pivotX : width / 2.0F;
        float centerY = this.usePivot ? this.pivotY : height / 2.0F;
        float rotateX = this.rotationX;
        float rotateY = this.rotationY;
        float rotateZ = this.rotationZ;
        if ((rotateX != 0.0F) || (rotateY != 0.0F) || (rotateZ != 0.0F)) {
            Camera rotationCamera = this.camera;
            rotationCamera.save();
            rotationCamera.rotateX(rotateX);
            rotationCamera.rotateY(rotateY);
            rotationCamera.rotateZ(-rotateZ);
            rotationCamera.getMatrix(target);
            rotationCamera.restore();
            // The camera rotates about the origin, so the pivot is moved to the origin first and
            // moved back afterwards.
            target.preTranslate(-centerX, -centerY);
            target.postTranslate(centerX, centerY);
        }
        float sx = this.scaleX;
        float sy = this.scaleY;
        if ((sx != 1.0F) || (sy != 1.0F)) {
            target.postScale(sx, sy);
            // postScale scales about the origin, and this offset keeps the pivot still. Example:
            // width 100, pivot 50, scale 1.2 gives -(0.5)*(20) = -10.
            float offsetX = -(centerX / width) * (width * sx - width);
            float offsetY = -(centerY / height) * (height * sy - height);
            target.postTranslate(offsetX, offsetY);
        }
        // Translation is applied last, so rotation and scale do not affect it.
        target.postTranslate(this.translationX, this.translationY);
    }

    /**
     * Compares exact decimal values, so 0.0 and -0.0 count as equal; NaN or infinity throws
     * NumberFormatException from BigDecimal.valueOf.
     */
    public static boolean floatEquals(float first, float second) {
        BigDecimal firstValue = BigDecimal.valueOf(first);
        BigDecimal secondValue = BigDecimal.valueOf(second);
        return firstValue.compareTo(secondValue) == 0;
    }
}
