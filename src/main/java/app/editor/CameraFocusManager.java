/*
 * Turns a touch point on the camera preview into focus and metering areas, sets them on an
 * android.hardware.Camera and then starts autofocus. applyConfig copies the capability flags and
 * preview geometry from a CropState and rebuilds transformMatrix, which mapToFocusRect applies to
 * every area rectangle. Until applyConfig or updateMatrix has run with a non-zero preview size,
 * the matrix is the identity and rectangles stay in preview pixels. Each area list is created on
 * first use with one entry, and its Rect is overwritten in place on every tap.
 */
package app.editor;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

public class CameraFocusManager {
    /**
     * Copied by applyConfig. focusOnCamera does nothing unless autoFocusSupported is true; the
     * other two flags decide which area kinds are set.
     */
    public boolean autoFocusSupported;
    public boolean focusAreaSupported;
    public boolean meteringAreaSupported;
    public List<Camera.Area> focusAreas;
    public List<Camera.Area> meteringAreas;
    /**
     * Read only by updateMatrix. The previewWidth and previewHeight parameters of the other
     * methods are separate and are used only for clamping.
     */
    public int previewWidth;
    public int previewHeight;
    public boolean frontCamera;
    public int sensorOrientation;
    /**
     * Inverse of the matrix that CameraUtil.mapFocusMatrix builds, so it maps preview-pixel
     * rectangles into the coordinates handed to Camera.Parameters.
     */
    public Matrix transformMatrix = new Matrix();

    /**
     * Scales the base size, centres the box on the touch and clamps it inside the preview, then
     * maps it and writes the result into focusRect. Example: 100x100 at scale 1.5 gives 150x150; a
     * touch at (40, 300) on a 1080x1920 preview gives left = clamp(-35, 0, 930) = 0 and top = 225,
     * so the box is 0,225 to 150,375 before mapping.
     */
    public final void mapToFocusRect(int rectWidth, int rectHeight, float scale, int touchX, int touchY, int previewWidth, int previewHeight, Rect focusRect) {
        int newWidth = (int)(rectWidth * scale);
        int newHeight = (int)(rectHeight * scale);
        int left = CameraUtil.clamp(touchX - newWidth / 2, 0, previewWidth - newWidth);
        int top = CameraUtil.clamp(touchY - newHeight / 2, 0, previewHeight - newHeight);
        RectF rectF = new RectF((float) left, (float) top, (float) (left + newWidth), (float) (top + newHeight));
        this.transformMatrix.mapRect(rectF);
        CameraUtil.rectFToRect(rectF, focusRect);
    }

    /**
     * Reuses the single Camera.Area at index 0 with weight 1 and mutates its rect instead of
     * replacing it. Focus uses scale 1.0.
     */
    public final void initFocusArea(int rectWidth, int rectHeight, int touchX, int touchY, int previewWidth, int previewHeight) {
        if (this.focusAreas == null) {
            this.focusAreas = new ArrayList();
            this.focusAreas.add(new Camera.Area(new Rect(), 1));
        }
        mapToFocusRect(rectWidth, rectHeight, 1.0f, touchX, touchY, previewWidth,
                previewHeight, this.focusAreas.get(0).rect);
        if (DebugConfig.loggingEnabled) {
            Logger.debug("CameraFocusManager", "[initializeFocusAreas] focusWidth : " + rectWidth + " focusHeight : " + rectHeight + " x : " + touchX + " y : " + touchY + " previewWidth : " + previewWidth + " previewHeight : " + previewHeight);
        }
    }

