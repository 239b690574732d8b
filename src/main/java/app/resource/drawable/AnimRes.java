/*
 * Holds one animation resource id, copied from the app's generated R class.
 */
package app.resource.drawable;

import com.huawei.KoBackup.R;

/**
 * Animation id holder.
 */
public final class AnimRes {
    public static final int animation_view_from = R.anim.animation_view_from;

    private AnimRes() {
    }
}
