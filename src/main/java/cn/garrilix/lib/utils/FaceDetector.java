/*
 * Finds the widest face in a bitmap with FaceSDK, aligns 72 landmarks on it, builds a per-pixel
 * parsing map, and passes both to makeup.Init to prepare makeup effects. The static
 * startFaceDetect(Bitmap) holds the detection pipeline, and faceDetectWithEyes is a variant seeded
 * from two eye points. startFaceDetectWithBitmap and startFaceDetectWithEyes wrap them with one
 * SDK re-init and retry after a throw. Instances cache a result per ScreenControl: isFaceDetected
 * runs detection only while mShouldDetectFace is true, and any run that does not throw clears that
 * flag until setShouldDetectFace(true) is called again. getLandmarks runs only detection and
 * alignment and returns the raw points.
 */
package cn.garrilix.lib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import cn.garrilix.lib.FaceSDKUtils;
import cn.garrilix.lib.makeup;
import cn.garrilix.motu.photowonder.MainApplication;

import com.baidu.idl.facesdk.FaceInfo;
import com.baidu.idl.facesdk.FaceSDK;

import app.editor.LandmarkTable;
import app.editor.ScreenControl;
import app.editor.Vec2;

public class FaceDetector {
    // 人脸解析结果的类别值
    private static final int PARSINGDATA3_SKIN = 1;
    /**
     * The merge loops compare each pixel's label from the CLASS_NUM_3 parsing output against these
     * values.
     */
    private static final int PARSINGDATA3_HAIR = 2;
    /**
     * The merge loops treat this value in the CLASS_NUM_7 output as unlabelled, so they may
     * overwrite it.
     */
    private static final int PARSINGDATA_BACKGROUND = 0;// 背景;
    /**
     * These labels are written into the 7-class map where the 3-class pass says hair or skin but
     * the 7-class pass left background; for example, 3-class 2 with 7-class 0 becomes 10.
     */
    private static final int PARSINGDATA_HAIR_NO_ORGANS = 10;// 去除五官后的头发
    private static final int PARSINGDATA_SKIN_NO_ORGANS = 9;// 去除五官后的皮肤
    private static final String TAG = FaceDetector.class.getSimpleName();

    /**
     * Holds the result of the last detection run; isFaceDetected returns it without re-running
     * while mShouldDetectFace is false.
     */
    private boolean mIsFaceDetected = false;
    // 作为请求图片的标志
    private boolean mShouldDetectFace = true;
    /**
     * Supplies the bitmap to detect on and the host Context used to re-initialize the SDK.
     */
    private ScreenControl mScreenControl;
    // FaceSdk的初始化是否正常 true-未异常 false-异常
    private boolean mIsFaceSdkInitialized = true;
    /**
     * Point arrays hold twice this count (144 ints), and the count itself is passed to run_parsing
     * and makeup.Init.
     */
    public static final int LANDMARK_COUNT = 72;

    /**
     * Starts with mShouldDetectFace true so the first isFaceDetected call runs detection.
     */
    public FaceDetector(ScreenControl screenControl) {
        mScreenControl = screenControl;
        setShouldDetectFace(true);
    }

