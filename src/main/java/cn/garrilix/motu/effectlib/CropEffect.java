/*
 * Runs an interactive crop tool over the ground image. perform locks the image's own pan and zoom,
 * attaches a ratio bar, fetches the overlay and four corner handles from the screen control and
 * takes over the image view's touches. The crop box lives in the shared static
 * ImageCornerEditor.corners array, with points 0 to 3 as top-left, top-right, bottom-right and
 * bottom-left and point 4 as the centre. onTouch picks a drag mode: dragHandles resizes from a
 * corner, moveBy shifts the whole box, and a two-finger gesture rotates and scales it about the
 * centre. After every change applyHandles moves the handle views and redraws, and onOk or onCancel
 * ends the session by replacing or keeping the bitmap and tearing down the bar and overlay.
 */
package cn.garrilix.motu.effectlib;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import app.editor.ErrorHandler;
import app.editor.CropOverlayView;
import app.editor.EffectTool;
import app.editor.ImageCornerEditor;
import app.editor.LayoutController;
import app.editor.MotionTracker;
import app.editor.StatsReporter;
import app.editor.Vec2;

import cn.garrilix.lib.PointsCaculation;
import cn.garrilix.lib.PwMotion;
import cn.garrilix.motu.layout.CropBarLayout;
import cn.garrilix.motu.photowonder.MainApplication;

public class CropEffect extends EffectTool implements CropBarLayout.OnCropScaleChangedListener, View.OnTouchListener {
    public CropOverlayView cropView;
    public ImageCornerEditor handles[] = null;
    /**
     * 0 means a free ratio; any other value keeps the box at that width-to-height ratio in both
     * updateHandles and dragHandles.
     */
    public float scale = 0;        //X/Y
    public PwMotion motion = new MotionTracker();

    public Vec2 lastPoint = new Vec2();
    public Vec2 currentPoint = new Vec2();
    /**
     * -1 idle, 0 to 3 dragging a corner (0 is handle 1, 1 is handle 3, 2 is handle 0, 3 is handle
     * 2), 5 moving the whole box, 10 two-finger rotate and scale.
     */
    public int dragMode = -1;

    public Vec2 pinchStartPoint = new Vec2();
    public Vec2 pinchFirstPoint = new Vec2();
    public Vec2 pinchSecondStart = new Vec2();
    public Vec2 pinchSecondPoint = new Vec2();
    public double angle;
    /**
     * The pinch transform uses only the change since the previous event, so these hold the angle
     * and finger distance from that event.
     */
    public double lastAngle;
    public double distance;
    public double lastDistance;

    public CropBarLayout cropBar = null;


    public CropEffect(LayoutController controllerView) {
        super(controllerView);

        // While this is true, onOk switches face detection back on in the screen control's face
        // detector.
        mShouldDetectFace = true;
        setType(40);
    }

    @Override
    public void onCropScaleChanged(float scale, boolean isInit) {
        // The bar's initial callback leaves the current ratio as it is; either way the box is
        // rebuilt at its default inset and the overlay gets fresh crop info.
        if (!isInit)
            this.scale = scale;

        updateHandles();
        if (null != cropView)
            cropView.setCropInfo(getScreenControl());
    }

    /**
     * handles must be set and index must be within its bounds; the invalidate forces the new image
     * to be drawn.
     */
    public final void updateHandleImage(int index, boolean action) {
        Bitmap bit = null;
        // 1 is the pressed handle image, 2 the normal one
        if (action) {
            bit = getScreenControl().getBitmap(1);
        } else {
            bit = getScreenControl().getBitmap(2);
        }
        handles[index].getImageView().setImageBitmap(bit);
        handles[index].getImageView().invalidate();
    }

