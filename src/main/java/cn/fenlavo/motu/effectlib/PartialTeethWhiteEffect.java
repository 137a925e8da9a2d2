/*
 * Whitens teeth in the ground image, either under a brushed path or automatically over the whole
 * frame. update queues a TeethWhitePerformTask on AsyncTask's serial executor. The task's
 * background step rewrites the ground bitmap's pixels, and its post step refreshes the view and
 * records undo checkpoints. A manual stroke runs whiteningEffect inside a rasterized byte mask
 * with the manual coefficients. The auto pass whitens with whiteningTooth, keeps before and
 * processed copies and blends them by mMergeRatio, while perform records the starting zoom that
 * brush strokes are scaled against.
 */
package cn.fenlavo.motu.effectlib;

import com.selfie.beautycam.camera.makeup.R;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.AsyncTask;

import cn.garrilix.lib.makeup;
import cn.fenlavo.motu.photowonder.MotuToastDialog;

import app.editor.AntiAliasPaint;
import app.editor.AppSettings;
import app.editor.BitmapUtils2;
import app.editor.LayoutController2;
import app.editor.ToastUtils;

public class PartialTeethWhiteEffect extends PartialIntelligentEffect {

    /**
     * Copy of the ground bitmap taken just before auto whitening, the unprocessed side of the
     * blend.
     */
    private Bitmap mStageBitmap;
    /**
     * Auto-whitened copy of the ground bitmap, the processed side of the blend.
     */
    private Bitmap mAutoBitmap;

    private int mOriPixels[] = null;

    // 手动调节时的美白和去黄系数，
    private final static float PARAM_MANUAL_WHITE_INCREASE = 0.1f;
    private final static float PARAM_MANUAL_YELLOW_DECREASE = 0.3f;
    // 自动调节时的美白和去黄系数
    private final static float PARAM_AUTO_WHITE_INCREASE = 0.6f;
    private final static float PARAM_AUTO_YELLOW_DECREASE = 0.6f;

    /**
     * One-element array, reset to 0 in prepare.
     */
    private int[] modifyColor = new int[1];

    private int mMergeRatio = 50; // 0--100
    /**
     * Horizontal scale of the ground image matrix captured in perform, the reference for brush
     * scaling.
     */
    private float originalscale = 1.0f;

    public PartialTeethWhiteEffect(LayoutController2 controller){
        super(controller);
        mToastDrawable = R.drawable.auto_toast;
        mToastId = R.string.teeth_white_toast;

        mEffectRoundFactor = 1f;
        MAX_FINGER_ROUND = controller.getActivity().getResources().getInteger(R.integer.max_finger_round);
        MIN_FINGER_ROUND = controller.getActivity().getResources().getInteger(R.integer.min_finger_round);
        MID_FINGER_ROUND = (MAX_FINGER_ROUND + MIN_FINGER_ROUND) / 2;


        mLableResource = R.string.partial_label;
        mTitleResource = R.string.teeth_white_title;
        isShowGuide = false;
        mKey = "guide_teethWhite";
        mDrawableId = R.drawable.partial_guide;
        mReportType = "teeth_white";
    }

    @Override
    public void perform() {
        // The level read here is written back by onOk.
        DEFAULT_POSITION = AppSettings.getSkinWhiteLevel();
        mIsShowPathView = true;
        super.perform();
        setNewStateBack();
        float[] values = new float[9];
        getGroundImage().getMatrix().getValues(values);
        // values[0] is the matrix's x scale, read after super.perform so it reflects the view as
        // first set up.
        originalscale = values[0];
        reportShow("compare");
    }

    @Override
    public void prepare() {
        super.prepare();
        setEnableZoomView(true);
        modifyColor[0] = 0;

        final int width = getGroundImage().imageWidth;
        final int height = getGroundImage().imageHeight;
        mOriPixels = new int[width * height];
        // Snapshots the ground image, at its image dimensions, into mOriPixels.
        getGroundImageBitmap().getPixels(mOriPixels, 0, width, 0, 0, width, height);
    }

    @Override
    public void setAutoProgress(int value) {
        // Only stored; the next auto pass reads it when blending.
        mMergeRatio = value;
    }

    public class TeethWhitePerformTask extends AsyncTask<Object, Void, Void> {
        private boolean isOutOfMemory;

        private TeethWhitePerformTask() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // In manual mode, unsaved earlier work is checkpointed before the stroke so undo
            // returns to the state it started from.
            if (!PartialTeethWhiteEffect.this.ismIsAutoEffect()) {
                if (mIsHasUnsavedOperation)
                    addForUndoRedo();
            }
        }

