/*
 * Stores app settings, one-way flags, counters and small JSON or delimited values in Android
 * SharedPreferences through static getter and setter pairs. Most values live in the file named
 * "setting". Others go to separate named files for ads, charging alerts, MV info, materials,
 * effects, emoji, sharing, guide counts and logs, and the generated GUID goes to the default
 * preferences. Most methods fetch the preferences on every call from the application context held
 * in mAppContext and write synchronously with commit(). Getters fall back to a fixed default when
 * a key is absent, and a few normalize or derive the value (save type, size index, camera type);
 * ad removal and changed ad configs notify one static AdConfigUpdateListener.
 */
package cn.garrilix.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import app.editor.AppInfo;
import app.editor.Logger;

import cn.garrilix.camera.util.CameraAttrs;
import cn.garrilix.lib.utils.DisplayUtils;
import cn.garrilix.motu.material.utils.ProductType;
import cn.garrilix.motu.photowonder.MainApplication;

import app.editor.LegacyData;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import app.editor.LocaleUtils2;
import cn.garrilix.lib.utils.PhoneBasicUtils;

/**
 * 用于实现持久化数据的保存和加载工具类。
 */
public class SettingUtil {
	/**
	 * Used only as the log tag in shouldShowWelcomeGuide.
	 */
	private static final String TAG = "SettingUtil";

	/**
	 * Integer ids for the generic getBoolean, getInt and save methods, which build the stored key
	 * by prefixing PREFIX, so 21 becomes "settings_21". Ids must stay distinct, because two equal
	 * ids would share one stored value.
	 */
	public static final int KEY_CONTROLLER_TOUCHCAP = 21;
	public static final int KEY_SETTINGS_GRID = 20;
	public static final int KEY_CAPTURE_DELAY = 22;
	public static final int KEY_CAPTURE_DELAYTIME = 30;
	public static final int KEY_CAPTURE_FRONT = 23;
	public static final int KEY_SETTINGS_FIRST_CAMERA = 24;

	/**
	 * Values stored under CAMERA_TYPE_SETTING. CAMERA_TYPE_UNKNOWN is also the default when the
	 * key is absent, and it makes getCameraType derive a type instead of returning 0.
	 */
	public static final int CAMERA_TYPE_UNKNOWN = 0;
	public static final int CAMERA_TYPE_SYS = 1;
	public static final int CAMERA_TYPE_PW = 2;

	/**
	 * Values stored under SETTING_NOTIFICATION; isNotificationOpen is true only for
	 * NOTIFICATION_TYPE_OPEN.
	 */
	public static final int NOTIFICATION_TYPE_OPEN = 1;
	public static final int NOTIFICATION_TYPE_CLOSE = 2;

	/**
	 * CAMERA_SOUND is what getCameraSound returns when nothing has been stored.
	 */
	public static final int CAMERA_SOUND = 1;
	public static final int CAMERA_MUTE = 0;

	public static final int SAVE_OK = 1;
	public static final int SAVE_CANCEL = 2;

	/**
	 * getSaveType only ever returns SAVE_TYPE_JPG or SAVE_TYPE_PNG, so a stored SAVE_UNKONWN comes
	 * back as SAVE_TYPE_JPG.
	 */
	public static final int SAVE_TYPE_JPG = 0;
	public static final int SAVE_TYPE_PNG = 1;
	public static final int SAVE_UNKONWN = 3;

	/**
	 * Prepended to the integer ids of the generic accessors, so getBoolean(20) reads the key
	 * "settings_20".
	 */
	private static final String PREFIX = "settings_";
	/**
	 * Name of the main preferences file. It has the same text as the literal "setting" that most
	 * methods pass, so both reach the same file.
	 */
	private static final String SETTING = "setting";
	/**
	 * These name separate preference files rather than keys: pop-ad counters, charging-alert
	 * state, the label map read by getAllLabel, and the per-product new and lock flags.
	 */
	private static final String SETTING_AD = "settings_ad";
	private static final String SETTING_CHARGING = "settings_charging";
	private static final String SETTING_LOG = "settinglog";
	private static final String SETTING_MATERIAL = "material_use";
	/**
	 * Unlike the names just above, these three are keys inside the "setting" file, not file names.
	 */
	private static final String SETTING_NOTIFICATION = "notification";
	private static final String SETTING_NOTIFICATION_NEW_PHOTO = "notification.photo";
	private static final String SETTING_NOTIFICATION_NEW_SCREENSHOT = "notification.screenshot";

	/**
	 * Key in the SETTING file that setAdRemoved writes and getIsAdRemoved reads, with a default of
	 * false.
	 */
	private static final String AD_REMOVE = "ad_remove";
	private static final String AD_REMOVE_SHOW = "ad_remove_showed";

	/**
	 * One-way flags: the getters default to true and the setters only ever write false.
	 */
	private static final String FIRST_STARTUP_VER311 = "first_startup_ver_313";
	private static final String FIRST_STARTUP_CAMERA_VER311 = "first_startup_camera_ver_313";

	/**
	 * The string values are the names stored on the device, so changing any of them orphans data
	 * already saved on existing installs.
	 */
	public static final String WEIBO_SHARE_TYPE = "weibo_sharetype_333";
	public static final String WEIXIN_SHARE_TYPE = "weixin_sharetype_333";

	public static final String MOTU_WELCOMEPAGE_ITEM = "motu_welcomepage_item_type";
	public static final String MOTU_CAMERA = "motu_camera333";
	public static final String MOTU_ITEMSTORE = "motu_itemstore316";
	public static final String MOTU_EXTERNAL = "motu_emotion334";
	public static final String MOTU_MV = "motu_mv330";
	public static final String MOTU_PICK = "motu_pick321";
	public static final String MOTU_JIGSAW = "motu_jigsaw";
	public static final String CAMERA_SCREEN_WIDTH = "camera_screen_width_333";
	public static final String CAMERA_SCREEN_HEIGHT = "camera_screen_height_333";
	public static final String CAMERA_ROTATE_PREVIEW_FRONT = "camera_rotate_preview_front";
	/**
	 * The four keys that setCameraRotation and getCameraRotation choose between. Their exact text
	 * is the stored name, so it must be kept unchanged.
	 */
	public static final String CAMERA_ROTATE_PREVIEW_BACK = "camera_rotete_preview_back";
	public static final String CAMERA_ROTATE_PICTURE_FRONT = "camera_rotete_picture_front";
	public static final String CAMERA_ROTATE_PICTURE_BACK = "camera_rotete_picture_back";
	/**
	 * AUTO_BEAUTY_LEVEL holds an int that defaults to 2. AUTO_BEAUTY_NEW holds a pipe-delimited
	 * list of ints, such as "1|2|3".
	 */
	public static final String AUTO_BEAUTY_LEVEL = "autobeautylevel_306";
    public static final String AUTO_BEAUTY_NEW = "autobeautynew";

	public static final String EFFECT_REMOVER = "effect_remover";
	public static final String MOTU_SELECTED_WATERMARK = "motu_selected_watermark";

	public static final String IS_LONG_LEG_GUIDE_SHOWED = "is_long_leg_guide_showed321";
	public static final String IS_WONDERMARKET_NEW_SHOWED = "is_wondermarket_new_showed";

	public static final String IS_SCRAWL_NEW_SHOWED = "is_scrawl_new_showed339";
	public static final String IS_MOSAICLE_NEW_SHOWED = "is_MOSAIC_new_showed360";
	public static final String IS_TEXT_BUBBLE_NEW_SHOWED = "is_text_bubble_new_showed3310";


	private static final String WELCOME_BANNER_INFO = "welcome_banner_info";
	/**
	 * Joined directly with a plugin id, so plugin "p1" uses the key "plugin_remind_later_p1".
	 */
	private static final String PLUGIN_UPDATE_REMIND_LATER = "plugin_remind_later_";

	public static final String MATERIAL_FIRST_ENTER = "material_first_enter314";
	// Tag图标
	private static final String TV_MOOD_NEW = "is_tv_mood_show_new";
	/**
	 * Prefixes joined directly with a product id to give per-product badge flags, for example
	 * TAG_NEW with "12" gives "tag_new_12".
	 */
	private static final String FUNCTION_NEW = "361function_new_";
	private static final String TAG_NEW = "tag_new_";
	private static final String JIGSAW_TEMPLATE_NEW = "is_template_show_new";
	private static final String JIGSAW_JOINT_NEW = "is_joint_show_new";
	private static final String JIGSAW_POSTER_NEW = "is_poster_show_new";
	private static final String JIGSAW_FREESTYLE_NEW = "is_freestyle_show_new";

	public static final String IS_DECORATION_NEW_SHOWED = "is_decoration_new_showed314";

	// 素材第一次下载成功
	private static final String MATERIAL_FIRST_DOWNLOAD_SUCCESS = "new_material_first_download_success";
	private static final String FRAME_FIRST_DOWNLOAD_SUCCESS = "frame_first_download_success";

	// 需要显示的new的数量
	private static final String MATERIAL_NEW_COUNT = "_count";
	/**
	 * Suffixes appended to a ProductType path: "_sort_json" for the material JSON and
	 * "_effect_new_download_showed" for the JSON array of effect ids. The "_count" suffix declared
	 * above is used for the new-item counts.
	 */
	private static final String MATERIAL_JSON = "_sort_json";
	public static final String IS_EFFECT_NEW_SHOWED = "_effect_new_download_showed";

	public static final String IS_AUTO_BEAUTY_NEW_SHOWED =
			"is_auto_beauty_new_showed";
	public static final String IS_AUTO_BEAUTY_NEW_TIP_SHOWED =
			"is_auto_beauty_new_tip_showed";

	/**
	 * Keys for the beauty level ints in the "setting" file; their defaults are set in the matching
	 * getters.
	 */
	public static final String EYEENLARGE = "eyeenlarge";
	public static final String REDEYEREMOVE = "redeyeremove";
	public static final String THIN = "thin";
    public static final String SKINSMOOTH = "skinsmooth";
    public static final String SKINWHITE = "skinwhite";

	/**
	 * SHARE_PREF names its own file, which holds the checked share targets under SHARE_SHARED.
	 * SHARE_TOPIC, by contrast, is written to the "setting" file.
	 */
	public static final String SHARE_PREF = "share_pref";
	public static final String SHARE_SHARED = "share";
	public static final String SHARE_TOPIC = "share_topic";

	private static final String MATERIAL_THEME_GUIDE = "material_theme_guide";

	public static final String MATERIAL_TIME = "material_time313";

	private static final String MATERIAL_OLD_SHOWED = "old_user_guide313";
	private static final String OLD_MATERIAL_UMENGCOUNT = "keep_old_material";

	public static final String IS_NEED_SHOW_MV_TIPS = "is_need_show_mv_tips_330";

	public static final String IS_NEED_COPY_MV_ASSET = "is_need_copy_mv_asset_322";
	/**
	 * MV_INFO is a file name; NEW_MV is a key inside that file.
	 */
	public static final String MV_INFO = "MV_INFO";
	public static final String NEW_MV = "mv_red_point";

	/**
	 * File name for the recommended ad type, the ad timestamps and the ad config JSON stored under
	 * KEY_CONTEXT.
	 */
	public static final String AD_INFO = "AD_INFO";

	public static final String FIRST_START = "PW_FirstStartTips";
	
	/**
	 * Public and not final, so any reassignment changes which key isFirstStartDapian and
	 * setFirstStartDapian use.
	 */
	public static String DAPIAN_FIRST_START = "dapian_first_start";

	private static final String NEW_USER_MARK = "new_user_mark";

	private static final String MATERIAL_OLD_USE_SHOWED = "material_old_use_showed";
	private static final String MATERIAL_MANAGE_TIP_SHOWN_FREE = "mm_tip_shown_free";
	private static final String MATERIAL_MANAGE_TIP_SHOWN_PURCHASED = "mm_tip_shown_purchased";
	private static final String LAST_SCRAWL = "last_scrawl";
	private static final String LAST_MOSAIC = "last_mosaic";

	/**
	 * Keys in the "setting" file for the camera type, shutter sound, the one-way tip flag and the
	 * default front camera choice.
	 */
	private static final String CAMERA_TYPE_SETTING = "CAMERA_TYPE";
	private static final String CAMERA_SOUND_SETTING = "CAMERA_SOUND";
	private static final String POWERFUL_TIP = "super_camera_dialog313";
	private static final String CAMERA_FRONT = "camera_front";

	private static final String SAVE_TYPE_SETTING = "SAVE_TYPE";
	/**
	 * SIZEKEY is the older size key, which getSizeIndex migrates away from; IMAGE_SIZE_INDEX is
	 * the key read and written now.
	 */
	private static final String SIZEKEY = "size_ind";
	private static final String IMAGE_SIZE_INDEX = "img_size_ind";
	private static final String SAVEORIGNALKEY = "save_orignal";

