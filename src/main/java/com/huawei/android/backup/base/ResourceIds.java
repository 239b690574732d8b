package com.huawei.android.backup.base;

/**
 * Resource ids by kind, as the screens name them.
 */
public final class ResourceIds {
    private ResourceIds() {
    }

    /**
     * Attributes of the custom menu item.
     */
    public static final class StyleableAttrs {
        public static final int[] HwMenu = R.styleable.HwMenu;

        public static final int HwMenu_icon = R.styleable.HwMenu_icon;

        public static final int HwMenu_space = R.styleable.HwMenu_space;

        public static final int HwMenu_titleColor = R.styleable.HwMenu_titleColor;

        public static final int HwMenu_titleText = R.styleable.HwMenu_titleText;

        private StyleableAttrs() {
        }
    }
}
