/*
 * Runs a face-scan screen. It loads the photo passed as the intent data with Glide, crops a square
 * around the on-screen face frame and runs local 72-point detection on the crop. If that passes
 * its landmark and yaw checks, a scan animation and a cloud detection with angle limits run side
 * by side. The result screen opens once both finish, or when the timeout fires first. The flags
 * scanAnimDone, cloudReady and resultSent coordinate these callbacks, and any rejected check opens
 * a failure dialog that leads back to the photo-taking screen.
 */
package com.zalratec.funface;

import com.selfie.beautycam.camera.makeup.R;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenlavo.motu.photowonder.BaseWonderActivity;

import com.zalratec.funface.dialog.ScanFailDialog;
import com.zalratec.funface.dialog.ScanRetainDialog;
import com.zalratec.funface.idl.FFFaceModel72;
import com.zalratec.funface.idl.FFFaceModelBase;
import com.zalratec.funface.idl.FFFaceModelCloud;
import com.zalratec.funface.view.scan.FaceScanView;

import app.editor.CloudFaceDetector;
import app.editor.FaceDetectHelper;
import app.editor.FaceImageSaver;
import app.editor.DebugConfig;
import app.editor.Logger;
import app.editor.NetworkUtil;
import app.editor.ResultCallback2;
import app.editor.StatsReporter;

import org.json.JSONException;
import org.json.JSONObject;
import cn.garrilix.motu.photowonder.MainApplication;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import cn.garrilix.lib.ActivityUtil;

public class SeScanPhotoActivity extends BaseWonderActivity implements View.OnClickListener {

    /**
     * Delay in milliseconds from a passed local detection until finishWithResult is forced,
     * whether or not the scan animation or cloud detection has finished.
     */
    public static int timeoutMs = 25000;
    /**
     * Local 72-point result, set only after it passes the landmark-count and yaw checks; it is the
     * fallback model when the cloud result is missing.
     */
    private FFFaceModel72 faceModel;
    private FFFaceModelCloud cloudModel;
    private Uri inputUri;
    /**
     * Uri of the saved square crop, which is the image handed to the result screens rather than
     * inputUri.
     */
    private Uri capturedUri;
    private boolean detectDone;
    private boolean scanAnimDone;
    /**
     * Set only when the cloud detection passes its angle checks; together with scanAnimDone it
     * decides which callback calls finishWithResult.
     */
    private boolean cloudReady;
    private Runnable timeoutTask;
    private long startTimeMillis;
    /**
     * Once true, finishWithResult does nothing and late cloud callbacks return early, so the
     * result screen opens at most once per scan.
     */
    private boolean resultSent;
    private Bitmap currentBitmap;
    private ImageView photoView;
    private ImageView faceFrameView;
    private TextView retryHintView;
    private ImageView closeButton;
    private FaceScanView scanView;
    private ScanRetainDialog retainDialog;
    private ScanFailDialog failDialog;
    private TextView tipTextView;
    private Runnable hintTask;
    /**
     * Top edge of the crop within the loaded bitmap, passed to the scan view as the scan's
     * starting offset.
     */
    private int faceOffsetY;
    private ValueAnimator dotsAnimator;

    /**
     * Removes the delayed runnables from the main-thread queue so they cannot fire after a result
     * is sent or the activity is destroyed.
     */
    private void cancelPendingTasks() {
        Runnable runnable = timeoutTask;
        if (runnable != null) {
            MainApplication.removeMainCallbacks(runnable);
            timeoutTask = null;
        }
        runnable = hintTask;
        if (runnable != null) {
            MainApplication.removeMainCallbacks(runnable);
            timeoutTask = null;
        }
    }

    private void showFailureView() {
        faceFrameView.setVisibility(View.INVISIBLE);
        retryHintView.setVisibility(View.VISIBLE);
    }

    /**
     * Reports an unsuccessful scan, then shows a dialog whose confirm and cancel both relaunch the
     * photo-taking screen. While that dialog is showing, finishWithResult returns early, so a
     * pending timeout cannot replace the failure with a result.
     */
    private void showScanFailure(String errorCode) {
        reportScanFinished(false);
        failDialog = new ScanFailDialog(this, errorCode);
        failDialog.setListener(new ScanFailDialog.ScanFailListener() {
            @Override
            public void onConfirm() {
                returnToTakePhoto();
            }

            @Override
            public void onCancel(ScanFailDialog dialog) {
                returnToTakePhoto();
            }
        });
        failDialog.show();
        showFailureView();
    }

