/*
 * Static helpers for the legacy android.hardware.Camera API. They cover finding back and front
 * camera ids, picking a preview size by aspect ratio, turning sensor orientation into display
 * rotation, mapping focus coordinates to view pixels, and probing for a working microphone.
 * getPreviewSize reads the static per-ratio size fields at the bottom as a cache and searches with
 * chooseOptimalSize only when the matching field is null.
 */
package app.editor;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.util.List;

public class CameraUtil {

    /**
     * True only when findCameraIds found both a back and a front camera.
     */
    public static boolean hasFrontAndBackCamera() {
        int[] ids = findCameraIds();
        return ids[0] != -1 && ids[1] != -1;
    }

    /**
     * Returns {backId, frontId}, each -1 when no camera of that facing exists, and the first
     * matching index wins for each. A camera whose getCameraInfo call throws keeps the default
     * field values of its fresh CameraInfo.
     */
    public static int[] findCameraIds() {
        int cameraCount = Camera.getNumberOfCameras();
        CameraInfo[] cameraInfoArray = new CameraInfo[cameraCount];
        for (int i = 0; i < cameraCount; ++i) {
            cameraInfoArray[i] = new CameraInfo();
            try {
                Camera.getCameraInfo(i, cameraInfoArray[i]);
            } catch (Exception e) {
            }
        }
        int backCameraId = -1;
        int frontCameraId = -1;
        for (int i = 0; i < cameraCount; ++i) {
            if (backCameraId == -1 && cameraInfoArray[i].facing == CameraInfo.CAMERA_FACING_BACK) {
                backCameraId = i;
            } else if (frontCameraId == -1 && cameraInfoArray[i].facing == CameraInfo.CAMERA_FACING_FRONT) {
                frontCameraId = i;
            }
        }
        return new int[]{backCameraId, frontCameraId};
    }

