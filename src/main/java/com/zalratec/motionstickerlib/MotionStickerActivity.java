/*
 * Runs a full-screen camera screen that shows a live preview in a GL surface view and takes
 * photos, either at once or after a countdown. The user moves between a normal state and four
 * overlay panels: filters, stickers, beauty settings and collage layouts. A single int field,
 * mode, names the open panel, and applyModeState shows or hides views to match; taps, back presses
 * and gestures set mode and then call it. A capture goes through startCaptureWithAnalytics, which
 * asks the camera view for bitmaps and then either adds them to a collage or writes a JPEG and
 * hands its path to the shared MotionSticker singleton. Countdown ticks travel as Handler messages
 * whose arg1 holds the seconds left, and each tick's icon animation posts the next one. onResume
 * must run before any click that starts a countdown, since it creates the handler those clicks
 * post to.
 */
package com.zalratec.motionstickerlib;

import com.selfie.beautycam.camera.makeup.R;
import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalratec.motionstickerlib.cameraui.common.MsThemeImageView;
import com.zalratec.motionstickerlib.cameraui.filter.PEFilterContainer;
import com.zalratec.motionstickerlib.cameraui.framemode.CollageProcessView;
import com.zalratec.motionstickerlib.cameraui.pickpanel.CaptureProgressBar;
import com.zalratec.motionstickerlib.cameraui.stickercenter.StickerPromptHeartView;
import com.zalratec.motionstickerlib.display.CameraGLSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Timer;
import java.util.TimerTask;

import app.editor.ToolbarPanel;
import app.editor.StickerListAdapter;
import app.editor.Logger;
import app.editor.RecyclerFadeAnimator;
import app.editor.PrefsManager;
import app.editor.ClickDebouncer;
import app.editor.PermissionUtil;
import app.editor.MotionSticker;
import app.editor.CameraManager;
import app.editor.LaunchCounter;
import app.editor.AttrIds;
import app.editor.StatsReporter;
import app.editor.CameraHandler;
import app.editor.FadeTextHelper;
import app.editor.ResIds;
import app.editor.CameraUtil;
import app.editor.UnsupportedFeature;
import app.editor.ResourceIds2;
import app.editor.FaceTrackManager;
import app.editor.FadeTipAnimator;
import app.editor.FilterParam;
import app.editor.FilterPanel;
import app.editor.FilterPanel2;
import app.editor.SwipeHelper;
import app.editor.StickerIcon;
import app.editor.AppPaths;
import app.editor.ScreenUtils2;

import org.json.JSONException;
import org.json.JSONObject;
import androidx.core.app.ActivityCompat;

