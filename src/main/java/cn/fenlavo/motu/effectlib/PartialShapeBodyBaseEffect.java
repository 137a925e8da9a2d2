/*
 * Shared base for guide-driven body reshaping effects. In auto mode, perform and clickAuto send
 * image touches to the screen control so the user can drag a guide sticker that the subclass
 * creates in initAccessory. updateAutoEffect then restores the image from the mTmpPixels snapshot
 * and runs the subclass's updateAutoEffectSync on a worker thread, then refreshes on the main
 * thread. In manual mode, clickManual sends touches to this effect, and update(point1, point2)
 * warps a square patch with CMTProcessor.thinEffect. prepare must run before an auto pass because
 * it allocates the snapshot; undo, redo and addForUndoRedo keep that snapshot in step with
 * mPerformedBitmap.
 */
package cn.fenlavo.motu.effectlib;

import com.selfie.beautycam.camera.makeup.R;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import cn.garrilix.lib.filters.CMTProcessor;
import cn.fenlavo.motu.layout.IntelligentBeautyMenuLayout;

import app.editor.AppContext;
import app.editor.AppSettings;
import app.editor.ErrorHandler;
import app.editor.FloatPoint;
import app.editor.LayoutController2;
import app.editor.Magnifier;
import app.editor.PhotoZoomView;
import app.editor.ImageEditor;
import app.editor.WorkerHandler;

import app.imagelayer.ImageLayer;
import cn.garrilix.motu.photowonder.MainApplication;

public abstract class PartialShapeBodyBaseEffect extends PartialIntelligentEffect implements ImageEditor.AccessoryListener {

	/**
	 * Guide sticker placed by initAccessory; its position and zoom decide where an auto pass
	 * warps. It is cleared when the screen control deletes it or on release, and while it is null
	 * updateAutoEffect returns at once.
	 */
	public PhotoZoomView mAccessoryImage;

    /**
     * Strength passed to thin, in 0..1, set from a 0..100 progress by setAutoProgress.
     */
    public float mThinProgress = 0;//瘦身的强度

    /**
     * Copy of mPerformedBitmap's pixels, row-major with a stride equal to its width. Each auto
     * pass starts from it, so repeated passes replace each other instead of stacking.
     */
    private int[] mTmpPixels;

    /**
     * Created on the first auto pass and reused after that.
     */
    private Dialog mLoadingDialog;

    public IntelligentBeautyMenuLayout mIntMenuLayout;

    /**
     * The key serves as both mKey and the report type, which also names the reshape level that
     * perform reads and onOk saves. The middle finger size is the integer mean of the two resource
     * limits, e.g. 20 and 61 give 40.
     */
    public PartialShapeBodyBaseEffect(final LayoutController2 controller,
                                      final int titleResourceId, final String key) {
        super(controller);
        DEFAULT_POSITION = 50;
        defaultAutoDegree = 15;
        mTouchType = 2;
        mEffectRoundFactor = 2f / 3f;
        MAX_FINGER_ROUND = controller.getActivity().getResources().getInteger(R.integer.shape_max_finger_round);
        MIN_FINGER_ROUND = controller.getActivity().getResources().getInteger(R.integer.shape_min_finger_round);
        MID_FINGER_ROUND = (MAX_FINGER_ROUND+MIN_FINGER_ROUND)/2;
        mLableResource = R.string.shape_body_label;
        mTitleResource = titleResourceId;
        isShowGuide = false;
        mKey = key;
        mReportType = key;
        setEnableZoomView(true);
        setmIsInit(true);
    }

    /**
     * Toggles the guide: if it is hidden it is shown, otherwise it is hidden. Does nothing when
     * there is no guide sticker.
     */
    @Override
    public void onSingleTapped(final int trianglePosition) {
        if (mAccessoryImage != null) {
            if (mAccessoryImage.getImageView().getVisibility() != View.VISIBLE) {
                this.setGuideControlVisibility(View.VISIBLE);
            } else {
                this.setGuideControlVisibility(View.GONE);
            }
        }
    }

	/**
	 * Starts in auto mode with the undo/redo controls hidden and the guide visible. The cast
	 * requires the inherited menu layout to be an IntelligentBeautyMenuLayout.
	 */
	@Override
	public void initMenuLayout() {
		super.initMenuLayout();
        mIntMenuLayout = (IntelligentBeautyMenuLayout) mMenuLayout;
        mIntMenuLayout.setAutoMode(true);
        mUndoRedoLayout.setVisibility(View.GONE);
        setGuideControlVisibility(View.VISIBLE);
	}