    /**
     * Maps the image's four corners through its image matrix to screen space, then averages
     * opposite sides to get an axis-aligned box and sets the default crop inside it. This discards
     * any box the user has shaped so far.
     */
    public final void updateHandles() {
        float imageWidth = getGroundImage().width;
        float imageHeight = getGroundImage().height;

        Vec2 topLeft = new Vec2(0, 0).mapBy(getGroundImage().getImageMatrix());
        Vec2 BottomRight = new Vec2(imageWidth, imageHeight).mapBy(getGroundImage().getImageMatrix());
        Vec2 bottomLeft = new Vec2(0, imageHeight).mapBy(getGroundImage().getImageMatrix());
        Vec2 topRight = new Vec2(imageWidth, 0).mapBy(getGroundImage().getImageMatrix());

        // Averaging the left pair of x values, the top pair of y values and so on gives an upright
        // box even when the mapped image is slightly skewed.
        topLeft.x = (topLeft.x + bottomLeft.x) / 2.0f;
        topLeft.y = (topLeft.y + topRight.y) / 2.0f;
        BottomRight.x = (BottomRight.x + topRight.x) / 2.0f;
        BottomRight.y = (BottomRight.y + bottomLeft.y) / 2.0f;

        float cropDeltaX = BottomRight.x - topLeft.x;
        float cropDeltaY = BottomRight.y - topLeft.y;
        float cropMarginHeight, cropMarginWidth;

        // Free ratio insets 10% on each side: a 1000 by 500 box gives an 800 by 400 crop. With
        // scale 1 the same box takes the else branch: width margin (1000 - 500*0.8*1)/2 = 300 and
        // height margin 50, so the crop is 400 by 400. With scale 2 on a 500 by 1000 box, 1000*2 >
        // 500, so the width margin is 50 and the height margin is (1000 - 500*0.8/2)/2 = 400,
        // which gives 400 by 200.
        if (scale == 0) {
            cropMarginHeight = cropDeltaY * .1f;
            cropMarginWidth = cropDeltaX * .1f;
        } else if (cropDeltaY * scale > cropDeltaX) {
            cropMarginWidth = cropDeltaX * .1f;
            cropMarginHeight = (cropDeltaY - cropDeltaX * 0.8f / scale) / 2.0f;
        } else {
            cropMarginWidth = (cropDeltaX - cropDeltaY * 0.8f * scale) / 2.0f;
            cropMarginHeight = cropDeltaY * .1f;
        }

        // Points 0 to 3 go clockwise from top-left, and point 4 is the centre that pinch gestures
        // rotate around.
        ImageCornerEditor.corners[0].set(topLeft.x + cropMarginWidth, topLeft.y + cropMarginHeight);
        ImageCornerEditor.corners[2].set(BottomRight.x - cropMarginWidth, BottomRight.y - cropMarginHeight);
        ImageCornerEditor.corners[1].set(BottomRight.x - cropMarginWidth, topLeft.y + cropMarginHeight);
        ImageCornerEditor.corners[3].set(topLeft.x + cropMarginWidth, BottomRight.y - cropMarginHeight);
        ImageCornerEditor.corners[4].copyFrom(Vec2.midpoint(ImageCornerEditor.corners[0], ImageCornerEditor.corners[2]));


        if (handles != null && handles.length > 0 && handles[0] != null) {
            // Half a handle's size is stored here, and applyHandles subtracts it so each handle
            // image is centred on its corner.
            ImageCornerEditor.setCurrentIndex(handles[0].size / 2);
        }

        applyHandles();
    }

    /**
     * The two axes are moved separately, so if one axis would leave the image, the move along the
     * other axis still applies and the box slides along that edge.
     */
    public final void moveBy(float dx, float dy) {
        movePoints(dx, 0);
        movePoints(0, dy);

    }

    /**
     * All or nothing: offset copies of the five points are built first, and if any copy fails the
     * ground image's contains check with tolerance 20, the method returns with nothing changed.
     * The shared array must hold exactly five points, the size of the copy array.
     */
    public final void movePoints(float dx, float dy) {
        int i = 0;
        Vec2 corners[] = new Vec2[5];
        for (i = 0; i < 5; ++i) {
            corners[i] = new Vec2();
            corners[i].copyFrom(ImageCornerEditor.corners[i]);
            corners[i].offset(dx, dy);
        }
        for (i = 0; i < ImageCornerEditor.corners.length; ++i) {
            if (!getGroundImage().contains(corners[i], 20)) {
                for (i = 0; i < 5; ++i)
                    corners[i] = null;
                return;
            }
        }
        for (i = 0; i < ImageCornerEditor.corners.length; ++i)
            ImageCornerEditor.corners[i].copyFrom(corners[i]);
        for (i = 0; i < 5; ++i)
            corners[i] = null;
    }

