/*
 * Finds the widest face in a bitmap, aligns 72 landmark points on it, builds a per-pixel parsing
 * mask and hands mask and points to makeup.Init, returning an FFFaceModel72 or null. detectFace
 * and detectFaceSafe wrap runFaceDetection so that any exception is logged and becomes null.
 * detectFaceAsync runs the same detection on the WorkerHandler thread, first initializing the face
 * SDK through FaceSdkInitializer when it is not ready, and delivers the outcome on the main
 * thread. Each successful detection also calls makeup.Init, so the makeup state follows the most
 * recent face.
 */
package app.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import cn.garrilix.lib.makeup;

import com.baidu.idl.facesdk.FaceInfo;
import com.baidu.idl.facesdk.FaceSDK;
import com.zalratec.funface.idl.FFFaceModel72;

public class FaceModelLoader {

    public static FFFaceModel72 detectFace(Bitmap bitmap) {
        return detectFaceSafe(bitmap);
    }

    /**
     * Results always come back through postToMain; a null model (no face, low score or a caught
     * exception) goes to onResult, and onError is used only when SDK initialization returns a
     * nonzero code, which is put in the message.
     */
    public static void detectFaceAsync(Context activity, final Bitmap bitmap, final ResultCallback2<FFFaceModel72> callback) {
        if (FaceSdkInitializer.isInitialized()){
            WorkerHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    final FFFaceModel72 model = detectFace(bitmap);
                    WorkerHandler.getInstance().postToMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(model);
                        }
                    });
                }
            });
        }else {
            FaceSdkInitializer.initFaceSdk(activity, new FaceSdkInitializer.InitCallback() {
                @Override
                public void FaceSdkInitFinish(final int initCode) {
                    // Initialization finishes through a callback, so detection is posted to the
                    // worker from there; an init code of 0 is taken as success.
                    WorkerHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            if (initCode == 0) {

                                final FFFaceModel72 model = detectFace(bitmap);
                                WorkerHandler.getInstance().postToMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onResult(model);
                                    }
                                });
                            }else {
                                WorkerHandler.getInstance().postToMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onError(new RuntimeException("fsdk init error " + initCode));
                                    }
                                });
                            }
                        }

                    });
                }
            });
        }
    }

    /**
     * Any exception from detection or the native calls is logged through AppContext and turned
     * into null, so callers see a failure the same way as no face found.
     */
    public static FFFaceModel72 detectFaceSafe(Bitmap bitmap) {
        try {
            return runFaceDetection(bitmap);
        } catch (Exception e) {
            AppContext.getInstance().logException(e);
            return null;
        }
    }

    public static FFFaceModel72 runFaceDetection(Bitmap bitmap) {
        if (bitmap == null) return null;
        boolean isSuccess = false;
        int[] detectResult = new int[1];
        // Output buffer for run_align: 72 (x, y) pairs, 144 ints, which become the model's
        // landmarks and also feed both parsing calls.
        int[] points = new int[72 * 2];
        // One-element array used as an out-parameter for the alignment score checked below.
        float[] score = new float[]{0.0f};
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // An ARGB_8888 copy is read; the caller's bitmap is left untouched. Below API 19 the bitmap
        // keeps its config and getPixels still yields ARGB ints.
        if (bitmap.getConfig() != Bitmap.Config.ARGB_8888 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        }
        // Sized from w and h read before any copy; the ARGB copy keeps the same dimensions, so the
        // buffer matches it.
        int[] argb = new int[w * h];
        bitmap.getPixels(argb, 0, w, 0, 0, w, h);
        // Every SDK call here takes height before width.
        FaceInfo[] faces = FaceSDK.run_detect(argb, h, w, FaceSDK.ImgType.ARGB, FaceSDK.DetectMethodType.BOOST, 64);
        if (faces != null && faces.length > 0) {
            // use the widest detected face
            int maxIndex = 0;
            int maxWidth = 0;
            // Strictly greater keeps the first face on ties: widths 80, 120, 120 pick index 1.
            for (int i = 0; i < faces.length; i++) {
                if (faces[i].mWidth > maxWidth) {
                    maxIndex = i;
                    maxWidth = faces[i].mWidth;
                }
            }
            // The chosen face's center, width and angle seed the alignment, which fills points,
            // detectResult and score.
            FaceSDK.run_align(argb, h, w, FaceSDK.ImgType.ARGB, FaceSDK.AlignMethodType.CDNN
                    , new int[]{
                            faces[maxIndex].mCenter_x
                            , faces[maxIndex].mCenter_y
                            , faces[maxIndex].mWidth
                            , faces[maxIndex].mAngle
                    }, points, detectResult, score);
            // A score of 0.9 or below counts as no face, so null is returned even though a face
            // was detected.
            if (score[0] > 0.9f) {
                isSuccess = true;
            }
        }
        if (isSuccess) {
            byte[] mask_CN3 = new byte[w * h];
            byte[] mask_CN7 = new byte[w * h];
            // Both parsings use the aligned landmarks and write one label byte per pixel in
            // row-major order, matching the argb layout.
            FaceSDK.run_parsing(argb, h, w, FaceSDK.ImgType.ARGB, FaceSDK.ParsMethodType.CLASS_NUM_3, points, 72, mask_CN3);
            FaceSDK.run_parsing(argb, h, w, FaceSDK.ImgType.ARGB, FaceSDK.ParsMethodType.CLASS_NUM_7, points, 72, mask_CN7);
            // fill pixels left unlabeled by the 7-class parsing with labels 9 and 10 from the 3-class parsing
            for (int i = 0; i < w * h; ++i) {
                if (mask_CN3[i] == 1 && mask_CN7[i] == 0) {
                    mask_CN7[i] = 9;
                }
                if (mask_CN3[i] == 2 && mask_CN7[i] == 0) {
                    mask_CN7[i] = 10;
                }
            }
            // The merged mask goes only to makeup.Init; the returned model keeps points, score and
            // image size but not the mask.
            makeup.Init( mask_CN7, points, 72, w, h);
            return new FFFaceModel72(points, score, new FaceImageInfo(w, h));
        }
        return null;
    }
}
