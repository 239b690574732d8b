package com.huawei.cp3.widget.custom.actionbar;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.huawei.cp3.widget.widgetinterfce.actionbar.IActionBarExUtil;
import com.huawei.cp3.widget.widgetinterfce.actionbar.IActionBarScrollIndicator;

/**
 * Class for androidActionBarExUtil
 * 
 */
public class ActionBarExUtilCustom implements IActionBarExUtil {

    /**
     * Singleton object
     */
    public static final ActionBarExUtilCustom INSTANCE = new ActionBarExUtilCustom();

    /**
     * Wrap the actionbar into an ActionBarExImpl
     * 
     * @param actionBar The inner actionbar object
     */
    @Override
    public ActionBar getActionBar(ActionBar actionBar, Activity activity) {
        // Wraps only when both arguments are non-null; otherwise the given action bar, possibly
        // null, is returned unwrapped.
        if (actionBar != null && activity != null) {
            return new ActionBarExImpl(actionBar, activity);
        }
        return actionBar;
    }

    /**
     * Set progress bar indeterminate visibility
     */
    @Override
    public void setProgressBarIndeterminateVisibility(Activity activity, boolean visible) {
        if (activity == null) {
            return;
        }
        // A null action bar is ignored; otherwise it must implement IActionBarEx, as the cast
        // below requires.
        ActionBar actionBar = activity.getActionBar();
        // The activity's own indicator is always hidden, whatever visible is, so only the action
        // bar shows progress.
        activity.setProgressBarIndeterminateVisibility(false);
        if (actionBar == null) {
            return;
        }
        ((IActionBarEx)actionBar).setProgressBarIndeterminateVisibility(actionBar, visible);
    }

    /**
     * Get the scroll indicator of the actionbar
     * @param actionBar The actionbar
     */
    @Override
    public IActionBarScrollIndicator getScrollIndicator(ActionBar actionBar) {
        // The caller must pass an action bar implementing IActionBarScrollIndicator; null is
        // returned as null.
        return (IActionBarScrollIndicator)actionBar;
    }
    
    /**
     * ActionBarEx function adaptevice to getContext().setCustomTitle
     *    
     * @param actionBar actionbar instance
     * @param view The custom title view
     */
    @Override
    public void setCustomTitle(ActionBar actionBar, View view) {
        // A null action bar makes this a no-op; a non-null one must implement IActionBarEx.
        if (actionBar == null) {
            return;
        }
        ((IActionBarEx)actionBar).setCustomTitle(actionBar, view);
    }

    /**
     * ActionBarEx function adaptevice to getContext().setSearchView
     *    
     * @param actionBar actionbar instance
     * @param view The action view
     */
    @Override
    public void setSearchView(ActionBar actionBar, View view) {
        // Same rule as setCustomTitle: null is ignored, others must implement IActionBarEx.
        if (actionBar == null) {
            return;
        }
        ((IActionBarEx)actionBar).setSearchView(actionBar, view);
    }

    /**
     * ActionBarEx function adaptevice to actionBar.setStartIcon
     *    
     * @param actionBar actionbar instance
     * @param enable if enable start icon
     * @param icon The icon
     * @param listener The listener
     */
    @Override
    public void setStartIcon(ActionBar actionBar, boolean enable, Drawable icon, View.OnClickListener listener) {
        // Same rule: null is ignored, others must implement IActionBarEx.
        if (actionBar == null) {
            return;
        }
        ((IActionBarEx)actionBar).setStartIcon(actionBar, enable, icon, listener);
    }

    /**
     * ActionBarEx function adaptevice to actionBar.setEndIcon
     *    
     * @param actionBar actionbar instance
     * @param enable if enable end icon
     * @param icon The icon
     * @param listener The listener
     */
    @Override
    public void setEndIcon(ActionBar actionBar, boolean enable, Drawable icon, View.OnClickListener listener) {
        // Same rule: null is ignored, others must implement IActionBarEx.
        if (actionBar == null) {
            return;
        }
        ((IActionBarEx)actionBar).setEndIcon(actionBar, enable, icon, listener);
    }
}
