/*
 * Holds one public static final int per name, each set directly by a literal, so every field is a
 * compile-time constant that javac copies into any class that reads it; the class carries no state
 * or behaviour beyond these values.
 */
package app.res.drawable;

/**
 * Being final with no declared constructor, the class still gets an implicit public no-argument
 * constructor, but an instance adds nothing because every member is static.
 */
public final class AttrIds {
    public static final int alpha = 2130968615;
    public static final int coordinatorLayoutStyle = 2130968681;
    /**
     * Values are not consecutive: divider is 2130968688 and dividerPadding is 2130968690, a step
     * of 2, so a field's place in the list does not give its number and each must be read from its
     * own initializer.
     */
    public static final int divider = 2130968688;
    public static final int dividerPadding = 2130968690;
    public static final int font = 2130968716;
    public static final int fontProviderAuthority = 2130968718;
    public static final int fontProviderCerts = 2130968719;
    public static final int fontProviderFetchStrategy = 2130968720;
    public static final int fontProviderFetchTimeout = 2130968721;
    public static final int fontProviderPackage = 2130968722;
    public static final int fontProviderQuery = 2130968723;
    public static final int fontStyle = 2130968724;
    public static final int fontVariationSettings = 2130968725;
    public static final int fontWeight = 2130968726;
    public static final int hwBgEndColor = 2130968737;
    public static final int hwBgStartColor = 2130968738;
    public static final int hwClickAnimationEnabled = 2130968746;
    public static final int hwColumnEnabled = 2130968756;
    public static final int hwFocusedElevationEnabled = 2130968777;
    public static final int hwFocusedGradientAnimEnabled = 2130968778;
    public static final int hwFocusedPathColor = 2130968780;
    public static final int hwFocusedScaleAnimEnabled = 2130968781;
    public static final int indeterminateDrawable = 2130968838;
    public static final int keylines = 2130968844;
    public static final int layout_anchor = 2130968848;
    public static final int layout_anchorGravity = 2130968849;
    public static final int layout_behavior = 2130968850;
    public static final int layout_dodgeInsetEdges = 2130968851;
    public static final int layout_insetEdge = 2130968855;
    public static final int layout_keyline = 2130968856;
    public static final int popupAnimation = 2130968902;
    public static final int popupAnimationStyle = 2130968903;
    public static final int popupAnimationnotitle = 2130968904;
    public static final int popupBackground = 2130968905;
    public static final int progressDrawable = 2130968912;
    public static final int statusBarBackground = 2130968956;
    public static final int subTabBarStyle = 2130968960;
    public static final int subTabViewStyle = 2130968961;
    public static final int ttcIndex = 2130969016;
    /**
     * Because readers hold inlined copies of these literals, changing x_radius or y_radius here
     * has no effect on already compiled callers until they are recompiled too.
     */
    public static final int x_radius = 2130969029;
    public static final int y_radius = 2130969030;
}