    /**
     * Returns the first camera with the requested facing, or -1 if there is none. Unlike
     * findCameraIds, an exception from getCameraInfo propagates to the caller here.
     */
    public static int findCameraId(boolean front) {
        int numberOfCameras = Camera.getNumberOfCameras();
        int cameraId = -1;
        CameraInfo cameraInfo;
        for (int i = 0; i < numberOfCameras; i++) {
            cameraInfo = new CameraInfo();
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT && front) {
                cameraId = i;
                break;
            } else if (cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK && !front) {
                cameraId = i;
                break;
            }
        }
        return cameraId;
    }

    /**
     * Picks the widest size whose height/width lies within tolerance of aspectRatio, starting from
     * index 1 (index 0 when it is the only size). The tolerance doubles each pass until something
     * matches. For example, at 0.75 a
     * 1920x1080 size (0.5625, off by 0.1875) is first accepted at tolerance 0.2, after passes at
     * 0.05 and 0.1. A non-null optimalSize skips the search and returns biggest.
     */
    public static Camera.Size chooseOptimalSize(Camera.Size biggest, List<Camera.Size> sizes, double tolerance, double aspectRatio, Camera.Size optimalSize) {
        while (optimalSize == null) {
            for (int i = sizes.size() > 1 ? 1 : 0; i < sizes.size(); i++) {
                if (Math.abs(((double) sizes.get(i).height) / ((double) sizes.get(i).width) - aspectRatio) < tolerance) {
                    if (biggest == null || (biggest != null && biggest.width < sizes.get(i).width)) {
                        biggest = sizes.get(i);
                        optimalSize = biggest;
                    }
                }
            }
            // Tolerance widens only after a full pass, so every size competes at the same
            // tolerance within a pass.
            tolerance *= 2.0d;
        }
        return biggest;
    }

    /**
     * Back cameras turn 90 degrees anticlockwise, and adding 360 before the modulo keeps the
     * result non-negative. For example, orientation 0 gives (0 + 270) % 360 = 270, and 90 gives 0.
     */
    public static int getCorrectedOrientation(EditSettings editSettings) {
        return editSettings.frontFacing ? editSettings.orientation : (editSettings.orientation + 360 - 90) % 360;
    }

    /**
     * Same turn as getCorrectedOrientation, for the camera info CameraEngine reports: size holds
     * the sensor orientation, and a front camera keeps it.
     */
    public static int getDisplayOrientation(CropState cropState) {
        return cropState.frontFacing ? cropState.orientation : (cropState.orientation + 360 - 90) % 360;
    }

    /**
     * The ratio codes 169, 11 and 43 map to height/width targets 0.56, 1.0 and 0.75, each searched
     * from tolerance 0.05. A cached size for that code is returned directly. Any other code, or a
     * null camera, returns null.
     */
    public static Camera.Size getPreviewSize(Camera camera) {
        Camera.Size optimalSize = null;
        if (camera != null) {
            int aspectRatio = MotionSticker.getInstance().getAspectRatio();
            List<Camera.Size> supportedSizes = camera.getParameters().getSupportedPreviewSizes();
            if (aspectRatio == 169) {
                if (previewSize169 != null) return previewSize169;
                optimalSize = chooseOptimalSize(null, supportedSizes, 0.05, 0.56, previewSize169);
            } else if (aspectRatio == 11) {
                if (previewSize11 != null) return previewSize11;
                optimalSize = chooseOptimalSize(null, supportedSizes, 0.05, 1.0, previewSize11);
            } else if (aspectRatio == 43) {
                if (previewSize43 != null) return previewSize43;
                optimalSize = chooseOptimalSize(null, supportedSizes, 0.05, 0.75, previewSize43);
            }
        }
        return optimalSize;
    }

    /**
     * Index 1 of findCameraIds is the front camera and index 0 is the back camera.
     */
    public static boolean hasCamera(boolean front) {
        int[] ids = findCameraIds();
        return (ids[1] != -1 && front)
                || (ids[0] != -1 && !front);
    }

    /**
     * Probes by opening a 44.1 kHz mono 16-bit recorder and starting it. The result is true only
     * if the recorder actually reaches the recording state. The recorder is released on each path.
     */
    public static boolean hasMicrophone() {
        AudioRecord audioRecord = null;
        try {
            int bufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            audioRecord.startRecording();
            if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                audioRecord.release();
                return false;
            }
            audioRecord.stop();
            audioRecord.release();
        } catch (IllegalStateException | IllegalArgumentException e) {
            // An IllegalStateException or IllegalArgumentException from construction or start
            // counts as no microphone.
            if (audioRecord != null) audioRecord.release();
            return false;
        }
        return true;
    }

    /**
     * Maps camera focus coordinates (-1000..1000 on each axis) to view pixels: mirror, rotate,
     * scale by size/2000, then shift to the centre. For example, with width 1080, x = 1000 becomes
     * 540 after scaling and 1080 after the shift, and x = -1000 becomes 0.
     */
    public static void mapFocusMatrix(Matrix matrix, boolean mirror, int rotation, int width, int height) {
        matrix.setScale(mirror ? -1 : 1, 1);
        matrix.postRotate(rotation);
        matrix.postScale( (float) width / 2000f, (float) height / 2000f);
        matrix.postTranslate( (float) width / 2f, (float) height / 2f);
    }

    /**
     * Rounds each edge independently and writes into the caller's rect.
     */
    public static void rectFToRect(RectF rectF, Rect rect) {
        rect.left = Math.round(rectF.left);
        rect.top = Math.round(rectF.top);
        rect.right = Math.round(rectF.right);
        rect.bottom = Math.round(rectF.bottom);
    }

    /**
     * The max check comes first, so when min > max a large x yields max. For example, clamp(5, 10,
     * 3) returns 3.
     */
    public static int clamp(int x, int min, int max) {
        if (x > max) return max;
        if (x < min) return min;
        return x;
    }

    /**
     * Cached preview size for each ratio code, read by getPreviewSize.
     */
    public static Camera.Size previewSize11;
    public static Camera.Size previewSize169;
    public static Camera.Size previewSize43;
}
