/*
 * Passes a view and value to ViewCompat.b and returns that result at once when its e() is true.
 * Otherwise it folds each ViewPager child's ViewCompat.a result into left, top, right and bottom
 * minimums, and returns the result rebuilt from those minimums.
 */
package app.viewpager;

import android.graphics.Rect;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

import b.e.i.G;
import b.e.i.q;

public class InsetsApplier implements q {
    public final ViewPager viewPager;
    /**
     * Reused on every call instead of allocating a new Rect each time.
     */
    public final Rect tempRect;

    public InsetsApplier(ViewPager viewPager) {
        this.viewPager = viewPager;
        tempRect = new Rect();
    }
    @Override
    public G a(View v, G originalInsets) {
        G applied = ViewCompat.b(v, originalInsets);
        if (applied.e()) {
            return applied;
        }

        Rect res = this.tempRect;
        res.left = applied.b();
        res.top = applied.d();
        res.right = applied.c();
        res.bottom = applied.a();

        int count = this.viewPager.getChildCount();
        for (int i = 0; i < count; i++) {
            G childInsets = ViewCompat.a(this.viewPager.getChildAt(i), applied);
            // Keeps the smallest value seen; for example, a start of 10 and children giving 4 and
            // 7 leave 4.
            res.left = Math.min(childInsets.b(), res.left);
            res.top = Math.min(childInsets.d(), res.top);
            res.right = Math.min(childInsets.c(), res.right);
            res.bottom = Math.min(childInsets.a(), res.bottom);
        }

        return applied.a(res.left, res.top, res.right, res.bottom);
    }
}
