/*
 * Shows action bar tabs as a horizontally scrolling row of centred text views inside one
 * LinearLayout, where a child's index is its tab position. Adding, updating, selecting and
 * removing tabs all go through that index, and selectedPosition is shifted on removal so it keeps
 * naming the same tab. Selecting a tab scrolls it toward the middle and asks the optional scroll
 * indicator to move; the indicator can then read tab centres from getIndicatorPosX.
 */
package com.huawei.cp3.widget.custom.actionbar;

import android.app.ActionBar;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.cp3.widget.widgetinterfce.actionbar.IActionBarScrollIndicator;

/**
 * A scrolling row of action bar tabs. Each tab is a text view; a click selects its tab.
 */
public class ScrollingTabContainerView extends HorizontalScrollView {
    private final LinearLayout tabLayout;

    /**
     * Optional; while it is null, animateToTab only scrolls.
     */
    private IActionBarScrollIndicator scrollIndicator;

    /**
     * Starts as no selection; getIndicatorPosX() then finds no child at that index and returns 0.
     */
    private int selectedPosition = ActionBar.Tab.INVALID_POSITION;

    public ScrollingTabContainerView(Context context) {
        super(context);
        setHorizontalScrollBarEnabled(false);
        tabLayout = new LinearLayout(context);
        tabLayout.setGravity(Gravity.CENTER);
        // The row is WRAP_CONTENT wide, so it can grow past the view's width and be scrolled.
        addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setScrollIndicator(IActionBarScrollIndicator indicator) {
        scrollIndicator = indicator;
    }

    /**
     * Lets the tabs shrink to share the bar's width instead of scrolling past it.
     */
    public void setAllowCollapse(boolean allowCollapse) {
        setFillViewport(allowCollapse);
    }

    public void addTab(ActionBar.Tab tab, boolean setSelected) {
        // Appends the tab after the existing ones.
        addTab(tab, tabLayout.getChildCount(), setSelected);
    }

    public void addTab(final ActionBar.Tab tab, int position, boolean setSelected) {
        TextView tabView = new TextView(getContext());
        tabView.setGravity(Gravity.CENTER);
        // The tab rides on the view's tag, so the click listener and updateTab reach it without a
        // separate list.
        tabView.setTag(tab);
        tabView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ActionBar.Tab) view.getTag()).select();
            }
        });
        // Zero width with weight 1 makes the tabs share the row's width equally.
        tabLayout.addView(tabView, position, new LinearLayout.LayoutParams(0,
            LinearLayout.LayoutParams.MATCH_PARENT, 1));
        updateTab(position);
        if (setSelected) {
            setTabSelected(position);
        }
    }

    public void updateTab(int position) {
        View child = tabLayout.getChildAt(position);
        // The instanceof check also skips an index with no child, where getChildAt gives null.
        if (child instanceof TextView) {
            ActionBar.Tab tab = (ActionBar.Tab) child.getTag();
            ((TextView) child).setText(tab.getText());
            child.setContentDescription(tab.getContentDescription());
        }
    }

    public void setTabSelected(int position) {
        selectedPosition = position;
        // Marks only the chosen child selected and clears every other one.
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            tabLayout.getChildAt(i).setSelected(i == position);
        }
        animateToTab(position);
    }

    public void animateToTab(int position) {
        View child = tabLayout.getChildAt(position);
        if (child != null) {
            // Scrolls so the tab sits centred: a tab at left 300 and 100 wide in a 400 wide view
            // gives 300 − 150 = 150, showing 150 to 550 with the tab in the middle.
            smoothScrollTo(child.getLeft() - (getWidth() - child.getWidth()) / 2, 0);
        }
        if (scrollIndicator != null) {
            scrollIndicator.updateIndicatorPosition();
        }
    }

    public void removeTabAt(int position) {
        tabLayout.removeViewAt(position);
        // Removing the selected tab clears the selection; removing an earlier tab shifts it down,
        // e.g. selected 3 with tab 1 removed becomes 2.
        if (position == selectedPosition) {
            selectedPosition = ActionBar.Tab.INVALID_POSITION;
        } else if (position < selectedPosition) {
            selectedPosition--;
        }
    }

    public void removeAllTabs() {
        tabLayout.removeAllViews();
        selectedPosition = ActionBar.Tab.INVALID_POSITION;
    }

    /**
     * Returns the horizontal centre of the tab at the given position, or 0 when there is none.
     */
    public float getIndicatorPosX(int position) {
        View child = tabLayout.getChildAt(position);
        // Subtracting the scroll offset gives a position in visible coordinates: left 200, width
        // 80, scrollX 50 gives 200 + 40 − 50 = 190.
        return child == null ? 0 : child.getLeft() + child.getWidth() / 2f - getScrollX();
    }

    /**
     * Returns the horizontal centre of the selected tab.
     */
    public float getIndicatorPosX() {
        return getIndicatorPosX(selectedPosition);
    }
}
