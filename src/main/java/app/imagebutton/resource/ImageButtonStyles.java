package app.imagebutton.resource;

/**
 * HwImageButton styles info.
 *
 */
public final class ImageButtonStyles {
    /**
     * Theme EMUI HwImageButton.
     */
    public static final int Theme_Emui_HwImageButton = 0x7f11014c;

    /**
     * Widget EMUI.
     */
    public static final int Widget_Emui = 0x7f1101a7;

    /**
     * HwImageButton.
     */
    public static final int Widget_Emui_HwImageButton = 0x7f11021f;

    /**
     * HwImageButton Capsule.
     */
    public static final int Widget_Emui_HwImageButton_Capsule = 0x7f110220;

    /**
     * HwImageButton Capsule Dark.
     */
    public static final int Widget_Emui_HwImageButton_Capsule_Dark = 0x7f110221;

    /**
     * HwImageButton Capsule Light.
     */
    public static final int Widget_Emui_HwImageButton_Capsule_Light = 0x7f110222;

    /**
     * HwImageButton Circle.
     */
    public static final int Widget_Emui_HwImageButton_Circle = 0x7f110223;

    /**
     * HwImageButton Circle Connected.
     */
    public static final int Widget_Emui_HwImageButton_Circle_Connected = 0x7f110224;

    /**
     * HwImageButton Circle Connected Dark.
     */
    public static final int Widget_Emui_HwImageButton_Circle_Connected_Dark = 0x7f110225;

    /**
     * HwImageButton Circle Connected Large.
     */
    public static final int Widget_Emui_HwImageButton_Circle_Connected_Large = 0x7f110226;

    /**
     * HwImageButton Circle Connected Large Dark.
     */
    public static final int Widget_Emui_HwImageButton_Circle_Connected_Large_Dark = 0x7f110227;

    /**
     * HwImageButton Circle Connected Large Light.
     */
    public static final int Widget_Emui_HwImageButton_Circle_Connected_Large_Light = 0x7f110228;

    /**
     * HwImageButton Circle Connected Light.
     */
    public static final int Widget_Emui_HwImageButton_Circle_Connected_Light = 0x7f110229;

    /**
     * HwImageButton Circle Connected Normal.
     */
    public static final int Widget_Emui_HwImageButton_Circle_Connected_Normal = 0x7f11022a;

    /**
     * HwImageButton Circle Connected Normal Dark.
     */
    public static final int Widget_Emui_HwImageButton_Circle_Connected_Normal_Dark = 0x7f11022b;

    /**
     * HwImageButton Circle Connected Normal Light.
     */
    public static final int Widget_Emui_HwImageButton_Circle_Connected_Normal_Light = 0x7f11022c;

    /**
     * HwImageButton Circle Default.
     */
    public static final int Widget_Emui_HwImageButton_Circle_Default = 0x7f11022d;

    /**
     * HwImageButton Circle Default Dark.
     */
    public static final int Widget_Emui_HwImageButton_Circle_Default_Dark = 0x7f11022e;

    /**
     * HwImageButton Circle Default Large.
     */
    public static final int Widget_Emui_HwImageButton_Circle_Default_Large = 0x7f11022f;

    /**
     * HwImageButton Circle Default Large Dark.
     */
    public static final int Widget_Emui_HwImageButton_Circle_Default_Large_Dark = 0x7f110230;

    /**
     * HwImageButton Circle Default Large Light.
     */
    public static final int Widget_Emui_HwImageButton_Circle_Default_Large_Light = 0x7f110231;

    /**
     * HwImageButton Circle Default Light.
     */
    public static final int Widget_Emui_HwImageButton_Circle_Default_Light = 0x7f110232;

    /**
     * HwImageButton Circle Default Normal.
     */
    public static final int Widget_Emui_HwImageButton_Circle_Default_Normal = 0x7f110233;

    /**
     * HwImageButton Circle Default Normal Dark.
     */
    public static final int Widget_Emui_HwImageButton_Circle_Default_Normal_Dark = 0x7f110234;

    /**
     * HwImageButton Circle Default Normal Light.
     */
    public static final int Widget_Emui_HwImageButton_Circle_Default_Normal_Light = 0x7f110235;

    /**
     * HwImageButton Circle Default Small.
     */
    public static final int Widget_Emui_HwImageButton_Circle_Default_Small = 0x7f110236;

    /**
     * HwImageButton Circle Default Small Dark.
     */
    public static final int Widget_Emui_HwImageButton_Circle_Default_Small_Dark = 0x7f110237;

