/*
 * Groups generated resource ids by kind into nested holder classes, so the screens can reach every
 * id they use through one class. Each constant copies the matching field of the generated R class
 * when its holder class loads. Every holder, and the outer class, has a private constructor, so
 * none can be instantiated.
 */
package com.huawei.android.backup.base;

/**
 * Resource ids by kind, as the screens name them.
 */
public final class ResourceIds {
    /**
     * Holds only nested classes of constants, so no instance is ever needed.
     */
    private ResourceIds() {
    }

    /**
     * Attributes of the custom menu item.
     */
    public static final class StyleableAttrs {
        /**
         * This holds the same array object as R.styleable.HwMenu. The index constants below give
         * each attribute's position in it, for reading values out of a TypedArray obtained with
         * this array.
         */
        public static final int[] HwMenu = R.styleable.HwMenu;

        public static final int HwMenu_icon = R.styleable.HwMenu_icon;

        public static final int HwMenu_space = R.styleable.HwMenu_space;

        public static final int HwMenu_titleColor = R.styleable.HwMenu_titleColor;

        public static final int HwMenu_titleText = R.styleable.HwMenu_titleText;

        private StyleableAttrs() {
        }
    }

    /**
     * Flags that differ by device form.
     */
    public static final class BoolResources {
        /**
         * A bool resource, so its value can differ by resource qualifier and is read at run time
         * through Resources.getBoolean.
         */
        public static final int IsSupportOrientation = R.bool.IsSupportOrientation;

        private BoolResources() {
        }
    }

    /**
     * Colours.
     */
    public static final class Color {
        public static final int emui_color_bg = R.color.emui_color_bg;

        private Color() {
        }
    }

    /**
     * Drawables.
     */
    public static final class Drawable2 {
        public static final int top_bar_bg = R.drawable.top_bar_bg;

        private Drawable2() {
        }
    }

    /**
     * Texts of the base screens' dialogs.
     */
    public static final class StringIds {
        public static final int app_incompatible_with_system = R.string.app_incompatible_with_system;

        public static final int btn_ok = R.string.btn_ok;

        public static final int child_user_tip = R.string.child_user_tip;

        public static final int outside_storage_changed = R.string.outside_storage_changed;

        public static final int sc_request_timeout = R.string.sc_request_timeout;

        public static final int service_state_error = R.string.service_state_error;

        public static final int student_model_tip_2 = R.string.student_model_tip_2;

        public static final int system_err_need_restart_app = R.string.system_err_need_restart_app;

        private StringIds() {
        }
    }

    /**
     * Themes.
     */
    public static final class StyleResources {
        public static final int PrimaryColorTheme = R.style.PrimaryColorTheme;

        public static final int cp3_Theme_Emui = R.style.cp3_Theme_Emui;

        private StyleResources() {
        }
    }
}
