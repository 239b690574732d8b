package com.huawei.cp3.widget.widgetinterfce.subtabwidget;

import android.app.Fragment;
import android.os.Bundle;

/**
 * A row of tabs, each showing a fragment in a pager.
 */
public interface ISubTabWidget {
    void addSubTab(CharSequence text, Fragment fragment, Bundle args, boolean select);

    void setSubTabSelected(int position);
}
