package app.ui.kit.imageview;

import com.huawei.KoBackup.R;

/**
 * Attribute arrays, and the index of each attribute in them of the widget kit.
 */
public final class Styleable {
    public static final int[] HwImageView = R.styleable.HwImageView;
    public static final int HwImageView_hwClickEffect = R.styleable.HwImageView_hwClickEffect;
    public static final int HwImageView_hwClipToOutline = R.styleable.HwImageView_hwClipToOutline;
    public static final int HwImageView_hwParallaxStyle = R.styleable.HwImageView_hwParallaxStyle;

    private Styleable() {
    }
}
