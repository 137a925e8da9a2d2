/*
 * Runs a camera screen with a live preview, a shutter, a camera switch, an album button and a
 * close button, and hands a captured photo to the editor. A capture starts from the shutter button
 * or a volume key and goes through takePhoto, which checks permissions and calls requestCapture.
 * The capture callback scales the bitmap, saves a temp URI and posts messages to uiHandler, which
 * shows the shot and then calls onPhotoReady to open the editor. The flags isPaused and isShooting
 * are shared by clicks, captures and the lifecycle, and they gate both. Permission prompts use
 * request code 1 for the camera and 2 for storage, and onRequestPermissionsResult reads each by
 * position.
 */
package com.zalratec.funface;

import com.selfie.beautycam.camera.makeup.R;
import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.fenlavo.motu.photowonder.BaseWonderActivity;

import com.zalratec.funface.display.CameraGLSurfaceView;
import com.zalratec.funface.view.RotateButtonView;
import com.zalratec.funface.view.beautiful.BeautifullView;

import app.editor.AppContext;
import app.editor.AppPrefs3;
import app.editor.ClickThrottle;
import app.editor.DisplayUtil;
import app.editor.FaceImageSaver;
import app.editor.CameraHelper;
import app.editor.DebugConfig;
import app.editor.Logger;
import app.editor.MatrixUtils;
import androidx.core.content.PermissionChecker;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.editor.StatsReporter;
import app.editor.ViewFadeAnimator;
import app.editor.WorkerHandler;
import com.alibaba.android.arouter.launcher.ARouter;
import androidx.core.app.ActivityCompat;

