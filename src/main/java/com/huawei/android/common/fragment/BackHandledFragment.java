/*
 * Base fragment that holds the host activity reference, device flags, and the action bar and title
 * view that subclasses draw into. onCreate captures the activity and the EMUI flags, sets up the
 * action bar, and enables orientation support only on EMUI 3.0 when the orientation config
 * resource allows it. onDestroy clears the activity so that later checks against it stop any UI
 * work.
 */
package com.huawei.android.common.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.widget.TextView;

import app.resource.drawable.StringIds;
import app.resource.drawable.ConfigIds;
import app.ui.util.NumberFormatUtil;
import app.ui.util.UiUtil;
import app.callback.SelectionCallback;

import com.huawei.cp3.widget.WidgetBuilder;

public abstract class BackHandledFragment extends Fragment {
    /**
     * Non-null only between onCreate and onDestroy; subclasses test it before showing dialogs or
     * starting timers.
     */
    public Activity activity = null;
    public boolean isEmui30;
    public boolean isEmui50;
    public boolean isOrientationSupported = false;
    public boolean autoBackup = false;
    public int action;
    public ActionBar actionBar;
    public TextView titleView;
    public boolean isBopd = false;
    public SelectionCallback listener;

    public void initEmuiFlags() {
        activity = getActivity();
        isEmui30 = WidgetBuilder.isEmui30();
        isEmui50 = WidgetBuilder.isEmui50();
    }

    public void setupActionBar() {
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public abstract boolean isSelectionEnabled();

    /**
     * The quantity string picks its plural form from total and inserts the locally formatted
     * number. Without an activity the title becomes null, and nothing is written unless an action
     * bar is set.
     */
    public void updateTitle(int total) {
        Activity root = getActivity();
        String title = null;
        if (root != null) {
            String totalText = NumberFormatUtil.formatNumber(total);
            title = root.getResources().getQuantityString(StringIds.clone_selected_items, total,
                totalText);
        }
        if (actionBar != null) {
            actionBar.setTitle(title);
            if (UiUtil.isTvCharacteristic()) {
                if (titleView != null) {
                    titleView.setText(title);
                }
            }
        }
    }

    public void setAction(int actionid) {
        action = actionid;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initEmuiFlags();
        setupActionBar();

        if ((isEmui30)
            && (getResources().getBoolean(ConfigIds.IsSupportOrientation))) {
            isOrientationSupported = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        activity = null;
    }

    public void setBopd(boolean mbopd){
        this.isBopd = mbopd;
    }

    /**
     * set the action bar
     */
    public void setActionBar(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    /**
     * set the title view
     */
    public void setTitleView(TextView titleView) {
        this.titleView = titleView;
    }

    public void setAutoBackup(boolean selectMyItems) {
        autoBackup = selectMyItems;
    }

    /**
     * Maps media module types to module names; any unknown type, such as 507, falls back to
     * "photo".
     */
    public String getModuleName(int type) {
        switch (type) {
            case 503:
                return "photo";
            case 504:
                return "audio";
            case 505:
                return "video";
            case 506:
                return "doc";
            case 512:
                return "photo_sd";
            case 513:
                return "audio_sd";
            case 514:
                return "video_sd";
            case 515:
                return "doc_sd";
            default:
                return "photo";
        }
    }
}