    /**
     * Each handle i is placed on corner i, so handles must not outnumber the corner points.
     * Refreshing the ground image is what redraws the box on screen.
     */
    public final void applyHandles() {
        for (int i = 0; i < this.handles.length; ++i) {
            this.handles[i].translateImage(ImageCornerEditor.corners[i].x - ImageCornerEditor.getCurrentIndex(),
                    ImageCornerEditor.corners[i].y - ImageCornerEditor.getCurrentIndex());
        }
        if (null != cropView)
            cropView.invalidate();
        getGroundImage().refresh();
    }

    /**
     * Resizes the box from the corner chosen by dragMode: edge0 is the dragged corner, pivot is
     * the opposite corner, and edge1 and edge2 are its neighbours. The method must be called only
     * with dragMode 0 to 3; other modes leave these references null. The snapshot copies taken
     * here let a too-small result be rolled back.
     */
    public final boolean dragHandles(Vec2 startPoint, Vec2 endPoint) {
        float movement_dx = endPoint.x - startPoint.x;
        float movement_dy = endPoint.y - startPoint.y;
        Vec2 pos = new Vec2();

        Vec2 edge0 = null;
        Vec2 edge2 = null;
        Vec2 edge2copy = null;
        Vec2 edge0copy = null;
        Vec2 edge1 = null;
        Vec2 edge1copy = null;
        Vec2 pivot = null;
        Vec2 pivotcopy = null;
        if (dragMode == 2) {
            edge0 = ImageCornerEditor.corners[0];
            edge2 = ImageCornerEditor.corners[1];
            pivot = ImageCornerEditor.corners[2];
            edge1 = ImageCornerEditor.corners[3];
            edge0copy = new Vec2(ImageCornerEditor.corners[0]);
            edge2copy = new Vec2(ImageCornerEditor.corners[1]);
            edge1copy = new Vec2(ImageCornerEditor.corners[3]);
        } else if (dragMode == 0) {
            edge0 = ImageCornerEditor.corners[1];
            edge2 = ImageCornerEditor.corners[2];
            pivot = ImageCornerEditor.corners[3];
            edge1 = ImageCornerEditor.corners[0];
            edge0copy = new Vec2(ImageCornerEditor.corners[1]);
            edge2copy = new Vec2(ImageCornerEditor.corners[2]);
            edge1copy = new Vec2(ImageCornerEditor.corners[0]);
        } else if (dragMode == 3) {
            edge0 = ImageCornerEditor.corners[2];
            edge2 = ImageCornerEditor.corners[3];
            pivot = ImageCornerEditor.corners[0];
            edge1 = ImageCornerEditor.corners[1];
            edge0copy = new Vec2(ImageCornerEditor.corners[2]);
            edge2copy = new Vec2(ImageCornerEditor.corners[3]);
            edge1copy = new Vec2(ImageCornerEditor.corners[1]);
        } else if (dragMode == 1) {
            edge0 = ImageCornerEditor.corners[3];
            edge2 = ImageCornerEditor.corners[0];
            pivot = ImageCornerEditor.corners[1];
            edge1 = ImageCornerEditor.corners[2];
            edge0copy = new Vec2(ImageCornerEditor.corners[3]);
            edge2copy = new Vec2(ImageCornerEditor.corners[0]);
            edge1copy = new Vec2(ImageCornerEditor.corners[2]);
        }

        Vec2 cp = ImageCornerEditor.corners[4];
        Vec2 cpCopy = new Vec2(ImageCornerEditor.corners[4]);
        Vec2 newEdge1, newEdge2, newCp;
        // Free ratio: the dragged corner follows the finger, and each neighbour is scaled about
        // the pivot by (base - shrink)/base. Here base is the pivot-to-neighbour length, and
        // shrink is the move length times the y component that Vec2.angleBetween returns for the
        // move against the other edge. The centre becomes the midpoint of the pivot and the new
        // corner.
        if (scale == 0) {
            pos.copyFrom(edge0);
            pos.offset(movement_dx, movement_dy);
            Vec2 edge2Vec = new Vec2(edge2.x - edge0.x, edge2.y - edge0.y);
            Vec2 edge1Vec = new Vec2(edge1.x - edge0.x, edge1.y - edge0.y);
            Vec2 movement_1 = Vec2.angleBetween(new Vec2(movement_dx, movement_dy), edge2Vec, new Vec2());
            Vec2 movement_2 = Vec2.angleBetween(new Vec2(movement_dx, movement_dy), edge1Vec, new Vec2());
            float moveLength = Vec2.distance(edge0, pos);
            float shrink_1 = movement_2.y * moveLength;
            float shrink_2 = moveLength * movement_1.y;

            float BaseLength_1 = Vec2.distance(pivot, edge2);
            float BaseLength_2 = Vec2.distance(pivot, edge1);

            Matrix m1 = new Matrix();
            m1.setScale((BaseLength_1 - shrink_1) / BaseLength_1, (BaseLength_1 - shrink_1) / BaseLength_1, pivot.x, pivot.y);
            newEdge2 = edge2.mapBy(m1);
            m1.reset();
            m1.setScale((BaseLength_2 - shrink_2) / BaseLength_2, (BaseLength_2 - shrink_2) / BaseLength_2, pivot.x, pivot.y);
            newEdge1 = edge1.mapBy(m1);
            newCp = Vec2.midpoint(pivot, pos);
        } else {
            Vec2 draggingEdge = new Vec2(edge0);
            Vec2 movement_1 = new Vec2(movement_dx, movement_dy);
            Vec2 TopEdge = new Vec2(edge0.x - pivot.x, edge0.y - pivot.y);
            draggingEdge.offset(movement_dx, movement_dy);
            Vec2 projection = Vec2.angleBetween(TopEdge, movement_1, new Vec2());
            float BaseLength = Vec2.distance(edge0, pivot);

            float deno = Vec2.distance(edge0, draggingEdge);
            float deno2 = BaseLength + deno * projection.y;
            float dn = deno2 / BaseLength;

            Matrix m1 = new Matrix();
            m1.postScale(dn, dn, pivot.x, pivot.y);

            pos = edge0.mapBy(m1);
            newEdge2 = edge2.mapBy(m1);
            newEdge1 = edge1.mapBy(m1);
            newCp = cp.mapBy(m1);
        }
        // The new points are committed only when the dragged corner and both neighbours pass the
        // ground image's contains check with tolerance 20; otherwise the box stays as it was.
        if (getGroundImage().contains(pos, 20) && getGroundImage().contains(newEdge1, 20) && getGroundImage().contains(newEdge2, 20)) {
            edge0.copyFrom(pos);
            edge1.copyFrom(newEdge1);
            edge2.copyFrom(newEdge2);
            cp.copyFrom(newCp);
        }
        // This check runs after the bounds check whether or not the commit happened, and restores
        // the snapshots when the box has become too small. The method reports true in every case.
        if (!ImageCornerEditor.isLargeEnough(getScreenControl())) {
            edge0.copyFrom(edge0copy);
            edge1.copyFrom(edge1copy);
            edge2.copyFrom(edge2copy);
            cp.copyFrom(cpCopy);
        }
        return true;
    }

