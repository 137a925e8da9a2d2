/*
 * Runs a filtered camera screen. CameraHolder opens the hardware camera, and its preview feeds a
 * GPUImage surface that shows the selected filter live; the screen also handles focus, pinch zoom,
 * flash, countdown and touch-shutter capture. All view work goes through uiHandler messages on the
 * main thread, and the int captureState decides which touches and buttons act. A shot is written
 * as JPEG to a temp file, reloaded at a capped size, flipped for the front camera, filtered again
 * with a second GPUImage, optionally watermarked and saved, and then opened in an editor that
 * depends on fromFlag. Lifecycle order matters: onCreate builds the views and the DelayTimer,
 * onResume reopens the camera, and onPause releases it and stores the settings.
 */
package cn.garrilix.gpucamera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import cn.garrilix.camera.ui.FocusRenderer;
import cn.garrilix.camera.ui.PEColorFilterPanel;
import cn.garrilix.camera.ui.PEFilterContainer;
import cn.garrilix.camera.ui.PreviewFrameLayout;
import cn.garrilix.camera.ui.RotateImageView;
import cn.garrilix.camera.ui.RotateTextView;
import cn.garrilix.camera.ui.SudokuView;
import cn.garrilix.camera.util.CameraAttrs;
import cn.garrilix.lib.CameraUtils;
import cn.garrilix.lib.CommonControl;
import cn.garrilix.lib.Directories;
import cn.garrilix.lib.SettingUtil;
import app.editor.ToastUtils;
import cn.garrilix.lib.filters.ImageProcessUtils;
import cn.garrilix.lib.utils.CounterDoubleClick;
import cn.garrilix.lib.utils.DisplayUtils;
import cn.garrilix.lib.utils.ImageFileAsync;
import cn.garrilix.motu.view.TwoWaysRangeSeekBar;
import cn.garrilix.motu.imagepicker.ImagePickerActivity;
import cn.garrilix.motu.permission.PermissionBaseActivity;
import cn.garrilix.motu.photowonder.BaseActivity;
import cn.garrilix.motu.photowonder.ImageAdapterActivity;
import cn.garrilix.motu.photowonder.MainActivity;
import cn.garrilix.motu.photowonder.MainApplication;
import cn.garrilix.motu.photowonder.MotuProgressDialog;

import com.selfie.beautycam.camera.makeup.R;

import countdown.DelayTimer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import app.editor.AntiAliasPaint;
import app.editor.Logger;
import app.editor.AppPrefs;
import app.editor.CameraManager;
import app.editor.CameraActionCallback;
import app.editor.CameraDevice;
import app.editor.CameraFeatures;
import app.editor.CameraManagerHolder;
import app.editor.CameraOpener;
import app.editor.CameraOrientationHelper;
import app.editor.CameraSize;
import app.editor.CameraSizeChooser;
import app.editor.ColorFilterInfo;
import app.editor.CommonDialogFragment;
import app.editor.EncryptedKeyStore;
import app.editor.ExitDialogFactory;
import app.editor.FilterDlConfig;
import app.editor.FilterGroup;
import app.editor.FilterManager;
import app.editor.ImageSource;
import app.editor.FocusOverlayManager;
import app.editor.MakeupFlow;
import app.editor.OrientationUtils;
import app.editor.PermissionUtils;
import app.editor.PreviewLayoutHelper;
import app.editor.Rotatable;
import app.editor.AnimationEndListener;
import app.editor.StatsReporter;
import app.editor.WatermarkManager;

import org.json.JSONException;
import org.json.JSONObject;
import app.editor.ScreenSize;
import cn.garrilix.lib.utils.ImageFileUtilsCompat;

/**
 * The Camera activity which can preview and take pictures.
 */
