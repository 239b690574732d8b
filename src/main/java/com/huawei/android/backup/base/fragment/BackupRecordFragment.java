/*
 * Fragment that shows backup records in a list with swipeable rows, or an empty-state message with
 * a jump button when there are none. Callers configure it before its view exists: the adapter,
 * item and jump click listeners, refresh-on-create, and refresh-on-config-change. onCreateView
 * then binds those fields to the inflated views. refreshList chooses between the list and the
 * empty state. showNoRecord also posts a HeightAdjustTask that sets the header's top margin to
 * half of the screen height left over. A finger-drag scroll closes any open swipe rows.
 */
package com.huawei.android.backup.base.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.log.BackupLog;
import app.resource.drawable.DrawableRes;
import app.resource.drawable.IdRes;
import app.resource.drawable.LayoutRes;
import app.resource.drawable.StringIds2;
import app.ui.util.UiUtil;
import app.ui.util.ViewUtils;

import com.huawei.android.backup.base.adapter.SwipeListAdapter;

/**
 * 恢复备份记录 fragment
 *
 */
public class BackupRecordFragment extends Fragment
    implements AbsListView.OnScrollListener {
    private static final String TAG = "BackupRecordFragment";

    public LinearLayout progressLayout;

    public TextView messageText;

    public ImageView messageImage;

    public ListView backupListView;

    public ListView usbListView;

    public SwipeListAdapter swipeAdapter;

    /**
     * Read only in onCreateView, so it must be set before the view is created to take effect.
     */
    public AdapterView.OnItemClickListener itemClickListener = null;

    /**
     * Also read only in onCreateView; when it is null, neither the jump button listener nor the
     * list's scroll listener is attached.
     */
    public View.OnClickListener clickListener = null;

    /**
     * When true, configuration changes also re-apply full width to both lists; the button width is
     * re-applied every time.
     */
    public boolean needRefreshOnConfigChange = false;

    /**
     * Set in onActivityCreated and never reset by this class.
     */
    public boolean activityCreated = false;

    public LinearLayout headerLayout;

    /**
     * When true, onCreateView calls refreshList once the views are bound.
     */
    public boolean needUpdateOnCreate = false;

    public Button backupButton;

    public LinearLayout noContentLayout;

    public void setAdapter(SwipeListAdapter bindingAdapter) {
        this.swipeAdapter = bindingAdapter;
    }

    public void setRefreshOnConfigChange(boolean needRefreshOnConfig) {
        needRefreshOnConfigChange = needRefreshOnConfig;
    }

    public void showNoRecord() {
        // Resources and strings below need an attached fragment, and the view fields must already
        // be bound by onCreateView.
        if (!isAdded()) {
            return;
        }
        adjustViewHeight(getActivity(), headerLayout);
        progressLayout.setVisibility(View.GONE);
        backupListView.setVisibility(View.GONE);
        usbListView.setVisibility(View.GONE);
        messageText.setVisibility(View.VISIBLE);
        messageImage.setVisibility(View.VISIBLE);
        // The resource must resolve to a ColorDrawable, or the cast fails.
        ColorDrawable colorDrawable = (ColorDrawable) getResources().getDrawable(
                DrawableRes.android_color_textcolorsecondary, getActivity().getTheme());
        messageText.setTextColor(colorDrawable.getColor());
        messageText.setText(getString(StringIds2.no_backup_record));
        noContentLayout.setVisibility(View.VISIBLE);
    }

    public void refreshList() {
        // A null adapter is treated the same as an empty one and leads to the empty state.
        if (null != swipeAdapter && !swipeAdapter.isEmpty()) {
            progressLayout.setVisibility(View.GONE);
            backupListView.setVisibility(View.VISIBLE);
            messageText.setVisibility(View.GONE);
            messageImage.setVisibility(View.GONE);
            // The adapter is re-set on every refresh, so the list re-reads its current contents.
            backupListView.setAdapter(swipeAdapter);
        } else {
            backupListView.setVisibility(View.GONE);
            showNoRecord();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activityCreated = true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Available height changes with rotation, so the header margin is recomputed.
        adjustViewHeight(getActivity(), headerLayout);
        UiUtil.setAdaptiveWidth(getActivity(), backupButton);
        if (needRefreshOnConfigChange) {
            UiUtil.setViewFullWidth(getActivity(), backupListView);
            UiUtil.setViewFullWidth(getActivity(), usbListView);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        // The supplied inflater and group are not used; the view is inflated with no parent.
        View view = View.inflate(getActivity(), LayoutRes.frag_backup_manager, null);

        backupListView = (ListView) ViewUtils.findView(view, IdRes.list_backup_record);
        usbListView = (ListView) ViewUtils.findView(view, IdRes.list_backup_record_usb);
        messageText = (TextView) ViewUtils.findView(view, IdRes.dialog_msg_tv);
        messageImage = (ImageView) ViewUtils.findView(view, IdRes.dialog_msg_im);
        progressLayout = (LinearLayout) ViewUtils.findView(view, IdRes.progress_ll);
        headerLayout = (LinearLayout) ViewUtils.findView(view, IdRes.nocontent_ll);
        View recordTip = ViewUtils.findView(view, IdRes.media_backuprecord_tip_tv);
        recordTip.setVisibility(View.GONE);

        backupButton = (Button) ViewUtils.findView(view, IdRes.jump_backup);
        noContentLayout = (LinearLayout) ViewUtils.findView(view, IdRes.jump_backup_layout);
        UiUtil.setAdaptiveWidth(getActivity(), backupButton);

        // The scroll listener is tied to the jump listener, so without one, swipe rows are not
        // auto-closed on scroll.
        if (clickListener != null) {
            backupButton.setOnClickListener(clickListener);
            backupListView.setOnScrollListener(this);
        }
        if (null != itemClickListener) {
            backupListView.setOnItemClickListener(itemClickListener);
            usbListView.setOnItemClickListener(itemClickListener);
        }

        // refreshList touches the views found above, so it has to run after all the lookups.
        if (needUpdateOnCreate) {
            refreshList();
        }
        UiUtil.setViewFullWidth(getActivity(), backupListView);
        UiUtil.setViewFullWidth(getActivity(), usbListView);
        return view;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only the start of a finger drag closes rows; fling and idle states are ignored.
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            closeSwipeItems();
            BackupLog.logInfo(TAG, "SCROLL_STATE_TOUCH_SCROLL");
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
        int totalItemCount) {
    }

    public void setNeedUpdateOnCreate(boolean needUpdate) {
        this.needUpdateOnCreate = needUpdate;
    }

    /**
     * Determines if activity is created.
     *
     * @return True if activity is created.
     */
    public boolean isActivityCreated() {
        return activityCreated;
    }

    public void adjustViewHeight(Context context, View view) {
        // Posting defers the work until after layout, so getHeight returns a measured value; null
        // or non-visible views are skipped.
        if (view != null && view.getVisibility() == View.VISIBLE) {
            view.post(new HeightAdjustTask(context, view));
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnJumpClickListener(View.OnClickListener onClickListener) {
        this.clickListener = onClickListener;
    }

    public void closeSwipeItems() {
        // A first entry of -1 in getOpenItems is read as no row open, so the list must hold at
        // least one entry.
        if (swipeAdapter != null && swipeAdapter.getOpenItems().get(0) != -1) {
            swipeAdapter.closeAllItems();
        }
    }

    /**
     * Computes the view's top margin as half of the vertical space left below the status bar,
     * action bar and the view itself.
     */
    private static class HeightAdjustTask implements Runnable {
        public Context context;

        public View view;

        public HeightAdjustTask(Context context, View view){
            this.context = context;
            this.view = view;
        }

        @Override
        public void run() {
            DisplayMetrics displayMetrics = UiUtil.getDisplayMetrics(context);
            int statusBarHeight = UiUtil.getStatusBarHeight(context);
            int actionBarHeight = UiUtil.getActionBarHeight(context);
            float viewHeight = view.getHeight();
            BackupLog.logInfo(TAG, "viewHeight= ", viewHeight);
            // Example: heightPixels 2000, status bar 80, action bar 160, view 400 gives 0.5 × 1360
            // = 680 px; both branches apply this same formula.
            float height = 0.5F;
            if (UiUtil.isPortrait(context)) {
                height = height * (displayMetrics.heightPixels - statusBarHeight - actionBarHeight
                    - viewHeight);
                int margin = (int) height;
                // When the view does not fit, the result is zero or negative and the margin is
                // left unchanged.
                if (margin <= 0) {
                    BackupLog.logError(TAG, "Computation height error1.");
                    return;
                }
                UiUtil.setViewTopMargin(view, margin);
            } else {
                height = height * (displayMetrics.heightPixels - statusBarHeight - actionBarHeight
                    - viewHeight);
                int margin = (int) height;
                if (margin <= 0) {
                    BackupLog.logError(TAG, "Computation height error2.");
                    return;
                }
                UiUtil.setViewTopMargin(view, margin);
            }
        }
    }
}