    /**
     * Derives the square from the face frame's window position. Example: frame at (100, 300) sized
     * 400×400 gives center (300, 500), halfSize 300, cropSize 600 and cropY 200. On a 720×1280
     * bitmap no shrinking is needed, and the crop is x 0, y 200, 600×600. Any exception from the
     * crop or the save is logged when logging is enabled, and null is returned.
     */
    private Uri cropFaceToUri() {
        int[] location = new int[2];
        faceFrameView.getLocationInWindow(location);
        Uri result = null;
        try {
            int[] center = new int[]{
                    location[0] + (faceFrameView.getWidth() >> 1),
                    location[1] + (faceFrameView.getHeight() >> 1)
            };
            int halfSize = Math.min(center[0], center[1]);
            int cropSize = halfSize << 1;
            int cropY = center[1] - halfSize;
            int maxBound = Math.min(currentBitmap.getWidth(), currentBitmap.getHeight());
            // Shrink the square crop until it fits inside the bitmap.
            while (cropSize > maxBound || cropY + cropSize > currentBitmap.getHeight()) {
                cropSize--;
            }
            Bitmap cropped = Bitmap.createBitmap(
                    currentBitmap,
                    center[0] - halfSize,
                    cropY,
                    cropSize,
                    cropSize
            );
            result = FaceImageSaver.saveTempBitmap(cropped);
            // The crop replaces currentBitmap, so later detection runs on the cropped image.
            currentBitmap = cropped;
            faceOffsetY = cropY;
        } catch (Exception e) {
            if (DebugConfig.loggingEnabled) {
                Logger.logError("spk", e);
            }
        }
        return result;
    }

    /**
     * Reached from the scan-complete callback, the cloud callback or the timeout, whichever comes
     * last or first. The guards stop it on an unusable activity, while the failure dialog is
     * visible, or after a result was already sent.
     */
    private void finishWithResult() {
        if (ActivityUtil.isUnusable(this)) {
            return;
        }
        if (failDialog != null && failDialog.isShowing()) {
            return;
        }
        if (resultSent) {
            return;
        }
        // Prefer the cloud result; fall back to the local 72-point model.
        FFFaceModelBase model = cloudModel;
        // The cloud model is skipped when it is null or its type is "i-err".
        if (model == null || model.getModelType().equals("i-err")) {
            if (DebugConfig.loggingEnabled) {
                Logger.info("spk", "detect by network error.");
            }
            model = faceModel;
        } else if (DebugConfig.loggingEnabled) {
            Logger.info("spk", "detect by network success.");
        }
        // For "frm_emtn_mkr" only a cloud model can continue. The local fallback just shows a
        // toast, yet the code below still marks the result sent and finishes the activity.
        if ("frm_emtn_mkr".equals(fromPage)) {
            if (model == faceModel) {
                Toast.makeText(this, R.string.cloudDetectFailed, Toast.LENGTH_SHORT).show();
            } else {
                EmotionMakerActivity.start(this, capturedUri, reportBundle, model);
            }
        } else {
            OldAgeResultActivity.launch(this, model, capturedUri);
        }
        resultSent = true;
        cancelPendingTasks();
        reportScanFinished(true);
        finish();
    }

    /**
     * Sets resultSent first so any callback still in flight ignores this activity, then replaces
     * it with a new photo-taking screen.
     */
    private void returnToTakePhoto() {
        resultSent = true;
        finish();
        SeTakePhotoActivity.launch(this, fromPage);
    }