	/**
	 * Used as a file name holding the guide show count and the once flag;
	 * SHOW_GUIDE_SHOW_COUNT_DEFAULT is returned while no count is stored.
	 */
	private static final String SHOW_GUIDE_PREFIX = "show_guide_on_view";
	private static final String SHOW_GUIDE_SHOW_COUNT = "show_guide_show_count";
	private static final String SHOW_GUIDE_IS_FIRST_SHOW = "show_guide_is_first_show";
	private static final int SHOW_GUIDE_SHOW_COUNT_DEFAULT = 3;
	/**
	 * Written by both setLastAppVersion and setShouldShowWelcomeGuide, and compared against the
	 * current version code in shouldShowWelcomeGuide.
	 */
	private static final String WELCOME_GUIDE_VERSION = "welcome_guide_version";

	private static final String MATERIAL_CHECK_TIME = "last_material_check";
	private static final String NEW_MATERIAL_STATUS = "new_material_status";

	private static final String SAVE_SHARE_POP_AD_SHOW = "save_share_pop_ad_show";
	private static final String SAVE_SHARE_POP_AD_SHOW_COUNT = "save_share_pop_ad_show_count";
	private static final String SAVE_SHARE_POP_AD_SHOW_TIME = "save_share_pop_ad_show_time";
	private static final String WELCOME_PAGE_POP_AD_SHOW = "welcome_page_pop_ad_show";
	private static final String WELCOME_PAGE_POP_AD_SHOW_COUNT = "welcome_page_pop_ad_show_count";
	private static final String WELCOME_PAGE_POP_AD_SHOW_TIME = "welcome_page_pop_ad_show_time";

	/**
	 * Keys for whether the default directory is in use (default true) and for a stored root path
	 * that overrides Directories.getRootPath().
	 */
	private static final String DIRECTORY_IS_DEFAULT = "directory_is_default";
	private static final String DIRECTORY_DEFAULT_PATH = "directory_default_path";

	/**
	 * Holds epoch milliseconds from Date.getTime(); getFirstLoginDate returns -1 while it is
	 * absent.
	 */
	private static final String FIRST_LOGIN_DATE = "FIRST_LOGIN_DATE";
	
	private static final String CHARGING_ALERT_SHOW_DATE = "charging_alert_shown_date";
	private static final String CHARGING_ALERT_FIRST_SHOW_DATE = "charging_alert_first_shown_date";
	private static final String USER_CLOSED_CHARGING = "user_closed_charging";
	/**
	 * Used as a file name. Its value equals the literal "emoji_first" opened by the emoji share,
	 * mask and guide methods, so they all share one file.
	 */
	private static final String EMOJI_FIRST = "emoji_first";
    private static final String VIDEO_USED_STATE = "video_used_state";
    private static final String SCREEN_SAVER_FBID = "screen_saver_fbid";

	private static final String SCREEN_DEFAULT_STRATEGY = "screen_default_strategy";

	private static final String HONGBAO_ADJUST_TOAST = "hongbao_toast";
	
	private static final String COLLAGE_TEMPLATE_MOVED = "collage_template_moved";
	
	private static final String PASTA_REFERRER = "pasta_referrer";

	private static final String PASTA_KEY_SIGN = "pasta_key_sign";
	
	private static final String PASTA_KEY_SIGNATURE = "pasta_key_signature";

	private static final String PASTA_INSTALL_INFO = "pasta_install_info";
	
	private static final String SETTING_ACTIVITY_SHOWN_VERSION = "setting_activity_shown_version";

	private static final String LOG_SAVED = "LOG_SAVED";
	
	private static final String LOCAL_APPS_UPLOAD_DATE = "local_apps_upload_date";

	private static final String WATERMARK_ALERT_SHOWN = "watermark_alert_shown";
	
	private static final String WATERMARK_SETTING_SHOWN = "watermark_setting_shown";
	
	private static final String RESULT_PAGE_GUIDE_VIEW_SHOWED = "result_page_guide_view_showed";
	
	private static final String SNS_PAGE_HAS_SHOWN = "sns_page_has_shown";
	private static final String WATER_REFLECTION_GUIDE_SHOWED = "water_reflection_guide_showed";
	private static final String WATER_REFLECTION_USE = "water_reflection_use";
	private static final String WATER_REFLECTION_DIRECTION = "water_reflection_direction";
	private static final String WATER_REFLECTION_ALPHA = "water_reflection_alpha";
	
	/**
	 * Public and not final, like DAPIAN_FIRST_START, so reassigning them changes the keys their
	 * accessors use.
	 */
	public static String DAPIAN_START = "dapian_start";
	public static String DAPIAN_MOOD_FIRST_START = "dapian_mood_first_start";
	
	/**
	 * Held only in memory: it starts as true on each process start, and setShowMakeupCameraGuide
	 * can only turn it false.
	 */
	private static boolean showMakeupCameraGuide = true;
	
	private static final String FACE_COUPLE_GUIDE_N_TIME_USE = "face_couple_guide_n_use";
	private static final String FACE_COUPLE_GUIDE = "face_couple_guide";
	private static final String FACE_GUIDE_N_TIME_USE = "face_guide_n_use";
	private static final String FACE_GUIDE = "face_guide";
	
	/**
	 * Boolean flag that shouldShowWelcomeGuide falls back to once the version check no longer
	 * forces the guide.
	 */
	private static final String WELCOME_GUIDE_VER = "welcome_guide_335";
	
	private static final String SHENGDAN_DATA_GENERATED = "shengdan_generated";

	private static final String SNS_SHARE_CARD_HINT_SHOWN = "sns_share_card_hint_shown";
	private static final String EMOJI_SHARED = "EMOJI_SHARED";
	private static final String EMOJI_SHARED_WEIBO = "EMOJI_SHARED_WEIBO";
	private static final String EMOJI_SHARED_TIMELINE = "EMOJI_SHARED_TIMELINE";
	private static final String EMOJI_IS_GUIDE_SHOWN = "EMOJI_IS_GUIDE_SHOWN";
	private static final String MASK = "MASK";
	
    /**
     * File name for per-product lock flags, keyed directly by product or fbId string.
     */
    private static final String SETTING_EFFECT = "effect_setting";
    // 存放已经解锁的 FBID 和 APPName 的 XML
    private static final String SETTING_EFFECT_UNLOCK_APPS = "effect_setting_unlock_apps";
	
	/**
	 * 12 hours in milliseconds is 43,200,000, which fits in an int; it is widened to long when
	 * added to the stored check-in time.
	 */
	private static final int CHECKIN_INTERVAL = 12 * 60 * 60 * 1000;
	private static final String CHECKIN_TIME = "last_checkin_time";
	/**
	 * 24 hours in milliseconds is 86,400,000; the long literal keeps the product in long
	 * arithmetic.
	 */
	private static final long PLUGIN_UPDATE_INTERVAL = 24l * 60 * 60 * 1000;

	public static Boolean getIsDefaultDirectory() {
		// Defaults to true until setIsDefaultDirectory stores a value, so a fresh install reports
		// that the default directory is in use.
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		return sp.getBoolean(DIRECTORY_IS_DEFAULT, true);
	}

	public static void setIsDefaultDirectory(boolean isDefaultDirectory) {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		sp.edit().putBoolean(DIRECTORY_IS_DEFAULT, isDefaultDirectory).commit();
	}

	// 基准目录
	public static String getRootDirectoryPath() {
		// When no path is stored, the result of Directories.getRootPath() is returned without
		// being written back, so it is re-read on every call until setRootDirectoryPath stores a
		// path.
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		return sp.getString(DIRECTORY_DEFAULT_PATH,
				Directories.getRootPath());
	}

	public static void setRootDirectoryPath(String path) {
		// SharedPreferences treats putString with a null value as a removal, so passing null makes
		// getRootDirectoryPath fall back to the default again.
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		sp.edit().putString(DIRECTORY_DEFAULT_PATH, path).commit();
	}

	/**
	 * <p>
	 * 首次登陆app的时间
	 * 
	 * @return Long
	 */
	public static Long getFirstLoginDate() {
		// -1 means no first-login time has been recorded; otherwise the value is epoch
		// milliseconds.
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		return sp.getLong(FIRST_LOGIN_DATE, -1);
	}

	public static void setFirstLoginDate(Date date) {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// date must be non-null, because getTime() is called on it directly.
		sp.edit().putLong(FIRST_LOGIN_DATE, date.getTime()).commit();
	}

	/**
	 * <p>
	 * 是否是第一次显示图拍相机小提示，即是否显示过
	 * 
	 * @return Boolean
	 */
	public static Boolean getFirstStartTip() {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// Defaults to true. setFirstStartTip only ever writes false, so once set the flag never
		// returns to true through this class.
		return sp.getBoolean(FIRST_START, true);
	}

	public static void setFirstStartTip() {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		sp.edit().putBoolean(FIRST_START, false).commit();
	}

	/**
	 * <p>
	 * 保存内置相机旋转方向
	 * 
	 * @param isFrontCamera
	 *            是否是前置摄像头
	 * @param isPreview
	 *            是否是预览
	 * @param rotation
	 *            旋转方向
	 */
	public static void setCameraRotation(boolean isFrontCamera,
			boolean isPreview, int rotation) {
		// The two booleans pick one of four keys: front and preview, front and picture, back and
		// preview, or back and picture. getCameraRotation uses the same mapping, so both must
		// change together. Example: isFrontCamera=false with isPreview=true writes
		// CAMERA_ROTATE_PREVIEW_BACK.
		String key = null;
		if (isFrontCamera && isPreview) {
			key = CAMERA_ROTATE_PREVIEW_FRONT;
		} else if (isFrontCamera && !isPreview) {
			key = CAMERA_ROTATE_PICTURE_FRONT;
		} else if (!isFrontCamera && isPreview) {
			key = CAMERA_ROTATE_PREVIEW_BACK;
		} else {
			key = CAMERA_ROTATE_PICTURE_BACK;
		}
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		sp.edit().putInt(key, rotation).commit();
	}

	/**
	 * <p>
	 * 获取内置相机旋转方向
	 * 
	 * @param isFrontCamera
	 *            是否是前置摄像头
	 * @param isPreview
	 *            是否是预览
	 * @return rotation 旋转方向
	 */
	public static int getCameraRotation(boolean isFrontCamera, boolean isPreview) {
		// Same four-way key choice as setCameraRotation.
		String key = null;
		if (isFrontCamera && isPreview) {
			key = CAMERA_ROTATE_PREVIEW_FRONT;
		} else if (isFrontCamera && !isPreview) {
			key = CAMERA_ROTATE_PICTURE_FRONT;
		} else if (!isFrontCamera && isPreview) {
			key = CAMERA_ROTATE_PREVIEW_BACK;
		} else {
			key = CAMERA_ROTATE_PICTURE_BACK;
		}
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// -1 is returned when this camera and mode pair has never been saved, so callers can tell
		// an unset value from a real rotation such as 0.
		return sp.getInt(key, -1);
	}

	public static void setCameraScreenWidth(int width) {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		sp.edit().putInt(CAMERA_SCREEN_WIDTH, width).commit();
	}

	public static int getCameraScreenWidth() {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// 0 means no width has been stored yet.
		return sp.getInt(CAMERA_SCREEN_WIDTH, 0);
	}

	public static void setCameraScreenHeight(int height) {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		sp.edit().putInt(CAMERA_SCREEN_HEIGHT, height).commit();
	}

	public static int getCameraScreenHeight() {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// 0 means no height has been stored yet.
		return sp.getInt(CAMERA_SCREEN_HEIGHT, 0);
	}

	public static boolean hasInitScreenDefaultStrategy() {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// False until initScreenDefaultStrategy runs. That method only writes true, so this is a
		// one-way marker.
		return sp.getBoolean(SCREEN_DEFAULT_STRATEGY, false);
	}

	public static void initScreenDefaultStrategy() {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		sp.edit().putBoolean(SCREEN_DEFAULT_STRATEGY, true).commit();
	}

	public static void setCameraType(int cameraType) {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		sp.edit().putInt(CAMERA_TYPE_SETTING, cameraType).commit();
	}
	
	public static int getCameraType() {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// An absent key reads as CAMERA_TYPE_UNKNOWN, the same as an explicitly stored 0, and both
		// lead to the derivation below.
		int cameraType = sp.getInt(CAMERA_TYPE_SETTING, CAMERA_TYPE_UNKNOWN);
		if (cameraType == CAMERA_TYPE_UNKNOWN) {
			// CAMERA_TYPE_SYS is chosen when CameraAttrs.isInSpecialModels() is true or the SDK is
			// below FROYO (API 8); otherwise CAMERA_TYPE_PW is chosen. The derived type is not
			// stored, so it is worked out again on every call until setCameraType saves a value.
			if (CameraAttrs.isInSpecialModels() || Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.FROYO) {
				cameraType = CAMERA_TYPE_SYS;
			} else {
				cameraType = CAMERA_TYPE_PW;
			}
		}
		return cameraType;
	}
	
