/*
 * Draws a frame around each detected face over the camera preview. setFaces receives the face
 * arrays from detection and delays a switch between no faces and some faces by 70 ms through a
 * handler, so short dropouts do not make the frame flicker. onDraw maps each face rectangle from
 * camera coordinates into view coordinates using mirror and displayOrientation. It then enlarges
 * the rectangle, makes it square, shifts it inside the view's bounds and draws the drawable there.
 * lock freezes the current faces, and blockDraw suppresses drawing. The focus callbacks and clear
 * only request a redraw.
 */
package cn.garrilix.camera.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import app.editor.CameraFeatures;
import app.editor.CameraUtil;
import app.editor.FocusStateListener;
import app.editor.Logger;
import app.editor.OrientationListener;
import app.editor.OrientationUtils;

import com.selfie.beautycam.camera.makeup.R;

public class FaceView extends View implements FocusStateListener, OrientationListener {

    /**
     * Passed unchanged to toRotateDirection, and setRotateDirection ignores the result.
     */
    public int currentRotation = -1;

    public boolean mirror;
    public int focusWidth;
    public int focusHeight;
    public int focusColor;
    public int displayOrientation;

    public Drawable focusDrawable;
    public Paint paint;
    public Matrix matrix = new Matrix();
    public RectF faceRect = new RectF();
    public Camera.Face[] faces;
    public boolean locked;
    // 有人脸与没有人脸之间切换时延迟更新，避免矩形框闪烁
    public Camera.Face[] pendingFaces;
    /**
     * True while message 1 is queued, so at most one delayed update is pending.
     */
    public boolean messagePending = false;

    /**
     * Volatile because it may be written from a thread other than the one that draws.
     */
    public volatile boolean blockDraw;

    public FaceView(Context context, AttributeSet set) {
        super(context, set);
        initResources();
    }

