package com.huawei.android.backup.base.uilogic;

import android.content.Context;
import androidx.annotation.NonNull;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that measures all of its items, so that it is shown as a whole inside a ScrollView.
 */
public class ListViewForScrollView extends ListView {
    public ListViewForScrollView(@NonNull Context context) {
        super(context);
    }

    public ListViewForScrollView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewForScrollView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a very large size lets the list take the full height of all its items.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // MeasureSpec keeps the mode in the top two bits, so the size must fit in the lower 30;
        // Integer.MAX_VALUE >> 2 = 536870911 fits.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