    /**
     * Returns true only when startFaceDetectWithBitmap finds a face and makeup.InitVariousMakeup
     * accepts LandmarkTable.landmarkCoords.
     */
    public static boolean detectFaceForGhostMakeups(Bitmap bmp) {
        if (bmp == null)
            return false;
        boolean hasFace = false;
        // Out-of-memory, class-loading and ordinary exceptions are printed here and leave hasFace
        // false instead of propagating.
        try {
            boolean faceFound = startFaceDetectWithBitmap(bmp);
            if (faceFound) {
                hasFace = makeup.InitVariousMakeup(LandmarkTable.landmarkCoords);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (ExceptionInInitializerError e) {
            e.printStackTrace();
        }
        return hasFace;
    }

    /**
     * Seeds the pipeline from two eye points instead of run_detect and has no score check, so it
     * reaches makeup.Init whenever the SDK calls return.
     */
    private static boolean faceDetectWithEyes(Bitmap mFaceDetBitmap,
                                              float[] leftEyePoint, float[] rightEyePoint) {
        float center[] = new float[2];
        float angle[] = new float[1];
        float eyes[] = new float[8];
        int[] cdnnPt_orderOrig = new int[2 * LANDMARK_COUNT];
        int[] cdnnPt = new int[2 * LANDMARK_COUNT];
        // 由双眼位置估计人脸中心、角度和关键点
        makeup.estimateLandmarkByEyes(leftEyePoint, rightEyePoint, center,
                angle, eyes, cdnnPt_orderOrig);
        // Uses the rectangle layout run_align takes elsewhere: center x, center y, width, angle.
        // Here the width is the distance between the first two estimated eye points; for example,
        // (100,200) and (160,200) give 60.
        int[] faceRect_estimate = new int[4];
        faceRect_estimate[0] = (int) center[0];
        faceRect_estimate[1] = (int) center[1];
        faceRect_estimate[2] = (int) Vec2.distance(new Vec2(eyes[0], eyes[1]),
                new Vec2(eyes[2], eyes[3]));
        faceRect_estimate[3] = (int) angle[0];

        int width = mFaceDetBitmap.getWidth();
        int height = mFaceDetBitmap.getHeight();
        // Holds one ARGB int per pixel in row-major order with stride equal to width.
        int[] buffer = new int[width * height];
        mFaceDetBitmap.getPixels(buffer, 0, width, 0, 0, width, height);
        float[] cdnnRe_score = new float[1];
        cdnnRe_score[0] = 0;
        int pp[] = new int[1];
        FaceSDK.run_align(buffer, height, width, FaceSDK.ImgType.ARGB,
                FaceSDK.AlignMethodType.CDNN, faceRect_estimate, cdnnPt, pp, cdnnRe_score);

        FaceSDK.run_fineAlign(buffer, height, width, FaceSDK.ImgType.ARGB, cdnnPt, pp);

        byte[] outParsingImage = new byte[width * height];
        byte[] outParsingImage_3class = new byte[width * height];
        // Runs two parsing passes over the same pixels, a 3-class map and a 7-class map, each one
        // byte per pixel in the same order as buffer.
        FaceSDK.run_parsing(buffer, height, width, FaceSDK.ImgType.ARGB,
                FaceSDK.ParsMethodType.CLASS_NUM_3, cdnnPt_orderOrig, LANDMARK_COUNT,
                outParsingImage_3class);
        FaceSDK.run_parsing(buffer, height, width, FaceSDK.ImgType.ARGB,
                FaceSDK.ParsMethodType.CLASS_NUM_7, cdnnPt_orderOrig, LANDMARK_COUNT,
                outParsingImage);
        // Keeps the 7-class labels and fills only its background pixels: 3-class skin becomes the
        // no-organ skin label, and 3-class hair becomes the no-organ hair label.
        for (int i = 0; i < outParsingImage.length; i++) {
            if (outParsingImage_3class[i] == PARSINGDATA3_SKIN
                    && outParsingImage[i] == PARSINGDATA_BACKGROUND)
                outParsingImage[i] = PARSINGDATA_SKIN_NO_ORGANS;
            if (outParsingImage_3class[i] == PARSINGDATA3_HAIR
                    && outParsingImage[i] == PARSINGDATA_BACKGROUND)
                outParsingImage[i] = PARSINGDATA_HAIR_NO_ORGANS;
        }

        // Returns makeup.Init's result directly as the detection result.
        return makeup.Init(outParsingImage, cdnnPt_orderOrig,
                LANDMARK_COUNT, width, height);
    }

    /**
     * Detects faces, aligns landmarks on the widest, and returns the 144-int point array, or null
     * when run_detect finds nothing. There is no score threshold and no parsing, and buffer must
     * hold width*height ARGB pixels.
     */
    public static int[] getLandmarks(int[] buffer, int width, int height) {
        int[] landmarks = null;
        int[] cdnnPt = new int[2 * LANDMARK_COUNT];
        int[] pp = new int[1];
        float[] cdnnRe_score = new float[1];

        FaceInfo[] faceInfo = FaceSDK.run_detect(buffer, height, width,
                FaceSDK.ImgType.ARGB, FaceSDK.DetectMethodType.BOOST,
                64);
        cdnnRe_score[0] = 0;
        if (faceInfo != null && faceInfo.length > 0) {
            int index = 0;
            int v_temp = 0;
            // The strict > keeps the first of equal widths, so widths 80, 120, 120 select index 1;
            // if no width exceeds 0, index stays 0.
            for (int j = 0; j < faceInfo.length; j++) {
                if (faceInfo[j].mWidth > v_temp) {
                    v_temp = faceInfo[j].mWidth;
                    index = j;
                }
            }
            int[] faceRect = new int[4];
            faceRect[0] = faceInfo[index].mCenter_x;
            faceRect[1] = faceInfo[index].mCenter_y;
            faceRect[2] = faceInfo[index].mWidth;
            faceRect[3] = faceInfo[index].mAngle;
            FaceSDK.run_align(buffer, height, width, FaceSDK.ImgType.ARGB,
                    FaceSDK.AlignMethodType.CDNN, faceRect, cdnnPt, pp, cdnnRe_score);
            FaceSDK.run_fineAlign(buffer, height, width, FaceSDK.ImgType.ARGB,
                    cdnnPt, pp);
            landmarks = cdnnPt;
        }
        return landmarks;
    }

    /**
     * Updates the cached state from the ScreenControl's current bitmap; a null bitmap sets the
     * result false and leaves mShouldDetectFace unchanged.
     */
    private void startFaceDetect() {
        Bitmap faceDetBmp = mScreenControl.getFaceDetectBitmap();
        if (faceDetBmp == null) {
            mIsFaceDetected = false;
            return;
        }
        try {
            mIsFaceDetected = startFaceDetect(faceDetBmp);
        } catch (Throwable t) {
            t.printStackTrace();
            mIsFaceDetected = false;
            setShouldDetectFace(true);
            mIsFaceSdkInitialized = false;
            return;
        }
        // Reached after any run that did not throw, even with no face found, so the cached result
        // is reused until a refresh is requested.
        setShouldDetectFace(false);
        mIsFaceSdkInitialized = true;
    }

    /**
     * 用于检测脸
     * 完全静态方法，可以在任何地放调用（有bitmap）
     */
    public static boolean startFaceDetectWithBitmap(Bitmap mFaceDetBitmap) {
        // On a throw, re-initializes the SDK with the application context and retries once after
        // sleeping one second on the calling thread; a non-zero init result or a second throw
        // returns false.
        if (mFaceDetBitmap == null) {
            return false;
        }
        boolean isFaceDetected = false;
        try {
            isFaceDetected = startFaceDetect(mFaceDetBitmap);
        } catch (Throwable t) {
            t.printStackTrace();
            Context applicationContext = MainApplication.getAppInstance()
                    .getApplicationContext();
            int initFaceSdkWithCallback = FaceSDKUtils.initFaceSdkWithCallback(applicationContext,
                    null);
            if (initFaceSdkWithCallback != 0) {
                return isFaceDetected;
            }
            try {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                isFaceDetected = startFaceDetect(mFaceDetBitmap);
                return isFaceDetected;
            } catch (Throwable t2) {
                t2.printStackTrace();
                return isFaceDetected;
            }
        }
        return isFaceDetected;
    }

    /**
     * Works like startFaceDetectWithBitmap, with the same single re-init-and-retry, but runs
     * faceDetectWithEyes.
     */
    public static boolean startFaceDetectWithEyes(Bitmap mFaceDetBitmap, float[] leftEyePoint, float[] rightEyePoint) {
        if (mFaceDetBitmap == null) {
            return false;
        }
        boolean isFaceDetected = false;
        try {
            isFaceDetected = faceDetectWithEyes(mFaceDetBitmap, leftEyePoint, rightEyePoint);
        } catch (Throwable t) {
            t.printStackTrace();
            Context applicationContext = MainApplication.getAppInstance()
                    .getApplicationContext();
            int initFaceSdkWithCallback = FaceSDKUtils.initFaceSdkWithCallback(applicationContext,
                    null);
            if (initFaceSdkWithCallback != 0) {
                return isFaceDetected;
            }
            try {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                isFaceDetected = faceDetectWithEyes(mFaceDetBitmap, leftEyePoint, rightEyePoint);
                return isFaceDetected;
            } catch (Throwable t2) {
                t2.printStackTrace();
                return isFaceDetected;
            }
        }
        return isFaceDetected;
    }

    /**
     * If a refresh is pending and that run threw, re-inits the SDK with the host Context. When
     * init returns 0, it blocks the calling thread one second and detects once more; a non-zero
     * init result makes the answer false.
     */
    public boolean isFaceDetected() {
        if (shouldDetectFace()) {
            startFaceDetect();
            // if sdk init abnormal 重启一次
            if (!mIsFaceSdkInitialized) {
                if (FaceSDKUtils.initFaceSdkWithCallback(
                        mScreenControl.getHost().getContext(), null) == 0) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // This second run sets the flags again, but no further retry follows it.
                    startFaceDetect();
                } else {
                    mIsFaceDetected = false;
                }
            }
        }
        return mIsFaceDetected;
    }

    public void setShouldDetectFace(boolean isRefresh) {
        mShouldDetectFace = isRefresh;
    }

    public boolean shouldDetectFace() {
        return mShouldDetectFace;
    }

    /**
     * Copies pixels, detects faces, aligns on the widest, rejects scores below 0.9, then builds
     * the merged parsing map and returns makeup.Init's result. Errors propagate to the wrapping
     * callers.
     */
    private static boolean startFaceDetect(Bitmap mFaceDetBitmap) throws Throwable {
        if (mFaceDetBitmap == null)
            return false;
        // cdnn需要参数
        int[] cdnnPt = new int[2 * LANDMARK_COUNT];
        int pp[] = new int[1];
        float[] cdnnRe_score = new float[1];
        // 检测需要的参数
        int width = mFaceDetBitmap.getWidth();
        int height = mFaceDetBitmap.getHeight();
        // On API 19+ an ARGB_8888 copy is read and the caller's bitmap is left untouched. Below
        // that, the bitmap goes on in its own config.
        if (mFaceDetBitmap.getConfig() != Bitmap.Config.ARGB_8888
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mFaceDetBitmap = mFaceDetBitmap.copy(Bitmap.Config.ARGB_8888, false);
        }
        // A 1000x1000 bitmap needs 1,000,000 ints here (about 4 MB), plus two 1 MB byte maps for
        // parsing.
        int[] buffer = new int[width * height];
        mFaceDetBitmap.getPixels(buffer, 0, width, 0, 0, width, height);

        FaceInfo[] faceInfo = FaceSDK.run_detect(buffer, height, width,
                FaceSDK.ImgType.ARGB, FaceSDK.DetectMethodType.BOOST,
                64);
        // Reset before alignment so that, when no face is found, the score stays 0 and the check
        // below returns false.
        cdnnRe_score[0] = 0;
        if (faceInfo != null && faceInfo.length > 0) {
            int index = 0;
            int v_temp = 0;
            for (int j = 0; j < faceInfo.length; j++) {
                if (faceInfo[j].mWidth > v_temp) {
                    v_temp = faceInfo[j].mWidth;
                    index = j;
                }
            }
            int[] faceRect = new int[4];
            faceRect[0] = faceInfo[index].mCenter_x;
            faceRect[1] = faceInfo[index].mCenter_y;
            faceRect[2] = faceInfo[index].mWidth;
            faceRect[3] = faceInfo[index].mAngle;
            FaceSDK.run_align(buffer, height, width, FaceSDK.ImgType.ARGB,
                    FaceSDK.AlignMethodType.CDNN, faceRect, cdnnPt, pp, cdnnRe_score);
        }
        // 判断skin_score值
        if (cdnnRe_score[0] < 0.9F) {
            return false;
        }
        boolean init;

        FaceSDK.run_fineAlign(buffer, height, width, FaceSDK.ImgType.ARGB,
                cdnnPt, pp);
        byte[] outParsingImage = new byte[width * height];
        byte[] outParsingImage_3class = new byte[width * height];
        FaceSDK.run_parsing(buffer, height, width, FaceSDK.ImgType.ARGB,
                FaceSDK.ParsMethodType.CLASS_NUM_3, cdnnPt, LANDMARK_COUNT,
                outParsingImage_3class);
        FaceSDK.run_parsing(buffer, height, width, FaceSDK.ImgType.ARGB,
                FaceSDK.ParsMethodType.CLASS_NUM_7, cdnnPt, LANDMARK_COUNT,
                outParsingImage);
        for (int i = 0; i < outParsingImage.length; i++) {
            if (outParsingImage_3class[i] == PARSINGDATA3_SKIN
                    && outParsingImage[i] == PARSINGDATA_BACKGROUND)
                outParsingImage[i] = PARSINGDATA_SKIN_NO_ORGANS;
            if (outParsingImage_3class[i] == PARSINGDATA3_HAIR
                    && outParsingImage[i] == PARSINGDATA_BACKGROUND)
                outParsingImage[i] = PARSINGDATA_HAIR_NO_ORGANS;
        }
        // The merged map and the run_align points go to makeup.Init.
        init = makeup.Init(
                outParsingImage,
                cdnnPt,
                LANDMARK_COUNT, width, height);
        return init;
    }
}
