/*
 * Stores the editor's user choices in Android SharedPreferences, mostly in the private "setting"
 * file, with a few reads from "global_config", "effect_setting" and "effect_setting_unlock_apps".
 * init must run first, because every accessor goes through the static appContext and throws a
 * NullPointerException before it is set. Each value is read with a fixed default. Writes use
 * commit, except the body reshape setters, which use apply. The image size index kept here picks
 * one of three square output sizes from a table that depends on screen height.
 */
package app.editor;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;

import cn.fenlavo.motu.material.utils.ProductType;

import java.util.Set;
import cn.garrilix.lib.Directories;

public class AppSettings {
    /**
     * Set only by init, to the application context rather than the context passed in.
     */
    public static Context appContext;

    /**
     * Returns an index from 0 to 2 into getPointSizes. A stored -1, or any value above 2, falls
     * back to the default 1, so a stored 3 yields 1. A legacy "size_ind" of 4 is removed and
     * replaced by the default.
     */
    public static int getImageSizeIndex() {
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
        // Migrates the old size setting to the default index
        if (sharedPreferences.contains("size_ind") && getSizeIndex() == 4) {
            // The legacy key is removed first, so contains fails on later calls and this migration
            // runs once.
            appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().remove("size_ind").commit();
            int defaultImageSize = getDefaultImageSize();
            setImageSizeIndex(defaultImageSize);
            return defaultImageSize;
        }
        int index = sharedPreferences.getInt("img_size_ind", getDefaultImageSize());
        return (index == -1 || index > 2) ? getDefaultImageSize() : index;
    }

    public static int getSizeIndex() {
        return appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("size_ind", -1);
    }

    /**
     * Index 1 is the middle entry of getPointSizes: 1400 x 1400 on smaller screens and 2400 x 2400
     * on taller ones.
     */
    public static int getDefaultImageSize() {
        return 1;
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Defaults are 25 for smoothing, thinning, red-eye removal and body reshape, and 75 for
     * whitening.
     */
    public static int getSkinSmoothLevel() {
        return appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("skinsmooth", 25);
    }

    public static void setSkinSmoothLevel(int level) {
        appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putInt("skinsmooth", level).commit();
    }

    public static int getSkinWhiteLevel() {
        return appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("skinwhite", 75);
    }

    public static void setSkinWhiteLevel(int level) {
        appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putInt("skinwhite", level).commit();
    }

    public static void setEyeEnlargeLevel(int level) {
        appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putInt("eyeenlarge", level).commit();
    }

    public static int getThinLevel() {
        return appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("thin", 25);
    }

    public static void setThinLevel(int level) {
        appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putInt("thin", level).commit();
    }

    /**
     * Writes an empty string under the product path plus "_effect_new_download_showed", giving one
     * key per product type.
     */
    public static void resetEffectNewDownload(ProductType productType) {
        appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putString(productType.getPath() + "_effect_new_download_showed", "").commit();
    }

    public static int getRedEyeRemoveLevel() {
        return appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("redeyeremove", 25);
    }

    public static void setRedEyeRemoveLevel(int level) {
        appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putInt("redeyeremove", level).commit();
    }

    /**
     * Returns {width, height} in pixels, and any exception while reading the index falls back to
     * index 1. For example, a screen height of 1920 with stored index 2 gives {3000, 3000}.
     */
    public static int[] getImageSize() {
        Point[] pointSizes = getPointSizes();
        int imageSizeIndex;
        try {
            imageSizeIndex = getImageSizeIndex();
        } catch (Exception e) {
            e.printStackTrace();
            imageSizeIndex = 1;
        }
        return new int[]{pointSizes[imageSizeIndex].x, pointSizes[imageSizeIndex].y};
    }

    /**
     * Stores the index without checking it; getImageSizeIndex maps out-of-range values back to the
     * default on the next read.
     */
    public static void setImageSizeIndex(int index) {
        SharedPreferences.Editor edit = appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit();
        edit.putInt("img_size_ind", index);
        edit.commit();
    }

    /**
     * The larger table is used only when DisplayUtil.screenHeight is strictly above 1280, so a
     * 1280-pixel screen gets 1000, 1400 and 1800.
     */
    public static Point[] getPointSizes() {
        if (DisplayUtil.screenHeight > 1280) {
            return new Point[]{new Point(1800, 1800), new Point(2400, 2400), new Point(3000, 3000)};
        }
        return new Point[]{new Point(1000, 1000), new Point(1400, 1400), new Point(1800, 1800)};
    }

    public static int getAutoBeautyLevel() {
        return appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("autobeautylevel_306", 2);
    }

    public static void setAutoBeautyLevel(int level) {
        appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putInt("autobeautylevel_306", level).commit();
    }

    public static Boolean isLongLegGuideShown() {
        return Boolean.valueOf(appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean("is_long_leg_guide_showed321", false));
    }

    public static void setLongLegGuideShown(boolean shown) {
        appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putBoolean("is_long_leg_guide_showed321", shown).commit();
    }

    /**
     * Each body part gets its own key, so name "waist" maps to "body_reshape_waist".
     * getBodyReshapeLevel reads the same key with a default of 25.
     */
    public static void setBodyReshapeLevel(String name, int level) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("body_reshape_");
        stringBuilder.append(name);
        // apply updates the in-memory values at once and writes to disk asynchronously, unlike the
        // commit calls elsewhere in this class.
        appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putInt(stringBuilder.toString(), level).apply();
    }

