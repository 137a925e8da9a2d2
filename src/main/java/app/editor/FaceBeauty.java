/*
 * Prepares a face makeup engine from a photo: pixels go through face detection, landmark alignment
 * and two parsing passes, and the merged parsing map plus landmarks initialise makeup. An instance
 * pulls the beauty bitmap from its editor's host and caches the outcome in a static AtomicBoolean,
 * so later calls on any instance reuse it until reset clears it. The static helpers offer
 * detection-based and eye-based setup; the Safe variants catch any Throwable, initialise the face
 * SDK again, wait one second and retry once.
 */
package app.editor;

import android.graphics.Bitmap;
import android.os.Build;

import cn.garrilix.lib.makeup;

import com.baidu.idl.facesdk.FaceInfo;
import com.baidu.idl.facesdk.FaceSDK;

import java.util.concurrent.atomic.AtomicBoolean;

public class FaceBeauty {

    public ImageEditor owner;
    public boolean beautyReady = false;
    /**
     * needUpdate gates the work in ensureBeauty; initDone goes false only when updateBeauty
     * throws, which makes ensureBeauty initialise the SDK and retry.
     */
    public boolean needUpdate = true;
    public boolean initDone = true;

    /**
     * Null until a first updateBeauty finishes without throwing; it then holds that result, true
     * or false, for all instances.
     */
    public static AtomicBoolean sharedReady;


    public FaceBeauty(ImageEditor edit) {
        this.owner = edit;
        setNeedUpdate(true);
    }

