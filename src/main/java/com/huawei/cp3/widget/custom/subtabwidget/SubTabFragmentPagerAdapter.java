/*
 * Pages fragments in a ViewPager, one per sub tab, kept in a list whose index is both page and tab
 * position. The pager's instantiate and destroy calls gather add, attach and detach steps into one
 * FragmentTransaction, and finishUpdate commits it, so each batch must end with finishUpdate. The
 * adapter listens in both directions: a page turn selects the widget's tab, and a tab selection
 * turns the pager. Only the primary fragment shows its menu.
 */
package com.huawei.cp3.widget.custom.subtabwidget;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins a SubTabWidget to a ViewPager: each sub tab owns one fragment page, a tab click turns the
 * pager and a page turn selects the tab.
 */
public class SubTabFragmentPagerAdapter extends PagerAdapter
    implements ViewPager.OnPageChangeListener, SubTabWidget.SubTabListener {
    private final FragmentManager fragmentManager;

    private final ViewPager viewPager;

    private final SubTabWidget subTabWidget;

    private final List<Fragment> fragments = new ArrayList<Fragment>();

    /**
     * Begun lazily by instantiateItem or destroyItem, and null again after finishUpdate.
     */
    private FragmentTransaction currentTransaction;

    /**
     * The fragment whose menu is currently visible; other pages have theirs hidden.
     */
    private Fragment primaryItem;

    public SubTabFragmentPagerAdapter(Activity activity, ViewPager pager, SubTabWidget widget) {
        fragmentManager = activity.getFragmentManager();
        viewPager = pager;
        subTabWidget = widget;
        // Binding here means the pager uses this adapter and listener from construction on.
        viewPager.setAdapter(this);
        viewPager.addOnPageChangeListener(this);
    }

    /**
     * Adds a tab with its page.
     *
     * @param subTab the tab
     * @param fragment the page shown for it
     * @param args arguments handed to the fragment, or null
     * @param select whether the new tab becomes the selected one
     */
    public void addSubTab(SubTabWidget.SubTab subTab, Fragment fragment, Bundle args, boolean select) {
        // Arguments are applied only to a fragment that is not yet added.
        if (args != null && !fragment.isAdded()) {
            fragment.setArguments(args);
        }
        subTab.setSubTabListener(this);
        // The tag links the tab to its fragment so onSubTabSelected can find the page index.
        subTab.setTag(fragment);
        fragments.add(fragment);
        subTabWidget.addSubTab(subTab, select);
        // The pager learns the new count before setCurrentItem; the third tab added gets index 2.
        notifyDataSetChanged();
        if (select) {
            viewPager.setCurrentItem(fragments.size() - 1);
        }
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        Fragment fragment = fragments.get(position);
        // A fragment detached earlier is reattached; a new one is added into the container's id.
        if (fragment.isAdded()) {
            currentTransaction.attach(fragment);
        } else {
            currentTransaction.add(container.getId(), fragment);
        }
        // Hides the menu of every page except the primary one.
        if (fragment != primaryItem) {
            fragment.setMenuVisibility(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        // Detach keeps the fragment in the manager, so instantiateItem can later reattach it.
        currentTransaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // Moves menu visibility from the old primary fragment to the new one.
        if (fragment != primaryItem) {
            if (primaryItem != null) {
                primaryItem.setMenuVisibility(false);
            }
            fragment.setMenuVisibility(true);
            primaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (currentTransaction != null) {
            // Commits even if state is saved, then runs it at once so fragment views exist before
            // isViewFromObject compares them.
            currentTransaction.commitAllowingStateLoss();
            currentTransaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page view belongs to the fragment whose root view it is.
        return ((Fragment) object).getView() == view;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // A page turned by swipe selects the matching tab.
        subTabWidget.setSubTabSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onSubTabSelected(SubTabWidget.SubTab subTab, FragmentTransaction ft) {
        // Gives −1 when the tab's tag is not in the list, and then the pager is not moved.
        int position = fragments.indexOf(subTab.getTag());
        // Skipping the current page means a selection made by onPageSelected does not set the page
        // again.
        if (position >= 0 && viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position);
        }
    }

    @Override
    public void onSubTabUnselected(SubTabWidget.SubTab subTab, FragmentTransaction ft) {
    }

    @Override
    public void onSubTabReselected(SubTabWidget.SubTab subTab, FragmentTransaction ft) {
    }
}
