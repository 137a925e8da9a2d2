/*
 * Holds process-wide sticker module state: init builds it once from a Config, keeping the
 * application context, key, secret and cache path, and callers then reach it through getInstance.
 * The activity hooks and count reports all forward to the current StickerCallback and do nothing
 * when it is null. launch swaps in a new callback and error listener and starts
 * MotionStickerActivity. Several getters read PrefsManager instead of fields.
 */
package app.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zalratec.motionstickerlib.MotionStickerActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide holder for sticker configuration and callbacks; init must run before getInstance.
 */
public class MotionSticker {

	public Config config;
	public StickerCallback callback = null;
	public Context context;
	public static MotionSticker instance;

	public int style;

	public int timerMode;

	public ErrorListener errorListener = null;

	/**
	 * Throws until init has created the instance.
	 */
	public static MotionSticker getInstance() {
		if (instance == null) {
			throw new RuntimeException("Motion Sticker not init, call init(Application application) to init");
		}
		return instance;
	}

	/**
	 * A later call returns at once, even with a different config. The config is checked before
	 * anything is created, so a failed check leaves instance null and getInstance keeps throwing.
	 */
	public static void init(Config config) {
		if (instance != null) {
			return;
		}
		Checks.checkNotNull(config);
		config.validate();

		// The application context lives as long as the process, so holding it does not keep an
		// activity alive.
		Context context = config.context.getApplicationContext();
		instance = new MotionSticker(context);

		instance.config = config;
		boolean isLogEnable = config.enableLog;
		instance.callback = config.callback;
		instance.errorListener = config.errorCallback;
	}

	public MotionSticker(Context context) {
		this.context = context;
		views = new HashMap<>();
		stickers = new HashMap<>();
	}

	public String mode = "original";
	public int aspectRatio = 169;
	public boolean enabled = false;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}
	public void setAspectRatio(int w, int h) {
		aspectRatio = w;

	}

	/**
	 * Uses whichever callback and error listener are held now, from init or an earlier launch.
	 */
	public void launchFromCurrent(int from, Bundle bundle) {
		launch(callback, errorListener, from, bundle);
	}

	public String getAppKey() {
		return config.key;
	}

	/**
	 * Read from PrefsManager on each call, as are getLanguage, isDownloaded and setDefaultTab;
	 * nothing is cached here.
	 */
	public int getStickerCount() {
		return PrefsManager.getInstance().getCurButLevel();
	}

	public int getStyle() {
		return style;
	}

	public Context getContext() {
		return context;
	}

	public String getCacheDir() {
		return config.cacheDir;
	}

	public Map<Integer, View> getViews() {
		return views;
	}

	public String getLanguage() {
		return PrefsManager.getInstance().getFilterFinishSeq();
	}

	public boolean isDownloaded(int i) {
		return PrefsManager.getInstance().isFilterNew(i);
	}

	public String getMode() {
		return mode;
	}

	public String getProductKey() {
		return config.productKey;
	}

	public int getAspectRatio() {
		return aspectRatio;
	}

	public String getSecret() {
		return config.secret;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public Map<Integer, StickerIcon> getStickers() {
		return stickers;
	}

	public boolean isDebug() {
		return false;
	}


	public void setDefaultTab(int index) {
		PrefsManager.getInstance().markFilterSeen(index);
	}


	public void onResume(Activity activity) {
		if (callback != null) {
			callback.onResume(activity);
		}
	}

	/**
	 * Forwards to the callback's onInit.
	 */
	public void onDestroy() {
		if (callback != null) {
			callback.onInit();
		}
	}

	public void onFocusChange(Activity activity, boolean hasfocus) {
		if (callback != null) {
			callback.onFocusChanged(activity, hasfocus);
		}
	}


	public void onShareResult(Activity activity, boolean success, String effect, String url, int style, android.os.Bundle bundle) {
		if (callback != null) {
			callback.onShareResult(activity, success, effect, url, style, bundle);
		}
	}

	public Map<Integer, View> views;

	/**
	 * Counts only non-null entries: a map {1: view, 2: null} reports 1. Nothing is counted when no
	 * callback is set.
	 */
	public void reportViewCount() {
		if (callback != null) {
			int count = 0;
			for (View v : views.values()) {
				if (v != null) count++;
			}
			callback.onViewCount(count);
		}
	}

	public void reportError(Throwable throwable) {
		if (errorListener != null) {
			errorListener.onError(throwable);
		}
	}

	public void onCreate(Activity stickerActivity, Bundle savedInstanceState) {
		if (callback != null) {
			callback.onCreate(stickerActivity, savedInstanceState);
		}

	}


	public Map<Integer, StickerIcon> stickers;

	public void reportStickerCount() {
		if (callback != null) {
			int count = 0;
			for (StickerIcon s : stickers.values()) {
				if (s != null) count++;
			}
			callback.onStickerCount(count);
		}
	}

	/**
	 * Both listeners are replaced even with null, which turns later forwards into no-ops.
	 * FLAG_ACTIVITY_NEW_TASK is needed because context is the application context rather than an
	 * activity. The bundle and origin travel as the extras extra_param and extra_from.
	 */
	public void launch(StickerCallback callback, ErrorListener errorListener, int from, Bundle bundle) {
		this.callback = callback;
		this.errorListener = errorListener;
		Intent intent = new Intent(context, MotionStickerActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("extra_param", bundle);
		intent.putExtra("extra_from", from);
		context.startActivity(intent);
	}

	public void setStyle(int style) {
		this.style = style;
	}

	/**
	 * The capture timer in seconds (0 = off), kept for the next camera toolbar.
	 */
	public int getTimerMode() {
		return timerMode;
	}

	public void setTimerMode(int timerMode) {
		this.timerMode = timerMode;
	}

	/**
	 * The backend's base URL with a trailing slash; material paths are appended to it.
	 */
	public String getBaseUrl() {
		return ConfigFetcher.getBaseUrl(context) + "/";
	}

	public interface ErrorListener {
		void onError(Throwable throwable);
	}

	public interface StickerCallback {

		void onInit();

		void onResume(Activity activity);

		void onCreate(Activity activity, Bundle savedInstanceState);

		void onFocusChanged(Activity activity, boolean hasFocus);

		void onStickerCount(int count);

		void onShareResult(Activity activity, boolean success, String effect, String type, int style, android.os.Bundle bundle);

		void onViewCount(int count);

	}

	/**
	 * Filled in by the caller after construction and handed to init; only context and key are
	 * checked, the other fields may stay null.
	 */
	public static class Config {
		public final Context context;
		public String key;
		public String secret;
		public String cacheDir;
		public StickerCallback callback;
		public ErrorListener errorCallback;
		public boolean enableLog = true;
		public String productKey;

		public Config(Context context) {
			this.context = context;
		}

		/**
		 * A null context or an empty key fails here, before init builds anything.
		 */
		public void validate() {
			Checks.checkNotNull(context);
			Checks.checkArgument(!TextUtils.isEmpty(key));
		}
	}
}
