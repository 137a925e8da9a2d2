/*
 * Holds a static preferences file and copies one boolean switch from a JSON config into it.
 * initPrefs must run before applyConfig, which uses the static prefs field.
 */
package app.editor;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

public class SwitchPrefs {
    public static SharedPreferences prefs;

    public static void initPrefs(Context context) {
        prefs = context.getSharedPreferences("se_ol", Context.MODE_PRIVATE);
    }

    public static void applyConfig(JSONObject config) {
        if (config == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        // A missing key stores true; apply writes asynchronously.
        editor.putBoolean("sw_rt_ab", config.optBoolean("sw_rt_ab", true));
        editor.apply();
    }
}