    public static void setBodyReshapeDone() {
        appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putBoolean("b_r_p", true).apply();
    }

    public static boolean isBodyReshapeDone() {
        return appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean("b_r_p", false);
    }

    @Deprecated
    public static boolean isLegacyMode() {
        return false;
    }

    public static int getBodyReshapeLevel(String name) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("body_reshape_");
        stringBuilder.append(name);
        return appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).getInt(stringBuilder.toString(), 25);
    }

    public static void setDefaultDirectory(String path) {
        appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putString("directory_default_path", path).commit();
    }

    public static void setDirectoryIsDefault(boolean isDefault) {
        appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putBoolean("directory_is_default", isDefault).commit();
    }

    /**
     * Reads as true until setDirectoryIsDefault stores a value.
     */
    public static Boolean isDirectoryDefault() {
        return Boolean.valueOf(appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean("directory_is_default", true));
    }

    /**
     * Falls back to Directories.getRootPath() until setDefaultDirectory stores a path.
     */
    public static String getDefaultDirectory() {
        return appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).getString("directory_default_path", Directories.getRootPath());
    }

    /**
     * Reads "global_config", not "setting". The install counts as fresh when "key_old_pkg_ver" is
     * missing, which the -1 default signals, or when it holds -1 itself.
     */
    public static boolean isFreshInstall() {
        return appContext.getSharedPreferences("global_config", Context.MODE_PRIVATE).getInt("key_old_pkg_ver", -1) == -1;
    }

    /**
     * Shares the "361function_new_" key prefix with setFunctionNewFlag; a flag that was never set
     * reads as false.
     */
    public static Boolean getFunctionNewFlag(String name) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("361function_new_");
        stringBuilder.append(name);
        return Boolean.valueOf(appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean(stringBuilder.toString(), false));
    }

    public static boolean getEffectFlag(String key, boolean defaultValue) {
        return appContext.getSharedPreferences("effect_setting", Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    /**
     * Mode 0 is MODE_PRIVATE. Returns null when no set is stored under the key.
     */
    public static Set<String> getEffectUnlockApps(String str) {
        return appContext.getSharedPreferences("effect_setting_unlock_apps", 0).getStringSet(str, null);
    }

    /**
     * Only 0 and 1 pass through, so a stored 2 or a negative value reads as 0.
     */
    public static int getSaveType() {
        int saveType = appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("SAVE_TYPE", 0);
        return (saveType == 0 || saveType == 1) ? saveType : 0;
    }

    public static void setFunctionNewFlag(String name, boolean value) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("361function_new_");
        stringBuilder.append(name);
        appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putBoolean(stringBuilder.toString(), value).commit();
    }

    public static void setMotuPickShown(boolean shown) {
        appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putBoolean("motu_pick321", shown).commit();
    }

    /**
     * A null watermark is stored as an empty string, so null never reaches putString.
     */
    public static void setSelectedWatermark(String watermark) {
        if (watermark == null) {
            watermark = "";
        }
        appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putString("motu_selected_watermark", watermark).commit();
    }

    /**
     * True when either frame product type has a positive count from getCount.
     */
    public static boolean hasFrameResources() {
        return getCount(ProductType.FRAME_HV.getPath()) > 0 || getCount(ProductType.FRAME_N.getPath()) > 0;
    }

    /**
     * The count key is the path plus "_count", and a missing key reads as 0.
     */
    public static int getCount(String path) {
        return appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).getInt(path + "_count", 0);
    }
}
