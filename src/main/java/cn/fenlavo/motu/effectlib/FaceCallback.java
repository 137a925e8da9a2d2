package cn.fenlavo.motu.effectlib;

import android.graphics.Point;

/**
 * Receives the stages of a face detection run (FaceDetectionTask): before it starts, the number
 * of faces, the result with the two eye points, and the end.
 */
public interface FaceCallback {

    void onPreExecute();

    void setFaceNum(int faceNum);

    /**
     * The returned value replaces the detected flag for the caller that reported the result.
     */
    boolean onResult(boolean faceDetected, Point leftEye, Point rightEye, int eyeDistance);

    void onPostExecute();
}
