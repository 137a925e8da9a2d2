/*
 * Hosts the photo editor screen. Static launchers build an intent carrying the image Uri and
 * extras and start this activity for a result. onCreate builds a LayoutController and an
 * ImageLoadController, then starts loading through mHandler, and the loaded bitmap comes back in
 * onLoaded, which seeds the edit queue and picks the first panel. Static flags are shared with
 * other screens: sIsRunning spans onResume to onStop and gates the exit broadcast, and the
 * s*Updated flags make onResume rebuild the effect menu. A local broadcast receiver, registered
 * from onStart to onStop, lets other code ask the editor to exit.
 */
package cn.garrilix.motu.photowonder;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.WindowManager;

import cn.garrilix.lib.CommonControl;
import cn.garrilix.lib.SettingUtil;
import app.editor.ToastUtils;
import cn.garrilix.motu.effectlib.ScrawDrawEffect;
import cn.garrilix.motu.material.utils.ProductType;
import cn.garrilix.motu.resultpage.SingleCardResultActivity;
import cn.garrilix.motu.view.TopBarLayout;

import com.selfie.beautycam.camera.makeup.R;

import app.editor.StatsReporter;
import app.editor.ToolItem;
import app.editor.ScreenControl;
import app.editor.ThrowableLogger;
import app.editor.ItemRepository;
import app.editor.ImagePickerLauncher;
import app.editor.ErrorHandler;
import app.editor.ImageLoadController;
import app.editor.StoreSdk;
import app.editor.Logger;
import app.editor.LayoutController;
import app.editor.AppPrefs;
import app.editor.ScreenSize2;

