/*
 * Wraps an existing ActionBar so callers use one interface whatever the value of
 * ActionBarPolicyEx.EMUIVERSION30. When that flag is true, most calls go to the wrapped bar or to
 * ActionBarEx static helpers. When it is false, construction installs a custom layout as the bar's
 * custom view, and this class then handles the title, display options, navigation mode and tabs on
 * its own. It keeps its own tab list, selected tab, option bits and mode for this. Tabs are
 * TabImpl objects held in mTabs and shown by a lazily created ScrollingTabContainerView. That
 * container reports scrolling back through IActionBarScrollIndicator, which lets this class move a
 * separate indicator image.
 */
package com.huawei.cp3.widget.custom.actionbar;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import app.res.drawable.ViewIds;
import app.res.drawable.LayoutIds;

import com.huawei.android.app.ActionBarEx;
import com.huawei.cp3.widget.utils.ViewUtil;
import com.huawei.cp3.widget.widgetinterfce.actionbar.IActionBarScrollIndicator;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class ActionBarExImpl extends ActionBar implements IActionBarScrollIndicator, IActionBarEx {
    public static final int INVALID_POSITION = -1;

    /**
     * Extra option bit beyond the ActionBar flags. Only setActionViewDisplayOptions reads it, to
     * switch the title view between one line and up to two lines.
     */
    public static final int DISPLAY_TITLE_MULTIPLE_LINES = 32;
    /**
     * Used as the "clear" value when a single flag is toggled through setDisplayOptions(options,
     * mask).
     */
    public static final int DISPLAY_DEFAULT = 0x0;
    /**
     * Only a change in one of these bits makes setActionViewDisplayOptions touch any view. A
     * change in any other bit is just stored.
     */
    public static final int DISPLAY_RELAYOUT_MASK = DISPLAY_HOME_AS_UP
            | DISPLAY_SHOW_HOME
            | DISPLAY_USE_LOGO
            | DISPLAY_SHOW_TITLE
            | DISPLAY_SHOW_CUSTOM
            | ActionBarExImpl.DISPLAY_TITLE_MULTIPLE_LINES;

    /**
     * Supplies the fragment manager for tab transactions, the window manager for screen width, the
     * initial title and the ViewConfiguration.
     */
    public Activity mActivity;
    /**
     * Context of the decor view. It is used for resource lookups and to build the tab container.
     */
    public Context mContext;
    /**
     * Null until ensureTabsExist or setEmbeddedTabView sets it, so most users check it before use.
     */
    public ScrollingTabContainerView mTabScrollView;
    public FrameLayout mTabsFrameLayout;
    /**
     * Parent of the tab frame and indicator. Its visibility follows whether tab navigation is
     * active.
     */
    public View mActionBarTabsContainer;

    public View mActionBarView;
    public ProgressBar mProgressBarIndeterminate;

    /**
     * Title kept locally in the non-delegating path, where the wrapped bar's own title is switched
     * off in init.
     */
    public CharSequence mTitle;
    public View mTitleLayout;
    public ImageView mTabsIndicatorView;
    public TextView mTitleView;
    public ImageView mStartImageView;
    public ImageView mEndImageView;

    public CharSequence mSubtitle;
    public int mNavigationMode;
    /**
     * -1 means no options have been applied yet. setActionViewDisplayOptions treats it as "every
     * bit changed", and setDisplayOptions(options, mask) treats it as title shown.
     */
    public int mDisplayOptions = -1;
    /**
     * True exactly when the last setEmbeddedTabView call got a non-null container. hasEmbeddedTabs
     * returns this field, not mHasEmbeddedTabs.
     */
    public boolean mIncludeTabs;
    /**
     * Chooses, in ensureTabsExist, whether a new container goes through setEmbeddedTabView.
     */
    public boolean mHasEmbeddedTabs;

    public RelativeLayout mNormalTitleView;
    public LinearLayout mCustomTitleView;

    /**
     * Tab index to reselect when tab navigation is entered again. INVALID_POSITION means there is
     * nothing to restore.
     */
    public int mSavedTabPosition = -1;
    public ActionBar mActionBar;


    /**
     * Index in this list always equals each tab's mPosition. configureTab and removeTabAt renumber
     * the tabs after every insert or removal.
     */
    public ArrayList<TabImpl> mTabs = new ArrayList<TabImpl>();
    public TabImpl mSelectedTab;

    /**
     * Local tab model. Its position stays -1 until configureTab places it, and setters that change
     * what is shown refresh the container's view for placed tabs only.
     */
    public class TabImpl extends ActionBar.Tab {
        public Drawable mIcon;

        public CharSequence mText;
        public CharSequence mContentDesc;
        public View mCustomView;

        /**
         * -1 until the tab is added, and set back to -1 when removeTabAt takes it out.
         */
        public int mPosition = -1;

        public Object mTag;
        public TabListener mCallback;

        @Override
        public CharSequence getText() {
            return mText;
        }

        @Override
        public Tab setCustomView(View view) {
            mCustomView = view;
            // A tab that has not been added has no view in the container, so only placed tabs are
            // refreshed.
            if (mPosition >= 0) {
                mTabScrollView.updateTab(mPosition);
            }
            return this;
        }

        @Override
        public Tab setContentDescription(int resId) {
            return setContentDescription(mContext.getResources().getText(resId));
        }

        @Override
        public Tab setContentDescription(CharSequence contentDesc) {
            mContentDesc = contentDesc;
            if (mPosition >= 0) {
                mTabScrollView.updateTab(mPosition);
            }
            return this;
        }

        @Override
        public View getCustomView() {
            return mCustomView;
        }

        @Override
        public Tab setCustomView(int resId) {
            // Inflated with the bar's themed context and no parent, so the view carries no layout
            // params until the container adds it.
            return setCustomView(LayoutInflater.from(getThemedContext()).inflate(resId, null));
        }

        @Override
        public Tab setTabListener(TabListener callback) {
            mCallback = callback;
            return this;
        }

        @Override
        public Object getTag() {
            return mTag;
        }

        @Override
        public CharSequence getContentDescription() {
            return mContentDesc;
        }

        @Override
        public Drawable getIcon() {
            return mIcon;
        }

        @Override
        public Tab setTag(Object tag) {
            mTag = tag;
            return this;
        }

        @Override
        public int getPosition() {
            return mPosition;
        }

        @Override
        public Tab setIcon(int resId) {
            return setIcon(mContext.getResources().getDrawable(resId));
        }

        @Override
        public Tab setIcon(Drawable icon) {
            mIcon = icon;
            if (mPosition >= 0) {
                mTabScrollView.updateTab(mPosition);
            }
            return this;
        }

        public TabListener getCallback() {
            return mCallback;
        }

        @Override
        public Tab setText(int resId) {
            return setText(mContext.getResources().getText(resId));
        }

        @Override
        public Tab setText(CharSequence text) {
            mText = text;
            if (mPosition >= 0) {
                mTabScrollView.updateTab(mPosition);
            }
            return this;
        }

        /**
         * Called only by the outer class while it keeps mTabs indexes and tab positions in step.
         */
        public void setPosition(int position) {
            mPosition = position;
        }

        /**
         * Goes through the outer selectTab so the listener callbacks and the container highlight
         * stay consistent.
         */
        @Override
        public void select() {
            selectTab(this);
        }
    }

    /**
     * Throws IllegalStateException when either argument is null. The context comes from the decor
     * view, and init must run here because every later call relies on the views it looks up.
     */
    public ActionBarExImpl(ActionBar actionBar, Activity activity) {
        if (null == actionBar || null == activity) {
            throw new IllegalStateException(ActionBarExImpl.class.getSimpleName()
                    + "activity && actionbar can not be null! ");
        }
        mActionBar = actionBar;
        mActivity = activity;
        final View view = activity.getWindow().getDecorView();
        mContext = view.getContext();
        init(view);
    }

    @Override
    public void setIcon(int resId) {
        mActionBar.setIcon(resId);
    }

    @Override
    public void hide() {
        mActionBar.hide();

    }

    @Override
    public void setCustomView(View view) {

        mActionBar.setCustomView(view);
    }

    /**
     * In the local path the tab is removed by its stored position, so it must be one previously
     * added through addTab.
     */
    @Override
    public void removeTab(Tab tab) {
        if (tab == null) {
            return;
        }

        if (ActionBarPolicyEx.EMUIVERSION30) {
            mActionBar.removeTab(tab);
        } else {
            removeTabAt(tab.getPosition());
        }
    }

    /**
     * In the local path a selection takes effect only in tab mode with an activity. Otherwise just
     * the position is remembered for setNavigationMode to restore. All listener callbacks for one
     * change share a single transaction that is never added to the back stack.
     */
    @Override
    public void selectTab(Tab tab) {
        if (!ActionBarPolicyEx.EMUIVERSION30) {
            if (getNavigationMode() == NAVIGATION_MODE_TABS && mActivity != null) {
                final FragmentManager fragmentManager = mActivity.getFragmentManager();
                final FragmentTransaction trans = fragmentManager.beginTransaction()
                        .disallowAddToBackStack();
                if (mSelectedTab == tab) {
                    if (mSelectedTab != null) {
                        // Picking the tab that is already selected fires onTabReselected and
                        // scrolls the container to it instead of changing the selection.
                        mSelectedTab.getCallback().onTabReselected(mSelectedTab, trans);
                        if(tab != null && mTabScrollView != null) {
                            mTabScrollView.animateToTab(tab.getPosition());
                        }
                    }
                } else {
                    if(mTabScrollView != null) {
                        // The container highlight moves before the callbacks run. A null tab
                        // clears the highlight with INVALID_POSITION.
                        mTabScrollView.setTabSelected(tab != null ? tab.getPosition()
                                : Tab.INVALID_POSITION);
                    }
                    if (mSelectedTab != null) {
                        mSelectedTab.getCallback().onTabUnselected(mSelectedTab, trans);
                    }
                    // Requires a TabImpl, which is what newTab returns in this path.
                    mSelectedTab = (TabImpl) tab;
                    if (tab != null) {
                        mSelectedTab.getCallback().onTabSelected(mSelectedTab, trans);
                    }
                }
                // Commits only when a listener added fragment operations, so an empty transaction
                // is never committed.
                if (!trans.isEmpty()) {
                    trans.commit();
                }
            } else {
                // For example, selecting tab 2 while in list mode just stores 2, and that tab is
                // selected once tab mode is turned on again.
                mSavedTabPosition = tab != null ? tab.getPosition() : Tab.INVALID_POSITION;
            }
        } else {
            mActionBar.selectTab(tab);
        }
    }

    @Override
    public boolean isShowing() {
        return mActionBar.isShowing();
    }

    @Override
    public void setDisplayUseLogoEnabled(boolean useLogo) {
        if (ActionBarPolicyEx.EMUIVERSION30) {
            mActionBar.setDisplayUseLogoEnabled(useLogo);
        } else {
            setDisplayOptions(useLogo ? DISPLAY_USE_LOGO : DISPLAY_DEFAULT, DISPLAY_USE_LOGO);
        }
    }

    @Override
    public void setDisplayShowTitleEnabled(boolean showTitle) {
        if (ActionBarPolicyEx.EMUIVERSION30) {
            mActionBar.setDisplayShowTitleEnabled(showTitle);
        } else {
            setDisplayOptions(showTitle ? DISPLAY_SHOW_TITLE : DISPLAY_DEFAULT, DISPLAY_SHOW_TITLE);
        }
    }

    @Override
    public void setDisplayOptions(int options) {
        if (ActionBarPolicyEx.EMUIVERSION30) {
            mActionBar.setDisplayOptions(options);
        } else {
            setActionViewDisplayOptions(options);
        }
    }

    @Override
    public void removeAllTabs() {
        if (ActionBarPolicyEx.EMUIVERSION30) {
            mActionBar.removeAllTabs();
        } else {
            cleanupTabs();
        }
    }

    @Override
    public void setCustomView(int resId) {
        mActionBar.setCustomView(resId);

    }

    @Override
    public View getCustomView() {
        return mActionBar.getCustomView();
    }

    /**
     * An out-of-range index gives a new, unplaced TabImpl (position -1) rather than null or an
     * exception.
     */
    @Override
    public Tab getTabAt(int index) {
        if (ActionBarPolicyEx.EMUIVERSION30) {
            return mActionBar.getTabAt(index);
        } else {
            return (index < 0 || index >= mTabs.size()) ? (new TabImpl()) : mTabs.get(index);
        }
    }

    @Override
    public int getSelectedNavigationIndex() {
        if (ActionBarPolicyEx.EMUIVERSION30) {
            return mActionBar.getSelectedNavigationIndex();
        } else {
            // Tab mode answers from the local selection and list mode from the wrapped bar.
            // Standard mode, or tab mode with nothing selected, gives -1.
            switch (getNavigationMode()) {
                case NAVIGATION_MODE_TABS:
                    return mSelectedTab != null ? mSelectedTab.getPosition() : -1;
                case NAVIGATION_MODE_LIST:
                    return mActionBar.getSelectedNavigationIndex();
                default:
                    return -1;
            }
        }
    }

    @Override
    public CharSequence getSubtitle() {
        if (ActionBarPolicyEx.EMUIVERSION30) {
            return mActionBar.getSubtitle();
        } else {
            return mSubtitle;
        }
    }

    @Override
    public CharSequence getTitle() {
        if (ActionBarPolicyEx.EMUIVERSION30) {
            return mActionBar.getTitle();
        } else {
            return mTitle;
        }
    }

    @Override
    public int getNavigationMode() {
        if (ActionBarPolicyEx.EMUIVERSION30) {
            return mActionBar.getNavigationMode();
        } else {
            return mNavigationMode;
        }
    }

    @Override
    public Tab newTab() {
        if (ActionBarPolicyEx.EMUIVERSION30) {
            return mActionBar.newTab();
        } else {
            return new TabImpl();
        }
    }

    @Override
    public void setBackgroundDrawable(Drawable d) {
        if (ActionBarPolicyEx.EMUIVERSION30) {
            mActionBar.setBackgroundDrawable(d);
        } else if (mActionBarView != null) {
            // View.setBackground exists only from Jelly Bean on, so older releases use the
            // deprecated setter. Without the custom layout view nothing happens.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                mActionBarView.setBackgroundDrawable(d);
            } else {
                mActionBarView.setBackground(d);
            }
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        if (ActionBarPolicyEx.EMUIVERSION30) {
            mActionBar.setTitle(title);
        } else {
            mTitle = title;
            if (mTitleView != null) {
                mTitleView.setText(title);
                // The layout is shown only if the title bit is set and at least one of title or
                // subtitle has text. mDisplayOptions of -1 has every bit set, so before any
                // options are applied the title counts as enabled.
                final boolean visible = (mDisplayOptions & DISPLAY_SHOW_TITLE) != 0
                        && (!TextUtils.isEmpty(mTitle) || !TextUtils.isEmpty(mSubtitle));
                mTitleLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public void setProgressBarIndeterminateVisibility(ActionBar actionbar, boolean visible) {
        if (!ActionBarPolicyEx.EMUIVERSION30) {
            if (mProgressBarIndeterminate != null) {
                // INVISIBLE rather than GONE keeps the bar's layout from shifting when the spinner
                // toggles.
                mProgressBarIndeterminate.setVisibility(visible ? View.VISIBLE:View.INVISIBLE);
            }
        }
    }

    @Override
    public void setSearchView(ActionBar actionbar, View view) {
        // Throws for every call, whichever path is active.
        throw new IllegalStateException("Method not implemented");
    }

    @Override
    public void setDisplayShowHomeEnabled(boolean showHome) {
        if (ActionBarPolicyEx.EMUIVERSION30) {
            mActionBar.setDisplayShowHomeEnabled(showHome);
        } else {
            setDisplayOptions(showHome ? DISPLAY_SHOW_HOME : DISPLAY_DEFAULT, DISPLAY_SHOW_HOME);
        }
    }

    @Override
    public void setStartIcon(ActionBar actionbar, boolean visible, Drawable contentDrawable,
                             View.OnClickListener listener) {
        if (ActionBarPolicyEx.EMUIVERSION30) {
            ActionBarEx.setStartIcon(actionbar, visible, contentDrawable, listener);
        } else {
            // Hiding uses INVISIBLE, so the slot keeps its space. A null drawable keeps the
            // current background.
            if (mStartImageView != null) {
                mStartImageView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                if (visible) {
                    if (contentDrawable != null) {
                        mStartImageView.setBackground(contentDrawable);
                    }
                    // The wrapper makes a null listener a no-op at click time. Hiding removes the
                    // click handler entirely.
                    mStartImageView.setOnClickListener(new StartEndViewClickImp(listener));
                } else {
                    mStartImageView.setOnClickListener(null);
                }
            }
        }
    }

    @Override
    public void setDisplayShowCustomEnabled(boolean showCustom) {
        if (ActionBarPolicyEx.EMUIVERSION30) {
            mActionBar.setDisplayShowCustomEnabled(showCustom);
        } else {
            setDisplayOptions(showCustom ? DISPLAY_SHOW_CUSTOM : DISPLAY_DEFAULT, DISPLAY_SHOW_CUSTOM);
        }
    }

    @Override
    public void setEndIcon(ActionBar actionbar, boolean visible, Drawable contentDrawable,
                           View.OnClickListener listener) {
        if (ActionBarPolicyEx.EMUIVERSION30) {
            ActionBarEx.setEndIcon(actionbar, visible, contentDrawable, listener);
        } else {
            // Same rules as the start icon, applied to the end image view.
            if (mEndImageView != null) {
                mEndImageView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                if (visible) {
                    if (contentDrawable != null) {
                        mEndImageView.setBackground(contentDrawable);
                    }
                    mEndImageView.setOnClickListener(new StartEndViewClickImp(listener));
                } else {
                    mEndImageView.setOnClickListener(null);
                }
            }
        }
    }

    /**
     * The old container is detached from the frame, but the new one is neither added to it nor
     * recorded in mIncludeTabs, unlike setEmbeddedTabView.
     */
    public void setTabContainer(ScrollingTabContainerView tabView) {
        if (mTabScrollView != null) {
            mTabsFrameLayout.removeView(mTabScrollView);
        }
        mTabScrollView = tabView;
    }

    private void cleanupTabs() {
        // Deselecting first lets the current tab's listener get onTabUnselected before the list is
        // emptied.
        if (mSelectedTab != null) {
            selectTab(null);
        }
        mTabs.clear();
        if (mTabScrollView != null) {
            mTabScrollView.removeAllTabs();
        }
        // Also drops any pending restore, so re-entering tab mode selects nothing.
        mSavedTabPosition = INVALID_POSITION;
    }

    @Override
    public void setSubtitle(int resId) {
        if (ActionBarPolicyEx.EMUIVERSION30) {
            mActionBar.setSubtitle(resId);
        } else {
            // Resolved to text and routed through the local setter so that the stored subtitle is
            // used.
            setSubtitle(mContext.getString(resId));
        }
    }

    @Override
    public void addOnMenuVisibilityListener(OnMenuVisibilityListener listener) {
        // Listeners are only registered when delegating. In the local path they are dropped.
        if (ActionBarPolicyEx.EMUIVERSION30 && listener != null) {
            mActionBar.addOnMenuVisibilityListener(listener);
        }
    }

    @Override
    public void setCustomView(View view, LayoutParams layoutParams) {
        mActionBar.setCustomView(view, layoutParams);
    }

    @Override
    public void show() {
        mActionBar.show();
    }

    @Override
    public int getHeight() {
        return mActionBar.getHeight();
    }

    @Override
    public void setTitle(int resId) {
        if (ActionBarPolicyEx.EMUIVERSION30) {
            mActionBar.setTitle(resId);
        } else {
            setTitle(mContext.getString(resId));
        }

    }

    @Override
    public void setDisplayOptions(int options, int mask) {
        if (ActionBarPolicyEx.EMUIVERSION30) {
            mActionBar.setDisplayOptions(options, mask);
        } else {
            // Merges the masked bits into the current options. For example, current 0x10, options
            // 0x8 and mask 0x8 give 0x18. Bits outside the mask are kept as they are; options never
            // set (-1) count as the layout's own state, the title shown.
            final int current = getDisplayOptions() == -1 ? DISPLAY_SHOW_TITLE : getDisplayOptions();
            setActionViewDisplayOptions((options & mask) | (current & ~mask));
        }
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        if (ActionBarPolicyEx.EMUIVERSION30) {
            mActionBar.setSubtitle(subtitle);
        } else {
            // There is no subtitle view in the local layout. The value only feeds the title-layout
            // visibility checks in setTitle and initTitle.
            mSubtitle = subtitle;
        }
    }

    @Override
    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        if (ActionBarPolicyEx.EMUIVERSION30) {
            mActionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
        } else {
            setDisplayOptions(showHomeAsUp ? DISPLAY_HOME_AS_UP : DISPLAY_DEFAULT, DISPLAY_HOME_AS_UP);
        }
    }

    @Override
    public void setLogo(int resId) {
        // No effect in the local path, whose layout has no logo.
        if (ActionBarPolicyEx.EMUIVERSION30) {
            mActionBar.setLogo(resId);
        }
    }

    @Override
    public void setNavigationMode(int mode) {
        if (ActionBarPolicyEx.EMUIVERSION30) {
            mActionBar.setNavigationMode(mode);
        } else {
            // Selection must be cleared while still in tab mode. Once the mode changes,
            // selectTab(null) would only overwrite mSavedTabPosition with -1 and fire no callback.
            // Example: tab 2 selected, switch to standard → saved 2, onTabUnselected fires, tabs
            // hidden.
            if (getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS) {
                mSavedTabPosition = getSelectedNavigationIndex();
                selectTab(null);
                mTabScrollView.setVisibility(View.GONE);
                if (mActionBarTabsContainer != null) {
                    mActionBarTabsContainer.setVisibility(View.GONE);
                }
            }
            setActionViewNavigationMode(mode);
            // Entering tab mode builds the container if needed, shows it and reselects the saved
            // tab. In the example above, tab 2 is selected again and the saved index is reset to
            // INVALID_POSITION.
            if (mode == ActionBar.NAVIGATION_MODE_TABS) {
                ensureTabsExist();
                if (mTabScrollView != null) {
                    mTabScrollView.setVisibility(View.VISIBLE);
                }
                if (mActionBarTabsContainer != null) {
                    mActionBarTabsContainer.setVisibility(View.VISIBLE);
                }
                if (mSavedTabPosition != INVALID_POSITION) {
                    setSelectedNavigationItem(mSavedTabPosition);
                    mSavedTabPosition = INVALID_POSITION;
                }
            }
        }
    }

    @Override
    public void setListNavigationCallbacks(SpinnerAdapter adapter,
                                           OnNavigationListener callback) {
        // No local list navigation exists, so the call is ignored when not delegating.
        if (ActionBarPolicyEx.EMUIVERSION30) {
            mActionBar.setListNavigationCallbacks(adapter, callback);
        }
    }

    @Override
    public void setSplitBackgroundDrawable(Drawable d) {
        if (ActionBarPolicyEx.EMUIVERSION30) {
            mActionBar.setSplitBackgroundDrawable(d);
        } else {
            // Falls back to the base ActionBar implementation in the local path.
            super.setSplitBackgroundDrawable(d);
        }
    }

    /**
     * add tab at the end.
     */
    public void addTab(Tab tab) {
        if (ActionBarPolicyEx.EMUIVERSION30) {
            mActionBar.addTab(tab);
        } else {
            addTab(tab, mTabs.isEmpty());
        }
    }

    /**
     * insert the tab at position.
     */
    public void addTab(Tab tab, int position) {
        if (ActionBarPolicyEx.EMUIVERSION30) {
            mActionBar.addTab(tab, position);
        } else {
            addTab(tab, position, mTabs.isEmpty());
        }
    }

    /**
     * Appends at the end. configureTab gives the tab its position before selectTab runs, so the
     * container and callbacks see the right index. configureTab throws IllegalStateException for a
     * tab without a TabListener.
     */
    public void addTab(Tab tab, boolean setSelected) {
        if (ActionBarPolicyEx.EMUIVERSION30) {
            mActionBar.addTab(tab, setSelected);
        } else {
            ensureTabsExist();
            mTabScrollView.addTab(tab, setSelected);
            configureTab(tab, mTabs.size());
            if (setSelected) {
                selectTab(tab);
            }
        }
    }

    /**
     * position must lie in 0..getTabCount(), as ArrayList.add requires. Later tabs move up one
     * index.
     */
    public void addTab(Tab tab, int position, boolean setSelected) {
        if (ActionBarPolicyEx.EMUIVERSION30) {
            mActionBar.addTab(tab, position, setSelected);
        } else {
            ensureTabsExist();
            mTabScrollView.addTab(tab, position, setSelected);
            configureTab(tab, position);
            if (setSelected) {
                selectTab(tab);
            }
        }
    }

    @Override
    public int getTabCount() {
        if (ActionBarPolicyEx.EMUIVERSION30) {
            return mActionBar.getTabCount();
        } else {
            return mTabs.size();
        }
    }

    @Override
    public Tab getSelectedTab() {
        if (ActionBarPolicyEx.EMUIVERSION30) {
            return mActionBar.getSelectedTab();
        } else {
            // Null when no tab is selected or the bar is not in tab mode.
            return mSelectedTab;
        }
    }

    @Override
    public void setCustomTitle(ActionBar actionbar, View customView) {
        if (ActionBarPolicyEx.EMUIVERSION30) {
            ActionBarEx.setCustomTitle(actionbar, customView);
        } else if (customView != null) {
            if (mNormalTitleView != null) {
                mNormalTitleView.setVisibility(View.GONE);
            }
            if (mCustomTitleView != null) {
                mCustomTitleView.removeAllViews();
                mCustomTitleView.addView(customView);
                mCustomTitleView.setVisibility(View.VISIBLE);
            }
        } else {
            if (mNormalTitleView != null) {
                mNormalTitleView.setVisibility(View.VISIBLE);
            }
            if (mCustomTitleView != null) {
                mCustomTitleView.removeAllViews();
                mCustomTitleView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setIcon(Drawable drawable) {
        if (ActionBarPolicyEx.EMUIVERSION30) {
            mActionBar.setIcon(drawable);
        }
    }

    @Override
    public int getDisplayOptions() {
        if (ActionBarPolicyEx.EMUIVERSION30) {
            return mActionBar.getDisplayOptions();
        } else {
            // May be -1 in the local path until display options are first applied.
            return mDisplayOptions;
        }
    }

    @Override
    public void setLogo(Drawable drawable) {
        if (ActionBarPolicyEx.EMUIVERSION30) {
            mActionBar.setLogo(drawable);
        }
    }

    @Override
    public int getNavigationItemCount() {
        if (ActionBarPolicyEx.EMUIVERSION30) {
            return mActionBar.getNavigationItemCount();
        } else {
            // Tab mode counts local tabs, list mode asks the wrapped bar, and standard mode has no
            // items.
            final int mode = getNavigationMode();
            switch (mode) {
                case NAVIGATION_MODE_TABS:
                    return mTabs.size();
                case NAVIGATION_MODE_LIST:
                    return mActionBar.getNavigationItemCount();
                default:
                    return 0;
            }
        }
    }

    /**
     * Moves the indicator while pages are dragged. Calls are ignored unless the position is before
     * the last page with an offset in 0..1, or is the last page at rest.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mTabsIndicatorView == null || mTabScrollView == null) {
            return;
        }

        int tabCount = getTabCount();

        if (!((position < (tabCount -1) && positionOffset <= 1 && positionOffset >= 0)
                || (position == tabCount - 1 && positionOffset == 0 && positionOffsetPixels == 0))) {
            return;
        }

        float indicatorX = mTabScrollView.getIndicatorPosX(position);
        float x;
        if (tabCount != 0) {
            // The pixel offset is scaled down by the tab count. Example: 3 tabs, container X 100,
            // offset 300 px → x = 200; a 40 px wide indicator is then set at 180, since x is its
            // centre.
            x = indicatorX + (float) positionOffsetPixels / tabCount;
        } else {
            // Reached only with no tabs, where the guard passes just for position -1 at rest. It
            // divides by a fixed 3 instead.
            x = indicatorX + positionOffsetPixels / 3.0f;
        }

        float halfWidth = (float) mTabsIndicatorView.getWidth() / 2;
        float result = x - halfWidth;
        // Negative targets and a zero container X are skipped, leaving the indicator where it was.
        if (result > 0 && indicatorX > 0) {
            mTabsIndicatorView.setX(result);
        }
    }

    /**
     * When the container reports a usable X, the indicator is only made visible, and its X is left
     * as onPageScrolled set it. Otherwise it is placed from the screen width.
     */
    @Override
    public void updateIndicatorPosition() {
        if (mTabsIndicatorView == null || mTabScrollView == null) {
            return;
        }

        float x = mTabScrollView.getIndicatorPosX();
        float halfWidth = (float) mTabsIndicatorView.getWidth() / 2;
        if ((x - halfWidth) > 0) {
            mTabsIndicatorView.setVisibility(View.VISIBLE);
            return;
        }
        int tabCount = getTabCount();
        // With no tabs the indicator is hidden, which also keeps the width division below from
        // dividing by zero.
        if (tabCount <= 0) {
            mTabsIndicatorView.setVisibility(View.INVISIBLE);
            return;
        }
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The screen is split into equal slots and the indicator is centred on the selected one.
        // Example: 1080 px, 3 tabs, tab 1 → slot 360, centre 540, 40 px indicator → X 520.
        float width = (float) dm.widthPixels / tabCount;

        x = getSelectedNavigationIndex() * width;
        x += width / 2;
        // an indicator not yet measured is taken as 5dp wide
        float result = x - (halfWidth == 0 ? 5.0f * dm.density / 2 : halfWidth);
        mTabsIndicatorView.setVisibility(View.VISIBLE);
        mTabsIndicatorView.setX(result);
    }

    /**
     * Throws if the bar or activity is missing. In the local path it replaces the bar's home and
     * title with the inflated layout and caches every child view the other methods use.
     */
    private void init(View decorView) {
        if (mActionBar == null || mActivity == null) {
            throw new IllegalStateException(ActionBarExImpl.class.getSimpleName()
                    + " can only "
                    + "be used with a compatible window decor layout");
        }

        mContext = decorView.getContext();
        mNavigationMode = ActionBar.NAVIGATION_MODE_STANDARD;
        if (!ActionBarPolicyEx.EMUIVERSION30) {
            // The two-argument call clears show-home and show-title. The one-argument call then
            // replaces all option bits with show-custom alone.
            mActionBar.setDisplayOptions(0, DISPLAY_SHOW_HOME | DISPLAY_SHOW_TITLE);
            mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            // Starts with the activity's title. It reaches mTitleView only once the show-title bit
            // is applied and initTitle runs.
            mTitle = mActivity.getTitle();
            mActionBar.setCustomView(LayoutIds.cp3_actionbar_home);
            mActionBarView = mActionBar.getCustomView();
            mTitleLayout = mActionBarView.findViewById(ViewIds.actionbar_title_layout);
            mNormalTitleView = (RelativeLayout) ViewUtil.findViewById(mTitleLayout,
                    ViewIds.actionbar_title_view);
            mTitleView = (TextView) ViewUtil.findViewById(mNormalTitleView,
                    ViewIds.actionbar_title);
            mCustomTitleView = (LinearLayout) ViewUtil.findViewById(mTitleLayout,
                    ViewIds.actionbar_custom_title);
            mStartImageView = (ImageView) ViewUtil.findViewById(mTitleLayout, android.R.id.icon1);
            mEndImageView = (ImageView) ViewUtil.findViewById(mTitleLayout, android.R.id.icon2);
            mActionBarTabsContainer = mActionBarView.findViewById(ViewIds.actionbar_tabs_container);
            mTabsFrameLayout = (FrameLayout) ViewUtil.findViewById(mActionBarTabsContainer,
                    ViewIds.actionbar_tabs_framelayout);
            mTabsIndicatorView = (ImageView) ViewUtil.findViewById(mActionBarTabsContainer,
                    ViewIds.actionbar_tabs_indicator);
            mProgressBarIndeterminate = (ProgressBar) ViewUtil.findViewById(mActionBarView,
                    ViewIds.actionbar_progress_indeterminate);
        }
        // mTabScrollView is still null here, so this leaves mIncludeTabs false. ensureTabsExist
        // later embeds the container, because mHasEmbeddedTabs is now true.
        setHasEmbeddedTabs(true);

        // make the framework treat the device as having no permanent menu key
        try {
            // sHasPermanentMenuKey is a static field, so the instance passed to setBoolean is
            // ignored. Any reflection failure is only logged, and init goes on.
            final ViewConfiguration config = ViewConfiguration.get(mActivity);
            // get sHasPermanentMenuKey attr
            Field sHasPermanentMenuKeyField = ViewConfiguration.class
                    .getDeclaredField("sHasPermanentMenuKey");
            setAccessible(sHasPermanentMenuKeyField, true);
            sHasPermanentMenuKeyField.setBoolean(config, false);
        } catch (RuntimeException e) {
            Log.e("ActionBarEx", "MenuKey");
        } catch (Exception e) {
            Log.e("ActionBarEx", "MenuKey");
        }
    }

    /**
     * Reapplying through the setters puts the stored title into mTitleView and repeats the
     * visibility check there.
     */
    private void initTitle() {
        if (TextUtils.isEmpty(mTitle) && TextUtils.isEmpty(mSubtitle)) {
            mTitleLayout.setVisibility(View.GONE);
        } else {
            mTitleLayout.setVisibility(View.VISIBLE);
            setTitle(mTitle);
            setSubtitle(mSubtitle);
        }
    }

    /**
     * Acts only on a real change of mode. Leaving standard mode hides the title layout and drops
     * the title and subtitle, so they must be set again after returning.
     */
    private void setActionViewNavigationMode(int mode) {
        if (mode != mNavigationMode) {
            if (mNavigationMode == ActionBar.NAVIGATION_MODE_TABS) {
                // The tab views are hidden here only when a container is embedded.
                // setNavigationMode hides them itself as well.
                if (mTabScrollView != null && mIncludeTabs) {
                    mTabScrollView.setVisibility(View.GONE);
                }
                if (mActionBarTabsContainer != null && mIncludeTabs) {
                    mActionBarTabsContainer.setVisibility(View.GONE);
                }
            } else if (mNavigationMode == ActionBar.NAVIGATION_MODE_STANDARD) {
                if (mTitleLayout != null) {
                    mTitleLayout.setVisibility(View.GONE);
                }
                mTitle = null;
                mSubtitle = null;
            }
            if (mode == ActionBar.NAVIGATION_MODE_TABS && mActionBarTabsContainer != null
                    && mIncludeTabs) {
                mActionBarTabsContainer.setVisibility(View.VISIBLE);
            }
            mNavigationMode = mode;
        }
    }

    /**
     * flagsChanged holds the XOR of old and new bits. The first call uses -1, so every relayout
     * bit is handled. Example: old SHOW_TITLE|SHOW_CUSTOM, new
     * SHOW_CUSTOM|HOME_AS_UP|DISPLAY_TITLE_MULTIPLE_LINES → home button enabled, title layout
     * hidden, title allowed two lines.
     */
    private void setActionViewDisplayOptions(int options) {
        final int flagsChanged = mDisplayOptions == -1 ? -1 : options ^ mDisplayOptions;
        mDisplayOptions = options;
        if ((flagsChanged & DISPLAY_RELAYOUT_MASK) != 0) {
            if ((flagsChanged & DISPLAY_HOME_AS_UP) != 0) {
                // Only turning the bit on calls setHomeButtonEnabled. Turning it off leaves the
                // home button as it was.
                if ((options & DISPLAY_HOME_AS_UP) != 0) {
                    setHomeButtonEnabled(true);
                }
            }
            if ((flagsChanged & DISPLAY_SHOW_TITLE) != 0) {
                if ((options & DISPLAY_SHOW_TITLE) != 0) {
                    initTitle();
                } else {
                    if (mTitleLayout != null) {
                        mTitleLayout.setVisibility(View.GONE);
                    }
                }
            }
            if (mTitleLayout != null && (flagsChanged & ActionBarExImpl.DISPLAY_TITLE_MULTIPLE_LINES) != 0) {
                // Multi-line mode allows up to two lines. Otherwise the title is forced onto one
                // line.
                if ((options & ActionBarExImpl.DISPLAY_TITLE_MULTIPLE_LINES) != 0) {
                    mTitleView.setSingleLine(false);
                    mTitleView.setMaxLines(2);
                } else {
                    mTitleView.setMaxLines(1);
                    mTitleView.setSingleLine(true);
                }
            }
        }
    }

    /**
     * Null-tolerant helper, used by init for the menu-key field.
     */
    public static void setAccessible(AccessibleObject clsmembers, boolean isAccessible) {
        if (clsmembers != null) {
            clsmembers.setAccessible(isAccessible);
        }
    }

    /**
     * Attaches or detaches the container through setEmbeddedTabView. It then matches the
     * container's and tab area's visibility to whether tab mode is active.
     */
    private void setHasEmbeddedTabs(boolean hasEmbeddedTabs) {
        mHasEmbeddedTabs = hasEmbeddedTabs;

        if (!mHasEmbeddedTabs) {
            setEmbeddedTabView(null);
        } else {
            setEmbeddedTabView(mTabScrollView);
        }
        boolean isInTabMode = getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS;
        if (mTabScrollView != null) {
            if (isInTabMode) {
                mTabScrollView.setVisibility(View.VISIBLE);
                if (mActionBarTabsContainer != null) {
                    mActionBarTabsContainer.setVisibility(View.VISIBLE);
                }
            } else {
                mTabScrollView.setVisibility(View.GONE);
                if (mActionBarTabsContainer != null) {
                    mActionBarTabsContainer.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Returns mIncludeTabs, which tells whether a container is currently embedded, not the
     * mHasEmbeddedTabs preference.
     */
    public boolean hasEmbeddedTabs() {
        return mIncludeTabs;
    }

    /**
     * Always detaches the previous container from the frame. A new one is attached only in tab
     * mode, so a container set up in another mode stays out of the frame.
     */
    public void setEmbeddedTabView(ScrollingTabContainerView tabs) {
        if (mTabsFrameLayout != null && mTabScrollView != null) {
            mTabsFrameLayout.removeView(mTabScrollView);
        }
        mTabScrollView = tabs;
        mIncludeTabs = tabs != null;
        if (mIncludeTabs && mNavigationMode == ActionBar.NAVIGATION_MODE_TABS) {
            if (mTabsFrameLayout != null) {
                mTabsFrameLayout.addView(mTabScrollView);
            }
            if (mTabScrollView != null) {
                // addView has already given the child default params from the frame, so these are
                // not null when the frame exists. The container is then stretched to fill the
                // frame.
                ViewGroup.LayoutParams lp = mTabScrollView.getLayoutParams();
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            tabs.setAllowCollapse(true);
        }
    }

    /**
     * Requires a TabImpl with a TabListener, or throws IllegalStateException. Example: [A0, B1,
     * C2] and insert D at 1 → [A0, D1, B2, C3], because every later tab is renumbered.
     */
    private void configureTab(Tab tab, int position) {
        final TabImpl tabImpl = (TabImpl) tab;
        final TabListener callback = tabImpl.getCallback();

        if (callback == null) {
            throw new IllegalStateException("Action Bar Tab must have a Callback");
        }

        tabImpl.setPosition(position);
        mTabs.add(position, tabImpl);

        final int count = mTabs.size();
        for (int i = position + 1; i < count; i++) {
            mTabs.get(i).setPosition(i);
        }
    }

    /**
     * Builds the container once, on first need. Registering this object as its scroll indicator
     * lets it drive onPageScrolled and updateIndicatorPosition.
     */
    private void ensureTabsExist() {
        if (mTabScrollView != null) {
            return;
        }

        ScrollingTabContainerView tabScroller = new ScrollingTabContainerView(mContext);
        tabScroller.setScrollIndicator(this);
        if (mHasEmbeddedTabs) {
            tabScroller.setVisibility(View.VISIBLE);
            // setEmbeddedTabView also assigns mTabScrollView. The assignment below matters for the
            // non-embedded branch.
            setEmbeddedTabView(tabScroller);
        } else {
            // Without embedding, the new container's visibility follows the current mode, and
            // nothing here adds it to a parent.
            if (getNavigationMode() == NAVIGATION_MODE_TABS) {
                tabScroller.setVisibility(View.VISIBLE);
                if (mActionBarTabsContainer != null) {
                    mActionBarTabsContainer.setVisibility(View.VISIBLE);
                }
            } else {
                tabScroller.setVisibility(View.GONE);
                if (mActionBarTabsContainer != null) {
                    mActionBarTabsContainer.setVisibility(View.GONE);
                }
            }
        }
        mTabScrollView = tabScroller;
    }

    @Override
    public void removeTabAt(int position) {
        if (ActionBarPolicyEx.EMUIVERSION30) {
            mActionBar.removeTabAt(position);
        } else {
            if (mTabScrollView == null) {
                return;
            }

            // The selected index is read before removal. While no tab is selected, the pending
            // restore index is used instead.
            int selectedTabIndex = mSelectedTab != null ? mSelectedTab.getPosition()
                    : mSavedTabPosition;
            mTabScrollView.removeTabAt(position);
            TabImpl removedTab = mTabs.remove(position);
            if (removedTab != null) {
                removedTab.setPosition(-1);
            }

            // Later tabs move down one place, keeping list index and position equal.
            final int newTabCount = mTabs.size();
            for (int i = position; i < newTabCount; i++) {
                mTabs.get(i).setPosition(i);
            }

            if (selectedTabIndex == position) {
                // If the removed tab was selected, its neighbour before it is chosen, or index 0,
                // or nothing if the list is empty. Example: four tabs, remove selected 2 → new tab
                // 1 selected. mSelectedTab still refers to the removed tab, so that tab gets
                // onTabUnselected.
                selectTab(mTabs.isEmpty() ? null : mTabs.get(Math.max(0, position - 1)));
            }
        }
    }

    @Override
    public void setSelectedNavigationItem(int position) {
        if (ActionBarPolicyEx.EMUIVERSION30) {
            mActionBar.setSelectedNavigationItem(position);
        } else {
            switch (getNavigationMode()) {
                case NAVIGATION_MODE_TABS:
                    // Out-of-range indexes are ignored in tab mode. Standard mode throws
                    // IllegalStateException.
                    if (position >= 0 && position < mTabs.size()) {
                        selectTab(mTabs.get(position));
                    }
                    break;
                case NAVIGATION_MODE_LIST:
                    mActionBar.setSelectedNavigationItem(position);
                    break;
                default:
                    throw new IllegalStateException(
                            "setSelectedNavigationIndex not valid for current navigation mode");
            }
        }
    }

    @Override
    public void removeOnMenuVisibilityListener(OnMenuVisibilityListener listener) {
        // Always forwarded, although addOnMenuVisibilityListener registers only in the delegating
        // path.
        mActionBar.removeOnMenuVisibilityListener(listener);
    }

    /**
     * Forwards clicks to the given listener and does nothing when that listener is null, so icons
     * can be shown without a handler.
     */
    private static class StartEndViewClickImp implements View.OnClickListener {
        public View.OnClickListener mListener;

        public StartEndViewClickImp(View.OnClickListener listener) {
            mListener = listener;
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onClick(v);
            }
        }
    }
}
