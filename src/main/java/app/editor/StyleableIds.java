package app.editor;

/**
 * Groups of ids, each listed in ascending numeric order. The numbers are used as they stand, with
 * no lookup or check in this class.
 */
public final class StyleableIds {

   /**
    * Java arrays cannot be made read-only, so a write through any reference to these public arrays
    * changes the ids seen by every reader. Keep each group in ascending order when editing it.
    */
   public static final int[] attrIdGroupA = {2130968637, 2130968657, 2130968938, 2130968971, 2130968972, 2130968973, 2130968983, 2130969123, 2130969124, 2130969125, 2130969430, 2130969431, 2130969432, 2130969448};
   public static final int[] bottomSelectorViewAttrs = {2130968713, 2130968714, 2130968715, 2130968716, 2130968717, 2130968718};
   public static final int[] attrIdGroupC = {16842948, 16842964, 2130968738, 2130968898, 2130969137, 2130969219, 2130969300, 2130969301, 2130969319, 2130969320};
   public static final int[] attrIdGroupD = {2130968942, 2130969000, 2130969117, 2130969176, 2130969297};
   public static final int[] filterViewAttrs = {2130968970, 2130969088, 2130969360};
   public static final int[] fontTextView = {2130968630, 2130968915, 2130968916, 2130968918, 2130968984};
   public static final int[] halfRoundImageView = {2130968935};
   public static final int[] attrIdGroupH = {16842976, 16843049, 16843685, 2130968852};
   public static final int[] attrIdGroupI = {2130968580};
   public static final int[] photoFilterViewIndicatorAttrs = {2130968896, 2130968897, 2130968899, 2130968900, 2130968901, 2130968902, 2130968976, 2130968977, 2130969135, 2130969136};
   public static final int[] rotatableView = {2130968846, 2130969180};
   public static final int[] roundImageViewAttrs = {16843037, 2130969223, 2130969238, 2130969239, 2130969240, 2130969241, 2130969242, 2130969243, 2130969244, 2130969245, 2130969246};
   public static final int[] attrIdGroupM = {2130968625, 2130968636, 2130968648, 2130968858, 2130968859, 2130968904, 2130968905, 2130968980, 2130969224, 2130969225, 2130969226, 2130969227, 2130969228, 2130969285, 2130969400};
   public static final int[] commonRippleButton = {2130968576, 2130968577, 2130968578};
   public static final int[] attrIdGroupO = {2130968791, 2130969065, 2130969066, 2130969116, 2130969232, 2130969233, 2130969289, 2130969404, 2130969413};
   public static final int[] attrIdGroupP = {2130968638, 2130968644, 2130968667, 2130968764, 2130968841, 2130968865, 2130969067, 2130969072, 2130969073, 2130969128, 2130969146, 2130969156, 2130969234, 2130969261, 2130969309, 2130969310, 2130969318, 2130969392, 2130969393, 2130969424, 2130969433};
   public static final int[] commonRippleTextView = {2130969157, 2130969235, 2130969237};
}
