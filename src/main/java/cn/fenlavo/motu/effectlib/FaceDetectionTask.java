/*
 * Finds the eye pair on the main image in the background, then on the UI thread reports the result
 * to a FaceCallback. It also zooms and pans the main overlay and all accessory layers together so
 * the eyes sit in the view center. The caller passes the base scale as a Float to execute.
 * doInBackground fills mLeft, mRight, mEyeDistance and centerX/centerY, which onPostExecute and
 * the two matrix helpers then read. The callback's onPreExecute and onPostExecute bracket the
 * whole run.
 */
package cn.fenlavo.motu.effectlib;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.AsyncTask;

import cn.garrilix.lib.makeup;

import java.util.Iterator;
import java.util.List;

import app.editor.ImageEditor;
import app.editor.Shape;
import app.editor.ZoomImageView2;

import app.imagelayer.ImageLayer;

public class FaceDetectionTask extends AsyncTask<Object, Void, Shape> {
    private int centerX;
    private int centerY;
    private int mEyeDistance = 0;
    public FaceCallback mFaceCallback = null;
    private Point mLeft = new Point();
    private float mOrignalScale = 0.0f;
    private Point mRight = new Point();
    private ImageEditor mScreenControl;
    /**
     * Set by the caller before execute; doInBackground then lasts at least one second from this
     * time. If it is left at 0, the wait ends at once.
     */
    public long startTime = 0;

    public FaceDetectionTask(FaceCallback callback, ImageEditor sc) {
        this.mFaceCallback = callback;
        this.mScreenControl = sc;
    }

    /**
     * Translates the overlay and every accessory by the same whole-pixel offset. The offset brings
     * the eye center (centerX, centerY, scaled by the current matrix) to the middle of the visible
     * area, which is the smaller of view size and displayed image size, after removing the current
     * translation sarr[2]/sarr[5].
     */
    private void modifyImageRelativePosition(int eyeDis, int leftAreaWidth, int leftAreaHeight) {
        ZoomImageView2 zoo = this.mScreenControl.getMainOverlay();
        float[] sarr = new float[9];
        zoo.getMatrix().getValues(sarr);
        float imageHeight = ((float) zoo.imageHeight) * sarr[8] * sarr[4];
        float imageWidth = ((float) zoo.imageWidth) * sarr[8] * sarr[0];
        Point midP = new Point();
        midP.x = (int) (((float) this.centerX) * sarr[8] * sarr[4]);
        midP.y = (int) (((float) this.centerY) * sarr[8] * sarr[4]);
        Rect mainRect = this.mScreenControl.getMainOverlay().getBounds();
        float width = (float) mainRect.width();
        float height = (float) mainRect.height();
        int areaHeight = (int) (height < imageHeight ? height : imageHeight);
        // Offsets are truncated to whole pixels before translating
        float dx = (float) ((int) (((int) (width < imageWidth ? width : imageWidth)) / 2 - midP.x - sarr[2]));
        float dy = (float) ((int) (areaHeight / 2 - midP.y - sarr[5]));
        zoo.getMatrix().postTranslate(dx, dy);
        zoo.refreshMatrix();
        Iterator<ImageLayer> iterator = this.mScreenControl.getAccessories().iterator();
        while (iterator.hasNext()) {
            ImageLayer layer = iterator.next();
            layer.getMatrix().postTranslate(dx, dy);
            layer.refreshMatrix();
        }
    }

    /**
     * Scales the overlay and every accessory by one uniform factor that brings the overlay's
     * larger axis scale to fsc. For example, fsc 2 with current scales 0.5 and 0.8 gives min(4,
     * 2.5) = 2.5.
     */
    private void modifyImageRelativeScale(float fsc) {
        ZoomImageView2 zoo = this.mScreenControl.getMainOverlay();
        float[] sarr = new float[9];
        zoo.getMatrix().getValues(sarr);
        float scaleX = fsc / sarr[0];
        float scaleY = fsc / sarr[4];
        float scale = scaleX > scaleY ? scaleY : scaleX;
        zoo.getMatrix().postScale(scale, scale);
        zoo.getMatrix().getValues(new float[9]);
        zoo.refreshMatrix();
        Iterator<ImageLayer> iterator = this.mScreenControl.getAccessories().iterator();
        while (iterator.hasNext()) {
            ImageLayer layer = iterator.next();
            layer.getMatrix().postScale(scale, scale);
            layer.refreshMatrix();
        }
    }