        @Override
        public Void doInBackground(Object... params) {
            isOutOfMemory = false;

            try {
                Path path = null;
                if (params[0] != null) {
                    path = (Path) params[0];
                }
                Paint paint = null;
                if (params[1] != null) {
                    paint = (AntiAliasPaint) params[1];
                }

                if (getGroundImage() == null) return null;
                Bitmap scaledBitmap = getGroundImageBitmap();
                if (scaledBitmap == null) return null;

                int width = scaledBitmap.getWidth();
                int height = scaledBitmap.getHeight();

                int[] pixels = new int[width * height];
                scaledBitmap.getPixels(pixels, 0, width, 0, 0, width, height);

                if (!PartialTeethWhiteEffect.this.ismIsAutoEffect()) {
                    // 根据缩放比例调正画笔大小
                    float[] values = new float[9];
                    getGroundImage().getMatrix().getValues(values);
                    // For example, originalscale 2.0 and current scale 3.0 give x = 1.5, so a 30
                    // px stroke becomes 20 bitmap pixels.
                    float x = values[0];
                    x = x / originalscale;
                    float strokeWidth = paint.getStrokeWidth();
                    paint.setStrokeWidth(strokeWidth / x);
                    byte[] mask = BitmapUtils2.rasterizePathBytes(width, height, path, paint);

                    // A null or mis-sized mask leaves the pixels untouched, and the stroke width
                    // is restored afterwards so the caller's paint keeps its width.
                    if (mask != null && mask.length == pixels.length) {
                        // whiteningEffect takes the yellow factor before the white one, while
                        // whiteningTooth takes white before yellow; keep these argument orders
                        // when changing the constants.
                        makeup.whiteningEffect(pixels, pixels, mask, width, height, PARAM_MANUAL_YELLOW_DECREASE, PARAM_MANUAL_WHITE_INCREASE);
                        scaledBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
                    }
                    paint.setStrokeWidth(strokeWidth);
                    return null;
                }
                // The whitened image is recomputed only when no auto result is marked applied or a
                // snapshot is missing; otherwise the pass only reblends, so each slider move mixes
                // the same two copies instead of whitening again.
                if (!mIsHasUnsavedOperation || mStageBitmap == null || mAutoBitmap == null) {
                    //保持自动处理结果
                    if (mStageBitmap == null) {
                        mStageBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    }
                    scaledBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                    mStageBitmap.setPixels(pixels, 0, width, 0, 0, width, height);

                    // The auto pass takes no mask and covers the whole frame.
                    makeup.whiteningTooth(pixels, pixels, width, height, PARAM_AUTO_WHITE_INCREASE, PARAM_AUTO_YELLOW_DECREASE);

                    if (mAutoBitmap == null) {
                        mAutoBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    }
                    mAutoBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
                }
                // Maps the 0--100 ratio to 0.0--1.0, e.g. 75 becomes 0.75, as the weight for
                // blendPixels.
                double mergeRatio = (double) mMergeRatio / 100.0d;

                int[] dstPixels = BitmapUtils2.blendPixels(mStageBitmap, mAutoBitmap, mergeRatio);
                scaledBitmap.setPixels(dstPixels, 0, width, 0, 0, width, height);
                // Marks the auto result as applied so later auto passes reuse both snapshots.
                mIsHasUnsavedOperation = true;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                // Only out of memory is reported to onPostExecute; other errors are logged and the
                // pass ends.
                isOutOfMemory = true;
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // These flags are set even when the pass failed or returned early.
            setmIsInit(true);
            mModified = true;
            if (getLayoutController() == null) return;
            if (getGroundImage() == null) return;

            // Out of memory shows a toast and closes the activity.
            if (isOutOfMemory) {
                ToastUtils.showLongToastRes(R.string.out_of_memory);
                getLayoutController().finishActivity();
            } else {
                refreshGroundImage();
                // A manual stroke gets a checkpoint after the edit and resets the auto slider.
                if (!PartialTeethWhiteEffect.this.ismIsAutoEffect()) {
                    addForUndoRedo();
                    resetAutoProgress();
                }
            }

        }
    }

    @Override
    public boolean onOk() {
        AppSettings.setSkinWhiteLevel(DEFAULT_POSITION);
        return super.onOk();
    }


    @Override
    public void update(Path path, AntiAliasPaint paint) {
        // Runs on AsyncTask's serial executor so tasks do not overlap.
        new TeethWhitePerformTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, path, paint);
    }

    @Override
    public void addForUndoRedo() {
        // Records the current ground bitmap as a checkpoint with the mosaic helper.
        this.getLayoutController().getMosaicHelper().addCheckPoint(getGroundImageBitmap(), false);
    }

    @Override
    public void setNewStateBack() {
    }

    @Override
    public void doAutoEffect() {
        super.doAutoEffect();

        // The auto bitmap is reallocated at the original bitmap's size before the animation plays.
        mAutoBitmap = Bitmap.createBitmap(mOriginalBitmap.getWidth(), mOriginalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        // last argument: detection mode
        getScreenControl().showAnimatedView(mLeftEyeCenter, mRightEyeCenter, mMouthCenter, new MotuToastDialog.ToastDismissListener() {
            @Override
            public void onToastDialogDismiss() {
                // Auto mode never reads the path or paint; empty ones only fill update's
                // arguments.
                update(new Path(), new AntiAliasPaint());
            }
        }, 3);
    }

    @Override
    public void updateAutoEffect() {
        // Reruns the auto pass so a new mMergeRatio is blended in.
        update(new Path(), new AntiAliasPaint());
    }
}
