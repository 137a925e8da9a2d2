package app.editor;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * How often the motion-sticker camera was opened, and whether the sticker panel was ever opened
 * from it. Kept in the app's preferences.
 */
public class LaunchCounter {
    public static final String PREFS = "motion_sticker_launch";
    public static final String KEY_COUNT = "launch_count";
    public static final String KEY_RECORDED = "recorded";

    public static SharedPreferences prefs() {
        return MotionSticker.getInstance().getContext()
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static int getCount() {
        return prefs().getInt(KEY_COUNT, 0);
    }

    public static void setCount(int count) {
        prefs().edit().putInt(KEY_COUNT, count).apply();
    }

    public static void markRecorded(boolean recorded) {
        prefs().edit().putBoolean(KEY_RECORDED, recorded).apply();
    }
}
