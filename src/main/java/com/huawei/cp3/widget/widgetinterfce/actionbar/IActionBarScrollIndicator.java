package com.huawei.cp3.widget.widgetinterfce.actionbar;

/**
 * Moves the tab indicator of an action bar while its pager scrolls.
 */
public interface IActionBarScrollIndicator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void updateIndicatorPosition();
}
