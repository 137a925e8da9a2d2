package app.editor;

import cn.garrilix.lib.PwMotion;

/**
 * The touch reader of the crop box and brush views.
 */
public class MotionTracker extends PwMotion {
}