    @Override
    public boolean onCancel() {
        if (getGroundImage().getView().getVisibility() != View.VISIBLE) {
            getGroundImage().getView().setVisibility(View.VISIBLE);
        }
        if (null != cropView) {
            cropView.releaseGrid();
            cropView = null;
        }
        getScreenControl().container.removeAllViews();
        getScreenControl().container.addView(getGroundImage().getView());
        releaseMenuLayout();
        return true;
    }
    @Override
    public boolean onOk() {
        if (getGroundImage().getView().getVisibility() == View.VISIBLE) {
            try {
                // A failure while getting or setting the cropped bitmap is only printed, and
                // teardown continues with the old bitmap. An OutOfMemoryError is not an Exception,
                // so it passes the inner catch, skips the rest of this block, and is reported
                // through ErrorHandler by the outer catch.
                try {
                    Bitmap cloneBitmap = getScreenControl().getCroppedBitmap();
                    getGroundImage().setBitmap(cloneBitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (null != cropView) {
                    cropView.releaseGrid();
                    cropView = null;
                }
                getScreenControl().container.removeAllViews();
                getScreenControl().container.addView(getGroundImage().getView());
                for (int i = 0; i < handles.length; i++) {
                    handles[i] = null;
                }
                handles = null;
            } catch (OutOfMemoryError oom) {
                oom.printStackTrace();
                ErrorHandler.handleOutOfMemory(getScreenControl());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // createBitmap gives the ground image its own bitmap rather than the crop result's
            // instance.
            Bitmap cloneBitmap = Bitmap.createBitmap(getScreenControl().getCropResult().getBitmap());
            getGroundImage().setBitmap(cloneBitmap);
            if (null != cropView) {
                cropView.releaseGrid();
                cropView = null;
            }
            getScreenControl().container.removeAllViews();
            getScreenControl().getMainLayer().getView().setVisibility(View.VISIBLE);
            getScreenControl().container.addView(getGroundImage().getView());

            for (int i = 0; i < handles.length; i++) {
                handles[i] = null;
            }
            handles = null;
        }
        releaseMenuLayout();
        if(mShouldDetectFace){
            getScreenControl().getFaceDetector().setShouldDetectFace(true);
        }
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        motion.setEvent(event);
        int action = motion.getAction();
        int pointerCount = motion.getPointerCount();
        int actionType = action & MotionEvent.ACTION_MASK;
        switch (actionType) {
            case MotionEvent.ACTION_DOWN:
                // A previous gesture may not have ended with an up event, so any handle still
                // shown as pressed is reset before a new hit test.
                if (dragMode == 2)
                    updateHandleImage(0, false);
                else if (dragMode == 0)
                    updateHandleImage(1, false);
                else if (dragMode == 3)
                    updateHandleImage(2, false);
                else if (dragMode == 1)
                    updateHandleImage(3, false);

                if (pointerCount == 1) {
                    lastPoint.setFrom(motion.getX(0), motion.getY(0));
                    currentPoint.setFrom(motion.getX(0), motion.getY(0));

                    // Handles are tested in the order 1, 3, 0, 2 with tolerance 20, so when hit
                    // areas overlap, the first match in that order wins. A touch that hits no
                    // handle moves the whole box.
                    if (handles[1].contains(lastPoint, 20)) {
                        dragMode = 0;
                        updateHandleImage(1, true);
                    } else if (handles[3].contains(lastPoint, 20)) {
                        dragMode = 1;
                        updateHandleImage(3, true);
                    } else if (handles[0].contains(lastPoint, 20)) {
                        dragMode = 2;
                        updateHandleImage(0, true);
                    } else if (handles[2].contains(lastPoint, 20)) {
                        dragMode = 3;
                        updateHandleImage(2, true);
                    } else
                        dragMode = 5;//drag image
                } else if (pointerCount == 2) {
                    dragMode = 10;
                    pinchStartPoint.setFrom(motion.getX(0), motion.getY(0));
                    pinchFirstPoint.setFrom(motion.getX(0), motion.getY(0));
                    pinchSecondStart.setFrom(motion.getX(1), motion.getY(1));
                    pinchSecondPoint.setFrom(motion.getX(1), motion.getY(1));

                    lastAngle = PointsCaculation.caculateTwoPointsAngle(motion);
                    lastDistance = PointsCaculation.caculateTwoPointsDis(motion);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragMode == 2)
                    updateHandleImage(0, false);
                else if (dragMode == 0)
                    updateHandleImage(1, false);
                else if (dragMode == 3)
                    updateHandleImage(2, false);
                else if (dragMode == 1)
                    updateHandleImage(3, false);
                dragMode = -1;
                return false;
            case MotionEvent.ACTION_MOVE:
                // Rotates by the angle change and scales by the distance ratio, both about centre
                // point 4. For example, if the fingers go from 100 to 120 apart, every point is
                // scaled by 1.2 about the centre. mapBy results replace the array's entries, so
                // the points are new objects after each event.
                if (dragMode == 10) {
                    pinchFirstPoint.setFrom(motion.getX(0), motion.getY(0));
                    pinchSecondPoint.setFrom(motion.getX(1), motion.getY(1));
                    Matrix rs = new Matrix();
                    angle = PointsCaculation.caculateTwoPointsAngle(motion);
                    distance = PointsCaculation.caculateTwoPointsDis(motion);
                    float distanceScale = (float) (distance / lastDistance);
                    float angleScale = (float) (angle - lastAngle);
                    rs.postRotate(angleScale,
                            ImageCornerEditor.corners[4].x, ImageCornerEditor.corners[4].y);
                    rs.postScale(distanceScale, distanceScale,
                            ImageCornerEditor.corners[4].x, ImageCornerEditor.corners[4].y);
                    for (int i = 0; i < ImageCornerEditor.corners.length; ++i) {
                        ImageCornerEditor.corners[i] = ImageCornerEditor.corners[i].mapBy(rs);
                    }
                    // The transform is undone through the inverse matrix when the box becomes too
                    // small or a point leaves the image with tolerance 20.
                    if (!ImageCornerEditor.isLargeEnough(getScreenControl())) {
                        for (int i = 0; i < ImageCornerEditor.corners.length; ++i) {
                            ImageCornerEditor.corners[i] = ImageCornerEditor.corners[i].mapByInverse(rs);
                        }
                    } else {
                        for (int i = 0; i < ImageCornerEditor.corners.length; ++i) {
                            if (!getGroundImage().contains(ImageCornerEditor.corners[i], 20)) {
                                for (int j = 0; j < ImageCornerEditor.corners.length; ++j)
                                    ImageCornerEditor.corners[j] = ImageCornerEditor.corners[j].mapByInverse(rs);
                            }
                        }
                    }
                    // These are updated even when the change was rejected, so the next event
                    // measures only from the current finger position.
                    lastAngle = angle;
                    lastDistance = distance;
                    applyHandles();
                } else if (dragMode == 5) {
                    currentPoint.setFrom(motion.getX(0), motion.getY(0));
                    // The box moves by the finger's change since the last event, and moveBy may
                    // apply only one axis of it.
                    moveBy(currentPoint.x - lastPoint.x, currentPoint.y - lastPoint.y);
                    lastPoint.copyFrom(currentPoint);
                    applyHandles();
                } else if (dragMode == 2 || dragMode == 0 || dragMode == 3 || dragMode == 1) {
                    currentPoint.setFrom(motion.getX(0), motion.getY(0));
                    // An event with no movement returns before dragHandles and before any redraw.
                    if (currentPoint.x == lastPoint.x && currentPoint.y == lastPoint.y)
                        return true;
                    dragHandles(lastPoint, currentPoint);
                    lastPoint.copyFrom(currentPoint);
                    applyHandles();
                }
                break;
            default:
                // Cancel, pointer-down, pointer-up and other actions return to idle without
                // restoring a pressed handle image.
                dragMode = -1;
                return false;
        }
        return true;
    }
    @Override
    public void perform() {
        getGroundImage().reset();
        getGroundImage().setScaleEnabled(false);
        getGroundImage().setTranslateEnabled(false);
        cropBar = new CropBarLayout(getLayoutController().getActivity(), null);
        addMenuLayout(cropBar);
        cropBar.reset();
        cropBar.setVisibility(View.VISIBLE);
        cropBar.setCropScaleChangedListener(this);

        cropView = getScreenControl().getCropView();
        // handles must be fetched before setCurrentIndex and updateHandles, because both read
        // handles[0].
        handles = getScreenControl().getCropHandles();
        StatsReporter.getInstance(MainApplication.getAppInstance()).reportEvent("kes", "ve_crop");
        ImageCornerEditor.setCurrentIndex(handles[0].size / 2);
        getGroundImage().getView().setOnTouchListener(this);
        updateHandles();
    }
    /**
     * The null check means the bar is removed only once even if this is called again.
     */
    public final void releaseMenuLayout() {
        if (cropBar != null) {
            removeMenuLayout(cropBar);
            cropBar = null;
        }
    }
}