    private void waitForSomeTime() {
        while (System.currentTimeMillis() - this.startTime < 1000) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void onPreExecute() {
        if (this.mFaceCallback != null) {
            this.mFaceCallback.onPreExecute();
        }
    }

    public Shape doInBackground(Object... params) {
        Shape results = null;
        // params[0] must be a Float holding the base scale, which onPostExecute multiplies by the
        // zoom ratio.
        this.mOrignalScale = ((Float) params[0]).floatValue();
        Shape shapes = new Shape();
        if (this.mScreenControl == null || !this.mScreenControl.getGestureListener().ensureBeauty()) {
            if (this.mScreenControl == null) {
                return shapes;
            }
            // No face found: place a default eye pair around the image center
            Bitmap bmp = this.mScreenControl.getMainBitmap();
            // For example, a 600x900 bitmap gives a distance of 200, left eye x 190 and right eye
            // x 410, both at y 350. The distance never drops below 10.
            this.mEyeDistance = (bmp.getHeight() > bmp.getWidth() ? bmp.getWidth() : bmp.getHeight()) / 3;
            if (this.mEyeDistance <= 10) {
                this.mEyeDistance = 10;
            }
            this.mLeft.x = ((bmp.getWidth() / 2) - (this.mEyeDistance / 2)) - 10;
            this.mRight.x = (bmp.getWidth() / 2) + (this.mEyeDistance / 2) + 10;
            this.mLeft.y = (bmp.getHeight() - this.mEyeDistance) / 2;
            Point point = this.mRight;
            int i = this.mLeft.y;
            point.y = i;
            this.centerY = (this.mLeft.y + i) / 2;
            this.centerX += bmp.getWidth() / 2;
        } else {
            // Face found: the native call writes left x, left y, right x and right y. These become
            // a single segment whose index holds the eye distance; for example, eyes at (100,200)
            // and (160,280) give 100.
            int[] eyePoints = new int[4];
            makeup.GetEyeCenterPoints(eyePoints);
            shapes.count = 1;
            shapes.segments = new Shape.Segment[shapes.count];
            shapes.segments[0] = shapes.new Segment();
            shapes.segments[0].start = new PointF();
            shapes.segments[0].end = new PointF();
            shapes.segments[0].start.x = (float) eyePoints[0];
            shapes.segments[0].start.y = (float) eyePoints[1];
            shapes.segments[0].end.x = (float) eyePoints[2];
            shapes.segments[0].end.y = (float) eyePoints[3];
            float x_l = (float) (eyePoints[0] - eyePoints[2]);
            float y_l = (float) (eyePoints[1] - eyePoints[3]);
            shapes.segments[0].index = (int) Math.sqrt((double) ((x_l * x_l) + (y_l * y_l)));
            this.mLeft.x = (int) shapes.segments[0].start.x;
            this.mLeft.y = (int) shapes.segments[0].start.y;
            this.mRight.x = (int) shapes.segments[0].end.x;
            this.mRight.y = (int) shapes.segments[0].end.y;
            this.mEyeDistance = shapes.segments[0].index;
            this.centerY = (this.mLeft.y + this.mRight.y) / 2;
            this.centerX = (this.mLeft.x + this.mRight.x) / 2;
            results = shapes;
        }
        // Both detection paths wait here. results stays null on the fallback path, so
        // onPostExecute reports no face and skips the zoom.
        waitForSomeTime();
        return results;
    }

    public void onPostExecute(Shape result) {
        ImageEditor sc = this.mScreenControl;
        boolean hasFace = false;
        if (this.mFaceCallback != null) {
            int i;
            FaceCallback faceCallback = this.mFaceCallback;
            if (result != null) {
                i = result.segments.length;
            } else {
                i = 0;
            }
            faceCallback.setFaceNum(i);
            faceCallback = this.mFaceCallback;
            if (result == null || result.segments.length <= 0) {
                hasFace = false;
            } else {
                hasFace = true;
            }
            // The callback's answer replaces the detected flag and later decides whether the last
            // accessory gets selected.
            hasFace = faceCallback.onResult(hasFace, this.mLeft, this.mRight, this.mEyeDistance);
        }
        if (!(result == null || result.segments.length <= 0)) {
            int doubleEyeDistance = this.mEyeDistance * 2;
            int orScreenWidth = sc.getMainBitmap().getWidth();
            // Ratio of image width to twice the eye distance, times 2/3. For example, width 1200
            // and distance 100 give 4; only ratios above 1 zoom in.
            float ratio = ((float) orScreenWidth) / doubleEyeDistance * 2.0f / 3.0f;
            if (ratio > 1.0f) {
                if (!(result == null || result.segments.length <= 0 || sc.getAccessories().isEmpty())) {
                    List<ImageLayer> layers = sc.getAccessories();
                    int height = layers.get(0).imageHeight;
                    // Moves the target point down by half the first accessory's height once it is
                    // scaled to the eye distance. For example, a 200x100 layer with distance 80
                    // adds 100*0.4/2 = 20.
                    centerY = (int) (((float) centerY) + ((((float) height) * (((float) this.mEyeDistance) / ((float) layers.get(0).imageWidth))) / 2.0f));
                    // Scaling must come before the position step, because the translation is
                    // computed from the matrix values left by the scaling.
                    modifyImageRelativeScale(this.mOrignalScale * ratio);
                    modifyImageRelativePosition(this.mEyeDistance, orScreenWidth, sc.getMainBitmap().getHeight());
                    sc.resetSelection();
                    if (hasFace) {
                        int lastIndex = layers.size() - 1;
                        sc.pendingIndex = lastIndex;
                        sc.leftIndicator.selectItem(lastIndex);
                    }
                }
            }
        }
        if (this.mFaceCallback != null) {
            this.mFaceCallback.onPostExecute();
        }
    }
}
