package com.rd.animation.type;

/**
 * The page indicator animations that PageIndicatorAnimator can run when the selection changes.
 */
public enum AnimationType {
    NONE, COLOR, SCALE, WORM, SLIDE, FILL, THIN_WORM, DROP, SWAP, SCALE_DOWN
}