    /**
     * Showing selects the guide in the right indicator; if selectView returns false, initAccessory
     * builds a new guide and replaces mAccessoryImage. Hiding only hides the indicator. Nothing
     * happens when there is no guide.
     */
    private void setGuideControlVisibility(final int aVisibility) {
        if (mAccessoryImage != null) {
            mAccessoryImage.getImageView().setVisibility(aVisibility);
            Magnifier indicator = getScreenControl().rightIndicator;
            if (indicator != null) {
                if (aVisibility == View.VISIBLE) {
                    if (!indicator.selectView(mAccessoryImage)) {
                        initAccessory();
                    }
                } else {
                    indicator.hide();
                }
            }
        }
    }

    @Override
    public void addForUndoRedo() {
        super.addForUndoRedo();
        // Refreshes the snapshot after the superclass records the step, so the next auto pass
        // starts from this committed state. Failures are printed and ignored.
        try {
            if (mPerformedBitmap != null && mTmpPixels != null) {
                mPerformedBitmap.getPixels(mTmpPixels, 0,
                        mPerformedBitmap.getWidth(),
                        0,
                        0,
                        mPerformedBitmap.getWidth(),
                        mPerformedBitmap.getHeight());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void undo() {
        super.undo();
        // Resyncs the snapshot with the image that super.undo restored, so a later auto pass does
        // not bring back the undone change.
        if (mPerformedBitmap != null && mTmpPixels != null) {
            mPerformedBitmap.getPixels(mTmpPixels, 0,
                    mPerformedBitmap.getWidth(),
                    0,
                    0,
                    mPerformedBitmap.getWidth(),
                    mPerformedBitmap.getHeight());
        }
    }

    @Override
    public void redo() {
        super.redo();
        // Same resync after super.redo, so auto passes build on the redone image.
        if (mPerformedBitmap != null && mTmpPixels != null) {
            mPerformedBitmap.getPixels(mTmpPixels, 0,
                    mPerformedBitmap.getWidth(),
                    0,
                    0,
                    mPerformedBitmap.getWidth(),
                    mPerformedBitmap.getHeight());
        }
    }

	/**
	 * Enlarges the inherited size by half with integer math, e.g. 21 becomes 31.
	 */
	@Override
	public int getFingerRound(int progress) {
		return super.getFingerRound(progress) * 3 / 2;
	}


    /**
     * Ratio of the horizontal scale entry of the guide's matrix to that of the ground image's
     * matrix, i.e. the guide's zoom in image units; e.g. 0.6 over 1.5 gives 0.4. Subclasses
     * multiply their span by it so the warp follows the guide's size.
     */
    public float getAccessoryScale() {
        Matrix matrix = mAccessoryImage.getMatrix();
        float[] values = new float[9];
        matrix.getValues(values);

        matrix = getGroundImage().getMatrix();
        float[] values2 = new float[9];
        matrix.getValues(values2);
        return values[0] / values2[0];
    }

    public abstract void initAccessory();

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Lifting the finger tells the layout controller the effect finished, before normal touch
        // handling runs.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            getLayoutController().onEffectFinished();
        }
        return super.onTouch(v, event);
    }

    /**
     * Opens the effect in auto mode.
     */
    @Override
    public void perform() {
        // Loads the level saved under this effect's key, so it is in place before super.perform
        // runs.
        DEFAULT_POSITION = AppSettings.getBodyReshapeLevel(mReportType);
        super.perform();
        setNewStateBack();
        // Auto strength starts at zero, so an auto pass leaves the image unchanged until a level
        // is chosen.
        setAutoProgress(0);
        setEnableZoomView(true);
        reportShow("compare");
        getGroundImage().setTranslatable(true);
        getGroundImage().setScalable(true);
        // Removes leftover stickers, then sets up the indicator and listener before initAccessory
        // adds the guide and selects it in that indicator.
        getScreenControl().clearAccessories();
        getScreenControl().setSecondaryEnabled(true);
        getScreenControl().initRightIndicator();
        getScreenControl().resetSelection();
        getScreenControl().setAccessoryListener(this);
        // Touches on the image go to the screen control, so they move the guide instead of
        // warping.
        getGroundImage().getImageView().setOnTouchListener(getScreenControl());
        initAccessory();
    }

    public abstract void calculateGuidePoints();

    public abstract void updateAutoEffectSync(Bitmap bitmap);

	@Override
	public void prepare() {
		super.prepare();
		// The snapshot holds width times height ints, e.g. 1000x1500 gives 1,500,000. It must
		// exist before updateAutoEffect copies it back.
		mTmpPixels = new int[mPerformedBitmap.getWidth()*mPerformedBitmap.getHeight()];
		mPerformedBitmap.getPixels(mTmpPixels, 0, mPerformedBitmap.getWidth(), 0, 0, mPerformedBitmap.getWidth(), mPerformedBitmap.getHeight());
	}

    @Override
    public void setAutoProgress(int progress) {
        // Maps progress 0..100 to 0..1, e.g. 50 gives 0.5.
        mThinProgress = progress / 100f;
    }

    /**
     * Switches to auto mode: the guide is shown, touches go to the screen control so dragging
     * moves the guide, and this effect is registered to hear guide moves.
     */
    @Override
    public boolean clickAuto() {
        setGuideControlVisibility(View.VISIBLE);
        getScreenControl().setAccessoryListener(this);
        getGroundImage().getImageView().setOnTouchListener(getScreenControl());
        mTouchType = 1;
        return super.clickAuto();
    }

    @Override
    public void doAutoEffect() {
        calculateGuidePoints();
        setAutoProgress(0);
        updateAutoEffect();
    }

    /**
     * Switches to manual mode: the guide is hidden, and the listener is removed so guide changes
     * no longer reset progress. Image touches go to this effect's onTouch.
     */
    @Override
    public boolean clickManual() {
        setGuideControlVisibility(View.GONE);
        getScreenControl().setAccessoryListener(null);
        getGroundImage().getImageView().setOnTouchListener(this);
        mTouchType = 2;
        return super.clickManual();
    }

    @Override
    public void onAccessoryMoved(final ImageLayer accessory) {
        resetAutoProgress();//参数归零
    }

    @Override
    public void onAccessoryDeleted(final PhotoZoomView accessory) {
        if (mAccessoryImage == accessory) {
            mAccessoryImage = null;
            resetAutoProgress();
        }
    }

    @Override
    public void release() {
        super.release();
        mTmpPixels = null;
        getScreenControl().reset();
        getScreenControl().setMagicMode(false);
        getScreenControl().setStickerMode(Boolean.FALSE);
        getScreenControl().setAccessoryListener(null);
        removeMenuLayout(mIntMenuLayout);
        if (mAccessoryImage != null) {
            mAccessoryImage.destroy();
            mAccessoryImage = null;
        }
    }

    @Override
    public void reportShow() {
        reportShow("pe_mbd");
    }

    /**
     * Manual warp: pulls the disc around point1, in bitmap coordinates, toward point2 at a fixed
     * strength of 0.7.
     */
    @Override
    public void update(final FloatPoint point1, FloatPoint point2) {

        // A pending auto result is recorded first, so it becomes its own undo step before the
        // manual change.
        if (mIsHasUnsavedOperation) {
            addForUndoRedo();
        }
        Bitmap groundBmp = getGroundImageBitmap();

        float[] myMatrix = new float[9];
        getGroundImage().getMatrix().getValues(myMatrix);
        // The display scale is the length of the matrix's first column, which stays correct under
        // rotation. Brush size over scale plus a 10-pixel margin gives the radius in bitmap
        // pixels, e.g. 60 at scale 2 gives 40 and an 80x80 patch.
        double param = Math.sqrt(myMatrix[0] * myMatrix[0] + myMatrix[1]
                * myMatrix[1]);
        int imageWidth = groundBmp.getWidth();
        int imageHeight = groundBmp.getHeight();
        int radius = (int) (mEffectRound / param) + 10;


        int diam = radius * 2;
        int ox, oy, car_x, car_y;
        ox = (int) point1.x;
        oy = (int) point1.y;
        car_x = (int) point2.x;
        car_y = (int) point2.y;

        // Top-left corner of the square patch centered on point1; the warp target is expressed
        // relative to it.
        int ground_x = ox - radius;
        int ground_y = oy - radius;

        // Fast path when the whole patch lies inside the bitmap: a bulk read, the warp, then a
        // bulk write.
        if (ground_x >= 0 && ground_y >= 0 && ox + radius < imageWidth && oy + radius < imageHeight) {
            try {
                int[] inPixels = new int[diam * diam];
                groundBmp.getPixels(inPixels, 0, diam, ground_x, ground_y,
                        diam, diam);

                // Point1 sits at (radius, radius) in the patch; e.g. point1 (300,400), point2
                // (320,400) and radius 40 give the target (60,40).
                CMTProcessor.thinEffect(inPixels, diam, diam, radius, radius,
                						car_x - ground_x, car_y - ground_y, radius, 0.7f, 0);

                groundBmp.setPixels(inPixels, 0, diam, ground_x, ground_y,
                        diam, diam);
                refreshGroundImage();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                ErrorHandler.handleOutOfMemory(getScreenControl());
            } catch (Exception e) {
                e.printStackTrace();
                ErrorHandler.handleOutOfMemory(getScreenControl());
            }
        } else {
            // Edge path: pixels outside the bitmap are filled with TRANSPARENT, so the warp still
            // receives a full square.
            try {
                int[] tmpPixels = new int[diam * diam];
                int i = 0;
                int px;
                int py;
                int pixel;
                int startX = ground_x;
                for (int y = 0; y < diam; y++) {
                    for (int x = 0; x < diam; x++) {
                        px = ground_x + x;
                        py = ground_y + y;
                        if (px >= 0 && py >= 0 && px < imageWidth && py < imageHeight) {
                            pixel = groundBmp.getPixel(px, py);
                        } else {
                            pixel = Color.TRANSPARENT;
                        }
                        tmpPixels[i++] = pixel;
                    }

                }
                CMTProcessor.thinEffect(tmpPixels, diam, diam, radius, radius,
                        car_x - ground_x, car_y - ground_y, radius, 0.7f, 0);

                // 避免溢出
                i = 0;
                // Writes back only in-bounds pixels that are not TRANSPARENT, so the padding never
                // reaches the bitmap.
                for (int m = 0; m < diam; m++) {
                    for (int n = 0; n < diam; n++) {
                        if (tmpPixels[i] != Color.TRANSPARENT) {
                            px = startX + n;
                            py = ground_y + m;
                            if (px >= 0 && py >= 0 && px < imageWidth && py < imageHeight) {

                                groundBmp.setPixel(px, py, tmpPixels[i]);
                            }
                        }
                        i++;
                    }

                }
                refreshGroundImage();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                ErrorHandler.handleOutOfMemory(getScreenControl());
            } catch (IllegalStateException e) {

            }
        }

        // Records the warped result as an undo step, which also refreshes the snapshot.
        addForUndoRedo();

        resetAutoProgress();//参数归零
    }

    /**
     * Reads a diam x diam square with its top-left at (x, y); parts outside the bitmap come back
     * TRANSPARENT. The bulk path needs x + diam and y + diam to be strictly below the bitmap size,
     * so a square touching the right or bottom edge takes the per-pixel path.
     */
    private int[] getFullPixels(Bitmap bitmap, int x, int y, int diam) {

        int imageWidth = bitmap.getWidth();
        int imageHeight = bitmap.getHeight();
        int[] tmpPixels = new int[diam * diam];
        if (x >= 0 && y >= 0 && x + diam < imageWidth && y + diam < imageHeight) {
            bitmap.getPixels(tmpPixels, 0, diam, x, y,
                    diam, diam);
        } else {
            int groundX;
            int groundY;
            int i = 0;
            int px;
            int py;
            for (int ty = 0; ty < diam; ty++) {
                for (int tx = 0; tx < diam; tx++) {
                    px = groundX = x + tx;
                    py = groundY = y + ty;
                    if (px >= 0 && py >= 0 && px < imageWidth && py < imageHeight) {
                        tmpPixels[i++] = bitmap.getPixel(groundX, groundY);
                    } else {
                        tmpPixels[i++] = Color.TRANSPARENT;
                    }
                }

            }
        }

        return tmpPixels;
    }

    /**
     * Inverse of getFullPixels: a bulk write when the square fits, otherwise per-pixel writes that
     * skip out-of-bounds positions and TRANSPARENT values.
     */
    private void setFullPixels(Bitmap bitmap, int[] pixels, int x, int y, int diam) {

        int imageWidth = bitmap.getWidth();
        int imageHeight = bitmap.getHeight();
        if (x >= 0 && y >= 0 && x + diam < imageWidth && y + diam < imageHeight) {
            bitmap.setPixels(pixels, 0, diam, x, y,
                    diam, diam);
        } else {
            int i = 0;
            int px;
            int py;
            for (int ty = 0; ty < diam; ty++) {
                for (int tx = 0; tx < diam; tx++) {
                    px = x + tx;
                    py = y + ty;
                    if (px >= 0 && py >= 0 && px < imageWidth && py < imageHeight) {
                        if (pixels[i] != Color.TRANSPARENT) {
                            bitmap.setPixel(px, py, pixels[i]);
                        }
                    }
                    i++;
                }
            }
        }
    }

    /**
     * 向中间缩小
     */
    public void thin(Bitmap bitmap, int px, int py, int ox, int oy, float strength) {

        // The radius is the larger axis distance between (px, py) and (ox, oy), the patch is
        // centered on (px, py), and the target lies a seventh of the way toward (ox, oy). E.g.
        // p=(100,200), o=(130,180) give radius 30 and a 60x60 patch from (70,170). The target is
        // (34,28), since -20/7 truncates to -2.
        int direction = 1;
        int rx = Math.abs(ox - px);
        int ry = Math.abs(oy - py);
        int radius = Math.max(rx, ry);

        int diam = radius * 2;
        int x = px - radius;
        int y = py - radius;
        int gx = radius + (ox - px) / 7;
        int gy = radius + (oy - py) / 7;

        int[] pixels = getFullPixels(bitmap, x, y, diam);
        CMTProcessor.thinEffect(pixels, diam, diam, radius,
                radius, gx, gy, radius, strength, direction);
        setFullPixels(bitmap, pixels, x, y, diam);
        mModified = true;
    }

    /**
     * Starts an auto pass; returns early when there is no guide or no bitmap.
     */
    @Override
    public void updateAutoEffect() {
        if (mAccessoryImage == null) {
            return;
        }
        if (mPerformedBitmap == null) {
            return;
        }


        // Restores the snapshot first, so each pass applies the current strength to the committed
        // image rather than to the previous pass's output.
        mPerformedBitmap.setPixels(mTmpPixels, 0, mPerformedBitmap.getWidth(), 0, 0,
                mPerformedBitmap.getWidth(), mPerformedBitmap.getHeight());

        // The dialog ignores outside taps while the worker runs.
        if (mLoadingDialog == null) {
            mLoadingDialog =
                    AppContext.getInstance().createLoadingDialog(getActivity());
            mLoadingDialog.setCanceledOnTouchOutside(false);
        }
        mLoadingDialog.show();

		// The subclass warp runs on the worker thread; the refresh, the unsaved flag and
		// dismissing the dialog happen back on the main thread.
		WorkerHandler.getInstance().post(new Runnable() {

			@Override
			public void run() {
				updateAutoEffectSync(mPerformedBitmap);

                MainApplication.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        getLayoutController().onEffectFinished();
                        refreshGroundImage();
                        // Marks the pass as unsaved, so the next manual update records it as an
                        // undo step first.
                        mIsHasUnsavedOperation = true;
                        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                            mLoadingDialog.dismiss();
                        }
                        setmIsInit(true);
                    }
                });
			}
		});
    }

    @Override
    public void onHideAllAccessories() {
    }

    @Override
    public void onShowAllAccessories() {
    }

    /**
     * Hides the guide and clears the screen control's secondary and sticker modes and its listener
     * before the superclass cancels.
     */
    @Override
    public boolean onCancel() {
        setGuideControlVisibility(View.GONE);
        getScreenControl().reset();
        getScreenControl().setSecondaryEnabled(false);
        getScreenControl().setStickerMode(Boolean.FALSE);
        getScreenControl().setAccessoryListener(null);

        return super.onCancel();
    }

    @Override
    public boolean onOk() {
        // Saves the current level under this effect's key, so the next perform starts from it.
        AppSettings.setBodyReshapeLevel(mReportType,DEFAULT_POSITION);
        setGuideControlVisibility(View.GONE);
        getScreenControl().reset();
        getScreenControl().setSecondaryEnabled(false);
        getScreenControl().setStickerMode(Boolean.FALSE);
        getScreenControl().setAccessoryListener(null);
        return super.onOk();
    }

	@Override
	public boolean needDetectFace() {
		return false;
	}
}