	public static void setCameraSound(int cameraSound) {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		sp.edit().putInt(CAMERA_SOUND_SETTING, cameraSound).commit();
	}
	
	public static int getCameraSound() {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// Defaults to CAMERA_SOUND (1) when no choice has been saved.
		return sp.getInt(CAMERA_SOUND_SETTING, CAMERA_SOUND);
	}

	public static void setSaveType(int saveType) {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		sp.edit().putInt(SAVE_TYPE_SETTING, saveType).commit();
	}

	// 只接受JPG和PNG，其余按JPG处理
	public static int getSaveType() {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		int saveType = sp.getInt(SAVE_TYPE_SETTING, SAVE_TYPE_JPG);
		// Example: a stored SAVE_UNKONWN (3) or any other value fails both checks and is returned
		// as SAVE_TYPE_JPG (0).
		if (saveType != SAVE_TYPE_JPG && saveType != SAVE_TYPE_PNG) {
			saveType = SAVE_TYPE_JPG;
		}
		return saveType;
	}

	public static void setCameraTip() {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// Only ever writes false; getCameraTip defaults to true, so the tip flag is one-way.
		sp.edit().putBoolean(POWERFUL_TIP, false).commit();
	}
	
	public static boolean getCameraTip() {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		return sp.getBoolean(POWERFUL_TIP, true);
	}

	public static Boolean getDefaultCamera() {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// 默认是前置摄像头
		return sp.getBoolean(CAMERA_FRONT, true);
	}

	public static void setDefaultCamera(boolean frontCamera) {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		sp.edit().putBoolean(CAMERA_FRONT, frontCamera).commit();
	}

	/**
	 * Returns an index from 0 to 2 into the array from getImageSizeArray. Values stored under the
	 * older SIZEKEY are migrated once, and out-of-range values are replaced by the default index
	 * 1.
	 */
	public static int getSizeIndex() {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);

		// Migration step: if the old key exists and holds 4, it is deleted, the default index is
		// stored under IMAGE_SIZE_INDEX, and that default is returned. An old key holding any
		// other value is left in place and ignored.
		if (sp.contains(SIZEKEY) && getOldSizeIndex() == 4) {
			mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
					.remove(SIZEKEY).commit();
			int newIndex = getDefaultSizeIndex();
			setSizeIndex(newIndex);
			return newIndex;
		}

		int sizeIndex = sp.getInt(IMAGE_SIZE_INDEX, getDefaultSizeIndex());

