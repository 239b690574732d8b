/*
 * Null-tolerant wrappers around common Android view and fragment lookups. Each method returns
 * null, or does nothing, when the container it is given is null; otherwise it delegates and casts
 * the result to the caller's chosen type T. The cast is unchecked under erasure, so a mismatched T
 * does not fail here but throws ClassCastException where the caller assigns the result.
 */
package com.huawei.cp3.widget.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

public final class ViewUtil {
    /**
     * T is inferred from the assignment target. A null result also comes back when the manager
     * holds no fragment with this id.
     */
    public static <T extends Fragment> T findFragmentById(final FragmentManager fragmentManager, final int fragmentId) {
        return (fragmentManager != null) ? ((T) fragmentManager.findFragmentById(fragmentId)) : null;
    }

    public static <T extends Fragment> T findFragmentByTag(final FragmentManager fragmentManager, final String tag) {
        return (fragmentManager != null) ? ((T) fragmentManager.findFragmentByTag(tag)) : null;
    }

    public static <T extends ViewGroup.LayoutParams> T getLayoutParams(final View view) {
        return (view != null) ? ((T) view.getLayoutParams()) : null;
    }

    /**
     * Example: a Button-typed variable assigned from findViewById(activity, someId) infers T as
     * Button; if no view has that id, the variable is null rather than an exception being thrown.
     */
    public static <T extends View> T findViewById(final Activity activity, final int viewId) {
        return (activity != null) ? ((T) activity.findViewById(viewId)) : null;
    }

    public static <T extends View> T findViewById(final View v, final int viewId) {
        return (v != null) ? ((T) v.findViewById(viewId)) : null;
    }

    public static <T extends View> T findViewById(final Dialog dialog, final int viewId) {
        return (dialog != null) ? ((T) dialog.findViewById(viewId)) : null;
    }

    public static <T extends View> T findViewInflateById(final LayoutInflater layoutInflater, final int layout) {
        // Inflates with a null root, so the view is attached to no parent and the layout_
        // attributes on the layout's root element are not turned into layout params.
        return (layoutInflater != null) ? ((T) layoutInflater.inflate(layout, null)) : null;
    }

    /**
     * An index outside 0..childCount-1 gives null from the underlying getChildAt, just as a null
     * layout does.
     */
    public static <T extends View> T getChildAt(final LinearLayout layout, final int index) {
        return (layout != null) ? ((T) layout.getChildAt(index)) : null;
    }

    public static <T extends View> T getChildAt(final ViewPager viewPager, final int index) {
        return (viewPager != null) ? ((T) viewPager.getChildAt(index)) : null;
    }

    /**
     * Indexes only the children currently laid out, which for a list are the visible rows, not
     * adapter positions.
     */
    public static <T extends View> T getChildAt(final AbsListView absListView, final int index) {
        return (absListView != null) ? ((T) absListView.getChildAt(index)) : null;
    }

    /**
     * A null view makes this a no-op; params is passed through as given.
     */
    public static  void setLayoutParams(final View view, ViewGroup.LayoutParams params) {
        if (view != null) {
            view.setLayoutParams(params);
        }
    }
}
