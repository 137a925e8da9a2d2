/*
 * Hosts the photo editor. onCreate builds a LayoutController2 and a SaveTask, whose size is fixed
 * after a recorded crash and otherwise comes from settings. It registers this activity as the
 * SaveTask listener and starts loading from the intent with bitmapHandler, which forwards
 * decoded-bitmap messages back to the SaveTask. onImageOpened either reports failure and finishes,
 * or seeds the controller with the bitmap and applies an effect requested by name or by
 * typed-array resource. onActivityResult routes sub-screen results by request code, key events go
 * through the controller, and the static flags and exit receiver live from onCreate to onDestroy.
 */
package cn.fenlavo.motu.photowonder;

import com.selfie.beautycam.camera.makeup.R;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.WindowManager;

import cn.garrilix.lib.CommonControl;
import cn.fenlavo.motu.effectlib.EffectFactory;
import cn.fenlavo.motu.effectlib.EffectModal;
import cn.fenlavo.motu.effectlib.LiveSmoothManager;
import cn.fenlavo.motu.effectlib.MakeupController;
import cn.fenlavo.motu.material.utils.ProductType;

import app.editor.AppContext;
import app.editor.AppSettings;
import app.editor.ErrorHandler;
import app.editor.LayoutController2;
import app.editor.Logger;
import app.editor.SaveTask;
import app.editor.SharedStateHelper;
import app.editor.StatsReporter;
import app.editor.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import cn.garrilix.lib.Directories;

public class ImageAdapterActivity extends BaseWonderFragmentActivity implements SaveTask.OnImageOpenedListener {

    /**
     * Static, so it is shared by every instance; it is true from onResume until onStop, not
     * onPause.
     */
    public static boolean resumed = false;
    /**
     * Reset to -1 in each onCreate and passed to controller.init once the image opens.
     */
    public static int resultState = -1;
    /**
     * These static source flags come from intent extras in onCreate and are cleared in onDestroy.
     */
    public static boolean fromGallery = false;
    public static boolean fromCamera = false;
    public static boolean fromPwCamera = false;

    /**
     * Resource ID of a typed array that describes an effect; 0 means none. It is read from the
     * "EFFECT_CLASS_NAME" extra.
     */
    public int effectClassId = 0;
    /**
     * When non-null, it takes precedence over effectClassId in onImageOpened and is reapplied
     * through updateEffectView on request code 11.
     */
    public String effectName;
    public int effectId;

    public SaveTask imageProcessor;
    public LayoutController2 controller;
    public UriCallback uriCallback;

