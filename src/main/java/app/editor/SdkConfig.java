/*
 * Keeps process-wide configuration in static fields backed by the "rs_sdk_conf" SharedPreferences
 * file. init must run before the getters, since it assigns prefs, stores the three ids, records
 * the first launch time and hands the ids to PrefsHelper. applyRemoteConfig parses a JSON string
 * and copies selected values, each with a default, into prefs under short keys. It skips the work
 * when the content's hash matches the last stored one.
 */
package app.editor;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkConfig {
    /**
     * In-memory copy of the "fat" preference. It stays 0 until recordFirstLaunch sets it in this
     * process.
     */
    public static long firstLaunchTime;
    public static String halfYearId;
    public static SharedPreferences prefs;
    public static String sdkTag;
    public static String monthlyId;
    public static String yearlyId;
    public static final String emptyString = null;

    /**
     * Writes only when neither the field nor the stored preference holds a positive time, so the
     * first recorded launch time survives restarts.
     */
    public static void recordFirstLaunch() {
        if (getFirstLaunchTime() <= 0) {
            firstLaunchTime = System.currentTimeMillis();
            prefs.edit().putLong("fat", firstLaunchTime).apply();
        }
    }

    public static long getFirstLaunchTime() {
        // The stored value is returned but not copied into the field, so each call reads prefs
        // until recordFirstLaunch has set the field.
        return firstLaunchTime > 0 ? firstLaunchTime : prefs.getLong("fat", firstLaunchTime);
    }

    public static String getUserId() {
        // Filled from the remote config's "gf"."u" value; returns "" when it has never been
        // stored.
        return prefs.getString("u", "");
    }

    public static String getSdkTag() {
        return sdkTag;
    }
    public static void init(Context context, String monthlyId, String yearlyId,String halfYearId) {
        prefs = context.getSharedPreferences("rs_sdk_conf", Context.MODE_PRIVATE);
        SdkConfig.monthlyId = monthlyId;
        SdkConfig.yearlyId = yearlyId;
        SdkConfig.halfYearId = halfYearId;
        recordFirstLaunch();
        PrefsHelper.init(context);
        PrefsHelper.saveValues(SdkConfig.monthlyId, SdkConfig.yearlyId, SdkConfig.halfYearId);
    }
    /**
     * Content with the same hashCode as the last applied config is skipped; -1 stands for no
     * stored hash. The hash is committed together with the other values through the same editor.
     */
    public static void applyRemoteConfig(String content) {
        if (!TextUtils.isEmpty(content) && prefs != null) {
            int hash = content.hashCode();
            int oldHash = prefs.getInt("cnfhs", -1);
            if (oldHash != hash) {
                SharedPreferences.Editor editor = prefs.edit();
                // On a JSONException the editor is never applied, so nothing is stored, including
                // the hash, and the next call with the same content parses again.
                try {
                    JSONObject json = new JSONObject(content);
                    editor.putString("mpgim", json.optString("mpgim"));
                    editor.putInt("sbsid_cm", json.optInt("sbsid_cm", 999));
                    editor.putInt("sbsid_sc", json.optInt("sbsid_sc", 60));
                    // The JSON key "sbgs_sw" is stored under the preference key "scsgs".
                    editor.putBoolean("scsgs", json.optBoolean("sbgs_sw", true));
                    editor.putInt("cnfhs", hash);
                    JSONObject jsonObject = json.optJSONObject("sw");
                    // A missing or non-object "sw" becomes an empty object so that every key below
                    // takes its default. The id defaults fall back to the ids given to init. "sb",
                    // "gf" and "sb_bn_if" are handled the same way.
                    if (jsonObject == null) {
                        jsonObject = new JSONObject();
                    }

                    editor.putBoolean("sw_s", jsonObject.optBoolean("sw_s", true));
                    editor.putInt("sw_t", jsonObject.optInt("sw_t", 60));
                    editor.putInt("sw_c", jsonObject.optInt("sw_c", 10));
                    editor.putString("sw_m_id", jsonObject.optString("sw_m_id",monthlyId));
                    editor.putString("sw_y_id", jsonObject.optString("sw_y_id", yearlyId));
                    editor.putString("sw_hy_id", jsonObject.optString("sw_hy_id", halfYearId));
                    editor.putInt("sw_y_d", jsonObject.optInt("sw_y_d", 3));
                    editor.putInt("sw_hy_d", jsonObject.optInt("sw_hy_d", 3));
                    editor.putInt("sw_m_d", jsonObject.optInt("sw_m_d", 3));
                    editor.putInt("sw_ab", jsonObject.optInt("sw_ab", 0));
                    jsonObject = json.optJSONObject("sb");
                    if (jsonObject == null) {
                        jsonObject = new JSONObject();
                    }
                    editor.putLong("fs_user_div_t", jsonObject.optLong("fs_user_div_t", 253370736000000L));
                    editor.putBoolean("sw_s_o", jsonObject.optBoolean("sw_s_o", true));
                    editor.putBoolean("sw_s_n", jsonObject.optBoolean("sw_s_n", true));
                    editor.putInt("sw_rc", jsonObject.optInt("sw_rc", 5));
                    jsonObject = json.optJSONObject("gf");
                    if (jsonObject == null) {
                        jsonObject = new JSONObject();
                    }
                    editor.putString("u", jsonObject.optString("u", ""));
                    putLabelConfig(editor, json);
                    editor.apply();
                } catch (JSONException e) {
                }
            }
        }
    }

    /**
     * Stores an mp4 string, a gif string and a "pri" string for each of five prefixes, with "pri"
     * defaulting to "mp4". The mp4 and gif defaults are null, and putString with null removes the
     * key, so an absent entry clears any earlier value.
     */
    public static void putLabelConfig(SharedPreferences.Editor editor, JSONObject json) {
        JSONObject jsonObject = json.optJSONObject("sb_bn_if");
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        editor.putString("ol_mp4", jsonObject.optString("ol_mp4", emptyString));
        editor.putString("ol_gif", jsonObject.optString("ol_gif", emptyString));
        editor.putString("ol_pri", jsonObject.optString("ol_pri", "mp4"));
        editor.putString("gr_mp4", jsonObject.optString("gr_mp4", emptyString));
        editor.putString("gr_gif", jsonObject.optString("gr_gif", emptyString));
        editor.putString("gr_pri", jsonObject.optString("gr_pri", "mp4"));
        editor.putString("rp_mp4", jsonObject.optString("rp_mp4", emptyString));
        editor.putString("rp_gif", jsonObject.optString("rp_gif", emptyString));
        editor.putString("rp_pri", jsonObject.optString("rp_pri", "mp4"));
        editor.putString("wr_mp4", jsonObject.optString("wr_mp4", emptyString));
        editor.putString("wr_gif", jsonObject.optString("wr_gif", emptyString));
        editor.putString("wr_pri", jsonObject.optString("wr_pri", "mp4"));
        editor.putString("em_mp4", jsonObject.optString("em_mp4", emptyString));
        editor.putString("em_gif", jsonObject.optString("em_gif", emptyString));
        editor.putString("em_pri", jsonObject.optString("em_pri", "mp4"));
    }

    public static void setSdkTag(String tag) {
        sdkTag = tag;
    }
}
