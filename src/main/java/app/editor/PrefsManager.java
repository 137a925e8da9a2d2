/*
 * Keeps app settings in one private SharedPreferences file, reached through a lazily created
 * shared instance built from MotionSticker's context. Each getter supplies a default when its key
 * is absent. Each setter writes through apply, so later reads see the new value at once while the
 * disk write happens in the background.
 */
package app.editor;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsManager
{
    /**
     * volatile lets the double-checked creation in getInstance publish a fully built object; the
     * lock is taken only while instance is still null.
     */
    public static volatile PrefsManager instance = null;

    public static PrefsManager getInstance()
    {
        if (instance == null)
        {
            synchronized (PrefsManager.class)
            {
                if (instance == null)
                {
                    instance = new PrefsManager(MotionSticker.getInstance().getContext());
                }
            }
        }

        return instance;
    }

    public SharedPreferences prefs;
    public static String KEY_FILTER_FINISH_SEQ = "filter_finish_seq";
    public static String KEY_FILTER_NEW_TAG = "filter_new_tag";

    public PrefsManager(Context context)
    {
        // MODE_PRIVATE limits the file to this app. getSharedPreferences returns the same object
        // for the same name within the process.
        prefs = context.getSharedPreferences("MsSharedPref", Context.MODE_PRIVATE);
    }

    public String getFilterFinishSeq()
    {
        return prefs.getString(KEY_FILTER_FINISH_SEQ, "");
    }

    public boolean isFilterShadowOn()
    {
        return prefs.getBoolean("filter_shadow_switch", false);
    }

    public boolean isFilterNew(int index)
    {
        // Keys are built per index, such as filter_new_tag3 for index 3. An index counts as new
        // until markFilterSeen stores false for it.
        return prefs.getBoolean(KEY_FILTER_NEW_TAG + index, true);
    }

    public void markFilterSeen(int index)
    {
        prefs.edit().putBoolean(KEY_FILTER_NEW_TAG + index, false).apply();
    }

    public void setFilterShadowSwitch(boolean opened)
    {
        prefs.edit().putBoolean("filter_shadow_switch", opened).apply();
    }

    public boolean hasAudioPermission()
    {
        return prefs.getBoolean("has_audio_permission", false);
    }

    public void setHasAudioPermission(boolean has)
    {
        prefs.edit().putBoolean("has_audio_permission", has).apply();
    }

    public void setCdybnCount(int count)
    {
        prefs.edit().putInt("cdybn", count).apply();
    }

    public int getCdybnCount()
    {
        return prefs.getInt("cdybn", 0);
    }

    public int getStickerClickCount()
    {
        return prefs.getInt("sticker_click_count", 0);
    }

    public void setStickerClickCount(int count)
    {
        prefs.edit().putInt("sticker_click_count", count).apply();
    }

    public void setStickerClickCode(String code)
    {
        prefs.edit().putString("stck_cc", code).apply();
    }

    public String getStickerClickCode()
    {
        return prefs.getString("stck_cc", "");
    }

    public void setCurButLevel(int level)
    {
        prefs.edit().putInt("cur_but_lev", level).apply();
    }

    public int getCurButLevel()
    {
        // Returns level 2 until a level has been saved.
        return prefs.getInt("cur_but_lev", 2);
    }

    public boolean hasCameraDoubleTapTip()
    {
        // Uses contains, so the tip counts as shown once any value is stored under the key.
        return prefs.contains("camera_double_tap_tip");
    }

    public void setCameraDoubleTapTipShown()
    {
        prefs.edit().putBoolean("camera_double_tap_tip", true).apply();
    }

    public String getImgResOrder()
    {
        // Defaults to a '#'-separated list of seven names when no order has been saved.
        return prefs.getString("img_res_order", "pink_deer#music_front#fox#diving#mouse#cat_new#panada");
    }

    public int getPreviewHeight()
    {
        // Both preview dimensions read as 0 until they are stored.
        return prefs.getInt("preview_h", 0);
    }

    public int getPreviewWidth()
    {
        return prefs.getInt("preview_w", 0);
    }

    public void setPreviewIndex(int index)
    {
        prefs.edit().putInt("preview_index", index).apply();
    }

    public void setShouldBeauty(boolean shouldBeauty)
    {
        prefs.edit().putBoolean("should_beau", shouldBeauty).apply();
    }

    public boolean getShouldBeauty()
    {
        // Beauty defaults to on.
        return prefs.getBoolean("should_beau", true);
    }

    public void setBlurCornerOn(boolean on)
    {
        prefs.edit().putBoolean("blur_cor", on).apply();
    }

    public boolean isBlurCornerOn()
    {
        return prefs.getBoolean("blur_cor", false);
    }

    public void setShouldCalFps(boolean should)
    {
        prefs.edit().putBoolean("should_cal_fps", should).apply();
    }

    public boolean getShouldCalFps()
    {
        // Defaults to true. FaceBeautyFilter.setFrameSize applies the saved beauty switch only
        // while this returns false.
        return prefs.getBoolean("should_cal_fps", true);
    }

    public void setGaussianBlur(boolean blur)
    {
        prefs.edit().putBoolean("gaussian_blur", blur).apply();
    }

    /**
     * How FaceTrackManager shrinks preview frames: 0 undecided, 1 packYuvSubsample, 2
     * divideYUV420.
     */
    public int getTrackerMode()
    {
        return prefs.getInt("tracker_mode", 0);
    }

    public void setTrackerMode(int mode)
    {
        prefs.edit().putInt("tracker_mode", mode).apply();
    }

    /**
     * The preview ratio of the motion-sticker camera: 0 full screen, 1 4:3, 2 square.
     */
    public void setAspectMode(int mode)
    {
        prefs.edit().putInt("aspect_mode", mode).apply();
    }
}