    /**
     * The scale here is 1.5, so a 100x100 base becomes a 150x150 metering box centred on the same
     * touch.
     */
    public final void initMeteringArea(int rectWidth, int rectHeight, int touchX, int touchY, int previewWidth, int previewHeight) {
        if (this.meteringAreas == null) {
            this.meteringAreas = new ArrayList();
            this.meteringAreas.add(new Camera.Area(new Rect(), 1));
        }
        mapToFocusRect(rectWidth, rectHeight, 1.5f, touchX, touchY, previewWidth, previewHeight, this.meteringAreas.get(0).rect);
        if (DebugConfig.loggingEnabled) {
            Logger.debug("CameraFocusManager", "[initializeMeteringAreas] focusWidth : " + rectWidth + " focusHeight : " + rectHeight + " x : " + touchX + " y : " + touchY + " previewWidth : " + previewWidth + " previewHeight : " + previewHeight);
        }
    }

    /**
     * Skips when either dimension is zero and keeps the previous matrix. If the built matrix
     * cannot be inverted, invert returns false and leaves transformMatrix unchanged.
     */
    public final void updateMatrix() {
        if (this.previewWidth != 0 && this.previewHeight != 0) {
            Matrix matrix = new Matrix();
            CameraUtil.mapFocusMatrix(matrix, this.frontCamera, this.sensorOrientation, this.previewWidth, this.previewHeight);
            matrix.invert(this.transformMatrix);
        }
    }

    /**
     * Reads the current Parameters, sets the areas the flags allow, writes the parameters back and
     * starts autoFocus with a callback that ignores the result. A null camera or null parameters
     * ends the call before any change. An exception from setParameters or autoFocus is caught and
     * is logged only when debug logging is on.
     */
    public void focusOnCamera(Camera camera, int rectWidth, int rectHeight, int touchX,
                              int touchY, int previewWidth, int previewHeight) {
        if (DebugConfig.loggingEnabled) {
            Logger.debug("CameraFocusManager", "isAutoFocusSupported : " + this.autoFocusSupported + " isFocusAreaSupported : " + this.focusAreaSupported + " isMeteringAreaSupported: " + this.meteringAreaSupported);
        }

        if (this.autoFocusSupported) {
            if (DebugConfig.loggingEnabled) {
                Logger.debug("CameraFocusManager", "can not support auto focus .");
            }
            if (camera == null) return;

            Camera.Parameters parameters = camera.getParameters();
            if (parameters == null) return;

             if (this.focusAreaSupported) {
                 initFocusArea(rectWidth, rectHeight, touchX, touchY, previewWidth, previewHeight);
                 parameters.setFocusAreas(this.focusAreas);
                 if (DebugConfig.loggingEnabled) {
                     Logger.debug("CameraFocusManager", "mFocusArea is : " + this.focusAreas.get(0).rect.toString());
                 }
             } else if (DebugConfig.loggingEnabled) {
                 Logger.debug("CameraFocusManager", "can not support set focus area .");
             }
             if (this.meteringAreaSupported) {
                 initMeteringArea(rectWidth, rectHeight, touchX, touchY, previewWidth, previewHeight);
                 parameters.setMeteringAreas(this.meteringAreas);
             } else if (DebugConfig.loggingEnabled) {
                 Logger.debug("CameraFocusManager", "can not support set metering areas .");
             }

            try {
                camera.setParameters(parameters);
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    public void onAutoFocus(boolean success, Camera camera) {
                    }
                });
            } catch (Exception e) {
                if (DebugConfig.loggingEnabled) {
                    Logger.logError("CameraFocusManager", " camera auto focus failed. ", e);
                }
            }
        }
    }

    /**
     * The fields must be stored before updateMatrix runs, because it reads the preview size,
     * frontCamera and sensorOrientation.
     */
    public void applyConfig(CropState cropState) {
        this.autoFocusSupported = cropState.autoFocusSupported;
        this.focusAreaSupported = cropState.focusAreasSupported;
        this.meteringAreaSupported = cropState.meteringAreasSupported;
        this.previewWidth = cropState.previewWidth;
        this.previewHeight = cropState.previewHeight;
        this.frontCamera = cropState.frontFacing;
        this.sensorOrientation = CameraUtil.getDisplayOrientation(cropState);
        updateMatrix();
    }
}
