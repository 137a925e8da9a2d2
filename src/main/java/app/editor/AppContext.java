package app.editor;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.garrilix.motu.photowonder.MainApplication;

import com.selfie.beautycam.camera.makeup.R;

import java.lang.ref.WeakReference;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app as its libraries see it: the application context, dialogs and error logging for the
 * editors, and the ways out of a library screen into the rest of the app (home, album, editors,
 * sharing, the face-fun entries).
 *
 * A makeup editing session is opened with openPhotoEditor (startMakeup): the caller's
 * PhotoActionHandler is kept until the session is released, and the editor reaches it through
 * setupExtraLayout, confirmExit, canSave, onImageSaved, onEditorResumed and closeEditor.
 */
public class AppContext {

    private static final String TAG = "AppContext";

    private static AppContext instance;

    /** The handler of the open makeup editing session, or null. */
    public static PhotoActionHandler sessionHandler;
    /** The editor activity of that session, known once it hands over its extra layout. */
    public static WeakReference<Activity> sessionActivity;
    /** The loading dialog shown by showLoading, until hideLoading or release. */
    public static Dialog loadingDialog;

    public static synchronized AppContext getInstance() {
        if (instance == null) {
            instance = new AppContext();
        }
        return instance;
    }

    public static Context getContext() {
        return MainApplication.getAppInstance();
    }

    public static Context get() {
        return getContext();
    }

    // ---- dialogs and errors for the editors ----

