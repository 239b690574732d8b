/*
 * Adapts a SubTabWidget found in an activity's layout to ISubTabWidget and pairs it with a
 * SubTabFragmentPagerAdapter, which receives each tab with its fragment and arguments. Tabs are
 * created by the widget and handed to the adapter, while selection by position goes straight to
 * the widget.
 */
package com.huawei.cp3.widget.custom.subtabwidget;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.huawei.cp3.widget.widgetinterfce.subtabwidget.ISubTabWidget;

public class SubTabWidgetCustom implements ISubTabWidget {
    public final SubTabWidget mSubTabWidget;

    public final SubTabFragmentPagerAdapter mSubTabFragmentPagerAdapter;

    public SubTabWidgetCustom(int id, Activity parent, ViewPager pager) {
        // A null parent leaves both fields null.
        if (parent == null) {
            mSubTabWidget = null;
            mSubTabFragmentPagerAdapter = null;
            return;
        }
        mSubTabWidget = (SubTabWidget) parent.findViewById(id);
        mSubTabFragmentPagerAdapter = new SubTabFragmentPagerAdapter(parent, pager, mSubTabWidget);
    }

    @Override
    public void addSubTab(CharSequence text, Fragment fragment, Bundle args, boolean select) {
        SubTabWidget.SubTab subTab = mSubTabWidget.newSubTab(text);

        mSubTabFragmentPagerAdapter.addSubTab(subTab, fragment, args, select);
    }

    @Override
    public void setSubTabSelected(int position) {
        // This only marks the tab at that position as selected; no SubTabListener callbacks or
        // fragment transaction run.
        mSubTabWidget.setSubTabSelected(position);
    }
}
