package app.ui.util;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.log.BackupLog;
import app.log.HuaweiRomFlags;

/**
 * 与View相关的处理方法统一在此处理
 *
 */
public final class ViewUtils {
    /**
     * 计算ListView滚动位置
     *
     * @param place 需要滚动的位置
     * @param listView ListView 熟悉组件
     * @return 返回需要滚动到的位置，无需滚动时返回-1
     */
    public static int computeScrollPosition(int place, ListView listView) {
        if (listView == null) {
            return -1;
        }

        // -1 means there is no target position.
        if (place == -1) {
            return -1;
        }

        int firstItem = listView.getFirstVisiblePosition();
        int lastItem = listView.getLastVisiblePosition();

        if (place >= lastItem) {
            // Places at or past the last visible item move the first position forward by the
            // overshoot plus 2. Example: first 10, last 15, place 17 gives 14.
            return firstItem + (place - lastItem) + 2;
        } else if (place < firstItem) {
            // Above the visible range, scroll straight to the place. Places from first up to but
            // not including last return -1.
            return place;
        }

        return -1;
    }

    /**
     * 获取指定的 View 的 LayoutParams
     *
     * @param view 指定的 View 对象
     * @param <T>  布局参数类型
     * @return 返回指定的 View 的 LayoutParams
     */
    public static <T extends ViewGroup.LayoutParams> T getLayoutParamsOf(View view) {
        ViewGroup.LayoutParams layoutParams = null;
        if (view != null) {
            layoutParams = view.getLayoutParams();
        }
        // Unchecked cast. A mismatched T fails with ClassCastException where the caller assigns
        // the result.
        return (T) layoutParams;
    }

    /**
     * 设置View的可见性
     *
     * @param view 需要进行设置可见性的View
     * @param visibility 可见性方式
     */
    public static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * 根据id查找View
     *
     * @param parentView 父View
     * @param viewId View所在父View中的id
     * @param <T> 子View类型
     * @return 返回子类View的类型
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View parentView, int viewId) {
        View view = null;
        if (parentView != null) {
            view = parentView.findViewById(viewId);
        }
        return (T) view;
    }

    /**
     * 查询指定Activity中指定id的View
     *
     * @param activity 指定Activity
     * @param viewId 需要查找的View的id
     * @param <T> 子View类型
     * @return 返回子类View的类型
     */
    public static <T extends View> T findActivityView(Activity activity, int viewId) {
        View view = null;
        if (activity != null) {
            view = activity.findViewById(viewId);
        }
        return (T) view;
    }

    /**
     * 查找指定View的子View
     *
     * @param baseView 父View
     * @param viewId 需要查找的View的id
     * @param clazz 需要查找的子View的类型
     * @param <T> 子View类型
     * @return 返回子类View的类型
     */
    public static <T> T findViewOfType(View baseView, int viewId, Class<T> clazz) {
        if (baseView != null && clazz != null) {
            View view = baseView.findViewById(viewId);
            // isInstance is false for null, so a missing id is logged as a type mismatch and gives
            // null.
            if (clazz.isInstance(view)) {
                return (T) view;
            } else {
                BackupLog.logError("ViewUtil", "view is not match ", clazz.getName());
            }
        }
        return null;
    }

    /**
     * 查询指定View的LayoutParams
     *
     * @param view 需要查询的View
     * @param <T> 布局参数类型
     * @return 返回LayoutParams
     */
    public static <T extends ViewGroup.LayoutParams> T getLayoutParams(View view) {
        if (view != null) {
            // Same behaviour as getLayoutParamsOf, including the unchecked cast.
            return (T) view.getLayoutParams();
        }
        return null;
    }

    /**
     * 查找 Fragment
     *
     * @param fragmentManager Fragment 管理器
     * @param fragmentId Fragment 的id值
     * @return Fragment
     */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T findFragment(FragmentManager fragmentManager, int fragmentId) {
        Fragment fragment = null;
        if (fragmentManager != null) {
            fragment = fragmentManager.findFragmentById(fragmentId);
        }
        return (T) fragment;
    }

    /**
     * 安全的设置View的文字，view指向需要设置文字的view
     * view 支持的类型为TextView
     *
     * @param view 需要设置文字的View
     * @param text 具体需要设置的文字字符串
     */
    public static void setTextSafely(View view, String text) {
        // Null or empty text is ignored, so this method cannot clear a TextView.
        if (view == null || TextUtils.isEmpty(text)) {
            return;
        }

        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        } else {
            BackupLog.logError("ViewUtil", "setText e,view is not TextView.text:", text);
        }
    }

    /**
     * 为ListView设置ChoiceMode
     *
     * @param listView 待设置的 listView
     */
    public static void setListChoiceMode(ListView listView) {
        // The version check runs first, so older versions log info and return even when listView
        // is null.
        if (!HuaweiRomFlags.isEmuiQOrLater()) {
            BackupLog.logInfo("ViewUtil", "setListScrollChoiceMode emui version is before Q.");
            return;
        }
        if (listView == null) {
            BackupLog.logError("ViewUtil", "setListScrollChoiceMode listView is null.");
            return;
        }
        // EMUI 的滚动选择模式
        listView.setChoiceMode(8);
    }
}
