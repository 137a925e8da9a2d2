/*
 * Static wrapper around a private SharedPreferences file that holds notification counters,
 * rating-dialog state and feature switches. prefs is opened once in the static initializer and
 * shared by every method. registerCallbacks starts four remote config fetches. Each result goes to
 * a ResultCallback that skips empty values and hands the rest to the matching consumer, the last
 * one being applyServerConfig. All writes use apply, which saves asynchronously.
 */
package app.editor;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.garrilix.motu.photowonder.MainApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class PromptPrefs {
    public static SharedPreferences prefs;

    /**
     * Increments the shown count and stores the current time in one edit, so both are saved
     * together.
     */
    public static void recordNotifyShown() {
        long now = System.currentTimeMillis();
        int count = prefs.getInt("dp_notify_showed_num", 0) + 1;
        prefs.edit().putInt("dp_notify_showed_num", count).putLong("dp_notify_last_show_time", now).apply();
    }

    public static void resetNotifyShownCount() {
        // Stores 3 as the shown count rather than clearing it.
        prefs.edit().putInt("dp_notify_showed_num", 3).apply();
    }

    public static boolean isFilterNotifyOn() {
        return prefs.getBoolean("dp_filter_notify_switch", false);
    }

    public static boolean isMakeUpNotifyOn() {
        return prefs.getBoolean("dp_make_up_notify_switch", false);
    }

    public static boolean isStickerNotifyOn() {
        return prefs.getBoolean("dp_sticker_notify_switch", false);
    }

    public static boolean isRated() {
        return prefs.getBoolean("is_rated", false);
    }

    public static int getMainPageShownCount() {
        return prefs.getInt("main_page_showed_count", 0);
    }

    public static int getNoOrganicRateInterval() {
        // This and the next two getters default to 3 until a value is stored under their key.
        return prefs.getInt("no_organic_home_result_rate_pop_interval", 3);
    }

    public static int getOrganicRateInterval() {
        return prefs.getInt("organic_home_result_rate_pop_interval", 3);
    }

    public static int getRcMaxShow() {
        return prefs.getInt("rc_max_show", 3);
    }

    public static boolean isRcSwitchOn() {
        // Reads one of two keys depending on AppPrefs.isOrganUserEffective; both default to false.
        return AppPrefs.isOrganUserEffective() ? prefs.getBoolean("rc_sw_organ", false) : prefs.getBoolean("rc_sw_notorgan", false);
    }

    public static long getRateDialogShownTime() {
        return prefs.getLong("rate_dialog_showed_time", 0L);
    }

    public static int getRateDialogShownCount() {
        return prefs.getInt("rate_dialog_showed_count", 0);
    }

    public static boolean isSEnabled() {
        // This flag and the next default to true and are written only by applyServerConfig.
        return prefs.getBoolean("is_s_e", true);
    }

    public static boolean isSOEnabled() {
        return prefs.getBoolean("is_s_o", true);
    }

    /**
     * Missing fields become true: {"is_s_e": false} stores is_s_e false and is_s_o true,
     * overwriting an earlier false; text that is not valid JSON leaves both unchanged.
     */
    public static void applyServerConfig(String value) {
        try {
            JSONObject json = new JSONObject(value);
            prefs.edit().putBoolean("is_s_e", json.optBoolean("is_s_e", true)).putBoolean("is_s_o", json.optBoolean("is_s_o", true)).apply();
        } catch (JSONException e) {
        }
    }

    public static void registerCallbacks() {
        // Each of the four fetches is routed to its own callback.
        fetchConfig(ModelConfig.ConfigKeys.primaryId, onFirstResult);
        fetchConfig(ModelConfig.ConfigKeys.secondaryId, onSecondResult);
        fetchConfig(ModelConfig.ConfigKeys.tertiaryId, onThirdResult);
        fetchConfig(ModelConfig.ConfigKeys.quaternaryId, onFourthResult);
    }

    public static void fetchConfig(String key, final ResultCallback resultCallback) {
        // Adapts the fetcher's listener to ResultCallback, passing key and value through
        // unchanged.
        ConfigFetcher.fetch(key, new ConfigFetcher.Listener() {
            @Override
            public void onConfigReceived(String key, String value) {
                resultCallback.onResult(key, value);
            }
        });
    }

    static {
        // Runs when the class is first loaded, so MainApplication.getAppInstance must already
        // return the application.
        prefs = MainApplication.getAppInstance().getSharedPreferences("data_callback", Context.MODE_PRIVATE);
    }

    public static ResultCallback onFirstResult = new ResultCallback() {
        @Override
        public void onResult(String key, String value) {
            // TextUtils.isEmpty is true for null as well as empty, so neither value is passed on;
            // the same check guards the three callbacks below.
            if (!TextUtils.isEmpty(value)) {
                StoreSdk.setChannel(value);
            }
        }
    };
    public static ResultCallback onSecondResult = new ResultCallback() {
        @Override
        public void onResult(String key, String value) {
            if (!TextUtils.isEmpty(value)) {
                AbTestConfig.saveConfig(value);
            }
        }
    };
    public static ResultCallback onThirdResult = new ResultCallback() {
        @Override
        public void onResult(String key, String value) {
            if (!TextUtils.isEmpty(value)) {
                AppContext.applyConfig(value);
            }
        }
    };
    public static ResultCallback onFourthResult = new ResultCallback() {
        @Override
        public void onResult(String key, String value) {
            if (!TextUtils.isEmpty(value)) {
                applyServerConfig(value);
            }
        }
    };

    /**
     * Every callback receives the key, but the four here act only on the value.
     */
    public interface ResultCallback {
        void onResult(String key, String value);
    }

    public static void markPicCreated() {
        prefs.edit().putBoolean("is_create_pic", true).apply();
    }

    public static void markRated() {
        prefs.edit().putBoolean("is_rated", true).apply();
    }

    public static void setMainPageShownCount(int count) {
        // Stores the count as given; incrementing is left to the caller.
        prefs.edit().putInt("main_page_showed_count", count).apply();
    }

    public static void setRateDialogClickBtn(boolean clickBtn) {
        prefs.edit().putBoolean("rate_dialog_click_btn", clickBtn).apply();
    }

    public static void setRateDialogShownTime(long time) {
        prefs.edit().putLong("rate_dialog_showed_time", time).apply();
    }

    public static void setRateDialogShownCount(int count) {
        prefs.edit().putInt("rate_dialog_showed_count", count).apply();
    }

    public static void setResultRateDialogShownTime(long time) {
        prefs.edit().putLong("result_rate_dialog_showed_time", time).apply();
    }
}
