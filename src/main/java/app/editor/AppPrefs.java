/*
 * Stores app-wide flags, counters, timestamps and cached strings in one private SharedPreferences
 * file named global_config, which every accessor reaches through getPrefs. Each setter writes one
 * key and commits with apply(). Each getter supplies its own default for a missing key, so
 * defaults differ from key to key: organ_user and the guide switches read true, most other flags
 * false, and counts 0. checkVersionUpgrade is the only writer of the version, install and update
 * keys here, and isFirstRun and getInstallTime read what it stored. setFlagShown, setFlagForId and
 * isFlagShown share keys made from a number's decimal string.
 */
package app.editor;

import android.content.Context;
import android.content.SharedPreferences;

import cn.garrilix.motu.photowonder.MainApplication;

import com.baidu.idl.face.license.License;

public class AppPrefs {


    /**
     * Needs MainApplication.getAppInstance() to return the running application. The platform hands
     * back the same SharedPreferences object for the same name, so every call here sees the writes
     * of the others.
     */
    public static SharedPreferences getPrefs() {
        return MainApplication.getAppInstance().getSharedPreferences("global_config", Context.MODE_PRIVATE);
    }


    /**
     * Overwrites the count rather than adding to it, so callers pass the new total; the getter
     * reads 0 until the first set.
     */
    public static void setDeepLinkReportCount(int count) {
        getPrefs().edit().putInt("key_report_deep_link_count", count).apply();
    }

    public static int getDeepLinkReportCount() {
        return getPrefs().getInt("key_report_deep_link_count", 0);
    }

    /**
     * Both deep-link getters only read, returning 0 and the empty string until those keys have
     * been stored.
     */
    public static long getDeepLinkTime() {
        return getPrefs().getLong("key_deep_link_time", 0);
    }

    public static String getDeepLinkString() {
        return getPrefs().getString("key_deep_link_string", "");
    }


    /**
     * Compares the stored package version with the constant 50001 and returns true only for an
     * upgrade. Stored -1 (nothing yet): it writes 50001 and the install time, runs the
     * DeepLinkHelper setup and returns false. Stored 700: it writes 50001, keeps 700 as the old
     * version, stamps the update time, calls deleteErrorLicense because 700 < 739, and returns
     * true. Stored 50001: it writes nothing and returns false.
     */
    public static boolean checkVersionUpgrade() {
        SharedPreferences prefs = getPrefs();
        // -1 marks "never stored"; getInt returns it only when the key is absent.
        int old_version_code = prefs.getInt("key_cur_pkg_ver", -1);
        if (old_version_code == -1) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("key_cur_pkg_ver", 50001);
            editor.putLong("key_install_time", System.currentTimeMillis());
            editor.apply();

            // Runs only on the first launch after a fresh install, never on upgrades.
            DeepLinkHelper.saveSignatureTag(MainApplication.getAppInstance());
            DeepLinkHelper.prepare(MainApplication.getAppInstance());
        } else if (50001 != old_version_code) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("key_cur_pkg_ver", 50001);
            editor.putInt("key_old_pkg_ver", old_version_code);
            editor.putLong("key_update_time", System.currentTimeMillis());
            editor.apply();

            // Only upgrades from a version below 739 reach this; coming from 800, for example,
            // skips it.
            if (old_version_code < 739) {
                License.getInstance().deleteErrorLicense(MainApplication.getAppInstance()); // 将错误的license文件删除
            }

