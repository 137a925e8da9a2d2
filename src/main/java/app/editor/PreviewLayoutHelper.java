package app.editor;

import android.graphics.Point;
import android.graphics.RectF;

import cn.garrilix.lib.utils.DisplayUtils;

/**
 * Geometry of the filter camera's screen: the camera preview size, the bars above and below it,
 * where the preview sits on screen and the area that works as a touch shutter. Screen sizes come
 * from DisplayUtils.
 */
public class PreviewLayoutHelper {
    /** Whether preview width and height are given in the screen's (portrait) orientation. */
    public boolean portrait;
    /** Camera preview size, landscape as the camera reports it. */
    public int cameraWidth;
    public int cameraHeight;
    public int topBarHeight;
    public int bottomBarHeight;
    /** The preview's size and top on screen. */
    public int previewWidth;
    public int previewHeight;
    public int previewTop;
    public RectF touchArea = new RectF();

    public PreviewLayoutHelper(boolean portrait) {
        this.portrait = portrait;
    }

    public void setBarHeights(int top, int bottom) {
        topBarHeight = top;
        bottomBarHeight = bottom;
    }

    public void setPreviewSize(int width, int height) {
        cameraWidth = width;
        cameraHeight = height;
    }

    /** The camera preview size, whose ratio the preview frame keeps. */
    public CameraSize getPreviewRatio() {
        return new CameraSize(cameraWidth, cameraHeight);
    }

    /**
     * The space between the bars, landscape like a camera size: the fallback when the camera
     * reported no preview size.
     */
    public int getWidth() {
        return getScreenHeight() - topBarHeight - bottomBarHeight;
    }

    public int getHeight() {
        return getScreenWidth();
    }

    /**
     * True when the preview, at the full screen width, doesn't fit between the bars; it then
     * starts at the top of the screen, under the top bar.
     */
    public boolean isFullScreen() {
        if (cameraWidth <= 0 || cameraHeight <= 0) {
            return false;
        }
        long height = (long) getScreenWidth() * cameraWidth / cameraHeight;
        return topBarHeight + height + bottomBarHeight > getScreenHeight();
    }

    public int getTopMargin() {
        return isFullScreen() ? 0 : topBarHeight;
    }

    /** Records where the preview frame was laid out: its size, below the top margin. */
    public void setPreviewRect(Point size) {
        previewWidth = size.x;
        previewHeight = size.y;
        previewTop = getTopMargin();
    }

    public void applyPreviewSize(Point size) {
        setPreviewRect(size);
    }

    /** SudokuView's flag: true when the preview sizes are in the screen's orientation. */
    public boolean getPreviewOffset() {
        return portrait;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    public int getPreviewTop() {
        return previewTop;
    }

    public int getScreenWidth() {
        return DisplayUtils.sScreenWidth;
    }

    public int getScreenHeight() {
        return DisplayUtils.sScreenHeight;
    }

    public int getTopBarHeight() {
        return topBarHeight;
    }

    public int getBottomBarHeight() {
        return bottomBarHeight;
    }

    public void setTouchArea(float left, float top, float right, float bottom) {
        touchArea.set(left, top, right, bottom);
    }

    public boolean isInTouchArea(float x, float y) {
        return touchArea.contains(x, y);
    }
}
