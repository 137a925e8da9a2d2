/*
 * Slims a face in the editing bitmap in two ways: automatically from detected eye and mouth
 * centres, or by hand from a finger drag. doAutoEffect turns the three landmarks into jaw, cheek
 * and nose-anchor points, then waits for the animated guide to close before autoUpdate runs.
 * autoUpdate first restores mPerformedBitmap from the mTmpPixels snapshot, then applies four local
 * warps on a worker thread and refreshes on the main thread. The snapshot is taken in prepare and
 * retaken after undo, redo and addForUndoRedo, so each auto pass starts from the last committed
 * image instead of stacking on the previous one. prepare must therefore run before any auto pass.
 */
package cn.fenlavo.motu.effectlib;

import com.selfie.beautycam.camera.makeup.R;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;

import cn.garrilix.lib.filters.CMTProcessor;
import cn.fenlavo.motu.photowonder.MotuToastDialog;

import app.editor.AppContext;
import app.editor.AppSettings;
import app.editor.ErrorHandler;
import app.editor.FloatPoint;
import app.editor.LayoutController2;
import cn.garrilix.motu.photowonder.MainApplication;

/**
 * 瘦脸
 */

public class PartialThinEffect extends PartialIntelligentEffect {
    public String TAG = "PartialThinEffect_OK";

    /**
     * Full-size copy of mPerformedBitmap, width*height ARGB ints; autoUpdate writes it back before
     * warping, so changing the strength replaces the earlier auto result rather than adding to it.
     */
    private int[] mTmpPixels;
    private Dialog mLoadingDialog;// 加载条
    /**
     * Warp strength handed to thin; it starts at 50, but setAutoProgress rescales it, so
     * doAutoEffect's call with 50 leaves it at 0.3.
     */
    private float mThinProgress = 50;
    /**
     * Jaw points computed by doAutoEffect; each is the start of a full-strength push.
     */
    private int leftCurveX, leftCurveY, rightCurveX, rightCurveY;
    /**
     * Push targets that lie only 1/18 of the way from the extended mouth point toward each jaw
     * point, so each jaw point is pulled almost all the way toward that point.
     */
    private int leftOuterX, leftOuterY, rightOuterX, rightOuterY;
    /**
     * Point 4/5 of the way from the extended mouth point to the eye midpoint; the cheek pushes aim
     * at it.
     */
    private int noseAnchorX, noseAnchorY;
    /**
     * Cheek points, nudged outward from the nose anchor; each is the start of a half-strength
     * push.
     */
    private int leftCheekX, leftCheekY, rightCheekX, rightCheekY;

    /**
     * Side points lie beyond each eye by half the eye-to-eye vector; e.g. eyes at x=100 and x=200
     * give 50 and 250.
     */
    private static final double FACE_WIDTH_COEF = 2.0;
    /**
     * Divisor for small 1/18 steps; e.g. a cheek at x=60 with the anchor at x=150 moves to
     * 60-90/18 = 55.
     */
    private static final double FACE_INNER_WIDTH_COEF = 18.0;

    public PartialThinEffect(LayoutController2 screenControl) {
        super(screenControl);

        mToastId = R.string.thinToast;
        mToastDrawable = R.drawable.thinToastImage;
        mTouchType = 2;
        mEffectRoundFactor = 0.67f;

        MAX_FINGER_ROUND = screenControl.getActivity().getResources().getInteger(R.integer.maxFingerRound);
        MIN_FINGER_ROUND = screenControl.getActivity().getResources().getInteger(R.integer.minFingerRound);
        MID_FINGER_ROUND = (MAX_FINGER_ROUND + MIN_FINGER_ROUND) / 2;

        mLableResource = R.string.thinLabel;
        mTitleResource = R.string.thinTitle;

        isShowGuide = false;
        mKey = "guide_thin";
        mDrawableId = R.drawable.thinIcon;
        mReportType = "slim";
        setEnableZoomView(true);
    }