            return true;
        }

        return false;
    }

    public static String getReportCode() {
        return getPrefs().getString("rr", "");
    }

    public static void setReportCode(String code) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString("rr", code);
        editor.apply();
    }

    /**
     * True until an upgrade has stored key_old_pkg_ver, which only the upgrade branch of
     * checkVersionUpgrade writes. A fresh install therefore keeps reporting true across restarts
     * until the stored version differs from 50001.
     */
    public static boolean isFirstRun() {
        return getPrefs().getInt("key_old_pkg_ver", -1) == -1;
    }

    public static void setOrganUser(boolean organUser) {
        getPrefs().edit().putBoolean("organ_user", organUser).apply();
    }

    public static boolean isOrganUser() {
        // Reads true when the key was never set.
        return getPrefs().getBoolean("organ_user", true);
    }

    public static void setWatermarkAdded(boolean flag) {
        getPrefs().edit().putBoolean("is_add_watermark", flag).apply();
    }

    public static boolean isWatermarkAdded() {
        return getPrefs().getBoolean("is_add_watermark", false);
    }

    public static String getClChannel() {
        // Returns null, not an empty string, when the key is absent.
        return getPrefs().getString("cl_chan", null);
    }

    /**
     * Stored under "stag"; getStag reads null until this has been called.
     */
    public static void setStag(Context context, String mark) {
        getPrefs().edit().putString("stag", mark).apply();
    }

    public static String getStag(Context context) {
        return getPrefs().getString("stag", null);
    }

    public static boolean isClOrganUser() {
        return getPrefs().getBoolean("cl_organ_user", true);
    }

    /**
     * Chooses by whether cl_organ_user exists, not by its value, so a stored false still wins. For
     * example, cl_organ_user false with organ_user true gives false, and neither key stored gives
     * true through isOrganUser's default.
     */
    public static boolean isOrganUserEffective() {
        if (getPrefs().contains("cl_organ_user")) {
            return isClOrganUser();
        } else {
            return isOrganUser();
        }
    }

    public static void setUserState(int state) {
        getPrefs().edit().putInt("user_state", state).apply();
    }

    public static void setReportedOnce() {
        getPrefs().edit().putBoolean("PREFS_REPORT_ONCE", true).apply();
    }

    public static boolean isReportedOnce() {
        return getPrefs().getBoolean("PREFS_REPORT_ONCE", false);
    }

    public static void setVersionCode(int code) {
        getPrefs().edit().putInt("_version_code", code).apply();
    }

    public static int getVersionCode(int localVersionCode) {
        // Returns the caller's localVersionCode when no code has been saved, so a fresh install
        // reads back its own value.
        return getPrefs().getInt("_version_code", localVersionCode);
    }

    public static void initActiveTime(Context context, long pingTime) {
        SharedPreferences prefs = getPrefs();
        // Writes only when the key is absent, so the first ping time sticks and later calls change
        // nothing.
        if (!prefs.contains("active_time")) {
            prefs.edit().putLong("active_time", pingTime).apply();
        }
    }

    public static long getActiveTime() {
        // Falls back to the current time, so an elapsed time computed from it is about zero before
        // initActiveTime has run.
        return getPrefs().getLong("active_time", System.currentTimeMillis());
    }

    public static boolean hasRcClicked() {
        return getPrefs().getBoolean("rc_has_click", false);
    }

    public static void setRcShowCount(int count) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putInt("rc_show_count", count);
        editor.apply();
    }

    public static int getRcShowCount() {
        return getPrefs().getInt("rc_show_count", 0);
    }

    public static void setFlagShown(int flag) {
        // The key is the flag's decimal string, so flag 7 is stored as "7". setFlagForId writes
        // the same key, and isFlagShown reads false for a flag never set.
        getPrefs().edit().putBoolean(String.valueOf(flag), true).apply();
    }

    public static boolean isFlagShown(int flag) {
        return getPrefs().getBoolean(String.valueOf(flag), false);
    }

    public static void setAlarmLastShowTime(long time) {
        getPrefs().edit().putLong("alarm_notify_lastshow_time", time).apply();
    }

    public static long getAlarmLastShowTime() {
        return getPrefs().getLong("alarm_notify_lastshow_time", 0);
    }

    public static void incrementAlarmShowCount() {
        SharedPreferences prefs = getPrefs();
        // Read then write: a missing count starts at 0, so the first call stores 1.
        int num = prefs.getInt("alarm_notify_show_num", 0);
        prefs.edit().putInt("alarm_notify_show_num", num + 1).apply();
    }

    public static int getAlarmShowCount() {
        return getPrefs().getInt("alarm_notify_show_num", 0);
    }

    public static void setStickerStoreCache(String jsonString) {
        // Holds the JSON text as given; getStickerStoreCache returns the empty string when nothing
        // was cached.
        getPrefs().edit().putString("STICKER_STORE_CACHE", jsonString).apply();
    }

    public static String getStickerStoreCache() {
        return getPrefs().getString("STICKER_STORE_CACHE", "");
    }

    public static void markShortcutCreated() {
        // The key spelling must stay exactly as it is, or values saved earlier are no longer
        // found.
        getPrefs().edit().putBoolean("creat_short_cut", true).apply();
    }

    public static boolean isShortcutCreated() {
        return getPrefs().getBoolean("creat_short_cut", false);
    }

    public static long getInstallTime() {
        // Stays 0 unless checkVersionUpgrade took its fresh-install branch on this device.
        return getPrefs().getLong("key_install_time", 0);
    }

    public static boolean isProductViewed(int productId) {
        // The key joins a prefix with the id, so product 12 reads "product_viewed_12"; false when
        // unset.
        return getPrefs().getBoolean("product_viewed_" + productId, false);
    }

    /**
     * Writes a flag under the same key as {@link #setFlagShown}, either way.
     */
    public static void setFlagForId(int flag, boolean shown) {
        getPrefs().edit().putBoolean(String.valueOf(flag), shown).apply();
    }

    /**
     * The red points on the home entries: each "enable" records that its entry was clicked.
     */
    public static void enableErp() {
        // Once set, these flags stay true; no method in this class writes them back to false.
        getPrefs().edit().putBoolean("erp_enabled", true).apply();
    }

    public static boolean isErpEnabled() {
        return getPrefs().getBoolean("erp_enabled", false);
    }

    public static void enableGrp() {
        getPrefs().edit().putBoolean("grp_enabled", true).apply();
    }

    public static boolean isGrpEnabled() {
        return getPrefs().getBoolean("grp_enabled", false);
    }

    public static void enableMbrp() {
        getPrefs().edit().putBoolean("mbrp_enabled", true).apply();
    }

    public static boolean isMbrpEnabled() {
        return getPrefs().getBoolean("mbrp_enabled", false);
    }

    public static int getAutoScrollCount() {
        // 0 until setAutoScrollCount is called; the setter overwrites rather than adds.
        return getPrefs().getInt("auto_scroll_count", 0);
    }

    public static void setAutoScrollCount(int count) {
        getPrefs().edit().putInt("auto_scroll_count", count).apply();
    }

    /**
     * The recently used decorations, as a comma separated list.
     */
    public static String getRecentDecorationList() {
        return getPrefs().getString("recent_decoration_list", "");
    }

    public static void setRecentDecorationList(String list) {
        // Stores the string as given; any splitting on commas is left to the caller.
        getPrefs().edit().putString("recent_decoration_list", list).apply();
    }

    /**
     * The guides are on unless their switch is stored off.
     */
    public static boolean isBigPicGuideEnabled() {
        return getPrefs().getBoolean("big_pic_guide_enabled", true);
    }

    public static boolean isBigPicGuideShown() {
        // The shown flags default to false and, unlike the enable switches, can be written back to
        // false.
        return getPrefs().getBoolean("big_pic_guide_shown", false);
    }

    public static void setBigPicGuideShown(boolean shown) {
        getPrefs().edit().putBoolean("big_pic_guide_shown", shown).apply();
    }

    public static boolean isWaterMarkGuideEnabled() {
        return getPrefs().getBoolean("water_mark_guide_enabled", true);
    }

    public static boolean isWaterMarkGuideShown() {
        return getPrefs().getBoolean("water_mark_guide_shown", false);
    }

    public static void setWaterMarkGuideShown(boolean shown) {
        getPrefs().edit().putBoolean("water_mark_guide_shown", shown).apply();
    }

    /**
     * The index of the camera filter last chosen, or defaultIndex when none was saved.
     */
    public static int getSavedCameraFilter(int defaultIndex) {
        return getPrefs().getInt("saved_camera_filter_index", defaultIndex);
    }

    public static void setSavedCameraFilter(int index) {
        getPrefs().edit().putInt("saved_camera_filter_index", index).apply();
    }
}
