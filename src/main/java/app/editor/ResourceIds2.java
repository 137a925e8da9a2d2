/*
 * Constant aliases for three layout resource ids from the generated R class.
 */
package app.editor;

import com.selfie.beautycam.camera.makeup.R;

/**
 * Layout ids.
 */
public final class ResourceIds2 {
    public static final int filterView = R.layout.filter_view;
    public static final int activityMotionSticker = R.layout.activity_motion_sticker;
    public static final int layoutThird = R.layout.layout_third;
}