public class MotionStickerActivity extends Activity implements View.OnClickListener,
        View.OnTouchListener, ValueAnimator.AnimatorUpdateListener
{
    /**
     * Values of mode. applyModeState maps each one to a set of visible panels; MODE_NORMAL shows
     * the swipe strip and hides the filter, sticker, beauty and layout panels.
     */
    private static final int MODE_NORMAL = 0;
    private static final int MODE_FILTER = 1;
    private static final int MODE_STICKER = 2;
    private static final int MODE_BEAUTY = 3;
    private static final int MODE_LAYOUT = 4;

    /**
     * MSG_COUNT_DOWN messages carry the seconds left in arg1 and are handled by the Handler built
     * in onResume. MSG_RESET_TIMER is only ever removed, in cancelTimers.
     */
    private static final int MSG_COUNT_DOWN = 300;
    private static final int MSG_RESET_TIMER = 500;

    /**
     * Margin in pixels that isTouchInsideView adds on every side of the indicator's bounds, so a
     * finger up to 150 px outside it still counts as on it.
     */
    private static final int TOUCH_SLOP = 150;
    /**
     * Duration in milliseconds shared by the alpha and scale animations that animateViewIn builds.
     */
    private static final long HINT_ANIMATION_DURATION_SHORT = 300L;

    public CaptureProgressBar captureProgressBar;

    /**
     * When non-null, a release over the indicator or a call to resetCaptureView stops
     * captureProgressBar and calls start() on this. No code in this class assigns it, so it stays
     * null unless set from elsewhere.
     */
    public UnsupportedFeature captureController;
    public AnimationSet iconAnimation;
    /**
     * Read in MODE_NORMAL to show overlayView again; MODE_STICKER clears it, and this class never
     * sets it true.
     */
    public boolean collageShown = false;

    public PEFilterContainer filterView;

    public View beautyPanelView;
    public ToolbarPanel beautyPanel;

    /**
     * One of the MODE_ constants. Change it only together with a call to applyModeState, since
     * that call is what makes the views match the value.
     */
    public int mode = MODE_NORMAL;

    /**
     * True while a sticker other than "default" is chosen. It keeps face tracking on whatever the
     * beauty level, and it picks which preview view onAnimationUpdate scales.
     */
    public boolean stickerSelected = false;

    public FadeTipAnimator focusController;

    public CameraGLSurfaceView cameraView;
    public TextView fpsView, fpsAfView;
    public RecyclerFadeAnimator stickerPanel;
    public TextView toastView;
    public LinearLayout filterListLayout, filterContainer;
    public View filterBar;
    public MsThemeImageView filterButton;
    public FilterPanel filterPanel;


    /**
     * Read from the "extra_from" extra in onCreate and onNewIntent, and -1 when the extra is
     * absent. It is passed to both panels and to onShareResult, and logLaunchSource logs it.
     */
    public int launchSource = -1;
    public ImageView menuButton;
    /**
     * Window x and y of indicatorView, refreshed in onWindowFocusChanged; isTouchInsideView uses
     * them as the indicator's top-left corner.
     */
    public int[] indicatorLocation;
    public TextView hintText;
    public ImageView indicatorIcon;
    public FilterPanel2 modePanel;
    public ImageView indicatorView;
    public ImageView previewImageView;
    public MsThemeImageView switchButton, mainPreviewButton,
            backButton, leftButton, rightButton, galleryButton, effectButton;
    public View recordButtonView, tipView, filterTipView, cameraSwitchView;
    public View overlayTipView;
    /**
     * Bundle from the "extra_param" extra; it is null when the intent has none. It is passed
     * unchanged to the MotionSticker calls.
     */
    public Bundle extraParams;
    public RelativeLayout touchLayer;
    public CollageProcessView collageProgressView;

    public SwipeHelper swipeHelper;
    /**
     * Raw screen coordinates of the latest move, up or cancel event on touchLayer, written only
     * while trackingEnabled is true.
     */
    public int touchStartX;
    public int touchStartY;
    public View touchOverlay;

    /**
     * Collage type most recently laid out by onModeSelected. Selecting the same type again skips
     * the resize work. It starts at 0.
     */
    public int lastPageIndex;
    public ImageView animatedImageView;
    public View overlayView;


    /**
     * Launch count as read from LaunchCounter in showTipOnLaunch, before that method stores it
     * plus one.
     */
    public int launchCount;
    /**
     * Latest tip fade started by fadeOutAfterDelay. Each call replaces it, and onDestroy ends only
     * the one held here.
     */
    public ObjectAnimator fadeAnimator;
    public AnimationSet fadeAnimationSet;
    /**
     * Display density, used to turn the 60 dp fling threshold into pixels.
     */
    public float screenDensity;

    /**
     * Mirrors the filter-shadow preference: onResume loads it, the beauty panel toggles it, and
     * onPause saves it.
     */
    public boolean beautyEnabled = false;

    /**
     * Filter intensity from the filter bar, 0 to 100 by its use here. The camera receives it as a
     * fraction, so 80 becomes 0.8.
     */
    public int filterStrength = 80;

    /**
     * Assigned only by applyFilter. onResume, the collage progress callback and the beauty toggles
     * call refresh() on it, so they expect it to be set already.
     */
    public FilterParam currentFilter;

    /**
     * Set in onResume. onPause reports the whole seconds elapsed since then, so 12 750 ms is
     * reported as 12.
     */
    public long startTimeMillis = 0L;

    /**
     * False only while the on-screen back button's click runs onBackPressed, so the exit event can
     * tell that button from the system back key. onBackPressed sets it back to true.
     */
    public boolean isPressed = true;


    public String stickerId = "default";
    public long lastTapTime = 0L;
    public TimerTask hintTask;
    public Timer hintTimer;
    /**
     * Countdown length in seconds; 0 means capture at once. onResume and resetCaptureState load it
     * from getStyle, the beauty panel's timer sets it, and onPause saves it through setStyle.
     */
    public int maxCaptureCount;

    /**
     * True from the moment takePicture is requested until resumeTask runs or a save fails.
     * startCaptureWithAnalytics refuses a new capture while it is set.
     */
    public boolean capturing = false;
    public MsThemeImageView retakeButton;
    public View hintContainer;

    /**
     * The touch-tracking flags below are driven by onTouch. hintShown and indicatorShown are kept
     * opposite there, so each fade-in plays once per move into or out of the indicator area.
     */
    public boolean hintDismissed = false;
    public boolean touchInProgress = false;
    /**
     * Set once animateViewIn's animation ends; after that a release over the indicator also shows
     * the cancel toast.
     */
    public boolean showCaptureHint = false;
    public boolean indicatorShown = false;
    public boolean hintShown = false;
    /**
     * True between the camera view's switch-start and switch-end callbacks.
     */
    public boolean cameraFlipped;
    /**
     * True from onPause until onResume or resumeTask runs; onClick ignores every click while it is
     * set.
     */
    public boolean inputLocked;

    /**
     * Rebuilt on the main looper in each onResume; the countdown posts its ticks to it.
     */
    public Handler handler;

    /**
     * True while a countdown is running. It blocks camera switching and the volume-key shutter,
     * and it is cleared at tick 0 or by resetCaptureState.
     */
    public boolean recordingPending = false;

    public GestureDetector gestureDetector = null;

    /**
     * Enabled in onResume and disabled in onPause, so orientation reaches face tracking only while
     * the screen is in the foreground.
     */
    public DeviceOrientationListener orientationListener;
    /**
     * Lets finishWithResult post its result at most once between resumes; onResume clears it.
     */
    public boolean saveInProgress = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The permission request is asynchronous and the return value is ignored, so setup
        // continues whether or not access is granted.
        checkPermissions();

        overridePendingTransition(AttrIds.enterAnim, AttrIds.exitAnim);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // requestWindowFeature has to be called before setContentView, which is why both window
        // calls come before the layout is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        try
        {
            // If inflation fails the error is reported and the activity finishes before any view
            // field is assigned.
            setContentView(ResourceIds2.activityMotionSticker);
        }
        catch (InflateException e)
        {
            MotionSticker.getInstance().reportError(e);
            finish();
            return;
        }

        // Density is stored before initGestureDetector runs, because its fling threshold reads
        // this field.
        screenDensity = getResources().getDisplayMetrics().density;
        ScreenUtils2.initMetrics(this);
        ScreenUtils2.measureStatusBar(this);

        launchSource = getIntent().getIntExtra("extra_from", -1);

        extraParams = getIntent().getBundleExtra("extra_param");

        // The init calls run in this order because later ones read fields set by earlier ones; for
        // example initBeautyPanel calls cameraView, which initCameraView assigns.
        initGestureDetector();
        initCameraView();
        initMainViews();

        initFilterViews();

        initStickerList();

        initBeautyPanel();

        initCollageViews();

        logLaunchSource(launchSource);

    }

    /**
     * Builds the collage and layout panel. Its callbacks switch the preview between single-shot
     * and collage capture, resize the preview, report per-frame progress, and receive the final
     * bitmaps.
     */
    public final void initCollageViews()
    {
        collageProgressView = (CollageProcessView) findViewById(R.id.collageProgress);
        View container = findViewById(R.id.modePanel);
        modePanel = new FilterPanel2(container, new FilterPanel2.Listener()
        {
            @Override
            public void onError(Exception e) {
                // Any error the layout panel reports ends the screen through
                // finishWithResult(true).
                finishWithResult(true);
            }

            // count is the number of shots in the chosen layout. A count of 1 means single
            // capture; any other count shows the collage progress, turns off long clicks on the
            // touch layer and puts the camera view in collage mode. The third configure argument
            // uses integer division, so a count of 4 passes 0 and a count of 10 passes 1.
            @Override
            public void onModeSelected(int type, int count, int iconRes)
            {
                menuButton.setImageResource(iconRes);
                mode = MODE_NORMAL;
                menuButton.setImageResource(iconRes);
                if (count != 1)
                {
                    collageProgressView.setVisibility(View.VISIBLE);
                    collageProgressView.configure(count, type, count / 10);
                    touchLayer.setLongClickable(false);
                    cameraView.setIsCollageMode(true);
                }
                else
                {
                    collageProgressView.setVisibility(View.GONE);
                    touchLayer.setLongClickable(true);
                    cameraView.setIsCollageMode(false);
                }
                // The collage on/off part above runs on every selection; only a change of type
                // goes on to resize the preview.
                if (lastPageIndex == type)
                {
                    return;
                }
                lastPageIndex = type;
                applyPreviewLayout(type);
                // The preview size is refreshed after applyPreviewLayout has changed the camera
                // view's layout params, and applyModeState then closes the layout panel, because
                // mode was set to normal above.
                cameraView.refreshPreviewSize();
                applyModeState();
            }

            @Override
            public void onProgress(final int from, final int total)
            {
                // runOnUiThread runs the block at once when already on the UI thread and posts it
                // otherwise, so the view updates below are safe from any calling thread.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        FadeTextHelper.showTextBriefly(toastView, from + "/" + total);
                        // When more frames remain, the preview resumes after 200 ms; any pending
                        // resumeTask is removed first, so only one is queued. The filter is also
                        // re-applied, the progress is set and input is enabled again. For example,
                        // 2 of 4 sets the progress to 2, while 4 of 4 sets it back to 0.
                        if (from < total)
                        {
                            cameraView.removeCallbacks(resumeTask);
                            cameraView.postDelayed(resumeTask, 200);
                            currentFilter.refresh();
                            cameraView.setFilter(currentFilter);
                            collageProgressView.setProcess(from);
                            setButtonsEnabled(true);
                        }
                        else
                        {
                            collageProgressView.setProcess(0);
                        }
                    }
                });
            }

            @Override
            public void onBitmapsSaved(Bitmap backgroundBitmap, Bitmap compositeBitmap)
            {
                // Only the background bitmap is written to the capture file. It is recycled here
                // once the write has returned; the composite bitmap is left to the caller.
                saveCapturedBitmaps(backgroundBitmap, compositeBitmap);
                backgroundBitmap.recycle();
            }

        }, launchSource);
        modePanel.notifySelectionChanged();
    }

    /**
     * Builds the beauty toolbar. Each callback saves or applies one setting and shows a 1.5 second
     * toast naming the new value.
     */
    public final void initBeautyPanel()
    {
        beautyPanelView = findViewById(R.id.beautyPanel);
        beautyPanel = new ToolbarPanel(beautyPanelView, new ToolbarPanel.ToolbarListener()
        {
            @Override
            public void onOutlineChanged(boolean enabled)
            {
                // The preference is saved first, and the filter is then refreshed and set again so
                // the preview shows the change straight away.
                PrefsManager.getInstance().setBlurCornerOn(enabled);
                currentFilter.refresh();
                cameraView.setFilter(currentFilter);
                FadeTextHelper.showFadingText(
                        toastView,
                        1500,
                        getString(enabled ? R.string.blurCornerOn : R.string.blurCornerOff));
            }

            @Override
            public void onEnabledChanged(boolean enabled)
            {
                beautyEnabled = enabled;
                FadeTextHelper.showFadingText(toastView, 1500, getString(
                        beautyEnabled ? R.string.filterShadowOn : R.string.filterShadowOff));
                PrefsManager.getInstance().setFilterShadowSwitch(beautyEnabled);
                currentFilter.refresh();
                cameraView.setFilter(currentFilter);
            }

            @Override
            public void onTimerChanged(int seconds)
            {
                // Sets the countdown length used by the next capture, where 0 means no countdown,
                // and reports the chosen seconds as an event.
                maxCaptureCount = seconds;
                FadeTextHelper.showFadingText(toastView, 1500,
                        getString(R.string.delayFormat, seconds));
                JSONObject param = new JSONObject();
                try
                {
                    param.put("ms_cpdel", seconds);
                    StatsReporter.reportEvent(MotionStickerActivity.this, "ms_cpc", param);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLevelChanged(int currentLevel, int maxLevel)
            {
                // Face tracking is turned off only when the level is 0 or below and no sticker is
                // chosen. For example, level 0 with a sticker chosen keeps it on.
                if (currentLevel <= 0 && !stickerSelected)
                {
                    cameraView.setFaceTrackEnabled(false);
                }
                else
                {
                    cameraView.setFaceTrackEnabled(true);
                }
                FadeTextHelper.showFadingText(toastView, 1500, getString(R.string.beautyLevelFormat, currentLevel));
            }

        });

        // The same rule is applied at startup, using the level the panel already holds.
        cameraView.setFaceTrackEnabled(beautyPanel.getLevel() > 0 || stickerSelected);
        animatedImageView = (ImageView) findViewById(R.id.animatedImage);
    }

    /**
     * On API 23 and above, when either camera or storage access is missing, asks for both together
     * with request code 1. Below API 23 no request is made. It always returns true, because any
     * answer only arrives later through onRequestPermissionsResult.
     */
    public final boolean checkPermissions()
    {

        boolean cameraPermission = PermissionUtil.hasCameraPermission(getApplicationContext());
        boolean storagePermission = PermissionUtil.hasStoragePermission(getApplicationContext());

        if (!(cameraPermission && storagePermission) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
        return true;
    }

    /**
     * If the preference records audio access, returns true below API 23 or when RECORD_AUDIO is
     * granted right now. Otherwise it returns false, and when a microphone exists it stores that
     * fact, so the next call takes the first branch. resumeTask calls this and ignores the result.
     */
    public final boolean checkAudioPermission()
    {
        if (PrefsManager.getInstance().hasAudioPermission())
        {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;

        }
        else
        {
            boolean hasSound = CameraUtil.hasMicrophone();
            if (hasSound)
            {
                PrefsManager.getInstance().setHasAudioPermission(hasSound);
            }
            return false;
        }
    }

    /**
     * Looks up the filter views, builds the filter panel, and routes intensity and selection
     * changes from that panel to the camera view.
     */
    public final void initFilterViews()
    {
        filterContainer = (LinearLayout) findViewById(R.id.filterContainer);
        filterListLayout = (LinearLayout) filterContainer.findViewById(R.id.filterList);

        filterView = (PEFilterContainer) filterContainer.findViewById(R.id.filterView);

        effectButton = (MsThemeImageView) findViewById(R.id.effectButton);

        effectButton.setOnClickListener(this);
        // onTouch returns true for this list and for the filter bar, so touches there are consumed
        // and do not reach the views underneath.
        filterListLayout.setOnTouchListener(this);


        findViewById(R.id.closeButton).setOnClickListener(this);

        filterView.initViews();
        filterView.hide(false);
        toastView = (TextView) findViewById(R.id.toastView);

        filterPanel = new FilterPanel(this, filterContainer, findViewById(R.id.filterBar),
                new FilterPanel.FilterChangeListener()
                {
                    @Override
                    public void onIntensityChanged(int progress)
                    {
                        // Intensity is ignored while the "original" filter is active.
                        // currentFilter must already be set here, or the key lookup fails; for
                        // example, progress 65 sets a ratio of 0.65.
                        if (!currentFilter.key.equals("original"))
                        {
                            filterStrength = progress;
                            cameraView.setFilterRatio(filterStrength * 0.01f);
                        }
                    }

                    @Override
                    public void onItemChanged(FilterParam item)
                    {
                        // applyFilter switches only when the new filter's key differs from the
                        // current one.
                        applyFilter(item);
                    }
                }, null, launchSource);
        filterBar = findViewById(R.id.filterBar);
        filterBar.setOnTouchListener(this);
    }

    /**
     * Builds the five-column sticker grid and its click handling. A click closes the panel, sets
     * face tracking and the preview thumbnail, and hands the sticker's resources to the camera
     * view.
     */
    public final void initStickerList()
    {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.stickerList);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 5));
        recyclerView.setHasFixedSize(true);
        StickerListAdapter listAdapter = new StickerListAdapter(this);
        recyclerView.setAdapter(listAdapter);
        stickerPanel = new RecyclerFadeAnimator(recyclerView);

        listAdapter.setStickerClickListener(new StickerListAdapter.StickerClickListener()
        {
            @Override
            public void onStickerClick(StickerIcon icon)

            {
                // The panel closes before the sticker is applied.
                mode = MODE_NORMAL;
                applyModeState();

                // "default" means no sticker. Face tracking then stays on only if MotionSticker
                // reports more than zero stickers, and the main preview button takes the place of
                // the sticker thumbnail.
                if (icon.getStickerId().equals("default"))
                {
                    stickerSelected = false;
                    cameraView.setFaceTrackEnabled(MotionSticker.getInstance().getStickerCount() > 0);
                    mainPreviewButton.setVisibility(View.VISIBLE);
                    previewImageView.setVisibility(View.GONE);
                }
                else
                {
                    stickerSelected = true;
                    cameraView.setFaceTrackEnabled(true);
                    previewImageView.setVisibility(View.VISIBLE);
                    mainPreviewButton.setVisibility(View.GONE);
                    icon.loadCircleIcon(previewImageView);
                }

                // Kept for the "id" field of the capture analytics event.
                stickerId = icon.getStickerId();

                cameraView.setStickerResources(icon.getResourcesInfo());

                StatsReporter.getInstance(MotionStickerActivity.this).reportEvent("ms_scc", "ms_scdsc");
            }
        });


        overlayView = findViewById(R.id.overlayView);

        hintContainer = findViewById(R.id.hintContainer);
        retakeButton = (MsThemeImageView) findViewById(R.id.retakeButton);

        MsThemeImageView watermarkImage = (MsThemeImageView) findViewById(R.id.watermarkImage);
    }

    /**
     * Finds the main controls, hides camera switching on devices without both cameras, and routes
     * clicks to onClick and touches on the overlay to onTouch.
     */
    public final void initMainViews()
    {
        indicatorLocation = new int[2];
        hintText = (TextView) findViewById(R.id.hintText);
        touchLayer = (RelativeLayout) findViewById(R.id.touchLayer);

        indicatorView = (ImageView) findViewById(R.id.indicatorView);
        indicatorIcon = (ImageView) findViewById(R.id.indicatorIcon);
        previewImageView = (ImageView) findViewById(R.id.previewImage);

        touchLayer.setOnClickListener(this);

        mainPreviewButton = (MsThemeImageView) findViewById(R.id.mainPreviewButton);
        backButton = (MsThemeImageView) findViewById(R.id.backButton);
        leftButton = (MsThemeImageView) findViewById(R.id.leftButton);
        rightButton = (MsThemeImageView) findViewById(R.id.rightButton);

        if (!CameraUtil.hasFrontAndBackCamera())
        {
            // The parent holds the button's label, so it is hidden too and no empty caption is
            // left behind.
            leftButton.setVisibility(View.GONE);
            // its word goes with it
            ((View) leftButton.getParent()).setVisibility(View.GONE);
        }

        recordButtonView = findViewById(R.id.recordButton);
        galleryButton = (MsThemeImageView) findViewById(R.id.galleryButton);

        overlayTipView = findViewById(R.id.overlayTip);
        // The overlay tip follows MotionSticker.isEnabled(); onResume checks it again, and the
        // gallery button turns it off once pressed.
        overlayTipView.setVisibility(MotionSticker.getInstance().isEnabled() ? View.VISIBLE : View.GONE);

        captureProgressBar = (CaptureProgressBar) findViewById(R.id.captureProgressBar);

        RelativeLayout modeContainer = (RelativeLayout) findViewById(R.id.modeContainer);
        swipeHelper = new SwipeHelper(modeContainer);

        switchButton = (MsThemeImageView) findViewById(R.id.switchButton);
        menuButton = (ImageView) findViewById(R.id.menuButton);
        touchOverlay = findViewById(R.id.touchOverlay);


        filterButton = (MsThemeImageView) findViewById(R.id.filterButton);
        filterButton.setOnClickListener(this);
        switchButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        recordButtonView.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        // touchOverlay is only visible in the beauty and layout modes, where a touch on it sends
        // the screen back to normal mode.
        touchOverlay.setOnTouchListener(this);
    }

    /**
     * Sets up the camera surface and the things attached to it: touch routing to the gesture
     * detector, the orientation listener, the focus indicator, and a view shown while the camera
     * switches.
     */
    public final void initCameraView()
    {
        cameraView = (CameraGLSurfaceView) findViewById(R.id.cameraView);

        fpsView = (TextView) findViewById(R.id.fpsText);
        fpsView.setVisibility(View.GONE);

        // Both fps listeners are empty, so the two fps texts stay hidden.
        cameraView.setOnFpsListener(new CameraGLSurfaceView.OnFpsListener()
        {
        });


        fpsAfView = (TextView) findViewById(R.id.faFpsText);
        fpsAfView.setVisibility(View.GONE);

        cameraView.setOnFAFpsListener(new CameraGLSurfaceView.OnFaFpsListener()
        {
        });

        // all touches on the preview go to the gesture detector
        cameraView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (gestureDetector != null)
                {
                    gestureDetector.onTouchEvent(event);
                }
                // Returning true consumes ACTION_DOWN, and without that the view would receive
                // none of the later events, so the detector could never see taps, double taps or
                // flings.
                return true;
            }
        });

        // Created here, but it only starts listening in onResume.
        orientationListener = new DeviceOrientationListener(getApplicationContext());

        focusController = new FadeTipAnimator(findViewById(R.id.focusView));


        cameraSwitchView = findViewById(R.id.cameraSwitchView);
        cameraView.setOnCameraSwitchListener(new CameraGLSurfaceView.OnCameraSwitchListener()
        {
            @Override
            public void onSwitchStart()
            {
                cameraFlipped = true;
                cameraSwitchView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSwitchEnd()
            {
                cameraFlipped = false;
                cameraSwitchView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // Read here, when the window gains focus, because layout is complete by then; in onCreate
        // the view has not been placed yet.
        indicatorView.getLocationInWindow(indicatorLocation);
    }

    /**
     * Passes each orientation reading to the face-tracking singleton. OrientationEventListener
     * reports degrees from 0 to 359, or ORIENTATION_UNKNOWN when the device lies flat.
     */
    public class DeviceOrientationListener extends OrientationEventListener
    {

        public DeviceOrientationListener(Context context)
        {
            super(context);
        }

        @Override
        public void onOrientationChanged(final int orientation)
        {
            FaceTrackManager.getInstance().setDeviceOrientation(orientation);
        }
    }

    /**
     * Builds the detector that the camera view feeds. A single tap closes an open panel or focuses
     * the camera, a double tap switches cameras, and a long horizontal fling steps through
     * filters.
     */
    public final void initGestureDetector()
    {
        GestureDetector.SimpleOnGestureListener gestureListener =
                new GestureDetector.SimpleOnGestureListener()
                {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e)
                    {
                        Logger.verbose("MotionStickerActivity", "onSingleTapConfirmed");

                        // A single tap in filter or sticker mode closes that panel. In normal mode
                        // it focuses at the tap point when the camera supports focusing. In beauty
                        // and layout modes it does nothing, since touchOverlay handles touches
                        // there.
                        if (mode == MODE_FILTER)
                        {
                            StatsReporter.getInstance(MotionStickerActivity.this).reportEvent("ms_fc", "ms_fcuap");
                            StatsReporter.getInstance(MotionStickerActivity.this).reportEvent("ms_fcoec", currentFilter != null ? currentFilter.path : "");
                            mode = MODE_NORMAL;
                            applyModeState();
                        }
                        else if (mode == MODE_STICKER)
                        {
                            StatsReporter.getInstance(MotionStickerActivity.this).reportEvent("ms_scc", "ms_scuap");
                            mode = MODE_NORMAL;
                            applyModeState();

                            // shotCount also rises when a tap closes the sticker panel, and it is
                            // saved at once.
                            ++shotCount;
                            PrefsManager.getInstance().setStickerClickCount(shotCount);
                        }
                        else if (mode == MODE_NORMAL)
                        {
                            if (cameraView.isFocusSupported())
                            {
                                focusController.showAt(e.getX(), e.getY());
                                cameraView.focusAt(e.getX(), e.getY());
                            }
                        }
                        return super.onSingleTapConfirmed(e);
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e)
                    {
                        Logger.verbose("MotionStickerActivity", "onDoubleTap");
                        // The double tap is ignored while a countdown is running, so the camera
                        // does not switch under it.
                        if (cameraView != null && !recordingPending)
                        {
                            cameraView.switchCamera();
                            StatsReporter.getInstance(MotionStickerActivity.this).reportEvent("ms_cpc", "ms_pdtp");
                        }
                        return super.onDoubleTap(e);
                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
                    {

                        // delta is positive when the finger moves left. With a density of 3 the
                        // threshold is 180 px: a swipe from x 900 to 600 gives delta 300 and
                        // selects the next effect, while 600 to 900 gives −300 and selects the
                        // previous one.
                        int delta = (int) (e1.getX() - e2.getX());
                        Logger.verbose("MotionStickerActivity", "onFling delta -- " + delta);

                        // a horizontal swipe of more than 60dp switches the filter
                        float threshold = screenDensity * 60f;
                        if (Math.abs(delta) > threshold)
                        {
                            if (delta < 0)
                            {
                                filterPanel.selectPrevEffect();
                            }
                            else
                            {
                                filterPanel.selectNextEffect();
                            }
                        }
                        return super.onFling(e1, e2, velocityX, velocityY);
                    }
                };
        gestureDetector = new GestureDetector(this, gestureListener);
    }

    /**
     * Reports one launch-source label for the codes 0 to 4 and for −1; any other code sends
     * nothing.
     */
    public final void logLaunchSource(int source)
    {
        switch (source)
        {
            case 0:
                StatsReporter.getInstance(this).reportEvent("ms_camera", "ms_ma");
                break;
            case 1:
                StatsReporter.getInstance(this).reportEvent("ms_camera", "ms_ss");
                break;

            case 2:
                StatsReporter.getInstance(this).reportEvent("ms_camera", "ms_dl");
                break;

            case 3:
                StatsReporter.getInstance(this).reportEvent("ms_camera", "ms_hi");
                break;


            case 4:
                StatsReporter.getInstance(this).reportEvent("ms_camera", "ms_rp");
                break;

            case -1:
                StatsReporter.getInstance(this).reportEvent("ms_camera", "ms_ur");
                break;
        }
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // A reused instance takes the new source; extraParams keeps the value read in onCreate.
        launchSource = intent.getIntExtra("extra_from", -1);
        logLaunchSource(launchSource);

        hideHintViews();
        if (filterPanel != null)
        {
            filterPanel.populateFilterViews();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Clears the flags set by onPause. The camera itself resumes 200 ms later through
        // resumeTask, which onPause removes, so a quick pause cannot resume the camera afterwards.
        cameraView.setmIsFinished(false);
        inputLocked = false;
        saveInProgress = false;

        cameraView.postDelayed(resumeTask, 200);

        orientationListener.enable();

        startTimeMillis = System.currentTimeMillis();

        MotionSticker.getInstance().onDestroy();
        capturing = false;

        StatsReporter.getInstance(this).reportEvent("ms_rassck", "ms_cpsh");
        StatsReporter.getInstance(this).reportActiveLevel(2);

        // The launch counter is increased on every resume, not only when the activity is first
        // created.
        showTipOnLaunch();

        // The shadow toggle is reloaded from preferences so it matches any change made while the
        // screen was paused.
        beautyEnabled = PrefsManager.getInstance().isFilterShadowOn();
        if (beautyPanelView != null)
        {
            beautyPanelView.findViewById(R.id.shadowToggle).setSelected(beautyEnabled);
        }

        // countdown ticks: arg1 carries the remaining count
        handler = new Handler(getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                if (msg.what == MSG_COUNT_DOWN)
                {
                    applyCountdownTick(msg.arg1);
                }
            }
        };


        // Restores shotCount and the countdown length saved in onPause, then refreshes and sets
        // the current filter again.
        shotCount = PrefsManager.getInstance().getStickerClickCount();

        overlayTipView.setVisibility(MotionSticker.getInstance().isEnabled() ? View.VISIBLE : View.GONE);
        currentFilter.refresh();
        cameraView.setFilter(currentFilter);
        maxCaptureCount = MotionSticker.getInstance().getStyle();

        setButtonsEnabled(true);
    }

    /**
     * Makes the visible views match mode. In beauty and layout modes touch capture is disabled and
     * touchOverlay is shown, so a tap outside the panel closes it. Filter and sticker modes leave
     * touch enablement as it was and close through a single tap or the back key.
     */
    public final void applyModeState()
    {
        if (mode == MODE_FILTER)
        {
            swipeHelper.hide();
            modePanel.hide();
            MotionSticker.getInstance().reportViewCount();
            filterPanel.showFilterPanel();
            overlayView.setVisibility(View.GONE);
            touchOverlay.setVisibility(View.GONE);
        }
        else if (mode == MODE_NORMAL)
        {
            swipeHelper.show();
            setTouchEnabled(true);
            modePanel.hide();
            filterPanel.hidePanel(true);
            stickerPanel.hide();

            beautyPanel.hide();
            if (collageShown)
            {
                overlayView.setVisibility(View.VISIBLE);
            }
            touchOverlay.setVisibility(View.GONE);
        }
        else if (mode == MODE_STICKER)
        {
            MotionSticker.getInstance().reportStickerCount();
            swipeHelper.hide();
            modePanel.hide();
            stickerPanel.show();
            overlayView.setVisibility(View.GONE);
            collageShown = false;
            touchOverlay.setVisibility(View.GONE);
        }
        else if (mode == MODE_BEAUTY)
        {

            swipeHelper.show();

            setTouchEnabled(false);
            modePanel.hide();
            filterPanel.hidePanel(true);

            beautyPanel.show();
            overlayView.setVisibility(View.GONE);
            touchOverlay.setVisibility(View.VISIBLE);
        }
        else if (mode == MODE_LAYOUT)
        {
            swipeHelper.show();

            setTouchEnabled(false);
            beautyPanel.hide();
            filterPanel.hidePanel(true);
            overlayView.setVisibility(View.GONE);


            modePanel.show();
            touchOverlay.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onPause()
    {
        super.onPause();

        // Locks clicks first, so no capture can start while the camera is pausing.
        inputLocked = true;

        // Drops any queued resume so the camera is not restarted after it has been paused.
        cameraView.removeCallbacks(resumeTask);
        cameraView.onPause();
        orientationListener.disable();

        try
        {
            JSONObject param = new JSONObject();
            param.put("bask", "ms_cpsh");
            param.put("bast", (System.currentTimeMillis() - startTimeMillis) / 1000);
            StatsReporter.reportEvent(this, "ms_basc", param);
        }
        catch (JSONException e)
        {
        }

        // Saves the shadow switch, the shot count and the countdown length, which onResume loads
        // again.
        PrefsManager.getInstance().setFilterShadowSwitch(beautyEnabled);

        PrefsManager.getInstance().setStickerClickCount(shotCount);

        MotionSticker.getInstance().setStyle(maxCaptureCount);
    }

    /**
     * Releases face tracking and the camera handler, and ends both hint animations with their
     * listeners removed so no callback touches the views afterwards. cancelTimers also clears
     * every message queued on the handler.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        FaceTrackManager.getInstance().release();


        if (fadeAnimator != null)
        {
            fadeAnimator.end();
            fadeAnimator.removeAllListeners();
            fadeAnimator.removeAllUpdateListeners();
            fadeAnimator = null;
        }
        if (fadeAnimationSet != null)
        {
            fadeAnimationSet.cancel();
            fadeAnimationSet.setAnimationListener(null);
            fadeAnimationSet = null;
        }
        cancelTimers();
        FadeTextHelper.cancelFade();

        CameraHandler.release();
    }


    @Override
    public void onBackPressed()
    {
        // An open panel is closed before the screen can be left.
        if (mode == MODE_FILTER)
        {
            mode = MODE_NORMAL;
            applyModeState();
            StatsReporter.getInstance(this).reportEvent("ms_fc", "ms_fcbp");
            StatsReporter.getInstance(this).reportEvent("ms_fcoec", currentFilter != null ? currentFilter.path : "");
        }
        else if (mode == MODE_STICKER)
        {
            mode = MODE_NORMAL;
            applyModeState();
            StatsReporter.getInstance(this).reportEvent("ms_scc", "ms_scbp");
        }
        else if (mode == MODE_BEAUTY || mode == MODE_LAYOUT)
        {
            mode = MODE_NORMAL;
            applyModeState();
        }
        else
        {
            // a running countdown is cancelled instead of leaving the screen
            if (maxCaptureCount == 0 || !recordingPending)
            {
                StatsReporter.getInstance(this).reportEvent("ms_cpc", isPressed ? "ms_cpbp" : "ms_cpup");
                MotionSticker.getInstance().onResume(this);
                finish();
            }
            else
            {
                resetCaptureState();
            }
        }
        // This runs after every branch, so hints are hidden and isPressed is restored even when
        // the activity is finishing.
        hideHintViews();
        isPressed = true;
    }


    @Override
    public void onClick(View v)
    {
        if (ClickDebouncer.isClickAllowed())
        {
            return;
        }

        // Clicks are ignored between onPause and the next resume.
        if (inputLocked)
        {
            return;
        }

        // The touch layer and the effect button both take a photo: at once when maxCaptureCount is
        // 0, otherwise through a countdown. For example, 3 queues a tick with arg1 3, which shows
        // the countdown3 icon.
        if (v == touchLayer || v.getId() == R.id.effectButton)
        {
            if (maxCaptureCount == 0)
            {
                startCaptureWithAnalytics(v.getId());
            }
            else
            {
                recordingPending = true;
                // Any queued tick is removed first, so a repeated tap starts the countdown again
                // instead of running two at once.
                handler.removeMessages(MSG_COUNT_DOWN);
                handler.obtainMessage(MSG_COUNT_DOWN, maxCaptureCount, 0).sendToTarget();
            }
        }
        else if (v == backButton)
        {
            isPressed = false;

            onBackPressed();
        }
        else if (v == leftButton)
        {
            if (!recordingPending)
            {
                // On the first camera switch the double-tap tip is shown once, unless the launch
                // tip is already on screen.
                if (!PrefsManager.getInstance().hasCameraDoubleTapTip() && !isTipVisible())
                {
                    filterTipView.setVisibility(View.VISIBLE);
                    fadeOutAfterDelay(filterTipView);
                    PrefsManager.getInstance().setCameraDoubleTapTipShown();
                }
                cameraView.switchCamera();
            }
        }
        else if (v == recordButtonView)
        {
            // The record button opens the sticker panel; each press raises and saves shotCount.
            ++shotCount;
            PrefsManager.getInstance().setStickerClickCount(shotCount);

            mode = MODE_STICKER;
            applyModeState();
            LaunchCounter.markRecorded(true);
            StatsReporter.getInstance(this).reportEvent("ms_cpc", "ms_cpsp");
        }
        else if (v == galleryButton)
        {
            // Opening the filter panel from the gallery button also hides the overlay tip for
            // good, through setEnabled(false).
            if (overlayTipView.getVisibility() == View.VISIBLE)
            {
                overlayTipView.setVisibility(View.GONE);
                MotionSticker.getInstance().setEnabled(false);
            }

            mode = MODE_FILTER;
            applyModeState();

            StatsReporter.getInstance(this).reportEvent("ms_cpc", "ms_cpfp");
        }
        else if (v == rightButton)
        {
            MotionSticker.getInstance().onCreate(this, extraParams);
        }
        else if (v == switchButton)
        {
            // Toggles the beauty panel based on whether it is currently visible.
            mode = beautyPanelView.getVisibility() == View.VISIBLE ? MODE_NORMAL : MODE_BEAUTY;
            applyModeState();
        }
        else if (v == menuButton)
        {
            // Toggles the layout panel based on whether it is currently showing.
            mode = modePanel.isShowing() ? MODE_NORMAL : MODE_LAYOUT;
            applyModeState();
            StatsReporter.getInstance(this).reportEvent("ms_cpc", "ms_cpfmp");
        }
        else if (v == filterButton)
        {
        }
        else if (v.getId() == R.id.closeButton)
        {
            mode = MODE_NORMAL;
            applyModeState();
            StatsReporter.getInstance(this).reportEvent("ms_cpc", "ms_dis");
        }
    }

    public final boolean isTipVisible()
    {
        return tipView != null && tipView.getVisibility() == View.VISIBLE;
    }

    /**
     * Shows the launch tip on the 3rd to 5th launch and counts the launch.
     */
    public final void showTipOnLaunch()
    {
        // launchCount is read before it is increased. For example, a stored 3 shows the tip and
        // stores 4, while a stored 6 hides it and stores 7; counts of 2 or less leave the tip's
        // visibility unchanged.
        launchCount = LaunchCounter.getCount();
        tipView = findViewById(R.id.tipView);
        filterTipView = findViewById(R.id.filterTipView);

        if (launchCount > 0 && launchCount > 2)
        {
            if (launchCount <= 5)
            {
                tipView.setVisibility(View.VISIBLE);
                fadeOutAfterDelay(tipView);
            }
            else
            {
                tipView.setVisibility(View.GONE);
            }
        }
        LaunchCounter.setCount(launchCount + 1);
    }

    /**
     * Fades the given view out after a delay and hides it.
     *
     * @param tipView
     */
    public final void fadeOutAfterDelay(final View tipView)
    {
        // The fade waits 5 s and then runs for 200 ms. Setting the view to GONE at the end stops
        // it from taking touches at zero alpha.
        fadeAnimator = ObjectAnimator.ofFloat(tipView, "alpha", 1.0f, 0.0f).setDuration(200);
        fadeAnimator.setStartDelay(5000);
        fadeAnimator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                tipView.setVisibility(View.GONE);
            }
        });
        fadeAnimator.start();
    }


    /**
     * Counts opens of the sticker panel from the record button and closes of it by a tap; it is
     * saved in preferences.
     */
    public int shotCount = 0;

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Touches on the filter list and bar are consumed, so they cannot fall through to the
        // preview.
        if (v == filterListLayout || v == filterBar)
        {
            Logger.debug("MotionStickerActivity", "select filter tab");
            return true;
        }
        else if (v == touchOverlay)
        {
            if (ClickDebouncer.isClickAllowed())
            {
                return false;
            }

            // A touch on the overlay closes the beauty or layout panel. Returning false lets the
            // event carry on to other listeners.
            mode = MODE_NORMAL;
            applyModeState();
        }
        else if (v == touchLayer && touchLayer.isClickable())
        {
            // Only handled while the touch layer is clickable. ACTION_DOWN dims it to half alpha,
            // and up or cancel restores full alpha.
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    touchLayer.setAlpha(0.5f);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // While tracking, a finger inside the enlarged indicator area hides the hint
                    // and the indicator and fades in indicatorIcon. Outside that area the icon is
                    // hidden, the indicator fades in, and the hint text shows unless it has been
                    // dismissed.
                    if (trackingEnabled)
                    {
                        touchStartX = (int) event.getRawX();
                        touchStartY = (int) event.getRawY();

                        if (isTouchInsideView(touchStartX, touchStartY, indicatorView,
                                indicatorLocation[0], indicatorLocation[1]))
                        {
                            hintText.setVisibility(View.GONE);
                            indicatorView.setVisibility(View.GONE);
                            if (!hintShown)
                            {
                                hintShown = true;
                                indicatorShown = false;
                                animateViewIn(indicatorIcon, 0.0f, 1.0f);
                            }
                            break;
                        }

                        indicatorIcon.setVisibility(View.GONE);
                        if (!indicatorShown)
                        {
                            indicatorShown = true;
                            hintShown = false;
                            animateViewIn(indicatorView, 0.0f, 1.0f);
                        }

                        if (!hintDismissed)
                        {
                            hintText.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (trackingEnabled)
                    {
                        touchStartX = (int) event.getRawX();
                        touchStartY = (int) event.getRawY();

                        if (isTouchInsideView(touchStartX, touchStartY, indicatorView,
                                indicatorLocation[0], indicatorLocation[1]))
                        {
                            if (captureController != null)
                            {
                                captureProgressBar.stop();
                                captureController.start();
                                // start() never returns normally
                                throw null;
                            }
                            // This branch is reached only when captureController is null.
                            if (showCaptureHint)
                            {
                                toastView.setVisibility(View.VISIBLE);
                                FadeTextHelper.showFadingText(toastView, 1500, getString(R.string.cancelHint));
                            }
                            indicatorIcon.setVisibility(View.GONE);
                            indicatorView.setVisibility(View.GONE);
                        }
                        else if (!touchInProgress)
                        {
                            resetCaptureView();
                        }

                        hideHintViews();
                    }

                    touchLayer.setAlpha(1.0f);
                    break;
            }
            // Returning false lets touchLayer's click listener still receive the tap.
            return false;
        }
        return false;
    }


    /**
     * Gates the indicator tracking in onTouch. It is false by default, and no code in this class
     * sets it.
     */
    public boolean trackingEnabled = false;

    /**
     * Checks a point against the view's rectangle widened by TOUCH_SLOP on every side. A 80 × 80
     * view at (100, 200) accepts x from −50 to 330 and y from 50 to 430.
     */
    public boolean isTouchInsideView(int touchX, int touchY, View v, int viewX, int viewY)
    {
        return touchX >= viewX - TOUCH_SLOP && touchX <= viewX + v.getWidth()
                + TOUCH_SLOP && touchY >= viewY - TOUCH_SLOP &&
                touchY <= viewY + v.getHeight() + TOUCH_SLOP;
    }

    /**
     * Posts onShareResult with no file path and the given cancelled flag. saveInProgress makes
     * later calls return early until onResume clears it.
     */
    public final void finishWithResult(final boolean cancelled)
    {
        if (saveInProgress)
        {
            return;
        }
        saveInProgress = true;


        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                MotionSticker.getInstance().onShareResult(
                        MotionStickerActivity.this,
                        cancelled,
                        null,
                        null,
                        launchSource,
                        extraParams);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Acts only when requestCode equals this activity's hashCode(). grantResults is matched to
        // permissions by index, and a RECORD_AUDIO grant is saved to preferences.
        if (requestCode == hashCode())
        {
            for (int i = 0; i < permissions.length; ++i)
            {
                if (Manifest.permission.RECORD_AUDIO.equals(permissions[i]) && grantResults[i] == PackageManager.PERMISSION_GRANTED)
                {
                    PrefsManager.getInstance().setHasAudioPermission(true);
                }
            }
        }
    }

    /**
     * Plays a combined fade and scale from the view's centre. The bounds are clamped first, so
     * (−0.2, 1.3) becomes (0, 1), and the same pair drives the scale, so the view grows from a
     * point to full size. When it ends, showCaptureHint is set.
     */
    public final void animateViewIn(View target, float fromAlpha, float toAlpha)
    {
        if (target == null)
        {
            return;
        }

        fromAlpha = Math.max(fromAlpha, 0.0f);
        toAlpha = Math.min(toAlpha, 1.0f);

        target.setVisibility(View.VISIBLE);

        // The new set replaces fadeAnimationSet, so onDestroy can only cancel the latest one.
        fadeAnimationSet = new AnimationSet(true);
        fadeAnimationSet.setDuration(HINT_ANIMATION_DURATION_SHORT);
        AlphaAnimation fadeIn = new AlphaAnimation(fromAlpha, toAlpha);
        ScaleAnimation scaleAnim = new ScaleAnimation(fromAlpha, toAlpha, fromAlpha,
                toAlpha, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        fadeAnimationSet.addAnimation(fadeIn);
        fadeAnimationSet.addAnimation(scaleAnim);
        fadeAnimationSet.start();
        target.startAnimation(fadeAnimationSet);
        fadeAnimationSet.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                showCaptureHint = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }
        });
    }

    /**
     * Tick 0 ends the countdown and captures with no source id. Ticks 1 to 10 set the matching
     * icon, while larger values keep the current icon but still animate. Each non-zero tick runs a
     * one-second animation whose end queues count − 1, so a countdown from 3 shows 3, 2, 1 and
     * then captures after about 3 s.
     */
    public final void applyCountdownTick(int count)
    {
        switch (count)
        {
            case 0:
                animatedImageView.clearAnimation();
                animatedImageView.setImageDrawable(null);
                animatedImageView.setVisibility(View.GONE);
                recordingPending = false;
                startCaptureWithAnalytics(-1);
                break;
            case 1:
                setShotIcon(R.drawable.countdown1);
                break;
            case 2:
                setShotIcon(R.drawable.countdown2);
                break;
            case 3:
                setShotIcon(R.drawable.countdown3);
                break;
            case 4:
                setShotIcon(R.drawable.countdown4);
                break;
            case 5:
                setShotIcon(R.drawable.countdown5);
                break;
            case 6:
                setShotIcon(R.drawable.countdown6);
                break;
            case 7:
                setShotIcon(R.drawable.countdown7);
                break;
            case 8:
                setShotIcon(R.drawable.countdown8);
                break;
            case 9:
                setShotIcon(R.drawable.countdown9);
                break;
            case 10:
                setShotIcon(R.drawable.countdown10);
                break;
        }

        if (count != 0)
        {
            startIconAnimation(count);
        }
    }

    /**
     * Scales whichever preview is on screen: the sticker thumbnail when a sticker is chosen,
     * otherwise the main preview button. The animated value must be a Float.
     */
    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator)
    {
        float scale = (Float) valueAnimator.getAnimatedValue();
        if (stickerSelected)
        {
            previewImageView.setScaleX(scale);
            previewImageView.setScaleY(scale);
        }
        else
        {
            mainPreviewButton.setScaleX(scale);
            mainPreviewButton.setScaleY(scale);
        }
    }

    /**
     * Loads the countdown animation and forces each child to 1000 ms, so each tick lasts one
     * second. At the start it hides the beauty panel and disables the controls, and at the end it
     * queues the tick for savedCount − 1, held in previousMode.
     */
    public final void startIconAnimation(int savedCount)
    {
        animatedImageView.setVisibility(View.VISIBLE);
        iconAnimation = (AnimationSet) AnimationUtils.loadAnimation(getApplicationContext(),
                AttrIds.countdownAnim);
        for (Animation anim : iconAnimation.getAnimations())
        {
            anim.setDuration(1000L);
        }
        final int previousMode = savedCount - 1;
        iconAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                beautyPanel.hide();
                setButtonsEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                handler.removeMessages(MSG_COUNT_DOWN);
                handler.obtainMessage(MSG_COUNT_DOWN, previousMode, 0).sendToTarget();
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }
        });
        // Any running animation is cleared first so the new tick does not overlap the previous
        // one.
        animatedImageView.clearAnimation();
        animatedImageView.startAnimation(iconAnimation);
    }

    /**
     * Enables or disables the top buttons and then touch capture together; they are turned off
     * during a countdown and back on when it ends or is reset.
     */
    public final void setButtonsEnabled(boolean enabled)
    {
        if (switchButton != null)
        {
            switchButton.setEnabled(enabled);
        }
        if (leftButton != null)
        {
            leftButton.setEnabled(enabled);
        }
        if (rightButton != null)
        {
            rightButton.setEnabled(enabled);
        }
        setTouchEnabled(enabled);
    }

    public final void setTouchEnabled(boolean enabled)
    {
        if (touchLayer != null)
        {
            touchLayer.setClickable(enabled);
            // Long clicks stay off in collage mode even when touch is enabled. modePanel must
            // already be built whenever touchLayer is set.
            touchLayer.setLongClickable(!modePanel.isCollage() && enabled);
        }
        if (recordButtonView != null)
        {
            recordButtonView.setClickable(enabled);
        }
        if (galleryButton != null)
        {
            galleryButton.setClickable(enabled);
        }
    }

    /**
     * Returns at once when no capture controller is set.
     */
    public final void resetCaptureView()
    {
        if (captureController == null)
        {
            return;
        }

        captureProgressBar.stop();
        indicatorIcon.setVisibility(View.GONE);
        indicatorView.setVisibility(View.GONE);

        captureController.start();
        // start() never returns normally
        throw null;
    }

    /**
     * Hides the hint text, the indicator icon and the indicator; each may be null before the views
     * are bound.
     */
    public final void hideHintViews()
    {
        if (hintText != null)
        {
            if (hintText.getVisibility() == View.VISIBLE)
                hintText.setVisibility(View.GONE);
        }
        if (indicatorIcon != null)
        {
            if (indicatorIcon.getVisibility() == View.VISIBLE)
                indicatorIcon.setVisibility(View.GONE);
        }
        if (indicatorView != null)
        {
            if (indicatorView.getVisibility() == View.VISIBLE)
                indicatorView.setVisibility(View.GONE);
        }
    }

    /**
     * Resumes the camera preview and unlocks input.
     */
    public Runnable resumeTask = new Runnable()
    {
        @Override
        public void run()
        {
            cameraView.onResume();
            checkAudioPermission();
            inputLocked = false;
            capturing = false;
        }
    };


    /**
     * Replaces the capture file with the first bitmap, saved as JPEG at quality 90; the second
     * bitmap is not used. The stream is closed in finally even when compress throws. On success
     * the file path is posted to onShareResult on the UI thread. Any exception from opening,
     * writing or closing clears capturing and ends the screen through finishWithResult(true).
     */
    public final void saveCapturedBitmaps(Bitmap backgroundBitmap, Bitmap compositeBitmap)
    {
        String fileName = AppPaths.captureFileName;
        final File taskFile = new File(AppPaths.getOutputDir(this), fileName);
        if (taskFile.exists())
        {
            taskFile.delete();
        }

        try
        {
            FileOutputStream taskStream = new FileOutputStream(taskFile);
            try
            {
                backgroundBitmap.compress(Bitmap.CompressFormat.JPEG, 90, taskStream);
                taskStream.flush();
            }
            finally
            {
                taskStream.close();
            }
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    MotionSticker.getInstance().onShareResult(
                            MotionStickerActivity.this,
                            true,
                            taskFile.getPath(),
                            null,
                            launchSource,
                            extraParams);
                }
            });
        }
        catch (Exception e)
        {
            capturing = false;
            finishWithResult(true);
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event)
    {
        // The volume keys act as a shutter and are consumed, so the system volume does not change.
        // The work is posted to the camera view's queue.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
        {
            if (cameraView != null)
            {
                cameraView.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Only fires when no capture and no countdown are running and
                        // getCameraState() returns false; otherwise the key press does nothing.
                        if (!capturing && !recordingPending && !cameraView.getCameraState())
                        {
                            if (tipView != null)
                            {
                                if (tipView.getVisibility() == View.VISIBLE)
                                {
                                    tipView.setVisibility(View.GONE);
                                }
                            }

                            if (maxCaptureCount == 0)
                            {
                                startCaptureWithAnalytics(-1);
                            }
                            else
                            {
                                recordingPending = true;
                                handler.removeMessages(MSG_COUNT_DOWN);
                                handler.obtainMessage(MSG_COUNT_DOWN, maxCaptureCount, 0).sendToTarget();
                            }
                        }
                    }
                });
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Cancels the heart-prompt animations and any hint timer, and restores the retake button.
     * removeCallbacksAndMessages(null) empties the handler's whole queue, including countdown
     * ticks.
     */
    public final void cancelTimers()
    {
        StickerPromptHeartView.cancelAnimations();
        retakeButton.setVisibility(View.VISIBLE);
        hintContainer.setVisibility(View.GONE);
        if (hintTask != null)
        {
            hintTask.cancel();
            hintTask = null;
        }
        if (hintTimer != null)
        {
            hintTimer.cancel();
            hintTimer = null;
        }
        if (handler != null)
        {
            handler.removeMessages(MSG_RESET_TIMER);
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Turns the Gaussian blur preference on and sets the filter again so the preview picks it up.
     */
    public void enableFilterAndRefresh()
    {
        PrefsManager.getInstance().setGaussianBlur(true);
        currentFilter.refresh();
        cameraView.setFilter(currentFilter);
    }

    public final void setShotIcon(int resId)
    {
        animatedImageView.clearAnimation();
        animatedImageView.setImageResource(resId);
    }

    /**
     * A null filter is ignored. The first filter is always applied, without a toast. After that a
     * filter is applied only when both keys are non-null and differ, and its path is then shown as
     * a toast, so picking the same key again changes nothing.
     */
    public final void applyFilter(FilterParam filter)
    {
        if (filter == null)
        {
            return;
        }

        boolean shouldUpdate = currentFilter == null;

        if (currentFilter != null
                && currentFilter.key != null && filter != null && filter.key != null
                && !currentFilter.key.equals(filter.key))
        {
            FadeTextHelper.showFadingText(toastView, 1500, filter.path);
            shouldUpdate = true;
        }

        if (shouldUpdate)
        {
            currentFilter = filter;
            cameraView.setFilter(filter);
        }
    }

    /**
     * Cancels a running countdown: it clears the icon, drops queued ticks, detaches the
     * animation's listener, reloads the countdown length from getStyle and enables the controls
     * again.
     */
    public final void resetCaptureState()
    {
        recordingPending = false;
        if (animatedImageView != null)
        {
            animatedImageView.clearAnimation();
            animatedImageView.setImageDrawable(null);
        }
        if (handler != null)
        {
            handler.removeMessages(MSG_COUNT_DOWN);
        }
        if (iconAnimation != null)
        {
            iconAnimation.cancel();
            iconAnimation.setAnimationListener(null);
        }
        maxCaptureCount = MotionSticker.getInstance().getStyle();
        setButtonsEnabled(true);
    }

    /**
     * Resizes the preview for the given collage type and moves the filter bar above the controls.
     */
    public final void applyPreviewLayout(int collageType)
    {
        int noTopMargin = 0;
        int ratioMode;
        if (collageType != 11)
        {
            if (collageType != 43)
            {
                setTopBarTheme(true);
                setBottomBarTheme(true);
                ratioMode = 0;
            }
            else
            {
                setTopBarTheme(true);
                setBottomBarTheme(false);
                ratioMode = 1;
            }
        }
        else
        {
            ratioMode = 2;
            setTopBarTheme(false);
            setBottomBarTheme(false);
        }
        PrefsManager.getInstance().setAspectMode(ratioMode);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cameraView.getLayoutParams();
        int screenHeight = ScreenUtils2.screenHeight;
        int screenWidth = ScreenUtils2.screenWidth;
        int previewHeight = (int) (getAspectRatioForMode(ratioMode) * screenWidth);
        if (ratioMode == 0)
        {
            layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        }
        else
        {
            layoutParams.height = previewHeight > screenHeight ? screenHeight : previewHeight;
        }
        int topOffset = (int) getResources().getDimension(ResIds.previewTopMargin);
        layoutParams.topMargin = ratioMode > 1 ? topOffset : noTopMargin;
        cameraView.setLayoutParams(layoutParams);
        int bottomOffset = (int) getResources().getDimension(ResIds.bottomPanelHeight);
        // The filter bar is lifted above the bottom panel and any space left under the preview.
        // With a screen height of 2340 and a preview of 1440, mode 1 adds 900 px; mode 2 also
        // subtracts the top margin.
        int barBottomMargin = ratioMode == 0
                ? bottomOffset + (int) getResources().getDimension(ResIds.fullScreenBottomOffset)
                : bottomOffset + (ratioMode == 1 ? screenHeight - layoutParams.height
                        : screenHeight - layoutParams.height - topOffset);
        RelativeLayout.LayoutParams barParams = (RelativeLayout.LayoutParams) filterBar.getLayoutParams();
        barParams.bottomMargin = barBottomMargin;
        filterBar.setLayoutParams(barParams);
    }

    public final void setBottomBarTheme(boolean light)
    {
        effectButton.setThemeMode(light);
        rightButton.setThemeMode(light);
        galleryButton.setThemeMode(light);
        mainPreviewButton.setThemeMode(light);
    }

    public final void setTopBarTheme(boolean light)
    {
        switchButton.setThemeMode(light);
        leftButton.setThemeMode(light);
        backButton.setThemeMode(light);
    }

    public FilterPanel2 getModePanel()
    {
        return modePanel;
    }

    public int getModeType()
    {
        return modePanel.getType();
    }

    /**
     * Height-to-width ratio for a ratio mode: 1 gives 4/3, 2 gives 1, and any other value gives
     * 16/9.
     */
    public final float getAspectRatioForMode(int selectedMode)
    {
        if (selectedMode != 1)
        {
            if (selectedMode != 2)
            {
                return 16.0f / 9.0f;
            }
            return 1.0f;
        }
        return 4.0f / 3.0f;
    }


    /**
     * Returns early while a capture is running or the preview is not ready. Otherwise it reports
     * the capture settings, marks capturing, and requests a picture. The "if" field is true only
     * when the effect button started the capture; the countdown and the volume keys pass −1.
     */
    public final void startCaptureWithAnalytics(final int sourceResId)
    {
        if (capturing)
        {
            return;

        }

        if (!cameraView.isPreviewReady())
        {
            return;
        }

        try
        {
            JSONObject params = new JSONObject();
            params.put("if", sourceResId == R.id.effectButton);
            params.put("fr", CameraManager.usesBackCamera);
            params.put("id", stickerId);
            params.put("bl", MotionSticker.getInstance().getStickerCount());
            params.put("blur", PrefsManager.getInstance().isBlurCornerOn());
            params.put("vig", PrefsManager.getInstance().isFilterShadowOn());
            params.put("fn", currentFilter != null ? currentFilter.path : "Original");
            params.put("rat", modePanel.getType());
            params.put("col", modePanel.getMode());
            params.put("delay", beautyPanel.getTimerMode());
            params.put("watermark", MotionSticker.getInstance().isDebug());

            StatsReporter.reportEvent(this, "ms_cc", params);
        }
        catch (JSONException e)
        {
        }

        // capturing is set before takePicture, so a second trigger arriving before the bitmaps
        // return is refused.
        capturing = true;
        touchLayer.setAlpha(1.0f);

        cameraView.takePicture(new CameraGLSurfaceView.OnCaptureListener()
        {
            public Bitmap capturedBitmap = null;
            public Bitmap sourceBitmap = null;

            @Override
            public void onPictureTaken(Bitmap bitmap)
            {
                capturedBitmap = bitmap;
                // When the layout needs blur, the Gaussian blur preference is turned on and the
                // filter refreshed, the bitmaps are handled, and the preview is then paused.
                if (modePanel.needsBlur())
                {
                    enableFilterAndRefresh();
                    handleBitmaps();
                    cameraView.onPause();
                }
                else
                {
                    handleBitmaps();
                }
            }

            @Override
            public void onOriginalTaken(Bitmap bitmap)
            {
                sourceBitmap = bitmap;
            }

            // runs once both bitmaps have arrived
            public final void handleBitmaps()
            {
                // Returns until both bitmaps are held; only onPictureTaken calls this method.
                if (capturedBitmap == null || sourceBitmap == null)
                {
                    return;
                }

                if (modePanel.isCollage())
                {
                    modePanel.addCollageFrame(capturedBitmap, sourceBitmap);
                }
                else
                {
                    saveCapturedBitmaps(capturedBitmap, sourceBitmap);
                }

                // Both bitmaps are recycled straight after being handed on, so addCollageFrame and
                // saveCapturedBitmaps must be finished with them by the time they return.
                capturedBitmap.recycle();
                sourceBitmap.recycle();
                capturedBitmap = null;
                sourceBitmap = null;
            }
        });

        // For blur layouts onFocusChange is called right after the picture request, before the
        // capture callbacks arrive.
        if (modePanel.needsBlur())
        {
            MotionSticker.getInstance().onFocusChange(this, true);
        }
    }
}
