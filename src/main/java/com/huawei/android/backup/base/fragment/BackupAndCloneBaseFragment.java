/*
 * Base fragment that enables its own options menu and caches the hosting activity during onCreate,
 * for subclasses to read.
 */
package com.huawei.android.backup.base.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

/**
 * backup fragment
 *
 */
public class BackupAndCloneBaseFragment extends Fragment {

    /**
     * Null until onCreate calls cacheActivity; this class never refreshes it afterwards.
     */
    public Activity activity;

    public void cacheActivity() {
        activity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        cacheActivity();
    }
}