    /**
     * HwImageButton Circle Default Small Light.
     */
    public static final int Widget_Emui_HwImageButton_Circle_Default_Small_Light = 0x7f110238;

    /**
     * HwImageButton Circle Emphasize.
     */
    public static final int Widget_Emui_HwImageButton_Circle_Emphasize = 0x7f110239;

    /**
     * HwImageButton Circle Emphasize Dark.
     */
    public static final int Widget_Emui_HwImageButton_Circle_Emphasize_Dark = 0x7f11023a;

    /**
     * HwImageButton Circle Emphasize Large.
     */
    public static final int Widget_Emui_HwImageButton_Circle_Emphasize_Large = 0x7f11023b;

    /**
     * HwImageButton Circle Emphasize Large Dark.
     */
    public static final int Widget_Emui_HwImageButton_Circle_Emphasize_Large_Dark = 0x7f11023c;

    /**
     * HwImageButton Circle Emphasize Large Light.
     */
    public static final int Widget_Emui_HwImageButton_Circle_Emphasize_Large_Light = 0x7f11023d;

    /**
     * HwImageButton Circle Emphasize Light.
     */
    public static final int Widget_Emui_HwImageButton_Circle_Emphasize_Light = 0x7f11023e;

    /**
     * HwImageButton Circle Emphasize Normal.
     */
    public static final int Widget_Emui_HwImageButton_Circle_Emphasize_Normal = 0x7f11023f;

    /**
     * HwImageButton Circle Emphasize Normal Dark.
     */
    public static final int Widget_Emui_HwImageButton_Circle_Emphasize_Normal_Dark = 0x7f110240;

    /**
     * HwImageButton Circle Emphasize Normal Light.
     */
    public static final int Widget_Emui_HwImageButton_Circle_Emphasize_Normal_Light = 0x7f110241;

    /**
     * HwImageButton Circle Handup.
     */
    public static final int Widget_Emui_HwImageButton_Circle_Handup = 0x7f110242;

    /**
     * HwImageButton Circle Handup Dark.
     */
    public static final int Widget_Emui_HwImageButton_Circle_Handup_Dark = 0x7f110243;

    /**
     * HwImageButton Circle Handup Large.
     */
    public static final int Widget_Emui_HwImageButton_Circle_Handup_Large = 0x7f110244;

    /**
     * HwImageButton Circle Handup Large Dark.
     */
    public static final int Widget_Emui_HwImageButton_Circle_Handup_Large_Dark = 0x7f110245;

    /**
     * HwImageButton Circle Handup Large Light.
     */
    public static final int Widget_Emui_HwImageButton_Circle_Handup_Large_Light = 0x7f110246;

    /**
     * HwImageButton Circle Handup Light.
     */
    public static final int Widget_Emui_HwImageButton_Circle_Handup_Light = 0x7f110247;

    /**
     * HwImageButton Circle Handup Normal.
     */
    public static final int Widget_Emui_HwImageButton_Circle_Handup_Normal = 0x7f110248;

    /**
     * HwImageButton Circle Handup Normal Dark.
     */
    public static final int Widget_Emui_HwImageButton_Circle_Handup_Normal_Dark = 0x7f110249;

    /**
     * HwImageButton Circle Handup Normal Light.
     */
    public static final int Widget_Emui_HwImageButton_Circle_Handup_Normal_Light = 0x7f11024a;

    /**
     * HwImageButton Circle Warning.
     */
    public static final int Widget_Emui_HwImageButton_Circle_Warning = 0x7f11024b;

    /**
     * HwImageButton Circle Warning Dark.
     */
    public static final int Widget_Emui_HwImageButton_Circle_Warning_Dark = 0x7f11024c;

    /**
     * HwImageButton Circle Warning Light.
     */
    public static final int Widget_Emui_HwImageButton_Circle_Warning_Light = 0x7f11024d;

    /**
     * HwImageButton Circle Warning Normal.
     */
    public static final int Widget_Emui_HwImageButton_Circle_Warning_Normal = 0x7f11024e;

    /**
     * HwImageButton Circle Warning Normal Dark.
     */
    public static final int Widget_Emui_HwImageButton_Circle_Warning_Normal_Dark = 0x7f11024f;

    /**
     * HwImageButton Circle Warning Normal Light.
     */
    public static final int Widget_Emui_HwImageButton_Circle_Warning_Normal_Light = 0x7f110250;

    /**
     * HwImageButton Light.
     */
    public static final int Widget_Emui_HwImageButton_Light = 0x7f110251;
}
