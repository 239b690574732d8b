package uikit.recyclerview;

/**
 * RecyclerViewAttrs
 */
public final class RecyclerViewAttrs {
    /**
     * hwRecyclerViewStyle
     */
    public static final int hwRecyclerViewStyle = 2130968811;
    /**
     * alpha
     */
    public static final int alpha = 2130968615;
    /**
     * coordinatorLayoutStyle
     */
    public static final int coordinatorLayoutStyle = 2130968681;
    /**
     * fastScrollEnabled
     */
    public static final int fastScrollEnabled = 2130968709;
    /**
     * fastScrollHorizontalThumbDrawable
     */
    public static final int fastScrollHorizontalThumbDrawable = 2130968710;
    /**
     * fastScrollHorizontalTrackDrawable
     */
    public static final int fastScrollHorizontalTrackDrawable = 2130968711;
    /**
     * fastScrollVerticalThumbDrawable
     */
    public static final int fastScrollVerticalThumbDrawable = 2130968712;
    /**
     * fastScrollVerticalTrackDrawable
     */
    public static final int fastScrollVerticalTrackDrawable = 2130968713;
    /**
     * font
     */
    public static final int font = 2130968716;
    /**
     * fontProviderAuthority
     */
    public static final int fontProviderAuthority = 2130968718;
    /**
     * fontProviderCerts
     */
    public static final int fontProviderCerts = 2130968719;
    /**
     * fontProviderFetchStrategy
     */
    public static final int fontProviderFetchStrategy = 2130968720;
    /**
     * fontProviderFetchTimeout
     */
    public static final int fontProviderFetchTimeout = 2130968721;
    /**
     * fontProviderPackage
     */
    public static final int fontProviderPackage = 2130968722;
    /**
     * fontProviderQuery
     */
    public static final int fontProviderQuery = 2130968723;
    /**
     * fontStyle
     */
    public static final int fontStyle = 2130968724;
    /**
     * fontVariationSettings
     */
    public static final int fontVariationSettings = 2130968725;
    /**
     * fontWeight
     */
    public static final int fontWeight = 2130968726;
    /**
     * hwBlurEffectEnable
     */
    public static final int hwBlurEffectEnable = 2130968739;
    /**
     * hwClickAnimationEnabled
     */
    public static final int hwClickAnimationEnabled = 2130968746;
    /**
     * hwClickEffectAlpha
     */
    public static final int hwClickEffectAlpha = 2130968748;
    /**
     * hwClickEffectColor
     */
    public static final int hwClickEffectColor = 2130968749;
    /**
     * hwClickEffectCornerRadius
     */
    public static final int hwClickEffectCornerRadius = 2130968750;
    /**
     * hwClickEffectForceDoScaleAnim
     */
    public static final int hwClickEffectForceDoScaleAnim = 2130968751;
    /**
     * hwClickEffectMaxRecScale
     */
    public static final int hwClickEffectMaxRecScale = 2130968752;
    /**
     * hwClickEffectMinRecScale
     */
    public static final int hwClickEffectMinRecScale = 2130968753;
    /**
     * hwClickEffectStyle
     */
    public static final int hwClickEffectStyle = 2130968754;
    /**
     * hwColumnEnabled
     */
    public static final int hwColumnEnabled = 2130968756;
    /**
     * hwCutoutMode
     */
    public static final int hwCutoutMode = 2130968760;
    /**
     * hwFocusedElevationEnabled
     */
    public static final int hwFocusedElevationEnabled = 2130968777;
    /**
     * hwFocusedGradientAnimEnabled
     */
    public static final int hwFocusedGradientAnimEnabled = 2130968778;
    /**
     * hwFocusedPathColor
     */
    public static final int hwFocusedPathColor = 2130968780;
    /**
     * hwFocusedScaleAnimEnabled
     */
    public static final int hwFocusedScaleAnimEnabled = 2130968781;
    /**
     * hwFromXDelta
     */
    public static final int hwFromXDelta = 2130968782;
    /**
     * hwFromYDelta
     */
    public static final int hwFromYDelta = 2130968783;
    /**
     * hwRecyclerViewFooterDecoration
     */
    public static final int hwRecyclerViewFooterDecoration = 2130968808;
    /**
     * hwRecyclerViewHeaderDecoration
     */
    public static final int hwRecyclerViewHeaderDecoration = 2130968809;
    /**
     * hwRecyclerViewItemDecoration
     */
    public static final int hwRecyclerViewItemDecoration = 2130968810;
    /**
     * hwScrollTopEnable
     */
    public static final int hwScrollTopEnable = 2130968813;
    /**
     * hwToXDelta
     */
    public static final int hwToXDelta = 2130968831;
    /**
     * hwToYDelta
     */
    public static final int hwToYDelta = 2130968832;
    /**
     * keylines
     */
    public static final int keylines = 2130968844;
    /**
     * layoutManager
     */
    public static final int layoutManager = 2130968847;
    /**
     * layout_anchor
     */
    public static final int layout_anchor = 2130968848;
    /**
     * layout_anchorGravity
     */
    public static final int layout_anchorGravity = 2130968849;
    /**
     * layout_behavior
     */
    public static final int layout_behavior = 2130968850;
    /**
     * layout_dodgeInsetEdges
     */
    public static final int layout_dodgeInsetEdges = 2130968851;
    /**
     * layout_insetEdge
     */
    public static final int layout_insetEdge = 2130968855;
    /**
     * layout_keyline
     */
    public static final int layout_keyline = 2130968856;
    /**
     * reverseLayout
     */
    public static final int reverseLayout = 2130968920;
    /**
     * spanCount
     */
    public static final int spanCount = 2130968942;
    /**
     * stackFromEnd
     */
    public static final int stackFromEnd = 2130968954;
    /**
     * statusBarBackground
     */
    public static final int statusBarBackground = 2130968956;
    /**
     * ttcIndex
     */
    public static final int ttcIndex = 2130969016;
}