    /**
     * With no pending update the last flag is returned as is. Otherwise updateBeauty runs, and if
     * it threw, the face SDK is initialised with the host activity; on result 0 one retry follows
     * after a one-second sleep on the calling thread, any other result forces false.
     */
    public boolean ensureBeauty() {
        if (isNeedUpdate()) {
            updateBeauty();
            if (!initDone) {
                int resultCode = FaceSdkInitializer.initFaceSdk(owner.getHost().getActivity(), null);
                if (resultCode == 0) {
                    try {
                        // An interrupt is only printed; the retry still runs.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    updateBeauty();
                } else {
                    beautyReady = false;
                }
            }
        }
        return beautyReady;
    }

    /**
     * Clearing the shared flag makes the next updateBeauty on any instance run detection again.
     */
    public void reset() {
        beautyReady = false;
        needUpdate = true;
        initDone = true;
        sharedReady = null;
    }

    /**
     * 设置是否需要更新
     */
    public void setNeedUpdate(boolean nu) {
        needUpdate = nu;
    }

    /**
     * 是否需要更新
     */
    public boolean isNeedUpdate() {
        return needUpdate;
    }

    /**
     * 更新美颜信息
     */
    public final void updateBeauty() {
        // A null bitmap gives false but leaves needUpdate and initDone untouched, so the next
        // ensureBeauty tries again.
        Bitmap beautyBitmap = owner.getHost().getBitmapController().getBeautyBitmap();
        if (beautyBitmap != null) {
            try {
                // Only the first call across instances runs detection; later ones copy its stored
                // result, even a false one.
                if (sharedReady == null) {
                    beautyReady = detectAndInit(beautyBitmap);
                    sharedReady = new AtomicBoolean(beautyReady);
                } else {
                    beautyReady = sharedReady.get();
                }

            } catch (Throwable e) {
                // needUpdate stays true and initDone false, which is what ensureBeauty reads to
                // retry.
                e.printStackTrace();
                beautyReady = false;
                setNeedUpdate(true);
                initDone = false;
                return;
            }

            setNeedUpdate(false);
            initDone = true;
        } else {
            beautyReady = false;
        }
    }

    /**
     * The second step with LandmarkTable.landmarkCoords runs only after detection succeeded. The
     * four caught types leave the result false; other Error types propagate.
     */
    public static boolean initVariousMakeup(Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }

        boolean beautyReady = false;
        try {
            beautyReady = detectAndInitSafe(bitmap);
            if (beautyReady) {
                beautyReady = makeup.InitVariousMakeup(LandmarkTable.landmarkCoords);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (NoClassDefFoundError ex) {
            ex.printStackTrace();
        } catch (ExceptionInInitializerError ee) {
            ee.printStackTrace();
        }
        return beautyReady;
    }

    /**
     * Skips detection: makeup estimates a face center, angle, key points and landmarks from the
     * eye coordinates, and these seed the alignment rectangle.
     */
    public static boolean initFromEyes(Bitmap bitmap, float[] eyesX, float[] eyesY) {
        float[] faceCenter = new float[2];
        float[] faceAngle = new float[1];
        float[] keyPoints = new float[8];
        int[] landmarks = new int[144];
        int swidth = bitmap.getWidth();
        int sheight = bitmap.getHeight();
        int[] pixels = new int[swidth * sheight];
        int[] facerect = new int[4];
        bitmap.getPixels(pixels, 0, swidth, 0, 0, swidth, sheight);
        float[] scores = new float[1];
        int[] landmarkssize = new int[1];

        makeup.estimateLandmarkByEyes(eyesX, eyesY, faceCenter, faceAngle, keyPoints, landmarks);
        // Same layout detection fills elsewhere: center x, center y, width, angle. Width here is
        // the distance between the first two key points, so (10,0) and (40,40) give 50.
        facerect[0] = (int) (faceCenter[0]);
        facerect[1] = (int) (faceCenter[1]);
        facerect[2] = (int) (FloatPoint.distance(new FloatPoint(keyPoints[0], keyPoints[1]), new FloatPoint(keyPoints[2], keyPoints[3])));
        facerect[3] = (int) (faceAngle[0]);

        int[] tmpLandmarks = new int[144];
        FaceSDK.run_align(pixels,sheight,swidth, FaceSDK.ImgType.ARGB,FaceSDK.AlignMethodType.CDNN,facerect,tmpLandmarks, landmarkssize,scores);
        FaceSDK.run_fineAlign(pixels,sheight,swidth, FaceSDK.ImgType.ARGB, tmpLandmarks, landmarkssize);
        // The estimate stands when alignment found nothing.
        if (scores[0] > 0) {
            System.arraycopy(tmpLandmarks, 0, landmarks, 0, landmarks.length);
        }

        byte[] parsing = new byte[sheight * swidth];
        byte[] parsing2 = new byte[sheight * swidth];
        FaceSDK.run_parsing(pixels, sheight, swidth, FaceSDK.ImgType.ARGB,
                FaceSDK.ParsMethodType.CLASS_NUM_3, landmarks, 72, parsing2);
        FaceSDK.run_parsing(pixels, sheight, swidth, FaceSDK.ImgType.ARGB,
                FaceSDK.ParsMethodType.CLASS_NUM_7, landmarks, 72, parsing);
        // 用三分类结果补全七分类中未标注的像素
        for (int i = 0; i < sheight * swidth; i++) {
            // Only pixels left at 0 by the seven-class pass change: three-class label 1 becomes 9,
            // label 2 becomes 10, any other label leaves 0.
            if (parsing2[i] == 1 && parsing[i] == 0)
                parsing[i] = 9;
            if (parsing2[i] == 2 && parsing[i] == 0)
                parsing[i] = 10;
        }

        return makeup.Init(parsing, landmarks, 72, swidth, sheight);
    }

    /**
     * Detection and alignment only: returns 144 ints for the widest face, or null when no face is
     * found; no score check and no parsing.
     */
    public static int[] detectLandmarks(int[] pixels, int width, int height) {
        int[] facerect = new int[4];
        float[] scores = new float[1];
        FaceInfo[] face_info = FaceSDK.run_detect(pixels, height, width, FaceSDK.ImgType.ARGB,
                FaceSDK.DetectMethodType.BOOST, 64);
        scores[0] = (float) 0;

        int[] resultLandmarks = null;
        if ((face_info != null) && (face_info.length > 0)) {
            resultLandmarks = new int[72 * 2];
            int[] landmarkssize = new int[1];

            int face_id = 0;
            int max_face = 0;
            // Strict comparison keeps the earlier face on ties, and the first face when every
            // width is 0.
            for (int i = 0; i < face_info.length; i++) {
                if (face_info[i].mWidth > max_face) {
                    max_face = face_info[i].mWidth;
                    face_id = i;
                }
            }
            facerect[0] = face_info[face_id].mCenter_x;
            facerect[1] = face_info[face_id].mCenter_y;
            facerect[2] = face_info[face_id].mWidth;
            facerect[3] = face_info[face_id].mAngle;


            FaceSDK.run_align(pixels, height, width, FaceSDK.ImgType.ARGB,
                    FaceSDK.AlignMethodType.CDNN, facerect, resultLandmarks, landmarkssize, scores);
            FaceSDK.run_fineAlign(pixels, height, width, FaceSDK.ImgType.ARGB,
                    resultLandmarks, landmarkssize);
        }
        return resultLandmarks;
    }

    /**
     * Returns false for a null bitmap, no face, or an alignment score below 0.9; exceptions from
     * the SDK or makeup calls propagate to the caller.
     */
    public static boolean detectAndInit(Bitmap bitmap) throws Throwable {
        if (bitmap == null) {
            return false;
        }
        boolean isInitialized = false;

        float scores[] = new float[1];
        int landmarksSize[] = new int[1];
        int facerect[] = new int[4];
        int[] resultLandmarks = new int[144];
        int swidth = bitmap.getWidth();
        int sheight = bitmap.getHeight();
        // On API 19+ an ARGB_8888 copy is read; the caller's bitmap is left untouched. getPixels
        // yields packed ARGB ints in either case.
        if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
            }
        }
        int[] pixels = new int[swidth * sheight];
        bitmap.getPixels(pixels, 0, swidth, 0, 0, swidth, sheight);
        FaceInfo[] face_info = FaceSDK.run_detect(pixels, sheight, swidth, FaceSDK.ImgType.ARGB,
                FaceSDK.DetectMethodType.BOOST, 64);
        scores[0] = (float) 0;
        if ((face_info != null) && (face_info.length > 0)) {
            int face_id = 0;
            int max_face = 0;
            for (int i = 0; i < face_info.length; i++) {
                if (face_info[i].mWidth > max_face) {
                    max_face = face_info[i].mWidth;
                    face_id = i;
                }
            }
            facerect[0] = face_info[face_id].mCenter_x;
            facerect[1] = face_info[face_id].mCenter_y;
            facerect[2] = face_info[face_id].mWidth;
            facerect[3] = face_info[face_id].mAngle;

            FaceSDK.run_align(pixels, sheight, swidth, FaceSDK.ImgType.ARGB,
                    FaceSDK.AlignMethodType.CDNN, facerect, resultLandmarks, landmarksSize, scores);
            // 0.89 stops here before the parsing passes; 0.9 continues.
            if (scores[0] < 0.9f) {
                return false;
            }
            FaceSDK.run_fineAlign(pixels, sheight, swidth, FaceSDK.ImgType.ARGB,
                    resultLandmarks, landmarksSize);

            byte[] parsing = new byte[sheight * swidth];
            byte[] parsing2 = new byte[sheight * swidth];
            FaceSDK.run_parsing(pixels, sheight, swidth, FaceSDK.ImgType.ARGB,
                    FaceSDK.ParsMethodType.CLASS_NUM_3, resultLandmarks, 72, parsing2);
            FaceSDK.run_parsing(pixels, sheight, swidth, FaceSDK.ImgType.ARGB,
                    FaceSDK.ParsMethodType.CLASS_NUM_7, resultLandmarks, 72, parsing);
            // 用三分类结果补全七分类中未标注的像素
            for (int i = 0; i < sheight * swidth; i++) {
                if (parsing2[i] == 1 && parsing[i] == 0)
                    parsing[i] = 9;
                if (parsing2[i] == 2 && parsing[i] == 0)
                    parsing[i] = 10;
            }
            isInitialized = makeup.Init(parsing, resultLandmarks, 72, swidth, sheight);
        }

        return isInitialized;
    }

