package com.huawei.cp3.widget.custom.subtabwidget;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.res.drawable.AttrIds;
import app.res.drawable.DrawableRes;
import app.res.drawable.ViewIds;
import app.res.drawable.LayoutIds;
import app.res.drawable.Styleables;

import com.huawei.cp3.widget.utils.ViewUtil;

public class SubTabWidget extends LinearLayout {
    public boolean mClickable = true;

    public Context mContext;

    public SubTabClickListener mSubTabClickListener;

    public LinearLayout mSubTabContentView;

    public SubTab mSelectedSubTab;

    public boolean mUseBlurWallpaper = false;

    /**
     * Callback interface invoked when a sub tab is focused and interacted.
     */
    public interface SubTabListener {
        /**
         * Called when a sub tab that was previously unselected gets selected.
         */
        void onSubTabSelected(SubTab subTab, FragmentTransaction ft);

        /**
         * Called when a sub tab that was previously selected is unselected.
         */
        void onSubTabUnselected(SubTab subTab, FragmentTransaction ft);

        /**
         * Called when a sub tab that is already selected is chosen again.
         */
        void onSubTabReselected(SubTab subTab, FragmentTransaction ft);
    }

    /**
     * A tab's position is INVALID_POSITION (-1) until it is added and again after it is removed.
     */
    public class SubTab {
        public static final int INVALID_POSITION = -1;
        public CharSequence mText;
        public SubTabListener mCallback;
        public int mPosition = INVALID_POSITION;
        public Object mTag;

        /**
         * Constructor.
         * 
         * @param text
         *            show text
         * @param callback
         *            callback
         * @param tag
         *            tag
         */
        public SubTab(CharSequence text, SubTabListener callback, Object tag) {
            mText = text;
            mCallback = callback;
            mTag = tag;
        }

        /**
         * Constructor.
         */
        public SubTab() {
            this(null, null, null);
        }

        /**
         * Constructor.
         * 
         * @param text
         *            show text
         */
        public SubTab(CharSequence text) {
            this(text, null, null);
        }

        /**
         * Constructor.
         * 
         * @param text
         *            show text
         * @param callback
         *            callback
         */
        public SubTab(CharSequence text, SubTabListener callback) {
            this(text, callback, null);
        }

        /**
         * Constructor.
         * 
         * @param text
         *            show text
         * @param tag
         *            tag
         */
        public SubTab(CharSequence text, Object tag) {
            this(text, null, tag);
        }

        /**
         * Get sub tab's position.
         * 
         * @return position
         */
        public int getPosition() {
            return mPosition;
        }

        /**
         * Return this SubTab's callback object.
         * 
         * @return this sub tab's callback
         */
        public SubTabListener getCallback() {
            return mCallback;
        }

        /**
         * Set a callback to be invoked when this SubTab is selected, unselected,
         * or reselected.
         * 
         * @param callback
         *            the listener will be called back with the select, unselect,
         *            reselect events on this tab.
         * 
         * @return This Sub tab, for chaining non-mutative accessors.
         */
        public SubTab setSubTabListener(SubTabListener callback) {
            mCallback = callback;
            return SubTab.this;
        }

        /**
         * Return the current tag associated with this sub tab. This tag will
         * not be used by the sub tab widget, but will be preserved as a
         * convenience to the caller.
         * 
         * @return This Sub tab's tag.
         */
        public Object getTag() {
            return mTag;
        }

        /**
         * Set the tag associated with this sub tab. This tag will not be used by
         * the sub tab widget, but will be preserved as a convenience to the
         * caller.
         * 
         * @param tag
         *            an object to tag this tab with.
         * 
         * @return This Sub tab, for chaining non-mutative accessors.
         */
        public SubTab setTag(Object tag) {
            mTag = tag;
            return SubTab.this;
        }

        /**
         * Set this Sub tab's text.
         * 
         * @param text
         *            Sub tab's text.
         * @return SubTab object.
         */
        public SubTab setText(CharSequence text) {
            mText = text;
            // Only a tab that is attached has a view to refresh; a detached tab just keeps the new
            // text.
            if (mPosition >= 0) {
                updateSubTab(mPosition);
            }
            return SubTab.this;
        }

