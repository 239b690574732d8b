/*
 * Builds a round-rect Path that traces a view's outline grown outward by a focus padding, so a
 * focus frame can be drawn around the view. The padding comes from a dimension resource, read once
 * and kept in the static cachedFocusPadding. The caller owns lastOutlineRect and focusPadPath and
 * passes the same pair on each call, so the path is rebuilt only when the grown rectangle changes.
 * disableClipping turns off child and padding clipping on a parent, so drawing outside a child's
 * bounds stays visible.
 */
package focus.anim;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.ui.common.widget.R;

/**
 * focus outLine utils
 */
public class FocusOutlineUtil {
    /**
     * Shared by every caller and every Context: 0 means not yet read, so the first resolved pixel
     * size is reused by all later calls.
     */
    public static int cachedFocusPadding = 0;

    /**
     * disable draw clipping for the given view parent
     *
     * @param parent the view parent
     */
    public static void disableClipping(ViewParent parent) {
        if (parent == null) {
            return;
        }
        // Only a ViewGroup carries these clip flags; any other ViewParent is left unchanged.
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).setClipChildren(false);
            ((ViewGroup) parent).setClipToPadding(false);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public static void resetOutlinePath(@NonNull Context context, @NonNull ViewOutlineProvider provider,
        @NonNull View view, @NonNull Rect lastOutlineRect, @NonNull Path focusPadPath) {
        int focusPadding = getFocusPadding(context);
        resetOutlinePath(provider, view, focusPadding, lastOutlineRect, focusPadPath);
    }

    /**
     * reset the view focus pad outline path
     *
     * @param provider the view outline provider
     * @param view the view
     * @param focusPadding padding between the view and focus rectangle
     * @param lastOutlineRect the lastest outLine rectangle
     * @param focusPadPath the outline path to reset
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public static void resetOutlinePath(@NonNull ViewOutlineProvider provider, @NonNull View view, int focusPadding,
        @NonNull Rect lastOutlineRect, @NonNull Path focusPadPath) {
        if (provider == null || view == null || focusPadPath == null || lastOutlineRect == null) {
            Log.e("HwFocusAnimatorUtil", "HwFocusAnimatorUtil::resetOutlinePath: params is null");
            return;
        }
        Outline outline = new Outline();

        // The provider fills the outline; if it is not a rect or round rect, getRect leaves
        // outlineRect at (0,0,0,0), and the grown rectangle is centred on the origin.
        provider.getOutline(view, outline);
        float roundRadius = outline.getRadius();
        Rect outlineRect = new Rect();
        outline.getRect(outlineRect);
        // Example: outline (0,0,100,50) with radius 8 and focusPadding 4 gives (-4,-4,104,54), and
        // the radius becomes 12 below, so the corners stay concentric with the view's.
        Rect newOutlineRect = new Rect(outlineRect.left - focusPadding, outlineRect.top - focusPadding,
            outlineRect.right + focusPadding, outlineRect.bottom + focusPadding);
        // Only the rectangle is compared, so a radius change with the same grown rectangle keeps
        // the old path.
        if (!newOutlineRect.equals(lastOutlineRect)) {
            RectF newOutlineRectF = new RectF(
                newOutlineRect.left,
                newOutlineRect.top,
                newOutlineRect.right,
                newOutlineRect.bottom
            );
            // if the original radius is 0 , then the new radius is still 0
            if (Float.compare(roundRadius, 0) != 0) {
                roundRadius += focusPadding;
            }
            focusPadPath.reset();
            focusPadPath.addRoundRect(newOutlineRectF, roundRadius, roundRadius, Path.Direction.CW);
            // Copied into the caller's rect field by field, so the next call compares against this
            // result.
            lastOutlineRect.left = newOutlineRect.left;
            lastOutlineRect.top = newOutlineRect.top;
            lastOutlineRect.right = newOutlineRect.right;
            lastOutlineRect.bottom = newOutlineRect.bottom;
        }
    }

    public static int getFocusPadding(@NonNull Context context) {
        int result = cachedFocusPadding;
        // A resource that resolves to 0 is never cached, so it is read again on every call.
        if (result == 0) {
            result = context.getResources().getDimensionPixelSize(R.dimen.hwcommon_focused_path_padding);
            cachedFocusPadding = result;
        }
        return result;
    }
}