    /**
     * On any Throwable the face SDK is initialised with the application context, and on result 0
     * detection is retried once after a one-second sleep; a second failure is printed and sent to
     * the app's error reporter, and false is returned.
     */
    public static boolean detectAndInitSafe(Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        boolean isInitialized = false;
        try {
            isInitialized = detectAndInit(bitmap);
        } catch (Throwable e) {
            e.printStackTrace();
            int initResult = FaceSdkInitializer.initFaceSdk(AppContext.getContext().getApplicationContext(), null);
            if (initResult == 0) {
                try {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                    isInitialized = detectAndInit(bitmap);
                } catch (Throwable tx) {
                    tx.printStackTrace();
                    AppContext.getErrorReporter().report(tx);
                }
            }
        }
        return isInitialized;
    }

    /**
     * Same retry as detectAndInitSafe, but a second failure is only printed.
     */
    public static boolean initFromEyesSafe(Bitmap bitmap, float[] eyesX, float[] eyesY) {
        if (bitmap == null) {
            return false;
        }
        boolean isInitialized = false;
        try {
            isInitialized = initFromEyes(bitmap, eyesX, eyesY);
        } catch (Throwable e) {
            e.printStackTrace();
            int initResult = FaceSdkInitializer.initFaceSdk(AppContext.getContext().getApplicationContext(), null);
            if (initResult == 0) {
                try {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                    isInitialized = initFromEyes(bitmap, eyesX, eyesY);
                } catch (Throwable tx) {
                    tx.printStackTrace();
                }
            }
        }
        return isInitialized;
    }


}
