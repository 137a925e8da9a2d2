package app.editor;

import android.content.SharedPreferences;

/**
 * Splash settings in the "global_config" preferences: whether the splash waits before routing
 * on, how long it waits, and whether the permission prompt after a denial was already shown.
 */
public class SplashConfig {

    /** Wait used until a value is stored under "splash_show_time". */
    public static final long DEFAULT_SHOW_TIME = 2000L;

    public static boolean isSwitchOn() {
        return AppPrefs.getPrefs().getBoolean("splash_switch", true);
    }

    /**
     * The splash wait in milliseconds.
     */
    public static long getShowTime() {
        return AppPrefs.getPrefs().getLong("splash_show_time", DEFAULT_SHOW_TIME);
    }

    public static boolean isShown() {
        return AppPrefs.getPrefs().getBoolean("splash_perm_shown", false);
    }

    public static void markShown() {
        SharedPreferences.Editor editor = AppPrefs.getPrefs().edit();
        editor.putBoolean("splash_perm_shown", true);
        editor.apply();
    }
}