        /**
         * Set this Sub tab's text with resources id.
         * 
         * @param resId
         *            Sub tab's text resource id.
         * @return SubTab object.
         */
        public SubTab setText(int resId) {
            return setText(getContext().getResources().getText(resId));
        }

        /**
         * Get this Sub tab's text.
         * 
         * @return text
         */
        public CharSequence getText() {
            return mText;
        }

        /**
         * Select this Sub tab object.
         */
        public void select() {
            selectSubTab(SubTab.this);
        }

        /**
         * Set this Sub tab's position.
         */
        public void setPosition(int pos) {
            mPosition = pos;
        }
    }

    /**
     * SubTabWidget's constructor.
     * 
     * @param context
     *            Context object
     */
    public SubTabWidget(Context context) {
        this(context, null);
    }

    public SubTabWidget(Context context, AttributeSet attrs) {
        this(context, attrs, AttrIds.subTabBarStyle);
    }

    @SuppressWarnings("hiding")
    public SubTabWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The style defaults to the subTabBarStyle theme attribute when the two-argument
        // constructor is used; the array must be recycled only after every value has been read.
        TypedArray a = context.obtainStyledAttributes(attrs, Styleables.SubTabWidget, defStyle, 0);
        Drawable divider = a.getDrawable(Styleables.SubTabWidget_divider);
        int padding = a.getDimensionPixelSize(Styleables.SubTabWidget_dividerPadding, 0);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflated straight into this widget; the tab views live in the inner subTab_view layout,
        // not in this layout itself.
        View view = inflater.inflate(LayoutIds.cp3_sub_tab_content, this, true);
        mSubTabContentView = (LinearLayout) ViewUtil.findViewById(view, ViewIds.subTab_view);
        // Dividers are drawn only between tabs (SHOW_DIVIDER_MIDDLE), and only when the style
        // supplies a drawable.
        if (divider != null) {
            mSubTabContentView.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            mSubTabContentView.setDividerDrawable(divider);
        }
        mSubTabContentView.setDividerPadding(padding);
        mContext = context;

        // With zero width and weight 1 on each tab, this gives every tab the width of the widest
        // one.
        mSubTabContentView.setMeasureWithLargestChildEnabled(true);

