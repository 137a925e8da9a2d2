/*
 * Holds one static flag saying whether MainActivity is active. The mark methods ignore their
 * argument and only set or clear it, while deactivate also clears it and then calls
 * StoreSdk.preloadImage with the activity.
 */
package app.editor;

import cn.garrilix.motu.photowonder.MainActivity;

public class ActivityFlags {

    private static boolean active = false;

    /**
     * 判断 MainActivity 是否处于活动状态
     */
    public static boolean isActive() {
        return active;
    }

    public static void markActive(MainActivity activity) {
        active = true;
    }

    public static void markInactive(MainActivity activity) {
        active = false;
    }

    public static void deactivate(MainActivity activity) {
        active = false;
        StoreSdk.preloadImage(activity);
    }

    public static void markStopped(MainActivity activity) {
    }

}
