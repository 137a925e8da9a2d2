/*
 * Keeps a few icon flags in the private "icon_change_config" preferences: a switch that reads true
 * until stored otherwise, a button flag set by setButtonFlag, and a red-icon flag. Each call
 * fetches the preferences from the application instance, and writes use apply().
 */
package app.editor;

import android.content.Context;
import android.content.SharedPreferences;

import cn.garrilix.motu.photowonder.MainApplication;

public class IconChangeConfig {

    public static boolean isSwitchOn() {
        return getPrefs().getBoolean("switch", true);
    }

    public static void setButtonFlag(boolean isClicked) {
        getPrefs().edit().putBoolean("button", isClicked).apply();
    }

    public static boolean isIconRed(){
        return getPrefs().getBoolean("icon_isred",false);
    }

    public static void setIconRed(boolean isRed){
        getPrefs().edit().putBoolean("icon_isred",isRed).apply();
    }

    public static SharedPreferences getPrefs() {
        return MainApplication.getAppInstance().getSharedPreferences("icon_change_config", Context.MODE_PRIVATE);
    }


}
