/*
 * Stores notification limits and switches in the preferences returned by NotifyConfig.getPrefs().
 * saveConfig maps one JSON document onto the "n"-prefixed keys. Each getter reads its key back
 * with the same default that saveConfig writes when the JSON field is missing, so a value reads
 * the same before and after a save that omits it.
 */
package app.editor;

import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AbTestConfig {

    /**
     * @return 默认5
     */
    public static int getNaUpperLimit() {
        return NotifyConfig.getPrefs().getInt("na_ul", 5);
    }

    /**
     * @return 默认24
     */
    public static int getNaTimeLimit() {
        return NotifyConfig.getPrefs().getInt("na_ti", 24);
    }

    /**
     * @return 默认5
     */
    public static int getNbUpperLimit() {
        return NotifyConfig.getPrefs().getInt("nb_ul", 5);
    }

    /**
     * @return 默认23
     */
    public static int getNbTimeLimit() {
        return NotifyConfig.getPrefs().getInt("nb_ti", 23);
    }

    public static boolean isNcSwitchOn() {
        return NotifyConfig.getPrefs().getBoolean("nc_sw", false);
    }

    public static int getNcTimeLimit() {
        return NotifyConfig.getPrefs().getInt("nc_ti", 24);
    }

    public static int getNstTimeLimit() {
        return NotifyConfig.getPrefs().getInt("nst_ti", 2);
    }

    /**
     * 解析JSON配置并保存到SharedPreferences
     */
    public static void saveConfig(String json) {
        // Null or empty input returns before anything is written, so earlier values stay.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        SharedPreferences prefs = NotifyConfig.getPrefs();
        if (prefs == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        try {
            // A malformed document throws from this constructor, so the catch skips apply() and
            // nothing is stored.
            JSONObject cfgObj = new JSONObject(json);
            int stTimeLimit = cfgObj.optInt("st_ti", 2);
            editor.putInt("nst_ti", stTimeLimit);

            JSONObject staObj = cfgObj.optJSONObject("sta");
            // A missing or non-object "sta" becomes an empty object, so every optInt below falls
            // to its default and the defaults are still written. Example: {"sta":{"a_ul":3}}
            // stores na_ul=3, na_ti=24 and na_ft=1.
            if (staObj == null) {
                staObj = new JSONObject();
            }
            int naFirstTime = staObj.optInt("a_ft", 1);
            editor.putInt("na_ft", naFirstTime);
            int naUpperLimit = staObj.optInt("a_ul", 5);
            editor.putInt("na_ul", naUpperLimit);
            int naTimeLimit = staObj.optInt("a_ti", 24);
            editor.putInt("na_ti", naTimeLimit);

            JSONObject stbObj = cfgObj.optJSONObject("stb");
            if (stbObj == null) {
                stbObj = new JSONObject();
            }
            int nbFirstTime = stbObj.optInt("b_ft", 12);
            editor.putInt("nb_ft", nbFirstTime);
            int nbUpperLimit = stbObj.optInt("b_ul", 5);
            editor.putInt("nb_ul", nbUpperLimit);
            int nbTimeLimit = stbObj.optInt("b_ti", 23);
            editor.putInt("nb_ti", nbTimeLimit);

            JSONObject stcObj = cfgObj.optJSONObject("stc");
            if (stcObj == null) {
                stcObj = new JSONObject();
            }
            int ncTimeLimit = stcObj.optInt("c_ti", 24);
            editor.putInt("nc_ti", ncTimeLimit);
            boolean ncSwitchOn = stcObj.optBoolean("c_sw", false);
            editor.putBoolean("nc_sw", ncSwitchOn);

            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so the getters see the new values right after this call.
            editor.apply();
        } catch (JSONException e) {
        }
    }

}
