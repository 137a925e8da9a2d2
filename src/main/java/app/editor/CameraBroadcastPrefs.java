/*
 * Reads and writes the display settings of a camera broadcast entry in a private SharedPreferences
 * file named camera_broadcast, opened once when the class loads. Getters fall back to fixed
 * defaults when a key is absent, and setters write asynchronously with apply.
 */
package app.editor;

import android.content.Context;
import android.content.SharedPreferences;

import cn.garrilix.motu.photowonder.MainApplication;

/**
 * 此类负责从SharedPreference中读取和写相机广播条目相关配置信息。
 *
 */
public class CameraBroadcastPrefs {

	// 默认开启
	public static final Boolean switchDefault = true;
	
	public static SharedPreferences prefs = MainApplication.getAppInstance()
			.getSharedPreferences("camera_broadcast", Context.MODE_PRIVATE);

	// 显示间隔
	public static int getInterval() {
		return prefs.getInt("interval", 24);
	}

	// 今天已经显示了多少次
	public static int getShowTimesToday() {
		return prefs.getInt("show_times_today", 0);
	}

	// 全天最多显示多少次
	public static int getMaxShowPerDay() {
		return prefs.getInt("max_show_per_day", 1);
	}

	// 上次显示的时间
	public static long getShowLastTime() {
		return prefs.getLong("show_last_time", 0);
	}

	public static boolean isSwitchOn() {
		// switchDefault is unboxed here, so the switch reads as on until it is stored otherwise.
		return prefs.getBoolean("switch", switchDefault);
	}

	public static void setShowTimesToday(int times) {
		prefs.edit().putInt("show_times_today", times).apply();
	}

	public static void setShowLastTime(long time) {
		prefs.edit().putLong("show_last_time", time).apply();
	}

}