import org.json.JSONException;
import org.json.JSONObject;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class ImageAdapterActivity extends BaseActivity implements ImageLoadController.BitmapCallback {

	/**
	 * Read from the "IsFromGallery" extra in onCreate and reset to false in onDestroy, as is
	 * sFromPwCamera.
	 */
	public static boolean sIsFromGallery;
	public static boolean sFromPwCamera;

	/**
	 * All four are cleared in each onCreate, and nothing in this class sets them true. When any of
	 * them is true, onResume calls commitEffectMenu on the layout controller.
	 */
	public static boolean sPanelUpdated;
	public static boolean sProductUpdated;
	public static boolean sMaterialUpdated;
	public static boolean sResourceUpdated;
	public static int sRegionLeft = 108;
	public static int sRegionTop = 315;
	public static int sRegionWidth = 227;
	public static int sRegionHeight = 414;

	public static String TAB_ID_KEY = "tab_id";

	public static final String EXTRA_FROM_RANDOM_STICKER = "from_random_sticker";
	public static final String EXTRA_FROM_MATERIAL = "from_material";

	/**
	 * True from onResume until onStop, so sendExitBroadcast only sends while an editor is in the
	 * foreground.
	 */
	public static boolean sIsRunning;
	/**
	 * Static so that it outlives any single editor instance; it is set through setExitAction and
	 * run by ExitReceiver once the user discards.
	 */
	public static ExitIntentLauncher sExitLauncher;

	public LayoutController mLayoutController;

	public String mFunction;

	/**
	 * Together with mPendingProductIndex, reopens or updates a product panel when request codes 6
	 * and 11 return; nothing in this class assigns either field.
	 */
	public String mPendingProductType;

	public int mPendingProductIndex;

	/**
	 * onCreate overwrites this default with the "result_from" extra, which is null when that extra
	 * is absent.
	 */
	public String mResultFrom = "default";

	/**
	 * Set only after a successful load. With mNewIntentReceived it decides whether onResume resets
	 * the resource selection.
	 */
	public boolean mImageLoaded;

	public boolean mNewIntentReceived = false;

	public boolean mFromDeeplinkNoti;

	public boolean mFromDeeplink;

	public ExitReceiver mExitReceiver = new ExitReceiver();

	/**
	 * Registered in onStart for the exit action. It runs the same back handling as the back key,
	 * then installs a discard listener, so the stored exit launcher only fires if the user
	 * actually discards. A missing target activity is swallowed.
	 */
	public class ExitReceiver extends BroadcastReceiver {
		public ExitReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if(mLayoutController != null) {
				mLayoutController.handleBackPressed();
				mLayoutController.setExitListener(new LayoutController.DiscardListener() {

					@Override
					public void onDiscard() {
						try {
							if (sExitLauncher != null) {
								sExitLauncher.launch();
							}
						} catch (ActivityNotFoundException e) {}
					}
				});
			}
		}
	}

	/**
	 * Passed to loadFromIntent. A message with what 1 carries the result code in arg1 and the
	 * bitmap in obj. If forwarding fails, for example when obj is not a Bitmap, the loader is
	 * notified again with a null bitmap so that it still gets a result.
	 */
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				try {
					getImageLoader(ImageAdapterActivity.this).notifyLoaded(msg.arg1, (Bitmap) msg.obj);
				} catch (Exception e) {
					e.printStackTrace();
					getImageLoader(ImageAdapterActivity.this).notifyLoaded(msg.arg1, null);
				}
			}
		}
	};

	public ImageLoadController mImageLoader;

	public static ImageLoadController getImageLoader(ImageAdapterActivity activity) {
		return activity.mImageLoader;
	}

	/**
	 * From the "EFFECT_CLASS_NAME" extra. It stays 0 when the launcher omitted it, which
	 * startEditorWithFunction does for a value of 0.
	 */
	public int mEffectClassName = 0;

	/**
	 * Holds an intent to start from the application context when the editor is told to exit. A
	 * null intent makes launch a no-op.
	 */
	public static class ExitIntentLauncher {
		public Intent intent;

		public ExitIntentLauncher(Intent intent) {
			this.intent = intent;
		}

		public void launch() {
			if (intent != null) {
				MainApplication.getAppInstance().startActivity(intent);
			}
		}
	}

	public static void sendExitBroadcast() {
		if (sIsRunning) {
			Intent intent = new Intent("BROADCAST_PHOTO_WONDER_EXIT_ACTION");
			LocalBroadcastManager.getInstance(MainApplication.getAppInstance()).sendBroadcast(intent);
		}
	}

	/**
	 * Copies the caller's "activity_enter" value onto the new intent. A caller with no intent
	 * gives 2, and a caller whose intent lacks the extra gives 0.
	 */
	public static void putActivityEnter(Activity activity, Intent intent) {
		if (null == activity || null == intent)
			return;
		Intent originIntent = activity.getIntent();
		intent.putExtra("activity_enter",
				null == originIntent ? 2 : originIntent.getIntExtra("activity_enter", 0));
	}

	public static void setExitAction(ExitIntentLauncher launcher) {
		ImageAdapterActivity.sExitLauncher = launcher;
	}

	/**
	 * Same as startEditorWithFunction with an empty function, so none of the function-specific
	 * panels in onLoaded match.
	 */
	public static void startEditor(Activity activity, Uri uri, boolean isFromCamera, int effectClassName, String resultFrom) {
		startEditorWithFunction(activity, uri, isFromCamera, effectClassName, resultFrom, "");
	}

	public static void startEditorWithFunction(Activity activity, Uri uri, boolean isFromCamera, int effectClassName, String resultFrom, String function){
		Intent intent = new Intent(activity, ImageAdapterActivity.class);
		intent.putExtra("fromcamera", isFromCamera);
		intent.putExtra("function", function);
		intent.putExtra("result_from", resultFrom);
			// Left out when 0, so the receiver reads its own default of 0.
			if (0 != effectClassName) {
				intent.putExtra("EFFECT_CLASS_NAME", effectClassName);
			}
		intent.setData(uri);
		putActivityEnter(activity, intent);
		activity.startActivityForResult(intent, 0);
	}

	/**
	 * Always marks the launch as not from the camera. The sticker path and index travel as
	 * "extra_st_id" and "extra_st_ind".
	 */
	public static void startStickerEditor(Activity activity, Uri uri, String resultFrom, String stickerPath, int stickerIndex){
		Intent intent = new Intent(activity, ImageAdapterActivity.class);
		intent.putExtra("fromcamera", false);
		intent.putExtra("result_from", resultFrom);
		intent.putExtra("extra_st_id", stickerPath);
		intent.putExtra("extra_st_ind", stickerIndex);
		intent.setData(uri);
		putActivityEnter(activity, intent);
		activity.startActivityForResult(intent, 0);
	}

	public void applyEffectData(ToolItem data) {
		if (mLayoutController != null) {
			this.mLayoutController.showIconPanel(data);
		}
	}

	/**
	 * 打开结果页并传入要分享的图片uri
	 * @param uri
	 */
	public void openResultPage(Uri uri) {
		// Forwards the entry flags and the original image path, then finishes this editor so the
		// result page replaces it.
		Intent intent = new Intent(this, SingleCardResultActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("fromCG", this.getIntent().getBooleanExtra("fromCG", false));
		bundle.putBoolean("fromcamera", this.getIntent().getBooleanExtra("fromcamera", false));
		Uri path = ImageLoadController.getUriFromIntent(getIntent());

		if (path != null){
			bundle.putString("mOriginalPath", path.toString());
		}
		// An entry code of 5 adds the "frommoremotu" flag; the result page itself always gets
		// entry code 1.
		if (getIntent().getIntExtra("activity_enter", -1) == 5) {
			bundle.putBoolean("frommoremotu", true);
		}

		// The shared image is the given Uri, or else the original path. With both null, no
		// "share_uri" is put.
		if(uri!=null) {
			bundle.putString("share_uri", uri.toString());
		}
		else if (path != null){
			bundle.putString("share_uri", path.toString());
		}

		bundle.putInt("activity_enter", 1);

		intent.putExtras(bundle);

		if(mFromDeeplinkNoti){
			intent.putExtra("from_deeplink_noti", mFromDeeplinkNoti);
		}
		if(mFromDeeplink){
			intent.putExtra("from_deeplink", mFromDeeplink);
		}
		// Needs mLayoutController to be non-null, since its current mode is appended to "editor"
		// for the report.
		StatsReporter.getInstance(this).reportResultFrom("editor" + mLayoutController.getCurrentMode(), mResultFrom);
		startActivity(intent);
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request 1 finishes the editor only on RESULT_OK.
		if(requestCode == 1) {
			if (resultCode == RESULT_OK) {
				Logger.logError("ImageAdapterActivity", "back_dialog_result_ok");
				finish();
			}
		}
		else if(requestCode == 2) {
			// Reopens the editor for the picked image. Here the Uri travels as the "ImageUri"
			// extra rather than as intent data, and this path reads data without a null check.
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				// 接着进入编辑界面
				Intent intent = new Intent(this, ImageAdapterActivity.class);
				String uriText = uri.toString();
				Logger.debug("ImageAdapterActivity", uriText);
				intent.putExtra("ImageUri", uri);

				startActivity(intent);
			}
		}
		else if (requestCode == 6) {
			// Request 6 ignores the result code. An "exit" flag finishes the editor, first marking
			// the saved Uri when a save succeeded; without that flag the pending product panel is
			// shown again.
			if(data == null)
				return;
			if(data.getBooleanExtra("exit", false))
			{
				if(data.getBooleanExtra("net_album_save_succeeded", false)) {

					if(mLayoutController != null)
						mLayoutController.getEditOperationQueue().setSavedUri(true, (Uri) data.getParcelableExtra("save_url"));
				}

				data.getBooleanExtra("next", false);
				finish();
			} else {
				if(mPendingProductType != null) {
					if(mLayoutController != null)
						mLayoutController.showProductPanel(mPendingProductType, mPendingProductIndex);
				}
			}
		} else if (requestCode == 11) {
			// Request 11 needs both RESULT_OK and data before it refreshes the pending product.
			if (resultCode != RESULT_OK)
				return;
			if(data == null)
				return;
			if(mPendingProductType != null) {
				if(mLayoutController != null)
					mLayoutController.updateProduct(mPendingProductType, mPendingProductIndex);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// super is not called, so the back key never finishes the activity by itself; the layout
		// controller decides.
		if (mLayoutController != null) {
			mLayoutController.handleBackPressed();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int ori = newConfig.orientation;
		if(ori == Configuration.ORIENTATION_LANDSCAPE )
		{
			Logger.debug("ImageAdapterActivity", "!!!!!!!!!!!!!!!ORIENTATION_LANDSCAPE!!!!!!!!!!!!!!!!!!!!");
		}
		else if(ori == Configuration.ORIENTATION_PORTRAIT )
		{
			Logger.debug("ImageAdapterActivity", "!!!!!!!!!!!!!!!ORIENTATION_PORTRAIT!!!!!!!!!!!!!!!!!!!!");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		sPanelUpdated = sProductUpdated = sMaterialUpdated = sResourceUpdated = false;

		// Event payload naming the page, matching getPageName.
		final JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("page", "page_photowonder");

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		mFunction = getIntent().getStringExtra("function");
		mResultFrom = getIntent().getStringExtra("result_from");

		StatsReporter.getInstance(this).sendEvent("show", jsonObject);

		try {
			// Any exception during setup is logged and finishes the activity, but the lines after
			// this block still run.
			SharedPreferences setting = getSharedPreferences("SETTING", Context.MODE_PRIVATE);
			SettingUtil.setPickNew(false);
			mLayoutController = new LayoutController(this);

			getWindow().setFormat(PixelFormat.RGBA_8888);
			Intent intent = getIntent();
			sIsFromGallery = intent.getBooleanExtra("IsFromGallery", false);
			intent.getBooleanExtra("fromcamera", false);
			sFromPwCamera = intent.getBooleanExtra("pwcamera", false);
			mEffectClassName = intent.getIntExtra("EFFECT_CLASS_NAME", 0);

			ErrorHandler.install(this);
			// A stored crash flag of 1 is cleared synchronously with commit, and the image is
			// capped at 1800 by 1800. Otherwise the current orientation is locked and the size
			// pair comes from the settings.
			if (setting.getInt("CRASH", 0) == 1) {
				setting.edit().putInt("CRASH", 0).commit();
				mImageLoader = new ImageLoadController(900 * 2, 900 * 2);
			} else {
				final int orientation = this.getResources().getConfiguration().orientation;
				if(orientation == Configuration.ORIENTATION_LANDSCAPE){
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}else if(orientation == Configuration.ORIENTATION_PORTRAIT){
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}

				int[] mImageSizeList = SettingUtil.getImageSizeSetting();
				mImageLoader = new ImageLoadController(mImageSizeList[0], mImageSizeList[1]);
			}
			// Context and callback must be set before loadFromIntent so the result has somewhere
			// to go.
			mImageLoader.setContext(this);
			mImageLoader.setCallback(this);
			mImageLoader.loadFromIntent(mHandler);
		} catch (Exception e) {
			ThrowableLogger.logThrowable(e);
			finish();
		}
		mNewIntentReceived = false;
		mFromDeeplinkNoti = getIntent().getBooleanExtra("from_deeplink_noti",false);
		mFromDeeplink = getIntent().getBooleanExtra("from_deeplink", false);

		ImagePickerLauncher.enableAdMode();

	}

	@Override
	public void onDestroy() {

		// Releases the top bar and shared brush state before the framework teardown.
		TopBarLayout toolbar = mLayoutController != null ? mLayoutController.getTopBarLayout() : null;
		if (toolbar != null) {
			toolbar.release();
		}
		StoreSdk.release();
		ScrawDrawEffect.sharedBrushes = null;
		super.onDestroy();

		// The loader is detached from this activity so a late result cannot reach a destroyed
		// editor.
		ImageLoadController loader = this.mImageLoader;
		if (loader != null) {
			loader.setContext(null);
			loader.setCallback(null);
		}
		ImageAdapterActivity.sIsFromGallery = false;

		ImageAdapterActivity.sFromPwCamera = false;
		if (mLayoutController != null)
			mLayoutController.onLayoutReset();
		if (mLayoutController != null)
			mLayoutController.setExitListener(null);
		mLayoutController = null;
		ImagePickerLauncher.disableAdMode();
		ItemRepository.getInstance().clearListeners();
	}

	/**
	 * 增加快捷菜单事件处理
	 */
	@Override
	public boolean onKeyUp(int itemId, KeyEvent event) {
		if (itemId == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return false;
		} else if (itemId == KeyEvent.KEYCODE_SEARCH) {
			return true;
		} else if (itemId == KeyEvent.KEYCODE_MENU) {
			try {
				if (mLayoutController != null) {
					mLayoutController.toggleViews();
					if (!mLayoutController.isAnyPanelVisible()) {
						ToastUtils.showShortToastRes(R.string.press_menu_key);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (mLayoutController != null)
					mLayoutController.finishEditor();
			}
			return true;
		}

		return super.onKeyUp(itemId, event);
	}

	@Override
	public void onNewIntent(Intent newIntent) {

		super.onNewIntent(newIntent);
		// A missing "resource_id" gives 0, which is still flagged and selected. Setting
		// mNewIntentReceived stops the next onResume from resetting this selection.
		int resId = newIntent.getIntExtra("resource_id", 0);

		AppPrefs.setFlagForId(resId, true);
		mNewIntentReceived = true;
		if (mLayoutController != null && mLayoutController.getEditorSession() != null)
			mLayoutController.getEditorSession().selectResource(resId);
	}

	@Override
	public void onResume() {
		super.onResume();

		sIsRunning = true;

		// finish does not return, so the steps below still run for this resume.
		if(!CommonControl.isSdcardAvailable(this)){
			finish();
		}

		// After a completed load with no new intent, the selection is reset to -1 on every resume.
		if (mImageLoaded && !mNewIntentReceived && mLayoutController != null && mLayoutController.getEditorSession() != null)
			mLayoutController.getEditorSession().selectResource(-1);

		if (mLayoutController != null && mLayoutController.isSaveDialogShowing) {
			StatsReporter.getInstance(this).reportEvent("kss", "sgs");
		}

		// Rebuilds the effect menu once any other screen has raised one of the update flags.
		if (mLayoutController != null && (sPanelUpdated || sProductUpdated || sMaterialUpdated || sResourceUpdated)) {
			mLayoutController.commitEffectMenu();
		}

		if(mLayoutController != null){
			mLayoutController.reportAdShown();
		}

	}

	@Override
	public void onStart() {
		super.onStart();

		// Runs on each start, so brightness is raised again after returning from another screen.
		applyMaxBrightness();

		// register exit receiver
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mExitReceiver,
				new IntentFilter("BROADCAST_PHOTO_WONDER_EXIT_ACTION"));
	}

	@Override
	public void onStop() {
		super.onStop();

		sIsRunning = false;

		// Pairs with the registration in onStart, so the receiver only hears the exit action while
		// the activity is visible.
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mExitReceiver);
	}

	@Override
	public void onLoaded(int rst, Bitmap bmp) {
		// A negative code or a null bitmap is a failure, and both cases finish the activity. Code
		// -5 is handled as out of memory; every other failure shows the open-error toast. Positive
		// codes do nothing.
		if (rst < 0 || bmp == null) {
			try{
				if(rst == -5) {
					ErrorHandler.handleOutOfMemory(mLayoutController.getEditorSession());
					System.gc();
					ToastUtils.showLongToastRes(R.string.oom);
				} else {
					Logger.debug("ImageAdapterActivity", "open error!!!~~~ rst:" + rst);
					ToastUtils.showLongToastRes(R.string.open_error);
				}
			} catch (Exception e){
				ThrowableLogger.logThrowable(e);
			}
			finish();
			return;
		}
		if (rst == 0) {
			try {
				mImageLoaded = true;
				// The screen is locked to portrait once the image is in, whatever orientation
				// onCreate locked.
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

				// The loaded bitmap becomes the first checkpoint, and the image is marked saved
				// with no Uri.
				mLayoutController.getEditOperationQueue().addCheckPoint(bmp, 0);
				mLayoutController.getEditOperationQueue().setSavedUri(true, null);
				mLayoutController.bindActivity(this);

				float scale = getResources().getDimension(R.dimen.effect_imv_marginbottom);
				// Height left for the image. For example, a 1920 px screen with a 150 px margin
				// and a 72 px status bar gives 1698.
				int screenHeight = (int) (ScreenSize2.getScreenHeight() - scale - getStatusBarHeight(this));

				int imageResId = this.getIntent().getIntExtra("resource_id", 0);
				mLayoutController.getEditorSession().setupImage(mLayoutController, bmp, screenHeight, imageResId);

				// Checked in order, and the first match wins. A random-sticker source opens
				// stickers. A camera source opens no panel and records the intent data as the
				// saved Uri. Then the function names are tried. The function checks only run when
				// mResultFrom is non-null; everything else falls through to the portrait effect.
				if(mResultFrom != null){
					if(mResultFrom.equals("from_rs_st"))
					{
						mLayoutController.showPanelForType(ProductType.STICKER);
						return;
					}
					if(mResultFrom.equals("ActivityGPUCamera"))
					{
						mLayoutController.showPanelForType(null);
						mLayoutController.getEditOperationQueue().setSavedUri(true, getIntent().getData());
						return;
					}
					if("graffiti".equals(mFunction)){
						mLayoutController.showPanelForType(ProductType.SCRAWL);
						return;
					}
					if("remover".equals(mFunction)){
						mLayoutController.showPanelForType(ProductType.REMOVER_PEN);
						return;
					}
					if("water".equals(mFunction)){
						mLayoutController.showPanelForType(ProductType.WATER_REFLEX);
						return;
					}
				}

				mLayoutController.showPanelForType(ProductType.EFFECT_PORTRAIT);
			} catch (OutOfMemoryError e) {
				ThrowableLogger.logThrowable(e);
				if(mLayoutController != null)
					ErrorHandler.handleOutOfMemory(mLayoutController.getEditorSession());
			} catch (Exception e) {
				ThrowableLogger.logThrowable(e);
				finish();
			}
		}
	}

	/**
	 * Returns null before the controller exists and after onDestroy clears it.
	 */
	public ScreenControl getImageEditor() {
		if(mLayoutController != null)
			return mLayoutController.getEditorSession();
		return null;
	}

	public int getStatusBarHeight(Context context) {
		Rect rect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		// Top of the visible frame. It can be 0, for example before the window is laid out.
		int statusBarHeight = rect.top;
		if (statusBarHeight != 0) {
			return statusBarHeight;
		}
		Class<?> c = null;
		Object dimenInstance = null;
		java.lang.reflect.Field field = null;
		int statusBarHeightId = 0;
		try {
			// Fallback that reads the platform's internal status bar dimension by reflection. If
			// any step throws, the height stays 0.
			c = Class.forName("com.android.internal.R$dimen");
			dimenInstance = c.newInstance();
			field = c.getField("status_bar_height");
			statusBarHeightId = Integer.parseInt(field.get(dimenInstance).toString());
			statusBarHeight = context.getResources()
					.getDimensionPixelSize(statusBarHeightId);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return statusBarHeight;
	}

	/**
	 * Raises a dimmed window brightness to at least 0.8.
	 */
	public final void applyMaxBrightness() {

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		float br = lp.screenBrightness;
		// Only values strictly between 0 and 0.8 change. A negative value, which leaves the window
		// on the system brightness, stays as it is, and so does exactly 0.
		if (br < 0.8f && br > 0.0f) {
			lp.screenBrightness = 0.8f;
		}
		getWindow().setAttributes(lp);
	}

	@Override
	public String getPageName() {
		return "page_photowonder";
	}
}
