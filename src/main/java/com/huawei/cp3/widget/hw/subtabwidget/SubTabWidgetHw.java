/*
 * Binds a SubTabWidget found in an activity's layout to a ViewPager through a
 * SubTabFragmentPagerAdapter, behind the ISubTabWidget interface. The constructor builds both
 * once. addSubTab creates a tab on the widget and hands it, with its fragment, to the adapter.
 * setSubTabSelected goes straight to the widget.
 */
package com.huawei.cp3.widget.hw.subtabwidget;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.huawei.cp3.widget.custom.subtabwidget.SubTabFragmentPagerAdapter;
import com.huawei.cp3.widget.custom.subtabwidget.SubTabWidget;
import com.huawei.cp3.widget.utils.ViewUtil;
import com.huawei.cp3.widget.widgetinterfce.subtabwidget.ISubTabWidget;

public class SubTabWidgetHw implements ISubTabWidget {
    public final SubTabWidget mSubTabWidget;

    public final SubTabFragmentPagerAdapter mSubTabFragmentPagerAdapter;

    public SubTabWidgetHw(final int id, final Activity activity, final ViewPager pager) {
        // The view under id must exist and be a SubTabWidget. A null activity or a missing id
        // yields null here, which addSubTab would then dereference, and any other view type fails
        // this cast.
        this.mSubTabWidget = (SubTabWidget) ViewUtil.findViewById(activity, id);
        this.mSubTabFragmentPagerAdapter =
                new SubTabFragmentPagerAdapter(activity, pager, this.mSubTabWidget);
    }

    @Override
    public void addSubTab(final CharSequence text, final Fragment fragment, final Bundle args,
            final boolean select) {
        final SubTabWidget.SubTab subTab = this.mSubTabWidget.newSubTab(text);
        this.mSubTabFragmentPagerAdapter.addSubTab(subTab, fragment, args, select);
    }

    @Override
    public void setSubTabSelected(final int position) {
        this.mSubTabWidget.setSubTabSelected(position);
    }

}