    public Dialog createLoadingDialog(Activity activity) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(activity.getString(R.string.loading));
        dialog.setCancelable(false);
        return dialog;
    }

    public Dialog createDialog(Activity activity) {
        return createLoadingDialog(activity);
    }

    public Dialog createProgressDialog(Activity activity) {
        return createLoadingDialog(activity);
    }

    public Dialog createWaitingDialog(Activity activity) {
        return createLoadingDialog(activity);
    }

    /**
     * The licence id the face SDK is set up with.
     */
    public String getLicenseId() {
        return ModelConfig.faceModelName;
    }

    public void logException(Throwable t) {
        Log.e(TAG, "library error", t);
    }

    public void report(Throwable t) {
        logException(t);
    }

    public static AppContext getErrorReporter() {
        return getInstance();
    }

    public static void showLoading(Activity activity) {
        hideLoading(activity);
        loadingDialog = getInstance().createLoadingDialog(activity);
        loadingDialog.show();
    }

    public static void hideLoading(Activity activity) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    /**
     * Drops what a face-fun screen holds here when it is destroyed.
     */
    public static void release() {
        hideLoading(null);
    }

    // ---- settings ----

    public static boolean shouldAddWatermark() {
        return AppPrefs.isWatermarkAdded();
    }

    /**
     * Face-fun results are kept as a copy as well as saved; there is no setting to turn it off.
     */
    public static boolean isAutoSaveEnabled() {
        return true;
    }

    /**
     * Stores a fetched configuration (a JSON object of groups) where its readers look:
     * "data_callback" in the preferences PromptPrefs reads, "camera_broadcast" in
     * CameraBroadcastPrefs', "splash" in SplashConfig's, "subscribe" through SubscribeConfig.
     */
    public static void applyConfig(String json) {
        try {
            JSONObject config = new JSONObject(json);
            store(PromptPrefs.prefs, config.optJSONObject("data_callback"));
            store(CameraBroadcastPrefs.prefs, config.optJSONObject("camera_broadcast"));
            JSONObject splash = config.optJSONObject("splash");
            if (splash != null) {
                // SplashConfig reads its wait as a long.
                AppPrefs.getPrefs().edit().putBoolean("splash_switch", splash.optBoolean("splash_switch", true))
                        .putLong("splash_show_time", splash.optLong("splash_show_time", SplashConfig.DEFAULT_SHOW_TIME))
                        .apply();
            }
            SubscribeConfig.applyConfig(config.optJSONObject("subscribe"));
        } catch (JSONException e) {
            Log.w(TAG, "bad config", e);
        }
    }

    /**
     * Stores each key of values under its own name: booleans, whole numbers and strings as such.
     */
    private static void store(SharedPreferences prefs, JSONObject values) throws JSONException {
        if (values == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        Iterator<String> keys = values.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = values.get(key);
            if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof String) {
                editor.putString(key, (String) value);
            }
        }
        editor.apply();
    }

    // ---- the makeup editing session ----

    public static void setupExtraLayout(RelativeLayout layout) {
        if (layout.getContext() instanceof Activity) {
            sessionActivity = new WeakReference<Activity>((Activity) layout.getContext());
        }
        if (sessionHandler != null) {
            sessionHandler.attachTo(layout);
        }
    }

    /**
     * Back with unsaved changes: the session's handler asks the user. Without a session the
     * editor simply closes.
     */
    public static boolean confirmExit(Activity activity) {
        if (sessionHandler != null) {
            return sessionHandler.isAvailable(activity);
        }
        activity.finish();
        return false;
    }

    /**
     * The editor was asked to exit from outside (a deep link waits): it asks as on back.
     */
    public static void handleExit(Activity activity) {
        confirmExit(activity);
    }

    public static boolean canSave(boolean supported) {
        return sessionHandler == null || sessionHandler.updateState(supported, false);
    }

    public static void onImageSaved(Activity activity, int resultCode, Uri uri) {
        if (sessionHandler != null) {
            sessionHandler.handleResult(activity, resultCode, uri);
        }
    }

    public static void onEditorResumed() {
        if (sessionHandler != null) {
            sessionHandler.dismiss();
        }
    }

    /**
     * Opens uri in the makeup editor with handler as its session. fromHost tells the editor that
     * another program opened it; fromTab and fromPosition pick the tab and item it opens on.
     */
    public static void openPhotoEditor(Activity activity, Uri uri, boolean fromHost, int fromTab,
            int fromPosition, PhotoActionHandler handler) {
        sessionHandler = handler;
        Intent intent = new Intent(activity, cn.fenlavo.motu.photowonder.ImageAdapterActivity.class);
        intent.setData(uri);
        intent.putExtra("isotherprogamme", fromHost);
        intent.putExtra("from_t", fromTab);
        intent.putExtra("from_p", fromPosition);
        activity.startActivity(intent);
    }

    public static void startMakeup(Activity activity, Uri uri, boolean fromHost, int fromTab,
            int fromPosition, PhotoActionHandler handler) {
        openPhotoEditor(activity, uri, fromHost, fromTab, fromPosition, handler);
    }

    /**
     * Discards the edits: the session's editor closes.
     */
    public static void closeEditor() {
        Activity activity = sessionActivity != null ? sessionActivity.get() : null;
        if (activity != null) {
            activity.finish();
        }
    }

    public static void releaseEditSession() {
        sessionHandler = null;
        sessionActivity = null;
    }

    public static boolean hasPendingFlow() {
        return sessionHandler != null;
    }

    /**
     * Asks the open makeup editor to exit; it asks the user first (handleExit).
     */
    public static void clearPendingFlow() {
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("BROADCAST_EXIT"));
    }

    // ---- ways out of a library screen ----

    public static void shareImage(Uri uri, Activity activity) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/*");
        send.putExtra(Intent.EXTRA_STREAM, uri);
        try {
            activity.startActivity(Intent.createChooser(send, null));
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no app to share with", e);
        }
    }

    public static void shareFile(Activity activity, Uri uri) {
        shareImage(uri, activity);
    }

    public static void goHome(Activity activity) {
        Intent intent = new Intent(activity, cn.garrilix.motu.photowonder.MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    /**
     * Opens an editor on a face-fun result: 1 the photo editor, 2 to 4 the makeup, beauty and
     * body tabs of the makeup editor.
     */
    public static void openEditor(Activity activity, Uri uri, int mode) {
        if (mode == 1) {
            cn.garrilix.motu.photowonder.ImageAdapterActivity.startEditor(activity, uri, false, 0, null);
        } else {
            MakeupFlow.startWithRecommend(activity, uri.toString(), 1, 0, mode - 2, 0);
        }
    }

    // ---- the face-fun entries ----

    /**
     * Opens the album; the picked photo goes to the face-fun photo editor as the aging entry.
     */
    public static void openAlbum(Activity activity) {
        openFaceFunAlbum(activity, "frm_chng_old");
    }

    public static void openEmotionAlbum(Activity activity) {
        openFaceFunAlbum(activity, "frm_emtn_mkr");
    }

    public static void openFaceFunAlbum(Activity activity, String fromPage) {
        Bundle next = new Bundle();
        next.putString("extr_nx_act_cls_nm", com.zalratec.funface.SeEditorPhotoActivity.class.getName());
        next.putString("ext_tar_key", "from_page");
        next.putString("ext_tar_value", fromPage);
        Intent intent = new Intent(activity, cn.garrilix.motu.imagepicker.ImagePickerActivity.class);
        intent.putExtra("is_from", fromPage);
        intent.putExtra("extr_nx_act_bndl", next);
        activity.startActivity(intent);
    }

    public static void startAging(Context context, Bundle reportBundle) {
        com.zalratec.funface.SeTakePhotoActivity.launchWithBundle(context, "frm_chng_old", reportBundle);
    }

    public static void startExpression(Context context, Bundle reportBundle) {
        com.zalratec.funface.SeTakePhotoActivity.launchWithBundle(context, "frm_emtn_mkr", reportBundle);
    }

    /** The home list's "older" video card. */
    public static void startOldEffect(Context context, Bundle reportBundle) {
        startAging(context, reportBundle);
    }

    /** The home list's trending video card. */
    public static void startTrendingEffect(Context context, Bundle reportBundle) {
        startExpression(context, reportBundle);
    }
}
