/*
 * Computes action bar sizes from a Context: half the screen width for stacked tabs, and the
 * theme's actionBarSize for the tab container height. A static block looks up two platform classes
 * by reflection and records whether each was found in EMUIVERSION30 and ISSUPPORT. A missing class
 * is logged rather than thrown. Each get call builds a new instance that reads the screen width
 * once, when it is constructed.
 */
package com.huawei.cp3.widget.custom.actionbar;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;

/**
 * Action bar size policy
 *
 */
public final class ActionBarPolicyEx {
    public static final String TAG = "ActionBarPolicyEx";

    public static final boolean EMUIVERSION30;

    public static final boolean ISSUPPORT;

    public int mWidthPixel;

    public int mActionBarHeight;

    public Context mContext;

    static {
        Class<?> actionBarExClass = null;
        try {
            actionBarExClass = Class.forName("com.huawei.android.app.ActionBarEx");
        } catch (NoClassDefFoundError e) {
            Log.e(TAG, "ActionBarEx not find. error msg:" + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "ActionBarEx not find.");
        }
        // True only when the lookup succeeded, because either catch leaves the reference null.
        EMUIVERSION30 = actionBarExClass != null;
        
        
        Class<?> actionBarPolicyClass = null;
        try {
            actionBarPolicyClass = Class.forName("com.android.internal.view.ActionBarPolicy");
        } catch (NoClassDefFoundError e) {
            Log.e(TAG, "ActionBarPolicy not find. error msg:" + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "ActionBarPolicy not find.");
        }
        ISSUPPORT = actionBarPolicyClass == null ? false : true;
    }

    /**
     * context must be non-null. The width is read only here, so later display changes are not seen
     * by this instance.
     */
    public ActionBarPolicyEx(Context context) {
        mWidthPixel = 0;
        mActionBarHeight = 0;
        mContext = context;
        mWidthPixel = mContext.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Get emui action bar 
     * @param context Context the context
     */
    public static ActionBarPolicyEx get(Context context) {
        return new ActionBarPolicyEx(context);
    }

    /**
     * if enable home button in view by default
     * 
     */
    public boolean enableHomeButtonByDefault() {
        return mContext.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * Get stacked tab max width 
     * 
     */
    public int getStackedTabMaxWidth() {
        // Integer division, so a width of 1081 pixels gives 540.
        return mWidthPixel / 2;
    }

    /**
     * Get tab container height
     * 
     */
    public int getTabContainerHeight() {
        return getActionBarHeight();
    }

    /**
     * Get emui action bar height
     */
    private int getActionBarHeight() {
        TypedValue tv = new TypedValue();
        // If the attribute does not resolve, the previous mActionBarHeight is returned, which
        // stays 0 until a lookup succeeds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
            && mContext.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            // Converts the complex dimension to whole pixels, so 56dp at density 3.0 gives 168.
            mActionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, mContext.getResources().getDisplayMetrics());
        } 
        return mActionBarHeight;
    }

}
