/*
 * Holds the error tip layout's attribute array and the position of each of its attributes, copied
 * from the app's R class.
 */
package app.ui.kit.edittext;

import com.huawei.KoBackup.R;

/**
 * Attribute arrays, and the index of each attribute in them of the widget kit.
 */
public final class Styleable {
    /**
     * The array is the same object as R's, not a copy; obtainStyledAttributes takes it, and each
     * index below is valid only in the TypedArray that call returns for this array.
     */
    public static final int[] HwErrorTipTextLayout = R.styleable.HwErrorTipTextLayout;
    public static final int HwErrorTipTextLayout_hwEditTextBg = R.styleable.HwErrorTipTextLayout_hwEditTextBg;
    public static final int HwErrorTipTextLayout_hwErrorEnabled =
        R.styleable.HwErrorTipTextLayout_hwErrorEnabled;
    public static final int HwErrorTipTextLayout_hwErrorLinearEditBg =
        R.styleable.HwErrorTipTextLayout_hwErrorLinearEditBg;
    public static final int HwErrorTipTextLayout_hwErrorResBg = R.styleable.HwErrorTipTextLayout_hwErrorResBg;
    public static final int HwErrorTipTextLayout_hwErrorTextAppearance =
        R.styleable.HwErrorTipTextLayout_hwErrorTextAppearance;
    public static final int HwErrorTipTextLayout_hwLinearEditBg =
        R.styleable.HwErrorTipTextLayout_hwLinearEditBg;
    public static final int HwErrorTipTextLayout_hwShapeMode = R.styleable.HwErrorTipTextLayout_hwShapeMode;

    private Styleable() {
    }
}
