/*
 * Static accessors over the "filter_dl_config" SharedPreferences store, holding filter-download
 * progress and notification settings. Per-filter flags use a key built from a prefix plus the
 * filter's position. Writes use apply, so they are visible to later reads at once while the disk
 * write happens in the background. prefs is filled when the class first loads, so
 * MainApplication's instance must exist before any member here is touched.
 */
package app.editor;

import android.content.Context;
import android.content.SharedPreferences;

import cn.garrilix.motu.photowonder.MainApplication;

public class FilterDlConfig
{
	/**
	 * This runs at class initialization and calls MainApplication.getAppInstance() at that moment.
	 */
	public static SharedPreferences prefs = MainApplication.getAppInstance().getSharedPreferences("filter_dl_config", Context.MODE_PRIVATE);
	public static String AD_SWITCH_KEY = "ad_switch";
	public static String AD_ORG_SWITCH_KEY = "ad_org_switch";
	public static String NOTIFY_SWITCH_KEY = "notify_switch";
	public static String NOTIFY_INTER_TIME_KEY = "notify_inter_time";
	public static String NOTIFY_NO_DAY_NUM_KEY = "notify_no_day_num";

	/**
	 * These are the values the getters return when their key has never been stored.
	 */
	public static boolean defaultAdSwitch = true;
	public static boolean defaultNotifySwitch = true;
	public static int defaultNotifyInterTime = 24;
	public static int defaultNoDayNum = 1;

	public static String FILTER_FINISH_KEY = "filter_finish";
	public static String FILTER_FINISH_SEQ_KEY = "filter_finish_seq";
	public static String FILTER_NEW_TAG_KEY = "filter_new_tag";
	public static String FILTER_SHOW_NUM_KEY = "filter_show_num";
	public static String FILTER_NOTI_SHOWTIME_KEY = "filter_noti_showtime";

	public static String FILTER_NOTI_SHOW_DAY_KEY = "filter_noti_show_day";
	public static String FILTER_NOTI_SHOW_TIMES_DAY_KEY = "filter_noti_show_times_day";
	public static String FILTER_CAMERA_REDPOINT_SHOW_KEY = "filter_camera_redpoint_show";

	public static boolean isFilterFinished(int pos)
	{
		// The key is prefix plus position, e.g. position 3 reads "filter_finish3". An unset key
		// means not finished.
		return prefs.getBoolean(FILTER_FINISH_KEY + pos, false);
	}

	public static void setFilterFinished(int pos)
	{
		// No method here resets this flag to false.
		prefs.edit().putBoolean(FILTER_FINISH_KEY + pos, true).apply();
	}


	public static void setFilterFinishSeq(String str)
	{
		prefs.edit().putString(FILTER_FINISH_SEQ_KEY, str).apply();
	}

	public static String getFilterFinishSeq()
	{
		// Returns an empty string until a sequence has been stored.
		return prefs.getString(FILTER_FINISH_SEQ_KEY, "");
	}

	public static boolean isFilterNewTag(int pos)
	{
		// This defaults to true, so every filter counts as new until clearFilterNewTag is called
		// for its position.
		return prefs.getBoolean(FILTER_NEW_TAG_KEY+pos, true);
	}

	public static void clearFilterNewTag(int pos)
	{
		prefs.edit().putBoolean(FILTER_NEW_TAG_KEY+pos, false).apply();
	}



	/**
	 * Returns 0 when no show time has been stored.
	 */
	public static long getNotiShowTime(){return prefs.getLong(FILTER_NOTI_SHOWTIME_KEY, 0);}
	public static void setNotiShowTime(long ltime){prefs.edit().putLong(FILTER_NOTI_SHOWTIME_KEY, ltime).apply();}


	public static int getNoDayNum()
	{
		return prefs.getInt(NOTIFY_NO_DAY_NUM_KEY, defaultNoDayNum);
	}

	public static int getNotifyInterTime()
	{
		return prefs.getInt(NOTIFY_INTER_TIME_KEY, defaultNotifyInterTime);
	}

	public static boolean isNotifySwitchOn()
	{
		return prefs.getBoolean(NOTIFY_SWITCH_KEY, defaultNotifySwitch);
	}

	public static int getFilterShowNum(){
		// -1 marks "never stored", which keeps it apart from a stored count of 0.
		return prefs.getInt(FILTER_SHOW_NUM_KEY, -1);
	}

	public static void setFilterShowNum(int num){
		prefs.edit().putInt(FILTER_SHOW_NUM_KEY, num).apply();
	}

	public static int getNotiShowDay(){
		// Returns 0 until a day has been stored.
		return prefs.getInt(FILTER_NOTI_SHOW_DAY_KEY, 0);
	}

	public static void setNotiShowDay(int num){
		prefs.edit().putInt(FILTER_NOTI_SHOW_DAY_KEY, num).apply();
	}

	public static int getNotiShowTimesDay(){
		return prefs.getInt(FILTER_NOTI_SHOW_TIMES_DAY_KEY, 0);
	}


	public static void setNotiShowTimesDay(int num){
		prefs.edit().putInt(FILTER_NOTI_SHOW_TIMES_DAY_KEY, num).apply();
	}


	public static boolean isCameraRedpointShown()
	{
		// Returns false until setCameraRedpointShown stores a value.
		return prefs.getBoolean(FILTER_CAMERA_REDPOINT_SHOW_KEY, false);
	}

	public static void setCameraRedpointShown(boolean show)
	{
		prefs.edit().putBoolean(FILTER_CAMERA_REDPOINT_SHOW_KEY,show).apply();
	}
}