    public final void initResources() {
        Resources resources = getResources();
        focusDrawable = resources.getDrawable(R.drawable.ic_camera_face_detecter);
        // The drawable's intrinsic size is the smallest frame that onDraw will draw.
        focusWidth = focusDrawable.getIntrinsicWidth();
        focusHeight = focusDrawable.getIntrinsicHeight();
        focusColor = resources.getColor(R.color.blue_deep);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);
    }

    /**
     * Returns the first face's own Rect, which is in camera coordinates from -1000 to 1000 and not
     * in view pixels.
     */
    public Rect getLastestFaceRect() {
        if (faces != null && faces.length != 0) {
            Camera.Face face = faces[0];
            return face.rect;
        }
        return null;
    }

    public int getFocusWidth() {
        return focusWidth;
    }

    public int getFocusHeight() {
        return focusHeight;
    }

    public boolean isLocked() {
        return locked;
    }

    public void lock() {
        locked = true;
    }

    public void unlock() {
        locked = false;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (!blockDraw && faces != null && faces.length > 0) {
            // facedetection rect needs to redraw
            int mPreviewWidth = getWidth();
            int mPreviewHeight = getHeight();
            // The two swaps make the size landscape for 0 and 180 and portrait for 90 and 270. For
            // example, a 1080x1920 view at orientation 0 becomes 1920x1080.
            if (mPreviewHeight > mPreviewWidth && (displayOrientation == 0 || displayOrientation == 180)) {
                mPreviewHeight = getWidth();
                mPreviewWidth = getHeight();
            }

            if (mPreviewWidth > mPreviewHeight && (displayOrientation == 90 || displayOrientation == 270)) {
                mPreviewHeight = getWidth();
                mPreviewWidth = getHeight();
            }
            CameraUtil.mapFocusMatrix(matrix, mirror, displayOrientation, mPreviewWidth, mPreviewHeight);
            // These offsets center the mapped preview on the view. In the example above, offX is
            // (1080 - 1920) / 2 = -420 and offY is 420.
            int offX = (getWidth() - mPreviewWidth) / 2;
            int offY = (getHeight() - mPreviewHeight) / 2;
            canvas.save();
            for (int i = 0; i < faces.length; i++) {

                // Camera.Face scores run from 1 to 100. Faces scoring under 50 are skipped unless
                // the feature flag disables the check.
                if (CameraFeatures.skipFaceScoreCheck || faces[i].score >= 50) {
                    faceRect.set(faces[i].rect);
                    matrix.mapRect(faceRect);
                    paint.setColor(focusColor);
                    faceRect.offset(offX, offY);
                    /**
                     * 修改人脸检测框过大，围住脸（视觉效果上的）
                     */
                    faceRect.offset(-13f, -26f);
                    // Together with the offset above, the frame moves 13 px left and 26 px up, and
                    // then grows 26 px on every side, 52 px in total per axis.
                    faceRect.inset(-26f, -26f);
                    // the minimize scope
                    if (faceRect.width() < focusWidth) {
                        // Example: width 100 with focusWidth 150 insets by -(50 / 2) - 26 = -51
                        // per side, which gives a width of 202.
                        faceRect.inset(-(focusWidth - faceRect.width()) / 2 - 26f, 0f);
                    }
                    if (faceRect.height() < focusHeight) {
                        faceRect.inset(0f, -(focusHeight - faceRect.height()) / 2 - 26f);
                    }

                    // Squares the frame by growing its shorter side. A 200x300 frame grows 50 px
                    // on each side horizontally and becomes 300x300.
                    if (faceRect.width() < faceRect.height()) {
                        faceRect.inset(-(faceRect.height() - faceRect.width()) / 2, 0f);
                    } else if (faceRect.height() < faceRect.width()) {
                        faceRect.inset(0f, -(faceRect.width() - faceRect.height()) / 2);
                    }

                    // Shifts the frame back within getLeft through getRight without resizing it.
                    // Only one edge is corrected per axis, so a frame larger than the range ends
                    // up flush with the left or top.
                    if (faceRect.left < this.getLeft()) {
                        faceRect.offset(this.getLeft() - faceRect.left, 0);
                    } else if (faceRect.right > this.getRight()) {
                        faceRect.offset(this.getRight() - faceRect.right, 0);
                    }
                    if (faceRect.top < this.getTop()) {
                        faceRect.offset(0, this.getTop() - faceRect.top);
                    } else if (faceRect.bottom > this.getBottom()) {
                        faceRect.offset(0, this.getBottom() - faceRect.bottom);
                    }
                    // The casts truncate the float edges to whole pixels.
                    focusDrawable.setBounds((int) faceRect.left, (int) faceRect.top, (int) faceRect.right,
                            (int) faceRect.bottom);
                    focusDrawable.draw(canvas);
                }
            }
            canvas.restore();
        }
        super.onDraw(canvas);
    }

    @Override
    public void onOrientationChanged(int orientation, boolean isTouching) {
        // The direction is computed, but setRotateDirection only redraws.
        setRotateDirection(OrientationUtils.toRotateDirection(orientation, currentRotation));
    }

    @Override
    public void onFocusStart() {
        // Focus state does not change what is drawn here. These callbacks only refresh the view.
        postInvalidate();
    }

    @Override
    public void onFocusSuccess(boolean autoFocus) {
        postInvalidate();
    }

    @Override
    public void onFocusFail(boolean autoFocus) {
        postInvalidate();
    }

    @Override
    public void clear() {
        faces = null;
        postInvalidate();
    }

    public void setRotateDirection(int direction) {
        invalidate();
    }

    public void setBlockDraw(boolean block) {
        blockDraw = block;
    }

    /**
     * Message 1 applies pendingFaces once the 70 ms delay has passed.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                messagePending = false;
                faces = pendingFaces;
                invalidate();
                break;
            }
        }
    };

    public void setDisplayOrientation(int orientation) {
        displayOrientation = orientation;
        Logger.debug("CAM FaceView", "mDisplayOrientation=" + orientation);
    }

    public void setFaces(Camera.Face[] faces) {
        // While the view is locked, every update is dropped, including updates that would clear
        // the faces.
        if (locked) {
            return;
        }
        // Trace: with faces shown, an empty array goes into pendingFaces and schedules message 1.
        // If a non-empty array arrives before the message runs, it takes the direct path below,
        // which cancels the message, so the brief empty state is never drawn.
        if (this.faces != null && faces != null) {
            if ((faces.length > 0 && this.faces.length == 0)
                    || (faces.length == 0 && this.faces.length > 0)) {
                pendingFaces = faces;
                if (!messagePending) {
                    messagePending = true;
                    // Only the first switch schedules the message. Later switches within the 70 ms
                    // window only replace pendingFaces and do not restart the timer.
                    handler.sendEmptyMessageDelayed(1, 70);
                }
                return;
            }
        }
        if (messagePending) {
            messagePending = false;
            handler.removeMessages(1);
        }
        // Null arrays, and changes that keep the same empty or non-empty state, apply at once.
        this.faces = faces;
        invalidate();
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
        Logger.debug("CAM FaceView", "mMirror=" + mirror);
    }

}