    /**
     * Receives the local "BROADCAST_EXIT" broadcast and hands this activity to
     * AppContext.handleExit.
     */
    public class ExitReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppContext.handleExit(ImageAdapterActivity.this);
        }
    }

    public static SaveTask getImageProcessor(ImageAdapterActivity activity) {
        return activity.imageProcessor;
    }

    public static void checkIntent(Activity activity, Intent data) {

        if (activity != null && data != null) {
            activity.getIntent();
        }
    }

    /**
     * Launches the editor with request code 0. "EFFECT_CLASS_NAME" is added only when non-zero,
     * which matches the default of 0 that onCreate reads back.
     */
    public static void startEditor(Activity activity, Uri uri, boolean fromCamera, int effectClassId, int fromTab, int fromPosition) {
        Intent intent = new Intent(activity, ImageAdapterActivity.class);
        intent.putExtra("isotherprogamme", false);
        intent.putExtra("fromcamera", fromCamera);
        intent.putExtra("from_p", fromPosition);
        intent.putExtra("from_t", fromTab);
        if (effectClassId != 0) {
            intent.putExtra("EFFECT_CLASS_NAME", effectClassId);
        }
        intent.setData(uri);
        ImageAdapterActivity.checkIntent(activity, intent);
        activity.startActivityForResult(intent, 0);
    }

    /**
     * Only messages with what == 1 are handled, carrying arg1 and a Bitmap in obj. If the forward
     * throws, the SaveTask is called again with a null bitmap so it still gets a callback for that
     * arg1.
     */
    public Handler bitmapHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                try {
                    getImageProcessor(ImageAdapterActivity.this).onBitmapDecoded(msg.arg1, (Bitmap) msg.obj);
                } catch (Exception e) {
                    e.printStackTrace();
                    getImageProcessor(ImageAdapterActivity.this).onBitmapDecoded(msg.arg1, null);
                }
            }
        }

    };

    /**
     * Checks in order: an effect that disables back, hidden UI, then an active normal effect. The
     * first three cases return false after doing their part, and every other path returns true.
     * Only the controller's onBackPressed result decides whether "hback" is reported. Any
     * exception makes the controller finish the activity.
     */
    public boolean handleBackKey() {
        try {

            if (controller.getEffectState().effect != null && controller.getEffectState().effect.disableBackKey()) {
                return false;
            }

            if (!controller.hasVisibleView()) {
                // With every view hidden, the first back press only restores the hidden UI.
                controller.swapVisibilities();
                return false;
            }

            if (this.controller.isNormalEffectActive()) {
                // Simulates a tap on the top bar's left button, so back follows the same path as
                // that button.
                controller.getTopBar().getLeftView().callOnClick();
                return false;
            }

            boolean th = controller.onBackPressed();

            if (th) {
                JSONObject json = new JSONObject();

                try {
                    json.put("action", "click");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                StatsReporter.reportEvent(getApplicationContext(), "hback", json);
                return true;
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            controller.finishActivity();
            return true;
        }
    }

    @Override
    public void onImageOpened(int status, Bitmap rst) {
        // A negative status or a null bitmap is treated as failure and always ends with finish().
        // Status -5 gets the out-of-memory handling and toast, and any other failure gets the
        // generic error toast.
        if (status < 0 || rst == null) {
            try {
                if (status == -5) {
                    ErrorHandler.handleOutOfMemory(controller.getEffectState());
                    System.gc();

                    ToastUtils.showShortToastRes(R.string.open_image_memory_error);
                } else {
                    Logger.debug("ImageAdapterActivity", "open error!!!~~~ rst:" + status);
                    ToastUtils.showShortToastRes(R.string.open_image_error);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();

            return;
        }
        // Only status 0 sets up the editor; a positive status with a bitmap falls through and does
        // nothing.
        if (status == 0) {
            try {
                // The orientation is locked to portrait, replacing any lock set in onCreate.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                // The same decoded bitmap seeds the action history, the effect state and the
                // origin bitmap.
                controller.getActionHandler().pushBitmap(rst);
                controller.init(this, resultState);
                controller.getEffectState().initialize(controller, rst);
                controller.getBitmapController().setOriginBitmap(rst);

                // An effect given by name wins. Otherwise a non-zero effectClassId is read as a
                // typed array, applied as a modal, and the submenu is hidden.
                if (effectName != null) {
                    controller.applyProduct(effectName, effectId);
                } else if (effectClassId != 0) {
                    final TypedArray effectsTa = getResources().obtainTypedArray(effectClassId);
                    final EffectModal effectModal = new EffectModal(effectsTa);

                    controller.applyModal(effectModal);
                    controller.hideSubMenu();
                }
                // 开始生成美颜图片的缓存
                LiveSmoothManager.getInstance().asyncCacheSmoothBitmap(this, rst);
            } catch (OutOfMemoryError e) {
                // Unlike other exceptions, an OutOfMemoryError here does not finish the activity.
                e.printStackTrace();
                ErrorHandler.handleOutOfMemory(controller.getEffectState());
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }
        }
    }

    public final void ensureMinBrightness() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // 亮度低于0.8f则提升到0.8f
        if (lp.screenBrightness < 0.8f && lp.screenBrightness > 0) {
            lp.screenBrightness = 0.8f;
        }
        getWindow().setAttributes(lp);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Request 4 reads the URI from data and hands it to the current effect, cast to
        // UriCallback, when that effect is non-null.
        if (requestCode == 4) {
            if (resultCode == RESULT_OK) {
                final Uri uri = data.getData();
                uriCallback = (UriCallback) EffectFactory.getInstance(null).getmCurrentEffect();
                if (uriCallback != null) {
                    uriCallback.onUriResult(uri);
                }
            }
        } else if (requestCode == 5) {
            if (resultCode != RESULT_OK) {
                return;
            }

            // Request 5 falls back to Directories.getCameraUri when the result carries no URI. An
            // OutOfMemoryError in the callback ends handling silently.
            Uri uri = null;
            if (data != null) {
                uri = data.getData();
            }
            if (uri == null) {
                uri = Directories.getCameraUri(data);
            }
            uriCallback = (UriCallback) EffectFactory.getInstance(null).getmCurrentEffect();
            if (uriCallback != null) {
                try {
                    uriCallback.onUriResult(uri);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    return;
                }
            }
        } else if (requestCode == 1) {
            // Request 1: an OK result from the back dialog closes the editor.
            if (resultCode == RESULT_OK) {
                Logger.verbose("ImageAdapterActivity", "back_dialog_result_ok");
                finish();
            }
        }
        else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                Uri imageUri = data.getData();
                // Request 2 starts another editor instance with the picked image under the
                // "ImageUri" extra.
                final Intent editorIntent = new Intent(this, ImageAdapterActivity.class);
                Logger.debug("ImageAdapterActivity", imageUri.toString());
                editorIntent.putExtra("ImageUri", imageUri);
                startActivity(editorIntent);
            }
        } else if (requestCode == 9) {
            if (resultCode == Activity.RESULT_OK) {
                // Request 9 applies the returned "text_bubble_pre_str" on OK and clears text
                // editing on any other result.
                String preStr = data.getStringExtra("text_bubble_pre_str");
                controller.getEffectState().setEditingText(preStr);
            } else {
                controller.getEffectState().clearTextEditing();
            }
        } else if (requestCode == 11) {
            if (resultCode == RESULT_OK) {
                if (data == null) {
                    return;
                }

                if (effectName != null) {
                    controller.updateEffectView(effectName, effectId);
                }
            }
        } else if (requestCode == 14) {
            // Request 14 applies a global water reflection effect on an OK result.
            if (resultCode == RESULT_OK) {
                EffectModal glwe = new EffectModal(getString(R.string.water_reflection), "GlobalWaterReflectionEffect", "");
                controller.applyModal(glwe);

            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Configuration changes are only logged here, with no layout or state handling.
        int ori = newConfig.orientation;
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            Logger.debug("ImageAdapterActivity", "!!!!!!!!!!!!!!!ORIENTATION_LANDSCAPE!!!!!!!!!!!!!!!!!!!!");
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            Logger.debug("ImageAdapterActivity", "!!!!!!!!!!!!!!!ORIENTATION_PORTRAIT!!!!!!!!!!!!!!!!!!!!");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared at both ends of the lifecycle, so each editor session starts with empty shared
        // state.
        SharedStateHelper.clear();

        try {
            final SharedPreferences sp = getSharedPreferences("SETTING",
                    MODE_PRIVATE);
            AppSettings.setMotuPickShown(false);
            controller = new LayoutController2();
            controller.setAddWatermark(AppContext.shouldAddWatermark());
            getIntent().getBooleanExtra(
                    "isotherprogamme", true);
            resultState = -1;
            getWindow().setFormat(PixelFormat.RGBA_8888);
            fromGallery = getIntent().getBooleanExtra(
                    "IsFromGallery", false);
            fromCamera = getIntent().getBooleanExtra("fromcamera", false);
            fromPwCamera = getIntent().getBooleanExtra("pwcamera", false);
            effectClassId = getIntent().getIntExtra("EFFECT_CLASS_NAME", 0);

            ErrorHandler.install(this);
            // A stored CRASH flag of 1 is cleared with a synchronous commit, and the decode falls
            // back to a fixed 1800x1800 size with no orientation lock. Otherwise the current
            // orientation is locked and the size comes from AppSettings.
            int isCrashed = sp.getInt("CRASH", 0);
            if (isCrashed == 1) {
                sp.edit().putInt("CRASH", 0).commit();
                imageProcessor = new SaveTask(1800, 1800);
            } else {
                final int orientation = getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                int[] size = AppSettings.getImageSize();
                imageProcessor = new SaveTask(size[0], size[1]);
            }
            // This activity must be the listener and context before loadFromIntent starts, because
            // the outcome reaches onImageOpened through that listener.
            imageProcessor.setOnImageOpenedListener(this);
            imageProcessor.setContext(this);
            imageProcessor.loadFromIntent(bitmapHandler);

        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
        // This sits outside the try, so the receiver is registered even when setup failed and
        // finish() was called; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(exitReceiver,
                new IntentFilter("BROADCAST_EXIT"));
        MakeupController.getInstance().setUseLockedFunction(false);

        Logger.info("ImageAdapterActivity","ImageAdapterActivity Activity onCreate~~~");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches this activity from the SaveTask as both listener and context.
        if (imageProcessor != null) {
            imageProcessor.setOnImageOpenedListener(null);
            imageProcessor.setContext(null);
        }
        MakeupController.getInstance().releaseMakeupEffect();

        if(controller != null){
            controller.releaseResources();
            controller.getEffectState().reset();
        }
        // The static source flags are cleared so a later editor instance does not inherit them.
        fromGallery = false;
        fromCamera = false;
        fromPwCamera = false;
        SharedStateHelper.clear();
        if (EffectFactory.getInstance(null) != null) {
            EffectFactory.getInstance(null).releaseEffect();
        }

        // Pairs with the registration in onCreate; the same exitReceiver instance must be passed.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(exitReceiver);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back goes through handleBackKey, Search is swallowed, and Menu toggles the editor UI
        // with a tip when that leaves everything hidden.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return this.handleBackKey();
        }
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            try {
                controller.swapVisibilities();
                if (!controller.hasVisibleView()) {
                    ToastUtils.showLongToastRes(R.string.menu_hidden_tip);
                }
            } catch (Exception e) {
                e.printStackTrace();
                controller.finishActivity();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Logger.info("ImageAdapterActivity","ImageAdapterActivity Activity onPostCreate~~~");
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        Logger.info("ImageAdapterActivity","ImageAdapterActivity Activity onPostResume()~~~");
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Logger.info("ImageAdapterActivity","ImageAdapterActivity Activity onRestart~~~");
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Logger.info("ImageAdapterActivity","ImageAdapterActivity Activity onRestoreInstanceState~~~");
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // A missing SD card triggers finish(), but the rest of onResume still runs.
        if (!CommonControl.isSdcardAvailable(this)) {
            finish();
        }

        JSONObject json = new JSONObject();
        try {
            json.put("action", "show");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A "pbe_mp" show event is sent on every resume, not only the first.
        StatsReporter.reportEvent(getApplicationContext(), "pbe_mp", json);
        Logger.info("ImageAdapterActivity","ImageAdapterActivity Activity onResume~~~");
        controller.onEffectFinished();
        AppContext.onEditorResumed();

        if(controller!= null){
            controller.resumeEffect();
        }
    }

    // State is intentionally not saved.
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onStart() {
        super.onStart();
        // The minimum brightness is reapplied on every start.
        ensureMinBrightness();
        Logger.info("ImageAdapterActivity","ImageAdapterActivity Activity onStart~~~");
    }

    @Override
    public void onStop() {
        super.onStop();
        resumed = false;
        Logger.info("ImageAdapterActivity","ImageAdapterActivity Activity onStop()~~~");
    }

    /**
     * Initialized with the other field initializers before onCreate runs, so it exists when
     * registration happens there.
     */
    public ExitReceiver exitReceiver = new ExitReceiver();

    /**
     * The current effect is cast to this interface in onActivityResult for request codes 4 and 5.
     */
    public interface UriCallback {
        void onUriResult(Uri uri);
    }

    @Override
    public String getPageName() {
        // The name placed in the base class's "basc" dwell-time event.
        return "PEPhotoWonder";
    }

    public void onProductChanged(ProductType pt) {
    }




}
