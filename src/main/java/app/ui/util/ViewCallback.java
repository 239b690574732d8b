package app.ui.util;

import android.view.View;

/**
 * View回调
 *
 */
public interface ViewCallback {
    /**
     * 回调后的具体执行方法
     *
     * @param view 需要处理的view
     */
    void onViewReady(View view);
}