    /**
     * Order matters: the pixels are restored before the thread starts, so the warp always reads
     * the committed image. The dialog is built once and reused, and is dismissed on the main
     * thread once the ground image has been refreshed.
     */
    private void autoUpdate() {
        mPerformedBitmap.setPixels(mTmpPixels, 0, mPerformedBitmap.getWidth(), 0, 0, mPerformedBitmap.getWidth(),
                mPerformedBitmap.getHeight());

        if (mLoadingDialog == null) { // 加载对话框
            mLoadingDialog = AppContext.getInstance().createLoadingDialog(getActivity());
            mLoadingDialog.setCanceledOnTouchOutside(false);
        }
        mLoadingDialog.show();

        Thread thread = new Thread() {
            public void run() {
                super.run();

                autoUpdateThin(mPerformedBitmap);

                MainApplication.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshGroundImage();
                        mIsHasUnsavedOperation = true;
                        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                            mLoadingDialog.dismiss();
                        }
                    }
                });
            }
        };

        thread.start();
    }

    /**
     * Uses the same landmark guard as doAutoEffect, so nothing happens before the points exist.
     * Cheeks are pushed at half strength toward a point two thirds of the way to the nose anchor;
     * e.g. cheek (60,200) and anchor (150,180) give the target ((300+60)/3, (360+200)/3) =
     * (120,186). Jaw points are pushed at full strength toward their outer targets.
     */
    private void autoUpdateThin(Bitmap bmp) {
        if (mLeftEyeCenter == null || mRightEyeCenter == null || mMouthCenter == null) {
            return;
        }

        thin(bmp, leftCheekX, leftCheekY, (noseAnchorX*2 + leftCheekX)/3, (noseAnchorY*2 + leftCheekY)/3, mThinProgress/2);
        thin(bmp, rightCheekX, rightCheekY, (noseAnchorX*2 + rightCheekX)/3, (noseAnchorY*2 + rightCheekY)/3, mThinProgress/2);
        thin(bmp, leftCurveX, leftCurveY, leftOuterX, leftOuterY, mThinProgress);
        thin(bmp, rightCurveX, rightCurveY, rightOuterX, rightOuterY, mThinProgress);
    }

    /**
     * Copies a length×length square whose top-left corner is (startX,startY); cells that fall off
     * the bitmap become Color.TRANSPARENT. The bulk getPixels path is taken only when the test
     * finds the square strictly inside; because of >=, a square that ends exactly at the edge also
     * takes the per-pixel path (width 100, startX 90, length 10).
     */
    private int[] getFullPixels(Bitmap bitmap, int startX, int startY, int length) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[length * length];
        if (startX < 0 || startY < 0 || startX + length >= width || startY + length >= height) {
            for (int i = 0; i < length; i++) {
                for (int j = 0; j < length; j++) {
                    int x = startX + j;
                    int y = startY + i;
                    if (x < 0 || y < 0 || x >= width || y >= height) {
                        pixels[i * length + j] = Color.TRANSPARENT;
                        continue;
                    }
                    pixels[i * length + j] = bitmap.getPixel(x, y);
                }
            }
        } else {
            bitmap.getPixels(pixels, 0, length, startX, startY, length, length);
        }
        return pixels;
    }

    /**
     * Inverse of getFullPixels. On the per-pixel path, cells off the bitmap and cells equal to
     * Color.TRANSPARENT are skipped, so the padding added by getFullPixels is never written. The
     * bulk path writes every cell.
     */
    private void setFullPixels(Bitmap bitmap, int[] pixels, int startX, int startY, int length) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (startX < 0 || startY < 0 || startX + length >= width || startY + length >= height) {
            for (int i = 0; i < length; i++) {
                for (int j = 0; j < length; j++) {
                    int x = startX + j;
                    int y = startY + i;
                    if (x < 0 || y < 0 || x >= width || y >= height) {
                        continue;
                    }
                    int index = i * length + j;
                    if (pixels[index] != Color.TRANSPARENT) {
                        bitmap.setPixel(x, y, pixels[index]);
                    }
                }
            }
        } else {
            bitmap.setPixels(pixels, 0, length, startX, startY, length, length);
        }
    }

    /**
     * Works on a square of side 2*range centred on the start point, where range is the larger of
     * the x and y distances. The warp target is moved only 1/7 of the way toward the end point,
     * using Java's truncating division. Example: start (100,300) and end (160,280) give range 60,
     * a square at (40,240) of side 120, and the local target (60+60/7, 60+(-20)/7) = (68,58).
     */
    private void thin(Bitmap bitmap, int startX, int startY, int endX, int endY, float strength) {
        int range = Math.max(Math.abs(endX - startX), Math.abs(endY - startY));
        int whole = range * 2;
        int offsetX = startX - range;
        int offsetY = startY - range;
        int actionStartX = range + (endX - startX) / 7;
        int actionStartY = range + (endY - startY) / 7;

        int[] pixels = getFullPixels(bitmap, offsetX, offsetY, whole);
        CMTProcessor.thinEffect(pixels, whole, whole, range, range,
                actionStartX, actionStartY, range, strength, 1);
        setFullPixels(bitmap, pixels, offsetX, offsetY, whole);
    }

    /**
     * Retakes the snapshot after the base class records the state, so the next auto pass builds on
     * this state; any exception is only printed.
     */
    @Override
    public void addForUndoRedo() {
        super.addForUndoRedo();
        try {
            if (mPerformedBitmap != null && mTmpPixels != null) {
                mPerformedBitmap.getPixels(mTmpPixels, 0, mPerformedBitmap.getWidth(), 0, 0, mPerformedBitmap.getWidth(),
                        mPerformedBitmap.getHeight());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs all three landmarks and returns before super.doAutoEffect() if any is missing. The
     * inputs are: br,bs the left eye; bt,bu the right eye; bp,bq their midpoint; bm,bn the mouth
     * pushed one third of the eye-to-mouth distance further, so that the mouth is a quarter of the
     * way from it to the midpoint (mid y 100, mouth y 200 gives bn = (800-100)/3 = 233). bk,bl and
     * bi,bj are the side points beyond each eye.
     */
    @Override
    public void doAutoEffect() {
        if (mLeftEyeCenter == null || mRightEyeCenter == null || mMouthCenter == null) {
            return;
        }
        super.doAutoEffect();

        int br = (int) mLeftEyeCenter.x;
        int bs = (int) mLeftEyeCenter.y;
        int bt = (int) mRightEyeCenter.x;
        int bu = (int) mRightEyeCenter.y;
        int bp = (br + bt) / 2;
        int bq = (bs + bu) / 2;
        int bm = (int) ((4 * mMouthCenter.x - bp) /3);
        int bn = (int) ((4 * mMouthCenter.y - bq) /3);
        int bk = (int) (br -(bt - br) / FACE_WIDTH_COEF);
        int bl = (int) (bs +(bs - bu) / FACE_WIDTH_COEF);
        int bi = (int) (bt +(bt - br) / FACE_WIDTH_COEF);
        int bj = (int) (bu -(bs - bu) / FACE_WIDTH_COEF);

        // A vertical eye line makes the slope undefined, so the jaw x is taken from the extended
        // mouth point and the jaw y from the side points.
        if (br == bt) {
            leftCurveX = bm;
            rightCurveX = bm;

            leftCurveY = bl;
            rightCurveY = bj;

        } else if (bs == bu) {
            leftCurveX = bk;
            rightCurveX = bi;

            leftCurveY = bn;
            rightCurveY = bn;

        } else {
            // be is the slope of the eye line. bd is the slope of the eye-midpoint-to-mouth axis;
            // when that axis is vertical, bd is the perpendicular slope -1/be instead.
            double be = (double) (bs - bu) / (br - bt);
            double bd;
            if (bp == bm) {
                bd = -1.0 / be;
            } else {
                bd = (bq - bn) * 1.0f / (bp - bm);
            }
            // line through the mouth point parallel to the eye line
            double bf = bn - bm * be;
            // Each jaw point is where the mouth-level line of slope be meets the line of slope bd
            // through a side point: from be*x+bf = bd*x+c it follows that x = (c-bf)/(be-bd).
            double slopeDiff = be - bd;

            leftCurveX = (int) (-(bf - (bl - bk * bd)) / slopeDiff);
            leftCurveY = (int) (leftCurveX * be + bf);

            rightCurveX = (int) (-(bf - (bj - bi * bd)) / slopeDiff);
            rightCurveY = (int) (be * rightCurveX + bf);
        }

        leftOuterX = (int) (bm- (bm- leftCurveX)/ FACE_INNER_WIDTH_COEF);
        leftOuterY = (int) (bn- (bn-leftCurveY)/ FACE_INNER_WIDTH_COEF);
        rightOuterX = (int) (bm-(bm-rightCurveX)/ FACE_INNER_WIDTH_COEF);
        rightOuterY = (int) (bn-(bn-rightCurveY)/ FACE_INNER_WIDTH_COEF);

        // 4*(br+bt)/2 equals 2*(br+bt), so the anchor is 4/5 eye midpoint and 1/5 extended mouth
        // point; e.g. mid y 100 and bn 233 give (400+233)/5 = 126.
        noseAnchorX = (4 * (br + bt)/2 + bm)/5;
        noseAnchorY = (4 * (bs + bu)/2 + bn)/5;

        // The cheek starts 3/4 of the way from the jaw point to the side point, then moves 1/18 of
        // its distance further away from the nose anchor.
        leftCheekX = (bk*3 + leftCurveX)/4;
        leftCheekY = (bl*3+leftCurveY)/4;
        leftCheekX = (int) (leftCheekX -(noseAnchorX -leftCheekX)/ FACE_INNER_WIDTH_COEF);
        leftCheekY = (int) (leftCheekY -(noseAnchorY -leftCheekY)/ FACE_INNER_WIDTH_COEF);

        rightCheekX = (bi*3 + rightCurveX)/4;
        rightCheekY = (bj*3 + rightCurveY)/4;
        rightCheekX = (int) (rightCheekX -(noseAnchorX -rightCheekX)/ FACE_INNER_WIDTH_COEF);
        rightCheekY = (int) (rightCheekY -(noseAnchorY -rightCheekY)/ FACE_INNER_WIDTH_COEF);

        // This sets the strength to 0.3. The warp itself waits for the animated landmark view to
        // close; only then are the image changed and the effect marked modified and initialised.
        setAutoProgress(50);
        getScreenControl().showAnimatedView(mLeftEyeCenter, mRightEyeCenter, mMouthCenter, new MotuToastDialog.ToastDismissListener() {
            @Override
            public void onToastDialogDismiss() {
                autoUpdate();
                mModified = true;
                setmIsInit(true);
            }
        }, 2);
    }

    /**
     * DEFAULT_POSITION is loaded from the stored thin level before super.perform() runs; onOk
     * saves it back.
     */
    @Override
    public void perform() {
        DEFAULT_POSITION = AppSettings.getThinLevel();
        super.perform();
        setNewStateBack();
        reportShow("compare");

    }

    @Override
    public boolean onOk() {
        AppSettings.setThinLevel(DEFAULT_POSITION);
        return super.onOk();
    }

    /**
     * The snapshot can be allocated only after super.prepare(), because it is sized from
     * mPerformedBitmap.
     */
    @Override
    public void prepare() {
        super.prepare();
        mTmpPixels = new int[mPerformedBitmap.getWidth() * mPerformedBitmap.getHeight()];
        mPerformedBitmap.getPixels(mTmpPixels, 0, mPerformedBitmap.getWidth(), 0, 0, mPerformedBitmap.getWidth(),
                mPerformedBitmap.getHeight());
    }

    /**
     * The snapshot is retaken after the base class restores the image, so a later auto pass starts
     * from the redone state.
     */
    @Override
    public void redo() {
        super.redo();
        if (mPerformedBitmap != null && mTmpPixels != null) {
            mPerformedBitmap.getPixels(mTmpPixels, 0, mPerformedBitmap.getWidth(), 0, 0, mPerformedBitmap.getWidth(),
                    mPerformedBitmap.getHeight());
        }
    }

    /**
     * Maps 0..100 onto 0..0.6; e.g. 50 gives 0.3, the same strength the manual drag uses.
     */
    @Override
    public void setAutoProgress(int progress) {
        mThinProgress = progress / 100.0f * 0.6f;
    }

    /**
     * Empty override, so the call in perform does nothing from this class.
     */
    @Override
    public void setNewStateBack() {
    }

    /**
     * The snapshot is retaken after the base class restores the image, so a later auto pass does
     * not bring back the undone state.
     */
    @Override
    public void undo() {
        super.undo();
        if (mPerformedBitmap != null && mTmpPixels != null) {
            mPerformedBitmap.getPixels(mTmpPixels, 0, mPerformedBitmap.getWidth(), 0, 0, mPerformedBitmap.getWidth(),
                    mPerformedBitmap.getHeight());
        }
    }

    /**
     * Any pending auto result is committed to undo before the manual warp so that it can be undone
     * on its own. The start and end points are used as bitmap coordinates.
     */
    @Override
    public void update(FloatPoint noUseStart, FloatPoint noUseEnd) {

        if (mIsHasUnsavedOperation) {
            addForUndoRedo();
        }
        Bitmap groundImageBitmap = getGroundImageBitmap();
        float[] MBAS = new float[9];
        getGroundImage().getMatrix().getValues(MBAS);
        // The on-screen scale is the length of the matrix's first column, which stays correct
        // under rotation.
        double scale = Math.sqrt(MBAS[Matrix.MSCALE_X] * MBAS[Matrix.MSCALE_X] + MBAS[Matrix.MSKEW_X]
                * MBAS[Matrix.MSKEW_X]);

        int mapWidth = groundImageBitmap.getWidth();
        int mapHeight = groundImageBitmap.getHeight();

        // Brush radius converted to bitmap pixels plus a 10-pixel margin; e.g. mEffectRound 90 at
        // scale 1.5 gives 70, a square of 140.
        int radius = (int) (mEffectRound / scale) + 10;
        int length = radius * 2;

        int startX = (int) noUseStart.x;
        int startY = (int) noUseStart.y;
        int endX = (int) noUseEnd.x;
        int endY = (int) noUseEnd.y;

        int offsetX = startX - radius;
        int offsetY = startY - radius;

        // Near an edge, the square is padded with transparent cells, and only non-transparent
        // cells inside the bitmap are written back. An IllegalStateException is ignored, and in
        // that case there is no refresh.
        if (offsetX < 0 || offsetY < 0 || startX + radius >= mapWidth || startY + radius >= mapHeight) {
            try {
                int[] pixels = new int[length * length];
                int index = 0;
                for (int i = 0; i < length; i++) {
                    for (int j = 0; j < length; j++) {
                        int x = offsetX + j;
                        int y = offsetY + i;
                        if (x < 0 || y < 0 || x >= mapWidth || y >= mapHeight) {
                            pixels[index] = Color.TRANSPARENT;
                        } else {
                            pixels[index] = groundImageBitmap.getPixel(x, y);
                        }
                        index++;
                    }
                }

                // Unlike thin, the target is the full drag end in local square coordinates, not a
                // seventh of the way.
                CMTProcessor.thinEffect(pixels, length, length, radius, radius, endX - offsetX, endY - offsetY,
                        radius, 0.3f, 0);

                index = 0;
                for (int i = 0; i < length; i++) {
                    for (int j = 0; j < length; j++) {
                        if (pixels[index] != Color.TRANSPARENT) {
                            int x = offsetX + j;
                            int y = offsetY + i;
                            if (x >= 0 && y >= 0 && x < mapWidth && y < mapHeight) {
                                groundImageBitmap.setPixel(x, y, pixels[index]);
                            }
                        }
                        index++;
                    }
                }

                refreshGroundImage();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                ErrorHandler.handleOutOfMemory(getScreenControl());
            } catch (IllegalStateException e) {
            }
        } else {
            // When the square lies inside the bitmap, it is read and written in bulk. Any other
            // exception is passed to the same out-of-memory handler.
            try {
                int[] pixels = new int[length * length];
                groundImageBitmap.getPixels(pixels, 0, length, offsetX, offsetY, length, length);
                CMTProcessor.thinEffect(pixels, length, length, radius, radius,
                        endX - offsetX, endY - offsetY, radius, 0.3f, 0);
                groundImageBitmap.setPixels(pixels, 0, length, offsetX, offsetY, length, length);
                refreshGroundImage();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                ErrorHandler.handleOutOfMemory(getScreenControl());
            } catch (Exception e) {
                e.printStackTrace();
                ErrorHandler.handleOutOfMemory(getScreenControl());
            }
        }
        // Records the result for undo on every path, including after a caught error, then resets
        // the auto progress.
        addForUndoRedo();
        resetAutoProgress();
    }

    /**
     * Reruns the auto pass from the snapshot with the current strength, so repeated calls replace
     * the result instead of stacking.
     */
    @Override
    public void updateAutoEffect() {
        autoUpdate();
    }

}