		// Example: a stored 3, or -1, becomes getDefaultSizeIndex() = 1, which stays inside the
		// three-element size arrays.
		if (sizeIndex == -1 || sizeIndex > 2) {
			sizeIndex = getDefaultSizeIndex();
		}
		return sizeIndex;
	}

	public static void setSizeIndex(int sizeIndex) {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		sp.edit().putInt(IMAGE_SIZE_INDEX, sizeIndex).commit();
	}

	public static int getOldSizeIndex() {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// Reads the older size key; -1 means the key is absent.
		return sp.getInt(SIZEKEY, -1);
	}

	/**
	 * <p>
	 * 获取根据屏幕的大小动态设置需要看到最大尺寸
	 * 
	 * @return
	 */
	public static Point[] getImageSizeArray() {
		// Each array has three Points, at positions 0 to 2, matching the range that getSizeIndex
		// returns. The array is picked by screen-height band.
		final Point[] IMAGE_SIZE_0 = new Point[] { new Point(1000, 1000),
				new Point(840, 840), new Point(1080, 1080), };
		final Point[] IMAGE_SIZE_1 = new Point[] { new Point(1000, 1000),
				new Point(1400, 1400), new Point(1800, 1800), };
		final Point[] IMAGE_SIZE_2 = new Point[] { new Point(1800, 1800),
				new Point(2400, 2400), new Point(3000, 3000), };
		// Bands use DisplayUtils.sScreenHeight: up to 900 gives IMAGE_SIZE_0, up to 1280 gives
		// IMAGE_SIZE_1, and anything taller gives IMAGE_SIZE_2. Example: a height of 1920 with
		// index 1 gives 2400x2400.
		if (DisplayUtils.sScreenHeight <= 900) {
			return IMAGE_SIZE_0;
		} else if (DisplayUtils.sScreenHeight <= 1280) {
			return IMAGE_SIZE_1;
		} else {
			return IMAGE_SIZE_2;
		}
	}

	/**
	 * Index 1 selects the middle entry of each size array. getSizeIndex uses it for migration, for
	 * an absent key and for out-of-range values.
	 */
	public static int getDefaultSizeIndex() {
		return 1;
	}

	/**
	 * Combines the height band from getImageSizeArray with the stored index and returns {width,
	 * height}. Example: height 1280 and index 1 give {1400, 1400}.
	 */
	public static int[] getImageSizeSetting() {
		// Starts at 1 so that, if getSizeIndex throws, the middle entry of the band is still used.
		int sizeIndex = 1;
		final Point[] IMAGE_SIZE = getImageSizeArray();
		try {
			sizeIndex = SettingUtil.getSizeIndex();
		} catch (Exception e) {
			e.printStackTrace();
		}
		final int[] imageSize = new int[] { IMAGE_SIZE[sizeIndex].x,
				IMAGE_SIZE[sizeIndex].y };
		return imageSize;
	}

	/**
	 * <p>
	 * 获取是否保存原图
	 * 
	 * @return
	 */
	@Deprecated
	public static boolean getSaveOrignalImgeSetting() {
		return false;
	}

	@Deprecated
	public static void setSaveOrignalImgeSetting(
			boolean isSaveOrignalImgeSetting) {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(SAVEORIGNALKEY, isSaveOrignalImgeSetting);
		editor.commit();
	}

	/**
	 * Joins the ints with "|" separators. Example: {1, 2, 3} builds "1|2|3|", and the last
	 * character is then dropped to give "1|2|3". getAutoBeautyNew reverses this.
	 */
	public static void setAutoBeautyNew(
            final int[] autoBeautyGroup) {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		String autoBeautyStr = "";
		for (int autoBeauty : autoBeautyGroup) {
			autoBeautyStr += (autoBeauty + "|");
		}
		// 去掉末尾的"|"
		autoBeautyStr = autoBeautyStr.substring(0, autoBeautyStr.length() - 1);
		sp.edit().putString(AUTO_BEAUTY_NEW, autoBeautyStr).commit();
	}

	public static int[] getAutoBeautyNew() {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		String autoBeautyStr = sp.getString(AUTO_BEAUTY_NEW, "");
		// split takes a regular expression, so the pipe must be escaped; an unescaped "|" would
		// split between every character.
		String[] autoBeautyGroupStr = autoBeautyStr.split("\\|");
		int[] autoBeautyGroup = null;
		try {
			// Only strings with at least two parts become an array, so "" or a single value such
			// as "5" returns null.
			if (autoBeautyGroupStr != null && autoBeautyGroupStr.length > 1) {
				autoBeautyGroup = new int[autoBeautyGroupStr.length];
				for (int i = 0; i < autoBeautyGroupStr.length; i++) {
					autoBeautyGroup[i] = Integer.parseInt(autoBeautyGroupStr[i]);
				}
			} else {
				autoBeautyGroup = null;
			}
		} catch (Exception e) {
			autoBeautyGroup = null;
			e.printStackTrace();
		}
		return autoBeautyGroup;
	}

	public static void setAutoBeautyLevel(int autoBeautyLevel) {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		sp.edit().putInt(AUTO_BEAUTY_LEVEL, autoBeautyLevel).commit();
	}
	
	public static int getAutoBeautyLevel() {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// Defaults to level 2 when no level has been saved.
		return sp.getInt(AUTO_BEAUTY_LEVEL, 2);
	}

	public static String getRecommendAdtype() {
		// Stored in the AD_INFO file under the key "touchswitch_new"; the default is the string
		// "2".
		SharedPreferences sp = mAppContext.getSharedPreferences(AD_INFO, Context.MODE_PRIVATE);
		return sp.getString("touchswitch_new", "2");
	}

	public static void setRecommendAdType(String adType) {
		SharedPreferences sp = mAppContext.getSharedPreferences(AD_INFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("touchswitch_new", adType);
		editor.commit();
	}

	public static void setAdInfoTimeStamp(long timeStamp) {
		SharedPreferences sp = mAppContext.getSharedPreferences(AD_INFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong("timestamp", timeStamp);
		editor.commit();
	}

	public static long getAdInfoTimeStamp() {
		SharedPreferences sp = mAppContext.getSharedPreferences(AD_INFO, Context.MODE_PRIVATE);
		// -1 means no ad info timestamp is stored. The load timestamp below uses 0 as its absent
		// default instead.
		return sp.getLong("timestamp", -1);
	}

	public static void setAdInfoLoadTimestamp(long displayTimeStamp) {
		SharedPreferences sp = mAppContext.getSharedPreferences(AD_INFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong("load_timestamp", displayTimeStamp);
		editor.commit();
	}

	public static long getAdInfoLoadTimestamp() {
		SharedPreferences sp = mAppContext.getSharedPreferences(AD_INFO, Context.MODE_PRIVATE);
		return sp.getLong("load_timestamp", 0);
	}

	public static int getNewMvInfo() {
		SharedPreferences sp = mAppContext.getSharedPreferences(MV_INFO, Context.MODE_PRIVATE);
		// 0 means no new MV id has been recorded.
		return sp.getInt(NEW_MV, 0);
	}

	public static void setHaveNewMv(int id) {
		SharedPreferences sp = mAppContext.getSharedPreferences(MV_INFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(NEW_MV, id);
		editor.commit();
	}

	/**
	 * Writes the path, image path and total time, and resets mShareId to 3, all in one commit. A
	 * later setShareId call overwrites only mShareId.
	 */
	public static void setMvInfo(String path, String imgpath, float totaltime) {
		SharedPreferences sp = mAppContext.getSharedPreferences(MV_INFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("mvpath", path);
		editor.putString("imgpath", imgpath);
		editor.putFloat("totaltime", totaltime);
		editor.putInt("mShareId", 3);
		editor.commit();
	}

	public static void setShareId(int id) {
		SharedPreferences sp = mAppContext.getSharedPreferences(MV_INFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("mShareId", id);
		editor.commit();
	}

	public static Boolean getIsNeedCopyMvAssets() {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// Defaults to true, so the MV assets count as needing a copy until
		// setIsNeedCopyMvAssets(false) is called.
		return sp.getBoolean(IS_NEED_COPY_MV_ASSET, true);
	}

	public static void setIsNeedCopyMvAssets(boolean isNeed) {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		sp.edit().putBoolean(IS_NEED_COPY_MV_ASSET, isNeed).commit();
	}

	public static Boolean getIsNeedShowMvTips() {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// Defaults to true until the caller stores false.
		return sp.getBoolean(IS_NEED_SHOW_MV_TIPS, true);
	}

	public static void setIsNeedShowMvTips(boolean isNeed) {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		sp.edit().putBoolean(IS_NEED_SHOW_MV_TIPS, isNeed).commit();
	}

	public static void setWeixinShareType(String flag) {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		sp.edit().putString(WEIXIN_SHARE_TYPE, flag).commit();
	}

	public static String getWeixinShareType() {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// The Weixin share type is stored as a string with default "", while the Weibo share type
		// below is an int with default 0. Each getter must match its setter's type.
		return sp.getString(WEIXIN_SHARE_TYPE, "");
	}

	public static void setWeiboShareType(int type) {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		sp.edit().putInt(WEIBO_SHARE_TYPE, type).commit();
	}

	public static int getWeiboShareType() {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		return sp.getInt(WEIBO_SHARE_TYPE, 0);
	}

	public static void setWelcomeBannerInfo(String jsonString) {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		sp.edit().putString(WELCOME_BANNER_INFO, jsonString).commit();
	}

	public static String getWelcomeBannerInfo() {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// null means no banner JSON has been stored.
		return sp.getString(WELCOME_BANNER_INFO, null);
	}

	public static void setMaterialEntered(boolean isFirst) {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		sp.edit().putBoolean(MATERIAL_FIRST_ENTER, isFirst).commit();
	}

	public static Boolean getMaterialEntered() {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// Defaults to false until setMaterialEntered stores a value.
		return sp.getBoolean(MATERIAL_FIRST_ENTER, false);
	}

	public static void setIsShowFaceCoupleGuide(boolean isShow) {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(FACE_COUPLE_GUIDE, isShow);
		editor.commit();
	}

	public static Boolean getIsShowFaceCoupleGuide() {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// The four face guide flags all default to true, and their setters store whatever value
		// they are given.
		return sp.getBoolean(FACE_COUPLE_GUIDE, true);
	}

	public static void setIsShowFaceGuide(boolean isShow) {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(FACE_GUIDE, isShow);
		editor.commit();
	}

	public static Boolean getIsShowFaceGuide() {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		return sp.getBoolean(FACE_GUIDE, true);
	}

	public static void setIsShowFaceGuideAfterUse(boolean isShow) {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(FACE_GUIDE_N_TIME_USE, isShow);
		editor.commit();
	}

	public static Boolean getIsShowFaceGuideAfterUse() {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		return sp.getBoolean(FACE_GUIDE_N_TIME_USE, true);
	}

	public static void setIsShowFaceCoupleGuideAfterUse(boolean isShow) {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(FACE_COUPLE_GUIDE_N_TIME_USE, isShow);
		editor.commit();
	}

	public static Boolean getIsShowFaceCoupleGuideAfterUse() {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		return sp.getBoolean(FACE_COUPLE_GUIDE_N_TIME_USE, true);
	}

	public static void setIsShowMaterialThemeGuide(boolean isTrue) {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(MATERIAL_THEME_GUIDE, isTrue);
		editor.commit();
	}

	public static Boolean getIsShowMaterialThemeGuide() {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// Defaults to true; the setter stores either value.
		return sp.getBoolean(MATERIAL_THEME_GUIDE, true);
	}

	public static void setMaterailTime(long materailTime) {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		sp.edit().putLong(MATERIAL_TIME, materailTime).commit();
	}

	public static long getMaterailTime() {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// 0 means no material time has been stored.
		return sp.getLong(MATERIAL_TIME, 0);
	}

	public static boolean isNeedToShowOldGuide() {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// Both conditions must hold: the stored flag (default true) and the legacy file check.
		// Because of short-circuiting, the file system is only checked while the flag is still
		// true.
		return sp.getBoolean(MATERIAL_OLD_SHOWED, true) && isOldUser();
	}

	private static boolean isOldUser() {
		// The path is built by plain string concatenation, so it points inside legacyRoot only if
		// that value ends with a path separator. Existence is checked again on every call.
		File file = new File(LegacyData.legacyRoot + "tc");
		return file.exists();
	}

	public static void setNeedToShowOldGuide(boolean isOld) {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		sp.edit().putBoolean(MATERIAL_OLD_SHOWED, isOld).commit();
	}

	public static boolean isMMPurchasedShown() {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// The key is suffixed with the app's version name, so each version keeps its own flag, and
		// it reads false again after the version name changes.
		boolean isOldUser= sp.getBoolean(MATERIAL_MANAGE_TIP_SHOWN_PURCHASED + AppInfo.getInstance().getVersionName(),
				false);
		return isOldUser;
	}

	public static void setMMPurchasedShown(boolean isMMShown) {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// Uses the same version-suffixed key as isMMPurchasedShown, so the value only applies to
		// the running version.
		sp.edit().putBoolean(MATERIAL_MANAGE_TIP_SHOWN_PURCHASED + AppInfo.getInstance().getVersionName(), isMMShown)
				.commit();
	}

	public static boolean isMMFreeShown() {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// Version-suffixed like the purchased variant, but with its own prefix, so the free and
		// purchased tips are tracked separately.
		boolean isOldUser= sp.getBoolean(MATERIAL_MANAGE_TIP_SHOWN_FREE + AppInfo.getInstance().getVersionName(),
				false);
		return isOldUser;
	}

	public static void setMMFreeShown(boolean isMMShown) {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		sp.edit().putBoolean(MATERIAL_MANAGE_TIP_SHOWN_FREE + AppInfo.getInstance().getVersionName(), isMMShown).commit();
	}

	public static boolean isNeedToSendOldMaterialStatistic() {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// Requires the stored flag (default true) and LegacyData.hasLegacyData();
		// setIsNeedToSendOldMaterialStatistic only ever writes false.
		return sp.getBoolean(OLD_MATERIAL_UMENGCOUNT, true) && LegacyData.hasLegacyData();
	}

	public static void setIsNeedToSendOldMaterialStatistic() {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		sp.edit().putBoolean(OLD_MATERIAL_UMENGCOUNT, false).commit();
	}

	/**
	 * Captured once when the class initializes. Static initializers run in the order they appear,
	 * and none before this one calls a method, so the field is assigned before any method can run.
	 * Every method that takes no Context depends on it being non-null.
	 */
	private static Context mAppContext = MainApplication.getAppInstance();

	/**
	 * <p>
	 * 贴纸、文字、道具是否有新素材
	 * 
	 * @return
	 */
	public static boolean getMaterialDecorationNew() {
		// Each count is read by getMaterialNewCount from the product path plus "_count", and ||
		// stops at the first positive count. cancelMaterialDecorationNew zeroes exactly these
		// three counts.
		return getMaterialNewCount(ProductType.ACCESSORY.getPath()) > 0
				|| getMaterialNewCount(ProductType.STICKER.getPath()) > 0
				|| getMaterialNewCount(ProductType.TEXT.getPath()) > 0;
	}

	/**
	 * <p>
	 * 拼图是否有新素材
	 * 
	 * @return
	 */
	public static boolean getMaterialCollageNew() {
		// True if any of the five collage product types has a positive new count.
		return getMaterialNewCount(ProductType.JIGSAW_BG.getPath()) > 0
				|| getMaterialNewCount(ProductType.JIGSAW_SIMPLE_3_4.getPath()) > 0
				|| getMaterialNewCount(ProductType.JIGSAW_SIMPLE.getPath()) > 0
				|| getMaterialNewCount(ProductType.JIGSAW_SIMPLE_1_1.getPath()) > 0
				|| getMaterialNewCount(ProductType.JIGSAW_JOINT.getPath()) > 0;
	}

	public static boolean getMaterialFrameNew() {
        // Reads the same two frame counts that cancelMaterialFrameNew sets to 0.
        return (getMaterialNewCount(ProductType.FRAME_HV.getPath()) > 0)
                || (getMaterialNewCount(ProductType.FRAME_N.getPath()) > 0);
	}

	/**
	 * <p>
	 * 彩妆是否有新素材
	 * 
	 * @return
	 */
	public static boolean getMaterialMakeupNew() {
		// The four makeup product types are checked in two steps, and evaluation stops at the
		// first positive count.
		boolean status = getMaterialNewCount(ProductType.MAKEUP_CARTOON.getPath()) > 0
				|| getMaterialNewCount(ProductType.MAKEUP_FESTIVAL.getPath()) > 0;
         return status || getMaterialNewCount(ProductType.MAKEUP_MOVIE.getPath()) > 0
                 || (getMaterialNewCount(ProductType.MAKEUP_OTHERS.getPath()) > 0);
	}

	public static void setMaterialFirstDownloadSuccess(boolean ifSuccess) {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// The first-download flags default to false until a value is stored.
		sp.edit().putBoolean(MATERIAL_FIRST_DOWNLOAD_SUCCESS, ifSuccess)
				.commit();
	}

	public static boolean getMaterialFirstDownloadSuccess() {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		return sp.getBoolean(MATERIAL_FIRST_DOWNLOAD_SUCCESS, false);
	}

	public static void setFrameFirstDownloadSuccess(boolean ifSuccess) {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		sp.edit().putBoolean(FRAME_FIRST_DOWNLOAD_SUCCESS, ifSuccess).commit();
	}

	public static boolean getFrameFirstDownloadSuccess() {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		return sp.getBoolean(FRAME_FIRST_DOWNLOAD_SUCCESS, false);
	}

	public static void setJigsawJointNewShowed(boolean isNew) {
		// The jigsaw, poster, template, freestyle and TV mood badge flags all default to false
		// when absent.
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(JIGSAW_JOINT_NEW, isNew);
		editor.commit();
	}

	// 拼图界面是否显示new
	public static Boolean getJigsawJointNewShowed() {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		return sp.getBoolean(JIGSAW_JOINT_NEW, false);
	}

	public static void setPosterNewShowed(boolean isNew) {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(JIGSAW_POSTER_NEW, isNew);
		editor.commit();
	}

	// 拼图界面是否显示new
	public static Boolean getPosterNewShowed() {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		return sp.getBoolean(JIGSAW_POSTER_NEW, false);
	}

	public static void setJigsawTemplateNewShowed(boolean isNew) {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(JIGSAW_TEMPLATE_NEW, isNew);
		editor.commit();
	}

	// 拼图界面是否显示new
	public static Boolean getJigsawTemplateNewShowed() {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		return sp.getBoolean(JIGSAW_TEMPLATE_NEW, false);
	}

	public static void setJigsawFreeStyleNewShowed(boolean isNew) {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(JIGSAW_FREESTYLE_NEW, isNew);
		editor.commit();
	}

	// 拼图界面是否显示new
	public static Boolean getJigsawFreeStyleNewShowed() {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		return sp.getBoolean(JIGSAW_FREESTYLE_NEW, false);
	}

	public static void setTVMoodNewShowed(boolean isNew) {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(TV_MOOD_NEW, isNew);
		editor.commit();
	}

	public static Boolean getTVMoodNewShowed() {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		return sp.getBoolean(TV_MOOD_NEW, false);
	}

	public static void setFunctionNewShowed(String productId, boolean isNew) {
		// The key is FUNCTION_NEW joined directly with productId, so productId "12" gives
		// "361function_new_12". The getter defaults to false.
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(FUNCTION_NEW + productId, isNew);
		editor.commit();
	}

	public static Boolean getFunctionNewShowed(String productId) {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		return sp.getBoolean(FUNCTION_NEW + productId, false);
	}

	public static void setTagNewShowed(String productId, boolean isNew) {
		// The key is TAG_NEW joined with productId, for example "tag_new_12"; the getter defaults
		// to false.
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(TAG_NEW + productId, isNew);
		editor.commit();
	}

	public static Boolean getTagNewShowed(String productId) {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		return sp.getBoolean(TAG_NEW + productId, false);
	}

    /**
	 * <p>
	 * 设置该产品是否有new标识
	 * 
	 * @param id
	 * @param ifNeedNew
	 */
	public static void setProductUsedNew(int id, boolean ifNeedNew) {
		// Uses the SETTING_MATERIAL file, whose keys are shared with setMaterialLockStatus, so an
		// int id and a lock id with the same text would use one key.
		SharedPreferences sp = mAppContext.getSharedPreferences(SETTING_MATERIAL, Context.MODE_PRIVATE);
		// false removes the key instead of storing false. Since getProductUsedNew defaults to
		// false, removal reads the same and keeps the file small. Example: id 42 uses the key
		// "42".
		if (ifNeedNew) {
			sp.edit().putBoolean(id + "", ifNeedNew).commit();
		} else {
			sp.edit().remove(id + "").commit();
		}
	}

    /**
	 * <p>
	 * 查看该产品是否有new标识
	 * 
	 * @param id
	 * @return
	 */
	public static boolean getProductUsedNew(int id) {

		SharedPreferences sp = mAppContext.getSharedPreferences(SETTING_MATERIAL, Context.MODE_PRIVATE);
		return sp.getBoolean(id + "", false);
	}

	public static void setMaterialLockStatus(String id, boolean isLock) {
		SharedPreferences sp = mAppContext.getSharedPreferences(SETTING_MATERIAL, Context.MODE_PRIVATE);
		sp.edit().putBoolean(id, isLock).commit();
	}

	public static boolean getMaterialLockStatus(String id) {
		SharedPreferences sp = mAppContext.getSharedPreferences(SETTING_MATERIAL, Context.MODE_PRIVATE);
		// Defaults to true, so a material counts as locked until a value is stored for its id.
		return sp.getBoolean(id, true);
	}

	public static int getMaterialNewCount(String id) {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// The key is the id joined with "_count", so an id "p" reads "p_count"; the default is 0.
		return sp.getInt(id + MATERIAL_NEW_COUNT, 0);
	}

	public static void setMaterialNewCount(String id, int count) {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		sp.edit().putInt(id + MATERIAL_NEW_COUNT, count).commit();
	}

	/**
	 * Reads, adds and writes back with no clamping. Example: a stored 2 with count 3 stores 5, and
	 * a negative count lowers the total and can take it below 0.
	 */
	public static void addMaterialNewCount(String id, int count) {
		count += getMaterialNewCount(id);
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		sp.edit().putInt(id + MATERIAL_NEW_COUNT, count).commit();
	}

	public static String getMaterialJson(ProductType productType) {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// The key is the product path plus "_sort_json"; "" is returned when absent.
		return sp.getString(productType.getPath() + MATERIAL_JSON, "");
	}

	public static void setMaterialJson(ProductType productType,
			String jsonContent) {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		sp.edit().putString(productType.getPath() + MATERIAL_JSON, jsonContent)
				.commit();
	}

	/**
	 * <p>
	 * 记录新下载的效果ID
	 */
	public static void addNewEffectDownload(ProductType productType, int id) {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// The JSON array of effect ids is stored under the product path plus
		// "_effect_new_download_showed".
		String jsonString = sp.getString(productType.getPath() + IS_EFFECT_NEW_SHOWED, "");
		JSONArray array;
		// Appends without checking for duplicates. Example: stored "[3]" with id 7 becomes
		// "[3,7]", and adding 3 again gives "[3,7,3]".
		if (jsonString != null && !jsonString.equals("")) {
			try {
				array = new JSONArray(jsonString);
				array.put(id);
			} catch (JSONException e) {
				e.printStackTrace();
				array = new JSONArray();
				array.put(id);
			}
		} else {
			array = new JSONArray();
			array.put(id);
		}
		sp.edit().putString(productType.getPath() + IS_EFFECT_NEW_SHOWED, array.toString()).commit();
	}

	/**
	 * <p>
	 * 是否有未被移除(非-1)的新下载效果
	 */
	public static boolean getIsNewEffectDownload(ProductType productType) {
		// A missing or empty value returns false, and so does text that cannot be parsed as JSON;
		// entries reset to -1 by removeNewEffectDownload are meant not to count.
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		String jsonString = sp.getString(productType.getPath() + IS_EFFECT_NEW_SHOWED, "");
		if (jsonString != null && !jsonString.equals("")) {
			try {
				JSONArray array = new JSONArray(jsonString);
				if (array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						if (array.get(i) != Integer.valueOf(-1)) {
							return true;
						}
					}
				}
				return false;
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}

	/**
	 * <p>
	 * 把新下载效果中的该ID标记为-1
	 */
	public static void removeNewEffectDownload(ProductType productType, int id) {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		String jsonString = sp.getString(productType.getPath() + IS_EFFECT_NEW_SHOWED, "");
		// Nothing is written when the key is absent or empty.
		if (jsonString != null && !jsonString.equals("")) {
			JSONArray array = null;
			try {
				array = new JSONArray(jsonString);
				// Every matching entry is replaced with -1 instead of being removed, so the other
				// positions stay the same. Example: [5,7,5] with id 5 becomes [-1,7,-1].
				for (int i = 0; i < array.length(); i++) {
					if (array.getInt(i) == id) {
						array.put(i, -1);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			sp.edit().putString(productType.getPath() + IS_EFFECT_NEW_SHOWED, array.toString()).commit();
		}
	}

    /**
	 * <p>
	 * 取消所有图层(贴纸,文字,道具)的标识
	 */
	public static void cancelMaterialDecorationNew() {
		// Setting the counts to 0 rather than removing the keys gives the same result, since
		// getMaterialNewCount defaults to 0; afterwards getMaterialDecorationNew returns false.
		setMaterialNewCount(ProductType.ACCESSORY.getPath(), 0);
		setMaterialNewCount(ProductType.STICKER.getPath(), 0);
		setMaterialNewCount(ProductType.TEXT.getPath(), 0);

	}

	public static void cancelMaterialFrameNew() {
		// Zeroes the two frame counts that getMaterialFrameNew checks, so it returns false
		// afterwards.
		setMaterialNewCount(ProductType.FRAME_HV.getPath(), 0);
		setMaterialNewCount(ProductType.FRAME_N.getPath(), 0);
	}

	/**
	 * 设置上次启动的版本号
	 * 
	 * @param context
	 */
	public static void setLastAppVersion(Context context) {
		// Uses the caller's context rather than mAppContext. It stores the current version code
		// under the same key that shouldShowWelcomeGuide compares, so the version check stops
		// forcing the guide until the version code increases.
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences("setting", Context.MODE_PRIVATE);
        sp.edit()
                .putInt(WELCOME_GUIDE_VERSION,
                        PhoneBasicUtils.getVersionCode(context, context.getPackageName()))
                .commit();
	}

	/**
	 * 获取上次启动的版本号
	 * 
	 * @return lastAppVersion
	 */
	public static int getLastAppVersion(Context context) {
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// 0 means no version has been recorded.
		return sp.getInt(WELCOME_GUIDE_VERSION, 0);
	}

	public static int getShowCount() {
		// Mode 0 equals Context.MODE_PRIVATE. When no count is stored,
		// SHOW_GUIDE_SHOW_COUNT_DEFAULT (3) is returned.
		SharedPreferences sp = mAppContext.getSharedPreferences(
				SHOW_GUIDE_PREFIX, 0);
		return sp.getInt(SHOW_GUIDE_SHOW_COUNT, SHOW_GUIDE_SHOW_COUNT_DEFAULT);
	}

	public static void setShowCount(int showCount) {
		SharedPreferences sp = mAppContext.getSharedPreferences(
				SHOW_GUIDE_PREFIX, 0);
		// Uses apply(), which updates the in-memory value at once and writes to disk in the
		// background, unlike the commit() used by most setters here.
		sp.edit().putInt(SHOW_GUIDE_SHOW_COUNT, showCount).apply();
	}

	public static boolean getShowOnce() {
		SharedPreferences sp = mAppContext.getSharedPreferences(
				SHOW_GUIDE_PREFIX, 0);
		// Defaults to false. setShowOnce only writes true, so the flag is one-way.
		boolean showOnce = sp.getBoolean(
				SHOW_GUIDE_IS_FIRST_SHOW, false);
		return showOnce;
	}

	public static void setShowOnce() {
		SharedPreferences sp = mAppContext.getSharedPreferences(
				SHOW_GUIDE_PREFIX, 0);
		sp.edit()
				.putBoolean(
						SHOW_GUIDE_IS_FIRST_SHOW,
						true).apply();
	}

	public static String[] getCheckedCheckBox() {
		SharedPreferences sp = mAppContext.getSharedPreferences(SHARE_PREF, Context.MODE_PRIVATE);
		// Indices are stored as comma-separated text. An empty string splits into a one-element
		// array holding "", not an empty array.
		String checked = sp.getString(SHARE_SHARED, "");
        String[] strs = checked.split(",");
        // For non-Chinese locales, each stored index s is mapped to (s + 3) mod 7, which undoes
        // saveCheckedCheckBox. Example: "4,0" is returned as ["0","3"]. Strings other than "0" to
        // "6" pass through unchanged.
        if (!LocaleUtils2.isChinese(mAppContext)) {
            for (int i = 0; i < strs.length; i++) {
                if (strs[i].equals("4")) {
                    strs[i] = "0";
                } else if (strs[i].equals("5")) {
                    strs[i] = "1";
                } else if (strs[i].equals("6")) {
                    strs[i] = "2";
                } else if (strs[i].equals("0")) {
                    strs[i] = "3";
                } else if (strs[i].equals("1")) {
                    strs[i] = "4";
                } else if (strs[i].equals("2")) {
                    strs[i] = "5";
                } else if (strs[i].equals("3")) {
                    strs[i] = "6";
                }
            }
        }
        return strs;
	}

    public static void saveCheckedCheckBox(List<Integer> checkedArray) {
        SharedPreferences sp = mAppContext.getSharedPreferences(SHARE_PREF, Context.MODE_PRIVATE);
        // An empty list stores "", which getCheckedCheckBox reads back as [""].
        if (checkedArray.size() == 0) {
            sp.edit().putString("share", "").commit();
        } else {
            // For non-Chinese locales, each index i becomes (i + 4) mod 7, so 0 becomes 4, 3
            // becomes 0 and 6 becomes 3. The caller's list is rewritten in place through set().
            // Elements must be non-null, because the == comparisons unbox them.
            if (!LocaleUtils2.isChinese(mAppContext)) {
                for (int i = 0; i < checkedArray.size(); i++) {
                    if (checkedArray.get(i) == 0) {
                        checkedArray.set(i, 4);
                    } else if (checkedArray.get(i) == 1) {
                        checkedArray.set(i, 5);
                    } else if (checkedArray.get(i) == 2) {
                        checkedArray.set(i, 6);
                    } else if (checkedArray.get(i) == 3) {
                        checkedArray.set(i, 0);
                    } else if (checkedArray.get(i) == 4) {
                        checkedArray.set(i, 1);
                    } else if (checkedArray.get(i) == 5) {
                        checkedArray.set(i, 2);
                    } else if (checkedArray.get(i) == 6) {
                        checkedArray.set(i, 3);
                    }
                }
            }
            // Example: [1, 2] builds "1,2,", and the trailing comma is dropped to store "1,2"
            // under the key "share", which equals SHARE_SHARED.
            String array = "";
            for (int i = 0; i < checkedArray.size(); i++) {
                array += String.valueOf(checkedArray.get(i)) + ",";
            }
            array = array.substring(0, array.length() - 1);
            sp.edit().putString("share", array).commit();
        }
    }

	public static void setTopic(String topic) {
		// Written to the "setting" file, not to the SHARE_PREF file used for the checked share
		// targets.
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(SHARE_TOPIC, topic);
		editor.commit();
	}

	public static String getTopic() {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		return sp.getString(SHARE_TOPIC, "");
	}

	public static void setShowSaveSharePopAd(boolean yes) {
		// The save/share pop-ad state lives in the SETTING_AD file. The show flag defaults to
		// false, and the count and time default to 0.
		mAppContext.getSharedPreferences(SETTING_AD, Context.MODE_PRIVATE)
				.edit().putBoolean(SAVE_SHARE_POP_AD_SHOW, yes).commit();
	}

	public static boolean shouldShowSaveSharePopAd() {
		return mAppContext.getSharedPreferences(SETTING_AD, Context.MODE_PRIVATE)
				.getBoolean(SAVE_SHARE_POP_AD_SHOW, false);
	}

	public static void setSaveSharePopAdShowCount(int showCount) {
		mAppContext.getSharedPreferences(SETTING_AD, Context.MODE_PRIVATE)
				.edit().putInt(SAVE_SHARE_POP_AD_SHOW_COUNT, showCount).commit();
	}

	public static void setSaveSharePopAdShowTime(long showTime) {
		mAppContext.getSharedPreferences(SETTING_AD, Context.MODE_PRIVATE)
				.edit().putLong(SAVE_SHARE_POP_AD_SHOW_TIME, showTime).commit();
	}

	public static int getSaveSharePopAdShowCount() {
		return mAppContext.getSharedPreferences(SETTING_AD, Context.MODE_PRIVATE)
				.getInt(SAVE_SHARE_POP_AD_SHOW_COUNT, 0);
	}

	public static long getSaveSharePopAdShowTime() {
		return mAppContext.getSharedPreferences(SETTING_AD, Context.MODE_PRIVATE)
				.getLong(SAVE_SHARE_POP_AD_SHOW_TIME, 0);
	}

	public static void setShowWelcomePagePopAd(boolean yes) {
		// The welcome-page pop ad uses the same SETTING_AD file, with separate keys and the same
		// defaults: false, 0 and 0.
		mAppContext.getSharedPreferences(SETTING_AD, Context.MODE_PRIVATE)
				.edit().putBoolean(WELCOME_PAGE_POP_AD_SHOW, yes).commit();
	}

	public static boolean shouldShowWelcomePagePopAd() {
		return mAppContext.getSharedPreferences(SETTING_AD, Context.MODE_PRIVATE)
				.getBoolean(WELCOME_PAGE_POP_AD_SHOW, false);
	}

	public static void setWelcomePagePopAdShowCount(int showCount) {
		mAppContext.getSharedPreferences(SETTING_AD, Context.MODE_PRIVATE)
				.edit().putInt(WELCOME_PAGE_POP_AD_SHOW_COUNT, showCount).commit();
	}

	public static int getWelcomePagePopAdShowCount() {
		return mAppContext.getSharedPreferences(SETTING_AD, Context.MODE_PRIVATE)
				.getInt(WELCOME_PAGE_POP_AD_SHOW_COUNT, 0);
	}

	public static void setWelcomePagePopAdShowTimestamp(long showTime) {
		mAppContext.getSharedPreferences(SETTING_AD, Context.MODE_PRIVATE)
				.edit().putLong(WELCOME_PAGE_POP_AD_SHOW_TIME, showTime).commit();
	}

	public static long getWelcomePagePopAdShowTimestamp() {
		return mAppContext.getSharedPreferences(SETTING_AD, Context.MODE_PRIVATE)
				.getLong(WELCOME_PAGE_POP_AD_SHOW_TIME, 0);
	}

	public static void setAdRemoved(boolean isRemoved) {
		// The listener is notified after every call, even when the stored value has not changed.
		mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE).edit()
				.putBoolean(AD_REMOVE, isRemoved).commit();
		if (mAdConfigUpdateListener != null) {
			mAdConfigUpdateListener.onUpdated();
		}
	}

	/**
	 * Defaults to false, so ads count as not removed until setAdRemoved(true) is called.
	 */
	public static boolean getIsAdRemoved() {
		return mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE)
				.getBoolean(AD_REMOVE, false);

	}

	public static void setAdConfigs(String json) {
		// have updated
		SharedPreferences sp = mAppContext.getSharedPreferences(AD_INFO,
				Context.MODE_PRIVATE);
		// The JSON is stored under KEY_CONTEXT in the AD_INFO file.
		String adconfigs = sp.getString(KEY_CONTEXT, null);
		// A null json is ignored. Text equal to what is already stored causes neither a write nor
		// a notification, so the listener only hears about real changes.
		if (json != null && !json.equals(adconfigs)) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(KEY_CONTEXT, json);
			editor.commit();
			if (mAdConfigUpdateListener != null) {
				mAdConfigUpdateListener.onUpdated();
			}
		}
	}

	public static String getAdConfigs() {
		SharedPreferences sp = mAppContext.getSharedPreferences(AD_INFO,
				Context.MODE_PRIVATE);
		// null means no ad config has been stored.
		return sp.getString(KEY_CONTEXT, null);
	}

	private static final String KEY_CONTEXT = "context";
	/**
	 * A single static slot: each setAdConfigUpdateListener call replaces the previous listener,
	 * and passing null turns notification off.
	 */
	private static AdConfigUpdateListener mAdConfigUpdateListener;

	/**
	 * Called synchronously on the thread that called setAdRemoved or setAdConfigs, after the write
	 * has been committed.
	 */
	public interface AdConfigUpdateListener {
		void onUpdated();
	}

	public static void setAdConfigUpdateListener(
			AdConfigUpdateListener adConfigUpdateListener) {
		mAdConfigUpdateListener = adConfigUpdateListener;
	}

	public static long getLastMaterialCheckTime() {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// 0 means no material check time has been recorded.
		return sp.getLong(MATERIAL_CHECK_TIME, 0);
	}

	public static void setLastMaterialCheckTime(long time) {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		sp.edit().putLong(MATERIAL_CHECK_TIME, time).commit();
	}

	public static boolean getNewMaterialStatus(int id) {
		// Uses its own file, keyed by the decimal id. The default is true, and
		// setNewMaterialStatus only writes false, so each id's status is one-way.
		SharedPreferences sp = mAppContext.getSharedPreferences(NEW_MATERIAL_STATUS, Context.MODE_PRIVATE);
		return sp.getBoolean(String.valueOf(id), true);
	}

	public static void setNewMaterialStatus(int id) {
		SharedPreferences sp = mAppContext.getSharedPreferences(NEW_MATERIAL_STATUS, Context.MODE_PRIVATE);
		sp.edit().putBoolean(String.valueOf(id), false).commit();
	}

	public static boolean isFirstStartUpVer311() {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// The two startup flags default to true, and their setters only write false.
		return sp.getBoolean(FIRST_STARTUP_VER311, true);
	}

	public static void setFirstStartUpVer311() {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		sp.edit().putBoolean(FIRST_STARTUP_VER311, false).commit();
	}

	public static boolean getFirstStartUpCameraVer311() {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		return sp.getBoolean(FIRST_STARTUP_CAMERA_VER311, true);
	}

	public static void setFirstStartUpCameraVer311() {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		sp.edit().putBoolean(FIRST_STARTUP_CAMERA_VER311, false).commit();
	}

	public static Boolean getItemStoreNew() {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// The item store, jigsaw, MV, pick, external and camera badges all default to true, and
		// their setters store either value.
		return sp.getBoolean(MOTU_ITEMSTORE, true);
	}

	public static void setItemStoreNew(boolean newNess) {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		sp.edit().putBoolean(MOTU_ITEMSTORE, newNess).commit();
	}

	public static Boolean getJigsawNew() {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		return sp.getBoolean(MOTU_JIGSAW, true);
	}

	public static void setJigsawNew(boolean newNess) {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		sp.edit().putBoolean(MOTU_JIGSAW, newNess).commit();
	}

	public static Boolean getMvNew() {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		return sp.getBoolean(MOTU_MV, true);
	}

	public static void setMvNew(boolean newNess) {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		sp.edit().putBoolean(MOTU_MV, newNess).commit();
	}

	public static Boolean getPickNew() {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		return sp.getBoolean(MOTU_PICK, true);
	}

	public static void setPickNew(boolean newNess) {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		sp.edit().putBoolean(MOTU_PICK, newNess).commit();
	}

	public static Boolean getExternalNew() {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		return sp.getBoolean(MOTU_EXTERNAL, true);
	}

	public static void setExternalNew(boolean newNess) {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		sp.edit().putBoolean(MOTU_EXTERNAL, newNess).commit();
	}

	public static Boolean getCameraNew() {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		return sp.getBoolean(MOTU_CAMERA, true);
	}

	public static void setCameraNew(boolean newNess) {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		sp.edit().putBoolean(MOTU_CAMERA, newNess).commit();
	}

	public static Boolean getWelcomePageItemNew(String product) {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// The product is appended without a separator, so "x" gives the key
		// "motu_welcomepage_item_typex". The default is true.
		return sp.getBoolean(MOTU_WELCOMEPAGE_ITEM + product, true);
	}

	public static void setWelcomePageItemNew(String product, boolean newNess) {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		sp.edit().putBoolean(MOTU_WELCOMEPAGE_ITEM + product, newNess).commit();
	}

	public static String getSelectedWatermarkId() {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// Returns null only if nothing was ever stored. After setSelectedWatermarkId(null), it
		// returns "".
		return sp.getString(MOTU_SELECTED_WATERMARK, null);
	}

	public static void setSelectedWatermarkId(String watermarkId) {
		// null is stored as "" because SharedPreferences would treat a null putString as a
		// removal.
		String id = watermarkId == null ? "" : watermarkId;
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		sp.edit().putString(MOTU_SELECTED_WATERMARK, id).commit();
	}

	
	public static Boolean getWonderMarketNewShowed() {
        SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// Defaults to false; the setter stores either value.
		return sp.getBoolean(IS_WONDERMARKET_NEW_SHOWED, false);
	}
	public static void setWonderMarketNewShowed(boolean isNew) {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		sp.edit().putBoolean(IS_WONDERMARKET_NEW_SHOWED, isNew).commit();
	}
	public static Boolean getMosaiceNewShowed() {
		return true;
	}
	public static void setMosaicNewShowed(boolean isNew) {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		sp.edit().putBoolean(IS_MOSAICLE_NEW_SHOWED, isNew).commit();
	}
	public static Boolean getScrawlNewShowed() {
		return true;
	}
	public static void setScrawlNewShowed(boolean isNew) {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		sp.edit().putBoolean(IS_SCRAWL_NEW_SHOWED, isNew).commit();
	}
	
	public static Boolean getLongLegGuideShowed() {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// Defaults to false until setLongLegGuideShowed stores a value.
		return sp.getBoolean(IS_LONG_LEG_GUIDE_SHOWED, false);
	}

	public static void setLongLegGuideShowed(boolean isShowed) {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		sp.edit().putBoolean(IS_LONG_LEG_GUIDE_SHOWED, isShowed).commit();
	}

	public static Boolean getDecorationNewShowed() {
        return true;
	}

	public static void setDecorationNewShowed(boolean isNew) {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		sp.edit().putBoolean(IS_DECORATION_NEW_SHOWED, isNew).commit();
	}

	public static void setLastMosaic(int mode) {
	}
	
	public static int getLastMosaic() {
		return 1;
	}

	public static void setLastScrawl(int mode) {
	}
	
	public static int getLastScrawl() {
		return 1;
	}

    /**
	 * 获取充电锁屏显示的第一天
	 *
	 */
	public static long getChargingFirstAlertShowDate() {
		// The charging values live in the SETTING_CHARGING file; both dates default to 0 when
		// absent.
		return mAppContext.getSharedPreferences(SETTING_CHARGING, Context.MODE_PRIVATE).getLong(
				CHARGING_ALERT_FIRST_SHOW_DATE, 0);
	}

    /**
	 * 设置充电锁屏显示的第一天
	 *
	 */
	public static void setChargingFirstAlertShowDate(long date) {
		mAppContext.getSharedPreferences(SETTING_CHARGING, Context.MODE_PRIVATE).edit()
				.putLong(CHARGING_ALERT_FIRST_SHOW_DATE, date).commit();
	}

    /**
	 * 获取锁屏提示框最近显示的时间
	 */
	public static long getChargingAlertShownDate() {
		return mAppContext.getSharedPreferences(SETTING_CHARGING, Context.MODE_PRIVATE).getLong(
				CHARGING_ALERT_SHOW_DATE, 0);
	}

	public static void setChargingAlertShownDate(long newDate) {
		mAppContext.getSharedPreferences(SETTING_CHARGING, Context.MODE_PRIVATE).edit()
				.putLong(CHARGING_ALERT_SHOW_DATE, newDate).commit();
	}

    /**
	 * 用户是否手动关闭过锁屏设置
	 * 
	 * @return
	 */
	public static boolean hasUserClosedChargingSetting() {
		// Defaults to false until setUserClosedChargingSetting stores a value.
		return mAppContext.getSharedPreferences(SETTING_CHARGING, Context.MODE_PRIVATE).getBoolean(
				USER_CLOSED_CHARGING, false);
	}

	public static void setUserClosedChargingSetting(boolean isClosed) {
		mAppContext.getSharedPreferences(SETTING_CHARGING, Context.MODE_PRIVATE).edit()
				.putBoolean(USER_CLOSED_CHARGING, isClosed).commit();
	}

    /**
	 * 标记新用户
	 */
	public static void setNewUserMark(Context context, boolean isNew) {
		// Uses the caller's context; getNewUserMark defaults to false.
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences("setting", Context.MODE_PRIVATE);
		sp.edit().putBoolean(NEW_USER_MARK, isNew).commit();
	}

    /**
	 * 是否新用户
	 */
	public static boolean getNewUserMark(Context context) {
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences("setting", Context.MODE_PRIVATE);
		return sp.getBoolean(NEW_USER_MARK, false);
	}

	public static boolean isNeedToShowOldUseGuide() {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// Requires the stored flag (default true) and LegacyData.hasLegacyData().
		return sp.getBoolean(MATERIAL_OLD_USE_SHOWED, true) && LegacyData.hasLegacyData();
	}

	public static void setNeedToShowOldUseGuide(boolean isShowed) {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
        sp.edit().putBoolean(MATERIAL_OLD_USE_SHOWED, isShowed).commit();
	}

	public static void setIsFistEmoji() {
		// Opens the file named by EMOJI_FIRST and writes the literal key "EMOJI_FIRST". It only
		// writes false, and getIsFistEmoji defaults to true.
		SharedPreferences sp = mAppContext.getSharedPreferences(EMOJI_FIRST,
				Context.MODE_PRIVATE);
		sp.edit().putBoolean("EMOJI_FIRST", false).commit();
	}

	public static Boolean getIsFistEmoji() {
		SharedPreferences sp = mAppContext.getSharedPreferences(EMOJI_FIRST,
				Context.MODE_PRIVATE);
		return sp.getBoolean("EMOJI_FIRST", true);
	}

	public static void setVideoUsed() {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		// Only ever writes true; getVideoUsed defaults to false.
		sp.edit().putBoolean(VIDEO_USED_STATE, true).commit();
	}

	public static boolean getVideoUsed() {
        SharedPreferences sp = mAppContext.getSharedPreferences("setting",
                Context.MODE_PRIVATE);
        return sp.getBoolean(VIDEO_USED_STATE, false);
	}

	public static void setScreenSaverFbid(String fbid) {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		sp.edit().putString(SCREEN_SAVER_FBID, fbid).commit();
	}

	public static String getScreenSaverFbid() {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		// null means no fbid has been stored.
		return sp.getString(SCREEN_SAVER_FBID, null);
	}

	public static void setEffectLockStatus(String productId, boolean isLock) {
		SharedPreferences sp = mAppContext.getSharedPreferences(SETTING_EFFECT,
				Context.MODE_PRIVATE);
		// Stored in SETTING_EFFECT under the raw productId; effectsToUnlockForAppName reads these
		// flags.
		sp.edit().putBoolean(productId, isLock).commit();
	}

	public static boolean getEffectLockStatus(String productId, boolean bDefaultStatus) {
		SharedPreferences sp = mAppContext.getSharedPreferences(SETTING_EFFECT,
				Context.MODE_PRIVATE);
		// The caller chooses the default, and effectsToUnlockForAppName passes false, so an fbId
		// with no entry is treated as unlocked.
		return sp.getBoolean(productId, bDefaultStatus);
	}

    public static void addEffectUnlockAppName(String fbId, String appName) {
        // 首先开启锁
        SettingUtil.setEffectLockStatus(fbId, true);
        // Records appName in a string set stored under fbId in SETTING_EFFECT_UNLOCK_APPS. The
        // lock flag is set to true just before this. Example: a stored {"a"} plus "b" becomes
        // {"a","b"}.
        SharedPreferences sp = mAppContext.getSharedPreferences(
                SETTING_EFFECT_UNLOCK_APPS, Context.MODE_PRIVATE);
        Set<String> appUnlockSet = null;
        Set<String> appNames = sp.getStringSet(fbId, null);
        if (appNames == null) {
            // A new HashSet is built, and the set returned by getStringSet is copied rather than
            // changed in place, because SharedPreferences does not allow callers to modify that
            // set.
            appUnlockSet = new HashSet<>();
        } else if (!appNames.contains(fbId)) {
            appUnlockSet = new HashSet<>(appNames);
        }
        // Written only when a set was prepared above.
        if (appUnlockSet != null) {
            appUnlockSet.add(appName);
            sp.edit().putStringSet(fbId, appUnlockSet).commit();
        }
    }
	
    public static Set<String> getEffectUnlockAppName(String fbId) {
        SharedPreferences sp = mAppContext.getSharedPreferences(
                SETTING_EFFECT_UNLOCK_APPS, Context.MODE_PRIVATE);
        // null means no app names are recorded for this fbId. The returned set comes straight from
        // SharedPreferences and should not be modified.
        return sp.getStringSet(fbId, null);
    }

    @SuppressWarnings("unchecked")
    public static HashSet<String> effectsToUnlockForAppName(String appName) {
        SharedPreferences sp = mAppContext.getSharedPreferences(
                SETTING_EFFECT_UNLOCK_APPS, Context.MODE_PRIVATE);
        // Scans every fbId key in the unlock-apps file. All values in that file are written by
        // addEffectUnlockAppName as string sets, which is what makes the unchecked cast hold.
        Map<String, ?> needToUnlockEffectMap = sp.getAll();
        HashSet<String> effects = new HashSet<>();
        boolean bIsLock = false;
        for (Map.Entry<String, ?> entry : needToUnlockEffectMap.entrySet()) {
            // The default false means an fbId with no lock entry is skipped. Example: if "f1" is
            // locked with {"a","b"} and appName is "b", the result is {"f1"}.
            bIsLock = SettingUtil.getEffectLockStatus(
                    entry.getKey(), false);
            // 首先这个 fbid 对应的效果没有被解锁
            // 其次这个 fbid 对应的 unlockAppName 刚刚下载好
            if (bIsLock
                    && ((Set<String>) entry.getValue()).contains(appName)) {
                effects.add(entry.getKey());
            }
        }
        return effects;
    }

	public static void setHongbaoToastShowed(boolean showed) {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		// Defaults to false until a value is stored.
		sp.edit().putBoolean(HONGBAO_ADJUST_TOAST, showed).commit();
	}

	public static boolean getHongbaoToastShowed() {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		return sp.getBoolean(HONGBAO_ADJUST_TOAST, false);
	}

    public static boolean setCollageTemplateMovedStatus(int templateIndex) {
    	SharedPreferences sp = mAppContext.getSharedPreferences(COLLAGE_TEMPLATE_MOVED,
    			Context.MODE_PRIVATE);
    	// Returns commit()'s result, which is true when the write reached storage. Each template
    	// index has its own key in the COLLAGE_TEMPLATE_MOVED file, and only true is ever written.
    	return sp.edit().putBoolean(String.valueOf(templateIndex), true).commit();
	}
	
	public static boolean getCollageTemplateMovedStatus(int templateIndex) {
		SharedPreferences sp = mAppContext.getSharedPreferences(COLLAGE_TEMPLATE_MOVED,
				Context.MODE_PRIVATE);
        // Defaults to false for any index that was never marked.
        return sp.getBoolean(String.valueOf(templateIndex), false);
	}
	
    public static void setPastaReferrer(String referrer) {
        SharedPreferences sp = mAppContext.getSharedPreferences("setting",
                Context.MODE_PRIVATE);
        sp.edit().putString(PASTA_REFERRER, referrer).commit();
	}

	public static String getPastaReferrer() {
        SharedPreferences sp = mAppContext.getSharedPreferences("setting",
                Context.MODE_PRIVATE);
        // null means no referrer has been stored.
        return sp.getString(PASTA_REFERRER, null);
	}

	public static void setPastaKeyReportTimestamp(long reportTimestamp) {
	    SharedPreferences sp = mAppContext.getSharedPreferences("setting",
                Context.MODE_PRIVATE);
        // The timestamp is stored under the PASTA_KEY_SIGN key; the getter defaults to 0.
        sp.edit().putLong(PASTA_KEY_SIGN, reportTimestamp).commit();
	}

    public static long getPastaKeyReportTimestamp() {
        SharedPreferences sp = mAppContext.getSharedPreferences("setting",
                Context.MODE_PRIVATE);
        return sp.getLong(PASTA_KEY_SIGN, 0);
    }

    public static void setSignatureTag(String signature) {
    	SharedPreferences sp = mAppContext.getSharedPreferences("setting",
                Context.MODE_PRIVATE);
            sp.edit().putString(PASTA_KEY_SIGNATURE, signature).commit();
    }
    
    public static String getSignatureTag() {
    	SharedPreferences sp = mAppContext.getSharedPreferences("setting",
                Context.MODE_PRIVATE);
            // null means no signature tag has been stored.
            return sp.getString(PASTA_KEY_SIGNATURE, null);
    }
    
    public static void setPastaInstallInfoReportedStatus() {
        SharedPreferences sp = mAppContext.getSharedPreferences("setting",
                Context.MODE_PRIVATE);
        // Only ever writes true; the getter defaults to false.
        sp.edit().putBoolean(PASTA_INSTALL_INFO, true).commit();
    }

    public static boolean getPastaInstallInfoReportedStatus() {
        SharedPreferences sp = mAppContext.getSharedPreferences("setting",
                Context.MODE_PRIVATE);
        return sp.getBoolean(PASTA_INSTALL_INFO, false);
    }
    
    public static void setSettingActivityShownVersion(int version) {
    	SharedPreferences sp = mAppContext.getSharedPreferences("setting",
                Context.MODE_PRIVATE);
            sp.edit().putInt(SETTING_ACTIVITY_SHOWN_VERSION, version).commit();
    }
    
    public static int getSettingActivityShownVersion() {
    	SharedPreferences sp = mAppContext.getSharedPreferences("setting",
                Context.MODE_PRIVATE);
            // 0 means the activity was never recorded as shown.
            return sp.getInt(SETTING_ACTIVITY_SHOWN_VERSION, 0);
    }
    
    public static void setShouldShowWelcomeGuide(Context context, boolean isNeed) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences("setting",
                Context.MODE_PRIVATE);
        // Two separate commits: the first records the current version code, the second stores the
        // flag. After both, shouldShowWelcomeGuide returns exactly isNeed until the version code
        // increases.
        sp.edit().putInt(WELCOME_GUIDE_VERSION, PhoneBasicUtils.getVersionCode(context, context.getPackageName())).commit();
        sp.edit().putBoolean(WELCOME_GUIDE_VER, isNeed).commit();
    }
    
    // 版本号比上次显示引导时新，或被标记需要显示时返回true
    public static boolean shouldShowWelcomeGuide(Context context) {
    	SharedPreferences sp = context.getApplicationContext().getSharedPreferences("setting",
                Context.MODE_PRIVATE);
        // An absent version reads as 0, so on a fresh install any positive current version returns
        // true whatever the flag holds.
        int shownVersion = sp.getInt(WELCOME_GUIDE_VERSION, 0);
        int currentVersion = PhoneBasicUtils.getVersionCode(context, context.getPackageName());
        Logger.debug(TAG, "current version: " + currentVersion + ", guide shown version: " + shownVersion);
        if (currentVersion > shownVersion) {
            return true;
        }
        return sp.getBoolean(WELCOME_GUIDE_VER, false);
    }

	public static void setLocalAppsUploadDate(){
		SharedPreferences sp = mAppContext.getSharedPreferences(SETTING,
				Context.MODE_PRIVATE);
		// Calendar.getInstance().getTimeInMillis() is the current epoch time in milliseconds.
		Calendar calendar = Calendar.getInstance();
		sp.edit().putLong(LOCAL_APPS_UPLOAD_DATE, calendar.getTimeInMillis())
				.commit();
	}

	public static long getLocalAppsUploadDate() {
		SharedPreferences sp = mAppContext.getSharedPreferences(SETTING,
				Context.MODE_PRIVATE);
		// 0 means no upload date has been recorded.
		return sp.getLong(LOCAL_APPS_UPLOAD_DATE, 0);
	}
	
	public static boolean getLogSaved() {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		// Defaults to false; the setter stores either value.
		return sp.getBoolean(LOG_SAVED, false);
	}
	public static void setLogSaved(boolean isSaved) {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		sp.edit().putBoolean(LOG_SAVED, isSaved).commit();
	}

	public static boolean getWatermarkAlertShown() {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		// The two watermark flags default to false, and their setters only write true.
		return sp.getBoolean(WATERMARK_ALERT_SHOWN, false);
	}

	public static void setWatermarkAlertShown() {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		sp.edit().putBoolean(WATERMARK_ALERT_SHOWN, true).commit();
	}
	
	public static boolean getWatermarkSettingShown() {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		return sp.getBoolean(WATERMARK_SETTING_SHOWN, false);
	}

	public static void setWatermarkSettingShown() {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		sp.edit().putBoolean(WATERMARK_SETTING_SHOWN, true).commit();
	}

	public static boolean getResultPageGuideViewShowed() {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		// Defaults to false; the setter stores either value.
		return sp.getBoolean(RESULT_PAGE_GUIDE_VIEW_SHOWED, false);
	}

	public static void setResultPageGuideViewShowed(boolean isShowed) {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		sp.edit().putBoolean(RESULT_PAGE_GUIDE_VIEW_SHOWED, isShowed).commit();
	}

	public static boolean isSnsPageHasShown() {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		// The two SNS flags default to false.
		return sp.getBoolean(SNS_PAGE_HAS_SHOWN, false);
	}

	public static void setIsSnsPageHasShown(boolean isSnsPageHasShown) {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		sp.edit().putBoolean(SNS_PAGE_HAS_SHOWN, isSnsPageHasShown).commit();
	}
	
	public static void setSnsShareCardHintShown (boolean status) {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		sp.edit().putBoolean(SNS_SHARE_CARD_HINT_SHOWN, status).commit();
	}
	
	public static boolean isSnsShareCardHintShown() {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		return sp.getBoolean(SNS_SHARE_CARD_HINT_SHOWN, false);
	}

	public static boolean getWaterReflectionGuideShowedStatus() {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		// The guide flag defaults to false, and its setter only writes true.
		return sp.getBoolean(WATER_REFLECTION_GUIDE_SHOWED, false);
	}
	
	public static void setWaterReflectionGuideShowedStatus() {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		sp.edit().putBoolean(WATER_REFLECTION_GUIDE_SHOWED, true).commit();
	}

	public static boolean getIsUseWaterReflection() {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		// Defaults to true. The direction and alpha below use -1 to mean that nothing has been
		// stored.
		return sp.getBoolean(WATER_REFLECTION_USE, true);
	}
	
	public static void setIsUseWaterReflection(boolean isUse) {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		sp.edit().putBoolean(WATER_REFLECTION_USE, isUse).commit();
	}
	
	public static int getWaterReflectionDirection() {
	    SharedPreferences sp = mAppContext.getSharedPreferences("setting",
	            Context.MODE_PRIVATE);
	    return sp.getInt(WATER_REFLECTION_DIRECTION, -1);
	}
	
	public static void setWaterReflectionDirection(int direction) {
	    SharedPreferences sp = mAppContext.getSharedPreferences("setting",
                Context.MODE_PRIVATE);
        sp.edit().putInt(WATER_REFLECTION_DIRECTION, direction).commit();
	}
	
    public static void setWaterReflectionAlpha(int alpha) {
        SharedPreferences sp = mAppContext.getSharedPreferences("setting",
                Context.MODE_PRIVATE);
        sp.edit().putInt(WATER_REFLECTION_ALPHA, alpha).commit();
	}
	
	public static int getWaterReflectionAlpha() {
        SharedPreferences sp = mAppContext.getSharedPreferences("setting",
                Context.MODE_PRIVATE);
        return sp.getInt(WATER_REFLECTION_ALPHA, -1);
	}

	public static void setShowMakeupCameraGuide() {
		// Changes only the in-memory field, so the guide shows again after the process restarts.
		showMakeupCameraGuide = false;
	}
	
	public static boolean isShowMakeupCameraGuide() {
		return showMakeupCameraGuide;
	}
	
	public static int getDapianStart() {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting",
				Context.MODE_PRIVATE);

		// Defaults to 2 when no value has been stored.
		return sp.getInt(DAPIAN_START, 2);
	}

	public static void setDapianStart(int dapianStart) {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		sp.edit().putInt(DAPIAN_START, dapianStart).commit();
	}
	
    public static boolean isFirstStartDapian() {
        SharedPreferences sp = mAppContext.getSharedPreferences("setting",
                Context.MODE_PRIVATE);
        // One-way: defaults to true, and setFirstStartDapian only writes false.
        return sp.getBoolean(DAPIAN_FIRST_START, true);
    }

    public static void setFirstStartDapian() {
        SharedPreferences sp = mAppContext.getSharedPreferences("setting",
                Context.MODE_PRIVATE);
        sp.edit().putBoolean(DAPIAN_FIRST_START, false).commit();
    }
    
    public static boolean isFirstStartDapianMood() {
        SharedPreferences sp = mAppContext.getSharedPreferences("setting",
                Context.MODE_PRIVATE);
        // The mood variant follows the same one-way pattern under its own key.
        return sp.getBoolean(DAPIAN_MOOD_FIRST_START, true);
    }

    public static void setFirstStartDapianMood() {
        SharedPreferences sp = mAppContext.getSharedPreferences("setting",
                Context.MODE_PRIVATE);
        sp.edit().putBoolean(DAPIAN_MOOD_FIRST_START, false).commit();
    }
    
    public static void setShengDanDataGenerated() {
        SharedPreferences sp = mAppContext.getSharedPreferences("setting",
                Context.MODE_PRIVATE);
            // Only ever writes true; the getter that follows defaults to false.
            sp.edit().putBoolean(SHENGDAN_DATA_GENERATED, true).commit();
    }public static boolean isShengDanDataGenerated() {
        SharedPreferences sp = mAppContext.getSharedPreferences("setting",
                Context.MODE_PRIVATE);
            return sp.getBoolean(SHENGDAN_DATA_GENERATED, false);
    }
    
    public static void setEmojiShareStatus() {
        SharedPreferences sp = mAppContext.getSharedPreferences("emoji_first",
                Context.MODE_PRIVATE);
            // Each emoji share flag is one-way: the setters write true, and the getters default to
            // false. All of them use the "emoji_first" file.
            sp.edit().putBoolean(EMOJI_SHARED, true).commit();
    }public static Boolean getEmojiShareStatus() {
        SharedPreferences sp = mAppContext.getSharedPreferences("emoji_first",
                Context.MODE_PRIVATE);
        return sp.getBoolean(EMOJI_SHARED, false);
    }
    public static void setEmojiShareTimelineStatus() {
        SharedPreferences sp = mAppContext.getSharedPreferences("emoji_first",
                Context.MODE_PRIVATE);
            sp.edit().putBoolean(EMOJI_SHARED_TIMELINE, true).commit();
    }
    public static Boolean getEmojiShareTimelineStatus() {
        SharedPreferences sp = mAppContext.getSharedPreferences("emoji_first",
                Context.MODE_PRIVATE);
        return sp.getBoolean(EMOJI_SHARED_TIMELINE, false);
    }
    public static void setEmojiShareWeiboStatus() {
        SharedPreferences sp = mAppContext.getSharedPreferences("emoji_first",
                Context.MODE_PRIVATE);
            sp.edit().putBoolean(EMOJI_SHARED_WEIBO, true).commit();
    }
    public static Boolean getEmojiShareWeiboStatus() {
        SharedPreferences sp = mAppContext.getSharedPreferences("emoji_first",
                Context.MODE_PRIVATE);
        return sp.getBoolean(EMOJI_SHARED_WEIBO, false);
    }
    
    public static void setEmojiMask(int mask) {
    	SharedPreferences sp = mAppContext.getSharedPreferences("emoji_first",
    			Context.MODE_PRIVATE);
    	// The getter below returns 1 when no mask has been stored.
    	sp.edit().putInt(MASK, mask).commit();
    }
    public static int getEmojiMask() {
    	SharedPreferences sp = mAppContext.getSharedPreferences("emoji_first",
    			Context.MODE_PRIVATE);
    	return sp.getInt(MASK , 1);
    }
    
    public static void setEmojiEntryGuideShown() {
		SharedPreferences sp = mAppContext.getSharedPreferences("emoji_first",
				Context.MODE_PRIVATE);
		// Only ever writes true; isEmojiEntryGuideShown defaults to false.
		sp.edit().putBoolean(EMOJI_IS_GUIDE_SHOWN, true).commit();
    }
    
    public static Boolean isEmojiEntryGuideShown() {
		SharedPreferences sp = mAppContext.getSharedPreferences("emoji_first",
				Context.MODE_PRIVATE);
		return sp.getBoolean(EMOJI_IS_GUIDE_SHOWN, false);
    }

	public static void setEyelargeState(int levelIndex) {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		// The beauty levels are stored as given, with no range check. The defaults are 25 for eye
		// enlarge, red-eye removal, thin and smooth, 50 for the remover, and 75 for whitening.
		sp.edit().putInt(EYEENLARGE, levelIndex).commit();
	}

	public static int getEyelargeState() {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		return sp.getInt(EYEENLARGE, 25);
	}
	
	public static void setRedeyeremoveState(int levelIndex) {
        SharedPreferences sp = mAppContext.getSharedPreferences("setting",
                Context.MODE_PRIVATE);
        sp.edit().putInt(REDEYEREMOVE, levelIndex).commit();
    }

    public static int getRedeyeremoveState() {
        SharedPreferences sp = mAppContext.getSharedPreferences("setting",
                Context.MODE_PRIVATE);
        return sp.getInt(REDEYEREMOVE, 25);
    }

	public static void setRemoverState(int levelIndex) {
        SharedPreferences sp = mAppContext.getSharedPreferences("setting",
                Context.MODE_PRIVATE);
        sp.edit().putInt(EFFECT_REMOVER, levelIndex).commit();
    }

    public static int getRemoverState() {
        SharedPreferences sp = mAppContext.getSharedPreferences("setting",
                Context.MODE_PRIVATE);
        return sp.getInt(EFFECT_REMOVER, 50);
    }

	public static void setThinState(int levelIndex) {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		sp.edit().putInt(THIN, levelIndex).commit();
	}

	public static int getThinState() {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		return sp.getInt(THIN, 25);
	}

    public static void setSmoothState(int levelIndex) {
        SharedPreferences sp = mAppContext.getSharedPreferences("setting",
                Context.MODE_PRIVATE);
        sp.edit().putInt(SKINSMOOTH, levelIndex).commit();
    }

    public static int getSmoothState() {
        SharedPreferences sp = mAppContext.getSharedPreferences("setting",
                Context.MODE_PRIVATE);
        return sp.getInt(SKINSMOOTH, 25);
    }

    public static void setWhiteState(int levelIndex) {
        SharedPreferences sp = mAppContext.getSharedPreferences("setting",
                Context.MODE_PRIVATE);
        sp.edit().putInt(SKINWHITE, levelIndex).commit();
    }

    public static int getWhiteState() {
        SharedPreferences sp = mAppContext.getSharedPreferences("setting",
                Context.MODE_PRIVATE);
        return sp.getInt(SKINWHITE, 75);
    }

	private static long getLastCheckinTime() {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		// 0 means no check-in has been recorded.
		return sp.getLong(CHECKIN_TIME, 0);
	}

	public static boolean getIsNeed2Checkin() {
		// Example: a last check-in of 1,000,000 gives a next check time of 44,200,000, and the
		// result is true only once the current time is strictly after that. If no check-in was
		// ever stored, the result is true for any real clock time.
		long nextCheckTime = getLastCheckinTime() + CHECKIN_INTERVAL;
		long now = System.currentTimeMillis();
		return now - nextCheckTime > 0;
	}
	
	public static void setLastCheckinTime() {
		SharedPreferences sp = mAppContext.getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		// Stores the current epoch milliseconds, which restarts the 12-hour interval.
		sp.edit().putLong(CHECKIN_TIME, System.currentTimeMillis()).commit();
	}
	
    public static void setPluginUpdateTime(String pluginId, long time) {
        SharedPreferences sp = mAppContext.getSharedPreferences("setting",
                Context.MODE_PRIVATE);
        // The key is PLUGIN_UPDATE_REMIND_LATER joined directly with pluginId.
        sp.edit().putLong(PLUGIN_UPDATE_REMIND_LATER + pluginId, time).commit();
    }

    public static boolean getPluginUpdateNeed2Show(String pluginId, long curTime) {
        SharedPreferences sp = mAppContext.getSharedPreferences("setting",
                Context.MODE_PRIVATE);
        long pluginUpdateTime = sp.getLong(PLUGIN_UPDATE_REMIND_LATER + pluginId, 0);
        // True once more than 24 hours have passed since the stored time. Example: a stored 1,000
        // needs curTime above 86,401,000. An absent key reads as 0, so any curTime above
        // 86,400,000 returns true.
        return pluginUpdateTime + PLUGIN_UPDATE_INTERVAL < curTime;
    }

    public static String getGuid() {
        // Uses the app's default preferences file, not "setting".
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        String guid = sp.getString("app_guid", "");
        // An absent or empty value triggers a new random UUID, which is saved so that later calls
        // return the same id.
        if (TextUtils.isEmpty(guid)) {
            guid = UUID.randomUUID().toString();
            sp.edit().putString("app_guid", guid).commit();
        }
        return guid;
    }

    public static Map<String, ?> getAllLabel() {
        SharedPreferences sp = mAppContext.getSharedPreferences(SETTING_LOG, Context.MODE_PRIVATE);
        // Returns every entry in the SETTING_LOG file, or an empty map when nothing is stored.
        return sp.getAll();
    }

    public static boolean getBoolean(int key) {
        SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
        // The key is PREFIX plus the id, so KEY_SETTINGS_GRID (20) reads "settings_20". The
        // default is false.
        return sp.getBoolean(PREFIX + String.valueOf(key), false);
    }

    public static boolean getBoolean(int key, boolean defaultValue) {
        SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
        return sp.getBoolean(PREFIX + String.valueOf(key), defaultValue);
    }

    public static int getInt(int key, int defaultValue) {
        SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
        // Example: KEY_CAPTURE_DELAYTIME (30) reads "settings_30".
        return sp.getInt(PREFIX + String.valueOf(key), defaultValue);
    }

    public static void save(int key, boolean value) {
        SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
        // A key saved as a boolean must be read with getBoolean. Reading it with getInt makes
        // SharedPreferences throw ClassCastException, and the reverse is also true.
        sp.edit().putBoolean(PREFIX + String.valueOf(key), value).commit();
    }

    public static void save(int key, int value) {
        SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
        sp.edit().putInt(PREFIX + String.valueOf(key), value).commit();
    }

    public static int getNotificationOpenType() {
        SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
        // Stored under the key "notification" in the "setting" file; the default is
        // NOTIFICATION_TYPE_OPEN.
        return sp.getInt(SETTING_NOTIFICATION, NOTIFICATION_TYPE_OPEN);
    }

    public static void setNotificationOpenType(int type) {
        SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
        sp.edit().putInt(SETTING_NOTIFICATION, type).commit();
    }

    public static boolean getNotifyForNewPhoto() {
        SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
        // The new-photo and new-screenshot flags both default to true.
        return sp.getBoolean(SETTING_NOTIFICATION_NEW_PHOTO, true);
    }

    public static void setNotifyForNewPhoto(boolean isNotify) {
        SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
        sp.edit().putBoolean(SETTING_NOTIFICATION_NEW_PHOTO, isNotify).commit();
    }

    public static boolean getNotifyForNewScreenshot() {
        SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
        return sp.getBoolean(SETTING_NOTIFICATION_NEW_SCREENSHOT, true);
    }

    public static void setNotifyForNewScreenshot(boolean isNotify) {
        SharedPreferences sp = mAppContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
        sp.edit().putBoolean(SETTING_NOTIFICATION_NEW_SCREENSHOT, isNotify).commit();
    }

    public static boolean isNotificationOpen() {
        // Any stored value other than 1, including NOTIFICATION_TYPE_CLOSE (2), counts as closed.
        return getNotificationOpenType() == SettingUtil.NOTIFICATION_TYPE_OPEN;
    }
}
