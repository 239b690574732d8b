package uikit.recyclerview;

/**
 * RecyclerViewStyles
 */
public final class RecyclerViewStyles {
    /**
     * Theme_Emui_HwRecyclerView
     */
    public static final int Theme_Emui_HwRecyclerView = 2131820879;
    /**
     * TextAppearance_Compat_Notification
     */
    public static final int TextAppearance_Compat_Notification = 2131820809;
    /**
     * TextAppearance_Compat_Notification_Info
     */
    public static final int TextAppearance_Compat_Notification_Info = 2131820810;
    /**
     * TextAppearance_Compat_Notification_Line2
     */
    public static final int TextAppearance_Compat_Notification_Line2 = 2131820812;
    /**
     * TextAppearance_Compat_Notification_Time
     */
    public static final int TextAppearance_Compat_Notification_Time = 2131820815;
    /**
     * TextAppearance_Compat_Notification_Title
     */
    public static final int TextAppearance_Compat_Notification_Title = 2131820817;
    /**
     * Widget_Compat_NotificationActionContainer
     */
    public static final int Widget_Compat_NotificationActionContainer = 2131820965;
    /**
     * Widget_Compat_NotificationActionText
     */
    public static final int Widget_Compat_NotificationActionText = 2131820966;
    /**
     * Widget_Emui
     */
    public static final int Widget_Emui = 2131820967;
    /**
     * Widget_Emui_HwClickEffectStyle
     */
    public static final int Widget_Emui_HwClickEffectStyle = 2131821042;
    /**
     * Widget_Emui_HwClickEffectStyle_Dark
     */
    public static final int Widget_Emui_HwClickEffectStyle_Dark = 2131821043;
    /**
     * Widget_Emui_HwClickEffectStyle_Light
     */
    public static final int Widget_Emui_HwClickEffectStyle_Light = 2131821044;
    /**
     * Widget_Emui_HwRecyclerView
     */
    public static final int Widget_Emui_HwRecyclerView = 2131821166;
    /**
     * Widget_Emui_HwRecyclerView_Dark
     */
    public static final int Widget_Emui_HwRecyclerView_Dark = 2131821167;
    /**
     * Widget_Emui_HwRecyclerView_Light
     */
    public static final int Widget_Emui_HwRecyclerView_Light = 2131821168;
    /**
     * Widget_Emui_HwRecyclerView_Translucent
     */
    public static final int Widget_Emui_HwRecyclerView_Translucent = 2131821169;
    /**
     * Widget_Support_CoordinatorLayout
     */
    public static final int Widget_Support_CoordinatorLayout = 2131821222;
}
