/*
 * Stores three values from a remote JSON object in the private "se_em" preferences: the
 * "sw_mn_sbs_entry" switch, the "dis_prc" text and "prmry_sk". init must run first, since prefs is
 * null until then.
 */
package app.editor;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * 本地订阅配置管理。
 * 通过 SharedPreferences 存储订阅入口开关、价格文案和 prmry_sk 值。
 */
public class SubscribeConfig {
    public static SharedPreferences prefs;
    public static String primaryKey = "";

    public static void init(Context ctx, String key) {
        prefs = ctx.getSharedPreferences("se_em", Context.MODE_PRIVATE);
        primaryKey = key;
    }

    /**
     * A null object writes nothing. Otherwise all three keys are overwritten: a missing switch is
     * stored as false and a missing "prmry_sk" as the key given to init.
     */
    public static void applyConfig(JSONObject remote) {
        if (remote == null) return;

        boolean enabled = remote.optBoolean("sw_mn_sbs_entry", false);
        String price = remote.optString("dis_prc", "USD 20.98/Y");
        String key = remote.optString("prmry_sk", primaryKey);

        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean("sw_mn_sbs_entry", enabled);
        e.putString("dis_prc", price);//订阅价格文本
        e.putString("prmry_sk", key);
        e.apply();
    }

    public static boolean isSubscribeEntryEnabled() {
        return prefs.getBoolean("sw_mn_sbs_entry", false);
    }


}