public class SeTakePhotoActivity extends BaseWonderActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Message codes for uiHandler; the handler built in onResume acts on MESSAGE_STOP_ANIM and
     * MESSAGE_PHOTO_READY.
     */
    private static final int MESSAGE_STOP_ANIM = 1;
    private static final int MESSAGE_VIEW_POST = 2;
    private static final int MESSAGE_PHOTO_READY = 3;
    /**
     * Set true in onPause and false in onResume and resumeCameraTask; while it is true, onClick
     * drops every click.
     */
    public boolean isPaused;
    public CameraGLSurfaceView cameraView;
    /**
     * Blocks a second capture until it is cleared by resumeCameraTask, by onResume, or by a failed
     * temp save in the capture callback.
     */
    public boolean isShooting = false;
    public ViewGroup overlayGroup;
    public ImageView previewImage;
    public Bitmap shotBitmap;
    public ObjectAnimator shutterAnimator;
    public ObjectAnimator focusAnimator;
    public AnimationSet animationSet;
    public ObjectAnimator pulseAnimator;
    public BeautifullView beautifulView;
    public ViewFadeAnimator focusView;
    public ImageView closeButton;
    public RotateButtonView rotateButton;
    public Handler uiHandler;
    public RelativeLayout cameraLayout;
    public RelativeLayout resultLayout;
    public ImageView switchCameraButton, albumButton;
    public BroadcastReceiver localReceiver;
    public boolean cameraPermissionDenied;
    public boolean storagePermissionDenied;
    public ImageView retakeButton;

    /**
     * Stays true until the first onAfterSwitch, so onCameraSwitched runs once per activity
     * instance.
     */
    public boolean cameraStartPending = true;
    /**
     * Posted with a 200 ms delay by onResume and showCameraLayout; onPause removes any pending
     * copy so the camera is not resumed after the activity has paused.
     */
    public Runnable resumeCameraTask = new Runnable() {
        @Override
        public void run() {
            cameraView.onResume();
            isPaused = false;
            isShooting = false;
        }
    };


    /**
     * A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity; readFromPage later
     * reads the "from_page" extra.
     */
    public static void launch(final Context ctx, String fromPage) {
        final Intent intent = new Intent(ctx, SeTakePhotoActivity.class);
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("from_page", fromPage);
        ctx.startActivity(intent);
    }
    public Uri photoUri;
    /**
     * Starts true and is cleared once a photo goes to the editor or the album is opened.
     */
    public boolean isFromLoad = true;

    /**
     * Acts only when takePhoto has stored a URI, so a failed save never reaches the editor.
     */
    public void onPhotoReady(float faceCenterY) {
        if (photoUri != null) {
            openEditor(photoUri);
            isFromLoad = false;

        }
    }

    public static void launchFromChange(final Context ctx) {
        launch(ctx, "frm_chng_old");
    }

    /**
     * The "frm_emtn_mkr" tag makes openGallery choose the emotion album instead of the plain one.
     */
    public static void launchFromEmotionMaker(final Context ctx) {
        launch(ctx, "frm_emtn_mkr");

    }

    /**
     * From an Activity the screen is started for a result with request code 0; other contexts
     * start it in a new task with no result. The report bundle is added only when it is non-null.
     */
    public static void launchWithBundle(final Context ctx, final String fromPage, final Bundle bundle) {
        final Intent intent = new Intent(ctx, SeTakePhotoActivity.class);
        intent.putExtra("from_page", fromPage);
        if (bundle != null) {
            intent.putExtra("ext_rpt_bndl", bundle);
        }
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        } else {
            ((Activity) ctx).startActivityForResult(intent, 0);
        }

    }

    public final void initState() {
    }

    public final void navigateHome() {
        ARouter.getInstance().build("/main/home").navigation(this);
    }

    /**
     * Passes along fromPage and reportBundle, which are not declared in this class, so the editor
     * gets the same caller tag and report data.
     */
    public final void openEditor(final Uri uri) {
        SeEditorPhotoActivity.start(this, uri, fromPage, reportBundle);
    }

    /**
     * The album is chosen from the caller tag; for example, a start through launchFromEmotionMaker
     * opens the emotion album.
     */
    public final void openGallery() {
        if("frm_emtn_mkr".equals(fromPage)) {
            AppContext.openEmotionAlbum(this);
        }else{
            AppContext.openAlbum(this);
        }
        isFromLoad = false;
    }

    public void openPreview() {

    }

    /**
     * Called from onCreate and from onNewIntent, so a reused instance picks up the new caller's
     * tag.
     */
    public final void readFromPage() {
        fromPage = getIntent().getStringExtra("from_page");
    }

    public final void setShutterClickable(boolean clickable) {
        if (rotateButton != null) {
            rotateButton.setClickable(clickable);
        }
    }

    /**
     * Sends the click code both as the page and under the "tpc" key, reported against page name
     * "tpk".
     */
    public final void trackClick(final String page) {
        StatsReporter.EventBuilder builder = newReportBuilder();
        builder.setPage(page);
        builder.put("tpc", page);
        builder.send(this, getPageName());
    }

    @Override
    public String getPageName() {
        return "tpk";
    }

    /**
     * Returns true only when camera and storage are both granted. On Android 6.0 and later a
     * missing permission returns false, and the prompt with code 1 is skipped only when the stored
     * flag is set and storage is granted. For example, camera granted but storage missing on API
     * 23 shows the prompt and returns false, so takePhoto stops without capturing. Below 6.0 the
     * camera check alone decides.
     */
    public final boolean checkCameraPermission() {
        boolean cameraPermit = MatrixUtils.hasCameraPermission(getApplicationContext());
        boolean storagePermit = MatrixUtils.hasStoragePermission(getApplicationContext());
        if (cameraPermit && storagePermit) {
            AppPrefs3.getInstance().setCameraPermitted(false);
            return true;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // 6.0
                if (AppPrefs3.getInstance().isCameraPermitted() && storagePermit) {
                    onCameraPermissionGranted();
                } else {
                    // CAMERA must come first because onRequestPermissionsResult checks only
                    // permissions[0] for request code 1.
                    String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                    ActivityCompat.requestPermissions(SeTakePhotoActivity.this, permissions, 1);
                }
                return false;
            } else {
                return cameraPermit;
            }
        }
    }

    /**
     * Same pattern for storage with request code 2; on 6.0 and later any missing storage
     * permission returns false, so the album click stops there.
     */
    public final boolean checkStoragePermission() {
        boolean storagePermit = MatrixUtils.hasStoragePermission(getApplicationContext());
        if (storagePermit) {
            AppPrefs3.getInstance().setStoragePermitted(false);
            return true;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // 6.0
                if (!AppPrefs3.getInstance().isStoragePermitted()) {
                    // WRITE then READ must stay at indexes 0 and 1, because the code 2 branch of
                    // onRequestPermissionsResult reads them by position.
                    String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
                    ActivityCompat.requestPermissions(SeTakePhotoActivity.this, permissions, 2);
                } else {
                    onStoragePermissionGranted();
                }
                return false;
            } else {
                return storagePermit;
            }
        }
    }

    public final void onCameraPermissionGranted(){
    }

    public final void onStoragePermissionGranted(){
    }

    public final void initLayouts() {
        cameraLayout = (RelativeLayout) findViewById(R.id.camera_layout);
        resultLayout = (RelativeLayout) findViewById(R.id.result_layout);
        DisplayUtil.hasNavigationBar(getApplicationContext());
    }

    /**
     * On a device with one camera, the switch button and its label are both hidden.
     */
    public final void initButtons() {
        rotateButton = (RotateButtonView) findViewById(R.id.rotate_button);
        rotateButton.setOnClickListener(this);
        closeButton = (ImageView) findViewById(R.id.close_button);
        switchCameraButton = (ImageView) findViewById(R.id.switch_camera_button);
        albumButton = (ImageView) findViewById(R.id.album_button);
        if (!CameraHelper.hasMultipleCameras()) {
            switchCameraButton.setVisibility(View.GONE);
            findViewById(R.id.switch_camera_word).setVisibility(View.GONE);
        }
        closeButton.setOnClickListener(this);
        switchCameraButton.setOnClickListener(this);
        albumButton.setOnClickListener(this);
    }

    /**
     * The preview image stays hidden until a shot arrives; touches on the camera view go to
     * onTouch for focusing.
     */
    public final void initCamera() {
        beautifulView = (BeautifullView) findViewById(R.id.beautiful_view);
        cameraView = (CameraGLSurfaceView) findViewById(R.id.camera_view);
        previewImage = (ImageView) findViewById(R.id.preview_image);
        previewImage.setVisibility(View.GONE);
        cameraView.setOnTouchListener(this);
        focusView = new ViewFadeAnimator(findViewById(R.id.focus_view));

        cameraView.setOnCameraSwitchListener(new CameraGLSurfaceView.CameraSwitchListener() {
            @Override
            public void onBeforeSwitch() {
                // Clears overlay views and animators before the camera changes.
                resetOverlay();
            }

            @Override
            public void onAfterSwitch() {
                // Only the first completed switch is handled
                if (cameraStartPending) {
                    onCameraSwitched();
                    cameraStartPending = false;
                }
            }
        });
    }

    public final void onCameraSwitched() {
    }

    /**
     * Listeners are removed before cancel, because cancelling an ObjectAnimator fires its cancel
     * and end callbacks. The fields are nulled so a later call, such as the one in onDestroy,
     * skips them.
     */
    public final void resetOverlay() {
        if (overlayGroup != null) {
            overlayGroup.setVisibility(View.GONE);
        }
        if (shutterAnimator != null) {
            shutterAnimator.removeAllListeners();
            shutterAnimator.cancel();
            shutterAnimator = null;
        }
        if (focusAnimator != null) {
            focusAnimator.removeAllListeners();
            focusAnimator.cancel();
            focusAnimator = null;
        }
    }

    /**
     * Checks that the shot is present and not recycled; otherwise it only logs.
     */
    public final void onShotCaptured() {
        if (shotBitmap != null && !shotBitmap.isRecycled()) {
            openPreview();
        } else if (DebugConfig.loggingEnabled) {
            Logger.debug("tpk", "TakeShotBitmap is null or is recycled !");
        }
    }

    /**
     * A capture starts only when permission passes, no capture is in progress, and the preview is
     * ready.
     */
    public final void takePhoto() {
        if (!checkCameraPermission()) {
            if (DebugConfig.loggingEnabled) {
                Logger.debug("tpk", "No camera permission");
            }
            return;
        }
        if (!isShooting && cameraView.isPreviewReady()) {
            // Set before requestCapture so that repeated shutter or volume presses during the
            // capture are ignored.
            isShooting = true;
            rotateButton.setAlpha(1.0f);
            uiHandler.sendEmptyMessage(MESSAGE_VIEW_POST);
            cameraView.requestCapture(new CameraGLSurfaceView.PictureCallback() {
                @Override
                public void onPictureTaken(Bitmap bmp) {
                    if (DebugConfig.loggingEnabled) {
                        Logger.debug("tpk", "shot bitmap is arrived");
                    }
                    // The on-screen copy is scaled by half with filtering, so a 4000x3000 capture
                    // gives a 2000x1500 preview; the full-size bmp is what gets saved.
                    Matrix matrix = new Matrix();
                    matrix.setScale(0.5f, 0.5f);
                    shotBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
                            bmp.getHeight(), matrix, true);

                    uiHandler.sendEmptyMessage(MESSAGE_STOP_ANIM);

                    // Save bitmap to temp URI for handoff
                    photoUri = FaceImageSaver.saveTempBitmap(bmp);
                    // A failed save clears isShooting so the shutter works again; a success defers
                    // to the UI thread through MESSAGE_PHOTO_READY.
                    if (photoUri == null) {
                        isShooting = false;
                        showPreviewState(true);
                    } else {
                        // Notify ready (will trigger openEditor)
                        uiHandler.sendEmptyMessage(MESSAGE_PHOTO_READY);
                    }

                }
            });
        }
    }

    public final void showPreviewState(boolean visible) {
    }

    /**
     * The camera resume is scheduled only when the layout was hidden, so a visible preview is not
     * resumed twice. The result layout is always hidden, and the permission recheck may show a
     * prompt.
     */
    public final void showCameraLayout() {
        if (cameraLayout.getVisibility() != View.VISIBLE) {
            cameraLayout.setVisibility(View.VISIBLE);
            cameraView.postDelayed(resumeCameraTask, 200L);
        }
        resultLayout.setVisibility(View.GONE);
        checkCameraPermission();
    }

    /**
     * The null checks cover calls made before the buttons are bound; the preview image is hidden
     * again here.
     */
    public final void setControlsEnabled(boolean enabled) {
        if (switchCameraButton != null) {
            switchCameraButton.setEnabled(enabled);
        }
        if (albumButton != null) {
            albumButton.setEnabled(enabled);
        }
        setShutterClickable(enabled);
        previewImage.setVisibility(View.GONE);
    }

    /**
     * The field is nulled so a second call does nothing.
     */
    public final void unregisterReceiver() {
        if (localReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(localReceiver);
            localReceiver = null;
        }
    }

    /**
     * Request code 2 reopens the album only on 6.0 and later when both storage permissions are
     * granted. Request code 3 passes the returned URI to the editor when the result is OK and data
     * is present.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PermissionChecker.checkSelfPermission(this, Manifest.permission.CAMERA);
            }
        } else if (requestCode == 2) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                openGallery();
            }
        } else if (requestCode == 3) {
            if (resultCode == RESULT_OK && data != null) {
                openEditor(data.getData());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back returns from the result layout to the camera; otherwise it closes the screen and
        // routes to home.
        trackClick("pch");
        if (resultLayout != null && resultLayout.getVisibility() == View.VISIBLE) {
            showCameraLayout();
        } else {
            finish();
            navigateHome();
        }
    }

    @Override
    public void onClick(final View view) {
        // When tryAcquire returns true, the click is dropped before any other check.
        if (ClickThrottle.tryAcquire()) {
            return;
        }
        if (isPaused) {
            if (DebugConfig.loggingEnabled) {
                Logger.debug("tpk", " Current state is onPause, ignore all click. ");
            }
            return;
        }
        if (view == rotateButton) {
            trackClick("pcc");
            takePhoto();
        } else if (view == closeButton) {
            trackClick("pcb");
            if (resultLayout != null && resultLayout.getVisibility() == View.VISIBLE) {
                showCameraLayout();
            } else {
                finish();
                navigateHome();
            }
        } else if (view == switchCameraButton) {
            // Switching cameras needs camera permission; the check may show the prompt and end the
            // click.
            if (!checkCameraPermission()) {
                return;
            }
            trackClick("pcr");
            cameraView.switchCamera();
        } else if (view == albumButton) {
            if (DebugConfig.loggingEnabled) {
                Logger.debug("tpk", "photo album is clicked");
            }
            if (!checkStoragePermission()) {
                return;
            }
            openGallery();
            trackClick("pca");
        } else if (view == retakeButton) {
            showCameraLayout();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readFromPage();
        initState();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // requestWindowFeature has to be called before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.take_photo);

        DisplayUtil.loadDisplayMetrics(this);
        DisplayUtil.loadStatusBarHeight(this);

        // The views must be bound by these calls before the permission check and before any click
        // or lifecycle callback uses them.
        initCamera();
        initButtons();
        initLayouts();

        checkCameraPermission(); // Also checks storage perm
    }

    /**
     * Ends and detaches the animations, clears the overlay, and releases the shared worker
     * handler.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
        if (pulseAnimator != null) {
            pulseAnimator.end();
            pulseAnimator.removeAllListeners();
            pulseAnimator.removeAllUpdateListeners();
            pulseAnimator = null;
        }
        if (animationSet != null) {
            animationSet.cancel();
            animationSet.setAnimationListener(null);
            animationSet = null;
        }
        resetOverlay();
        WorkerHandler.release();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are consumed, since the method returns true, so they trigger a capture
        // instead of changing the volume. The capture is posted to the camera view and runs only
        // when getCameraState returns false.
        if (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_VOLUME_UP) {
            return super.onKeyDown(keyCode, event);
        }
        if (cameraView != null) {
            cameraView.post(new Runnable() {
                @Override
                public void run() {
                    if (!cameraView.getCameraState()) {
                        takePhoto();
                    }
                }
            });
        }
        return true;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets readFromPage see the new extras.
        setIntent(intent);
        readFromPage();
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
        cameraView.removeCallbacks(resumeCameraTask);
        // The pending resume is removed before the camera pauses, so a delayed resume cannot run
        // after this.
        cameraView.onPause();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // For code 1, only the first entry is examined, so the request must list CAMERA first.
        if (requestCode == 1 && permissions.length > 0) {

            if (permissions[0].equals(Manifest.permission.CAMERA) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (DebugConfig.loggingEnabled) {
                    Logger.debug("tpk", "request camera permissions success");
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !cameraPermissionDenied) {
                    // The flag is set once, when the system will no longer show a rationale for
                    // CAMERA after a denial.
                    if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                        cameraPermissionDenied = true;
                    }
                }
                if (DebugConfig.loggingEnabled) {
                    Logger.debug("tpk", "request camera permissions failed");
                }
            }
        } else if (requestCode == 2 && permissions.length > 1) {
            boolean writeStoragePermissionGranted = permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            boolean readStoragePermissionGranted = permissions[1].equals(Manifest.permission.READ_EXTERNAL_STORAGE)
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED;

            if (writeStoragePermissionGranted && readStoragePermissionGranted) {
                if (DebugConfig.loggingEnabled) {
                    Logger.debug("tpk", "request storage permissions success");
                }
                openGallery();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !storagePermissionDenied) {
                    // Either storage permission without a rationale marks storage as denied.
                    if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            || !shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        storagePermissionDenied = true;
                    }
                }
                if (DebugConfig.loggingEnabled) {
                    Logger.debug("tpk", "request storage permissions failed");
                }
            }
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        isPaused = false;

        reportPageExit();

        if (resultLayout != null) {
            resultLayout.getVisibility();
        }

        Intent intent = getIntent();
        if (isFromLoad && intent != null) {
            intent.getBooleanExtra("key_is_from_load", false);
        }

        // The camera resumes 200 ms after onResume through the same task that showCameraLayout
        // posts.
        cameraView.postDelayed(resumeCameraTask, 200L);

        // A new main-looper handler is built on each resume; callbacks use whatever uiHandler
        // holds when they send.
        uiHandler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(final Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Stops the beauty animation, shows the scaled shot over the preview, and
                    // disables the shutter until the next resume.
                    case MESSAGE_STOP_ANIM:
                        beautifulView.stopAnimation();
                        previewImage.setImageBitmap(shotBitmap);
                        previewImage.setVisibility(View.VISIBLE);
                        setShutterClickable(false);
                        onShotCaptured();
                        break;
                    case MESSAGE_PHOTO_READY:
                        onPhotoReady(1.0f);
                        break;
                }
            }
        };
        // A capture that was in progress before the pause is forgotten, and all controls are
        // enabled again.
        isShooting = false;
        setControlsEnabled(true);
    }

    /**
     * A touch on the camera view shows the focus marker and starts autofocus at the touch point,
     * when supported. Returning false lets the view's own touch handling still run.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v == cameraView) {
            if (ClickThrottle.tryAcquire()) {
                return false;
            }
            if (cameraView.isAutoFocusSupported()) {
                focusView.showAt(event.getX(), event.getY());
                cameraView.startAutoFocus(event.getX(), event.getY());
            } else {
                if (DebugConfig.loggingEnabled) {
                    Logger.debug("tpk", "current not support auto focus");
                }
            }
        }
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }
}