        a.recycle();
    }

    /**
     * Create a new sub tab. The returned subTab is unattached from any view
     * hierarchy until a call to addSubTab or some method is called.
     * 
     * @return SubTab object
     */
    public SubTab newSubTab() {
        return new SubTab();
    }

    /**
     * Create a new sub tab. The returned subTab is unattached from any view
     * hierarchy until a call to addSubTab or some method is called.
     * 
     * @param title
     *            SubTab's text
     * @return SubTab object
     */
    public SubTab newSubTab(CharSequence title) {
        return new SubTab(title);
    }

    /**
     * Create a new sub tab. The returned subTab is unattached from any view
     * hierarchy until a call to addSubTab or some method is called.
     * 
     * @param title
     *            SubTab's text
     * @param callback
     *            callback
     * @param tag
     *            tag
     * @return SubTab object
     */
    public SubTab newSubTab(CharSequence title, SubTabListener callback, Object tag) {
        return new SubTab(title, callback, tag);
    }

    /**
     * Add a sub tab.
     * 
     * @param subTab
     *            sub tab object
     * @param select
     *            select or not
     */
    public void addSubTab(SubTab subTab, boolean select) {
        if (subTab == null) {
            return;
        }
        SubTabView tabView = createSubTabView(subTab);
        // Zero width with weight 1 shares the row equally, e.g. three tabs each take a third.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.MATCH_PARENT,
                1.0f);
        tabView.setLayoutParams(lp);
        mSubTabContentView.addView(tabView, lp);
        // Appended last, so its index is the count minus one, e.g. 2 when it becomes the third
        // tab.
        subTab.setPosition(getSubTabCount() - 1);
        if (select) {
            // The position must be set first, because select() uses it to mark the matching view.
            subTab.select();
            tabView.setSelected(true);
        }
    }

    /**
     * Add a sub tab.
     * 
     * @param subTab
     *            sub tab object
     * @param position
     *            position for sub tab
     * @param select
     *            select or not
     */
    public void addSubTab(SubTab subTab, int position, boolean select) {
        if (subTab == null) {
            return;
        }
        SubTabView tabView = createSubTabView(subTab);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.MATCH_PARENT,
                1.0f);
        tabView.setLayoutParams(lp);
        // Every tab's position is rewritten after the insert.
        mSubTabContentView.addView(tabView, position, lp);
        updateSubTabPositions();
        if (select) {
            subTab.select();
            tabView.setSelected(true);
        }
    }

    /**
     * Set whether the sub tabs react to clicks, default is clickable
     * 
     * @param clickable
     *            true if clickable, else false for not
     */
    @Override
    public void setClickable(boolean clickable) {
        // Only gates clicks on the tabs; the widget's own clickable state is left untouched.
        mClickable = clickable;
    }

    /**
     * Update a sub tab by position.
     * 
     * @param position
     *            position of sub tab
     */
    public void updateSubTab(int position) {
        SubTabView view = (SubTabView) ViewUtil.getChildAt(mSubTabContentView, position);
        view.update();
    }

    /**
     * Select sub tab by position, only change the select state, does not call
     * selectSubTab(sub tab) and its listener callbacks
     * 
     * @param position
     *            position of sub tab
     */
    public void setSubTabSelected(int position) {
        // No listener runs and no transaction is made. A later selectSubTab with this same tab
        // counts as a reselect.
        mSelectedSubTab = getSubTabAt(position);
        setSubTabSelectedInner(position);
    }

    /**
     * Exactly the child at position is marked selected; INVALID_POSITION or an out-of-range index
     * clears them all.
     */
    private void setSubTabSelectedInner(int position) {
        final int tabCount = mSubTabContentView.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            final View child = mSubTabContentView.getChildAt(i);
            child.setSelected(i == position);
        }
    }

    /**
     * Select a sub tab.
     * 
     * @param subTab
     *            sub tab to select
     */
    public void selectSubTab(SubTab subTab) {
        // Selection, callbacks and the transaction all need an Activity's FragmentManager; with
        // any other context this method changes nothing.
        if (mContext instanceof Activity) {
            FragmentManager fragmentManager = ((Activity) mContext).getFragmentManager();
            // Tab switches are kept off the back stack, so Back does not step through earlier
            // tabs.
            FragmentTransaction trans = fragmentManager.beginTransaction().disallowAddToBackStack();
            // A tab with no callback set is selected without one. Selecting null when nothing is
            // selected does nothing.
            if (mSelectedSubTab == subTab) {
                if (mSelectedSubTab != null && mSelectedSubTab.getCallback() != null) {
                    mSelectedSubTab.getCallback().onSubTabReselected(mSelectedSubTab, trans);
                }
            } else {
                // A null tab clears every view's selected state.
                int subTabPosition = subTab != null ? subTab.getPosition() : SubTab.INVALID_POSITION;
                setSubTabSelectedInner(subTabPosition);
                // Old tab gets unselected before the field moves, so both callbacks share one
                // transaction in that order.
                if (mSelectedSubTab != null && mSelectedSubTab.getCallback() != null) {
                    mSelectedSubTab.getCallback().onSubTabUnselected(mSelectedSubTab, trans);
                }
                mSelectedSubTab = subTab;
                if (mSelectedSubTab != null && mSelectedSubTab.getCallback() != null) {
                    mSelectedSubTab.getCallback().onSubTabSelected(mSelectedSubTab, trans);
                }
            }

            // Committed only when a callback added an operation to it.
            if (!trans.isEmpty()) {
                trans.commit();
            }
        }
    }

    /**
     * Get the sub tab which is selected.
     * 
     * @return SubTab object
     */
    public SubTab getSelectedSubTab() {
        return mSelectedSubTab;
    }

    /**
     * Get sub tab by position.
     * 
     * @param position
     *            position of sub tab
     * 
     * @return sub tab object
     */
    public SubTab getSubTabAt(int position) {
        SubTabView subTabView = (SubTabView) ViewUtil.getChildAt(mSubTabContentView, position);
        // Null when no view exists at that position.
        return subTabView != null ? subTabView.getSubTab() : null;
    }

    /**
     * Get sub tab count.
     * 
     * @return sub tab count
     */
    public int getSubTabCount() {
        return mSubTabContentView.getChildCount();
    }

    /**
     * Removes a sub tab.
     * 
     * @param subTab
     *            sub tab to be deleted.
     */
    public void removeSubTab(SubTab subTab) {
        if (subTab != null) {
            removeSubTabAt(subTab.getPosition());
        }
    }

    /**
     * Removes the sub tab at the specified position.
     * 
     * @param position
     *            The position of the tab to be deleted.
     */
    public void removeSubTabAt(int position) {
        // Read before removal, since the view holding the tab is gone afterwards.
        SubTab targetSubTab = getSubTabAt(position);

        mSubTabContentView.removeViewAt(position);
        updateSubTabPositions();

        if (targetSubTab != null) {
            targetSubTab.setPosition(SubTab.INVALID_POSITION);
        }
        // When the removed tab was selected, the previous tab takes over, e.g. removing 3 selects
        // 2; removing 0 selects the new first tab.
        if (targetSubTab == mSelectedSubTab) {
            selectSubTab(getSubTabAt(Math.max(0, position - 1)));
        }
    }

    /**
     * Removes all the sub tab.
     */
    public void removeAllSubTabs() {
        final int tabCount = mSubTabContentView.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            ((SubTabView) mSubTabContentView.getChildAt(i)).getSubTab().setPosition(SubTab.INVALID_POSITION);
        }
        mSubTabContentView.removeAllViews();
        mSelectedSubTab = null;
    }

    private void updateSubTabPositions() {
        final int tabCount = mSubTabContentView.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            ((SubTabView) mSubTabContentView.getChildAt(i)).getSubTab().setPosition(i);
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            setBlurWallpaperBackground();
        }
        // Redone on every layout so edge shapes follow added or removed tabs. With one tab only
        // the left indicator is used, since index 0 is checked first.
        final int tabCount = mSubTabContentView.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            View child = mSubTabContentView.getChildAt(i);
            if (i == 0) {
                child.setBackgroundResource(DrawableRes.cp3_sub_tab_indicator_left);
            } else if (i == tabCount - 1) {
                child.setBackgroundResource(DrawableRes.cp3_sub_tab_indicator_right);
            } else {
                child.setBackgroundResource(DrawableRes.cp3_sub_tab_indicator);
            }
        }
    }

    private void setBlurWallpaperBackground() {
    }

    /**
     * Set the background, clearing the blur wallpaper flag.
     */
    @Override
    public void setBackground(Drawable background) {
        // Routed through setBackgroundDrawable so the blur flag is cleared on both entry points.
        setBackgroundDrawable(background);
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        if (mUseBlurWallpaper) {
            mUseBlurWallpaper = false;
        }
        super.setBackgroundDrawable(background);
    }

    private static class SubTabView extends TextView {
        public SubTab mSubTab;

        public SubTabView(Context context, SubTab subTab) {
            super(context, null, AttrIds.subTabViewStyle);
            mSubTab = subTab;
            // Shows the tab's text at once on creation.
            update();
        }

        /**
         * Update view.
         */
        private void update() {
            SubTab subTab = mSubTab;
            CharSequence text = subTab.getText();
            // A tab with null or empty text is hidden with GONE, so it takes no room in the row.
            if (!TextUtils.isEmpty(text)) {
                setText(text);
                setVisibility(View.VISIBLE);
            } else {
                setVisibility(View.GONE);
                setText(null);
            }
        }

        /**
         * Get the sub tab shown by this view.
         * 
         * @return SubTab object
         */
        public SubTab getSubTab() {
            return mSubTab;
        }
    }

    private SubTabView createSubTabView(SubTab subTab) {
        SubTabView subTabView = new SubTabView(getContext(), subTab);
        subTabView.setFocusable(true);
        // One listener is created on first use and shared by all tab views.
        if (mSubTabClickListener == null) {
            mSubTabClickListener = new SubTabClickListener();
        }
        subTabView.setOnClickListener(mSubTabClickListener);
        return subTabView;
    }

    private class SubTabClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }
            if (!mClickable) {
                return;
            }
            // select() runs the selection callbacks; the loop below then marks the clicked view by
            // identity, which also covers non-Activity contexts where select() changes nothing.
            if (v instanceof SubTabView) {
                SubTabView subTabView = (SubTabView) v;
                subTabView.getSubTab().select();
            }
            final int tabCount = mSubTabContentView.getChildCount();
            for (int i = 0; i < tabCount; i++) {
                final View child = mSubTabContentView.getChildAt(i);
                child.setSelected(child == v);
            }
        }
    }
}
