/*
 * Declares the attribute-id arrays that callers pass to obtainStyledAttributes to read XML
 * attributes. A position in an array is the index used with the returned TypedArray. Inserting,
 * removing or moving an entry shifts the index of every later entry in that array, and any index
 * used to read them must follow.
 */
package app.editor;

import com.selfie.beautycam.camera.makeup.R;

/**
 * Groups of attribute ids, each listed in ascending numeric order, as obtainStyledAttributes takes
 * them.
 */
public final class StyleableIds {

   /**
    * Fourteen entries: bottomItemBackground is index 0, bottomItemImage 4, bottomItemRedDot 8,
    * bottomItemTextAppearance 10 and bottomItemText 12.
    */
   public static final int[] bottomItemLayout = {R.attr.bottomItemBackground, R.attr.attrIdGroupA_1,
           R.attr.attrIdGroupA_2, R.attr.attrIdGroupA_3, R.attr.bottomItemImage,
           R.attr.attrIdGroupA_5, R.attr.attrIdGroupA_6, R.attr.attrIdGroupA_7,
           R.attr.bottomItemRedDot, R.attr.attrIdGroupA_9, R.attr.bottomItemTextAppearance,
           R.attr.attrIdGroupA_11, R.attr.bottomItemText, R.attr.attrIdGroupA_13};
   /**
    * Indexes run from backgroundStyle at 0 to tabTextStyle at 5.
    */
   public static final int[] bottomSelectorViewAttrs = {R.attr.backgroundStyle,
           R.attr.backgroundArray, R.attr.items, R.attr.selectorType, R.attr.textItems,
           R.attr.tabTextStyle};
   /**
    * The framework attributes come first, at indexes 0 and 1, ahead of the app attributes.
    */
   public static final int[] attrIdGroupC = {android.R.attr.orientation, android.R.attr.background,
           R.attr.attrIdGroupC_2, R.attr.attrIdGroupC_3, R.attr.attrIdGroupC_4,
           R.attr.attrIdGroupC_5, R.attr.attrIdGroupC_6, R.attr.attrIdGroupC_7,
           R.attr.attrIdGroupC_8, R.attr.attrIdGroupC_9};
   /**
    * noIcon is index 0 and smallMode index 4.
    */
   public static final int[] degreeBarLayout = {R.attr.noIcon, R.attr.label, R.attr.leftSrc,
           R.attr.rightSrc, R.attr.smallMode};
   /**
    * filterText is read at index 2, after filterViewAttrs_1.
    */
   public static final int[] filterViewAttrs = {R.attr.filterIcon, R.attr.filterViewAttrs_1,
           R.attr.filterText};
   /**
    * autoFit is index 0, fontType 3 and forceFont 4.
    */
   public static final int[] fontTextView = {R.attr.autoFit, R.attr.normalTextSize,
           R.attr.shrunkTextSize, R.attr.fontType, R.attr.forceFont};
   /**
    * A single entry, so radius is index 0.
    */
   public static final int[] halfRoundImageView = {R.attr.radius};
   /**
    * Three framework attributes at indexes 0 to 2, then dividerWidth at 3.
    */
   public static final int[] attrIdGroupH = {android.R.attr.fadingEdgeLength,
           android.R.attr.divider, android.R.attr.requiresFadingEdge, R.attr.dividerWidth};
   public static final int[] materialItemWidget = {R.attr.layoutRes};
   /**
    * Ten entries, from fillCircleColor at 0 to pageCircleRadius at 9; indicatorNum is 7.
    */
   public static final int[] photoFilterViewIndicatorAttrs = {R.attr.fillCircleColor,
           R.attr.fillCircleRadius, R.attr.fillRetWidth, R.attr.fillRoundRetRx,
           R.attr.fillRoundRetRy, R.attr.fillType, R.attr.indicatorDivider, R.attr.indicatorNum,
           R.attr.pageCircleColor, R.attr.pageCircleRadius};
   public static final int[] rotatableView = {R.attr.direction, R.attr.enableAnimation};
   /**
    * Eleven entries: scaleType 0, roundBorderColor 2, roundCornerRadius 4, roundOval 7 and
    * roundTileModeY 10.
    */
   public static final int[] roundImageViewAttrs = {android.R.attr.scaleType,
           R.attr.roundImageViewAttrs_1, R.attr.roundBorderColor, R.attr.roundBorderWidth,
           R.attr.roundCornerRadius, R.attr.roundImageViewAttrs_5, R.attr.roundUseBackground,
           R.attr.roundOval, R.attr.roundTileMode, R.attr.roundTileModeX, R.attr.roundTileModeY};
   public static final int[] attrIdGroupM = {R.attr.attrIdGroupM_0, R.attr.attrIdGroupM_1,
           R.attr.attrIdGroupM_2, R.attr.attrIdGroupM_3, R.attr.attrIdGroupM_4,
           R.attr.attrIdGroupM_5, R.attr.attrIdGroupM_6, R.attr.attrIdGroupM_7,
           R.attr.attrIdGroupM_8, R.attr.attrIdGroupM_9, R.attr.attrIdGroupM_10,
           R.attr.attrIdGroupM_11, R.attr.attrIdGroupM_12, R.attr.attrIdGroupM_13,
           R.attr.attrIdGroupM_14};
   public static final int[] commonRippleButton = {R.attr.rippleColorCircle, R.attr.rippleColorBg,
           R.attr.rippleCornerRadius};
   public static final int[] attrIdGroupO = {R.attr.attrIdGroupO_0, R.attr.attrIdGroupO_1,
           R.attr.attrIdGroupO_2, R.attr.attrIdGroupO_3, R.attr.attrIdGroupO_4,
           R.attr.attrIdGroupO_5, R.attr.attrIdGroupO_6, R.attr.attrIdGroupO_7,
           R.attr.attrIdGroupO_8};
   /**
    * The largest group, with 21 entries at indexes 0 to 20.
    */
   public static final int[] attrIdGroupP = {R.attr.attrIdGroupP_0, R.attr.attrIdGroupP_1,
           R.attr.attrIdGroupP_2, R.attr.attrIdGroupP_3, R.attr.attrIdGroupP_4,
           R.attr.attrIdGroupP_5, R.attr.attrIdGroupP_6, R.attr.attrIdGroupP_7,
           R.attr.attrIdGroupP_8, R.attr.attrIdGroupP_9, R.attr.attrIdGroupP_10,
           R.attr.attrIdGroupP_11, R.attr.attrIdGroupP_12, R.attr.attrIdGroupP_13,
           R.attr.attrIdGroupP_14, R.attr.attrIdGroupP_15, R.attr.attrIdGroupP_16,
           R.attr.attrIdGroupP_17, R.attr.attrIdGroupP_18, R.attr.attrIdGroupP_19,
           R.attr.attrIdGroupP_20};
   /**
    * rippleTextColorBg is index 0 and rippleTextColorCircle 1, the reverse of the matching pair in
    * commonRippleButton.
    */
   public static final int[] commonRippleTextView = {R.attr.rippleTextColorBg,
           R.attr.rippleTextColorCircle, R.attr.rippleTextCornerRadius};
}