    /**
     * Detection, the 20-second hint and the dots animation start only after the bitmap arrives and
     * the crop is saved. If the crop fails, only a failure dialog without a listener is shown.
     */
    private void loadInputPhoto() {
        RequestBuilder<Bitmap> request = Glide.with(this).asBitmap();
        request.load(inputUri);
        request.into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> target) {
                photoView.setImageBitmap(resource);
                currentBitmap = resource;
                capturedUri = cropFaceToUri();
                if (capturedUri == null) {
                    new ScanFailDialog(SeScanPhotoActivity.this, "no_img").show();
                    return;
                }
                detectFace(currentBitmap);
                scheduleHintDisplay();
                startDotsAnimation();
            }
        });
    }

    /**
     * Cycles the suffix every 1.5 s without end. Animated values 1, 2 and 3 show one to three
     * dots, and value 4 leaves the text empty.
     */
    private void startDotsAnimation() {
        final TextView dotsView = (TextView) findViewById(R.id.scanDotsText);
        dotsAnimator = ValueAnimator.ofInt(1, 4);
        dotsAnimator.setRepeatCount(ValueAnimator.INFINITE);
        dotsAnimator.setDuration(1500L);
        dotsAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                String dots = "";
                if (value == 1) {
                    dots = ".";
                } else if (value == 2) {
                    dots = "..";
                } else if (value == 3) {
                    dots = "...";
                }
                dotsView.setText(dots);
            }
        });
        dotsAnimator.start();
    }

    /**
     * If the scan is still running 20 seconds after the photo loads, this shows the tip text and
     * reports its display; cancelPendingTasks removes it once a result is sent.
     */
    private void scheduleHintDisplay() {
        hintTask = new Runnable() {
            @Override
            public void run() {
                tipTextView.setVisibility(View.VISIBLE);
                reportScanShownEvent();
            }
        };
        MainApplication.postMainDelayed(hintTask, 20000L);
    }

    private void bindViews() {
        photoView = (ImageView) findViewById(R.id.scanPhotoImage);
        faceFrameView = (ImageView) findViewById(R.id.scanFaceFrame);
        ImageView dotImage = (ImageView) findViewById(R.id.scanDotImage);
        ImageView dotImage2 = (ImageView) findViewById(R.id.scanDotImageSecond);
        retryHintView = (TextView) findViewById(R.id.scanRetryHint);
        closeButton = (ImageView) findViewById(R.id.scanCloseButton);
        closeButton.setOnClickListener(this);
        // The photo to scan comes from the launching intent's data, as set by launch.
        inputUri = getIntent().getData();
        scanView = (FaceScanView) findViewById(R.id.faceScanView);
        tipTextView = (TextView) findViewById(R.id.scanTipText);
        // Created up front so onBackPressed and onClick can check whether it is already showing.
        retainDialog = new ScanRetainDialog(this);
    }

    /**
     * Example: 12,500 ms after onCreate, integer division reports 12 seconds.
     */
    private void reportRetainShown() {
        int elapsedSeconds = (int) ((System.currentTimeMillis() - startTimeMillis) / 1000L);
        JSONObject json = new JSONObject();
        try {
            json.put("action", "show");
            json.put("srdtk", elapsedSeconds);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StatsReporter.reportEvent(MainApplication.getAppInstance(), "srdsk", json);
    }

    /**
     * On success it attaches the cloud model's JSON with the elapsed milliseconds. Without a cloud
     * model, "spu" is put as null, which org.json treats as removing the key.
     */
    private void reportScanFinished(boolean success) {
        JSONObject json = new JSONObject();
        try {
            json.put("sps", success);
            json.put("spn", NetworkUtil.getNetworkTypeName(this));
            if (success) {
                long elapsedTime = System.currentTimeMillis() - startTimeMillis;
                JSONObject cloudData = null;
                if (cloudModel != null) {
                    cloudData = cloudModel.toJson();
                    cloudData.put("time", elapsedTime);
                }
                json.put("spu", cloudData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StatsReporter.reportEvent(MainApplication.getAppInstance(), "spk", json);
    }

    private void reportClick(String button) {
        JSONObject json = new JSONObject();
        try {
            json.put("action", "click");
            json.put("spck", button);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StatsReporter.reportEvent(MainApplication.getAppInstance(), "spk", json);
    }

    private void reportScanShownEvent() {
        JSONObject json = new JSONObject();
        try {
            json.put("action", "show");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StatsReporter.reportEvent(MainApplication.getAppInstance(), "sctok", json);
    }

    /**
     * Any detection error goes straight to the failure dialog with the error's message. A null
     * result or fewer than 72 landmarks gives code "scot" when a usable network exists and
     * "no_net" otherwise.
     */
    private void detectFace(final Bitmap bitmap) {
        FaceDetectHelper.detectFaces(this, bitmap, new ResultCallback2<FFFaceModel72>() {
            @Override
            public void onError(Throwable error) {
                showScanFailure(error.getMessage());
            }

            @Override
            public void onResult(FFFaceModel72 result) {
                detectDone = true;
                if (result == null || result.getLandmarkCount() < 72) {
                    if (NetworkUtil.hasUsableNetwork(MainApplication.getAppInstance())) {
                        showScanFailure("scot");
                    } else {
                        showScanFailure("no_net");
                    }
                    return;
                }
                // Only a relative yaw from 0.6 to 1.4 inclusive passes; for example 1.5 fails with
                // the same network-dependent code.
                if (result.getRelativeYaw() < 0.6f || result.getRelativeYaw() > 1.4f) {
                    if (NetworkUtil.hasUsableNetwork(MainApplication.getAppInstance())) {
                        showScanFailure("scot");
                    } else {
                        showScanFailure("no_net");
                    }
                    return;
                }
                faceModel = result;
                // The scan runs from faceOffsetY to the distance between the scan view's top and
                // the frame's top, bounded horizontally by the frame.
                int scanBottom = scanView.getTop() - faceFrameView.getTop();
                scanView.setScanBounds(faceFrameView.getLeft(), faceFrameView.getRight());
                scanView.startScan(faceOffsetY, scanBottom, faceModel.getLandmarks(), new FaceScanView.ScanCallback() {
                    @Override
                    public void onScanComplete() {
                        scanAnimDone = true;
                        if (cloudReady) {
                            finishWithResult();
                        }
                    }
                });
                // The timeout and the cloud request start only here, after the local checks pass,
                // so a photo rejected locally never reaches the cloud.
                scheduleTimeoutTask();
                detectCloudFaceAngles(bitmap);
            }
        });
    }

    /**
     * Accepts yaw from −18 to 18, pitch from −5 to 25 and roll from −10 to 10 degrees. Example:
     * pitch 30 fails with its value in the message. A null result or missing angles skips the
     * checks, and finishWithResult then falls back to the local model.
     */
    private void detectCloudFaceAngles(Bitmap bitmap) {
        CloudFaceDetector.detectFace(bitmap, new CloudFaceDetector.DetectCallback() {
            @Override
            public void onDetected(FFFaceModelCloud result) {
                // Ignores answers arriving after a result was sent or after the activity became
                // unusable.
                if (resultSent || ActivityUtil.isUnusable(SeScanPhotoActivity.this)) {
                    return;
                }
                if (result != null && result.getAngles() != null) {
                    double[] angles = result.getAngles();
                    if (angles != null) {
                        double yaw = angles[0];
                        double pitch = angles[1];
                        double roll = angles[2];
                        if (yaw > 18.0 || yaw < -18.0) {
                            showScanFailure("Improper face angle raw" + yaw);
                            return;
                        }
                        if (pitch > 25.0 || pitch < -5.0) {
                            showScanFailure("Improper face angle pitch" + pitch);
                            return;
                        }
                        if (roll > 10.0 || roll < -10.0) {
                            showScanFailure("Improper face angle roll" + roll);
                            return;
                        }
                    }
                }
                // The result is stored before finishing; if the animation is still running, its
                // completion callback calls finishWithResult instead.
                cloudReady = true;
                cloudModel = result;
                if (scanAnimDone) {
                    finishWithResult();
                }
            }
        });
    }

    private void scheduleTimeoutTask() {
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                finishWithResult();
            }
        };
        MainApplication.postMainDelayed(timeoutTask, timeoutMs);
    }

    /**
     * The extras bundle is added only when non-null, under "ext_rpt_bndl", and the source page
     * name goes under "from_page".
     */
    public static void launch(Activity activity, Uri sourceUri, String fromPageName, Bundle extras) {
        Intent intent = new Intent(activity, SeScanPhotoActivity.class);
        intent.setData(sourceUri);
        intent.putExtra("from_page", fromPageName);
        if (extras != null) {
            intent.putExtra("ext_rpt_bndl", extras);
        }
        activity.startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result for request code 1001 is treated as a scan failure.
        if (requestCode == 1001 && resultCode == RESULT_CANCELED) {
            showScanFailure("scan face info is null");
        }
    }

    /**
     * The first back press shows the retain dialog instead of leaving. A press while that dialog
     * is showing reports the click and returns to the photo-taking screen.
     */
    @Override
    public void onBackPressed() {
        if (retainDialog != null && !retainDialog.isShowing()) {
            retainDialog.show();
            reportRetainShown();
        } else {
            super.onBackPressed();
            reportClick("spch");
            returnToTakePhoto();
        }
    }

    /**
     * Only the close button is handled. It always reports the click but only opens the retain
     * dialog when it is not already showing.
     */
    @Override
    public void onClick(View view) {
        if (view == closeButton) {
            reportClick("spcb");
            if (retainDialog != null && !retainDialog.isShowing()) {
                retainDialog.show();
                reportRetainShown();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityScanPhoto);
        startTimeMillis = System.currentTimeMillis();
        bindViews();
        loadInputPhoto();
    }

    /**
     * Dismisses the retain dialog so it does not outlive the activity's window, and ends the
     * endlessly repeating dots animator.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelPendingTasks();
        if (retainDialog != null && retainDialog.isShowing()) {
            retainDialog.dismiss();
        }
        if (dotsAnimator != null && dotsAnimator.isRunning()) {
            dotsAnimator.end();
        }
    }

    @Override
    public String getPageName() {
        return "spk";
    }

    @Override
    public void onResume() {
        super.onResume();
        reportPageExit();
    }
}