public class ActivityGPUCamera extends BaseActivity implements
        SeekBar.OnSeekBarChangeListener, View.OnClickListener, View.OnTouchListener,
        Camera.OnZoomChangeListener, TwoWaysRangeSeekBar.OnRangeSeekBarChangeListener, FocusOverlayManager.FocusCallback,
        CameraActionCallback, FilterManager.OnTakePictureListener {

    /**
     * Message ids handled by uiHandler. The 400-series ids and the single-digit ids share one
     * Handler, so every value must stay distinct; MSG_HIDE_ZOOMBAR_DELAY is a delay in
     * milliseconds, not a message id.
     */
    private final static int MSG_HIDE_ZOOMBAR = 402;
    private final static int MSG_HIDE_ZOOMBAR_DELAY = 3 * 1000;
    private final static int MSG_SHOW_ZOOMBAR = 401;
    private final static int MSG_UPDATE_ZOOM = 400;
    private static final int MSG_EXIT_CAPTURE_MODE = 1;
    private static final int MSG_FINISH_ACTIVITY = 2;
    private static final int MSG_UPDATE_SUDOKU = 3;
    private static final int MSG_SETUP_UI = 4;
    private static final int MSG_UPDATE_TOUCH = 5;
    private static final int MSG_COUNTDOWN = 6;
    private static final int MSG_SHOW_PHOTO_CONFIRM = 7;
    private static final int MSG_UPDATE_TOUCH_LAYOUT = 8;
    private static final int MSG_UPDATE_LAYOUT = 403;
    private static final int MSG_ENABLE_CAPTURE = 404;
    private static final int MSG_AUTO_FOCUS = 405;
    private static final int MSG_EDIT_AFTER_CAPTURE = 406;
    private static final int MSG_SAVE_AFTER_CAPTURE = 407;
    /**
     * Upper end of the zoom seek bar scale. updateZoomValue clamps bar values to 0..100 and maps
     * them onto the camera's 0..maxZoom range.
     */
    private static final int CAMERA_ZOOM_MAX_100 = 100;

    /**
     * Capture states. startCamera and every focus result set FOCUSED. startFocusAutoFocus sets
     * FOCUSING, takePictureInternal sets CAPTURING and switchCamera sets SWITCHTING. release and
     * the write-failure path of onPictureTaken set IDLE. Touches, taps and most buttons check
     * these values.
     */
    private static final int CAPTURESTATE_IDLE = 0;
    private static final int CAPTURESTATE_FOCUSED = 1;
    private static final int CAPTURESTATE_FOCUSING = 2;
    private static final int CAPTURESTATE_CAPTURING = 3;
    private static final int CAPTURESTATE_SWITCHTING = 4;

    /**
     * The count down time used by the touch shutter.
     */
    private static final int COUNTDOWN_DELAY_SHORT = 3;

    /**
     * Static lock held by updateZoomValue while it reads and writes camera parameters, so two zoom
     * updates never interleave their get/set of Parameters.
     */
    public static Object zoomLock = new Object();
    public RotateImageView captureButton;
    public RotateImageView closeButton;
    public ImageView confirmImage;
    public RotateImageView cancelButton;
    public RotateImageView okButton;
    public RelativeLayout bannerLayout;
    public RotateImageView filterMenuButton;
    public RelativeLayout filtersMenuLayout;
    public View filterTipView;
    public RotateImageView photoAlbumButton;
    public RotateImageView redPointView;
    public View confirmLayout;
    public SudokuView sudokuView;
    public View touchView;
    public View countdownView;
    public RotateImageView countdownImage;
    public boolean cameraReady = false;
    public View bannerView;
    public MotuProgressDialog saveDialog;
    public TwoWaysRangeSeekBar zoomSeekBar;

    public int fromFlag = -1;
    public boolean fromDeeplinkNoti = false;
    public boolean fromDeeplink = false;
    public FilterManager filterManager;
    public PEFilterContainer filterContainer;
    public PEColorFilterPanel colorFilterPanel;
    public OrientationListener orientationListener;
    public GPUImage gpuImage;
    public int displayOrientation;
    public RotateTextView tipView;
    /**
     * Bar heights in dp, turned into pixels with DisplayUtils.dpToPx in setupPreview.
     * touchOffsetDp is the extra bottom offset that updateTouchLayout and resizeZoomBar add while
     * the filter menu is open.
     */
    public float topBarDp = 48.0F;
    public float bottomBarDp = 110.0F;
    public float touchOffsetDp = 110.0F;
    public final Runnable focusResetTask = new FocusResetTask();
    public final Runnable autoFocusTimeoutTask = new AutoFocusTimeoutTask();
    public SoundPool soundPool;
    public RotateImageView countdownButton;
    public RotateImageView touchButton;
    public RotateImageView sudokuButton;
    public RotateImageView switchButton;
    public RotateImageView flashButton;
    public Set<Rotatable> rotatableViews;
    public int rotationIndex = 0;
    public FocusOverlayManager focusManager;
    public FocusRenderer focusRenderer;
    public View topBar;
    public View bottomBar;
    public int countdownSoundId;
    public boolean countdownPending;
    public boolean isZooming;
    public float displayDensity;
    public int pinchStartDistance;
    public int pinchStartProgress;
    /**
     * Built with the no-argument constructor while the activity is constructed on the main thread,
     * so it is bound to the main looper. Camera, file and animation callbacks post here, which
     * keeps every view change on the UI thread.
     */
    public Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_EXIT_CAPTURE_MODE:
                    setCaptureMode(false);
                    break;
                case MSG_FINISH_ACTIVITY:
                    showExitDialog();
                    break;
                case MSG_UPDATE_SUDOKU:
                    setupSudoku();
                    break;
                case MSG_SETUP_UI:
                    setupPreview();
                    break;
                case MSG_UPDATE_TOUCH:
                    setupTouchLayout();
                    break;
                case MSG_COUNTDOWN:
                    // arg1 carries the seconds left. Any exception thrown by a tick is caught and
                    // dropped here, so one failed tick ends the chain of ticks without crashing
                    // the activity.
                    try {
                        onCountdownTick(msg.arg1, false);
                    } catch (Exception e) {
                    }
                    break;
                case MSG_SHOW_PHOTO_CONFIRM:
                    // The first capture inflates the confirm layout from its stub; later captures
                    // reuse it and only update the filter menu icon.
                    if (confirmLayout == null) {
                        inflateConfirmView();
                    } else {
                        updateFilterMenuIcon();
                    }
                    break;
                case MSG_UPDATE_TOUCH_LAYOUT:
                    updateTouchLayout();
                    break;
                case MSG_UPDATE_ZOOM:
                    updateZoomValue(msg.arg1);
                    break;
                case MSG_SHOW_ZOOMBAR:
                    setZoomBarVisible((Boolean) msg.obj);
                    break;
                case MSG_HIDE_ZOOMBAR: {
                    if (isZoomSupported()) {
                        hideZoomBar();
                    }
                    break;
                }
                case MSG_UPDATE_LAYOUT:
                    // layoutOrientation was recorded by updateRotation at shutter time, so the
                    // confirm image is sized for the pose the photo was taken in. This branch
                    // calls setVisibility on confirmLayout, so MSG_SHOW_PHOTO_CONFIRM must have
                    // inflated it first.
                    if ((resultBitmap != null) && (!captureMode)) {
                        applyOrientationLayout(layoutOrientation);
                    }
                    cameraPageShown = true;
                    confirmLayout.setVisibility(View.VISIBLE);
                    showConfirmView();
                    enableConfirmButtons();
                    break;
                case MSG_ENABLE_CAPTURE: {
                    enableCapture();
                    break;
                }
                case MSG_AUTO_FOCUS:
                    // Of the five capture states, every one except FOCUSED is excluded, so the
                    // delayed focus that startCamera queues runs only if the camera is still
                    // idle-and-ready one second after opening.
                    if (cameraHolder != null && focusManager != null && captureState != CAPTURESTATE_CAPTURING && captureState != CAPTURESTATE_SWITCHTING
                        && captureState != CAPTURESTATE_IDLE  && captureState != CAPTURESTATE_FOCUSING){
                        if (!isFrontCamera && autoFocusSupported){
                            focusManager.doFocusAfterCameraOpen();
                        }
                    }
                    break;
                case MSG_EDIT_AFTER_CAPTURE:
                    final Uri uri = (Uri) msg.obj;
                    // MakeupFlow.openImage gets 1 as its last argument only when fromFlag is 7,
                    // and 0 for the other values that reach this message (5 and 8).
                    final int isFromFilter = (fromFlag == 7) ? 1 : 0;
                    if (uri != null) {
                        MakeupFlow.openImage(ActivityGPUCamera.this, uri.toString(), 1, isFromFilter);
                    }
                    break;
                case MSG_SAVE_AFTER_CAPTURE:
                    final Uri saveUri = (Uri) msg.obj;
                    onPhotoConfirmed(saveUri);
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * Only settings that are switched on change an icon here. A setting that is off leaves its
     * button with whatever image it already shows.
     */
    public void updateModeIcons() {
        if (cameraSettings.sudokuEnabled) {
            if (sudokuButton != null) {
                if (cameraSettings.sudokuEnabled) {
                    sudokuButton.setImageResource(R.drawable.ic_camera_sudoku_selected_pic);
                } else {
                    sudokuButton.setImageResource(R.drawable.ic_camera_sudoku);
                }
            }
        }

         if (cameraSettings.touchEnabled) {
             if (touchButton != null) {
                 touchButton.setImageResource(R.drawable.ic_camera_touch_selected);
             } else {
                 touchButton.setImageResource(R.drawable.ic_camera_touch);
             }
         }

        if (cameraSettings.countdownEnabled) {
            if (countdownButton != null) {
                countdownButton.setImageResource(R.drawable.ic_camera_countdown_selected_3);
            } else {
                countdownButton.setImageResource(R.drawable.ic_camera_countdown_select_off);
            }
        }
    }

    /**
     * Rotates every registered view to the given device rotation.
     *
     * @param rotation
     * @param degrees
     */
    public final void notifyRotation(int rotation, int degrees) {
        // rotatableViews is a HashSet, so views are rotated in no fixed order. Views inflated
        // later (countdown image, tip view, confirm buttons) join the set as they are created and
        // are rotated from then on.
        for (Rotatable view : rotatableViews){
            view.setDegree(rotation, true);
        }
    }

    /**
     * False while the filter camera is shown and true once the confirm page has been shown.
     * getPageName and onRestart read it to choose the page name and the page report.
     */
    public boolean cameraPageShown = false;

    public Bitmap originalBitmap;
    public Bitmap resultBitmap;

    /**
     * The camera preview frame layout.
     */
    public PreviewFrameLayout previewFrame;
    /**
     * The camera preview.
     */
    public GPUCameraGLSurfaceView previewView;
    public boolean isFrontCamera = false;
    /**
     * Filled by isZoomSupported from Camera.Parameters.getMaxZoom. It stays 1.0 when the device
     * has no zoom, and updateZoomValue scales bar values against it.
     */
    public float maxZoom;
    public int defaultSize = 800;
    /**
     * The capture size.
     */
    public int captureSize = 800;
    /**
     * The capture state.
     */
    public int captureState = CAPTURESTATE_IDLE;
    /**
     * The capture mode , false represents the confirm mode .
     */
    public boolean captureMode = true;
    /**
     * Created in onCreate before initCamera, because initCamera calls delayTimer.setDelaySeconds.
     * onResume recreates it if it is missing.
     */
    public DelayTimer delayTimer;
    public CameraSettings cameraSettings = new CameraSettings();
    public CameraOrientationHelper orientationHelper;
    public CameraHolder cameraHolder;
    public AsyncTask<Void, Void, Bitmap> filterTask;
    public boolean zoomBarAnimationEnded;
    /**
     * Shared callback for autofocus started by startFocusAutoFocus. It cancels the three-second
     * focusResetTask when the camera answers in time.
     */
    public final FocusCallback autoFocusCallback = new FocusCallback();

    public void onSaveRequested() {
        // A null uri makes onPhotoConfirmed reload the temp capture file at 1200 pixels and send
        // it through the save path in loadCapturedImage.
        onPhotoConfirmed(null);
    }

    public void returnToFilterCamera() {
        // Leaves the confirm page: it sends a page_show event, puts the current color filter back
        // on the live preview, clears the confirm image and restarts the camera so the preview
        // runs again.
        cameraPageShown = false;

        JSONObject json = new JSONObject();
        try {
            json.put("page",
                    "page_filter_camera");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StatsReporter.getInstance(this)
                .sendEvent("page_show", json);
        if (gpuImage != null) {
            if (currentColorFilter != null) {
                GPUImageFilter filter = currentColorFilter.filter;
                if (filter != null) {
                    gpuImage.setFilter(filter);
                }
            }
        }
        confirmImage.setImageBitmap(null);
        // The camera is fully released before reopen. reopen(false) runs startCamera again, which
        // re-queues setup, enable-capture and autofocus messages.
        cameraHolder.release();
        cameraHolder.reopen(false);
        // Capture mode and the preview click listener come back only if the reopen produced a
        // device; otherwise startCamera has already queued the exit dialog.
        if (cameraHolder.device != null) {
            setCaptureMode(true);
            previewView
                    .setOnClickListener(this);
        }
        filtersMenuLayout.setGravity(Gravity.BOTTOM);
    }

    /**
     * Called by FilterManager when the user shoots from the filter panel. The controls are
     * disabled first so that no second capture can start before triggerCapture resolves.
     */
    @Override
    public void onTakePicture() {
        disableCapture();
        JSONObject json = new JSONObject();
        try {
            json.put("click_in_camrera",
                    "take_photo_click_in_filter");
            StatsReporter.getInstance(this)
                    .sendEvent("in_camera", json);
        } catch (JSONException e) {
        }
        triggerCapture();
    }

    /**
     * Draws the watermark into the lower left corner of bmp1 and returns that same bitmap. The
     * watermark is scaled to a quarter of the photo's width; for a 1200-wide photo and a 200-wide
     * mark, 1200 / 4 = 300 and 300 / 200 = 1.5, so the mark is drawn 300 wide, 25 px in from the
     * left and 25 px up from the bottom.
     */
    public final Bitmap drawWatermark(Bitmap bmp1,
                                 ImageSource image) {
        Canvas canvas = new Canvas(bmp1);
        AntiAliasPaint paint = new AntiAliasPaint();

        Matrix matrix = new Matrix();
        float w = image.getBitmap()
                .getWidth();
        float h = image.getBitmap()
                .getHeight();
        // bmp1.getWidth() / 4 is integer division before the float divide, so widths that are not
        // multiples of 4 lose up to 3 pixels.
        float imageScale = bmp1.getWidth() / 4 / w;
        matrix.postScale(imageScale, imageScale);
        matrix.postTranslate(25.0F, bmp1.getHeight()
                - h * imageScale - 25.0F);
        canvas.drawBitmap(image.getBitmap(), matrix, paint);
        return bmp1;
    }

    /**
     * Writes the finished photo asynchronously to the fixed temp name PhotoEditorCamera.jpg, in
     * the format SettingUtil.getSaveType() gives. The listener sends the result back through
     * uiHandler, so the editor is opened on the main thread.
     */
    public void saveBitmap(Bitmap bitmap) {

        Logger.info("GPUCAM", "saveBitmap");

        Bitmap bm = drawWatermarkIfAny(bitmap,
                watermarkImage);

        String tempFullPath = Directories.getTempPath() + "PhotoEditorCamera.jpg";

        ImageFileAsync async = new ImageFileAsync();
        async.saveImageAsync(this, bm, tempFullPath, SettingUtil
                .getSaveType(), new ImageFileAsync.OnFileSavedListener() {

            @Override
            public void onFileSaved(int result, Uri uri) {
                // 0 means saved. fromFlag 5, 7 and 8 open the image with MakeupFlow; every other
                // value goes through onPhotoConfirmed. -1 and -7 choose between an unknown-error
                // message and a memory message. Any other code is ignored.
                if (result == 0) {
                    int type = MSG_SAVE_AFTER_CAPTURE;
                    if (fromFlag == 5 || fromFlag == 7 || fromFlag == 8) {
                        type = MSG_EDIT_AFTER_CAPTURE;
                    }
                    Message msg = uiHandler.obtainMessage(type);
                    msg.obj = uri;
                    uiHandler.sendMessage(msg);
                } else if (result == -1) {
                    if (saveDialog != null) {
                        saveDialog.showResultAndDismiss(R.string.save_to_local_fail, R.string.save_fail_unkown);
                    }
                    recoverFromSaveFailure(R.string.save_fail_unkown);
                } else if (result == -7) {
                    if (saveDialog != null) {
                        saveDialog.showResultAndDismiss(R.string.save_to_local_fail, R.string.save_fail_memory);
                    }
                    recoverFromSaveFailure(R.string.save_fail_memory);
                }
            }

        });
    }

    /**
     * Runs on the main thread through uiHandler. The toast appears only when no save dialog is
     * present to show the error, and the camera is released and reopened so the user can shoot
     * again.
     */
    private void recoverFromSaveFailure(final int msgId) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (saveDialog == null) {
                    ToastUtils.showLongToastRes(msgId);
                }
                cameraHolder.release();
                cameraHolder.reopen(false);
                if (cameraHolder.device != null) {
                    previewView.setOnClickListener(ActivityGPUCamera.this);
                }
            }
        });
    }

    /**
     * Posted to the UI thread because camera and file callbacks call it from other threads. It
     * undoes disableCapture button by button and puts back the preview touch listener and the
     * filter-menu click listener that disableCapture removed.
     */
    public void enableCapture() {

        Logger.info("GPUCAM", "---> captureEnabled");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                flashButton.setEnabled(true);
                setFilterTouchEnabled(true);
                captureButton.setEnabled(true);
                countdownButton.setEnabled(true);
                switchButton.setEnabled(true);
                closeButton.setEnabled(true);
                filterMenuButton.setEnabled(true);
                filterMenuButton.setOnClickListener(
                        ActivityGPUCamera.this);
                previewView
                        .setOnTouchListener(
                                ActivityGPUCamera.this);
            }
        });
    }

    public final void setCaptureState(int captureState) {
        this.captureState = captureState;
    }

    public final void setupPreview() {

        // Reached through MSG_SETUP_UI after startCamera. A missing device here means the open
        // failed, so the activity closes and shows a retry message.
        if (cameraHolder == null
                || cameraHolder.device == null) {
            finish();
            ToastUtils.showLongToastRes(R.string.oom_retry);
            return;
        }

        int topBarHeight = DisplayUtils.dpToPx(topBarDp);
        int bottomBarHeight = DisplayUtils.dpToPx(bottomBarDp);

        if (topBar != null
                && bottomBar != null) {
            if (previewLayoutHelper != null) {
                previewLayoutHelper.setBarHeights(
                        topBarHeight,
                        bottomBarHeight);
            }
        }

        // With camera parameters available, PreviewFrameLayout lays out the preview at the
        // helper's ratio, and that rectangle becomes the focus area size; without them, focus
        // falls back to the whole visible frame.
        if (cameraHolder.device.getParameters() != null
                && previewLayoutHelper != null
                && previewFrame != null) {
            previewLayoutHelper
                    .setPreviewRect(previewFrame
                            .layoutPreview(
                                    previewLayoutHelper,
                                    previewLayoutHelper.getPreviewRatio(),
                                    this));
            if (focusManager != null) {
                focusManager.setPreviewSize(previewLayoutHelper
                        .getPreviewWidth(),
                        previewLayoutHelper
                                .getPreviewHeight());
            }
        } else {
            if (focusManager != null) {
                focusManager.setPreviewSize(DisplayUtils.sVisibleFrameWidth, DisplayUtils.sVisibleFrameHeight);
            }
        }
        focusRenderer.updateStartFromTop(
                false, topBarHeight);
        initTipView();
        uiHandler.sendEmptyMessage(MSG_UPDATE_SUDOKU);

        // Marks the preview as usable. updateZoomValue ignores every zoom change until this is
        // true.
        cameraReady = true;

        this.updateTouchLayout();

        // Runs last, after the layout values above are set, because setCaptureMode reads them
        // through checkZoomReady, initFlashStatus and the touch-layout message.
        setCaptureMode(true);

    }

    public final void applyAutoFocusMode() {

        // Sets the three capability flags that initFocusManager, onTapToFocus, startCapture and
        // triggerCapture read. startCamera calls it before initFocusManager so the manager
        // receives fresh flags.
        if (cameraHolder == null
                || cameraHolder.device == null) {
            return;
        }

        Camera.Parameters params = cameraHolder.device.getParameters();
        if (params == null) {
            return;
        }

        // The front camera is treated as fixed-focus: all three flags go false whatever the
        // hardware reports, so tap-to-focus and focus-before-shoot are skipped for it.
        if (isFrontCamera) {
            focusAreasSupported = false;
            meteringAreasSupported = false;
            autoFocusSupported = false;
        } else {
            focusAreasSupported = CameraManager
                    .supportsFocusArea(params);
            meteringAreasSupported = CameraManager
                    .supportsMetering(params);
            final List<String> supportedFocusModes = params
                    .getSupportedFocusModes();
            if (supportedFocusModes != null
                    && supportedFocusModes
                    .size() > 0) {
                autoFocusSupported = supportedFocusModes
                        .contains(
                                Camera.Parameters.FOCUS_MODE_AUTO);
            } else {
                autoFocusSupported = false;
            }
        }

        // FOCUS_MODE_AUTO is needed for Camera.autoFocus calls to do a focus sweep, so it is
        // applied only when the mode list contains it.
        if (autoFocusSupported) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            cameraHolder.device.updateParameters(params);
        }

    }

    public final void initFocusManager() {
        // The manager is created once; later camera opens only drop its pending messages and
        // update the mirror flag, because the front camera needs mirrored touch coordinates.
        if (focusManager == null) {
            focusManager = new FocusOverlayManager(this, isFrontCamera,
                    this.getMainLooper(), this);
            focusManager.setFocusRenderer(focusRenderer);
        } else {
            focusManager.removePendingMessages(
                    "initializeFocusManager");
            focusManager.setMirror(isFrontCamera);
        }

        focusManager.setFocusModes(focusAreasSupported,
                meteringAreasSupported,
                autoFocusSupported);
    }

    /**
     * Posted for three seconds by startCapture. If autofocus never answers, the shot is taken
     * anyway; a late autofocus answer then hits isCapturing in takePictureInternal and does not
     * shoot twice.
     */
    public final class AutoFocusTimeoutTask implements Runnable {
        @Override
        public void run() {
            stopPreview();
            takePictureInternal();
        }
    }

    /**
     * Posted for three seconds by startFocusAutoFocus. If the focus callback does not arrive
     * first, the focus attempt is cancelled through stopPreview and reported as failed.
     */
    public final class FocusResetTask implements Runnable {
        @Override
        public void run() {
            stopPreview();
            onAutoFocusResult(false);
        }
    }

    public final class FocusCallback implements Camera.AutoFocusCallback {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            uiHandler.removeCallbacks(focusResetTask);
            onAutoFocusResult(success);
        }
    }

    /**
     * Whatever the outcome, the state returns to FOCUSED, which reopens tap-to-focus and the
     * delayed autofocus message.
     */
    public final void onAutoFocusResult(boolean success) {
        if (focusManager != null) {
            focusManager.onAutoFocus(success,
                    false, true);
        }
        setCaptureState(CAPTURESTATE_FOCUSED);
    }

    /**
     * Only FOCUSED passes the state check below, so taps during capture, switching, focusing or
     * before the camera opens are ignored. The front camera and cameras without auto focus never
     * take tap focus.
     */
    public final void onTapToFocus(int x, int y) {
        if (cameraHolder == null) {
            return;
        }

        if (focusManager != null) {
            if (captureState == CAPTURESTATE_CAPTURING
                    || captureState == CAPTURESTATE_SWITCHTING
                    || captureState == CAPTURESTATE_IDLE
                    || captureState == CAPTURESTATE_FOCUSING) {
                return;
            }
            if (isFrontCamera || !autoFocusSupported) {
                return;
            }
            focusManager.onSingleTapUp(x, y,
                    true, true);
        }
    }

    /**
     * Guard used by takePictureInternal to reject a second shutter call while one capture is in
     * flight.
     */
    public final boolean isCapturing() {
        if (captureState == CAPTURESTATE_CAPTURING) {
            cameraHolder.device.isTakingPicture();
            return true;
        }
        return false;
    }

    /**
     * Returns true only for a back camera whose parameters report zoom, a maximum above 1 and one
     * ratio per zoom step. For example, maxZoom 30 needs 31 ratios (steps 0 to 30). It also
     * refreshes maxZoom and zoomRatios as a side effect, and any exception from the camera reads
     * as false.
     */
    public boolean isZoomSupported() {

        if (isFrontCamera){
            return false;
        }

        try {

            final Camera.Parameters parameters = cameraHolder.device
                    .getParameters();
            if (parameters == null) {
                return false;
            }

            // Resetting maxZoom to 1 here makes updateZoomValue map every bar value to zoom 0 if
            // it is ever reached.
            if (!parameters.isZoomSupported()) {
                maxZoom = 1.0F;
                zoomRatios = null;
                return false;
            }

            maxZoom = parameters.getMaxZoom();
            zoomRatios = parameters
                    .getZoomRatios();
            return !(maxZoom <= 1.0F) && zoomRatios != null
                    && zoomRatios.size() == maxZoom + 1.0F;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Loads the temp JPEG scaled to fit maxSize by maxSize. With isSave true it flips, filters,
     * saves and reports the confirm event; with isSave false it keeps the bitmap as originalBitmap
     * and builds the confirm preview through finishCaptureProcessing.
     */
    public final void loadCapturedImage(final String tempFullPath,
                                   int maxSize, final boolean isSave) {

        ImageFileAsync async = new ImageFileAsync();
        async.loadImageAsync(this,
                Uri.fromFile(new File(tempFullPath)), maxSize, maxSize, new ImageFileAsync.OnFileLoadedListener() {

                    @Override
                    public void onFileLoaded(int result, Bitmap bm,
                            Object param) {

                        Logger.info("GPUCAM", "onFileLoaded========");

                        // A failed decode ends the activity with a retry message. enableCapture
                        // still runs because the controls were disabled before the shot.
                        if (bm == null) {
                            ActivityGPUCamera.this
                                    .finish();
                            ToastUtils.showLongToastRes(R.string.oom_retry);
                            enableCapture();
                            return;
                        }

                        Logger.info("GPUCAM", "onFileLoaded======== bm " + bm.getWidth() + ":" + bm.getHeight());

                        if (isSave) {
                            Logger.info("GPUCAM", "isSave == true");
                            // The front camera delivers an unmirrored JPEG while its preview is
                            // mirrored, so the saved photo is flipped horizontally to match what
                            // the user saw.
                            if (isFrontCamera) {
                                bm = ImageProcessUtils
                                        .flip(bm,
                                                true);
                            }
                            if (bm == null) {
                                ActivityGPUCamera.this
                                        .finish();
                                ToastUtils.showLongToastRes(R.string.oom_retry);
                                return;
                            }

                            try {
                                // applyFilterToBitmap returns null on any render failure, and then
                                // nothing is saved and no save callback follows.
                                Bitmap filtered = applyFilterToBitmap(
                                        bm);
                                if (filtered != null) {
                                    saveBitmap(
                                            filtered);
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            JSONObject json = new JSONObject();
                            try {
                                json.put("show_in_camrera",
                                        "camera_confirm");
                                StatsReporter.getInstance(
                                        MainApplication
                                                .getAppInstance())
                                        .sendEvent(
                                                "in_camera",
                                                json);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {

                            // The confirm path keeps the flipped copy for front shots. Errors,
                            // including running out of memory, while the filtered result is built
                            // lead to the exit dialog instead of a crash.
                            originalBitmap = bm;
                            if (isFrontCamera) {
                                originalBitmap = ImageProcessUtils
                                        .flip(bm,
                                                true);
                            }

                            try {
                                finishCaptureProcessing();

                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();
                                uiHandler.sendEmptyMessage(
                                        MSG_FINISH_ACTIVITY);
                            } catch (Exception e) {
                                e.printStackTrace();
                                uiHandler.sendEmptyMessage(
                                        MSG_FINISH_ACTIVITY);
                            }
                        }
                    }
                });
    }

    public final boolean isConfirmShown() {
        if (confirmLayout == null) {
            return false;
        }
        return confirmLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Straight-line distance in pixels between the first two pointers; for points (0,0) and
     * (300,400) it is 500. The caller must make sure at least two pointers are down.
     */
    public final int pointerDistance(MotionEvent event) {
        return (int) Math.sqrt(
                (event.getX(0) - event.getX(1)) * (event.getX(0) - event.getX(1))
                        + (event.getY(0) - event.getY(1)) * (event
                        .getY(0) - event.getY(1)));
    }

    /**
     * One second of the countdown, driven by MSG_COUNTDOWN. Each non-zero value shows its digit
     * and starts a one-second blink whose end posts value - 1. Reaching 0 hides the overlay and
     * fires the shutter through the focus manager. Only the entries 3, 5 and 10 inflate the
     * countdown views, so a countdown has to start from one of those values.
     */
    public final void onCountdownTick(int countdown, boolean userDriven) {
        switch (countdown) {
            case 0:
                countdownImage.clearAnimation();
                countdownImage
                        .setImageDrawable(null);
                countdownView.setVisibility(View.GONE);
                countdownPending = false;
                if (cameraSettings.touchEnabled) {
                    // With touch shutter on, focus areas are cleared first, so the countdown shot
                    // is not tied to the last tapped point.
                    focusManager.clearFocusAreas();
                }
                focusManager.doSnapAfterShutterClick(isFrontCamera);
                break;
            case 1:
                countdownImage.clearAnimation();
                countdownImage
                        .setImageResource(R.drawable.img_countdown_one);
                break;
            case 2:
                countdownImage.clearAnimation();
                countdownImage
                        .setImageResource(R.drawable.img_countdown_two);
                break;
            case 3:
                if (countdownImage == null) {
                    inflateCountdownViews();
                }
                countdownImage.clearAnimation();
                countdownImage
                        .setImageResource(R.drawable.img_countdown_three);
                if (countdownView
                        .getVisibility() != View.VISIBLE) {
                    countdownView.setVisibility(
                            View.VISIBLE);
                }
                break;
            case 4:
                countdownImage.clearAnimation();
                countdownImage
                        .setImageResource(R.drawable.img_countdown_four);
                break;
            case 5:
                if (countdownImage == null) {
                    inflateCountdownViews();
                }
                countdownImage.clearAnimation();
                countdownImage
                        .setImageResource(R.drawable.img_countdown_five);
                if (countdownView
                        .getVisibility() != View.VISIBLE) {
                    countdownView.setVisibility(
                            View.VISIBLE);
                }
                break;
            case 6:
                countdownImage.clearAnimation();
                countdownImage
                        .setImageResource(R.drawable.img_countdown_six);
                break;
            case 7:
                countdownImage.clearAnimation();
                countdownImage
                        .setImageResource(R.drawable.img_countdown_seven);
                break;
            case 8:
                countdownImage.clearAnimation();
                countdownImage
                        .setImageResource(R.drawable.img_countdown_eight);
                break;
            case 9:
                countdownImage.clearAnimation();
                countdownImage
                        .setImageResource(R.drawable.img_countdown_nine);
                break;
            case 10:
                if (countdownImage == null) {
                    inflateCountdownViews();
                }
                countdownImage.clearAnimation();
                countdownImage
                        .setImageResource(R.drawable.img_countdown_ten);
                if (countdownView
                        .getVisibility() != View.VISIBLE) {
                    countdownView.setVisibility(
                            View.VISIBLE);
                }
                break;

            default:
                break;
        }

        if (countdown != 0) {
            playCountdownAnimation(countdown);
        }

        // The beep plays only on the last three seconds (3, 2, 1), and only when sound was enabled
        // at start so that soundPool exists.
        if (cameraSettings.soundEnabled
                && (soundPool != null) && (countdown > 0) && (countdown <= 3)) {
            soundPool.play(countdownSoundId, 1.0F, 1.0F, 0, 0,
                    1.0F);
        }

    }

    /**
     * Loads the blink animation, forces every part to 1000 ms so one cycle equals one countdown
     * second, and chains the next tick from its end.
     */
    public final void playCountdownAnimation(int countdown) {
        AnimationSet animSet = (AnimationSet) AnimationUtils
                .loadAnimation(
                        getApplicationContext(),
                        R.anim.countdown_eyeblink);
        for (Animation anim : animSet
                .getAnimations()) {
            anim.setDuration(1000L);
        }
        final int next = countdown - 1;
        animSet.setAnimationListener(
                new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(
                            Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(
                            Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(
                            Animation animation) {
                        // Removing pending ticks before posting keeps exactly one countdown
                        // message in the queue, even if an earlier tick was posted from elsewhere,
                        // such as onTouchShutter.
                        uiHandler
                                .removeMessages(
                                        MSG_COUNTDOWN);
                        uiHandler.obtainMessage(
                                MSG_COUNTDOWN,
                                next, 0)
                                .sendToTarget();
                    }
                });
        countdownImage.clearAnimation();
        countdownImage.startAnimation(animSet);

    }

    /**
     * Hide zoombar.
     */
    public final void hideZoomBar() {
        // Fades the zoom bar out over one second. zoomBarAnimating is reset here, and
        // setZoomBarVisible(true) sets it again if the bar is shown during the fade; the end
        // handler checks it so a re-shown bar is not hidden.
        if (zoomSeekBar.getVisibility() != View.VISIBLE) {
            return;
        }
        if (!zoomBarAnimationEnded) {
            zoomSeekBar.clearAnimation();
        }
        AlphaAnimation anim = new AlphaAnimation(1.0F, 0.0F);
        anim.setInterpolator(
                new DecelerateInterpolator());
        anim.setDuration(1000L);
        anim.setAnimationListener(
                new AnimationEndListener() {

                    @Override
                    public void onAnimationEnd(
                            Animation animation) {
                        // The fade only changes alpha, so the bar is really hidden through
                        // MSG_SHOW_ZOOMBAR with FALSE, and only if nothing re-showed it in the
                        // meantime.
                        if (!zoomBarAnimating
                                && zoomSeekBar
                                .getVisibility()
                                == View.VISIBLE) {
                            uiHandler
                                    .obtainMessage(
                                            MSG_SHOW_ZOOMBAR,
                                            Boolean.FALSE)
                                    .sendToTarget();
                        }
                        zoomBarAnimationEnded = true;
                    }
                });
        zoomBarAnimationEnded = false;
        zoomBarAnimating = false;
        zoomSeekBar.startAnimation(anim);
    }

    /**
     * Replaces the unfiltered confirm image with the filtered result. showConfirmView calls it
     * after its 500 ms delay.
     */
    public final void showCapturedPreview() {
        confirmImage.setImageBitmap(resultBitmap);
    }

    /**
     * Shows the unfiltered capture at once with a loading dialog, then 500 ms later dismisses the
     * dialog and swaps in resultBitmap. isDestroyed exists only from API 17, so older devices skip
     * that check.
     */
    public final void showConfirmView() {

        if (confirmLayout != null
                && originalBitmap != null) {
            confirmImage.setImageBitmap(
                    originalBitmap);
            if (!isFinishing()
                    && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                    && !isDestroyed())) {
                progressDialog = MotuProgressDialog
                        .showLoading(this);
            }
        }

        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // The swap is skipped when the filtered bitmap is missing or the activity is
                // finishing, so the unfiltered image stays on screen in those cases.
                if ((confirmLayout == null)
                        || (resultBitmap == null)
                        || ActivityGPUCamera.this
                        .isFinishing()) {
                    return;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (!isDestroyed()) {
                        showCapturedPreview();
                    }
                } else {
                    showCapturedPreview();
                }
            }
        }, 500L);
    }

    /**
     * Cycle the count down delay options.
     */
    public final void cycleCountdown() {
        // After the DelayTimer moves to its next delay, countdownEnabled follows it: any delay
        // turns the countdown on, and no delay turns it off. dispatchState is called only when the
        // countdown button exists, and then the onDelayOff, onDelayThree, onDelayFive and
        // onDelayTen callbacks below can update its icon.
        if (delayTimer != null) {
            delayTimer.cycleDelay();
        }

        if (delayTimer != null
                && delayTimer.hasDelay()) {
            cameraSettings.countdownEnabled = true;
        } else if (delayTimer != null
                && !(delayTimer.hasDelay())) {
            cameraSettings.countdownEnabled = false;
        }
        if (countdownButton != null) {
            delayTimer.dispatchState();
        }
    }

    /**
     * Toggle the sudoku view.
     */
    public final void toggleSudoku() {
        // The grid is shown or hidden through MSG_UPDATE_SUDOKU rather than directly, so the stub
        // inflation and sizing in setupSudoku run in the handler's order after earlier layout
        // messages.
        cameraSettings.sudokuEnabled = !cameraSettings.sudokuEnabled;
        uiHandler.sendEmptyMessage(
                MSG_UPDATE_SUDOKU);

        if (sudokuButton != null) {
            if (cameraSettings.sudokuEnabled) {
                sudokuButton.setImageResource(R.drawable.ic_camera_sudoku_selected_pic);
            } else {
                sudokuButton.setImageResource(R.drawable.ic_camera_sudoku);
            }
        }
    }

    /**
     * Toggle the touch shutter setting.
     */
    public final void toggleTouch() {
        // MSG_UPDATE_TOUCH defers inflating or hiding the touch-shutter area to setupTouchLayout;
        // onTouch reads the flag at once on the next touch.
        cameraSettings.touchEnabled = !cameraSettings.touchEnabled;

        uiHandler.sendEmptyMessage(
                MSG_UPDATE_TOUCH);

        if (touchButton != null) {
            if (cameraSettings.touchEnabled) {
                touchButton.setImageResource(R.drawable.ic_camera_touch_selected);
            } else {
                touchButton.setImageResource(R.drawable.ic_camera_touch);
            }
        }
    }

    public final void reportEntry() {
        // fromFlag 1 and 2 send reportActiveLevel(2) again; onCreate already sends it once on
        // every start.
        if (fromFlag == 2
                || fromFlag == 1) {
            StatsReporter.getInstance(this)
                    .reportActiveLevel(2);
        }
    }

    public final void reportConfirmPage() {
        JSONObject json = new JSONObject();
        try {
            json.put("page",
                    "page_camera_confirm");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StatsReporter.getInstance(this)
                .sendEvent("page_show", json);
    }

    public final void reportDeeplinkSuccess() {
        // The notification flag is checked first, so an intent that carries both flags reports
        // only the notification variant.
        if (fromDeeplinkNoti) {
            JSONObject json = new JSONObject();
            try {
                json.put("deeplink_noti_jump_suc",
                        "meizhuang");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            StatsReporter
                    .getInstance(
                            MainApplication
                                    .getAppInstance())
                    .sendEvent(
                            "deeplink_key",
                            json);
            StatsReporter
                    .getInstance(
                            MainApplication
                                    .getAppInstance())
                    .reportActiveLevel(2);
        } else if (fromDeeplink) {
            JSONObject json = new JSONObject();
            try {
                json.put("deeplink_noti_jump_suc",
                        "dp_meizhuang");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            StatsReporter
                    .getInstance(
                            MainApplication
                                    .getAppInstance())
                    .sendEvent(
                            "deeplink_key",
                            json);
            StatsReporter
                    .getInstance(
                            MainApplication
                                    .getAppInstance())
                    .reportActiveLevel(2);
        }
    }

    @Override
    public String getPageName() {
        // The confirm page reports page_camera. Before that, fromFlag 5, 7 and 8 report the
        // make-up camera name and every other value reports the filter camera name.
        if (!cameraPageShown) {
            if ((fromFlag != 7) && (fromFlag != 5) && (fromFlag != 8)){
                return "page_filter_camera";
            }
            return "page_make_up_camera";

        }
        return "page_camera";
    }

    public void startCapture() {

        // Every early return re-enables the controls, because each caller disabled them before
        // asking for a shot.
        if (!CommonControl.isSdcardAvailable(this)) {
            ToastUtils.showCenterToast(R.string.sdcard_error);
            enableCapture();
            return;
        }

        if (ImageFileUtilsCompat.isSdcardFull()) {
            ToastUtils.showCenterToast(R.string.sdcard_full_text);
            enableCapture();
            return;
        }

        if (cameraHolder == null
                || cameraHolder.device == null) {
            enableCapture();
            return;
        }

        // Removing the preview click listener stops taps from acting during the shot.
        // returnToFilterCamera, recoverFromSaveFailure and onResume set it again.
        previewView.setOnClickListener(null);

        // Without parameters the focus capability is unknown, so the shot is taken at once.
        if (cameraHolder.device.getParameters() == null) {
            takePictureInternal();
            return;
        }

        // The shot waits for a focus sweep, with the three-second autoFocusTimeoutTask in case the
        // camera never answers. Whichever of the two fires first captures; the second is rejected
        // by isCapturing.
        if (autoFocusSupported) {
            cameraHolder.device.autoFocus(
                    new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(
                                boolean success,
                                Camera camera) {
                            uiHandler.removeCallbacks(
                                    autoFocusTimeoutTask);
                            try {
                                takePictureInternal();
                            } catch (Exception e) {
                                e.printStackTrace();
                                takePictureInternal();
                            }
                        }
                    });
            uiHandler.postDelayed(autoFocusTimeoutTask, 3000L);
        } else {
            takePictureInternal();
        }
    }

    @Override
    public void prepareCapture() {
        // Entry point used by the focus manager once it decides to shoot; it runs the same checks
        // and focus-then-capture sequence as the buttons.
        startCapture();
    }

    @Override
    public void onAutoFocusDone() {
        setCaptureState(CAPTURESTATE_FOCUSED);
    }

    /**
     * Renders the current filter on the captured photo in the background.
     */
    public final void applyColorFilterAsync() {

        // A render still pending or running blocks a new one, so quick filter changes on the
        // confirm page do not stack renders; the later change is then not rendered.
        if ((filterTask != null) && (filterTask.getStatus() != AsyncTask.Status.FINISHED)){
            return;
        }

        filterTask = new AsyncTask<Void, Void, Bitmap>() {

            @Override
            protected void onPreExecute() {
                showLoadingDialog(0);
            }

            @Override
            protected Bitmap doInBackground(Void... params) {

                try {
                    // resultBitmap is written from the background thread and then read in
                    // onPostExecute. A failed render leaves the old value in place.
                    resultBitmap = renderFilteredBitmap();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                return resultBitmap;
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                dismissLoadingDialog();

                // A null or recycled result closes the activity, but MSG_UPDATE_LAYOUT is still
                // sent and the handler runs it before the activity is torn down.
                if ((resultBitmap == null)
                        || resultBitmap
                        .isRecycled()
                ) {
                    ActivityGPUCamera.this
                            .finish();
                    ToastUtils.showLongToastRes(R.string.oom_retry);
                }

                uiHandler.sendEmptyMessage(MSG_UPDATE_LAYOUT);
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Shows or hides the sudoku grid over the preview.
     */
    private void setupSudoku() {

        // The grid stub is inflated on first use only, then sized to the preview rectangle from
        // previewLayoutHelper each time it is shown, so it follows layout changes.
        if (cameraSettings.sudokuEnabled) {

            if (sudokuView == null) {
                ViewStub stub = (ViewStub) previewFrame
                        .findViewById(R.id.sudoku_view_stub);
                sudokuView = (SudokuView) stub.inflate();
            }

            sudokuView.setVisibility(
                    View.VISIBLE);

            sudokuView.adjustSize(
                    previewLayoutHelper
                            .getPreviewOffset(),
                    previewLayoutHelper.getPreviewWidth(), previewLayoutHelper
                            .getPreviewHeight());
            sudokuView.invalidate();

        } else {
            if (sudokuView == null) {
                return;
            }
            sudokuView.setVisibility(
                    View.GONE);
        }

    }

    public final void inflateCountdownViews() {
        // Inflates the countdown overlay and adds its image to rotatableViews at the current
        // deviceRotation. A ViewStub can be inflated only once, which is why the callers check
        // countdownImage first.
        ViewStub countdownStub = (ViewStub) previewFrame
                .findViewById(R.id.viewstub_countdown);
        countdownView = countdownStub
                .inflate();

        countdownImage = (RotateImageView) countdownView
                .findViewById(R.id.rotiv_countdown);
        rotatableViews.add(countdownImage);
        countdownImage.setDegree(
                deviceRotation, false);
    }

    /**
     * Capability flags written only by applyAutoFocusMode; all three are false for the front
     * camera.
     */
    public boolean focusAreasSupported;
    public boolean meteringAreasSupported;
    public boolean autoFocusSupported;


    /**
     * Shows or hides the touch shutter area.
     */
    private void setupTouchLayout() {
        // Inflates the touch-shutter overlay on first use and refreshes its margins before showing
        // it, so the first frame it appears in already has the right size.
        if (cameraSettings.touchEnabled) {
            if (touchView == null) {
                inflateTouchView();
            }
            updateTouchLayoutIfNeeded();
            touchView.setVisibility(View.VISIBLE);
        } else {
            if (touchView == null) {
                return;
            }
            touchView.setVisibility(View.GONE);
        }
    }

    public final void inflateTouchView() {
        // Like the other stubs, stub_touch can be inflated only once; setupTouchLayout guards the
        // call with a null check on touchView.
        ViewStub touchStub = (ViewStub) previewFrame
                .findViewById(R.id.stub_touch);
        touchView = touchStub.inflate();
        updateTouchLayoutIfNeeded();
    }

    /**
     * Turns raw sensor angles into quarter-turn steps and rotates the icons and the filter manager
     * when the step changes. baseRotation is a per-device correction subtracted before rounding.
     */
    public class OrientationListener extends OrientationEventListener {

        public int baseRotation = CameraAttrs
                .getSpecialRotation();

        public OrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {

            if (orientation == ORIENTATION_UNKNOWN) {
                return;
            }

            // roundOrientation receives the previous deviceRotation so it can keep the current
            // value near a boundary; only a real change updates rotationIndex.
            int nextDeviceRotation = OrientationUtils
                    .roundOrientation(
                            orientation - baseRotation,
                            deviceRotation);
            int nextRotationIndex = rotationIndex;
            if (deviceRotation != nextDeviceRotation) {
                deviceRotation = nextDeviceRotation;
                // Adding 45 rounds to the nearest quarter: a rounded 90 gives 135 / 90 = 1, a
                // rounded 270 gives 315 / 90 = 3, and 0 gives 0.
                nextRotationIndex = (deviceRotation + 45) % 360 / 90;
            }

            if (rotationIndex != nextRotationIndex) {
                rotationIndex = nextRotationIndex;
                // number of quarter turns left to reach the upright position
                int turns = 4 - rotationIndex % 4;
                notifyRotation(deviceRotation, turns);

                if (filterManager!=null){
                    filterManager.setRotation(turns);

                    filterManager.setOrientation(turns);
                }

            }
        }
    }

    /**
     * -1 until the first orientation reading. Views created before that are set to this value.
     */
    public int deviceRotation = -1;

    public final void onExitCleanup() {
    }

    public Timer pressTimer;

    /**
     * The camera buttons.
     */
    @Override
    public void onClick(View v) {

        // When CounterDoubleClick.handle() returns true the click is dropped, and so is any click
        // during a capture or a camera switch.
        if (CounterDoubleClick.handle()) {
            return;
        }

        if ((captureState == CAPTURESTATE_CAPTURING)
                || (captureState == CAPTURESTATE_SWITCHTING)) {
            return;
        }

        switch (v.getId()) {

            case R.id.ibtn_capture:

                Logger.info("GPUCAM", "===========btn_capture click");

                disableCapture();
                triggerCapture();

                JSONObject json = new JSONObject();
                try {
                    json.put("click_in_camrera",
                            "take_photo_click_at_bottom");
                    StatsReporter.getInstance(
                            this)
                            .sendEvent(
                                    "in_camera",
                                    json);
                } catch (JSONException e) {
                }

                break;

            case R.id.ibtn_photo_album:
                // The album intent tells the picker where it came from: fromFlag 7 sends the
                // result variant and every other value the plain variant. Deeplink flags are
                // passed on only when set.
                String from = (fromFlag == 7)?
                        "from_make_up_take_photo_result" :"from_make_up_take_photo";
                Intent albumIntent = new Intent(this,
                        ImagePickerActivity.class);
                albumIntent.putExtra("is_from",
                        from);
                Bundle nxs = new Bundle();
                nxs.putString("RES", "2");
                albumIntent
                        .putExtra(
                                "extr_nx_act_bndl",
                                nxs);
                if (fromDeeplinkNoti) {
                    albumIntent.putExtra(
                            "from_deeplink_noti",
                            fromDeeplinkNoti);
                }
                if (fromDeeplink) {
                    albumIntent.putExtra(
                            "from_deeplink",
                            fromDeeplink);
                }
                startActivity(albumIntent);
                break;

            case R.id.ibtn_flash:

                if (isConfirmShown()) {
                    return;
                }

                toggleFlash();

                break;
            case R.id.ibtn_countdown:

                if (isConfirmShown()) {
                    return;
                }

                cycleCountdown();
                break;
            case R.id.ibtn_touch:

                if (isConfirmShown()) {
                    return;
                }

                toggleTouch();
                break;

            case R.id.ibtn_sudoku:

                if (isConfirmShown()) {
                    return;
                }

                toggleSudoku();
                break;

            case R.id.ibtn_switch:

                // The switch event is sent before the confirm-page and state checks, so a tap that
                // does nothing still counts as a switch click.
                JSONObject json2 = new JSONObject();
                try {
                    json2.put("click_in_camrera",
                            "switch_camera_click");
                    StatsReporter.getInstance(
                            this)
                            .sendEvent(
                                    "in_camera",
                                    json2);
                } catch (JSONException e) {
                }

                if (isConfirmShown()) {
                    return;
                }

                if (cameraHolder == null
                        || captureState == CAPTURESTATE_SWITCHTING
                        || captureState == CAPTURESTATE_CAPTURING) {
                    return;
                }
                try {
                    // Exceptions from the switch are only logged. The zoom bar is hidden because
                    // zoom support and range are read again for the new camera.
                    cameraHolder.switchCamera();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                setZoomBarVisible(false);

                break;
            case R.id.iv_picok:
                // The confirm buttons are disabled first so a second tap cannot start another
                // save.
                disableConfirmButtons();

                onSaveRequested();

                break;
            case R.id.iv_piccancel:

                Logger.info("GPUCAM", "===========btn_back click");

                // pressTimer is stopped here and in onDestroy before the page is left.
                if (pressTimer != null) {
                    pressTimer.cancel();
                    pressTimer.purge();
                    pressTimer = null;
                }
                returnToFilterCamera();

                break;
            case R.id.ibtn_close:
                // For fromFlag 8 the main screen is started in a fresh task before this activity
                // finishes.
                returnToMainIfNeeded();

                finish();
                break;
            case R.id.ibtn_filtermenu_retract:

                JSONObject json3 = new JSONObject();
                try {
                    json3.put("click_in_camrera",
                            "toggle_filters_click");
                    StatsReporter.getInstance(
                            this)
                            .sendEvent(
                                    "in_camera",
                                    json3);
                } catch (JSONException e) {
                }
                // The red point is cleared for good after the first menu toggle, both on screen
                // and in FilterDlConfig.
                toggleFilterMenu();

                if (redPointView.getVisibility() == View.VISIBLE) {
                    redPointView.setVisibility(View.GONE);
                    FilterDlConfig.setCameraRedpointShown(
                            false);
                }
                break;
            default:
                break;
        }

    }

    /**
     * True while a re-shown zoom bar should survive a fade that is still running; see hideZoomBar
     * and setZoomBarVisible.
     */
    public boolean zoomBarAnimating = false;

    public Bitmap drawWatermarkIfAny(Bitmap srcBitmap,
                                      ImageSource watermark) {
        // Draws into srcBitmap itself, so the returned bitmap is always the one passed in, marked
        // or not.
        if (watermark != null) {
            drawWatermark(srcBitmap,
                    watermark);
        }
        return srcBitmap;
    }

    /**
     * Called on the main thread by click handlers and by release. It disables every control that
     * could start a second shot or a camera change, and removes the preview touch listener so
     * pinch, swipe and tap do nothing until enableCapture.
     */
    public void disableCapture() {
        Logger.info("GPUCAM", "---> captureDisEnabled");

        flashButton.setEnabled(false);
        setFilterTouchEnabled(false);
        captureButton.setEnabled(false);
        countdownButton.setEnabled(false);

        switchButton.setEnabled(false);
        closeButton.setEnabled(false);

        filterMenuButton.setEnabled(false);
        filterMenuButton
                .setOnClickListener(null);

        previewView
                .setOnTouchListener(null);
    }

    public void enableConfirmButtons() {
        cancelButton.setEnabled(true);
        okButton.setEnabled(true);
    }

    public void disableConfirmButtons() {
        cancelButton.setEnabled(false);
        okButton.setEnabled(false);
    }

    /**
     * Set on ACTION_DOWN and cleared when a second finger lands or the tap is used, so only a
     * plain single-finger tap reaches tap-to-focus.
     */
    public boolean pendingTap;

    public final void initSoundPool() {

        // A single-stream pool is enough for the countdown beep. A failed asset load is only
        // logged, and countdownSoundId then stays 0.
        soundPool = new SoundPool(1,
                AudioManager.STREAM_MUSIC, 0);
        try {
            AssetFileDescriptor afd = getResources()
                    .getAssets()
                    .openFd("raw/countdown.ogg");
            countdownSoundId = soundPool.load(afd, 1);
            afd.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Camera screen toggles. load and save map them to numbered SettingUtil keys.
     */
    public class CameraSettings {

        public boolean sudokuEnabled = false;

        public boolean touchEnabled = false;

        public boolean countdownEnabled = false;

        public boolean soundEnabled = false;

        public boolean frontCameraAllowed = false;

        public int delaySeconds = 0;

        public void load() {
            // countdownEnabled comes from key 22, frontCameraAllowed from key 23 (default true)
            // and delaySeconds from key 30. Sound is on unless the camera sound setting is mute.
            countdownEnabled = SettingUtil
                    .getBoolean(22);
            frontCameraAllowed = SettingUtil
                    .getBoolean(23,
                            true);
            delaySeconds = SettingUtil.getInt(
                    30,
                    0);

            if (SettingUtil.getCameraSound() != SettingUtil.CAMERA_MUTE) {
                soundEnabled = true;
            }
        }

        public void save() {
            // Key 23 receives isFrontCamera, the facing in use, which load later reads back into
            // frontCameraAllowed. The sudoku and touch toggles are not saved.
            SettingUtil.save(
                    22,
                    countdownEnabled);
            SettingUtil.save(
                    23,
                    isFrontCamera);
            SettingUtil.save(
                    30,
                    delaySeconds);
        }

        public void reloadDelay() {
            delaySeconds = SettingUtil.getInt(
                    30,
                    0);
        }
    }

    public final void checkZoomReady() {
        // isZoomSupported is called for its side effects of refreshing maxZoom and zoomRatios for
        // the camera now open.
        if (isZoomSupported()) {
            onCameraReady();
        }
    }

    public void initCamera() {

        // The return value of this extra is not stored.
        getIntent()
                .getBooleanExtra("GPUCamera.ReturnDirectly",
                        false);

        if (SettingUtil.getCameraNew()) {
            SettingUtil.setCameraNew(false);
        }

        // The content view must exist before GPUImage is attached to camera_preview and before
        // bindViews looks up views.
        this.setContentView(R.layout.activity_camera);

        displayDensity = getResources().getDisplayMetrics().density;

        gpuImage = new GPUImage(this);
        gpuImage.setGLSurfaceView((GLSurfaceView) this.findViewById(R.id.camera_preview));

        cameraSettings.load();

        orientationHelper = new CameraOrientationHelper(this);

        // initialize picks the facing and sets isFrontCamera before any view or focus setup reads
        // it.
        cameraHolder = new CameraHolder();
        cameraHolder.initialize();

        DisplayUtils.initVisibleDisplayFrame(this);
        previewLayoutHelper = new PreviewLayoutHelper(
                true);

        // Views are bound before the listeners that use them and before the filter manager, which
        // reads views of its own from the same layout.
        bindViews();
        initListeners();
        initFilterManager();

        if (cameraSettings.soundEnabled) {
            initSoundPool();
        }

        updateModeIcons();

        // Check whether to show filter tipview
        if (SettingUtil.getBoolean(24, true)) {
            filterTipView.setVisibility(View.VISIBLE);
            filterTipView.setOnTouchListener(this);
        }

        delayTimer.setDelaySeconds(
                cameraSettings.delaySeconds);

        updateFilterMenuByFrom();
    }

    public void bindViews() {
        // Looks up the main views and registers them for rotation. The flash button is added here
        // and may be added again in initFlashStatus, which the set ignores.
        previewFrame = (PreviewFrameLayout) this
                .findViewById(R.id.frame);
        focusRenderer = (FocusRenderer) this
                .findViewById(R.id.focus_renderer);
        bottomBar = this
                .findViewById(R.id.rlyt_bottombar);
        previewView = (GPUCameraGLSurfaceView) this
                .findViewById(R.id.camera_preview);

        topBar = this.findViewById(R.id.llyt_topbar);
        flashButton = (RotateImageView) this
                .findViewById(R.id.ibtn_flash);
        sudokuButton = (RotateImageView) this
                .findViewById(R.id.ibtn_sudoku);
        touchButton = (RotateImageView) this
                .findViewById(R.id.ibtn_touch);
        countdownButton = (RotateImageView) this
                .findViewById(R.id.ibtn_countdown);
        switchButton = (RotateImageView) this
                .findViewById(R.id.ibtn_switch);
        captureButton = (RotateImageView) this
                .findViewById(R.id.ibtn_capture);
        closeButton = (RotateImageView) this
                .findViewById(R.id.ibtn_close);

        filterMenuButton = (RotateImageView) this
                .findViewById(R.id.ibtn_filtermenu_retract);
        photoAlbumButton = (RotateImageView) this
                .findViewById(R.id.ibtn_photo_album);
        filterTipView = this
                .findViewById(R.id.filter_tip);

        zoomSeekBar = (TwoWaysRangeSeekBar) this
                .findViewById(R.id.seekbar_alpha);
        zoomSeekBar.setSelectedValue(0);
        zoomSeekBar.setVisibility(View.GONE);

        initRedPoint();

        rotatableViews = new HashSet<Rotatable>();
        rotatableViews.add(flashButton);
        rotatableViews.add(sudokuButton);
        rotatableViews.add(touchButton);
        rotatableViews.add(countdownButton);
        rotatableViews.add(switchButton);
        rotatableViews.add(closeButton);
        rotatableViews.add(captureButton);
        rotatableViews
                .add(filterMenuButton);
        rotatableViews.add(photoAlbumButton);
        rotatableViews.add(redPointView);
    }

    public final void initFlashStatus() {

        boolean enabled = false;
        // Flash is offered only for a back camera with at least two modes and only in capture
        // mode. The saved mode is restored if this camera supports it; otherwise auto is used when
        // available.
        if (isFrontCamera) {
            flashButton.setEnabled(false);
        } else {
            List<Integer> fm = cameraHolder
                    .getSupportedFlashModes();

            Logger.info("GPUCAM", "initFlashStatus mIsCaptureMode="
                    + captureMode + "  fm.size()=" + fm.size());

            // A single mode cannot be cycled, so the button is disabled and the icon shows the
            // disabled image.
            if (fm.size() < 2) {
                flashButton.setEnabled(false);
            } else {
                enabled = true;

                if (!captureMode) {
                    flashButton.setEnabled(false);
                    enabled = false;
                } else {
                    flashButton.setEnabled(true);
                }

                if (rotatableViews != null) {
                    rotatableViews.add(flashButton);
                }
                int savedMode = getSavedFlashMode();
                if (fm.contains(savedMode)) {
                    cameraHolder.setFlashMode(
                            savedMode);
                } else if (fm.contains(0)) {
                    cameraHolder.setFlashMode(0);
                }
            }
        }

        updateFlashIcon(enabled);

    }

    public void initListeners() {

        // The orientation listener is created here but enabled in onResume and disabled in
        // onPause.
        orientationListener = new OrientationListener(
                this);

        captureButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // The preview click listener is set twice; the second call has no further effect.
        previewView.setOnClickListener(this);
        previewView.setOnTouchListener(this);
        flashButton.setOnClickListener(this);
        switchButton.setOnClickListener(this);

        sudokuButton.setOnClickListener(this);
        touchButton.setOnClickListener(this);

        countdownButton.setOnClickListener(this);

        previewView.setOnClickListener(this);
        filterMenuButton.setOnClickListener(this);
        photoAlbumButton.setOnClickListener(this);

        zoomSeekBar.setOnRangeSeekBarChangeListener(this);
    }

    @Override
    public void onValueChanged(
            TwoWaysRangeSeekBar bar, int leftProgress,
            boolean isInfluencedByUser) {

        // Pending zoom updates are dropped before the new one is posted, so a fast drag applies
        // only the latest bar value.
        Logger.verbose("ActivityGPUCamera", "onRangeSeekBarValuesChanged  value = " + leftProgress);

        uiHandler.removeMessages(MSG_UPDATE_ZOOM);
        uiHandler.obtainMessage(MSG_UPDATE_ZOOM,
                leftProgress, 0).sendToTarget();
    }

    public final void setFilterTouchEnabled(boolean enable) {
        // Turns filter swipes and filter selection on or off together. Nothing happens until both
        // the container and the manager exist.
        if (filterContainer != null && filterManager != null){
            filterManager.setEnabled(enable);
            filterContainer.setOnTouchListener(enable ? this:null);
        }
    }

    public final void returnToMainIfNeeded() {
        // For fromFlag 8 the main screen starts in a new task and the old task is cleared, so
        // going back does not return here.
        if (fromFlag == 8) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            onExitCleanup();
        }
    }

    @Override
    public void onStartTrackingTouch(
            TwoWaysRangeSeekBar bar, int progress) {
        // Holding the bar cancels its scheduled auto-hide.
        if (uiHandler.hasMessages(MSG_HIDE_ZOOMBAR)) {
            uiHandler.removeMessages(MSG_HIDE_ZOOMBAR);
        }
    }

    @Override
    public void onStopTrackingTouch(
            TwoWaysRangeSeekBar bar, int progress) {

        if (uiHandler.hasMessages(MSG_HIDE_ZOOMBAR)) {
            uiHandler.removeMessages(MSG_HIDE_ZOOMBAR);
        }
        // After release the bar hides after MSG_HIDE_ZOOMBAR_DELAY (3000 ms) unless touched again.
        uiHandler.sendEmptyMessageDelayed(
                MSG_HIDE_ZOOMBAR, MSG_HIDE_ZOOMBAR_DELAY);

    }

    /**
     * onCameraReady has no body; checkZoomReady reaches it after refreshing zoom values.
     */
    public final void onCameraReady() {

    }

    public int getSavedFlashMode() {
        // Reads the mode that CameraHolder.setFlashMode writes under the same key name, with 0
        // (auto) as the default.
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(this);
        return sp.getInt("flahs_mode",
                0);
    }

    @Override
    public void resumePreview() {

    }

    @Override
    public void resetFocusView() {

    }

    @Override
    public void onZoomChange(int zoomValue,
                             boolean stopped, Camera camera) {

    }

    @Override
    public void onDelayFive() {
        // Like onDelayTen and onDelayThree, the icon changes only if the timer really is at that
        // delay.
        if (delayTimer != null
                && delayTimer.isDelayFive()) {
            countdownButton
                    .setImageResource(R.drawable.ic_camera_countdown_selected_5);
        }
    }

    @Override
    public void onDelayTen() {
        if (delayTimer != null
                && delayTimer.isDelayTen()) {
            countdownButton
                    .setImageResource(R.drawable.ic_camera_countdown_selected_10);
        }
    }

    public void onPhotoConfirmed(Uri uri) {

        JSONObject json = new JSONObject();
        try {
            json.put("click_in_camrera",
                    "confirm_after_shoot");
            json.put("kct",
                    String.valueOf(isFrontCamera ? 0 : 1));
            StatsReporter.getInstance(this)
                    .sendEvent("in_camera", json);
        } catch (JSONException e) {
        }

        if (filterManager != null) {
            JSONObject obj;
            ColorFilterInfo current = filterManager.getCurrentFilter();
            // FilterGroup selections and three named keys report under separate event keys, both
            // with the current fromFlag.
            if (current != null
                    && current instanceof FilterGroup) {
                obj = new JSONObject();
                try {
                    obj.put("action_save_under_color_filter",
                            current.key);
                    obj.put("camera_save_pic_from",
                            fromFlag);
                    StatsReporter.getInstance(
                            this)
                            .sendEvent(
                                    "key_save_under_new_filter",
                                    obj);
                } catch (JSONException e) {
                }
            } else if (current != null
                    &&
                    (current.key
                            .equals("interest")
                            || current.key.equals("mirror") ||
                            current.key.equals("inverted"))) {
                obj = new JSONObject();
                try {
                    obj.put("action_save_under_invert_filter",
                            current.key);
                    obj.put("camera_save_pic_from",
                            fromFlag);
                    StatsReporter.getInstance(
                            this)
                            .sendEvent(
                                    "key_save_under_new_filter",
                                    obj);
                } catch (JSONException e) {
                }
            }
        }

        if (uri == null){
            String tempFullPath = new File(new File(
                    Directories.getTempPath()),
                    "camera_original")
                    .getAbsolutePath();
            loadCapturedImage(tempFullPath, 1200, true);
        }else {
            ImageAdapterActivity.startEditor(this, uri, true, 0, "ActivityGPUCamera");
        }
    }

    public final void switchColorFilter(ColorFilterInfo filter) {
        // Unlike applyColorFilter, this does nothing outside capture mode and skips the same-key
        // check, so it always swaps the live preview filter.
        Logger.debug("ActivityGPUCamera", "switchColorFilterTo "
                + filter.key);

        if (captureMode) {
            currentColorFilter = filter;
            gpuImage.setFilter(filter.filter);
        }
    }

    /**
     * Opens, switches and releases the camera device.
     */
    public class CameraHolder {

        /**
         * The open camera, or null before the first open, after release, or after a failed open.
         * Most activity methods check it before use.
         */
        public CameraDevice.CameraProxy device;

        public int cameraId = 0;

        /**
         * Exceptions from the device are only logged, so a failed focus start never calls the
         * callback; the three-second focusResetTask then closes the attempt.
         */
        public final void autoFocus(Camera.AutoFocusCallback callback) {
            try {
                device.autoFocus(callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public final void cancelAutoFocus() {
            device.cancelAutoFocus();
        }

        public final CameraDevice.CameraProxy openDevice(int cameraId) {
            // -1 is rejected as no camera at all; other open failures return null, which
            // startCamera turns into the exit dialog.
            if (-1 == cameraId) {
                throw new IllegalStateException(
                        "Can't find any camera device.");
            }

            CameraDevice.CameraProxy device;

            try {
                device = CameraOpener.open(ActivityGPUCamera.this, cameraId);
            } catch (Exception e) {
                e.printStackTrace();
                device = null;
            }

            return device;
        }

        /**
         * Maps the camera's flash strings to the indexes used across this screen: auto 0, on 1,
         * off 2, in that order. With no device, no parameters or no flash list the result is
         * empty.
         */
        public final List<Integer> getSupportedFlashModes() {
            List<Integer> modes = new ArrayList<Integer>();

            CameraDevice.CameraProxy current = device;
            if (current == null) {
                return modes;
            }

            List<String> supportModes = null;

            try {
                final Camera.Parameters params = current.getParameters();
                if (params == null) {
                    return modes;
                }

                supportModes = params.getSupportedFlashModes();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (supportModes == null) {
                return modes;
            }

            if (supportModes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
                modes.add(Integer.valueOf(0));
            }

            if (supportModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                modes.add(Integer.valueOf(1));
            }

            if (supportModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                modes.add(Integer.valueOf(2));
            }
            return modes;
        }

        public void initialize() {
            try {
                // frontCameraAllowed is forced true before the check, so the front camera is
                // chosen whenever one exists. Otherwise cameraId stays 0 and isFrontCamera stays
                // false.
                cameraSettings.frontCameraAllowed = true;
                if (CameraUtils
                        .hasCamera(true) && cameraSettings.frontCameraAllowed) {
                    isFrontCamera = true;
                    cameraId = CameraUtils
                            .getCameraId(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
                cameraId = 0;
            }
        }

        public void pause() {
            // Pending focus manager messages are removed after release so none of them reach a
            // closed camera.
            release();
            if (focusManager != null) {
                focusManager.removePendingMessages("onPause");
            }
        }

        public void reopen(boolean syncOpen) {
            startCamera(cameraId, syncOpen);
        }

        public final void release() {
            // Removing MSG_SETUP_UI first keeps a queued setupPreview from running against the
            // camera being closed. The camera manager singleton is released together with the
            // device.
            uiHandler.removeMessages(MSG_SETUP_UI);
            if (device != null) {
                try {
                    device.setPreviewCallback(null);
                    device.release();
                    CameraManagerHolder.getInstance()
                            .release();
                    device = null;
                    // IDLE blocks tap focus, the delayed autofocus message and startFocusAutoFocus
                    // until startCamera sets FOCUSED again.
                    setCaptureState(CAPTURESTATE_IDLE);
                    if (focusManager != null) {
                        focusManager.onPreviewStopped();
                    }
                    disableCapture();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public void setFlashMode(int flashMode) {
            // The chosen index is saved synchronously with commit before the camera is changed, so
            // getSavedFlashMode sees it even if the parameter update fails.
            SharedPreferences sp = PreferenceManager
                    .getDefaultSharedPreferences(ActivityGPUCamera.this);
            sp.edit().putInt("flahs_mode",
                    flashMode).commit();

            final Camera.Parameters params = device
                    .getParameters();
            if (params == null) {
                Logger.info("GPUCAM",
                        "setFlashMode params is null.");
                return;
            }

            switch (flashMode) {
                case 0:
                    params.setFlashMode("auto");
                    break;
                case 1:
                    params.setFlashMode("on");
                    break;
                case 2:
                    params.setFlashMode("off");
                    break;
                default:
                    break;
            }

            device.setParameters(params);
        }

        public final void openCamera(int cameraId) {
            startCamera(cameraId, false);
        }

        /**
         * Opening sequence. The preview size is chosen before focus setup, and applyAutoFocusMode
         * must run before initFocusManager because the manager receives its flags. GPUImage then
         * takes the camera with the computed orientation, mirrored for a front-facing sensor. The
         * state becomes FOCUSED, setup runs through MSG_SETUP_UI, controls unlock after 500 ms and
         * a first autofocus is tried after 1000 ms. A failed open queues the exit dialog.
         */
        @SuppressLint("NewApi")
        public final void startCamera(int cameraId, final boolean syncOpen) {
            device = openDevice(cameraId);
            if (device == null) {
                uiHandler.sendEmptyMessage(
                        MSG_FINISH_ACTIVITY);
                return;
            }

            // On one specific device model, auto exposure is locked for the front camera and
            // unlocked for the back.
            if ("Nexus 5".equals(Build.MODEL)) {
                final Camera.Parameters params = device.getParameters();
                if (params != null
                        && params.isAutoExposureLockSupported()) {
                    params.setAutoExposureLock(isFrontCamera);
                    device.setParameters(params);
                }
            }

            updatePreviewSize();
            applyAutoFocusMode();

            initFocusManager();

            displayOrientation = CameraUtils.getPreviewRotationGPUImage(
                    orientationHelper,
                    ActivityGPUCamera.this,
                    isFrontCamera);

            if (cameraHolder.device != null) {
                cameraHolder.device.setDisplayOrientation(displayOrientation);
            }

            if (focusManager != null) {
                int degree = CameraUtils.getDisplayOrientation(CameraUtils.getDisplayRotation(ActivityGPUCamera.this), this.cameraId);
                focusManager.setDisplayOrientation(degree);
            }

            CameraOrientationHelper.CameraInfo info = new CameraOrientationHelper.CameraInfo();
            orientationHelper.getCameraInfo(this.cameraId,
                    info);

            boolean flip = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;

            int rotDegree = info.orientation;

            gpuImage.setUpCamera(device.getCamera(), displayOrientation, flip, false);

            setCaptureState(CAPTURESTATE_FOCUSED);

            uiHandler.sendEmptyMessage(
                    MSG_SETUP_UI);
            uiHandler.sendEmptyMessageDelayed(
                    MSG_ENABLE_CAPTURE, 500L);
            uiHandler.sendEmptyMessageDelayed(MSG_AUTO_FOCUS, 1000L);

            if (focusManager != null) {
                focusManager.resetFocusState();
            }
        }

        /**
         * Releases first and marks SWITCHTING so clicks and touches are ignored until startCamera
         * sets FOCUSED. If the other facing is missing it reopens the same facing, and with
         * neither available it queues the exit dialog.
         */
        public void switchCamera() {
            release();

            setCaptureState(CAPTURESTATE_SWITCHTING);

            boolean front = !isFrontCamera;

            if (!CameraUtils.hasCamera(front)) {
                front = !front;

                if (!CameraUtils.hasCamera(front)) {
                    uiHandler.sendEmptyMessage(
                            MSG_FINISH_ACTIVITY);
                    return;
                }
            }

            if (focusManager != null) {
                focusManager.removePendingMessages(
                        "switchCamera");
            }

            isFrontCamera = front;

            cameraId = CameraUtils.getCameraId(front);
            openCamera(cameraId);
        }

        public final void updateRotation() {
            // Sets the JPEG rotation just before each shot. fromFlag 5, 7 and 8 pass the current
            // rotationIndex; other values pass 0. rotationIndex is also copied into
            // layoutOrientation for the confirm layout.
            int result = CameraUtils.getDisplayOrientation(CameraUtils.getDisplayRotation(ActivityGPUCamera.this), cameraId);

            final Camera.Parameters params = device.getParameters();
            if (params == null) {
                return;
            }

            int rotation;
            if (fromFlag != 5 && fromFlag != 7 && fromFlag != 8) {
                rotation = CameraUtils.getPictureRotation(ActivityGPUCamera.this,
                        isFrontCamera, 0, result);
            } else {
                rotation = CameraUtils.getPictureRotation(ActivityGPUCamera.this,
                        isFrontCamera, rotationIndex, result);
            }

            params.setRotation(rotation);
            layoutOrientation = rotationIndex;
            device.setParameters(params);
        }
    }

    /**
     * Without camera permission the main screen is started with the denied list and nothing else
     * runs. fromFlag comes from the extra_from extra, or is forced to 8 with fromDeeplink set when
     * the intent carries a data URI.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if(!PermissionUtils.hasCameraPermissions()){
            MainActivity
                    .startWithDeniedPermissions(
                            this,
                            PermissionBaseActivity.REQUIRED_PERMISSIONS);
            finish();
            return;
        }
        try {
            EncryptedKeyStore.loadKey(this);
        }catch(StackOverflowError er) {
            er.printStackTrace();
        }
        StatsReporter.getInstance(this)
                .reportActiveLevel(2);

        Intent intent = getIntent();
        if (intent.getData() == null) {
            fromFlag = intent.getIntExtra(
                    "extra_from",-1);
            intent.getIntExtra("ad_from",
                    0);
        }else {
            fromFlag = 8;
            fromDeeplink = true;
        }

        fromDeeplinkNoti = getIntent()
                .getBooleanExtra(
                        "from_deeplink_noti",
                        false);
        reportDeeplinkSuccess();

        // The DelayTimer must exist before initCamera, which sets its delay.
        delayTimer = new DelayTimer(this);
        initCamera();

        Logger.debug("extra_from", "mFromFlag=="
                + fromFlag);

        JSONObject json = new JSONObject();
        try {
            json.put("show_in_camrera",
                    "enter_camera");
            StatsReporter.getInstance(this)
                    .sendEvent(
                            "in_camera",
                            json);
        } catch (JSONException e) {
        }

        reportEntry();

        // The watermark is read once per creation; saveBitmap draws it only when it is non-null.
        if (AppPrefs.isWatermarkAdded()) {
            watermarkImage = WatermarkManager
                    .getInstance(this)
                    .getCurrentWatermark();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops timers, listeners and pending focus tasks, then recycles the capture bitmaps and
        // frees the sound pool. Any of these already null is skipped.
        if (pressTimer != null) {
            pressTimer.cancel();
            pressTimer.purge();
            pressTimer = null;
        }

        if (filterManager!=null){
            filterManager.setFilterListener(null);
            filterManager.destroy();
            filterManager = null;
        }

        if (uiHandler != null) {
            if (autoFocusTimeoutTask != null) {
                uiHandler.removeCallbacks(
                        autoFocusTimeoutTask);
            }
            if (focusResetTask != null) {
                uiHandler.removeCallbacks(
                        focusResetTask);
            }
        }

        if (focusManager != null) {
            focusManager.releaseSoundPool();
            focusManager = null;
        }
        try {
            if (originalBitmap != null
                    && !originalBitmap
                    .isRecycled()) {
                originalBitmap.recycle();
            }
            if (resultBitmap != null
                    && !resultBitmap.isRecycled()) {
                resultBitmap.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (delayTimer != null) {
            delayTimer.clearListener();
        }

        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }

    /**
     * Chooses a picture size of about 1200 and a preview size with the same aspect ratio, then
     * sizes the GL view to the screen width. For a 1280x720 preview on a 1080-wide screen, the
     * view height is 1280 * 1080 / 720 = 1920. Missing parameters queue the exit dialog.
     */
    public final void updatePreviewSize() {
        try {
            final Camera.Parameters params = cameraHolder.device
                    .getParameters();
            if (params == null) {
                Logger.info("GPUCAM", "updatePreviewAndPictureSize params == null");
                uiHandler.sendEmptyMessage(MSG_FINISH_ACTIVITY);
                return;
            }

            List<Camera.Size> pictureSizes = params
                    .getSupportedPictureSizes();

            List<Camera.Size> previewSizes = params
                    .getSupportedPreviewSizes();


            CameraSize currentSize = CameraSizeChooser
                    .choosePictureSize(this, pictureSizes, isFrontCamera, 1200);
            if (currentSize == null){
                return;
            }
            double ratio = (double) currentSize.width / currentSize.height;
            Camera.Size bestPreviewSize = CameraSizeChooser.choosePreviewSize(this, previewSizes, ratio, true);

            int currentWidth = ScreenSize.getActivityWidth(this);
            int lastWidth = SettingUtil.getCameraScreenWidth();

            // The stored width only grows: a smaller current width, such as during a transient
            // layout, is replaced by the largest width seen before.
            if (currentWidth < lastWidth) {
                Logger.debug("GPUCAM",
                        "width < lastWidth;  width="
                                + currentWidth
                                + ";lastWidth="
                                + lastWidth);
                currentWidth = lastWidth;
            }else {
                SettingUtil.setCameraScreenWidth(currentWidth);
            }

            previewViewHeight = bestPreviewSize.width * currentWidth /bestPreviewSize.height;

            Logger.debug("GPUCAM",
                    "previewSize = "
                            + bestPreviewSize.width
                            + "x"
                            + bestPreviewSize.height
                            + "  pictureSize = "
                            + currentSize.toString() + "  ScreenWidth = " + currentWidth);

            params.setPreviewSize(bestPreviewSize.width, bestPreviewSize.height);
            params.setPictureSize(currentSize.width, currentSize.height);

            if (previewLayoutHelper != null) {
                previewLayoutHelper.setPreviewSize(bestPreviewSize.width, bestPreviewSize.height);
            }

            cameraHolder.device.setParameters(params);

            previewView.resizeView(currentWidth, previewViewHeight);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        // Controls stay disabled until the reopened camera queues MSG_ENABLE_CAPTURE. On the
        // confirm page the camera stays closed and the controls are enabled at once.
        super.onResume();

        cameraSettings.reloadDelay();

        if(3 == fromFlag) {
            StatsReporter.getInstance(this)
                    .reportEvent("sccc",
                            "sccl");
        }

        if (delayTimer == null) {
            delayTimer = new DelayTimer(this);
        }

        delayTimer.setDelaySeconds(
                cameraSettings.delaySeconds);

        disableCapture();

        if (captureMode) {
            try {
                // A synchronous reopen is requested here. If it throws, the exit dialog is queued
                // and the rest of onResume is skipped.
                cameraHolder.reopen(true);
            } catch (Exception e) {
                e.printStackTrace();

                uiHandler.sendEmptyMessage(
                        MSG_FINISH_ACTIVITY);
                return;
            }
        } else {
            enableCapture();
        }

        if (orientationListener != null) {
            orientationListener.enable();
        }

        if (cameraHolder.device != null) {
            previewView
                    .setOnClickListener(this);
        }

        if (gpuImage != null) {
            previewView.onResume();
        }

        if (bannerLayout != null) {
            bannerLayout
                    .setVisibility(View.GONE);
        }

        // Just above, bannerLayout is set to GONE, so this report is sent only when bannerLayout
        // is null... no, the visibility check then always fails while bannerLayout exists.
        if (bannerView != null
                && bannerLayout != null
                && bannerLayout.getVisibility() == View.VISIBLE) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("hb_rec_show",
                        "ActivityGPUCamera");
                obj.put("hb_rec_show_from",
                        fromFlag);
                StatsReporter.getInstance(
                        this)
                        .sendEvent(
                                "hb_rec_k_gpu",
                                obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        // An active countdown is cancelled visually and its next tick dropped, so it does not fire
        // after resume.
        super.onPause();

        if (countdownImage != null
                && countdownView != null) {
            countdownImage.clearAnimation();
            countdownImage
                    .setImageDrawable(null);
            countdownView.setVisibility(View.GONE);
            uiHandler.removeMessages(MSG_COUNTDOWN);
        }

        try {
            // If pausing the camera throws, the method returns early and skips saving the
            // settings, disabling the orientation listener and pausing the GL view.
            cameraHolder.pause();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // The DelayTimer's current delay is copied into the settings before save writes key 30.
        cameraSettings.delaySeconds = delayTimer
                .getDelaySeconds();
        cameraSettings.save();

        if (orientationListener != null) {
            orientationListener.disable();
        }

        if (gpuImage != null) {
            previewView.onPause();
        }

    }

    @Override
    public void onRestart() {

        super.onRestart();
        if (confirmLayout != null
                && cameraPageShown) {
            reportConfirmPage();
        }
    }

    /**
     * Initialize Filters menu.
     */
    public final void initFilterManager() {

        // Both panels start hidden. FilterManager then reports choices back to applyColorFilter
        // and switchColorFilter through the listener, and the filter name is shown as a tip only
        // while the menu is closed.
        filtersMenuLayout = (RelativeLayout)findViewById(R.id.llyt_filters_menu);
        filterContainer = (PEFilterContainer) filtersMenuLayout.findViewById(R.id.hsv_filters);
        colorFilterPanel = (PEColorFilterPanel) filtersMenuLayout
                .findViewById(R.id.color_filter_panel);
        colorFilterPanel.initViews();
        colorFilterPanel.hide(false);
        colorFilterPanel.getColorFIlterContainer();
        filterContainer.initViews();
        filterContainer.hide(false);

        filterManager = new FilterManager(this, colorFilterPanel, filterContainer, fromFlag, new FilterManager.FilterListener() {

            @Override
            public void onFilterSelected(ColorFilterInfo filter) {

                if (cameraReady) {
                    Logger.debug("ActivityGPUCamera",
                            "onFilterChanged info.label" + filter.key);
                }

                ActivityGPUCamera.this.applyColorFilter(filter);

                if (filterManager!=null){
                    if (!filterManager.isMenuShown()){
                        ActivityGPUCamera.this.onFilterEffectChanged(true, true, filter.name);
                    }
                }

            }

            @Override
            public void onColorFilterSelected(ColorFilterInfo filter) {
                ActivityGPUCamera.this.switchColorFilter(filter);

                if (filterManager!=null){
                    if (!filterManager.isMenuShown()){
                        ActivityGPUCamera.this.onFilterEffectChanged(true, true, filter.name);
                    }
                }
            }
        }, this);

    }

    /**
     * Adjusts the filter menu and album button to the screen the camera was opened from.
     */
    public final void updateFilterMenuByFrom() {
        // fromFlag 5, 7 and 8 collapse the filter menu and show the album button instead of the
        // filter button. 9 preselects filter 2, 10 opens the color panel, and the rest just show
        // the filter button.
        if (fromFlag != 5 && fromFlag != 7 && fromFlag != 8) {
            if (fromFlag == 9) {
                filterContainer.hide(false);
                filterMenuButton.setVisibility(View.VISIBLE);
                photoAlbumButton.setVisibility(View.GONE);
                if (filterManager != null) {
                    filterManager.selectFilterAt(2);
                }
            } else if (fromFlag == 10) {
                filterContainer.hide(false);
                colorFilterPanel.hide(false);
                filterMenuButton.setVisibility(View.VISIBLE);
                photoAlbumButton.setVisibility(View.GONE);
                if (filterManager != null) {
                    filterManager.showColorPanel();
                }
            } else {
                filterMenuButton.setVisibility(View.VISIBLE);
                photoAlbumButton.setVisibility(View.GONE);
            }
        } else {
            if (filterManager != null) {
                filterManager.collapseMenu();
            }
            filterTipView.setVisibility(View.GONE);
            filterMenuButton.setVisibility(View.GONE);
            photoAlbumButton.setVisibility(View.VISIBLE);
        }
        // Each button's word shows with it.
        findViewById(R.id.filter_menu_word).setVisibility(filterMenuButton.getVisibility());
        findViewById(R.id.album_word).setVisibility(photoAlbumButton.getVisibility());
    }

    /**
     * Initialize red point.
     */
    public final void initRedPoint() {
        // The red point appears only while FilterDlConfig still flags it. fromFlag 2 pops it in
        // with a delay of 500 ms; other sources show it at once.
        redPointView = (RotateImageView) this.findViewById(R.id.retract_redpoint);

        if (FilterDlConfig.isCameraRedpointShown()) {

            if (fromFlag == 2){
                redPointView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animateRedPoint();
                    }
                }, 500L);
            } else {
                redPointView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Animate red point.
     */
    public final void animateRedPoint() {
        // Grows the point from nothing to full size in 250 ms, then pulses it to 1.2 times and
        // back (50 ms each way, one reverse repeat).
        redPointView.setVisibility(View.VISIBLE);

        // This is the animation to scale up the red point
        final ScaleAnimation firstAnim = new ScaleAnimation(0.0F, 1.0F, 0.0F, 1.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        firstAnim.setDuration(250L);
        firstAnim.setInterpolator(new LinearInterpolator());
        firstAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // A short pulse after the red point has appeared
                ScaleAnimation secondAnim = new ScaleAnimation(1.0F, 1.2F, 1.0F, 1.2F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                secondAnim.setRepeatCount(1);
                secondAnim.setInterpolator(new LinearInterpolator());
                secondAnim.setRepeatMode(Animation.REVERSE);
                secondAnim.setDuration(50L);

                redPointView.startAnimation(secondAnim);
            }
        });

        redPointView.startAnimation(firstAnim);
    }

    public void showExitDialog() {
        // Both dismissing and cancelling the dialog finish the activity.
        ExitDialogFactory.create(new CommonDialogFragment.OnDialogDismissListener() {
            @Override
            public void onDialogDismissed() {
                finish();
            }
        }, new CommonDialogFragment.OnCancelButtonListener() {
            @Override
            public void onCancelClicked() {
                finish();
            }
        }).show(getFragmentManager(), "");
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Touching the filter tip dismisses it for good by saving key 24 as false, and the event
        // is not consumed.
        if (v.getId() == R.id.filter_tip) {

            filterTipView.setVisibility(View.GONE);
            filterTipView.setOnTouchListener(null);
            SettingUtil.save(
                    24, false);
            return false;

        }

        // During a capture or switch every touch is consumed and ignored. Touches on the filter
        // strip are passed on to it.
        if ((captureState == CAPTURESTATE_CAPTURING)
                || (captureState == CAPTURESTATE_SWITCHTING)) {
            return true;
        }

        if (v.getId() == R.id.hsv_filters) {
            return false;
        }

        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                Logger.verbose("ActivityGPUCamera", "MotionEvent.ACTION_DOWN");
                touchDownX = event.getX();
                pendingTap = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            // A second finger starts a pinch: the zoom bar is shown and the starting finger
            // distance and bar value are recorded. Outside capture mode or without zoom the event
            // falls through.
            case MotionEvent.ACTION_POINTER_2_DOWN: {
                pendingTap = false;
                if (!captureMode) {
                    return false;
                }
                // A second finger starts a pinch zoom.
                if ((zoomSeekBar != null)
                        && isZoomSupported()) {
                    isZooming = true;
                    uiHandler
                            .removeMessages(MSG_HIDE_ZOOMBAR);
                    uiHandler
                            .obtainMessage(MSG_SHOW_ZOOMBAR, Boolean.TRUE)
                            .sendToTarget();

                    if (event.getPointerCount() == 2) {
                        pinchStartDistance = pointerDistance(event);
                        pinchStartProgress = zoomSeekBar.getSelectedValue();
                    }
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (!captureMode) {
                    return false;
                }
                if (isZooming && event.getPointerCount() == 2) {
                    // Every 5 pixels of change in finger spread moves the bar one step; spreading
                    // from 200 to 300 px adds 20 to the starting value. The bar then reports the
                    // value through onValueChanged.
                    int delta = (pointerDistance(event) - pinchStartDistance) / 5;
                    int progress = pinchStartProgress + delta;
                    Logger.debug("ActivityGPUCamera",
                            "MotionEvent.ACTION_MOVE progress = " + delta);
                    Logger.debug("ActivityGPUCamera",
                            "MotionEvent.ACTION_MOVE progress = "
                                    + progress);
                    if (pinchStartProgress != -1) {
                        zoomSeekBar
                                .setSelectedValue(
                                        progress);
                    }
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                // Ending a pinch schedules the bar to hide after 3 s and consumes the event, so a
                // pinch never counts as a tap or swipe.
                if (isZoomSupported() && isZooming) {
                    if (uiHandler
                            .hasMessages(MSG_HIDE_ZOOMBAR)) {
                        uiHandler
                                .removeMessages(MSG_HIDE_ZOOMBAR);
                    }
                    uiHandler
                            .sendEmptyMessageDelayed(
                                    MSG_HIDE_ZOOMBAR,
                                    MSG_HIDE_ZOOMBAR_DELAY);
                    isZooming = false;
                    return true;
                }
                touchMoveX = event.getX();
                final int delta = (int) (touchMoveX - touchDownX);

                // A swipe must move more than 60 dp horizontally; at density 3 that is 180 px.
                final float thredshold = displayDensity * 60.0F;

                // A short touch while the menu is open closes it, but only when touchDownX is less
                // than the screen height minus 110 dp.
                if ((Math.abs(delta) < thredshold)
                        && filterManager.isMenuShown()
                        && touchDownX < (DisplayUtils.sScreenHeight - DisplayUtils
                                .dpToPx(110.0F))) {
                    toggleFilterMenu();
                }

                // A long horizontal swipe steps through filters: right moves to the previous one
                // and left to the next, except for fromFlag 5, 7 and 8. The
                // CounterDoubleClick.handle call also makes a click right after the swipe get
                // dropped.
                if (Math.abs(delta) > thredshold) {
                    CounterDoubleClick.handle();
                    Logger.logWarning("ActivityGPUCamera",
                            "----  delta = " + delta);
                    if (filterContainer.isShown()) {
                        if (fromFlag != 5 && fromFlag != 7 && fromFlag != 8){
                            if (delta > 0) {
                                filterManager.previousFilter();
                            } else if (delta < 0) {
                                filterManager.nextFilter();
                            }
                        }

                    }
                } else if (cameraSettings.touchEnabled
                        && previewLayoutHelper.isInTouchArea(event.getX(), event.getY())) {
                    // The touch shutter area takes the picture.
                    onTouchShutter();
                } else if (pendingTap) {
                    // A plain tap outside the touch-shutter area focuses at the tap point;
                    // pendingTap is cleared so one touch is used once.
                    pendingTap = false;
                    onTapToFocus((int) event.getX(), (int) event.getY());
                }
                break;

            default:
                break;
        }
        return false;
    }

    /**
     * Takes a picture when the touch shutter area is tapped.
     *
     * @return
     */
    public boolean onTouchShutter() {

        // Outside capture mode the tap is not consumed. With countdown on it starts a fixed
        // three-second countdown whatever delay the timer holds; otherwise it fires the shutter
        // through the focus manager at once.
        if (!(captureMode)) {
            return false;
        }

        if (CounterDoubleClick.handle()) {
            return true;
        }

        Logger.info("GPUCAM", "触屏拍照");

        // Pending zoom bar messages are dropped and the bar is hidden before the shot.
        uiHandler.removeMessages(MSG_HIDE_ZOOMBAR);
        uiHandler.removeMessages(MSG_SHOW_ZOOMBAR);
        uiHandler.obtainMessage(MSG_SHOW_ZOOMBAR,
                Boolean.FALSE).sendToTarget();

        if (cameraSettings.countdownEnabled) {
            countdownPending = true;
            disableCapture();
            uiHandler
                    .removeMessages(MSG_COUNTDOWN);
            uiHandler.obtainMessage(MSG_COUNTDOWN,
                    COUNTDOWN_DELAY_SHORT, 0)
                    .sendToTarget();

        } else {
            focusManager.clearFocusAreas();
            focusManager
                    .doSnapAfterShutterClick(isFrontCamera);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // A running countdown takes priority: back cancels it and re-enables the controls without
        // leaving the screen.
        if (countdownPending && (countdownImage != null)
                && (countdownView != null)) {
            countdownImage.clearAnimation();
            countdownImage
                    .setImageDrawable(null);
            countdownView.setVisibility(View.GONE);
            uiHandler.removeMessages(MSG_COUNTDOWN);
            enableCapture();
            countdownPending = false;
            return;
        }

        // In capture mode back closes the color panel, then the filter menu, and only then the
        // activity. On the confirm page it returns to the live camera.
        if (captureMode) {
            if (filterManager.isColorPanelShown()){
                hideColorPanelAction();
            }else if (filterManager.isMenuShown()){
                updateFilterMenuIcon();
            }else {
                onExitCleanup();
                finish();
            }
        } else {
            if (confirmLayout != null
                    && confirmLayout.isShown()) {
                returnToFilterCamera();
            } else {
                onExitCleanup();
                finish();
            }
        }

        // Deeplink launches that are leaving send the user to the main screen. For
        // fromDeeplinkNoti this calls returnToMainIfNeeded only when fromFlag is 8.
        if ((fromDeeplinkNoti || fromDeeplink) && isFinishing()){
            returnToMainIfNeeded();
            finish();
        }
    }

    public float touchDownX;
    public float touchMoveX;
    public int layoutOrientation = 0;

    @Override
    public void onNewIntent(Intent intent) {
        // fromFlag is read again from extra_from only; unlike onCreate, a data URI does not set 8
        // here. The filter menu is then refreshed or built and laid out for the new source.
        super.onNewIntent(intent);

        fromFlag = intent.getIntExtra(
                "extra_from", -1);

        reportEntry();
        initRedPoint();

        if (filterManager!=null){
            filterManager.refresh();
        }else {
            initFilterManager();
        }

        updateFilterMenuByFrom();
    }

    public final void hideColorPanelAction() {
        filterManager.hideColorPanel();
    }

    /**
     * Shows the filter name as a fading tip.
     */
    public final void onFilterEffectChanged(boolean fadeOut, boolean longDuration, String text) {
        // Shows text as a tip that fades from full alpha to toAlpha over 2000 or 1000 ms, then
        // clears and hides it. Without a tip view, which initTipView creates in setupPreview,
        // nothing is shown.
        if (tipView == null) {
            return;
        }
        float toAlpha = fadeOut ? 0.0F : 1.0F;
        long duration = longDuration ? 2000L : 1000L;
        AlphaAnimation animation = new AlphaAnimation(1.0F, toAlpha);
        animation.setDuration(duration);
        animation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                tipView.setText("");
                tipView.setVisibility(View.GONE);
            }
        });
        tipView.setText(text);
        tipView.setVisibility(View.VISIBLE);
        tipView.startAnimation(animation);
    }

    public final void applyColorFilter(ColorFilterInfo filter) {

        if (null == filter) {
            return;
        }

        // A change is detected by key: no current filter, or a different non-null key. Selecting
        // the filter that is already current does nothing.
        boolean colorFilterChanged = currentColorFilter == null;
        if(currentColorFilter != null && currentColorFilter.key != null && filter != null && filter.key != null) {

            if (!currentColorFilter.key
                    .equals(filter.key)) {
                colorFilterChanged = true;
            }
        }

        if (colorFilterChanged) {

            // On the confirm page a change re-renders the captured photo in the background; in
            // capture mode the live preview filter is swapped directly.
            if (!captureMode) {
                currentColorFilter = filter;
                applyColorFilterAsync();
            } else {
                currentColorFilter = filter;
                gpuImage.setFilter(filter.filter);
            }
        }
    }

    public int previewViewHeight;

    public final void showLoadingDialog(int msgId) {
        // At most one loading dialog exists; a second call while one is showing does nothing.
        // msgId 0 shows the plain spinner.
        if (loadingDialog == null) {
            if (msgId != 0) {
                loadingDialog = MotuProgressDialog.showWithMessage(this,
                        0, msgId);
            } else {
                loadingDialog = MotuProgressDialog
                        .showLoading(this);
            }
        }
    }

    public final void setZoomBarVisible(boolean visible) {
        // Three cases: show a hidden bar after placing it above the preview, hide a visible one,
        // or, when the bar is still fading out, cancel the fade and set zoomBarAnimating so the
        // fade's end handler leaves it visible.
        if (zoomSeekBar == null) {
            return;
        }

        if (visible
                && (zoomSeekBar
                .getVisibility() != View.VISIBLE)) {
            resizeZoomBar(true);
            zoomSeekBar.setVisibility(
                    View.VISIBLE);
        } else if (!visible
                && (zoomSeekBar
                .getVisibility() != View.GONE)) {
            zoomSeekBar.setVisibility(View.GONE);
        } else if (visible && !zoomBarAnimationEnded) {
            if (zoomSeekBar.getAnimation() != null) {
                zoomSeekBar.getAnimation()
                        .cancel();
            }
            zoomBarAnimating = true;
            zoomSeekBar.clearAnimation();
            uiHandler
                    .removeMessages(MSG_SHOW_ZOOMBAR);
            resizeZoomBar(true);
            zoomSeekBar.setVisibility(
                    View.VISIBLE);
        }
    }

    /**
     * Builds a fresh filter object from the current filter's key on a second GPUImage kept only
     * for still images, so rendering never changes the live preview's filter. It returns null when
     * there is no usable originalBitmap.
     */
    public Bitmap renderFilteredBitmap() throws InterruptedException {

        if (gpuImageHelper == null){
            gpuImageHelper = new GPUImage(this);
        }

        if (currentColorFilter != null) {
            gpuImageHelper.setFilter(
                    FilterManager.createFilter( this, currentColorFilter.key)
            );
        }

        Bitmap result = null;
        if (originalBitmap != null
                && !originalBitmap.isRecycled()) {
            if (originalBitmap != null) {
                result = gpuImageHelper
                        .getBitmapWithFilterApplied(originalBitmap);
            }
        }
        return result;

    }

    public GPUImage gpuImageHelper;

    public ColorFilterInfo currentColorFilter;

    /**
     * Same filter set-up as renderFilteredBitmap, but for a given bitmap, and any exception or
     * out-of-memory error during rendering gives null.
     */
    public Bitmap applyFilterToBitmap(Bitmap bitmap) throws InterruptedException {

        if (gpuImageHelper == null){
            gpuImageHelper = new GPUImage(this);
        }

        if (currentColorFilter != null){
            gpuImageHelper.setFilter(
                    FilterManager.createFilter(this, currentColorFilter.key)
            );
        }

        Bitmap result = null;

        if (bitmap != null) {
            try {
                result = gpuImageHelper.getBitmapWithFilterApplied(bitmap);
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    public MotuProgressDialog loadingDialog;
    public ImageSource watermarkImage;
    public List<Integer> zoomRatios;
    public MotuProgressDialog progressDialog;

    public final void resizeZoomBar(boolean round) {
        // Puts the zoom bar container above the area below the preview, plus the menu height when
        // the menu is open. For a 1920 px screen, a 144 px top bar and a 1440 px preview, the
        // margin is 1920 - 144 - 1440 = 336. Full-screen previews use 0 before the menu offset.
        if (zoomSeekBar.getVisibility() == View.VISIBLE
                || round) {
            RelativeLayout layout = (RelativeLayout) this
                    .findViewById(R.id.seekbar_tip_rl);
            Logger.debug("ActivityGPUCamera", "resizeZoomBarParams");

            int menuOffset = filterManager.isMenuShown() ? DisplayUtils
                    .dpToPx(touchOffsetDp) : 0;
            int bottom = (!previewLayoutHelper
                    .isFullScreen() ? (previewLayoutHelper
                    .getScreenHeight()
                    - previewLayoutHelper
                    .getTopBarHeight()
                    - previewLayoutHelper
                    .getPreviewHeight()) : 0) + menuOffset;

            RelativeLayout.LayoutParams layoutParamsTouchcap = (RelativeLayout.LayoutParams) layout
                    .getLayoutParams();
            if (bottom != layoutParamsTouchcap.bottomMargin) {
                layoutParamsTouchcap.bottomMargin = bottom;
                Logger.debug(
                        "ActivityGPUCamera",
                        "layoutParamsTouchcap.bottomMargin = "
                                + layoutParamsTouchcap.bottomMargin);
                layout.setLayoutParams(
                        layoutParamsTouchcap);
            }
        }
    }

    public PreviewLayoutHelper previewLayoutHelper;

    public void initTipView() {
        // The tip view is looked up once, starts hidden at the current rotation and is registered
        // so later turns rotate it.
        if (tipView == null) {
            tipView = (RotateTextView)this.findViewById(R.id.rttv_tip);
            tipView.setVisibility(View.GONE);
            tipView.setDegree(deviceRotation, false);
            rotatableViews.add(tipView);
        }
    }

    public final void updateFilterMenuIcon() {

        // The closed-menu icon is set only when collapseMenu returns true.
        if (filterManager.collapseMenu()) {
            filterMenuButton.setImageResource(R.drawable.ic_filter_close);
        }
    }

    /**
     * Dismiss loading dialog.
     */
    public final void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * The chosen filter name is reported first. With countdown on the shot waits for the
     * DelayTimer's seconds; with auto focus and a manager that wants to shoot after the shutter
     * focus, the capture is left pending in the manager; otherwise startCapture runs now.
     */
    public void triggerCapture() {

        JSONObject json = new JSONObject();
        try {
            // currentColorFilter is read without a null check here.
            json.put("filter_selected_in_camera", currentColorFilter.name);
            StatsReporter.getInstance(this).sendEvent("in_camera", json);
        } catch (JSONException e) {
        }

        uiHandler.removeMessages(MSG_HIDE_ZOOMBAR);
        uiHandler.removeMessages(MSG_SHOW_ZOOMBAR);
        uiHandler.obtainMessage(MSG_SHOW_ZOOMBAR,
                Boolean.FALSE).sendToTarget();

        int delaySeconds = delayTimer.getDelaySeconds();

        if (cameraSettings.countdownEnabled) {
            countdownPending = true;

            uiHandler
                    .removeMessages(MSG_COUNTDOWN);
            uiHandler.obtainMessage(MSG_COUNTDOWN,
                    delaySeconds, 0)
                    .sendToTarget();
        } else if (autoFocusSupported && focusManager.shouldSetDoSnapAfterShutterDown()) {
            focusManager.setShutterCapturePending(true);
        } else {
            startCapture();
        }
    }

    /**
     * Sets the JPEG rotation, mutes the system, music and notification streams when the camera
     * sound setting is mute, and marks CAPTURING before calling takePicture. The JPEG callback
     * writes the bytes to the temp capture file and continues in loadCapturedImage.
     */
    public final void takePictureInternal() {

        Logger.info("GPUCAM", "takePicture==============");

        if (cameraHolder == null
                || cameraHolder.device == null) {
            enableCapture();
            return;
        }

        if (isCapturing()) {
            Logger.info("GPUCAM", "isCapturing==============");
            return;
        }

        cameraHolder.updateRotation();

        final AudioManager audio = (AudioManager) this
                .getSystemService(AUDIO_SERVICE);

        Camera.ShutterCallback cb = new Camera.ShutterCallback() {
            @Override
            public void onShutter() {

            }
        };

        // Passing a null shutter callback along with the muted streams keeps the capture silent;
        // the streams are unmuted in the JPEG callback or when takePicture throws.
        if (SettingUtil.getCameraSound() == SettingUtil.CAMERA_MUTE) {
            audio.setStreamMute(
                    AudioManager.STREAM_SYSTEM,
                    true);
            audio.setStreamMute(
                    AudioManager.STREAM_MUSIC,
                    true);
            audio.setStreamMute(
                    AudioManager.STREAM_NOTIFICATION,
                    true);
            cb = null;
        }

        setCaptureState(CAPTURESTATE_CAPTURING);
        try {
            // A garbage collection is requested right before the shot, before the JPEG bytes and
            // later bitmaps are allocated.
            System.gc();
            cameraHolder.device.takePicture(cb, null,
                    null, new Camera.PictureCallback() {

                        @Override
                        public void onPictureTaken(
                                byte[] data, final Camera camera) {
                            Logger.info("GPUCAM", "onPictureTaken=============");
                            if (SettingUtil
                                    .getCameraSound() == SettingUtil.CAMERA_MUTE) {
                                audio.setStreamMute(
                                        AudioManager.STREAM_SYSTEM,
                                        false);
                                audio.setStreamMute(
                                        AudioManager.STREAM_MUSIC,
                                        false);
                                audio.setStreamMute(
                                        AudioManager.STREAM_NOTIFICATION,
                                        false);
                            }
                            File file = new File(
                                    new File(
                                            Directories.getTempPath()),
                                    "camera_original");

                            // On success the method returns right after handing the file to
                            // loadCapturedImage, leaving the state at CAPTURING.
                            try {
                                FileOutputStream fos = new FileOutputStream(
                                        file);
                                try {
                                    fos.write(data);
                                } finally {
                                    fos.close();
                                }

                                loadCapturedImage(
                                        file.getAbsolutePath(),
                                        captureSize, true);
                                return;

                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                enableCapture();
                                Logger.info("GPUCAM",
                                        "File not found: "
                                                + e.getMessage());
                            } catch (IOException e) {
                                e.printStackTrace();

                                enableCapture();
                                Logger.info("GPUCAM",
                                        "Error accessing file: "
                                                + e.getMessage());
                            } catch (Exception e) {
                                e.printStackTrace();

                                enableCapture();
                                Logger.info("GPUCAM",
                                        "Error Exception: "
                                                + e.getMessage());
                            }

                            // Reached only after a write failure: the confirm view is prepared,
                            // capture mode is left, the preview is stopped and the state returns
                            // to IDLE.
                            uiHandler
                                    .sendEmptyMessage(MSG_SHOW_PHOTO_CONFIRM);
                            uiHandler
                                    .sendEmptyMessage(MSG_EXIT_CAPTURE_MODE);
                            try {
                                camera.stopPreview();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            setCaptureState(
                                    CAPTURESTATE_IDLE);
                        }
                    }, 1, 1);
        } catch (Exception e) {
            e.printStackTrace();

            enableCapture();

            if (SettingUtil.getCameraSound() == SettingUtil.CAMERA_MUTE) {
                audio.setStreamMute(
                        AudioManager.STREAM_SYSTEM,
                        false);
                audio.setStreamMute(
                        AudioManager.STREAM_MUSIC,
                        false);
                audio.setStreamMute(
                        AudioManager.STREAM_NOTIFICATION,
                        false);
            }
        }

    }

    /**
     * Starts a focus sweep unless the camera is closed (IDLE). FOCUSING blocks further taps, and
     * focusResetTask closes the attempt if the camera is silent for three seconds.
     */
    @Override
    public void startFocusAutoFocus() {
        if (autoFocusSupported && captureState != CAPTURESTATE_IDLE) {
            setCaptureState(CAPTURESTATE_FOCUSING);
            cameraHolder.autoFocus(autoFocusCallback);
            uiHandler.postDelayed(focusResetTask, 3000L);
        }
    }

    /**
     * Despite the name, this does not stop the camera preview: it cancels an autofocus that is
     * still running and applies the focus and metering areas.
     */
    @Override
    public void stopPreview() {
        if (autoFocusSupported && captureState == CAPTURESTATE_FOCUSING) {
            // The state must become FOCUSED before focusCamera runs, because focusCamera returns
            // at once in any other state. This only acts while an autofocus started by
            // startFocusAutoFocus is still in flight.
            setCaptureState(CAPTURESTATE_FOCUSED);
            cameraHolder.cancelAutoFocus();
            focusCamera();
        }
    }

    /**
     * Pushes the focus manager's focus and metering areas to the camera, only in FOCUSED state,
     * only when CameraFeatures reports area support, and each list only when the camera supports
     * that kind.
     */
    @Override
    @TargetApi(14)
    public void focusCamera() {
        if (captureState != CAPTURESTATE_FOCUSED) {
            return;
        }

        if (CameraFeatures.hasFocusAreas) {
            if (cameraHolder != null
                    && cameraHolder.device != null) {

                final Camera.Parameters parameters = cameraHolder.device
                        .getParameters();
                if (parameters == null) {
                    return;
                }

                if (focusAreasSupported) {
                    parameters
                            .setFocusAreas(focusManager
                                    .getFocusAreas());
                }
                if (meteringAreasSupported) {
                    parameters
                            .setMeteringAreas(focusManager
                                    .getMeteringAreas());
                }

                cameraHolder.device.updateParameters(parameters);
            }
        }
    }

    public final void updateTouchLayoutIfNeeded() {
        // Touch margins are recomputed only after the overlay exists.
        if (touchView != null) {
            updateTouchLayout();
        }
    }

    /**
     * Sets the overlay's bottom margin and the touch-shutter hit rectangle. In full screen, for
     * example, with a preview reaching the screen bottom the gap is 0 and the margin is the whole
     * bottom bar height, plus 110 dp when the menu is open. The hit area then runs from the
     * preview top down to the preview bottom minus that margin.
     */
    public final void updateTouchLayout() {
        if (touchView == null) {
            return;
        }

        int menuOffset = filterManager.isMenuShown() ? DisplayUtils
                .dpToPx(touchOffsetDp) : 0;
        int gapOffset = 0;
        if (previewLayoutHelper.isFullScreen()) {
            float previewBottom = previewLayoutHelper
                    .getPreviewTop()
                    + previewLayoutHelper
                    .getPreviewHeight();
            // A preview taller than the screen is clamped to the screen bottom, so the gap is
            // never negative.
            if (previewBottom >= previewLayoutHelper
                    .getScreenHeight()) {
                previewBottom = previewLayoutHelper
                        .getScreenHeight();
            }
            float gap = previewLayoutHelper
                    .getScreenHeight() - previewBottom;
            gapOffset = (int) (previewLayoutHelper.getBottomBarHeight()
                    - gap);
        }
        int bottom = gapOffset + menuOffset;
        RelativeLayout.LayoutParams layoutParamsTouchcap = (RelativeLayout.LayoutParams) touchView
                .getLayoutParams();

        if (bottom != layoutParamsTouchcap.bottomMargin) {
            layoutParamsTouchcap.bottomMargin = bottom;
            touchView
                    .setLayoutParams(
                            layoutParamsTouchcap);
        }
        previewLayoutHelper.setTouchArea(0.0F, previewLayoutHelper
                .getPreviewTop(), previewLayoutHelper.getScreenWidth(),
                previewLayoutHelper
                        .getPreviewTop()
                        + previewLayoutHelper.getPreviewHeight()
                        - bottom);
    }

    public void updateFlashIcon(boolean enable) {

        if (!enable) {
            flashButton
                    .setImageResource(R.drawable.ic_camera_flash_disable);
            return;
        }

        int mode = getFlashModeIndex();
        switch (mode) {
            case 0:
                flashButton.setImageResource(R.drawable.ic_camera_flash_auto);
                break;
            case 1:
                flashButton.setImageResource(R.drawable.ic_camera_flash_on);
                break;
            case 2:
                flashButton.setImageResource(R.drawable.ic_camera_flash_off);
                break;
            default:
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(
            SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(
            SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(
            SeekBar seekBar, int progress,
            boolean fromUser) {

    }

    public void setCaptureMode(boolean available) {
        // Entering capture mode hides and clears the confirm page, refreshes zoom, flash and
        // switch state, and re-applies the touch overlay. Leaving it only hides the grid and touch
        // overlay over the preview.
        if (available) {
            captureMode = true;

            if (confirmLayout != null) {
                confirmLayout.setVisibility(View.GONE);
            }

            if (confirmImage != null) {
                confirmImage.setImageBitmap(null);
            }

            checkZoomReady();

            initFlashStatus();
            initSwitchButton();

            uiHandler.sendEmptyMessage(MSG_UPDATE_TOUCH);

        } else {
            captureMode = false;

            if (sudokuView != null) {
                sudokuView.setVisibility(View.GONE);
            }

            if (touchView != null) {
                touchView.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void resetTouchArea() {

    }

    public void inflateConfirmView() {

        // The stub is inflated once; child lookups, banner set-up, rotation registration and
        // listeners run on every call.
        if (confirmLayout == null) {

            ViewStub confirmStub = (ViewStub) findViewById(R.id.stub_picconfirm);
            confirmLayout = confirmStub.inflate();
            confirmLayout.setVisibility(View.GONE);
        }

        confirmImage = (ImageView) confirmLayout
                .findViewById(R.id.iv_picconfirm);

        cancelButton = (RotateImageView) confirmLayout
                .findViewById(R.id.iv_piccancel);
        okButton = (RotateImageView) confirmLayout
                .findViewById(R.id.iv_picok);

        // The banner starts hidden and is shown only when a banner view has been supplied, and a
        // show event is then sent.
        bannerLayout = (RelativeLayout) confirmLayout.findViewById(R.id.horizontal_banner);
        bannerLayout.setVisibility(View.GONE);
        if(bannerView != null) {
            bannerLayout.removeAllViews();
            bannerLayout.addView(bannerView);
            bannerLayout.setVisibility(View.VISIBLE);
            try {
                JSONObject obj = new JSONObject();
                obj.put("hb_rec_show", "ActivityGPUCamera");
                obj.put("hb_rec_show_from", fromFlag);
                StatsReporter.getInstance(this)
                        .sendEvent("hb_rec_k_gpu", obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        updateFilterMenuIcon();

        if (rotatableViews != null) {
            rotatableViews.add(cancelButton);
            rotatableViews.add(okButton);
        }

        // Set the initial rotation.
        cancelButton.setDegree(deviceRotation, false);
        okButton.setDegree(deviceRotation, false);

        confirmImage.setOnTouchListener(this);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

    }

    /**
     * Resizes the confirm image for the orientation the photo was taken in.
     */
    public final void applyOrientationLayout(int orientation) {
        // Poses 0 and 2 get a height of 4/3 of the activity width, so a 1080-wide screen gives a
        // 1440-high image; other poses fill the parent. The filter menu is then lifted by the
        // bottom button bar height.
        if (confirmImage == null) {
            return;
        }
        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) confirmImage.getLayoutParams();
        if (orientation != 0 && orientation != 2) {
            imageParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        } else {
            imageParams.height = ScreenSize.getActivityWidth(this) * 4 / 3;
        }
        confirmImage.setLayoutParams(imageParams);
        confirmImage.setScaleType(ImageView.ScaleType.FIT_XY);
        int barHeight = (int) getResources()
                .getDimension(R.dimen.camera_bottom_btn_bar_height);
        if (filtersMenuLayout != null) {
            RelativeLayout.LayoutParams menuParams = (RelativeLayout.LayoutParams) filtersMenuLayout.getLayoutParams();
            if (barHeight != menuParams.bottomMargin) {
                Logger.debug("ActivityGPUCamera", "bottomMargin = " + barHeight);
                menuParams.bottomMargin = barHeight;
                filtersMenuLayout.setLayoutParams(menuParams);
            }
        }
    }

    public final void updateZoomValue(int zoomValue) {

        // Maps a 0..100 bar value onto the camera's steps: with maxZoom 30, a value of 50 gives 50
        // * 30 / 100 = 15. Values below 0 are ignored, and nothing happens before setupPreview
        // sets cameraReady or while no device is open.
        if (isZoomSupported() && zoomValue >= 0) {

            Logger.debug("ActivityGPUCamera",
                    "updateZoomValue ：try to get synchronized LOCK.");

            synchronized (zoomLock) {

                Logger.debug("ActivityGPUCamera",
                        "updateZoomValue ：get synchronized LOCK successfully.");

                if (!cameraReady) {
                    return;
                }

                if (cameraHolder.device == null) {
                    return;
                }

                Logger.debug("ActivityGPUCamera",
                        "updateZoomValue ：zoom value before is "
                                + zoomValue);

                final Camera.Parameters params = cameraHolder.device
                        .getParameters();
                if (params == null) {
                    return;
                }

                Logger.debug("ActivityGPUCamera",
                        "updateZoomValue ：zoom is "
                                + params.getZoom());

                int clampedZoomValue = Math.min(
                        Math.max(zoomValue, 0),
                        CAMERA_ZOOM_MAX_100);

                int mappedValue = (int) (clampedZoomValue
                        * maxZoom / CAMERA_ZOOM_MAX_100);

                // The extra clamp keeps float-to-int rounding within 0..maxZoom.
                if (mappedValue < 0) {
                    mappedValue = 0;
                } else if (mappedValue > maxZoom) {
                    mappedValue = (int) maxZoom;
                }

                Logger.debug("ActivityGPUCamera",
                        "updateZoomValue ：ratio is "
                                + CAMERA_ZOOM_MAX_100);

                try {
                    params.setZoom(mappedValue);
                    cameraHolder.device.updateParameters(params);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }

                Logger.debug("ActivityGPUCamera",
                        "updateZoomValue ：zoom value after is "
                                + mappedValue);

            }
        }


    }

    /**
     * The button shows the open or closed icon as toggleMenu reports. The touch overlay and zoom
     * bar then move because the menu height changes their bottom margins.
     */
    public final void toggleFilterMenu() {

        if (filterManager.toggleMenu()) {
            filterMenuButton.setImageResource(R.drawable.ic_filter_on);
        } else {
            filterMenuButton.setImageResource(R.drawable.ic_filter_close);
        }
        uiHandler.obtainMessage(MSG_UPDATE_TOUCH_LAYOUT,
                Boolean.TRUE).sendToTarget();
        resizeZoomBar(false);
    }

    public void initSwitchButton() {
        // The switch button shows only when both a front and a back camera exist; otherwise it is
        // hidden together with its parent container.
        if (CameraUtils.hasCamera(true) && CameraUtils.hasCamera(false)) {
            switchButton
                    .setVisibility(View.VISIBLE);
            rotatableViews.add(switchButton);
        } else {
            switchButton.setVisibility(View.GONE);
            // its word goes with it
            ((View) switchButton.getParent()).setVisibility(View.GONE);
        }
    }

    /**
     * Change the flash mode (auto, on, off).
     */
    public final void toggleFlash() {
        // Steps to the next supported mode in list order. With auto, on and off all supported and
        // off current (index 2), (2 + 1) % 3 = 0 picks auto. A current mode not in the list
        // restarts at the first entry.
        if (captureState == CAPTURESTATE_CAPTURING
                || captureState == CAPTURESTATE_SWITCHTING) {
            return;
        }

        int curFlashMode = getFlashModeIndex();

        List<Integer> fm = cameraHolder
                .getSupportedFlashModes();
        if (fm.size() == 0) {
            return;
        }

        int currentModeIndex;
        try {
            currentModeIndex = fm
                    .indexOf(curFlashMode);
        } catch (Exception e) {
            e.printStackTrace();
            currentModeIndex = -1;
        }

        int nextMode = currentModeIndex == -1 ? 0 : (currentModeIndex + 1)
                % fm.size();

        cameraHolder.setFlashMode(fm.get(nextMode));

        updateFlashIcon(true);
    }

    public int getFlashModeIndex() {

        // Returns -1 for the front camera, when no flash modes are listed, or when the parameters
        // or flash string are missing or unknown.
        if (!isFrontCamera
                && cameraHolder.getSupportedFlashModes().size() > 0) {

            final Camera.Parameters parameters = cameraHolder.device
                    .getParameters();
            if (parameters == null) {
                return -1;
            }

            String flashMode = parameters.getFlashMode();
            if (flashMode == null) {
                return -1;
            }

            if (flashMode.equals(Camera.Parameters.FLASH_MODE_AUTO)) {
                return 0;
            }

            if (flashMode.equals(Camera.Parameters.FLASH_MODE_ON)) {
                return 1;
            }

            if (flashMode.equals(Camera.Parameters.FLASH_MODE_OFF)) {
                return 2;
            }
        }

        return -1;
    }

    public void finishCaptureProcessing() {
        // Renders the filtered version on the calling thread, then asks uiHandler to lay out and
        // show the confirm page, and reports the confirm page.
        try {
            resultBitmap = renderFilteredBitmap();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        uiHandler.sendEmptyMessage(MSG_UPDATE_LAYOUT);

        JSONObject json = new JSONObject();
        try {
            json.put("show_in_camrera",
                    "camera_confirm");

            StatsReporter.getInstance(this)
                    .sendEvent("in_camera", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        reportConfirmPage();
    }

    @Override
    public void onDelayOff() {
        // Turning the delay off also turns the countdown off, so triggerCapture goes straight to
        // focus and capture.
        if (countdownButton != null) {
            countdownButton
                    .setImageResource(R.drawable.ic_camera_countdown_select_off);
        }
        cameraSettings.countdownEnabled = false;
    }

    @Override
    public void onDelayThree() {
        if (delayTimer != null
                && delayTimer.isDelayThree()) {
            countdownButton
                    .setImageResource(R.drawable.ic_camera_countdown_selected_3);
        }
    }
}
