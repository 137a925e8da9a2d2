/*
 * Turns a point on the preview into a camera focus area and a metering area and applies them.
 * configure copies capability flags, preview size, mirroring and corrected orientation from
 * EditSettings, then rebuilds transformMatrix as the inverse of the matrix
 * CameraUtil.mapFocusMatrix fills. applyFocus sizes a rectangle around the point, keeps it inside
 * the w by h view, maps it through transformMatrix into the area's rect, sets the parameters and
 * starts autofocus. Until configure runs, every flag is false and applyFocus returns at once.
 */
package app.editor;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

/**
 * To set focus areas of camera device.
 *
 */
public class CameraFocusController {
    public List<Camera.Area> focusAreas, meteringAreas;
    public boolean focusEnabled, focusAreaEnabled, meteringEnabled;
    public int surfaceWidth, surfaceHeight;
    public Matrix transformMatrix = new Matrix();
    public boolean mirror;
    public int orientation;

    /**
     * Centres a rectangle of the scaled size on (x, y) and passes its left and top to
     * CameraUtil.clamp with bounds 0 and w - rectWidth (or h - rectHeight). It then maps the
     * rectangle through transformMatrix and writes the result into dest in place.
     */
    public final void computeFocusRect(int rectWidth, int rectHeight, float factor,
                                  int x, int y, int w, int h, Rect dest) {
        rectWidth = (int) (factor * rectWidth);
        rectHeight = (int) (factor * rectHeight);
        int l = CameraUtil.clamp(x - rectWidth / 2, 0, w - rectWidth);
        int t = CameraUtil.clamp(y - rectHeight / 2, 0, h - rectHeight);
        RectF f = new RectF(l, t, l + rectWidth, t + rectHeight);
        transformMatrix.mapRect(f);
        CameraUtil.rectFToRect(f, dest);
    }

    public final void addFocusArea(int rectWidth, int rectHeight,
                              int x, int y, int w, int h) {
        // The list is built once with a single area of weight 1. Later calls overwrite that area's
        // rect, so the same list object goes to the camera every time.
        if (focusAreas == null) {
            focusAreas = new ArrayList<>();
            focusAreas.add(new Camera.Area(new Rect(), 1));
        }
        computeFocusRect(rectWidth, rectHeight, 1f, x, y, w, h, focusAreas.get(0).rect);
    }

    public final void addMeteringArea(int rectWidth, int rectHeight,
                                 int x, int y, int w, int h) {
        if (meteringAreas == null) {
            meteringAreas = new ArrayList<>();
            meteringAreas.add(new Camera.Area(new Rect(), 1));
        }
        // Metering uses a rectangle 1.5 times the focus size; a 100 by 100 request becomes 150 by
        // 150 before clamping.
        computeFocusRect(rectWidth, rectHeight, 1.5f, x, y, w, h, meteringAreas.get(0).rect);
    }

    public final void updateMatrix() {
        // With an unknown preview size, the previous transformMatrix is kept, which is the
        // identity until a real size arrives.
        if (surfaceWidth == 0 || surfaceHeight == 0) {
            return;
        }
        Matrix matrix = new Matrix();
        CameraUtil.mapFocusMatrix(matrix, mirror, orientation, surfaceWidth, surfaceHeight);
        matrix.invert(transformMatrix);
    }

    /**
     * Does nothing unless autofocus is supported and a camera with parameters is given. Each area
     * is applied only when its own flag is set. Exceptions from setParameters or autoFocus are
     * swallowed, and the focus result is ignored.
     */
    public void applyFocus(Camera camera, int rectWidth, int rectHeight, int x, int y, int w, int h) {
        if (!focusEnabled) {
            return;
        }
        if (camera == null) {
            return;
        }
        final Camera.Parameters parameters = camera.getParameters();
        if (parameters == null) {
            return;
        }

        if (focusAreaEnabled) {
            addFocusArea(rectWidth, rectHeight, x, y, w, h);
            parameters.setFocusAreas(focusAreas);
        }
        if (meteringEnabled) {
            addMeteringArea(rectWidth, rectHeight, x, y, w, h);
            parameters.setMeteringAreas(meteringAreas);
        }

        try {
            camera.setParameters(parameters);
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, android.hardware.Camera camera) {
                    //do nothing
                }
            });
        } catch (Exception ex) {
            //do nothing
        }
    }

    public void configure(EditSettings s){
        focusEnabled = s.autoFocusSupported;
        focusAreaEnabled = s.focusAreaSupported;
        meteringEnabled = s.meteringSupported;
        surfaceWidth = s.previewWidth;
        surfaceHeight = s.previewHeight;
        mirror = s.frontFacing;
        orientation = CameraUtil.getCorrectedOrientation(s);
        updateMatrix();
    }
}
