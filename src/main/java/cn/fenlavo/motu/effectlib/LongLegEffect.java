/*
 * Runs the leg-lengthening edit screen: it fits the image into the view with headroom for growth,
 * lets the user pick a horizontal band with two sliders, and stretches or shrinks that band with a
 * vertical seek bar. perform must run first: resetGroundImage computes mInitMatrix and the layout
 * sizes, and the LongLegView, the menu and the default band are then built from those values.
 * While the user drags, update changes only the preview view; stopUpdate replaces the ground image
 * bitmap with the stretched one once the value is non-zero. onOk and onCancel both restore the
 * normal image view and remove the added views.
 */
package cn.fenlavo.motu.effectlib;

import com.selfie.beautycam.camera.makeup.R;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.fenlavo.motu.layout.LongLegMenuLayout;
import cn.fenlavo.motu.photowonder.LongLegGuideActivity;

import app.editor.DisplayUtil;
import app.editor.LayoutController2;
import app.editor.LongLegView;
import app.editor.SnapSeekBarController;
import app.editor.StatsReporter;
import app.imagelayer.ImageLayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 长腿修图类
 *
 */
public class LongLegEffect extends Effect implements View.OnTouchListener,
        View.OnClickListener, SnapSeekBarController.ProgressListener, LongLegMenuLayout.SelectionListener {

    /**
     * MAX_SCALE reserves room so the image can grow to 1.1 times its fitted height; MIN_SCALE sets
     * the lowest height passed to the preview view.
     */
    public static final float MAX_SCALE = 1.1f;
    public static final float MIN_SCALE = 0.8f;

    /**
     * updateLongLegView refuses adjustments when the bitmap is 8000 pixels tall or more.
     */
    private static final float MAX_HEIGHT = 8000;// 最大可调的高度
    private static final float MAX_PROGRESS = 100;
    private LongLegView mLongLegView;
    private int mLongLegViewWidth = 0;
    private Matrix mInitMatrix;
    private LongLegMenuLayout mMenuLayout = null;
    /**
     * The user value ranges from -20 to 100 and is mapped onto seek bar progress 0..100.
     */
    private final int MAX_VALUE = 100;
    private final int MIN_VALUE = -20;
    /**
     * Same value as the literal checked in onClick, so taps on the preview toggle the sliders.
     */
    private final int VIEW_ID_LONGLEGVIEW = 0xffffff;
    /**
     * Distance in view pixels from the top of the content area to the top of the drawn image,
     * reduced by calculateTopSpaceHeight.
     */
    private int mTopSpaceHeight = 0;// 图片上方区域的高度
    private int mMaxShowHeight;
    private int mImageHeight;
    /**
     * Remembers whether the sliders were shown before a compare press, so release can restore
     * them.
     */
    private boolean mReshowSlider;
    /**
     * True only when a compare press hid the preview, so release undoes only what the press
     * changed.
     */
    private boolean mCompareMode;

    public LongLegEffect(LayoutController2 controller) {
        super(controller);
        // Face detection is off, so onOk normally takes the direct path.
        mShouldDetectFace = false;
        this.mReportType = "enlarge_leg";
    }

    @Override
    public boolean onCancel() {
        getGroundImage().setSizeMode(ImageLayer.ImageControlSize.NORMAL_SIZE);
        getGroundImage().getImageView().setVisibility(View.VISIBLE);
        if (getScreenControl().getContentLayout() != null) {
            getScreenControl().getContentLayout().removeView(mLongLegView);
            removeMenuLayout(mMenuLayout);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.guide_btn) {
            showGuideActivity();
        } else if (id == 0xffffff) {
            boolean show = !mMenuLayout.hasVisibleSlider();
            if (show)
                mMenuLayout.setTopSliderOffset(-mLongLegView.getOffsetY());
            mMenuLayout.setSliderShown(show);
        }
    }

    @Override
    public boolean onOk() {

        if (mShouldDetectFace) {// 人脸识别
            // Face path: stores the stretched bitmap first, and cleanup waits for onPostExecute
            // after the ground image is refreshed.
            this.getBitmapController()
                    .setBeautyBitmap(mLongLegView.stretchBitmap(getGroundImageBitmap()));
            this.getScreenControl().getGestureListener()
                    .reset();
            this.getScreenControl().detectFaces(new FaceCallback() {

                @Override
                public void setFaceNum(int faceNum) {

                }

                @Override
                public void onPreExecute() {

                }

                @Override
                public void onPostExecute() {
                    refreshGroundImage();
                    onOkOperate();
                }

                @Override
                public boolean onResult(boolean updateFaceCount,
                                        Point targetLeftEyePoint, Point targetRightEyePoint,
                                        int faceCount) {
                    return false;
                }
            });
        } else {
            onOkOperate();
        }
        return true;
    }

    @Override
    public void onSelectionConfirm(int startY, int endY) {
        blockImage(startY, endY);
    }

    @Override
    public void onSelectionStart(int startY) {
        // Starting a new band selection discards the stretch preview and returns the seek bar to
        // the progress for value 0, which is 17.
        if (mLongLegView.getVisibility() == View.VISIBLE) {
            mLongLegView.setVisibility(View.GONE);
            mLongLegView.reset();
            getGroundImage().getImageView().setVisibility(View.VISIBLE);
            mMenuLayout.verticalBar.getSeekBar().setProgress(getOriginalProgress(0));
            mMenuLayout.topSlider.resetPosition();
            mMenuLayout.bottomSlider.resetPosition();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && v.getId() == R.id.compare_btn) {
            // While compare is held, the sliders are hidden and the original bitmap is shown in
            // place of the preview.
            mReshowSlider = mMenuLayout.hasVisibleSlider();
            mMenuLayout.setSliderShown(false);
            if (mLongLegView.getVisibility() == View.VISIBLE) {
                mLongLegView.setVisibility(View.GONE);
                getGroundImage().getImageView().setImageBitmap(
                        getBitmapController().getOriginBitmap());
                getGroundImage().getImageView().setVisibility(View.VISIBLE);
                mCompareMode = true;
            }

            getLayoutController().setTitleRes(R.string.compareTitle);
            JSONObject json = new JSONObject();
            try {
                json.put("action", "click");
                json.put("from", mReportType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            StatsReporter
                    .reportEvent(getActivity().getApplicationContext(), "compare", json);
        } else if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                && v.getId() == R.id.compare_btn) {
            // Restores the preview only if the press hid it, then puts the sliders back as they
            // were.
            if (mCompareMode) {
                getGroundImage().getImageView().setImageBitmap(getGroundImageBitmap());
                mLongLegView.setVisibility(View.VISIBLE);
                getGroundImage().getImageView().setVisibility(View.GONE);
                mCompareMode = false;
            }
            mMenuLayout.setSliderShown(mReshowSlider);
            mReshowSlider = false;
            getLayoutController().setTitleRes(R.string.longLegTitle);
        }
        // Returns false so the touch is not consumed.
        return false;
    }

    @Override
    public void perform() {
        getGroundImage().reset();
        getGroundImage().setSizeMode(ImageLayer.ImageControlSize.BIG_SIZE);
        getGroundImage().setTranslatable(false);
        getGroundImage().setScalable(false);
        getGroundImage().getImageView().setOnTouchListener(null);
        getGroundImage().getImageView().setOnClickListener(this);

        // This must run before the view and menu are built, since it sets mLongLegViewWidth,
        // mMaxShowHeight, mImageHeight and mTopSpaceHeight, which they use.
        resetGroundImage();
        initializeLongLegView();
        mMenuLayout = new LongLegMenuLayout(getLayoutController().getActivity(),
                null);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addMenuLayout(mMenuLayout, params);
        resetLongLegMenuLayout();
        mMenuLayout.getGuideBtn().setOnClickListener(this);

        // The first band comes from the sliders' default centre positions.
        blockImage(mMenuLayout.topSlider.getDefaultCenterY(),
                mMenuLayout.bottomSlider.getDefaultCenterY());
        reportShow();
    }

    @Override
    public void reportShow() {
        super.reportShow("pe_mbd");
    }

    @Override
    public void stopUpdate(int value, boolean fromUser) {
        // Called when a drag ends; the preview is updated only for user drags, and the seek bar is
        // read again to decide whether to apply.
        value = getTransformedProgress(value);
        mMenuLayout.setAlphaText(value);
        if (fromUser) {
            updateLongLegView(value);
        }
        // At value 0 the ground bitmap is left as it is.
        if (hasChanged()) {
            Bitmap stretchBitmap = mLongLegView
                    .stretchBitmap(getGroundImageBitmap());
            if (stretchBitmap != null) {
                setGroundImageBitmap(stretchBitmap);
            }
        }
    }

    @Override
    public void update(int value) {
        value = getTransformedProgress(value);
        mMenuLayout.setAlphaText(value);
        updateLongLegView(value);
    }

    /**
     * 根据上下滑条选择的位置对底图进行block
     */
    private void blockImage(int startY, int endY) {
        // Converts slider screen Y into bitmap rows: subtract the top space, then divide by the
        // fitted scale. For example, startY 300, top space 100 and scale 0.5 give row 400.
        int verticalOffset = -mTopSpaceHeight;
        float[] matrixValue = new float[9];
        mInitMatrix.getValues(matrixValue);
        float scale = matrixValue[Matrix.MSCALE_Y];
        int beginHeight = Math.round((startY + verticalOffset) / scale);
        int endHeight = Math.round((endY + verticalOffset) / scale);
        mLongLegView.applyStretch(getGroundImage().getBitmap(), beginHeight,
                endHeight, scale);
    }

    private int getOriginalProgress(int localValue) {

        // Maps -20..100 onto 0..100 with a ratio of 100/120; value 0 gives 16.67, which rounds to
        // 17.
        float ratio = 100.0f / ((MAX_VALUE - MIN_VALUE));
        return Math.round((localValue - MIN_VALUE) * ratio);
    }

    private int getTransformedProgress(int dragbarValue) {
        // Inverse mapping with ratio 1.2: progress 17 gives 0.4, which rounds to 0; progress 0
        // gives -20, progress 50 gives 40, and progress 100 gives 100.
        float ratio = ((MAX_VALUE - MIN_VALUE)) / MAX_PROGRESS;
        return Math.round(dragbarValue * ratio + MIN_VALUE);
    }

    private boolean hasChanged() {
        int verticalPregress = mMenuLayout.verticalBar.getSeekBar()
                .getProgress();
        int localValue = getTransformedProgress(verticalPregress);
        // Any progress other than 17 counts as changed; for example, 16 maps to -0.8, which rounds
        // to -1.
        return localValue != 0;
    }

    private void initializeLongLegView() {
        // Passes 100 and 20 as the lengthen and shorten limits. The height range is the largest
        // shown height, 80% of the fitted height, and the fitted height.
        mLongLegView = new LongLegView(getLayoutController().getActivity(),
                MAX_VALUE, Math.abs(MIN_VALUE), mLongLegViewWidth,
                getScreenControl());
        mLongLegView.setId(VIEW_ID_LONGLEGVIEW);
        mLongLegView.setOnClickListener(this);
        mLongLegView.setHeightRange(mMaxShowHeight,
                Math.round(mImageHeight * MIN_SCALE), mImageHeight);

        // Bottom margin is the image padding plus the image border plus the bottom bar height.
        int bottomMargin = getLayoutController()
                .getActivity()
                .getResources()
                .getDimensionPixelSize(R.dimen.imagePadding)
                + getGroundImage().getBorderSize()
                + getLayoutController()
                .getActivity()
                .getResources()
                .getDimensionPixelSize(R.dimen.bottomBarHeight);

        RelativeLayout parent = getScreenControl().getContentLayout();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mLongLegViewWidth,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.bottomMargin = bottomMargin;
        parent.addView(mLongLegView, params);
    }

    private void onOkOperate() {
        getGroundImage().setSizeMode(ImageLayer.ImageControlSize.NORMAL_SIZE);
        getGroundImage().getImageView().setVisibility(View.VISIBLE);
        if (getScreenControl().getContentLayout() != null) {
            getScreenControl().getContentLayout().removeView(mLongLegView);
            removeMenuLayout(mMenuLayout);
        }
    }

    private void resetGroundImage() {
        // After the first call the cached matrix is reused, so the layout values stay those of the
        // first fit.
        if (mInitMatrix != null) {
            getGroundImage().setMatrix(mInitMatrix);
            return;
        }
        float imgWidth = getGroundImage().imageWidth;
        float imgHeight = getGroundImage().imageHeight;
        int displayWidth = getGroundImage().getImageView().getLayoutParams().width;
        int displayHeight = getGroundImage().getImageView().getLayoutParams().height;
        int borderGap = getLayoutController().getActivity()
                .getResources().getDimensionPixelSize(R.dimen.imagePadding);
        int realDisplayHeight = displayHeight - borderGap * 2;
        float realDisplayHeightF = realDisplayHeight;
        // Fitting into the display height divided by 1.1 leaves room for the image to grow by 10%.
        float reservedHeight = realDisplayHeightF / MAX_SCALE;
        float displayWidthF = displayWidth;
        mInitMatrix = new Matrix();
        // If the image is relatively taller than the reserved box, it is fitted by height;
        // otherwise it is fitted by width and placed at the bottom.
        if (reservedHeight / displayWidthF <= imgHeight * 1.0f / imgWidth) {

            // Example: a 1100-pixel display height reserves about 1000; a 600x1200 image in an
            // 800-wide view gets a scale near 0.833, a width of 500, a left space of 150 and a top
            // space of 100 plus the padding.
            float scale = reservedHeight / imgHeight;

            int scaleWidth = (int) Math.ceil(scale * imgWidth);
            int leftSpace = Math.round((displayWidth - scaleWidth) / 2.0f);
            int topSpace = Math.round(realDisplayHeightF - reservedHeight)
                    + borderGap;
            mInitMatrix.postScale(scale, scale);
            mInitMatrix.postTranslate(leftSpace, topSpace);
            getGroundImage().setMatrix(mInitMatrix);
            mLongLegViewWidth = scaleWidth;
            mMaxShowHeight = realDisplayHeight;

            // This equals the reserved height, about 1000 in the example above.
            mImageHeight = mMaxShowHeight - topSpace + borderGap;
            mTopSpaceHeight = topSpace;
        } else {

            float scale = displayWidthF * 1.0f / imgWidth;
            int scaledHeight = Math.round(scale * imgHeight);
            // The image sits at the bottom, with all spare height above it.
            int topSpace = realDisplayHeight - scaledHeight + borderGap;
            mInitMatrix.postScale(scale, scale);
            mInitMatrix.postTranslate(0, topSpace);
            getGroundImage().setMatrix(mInitMatrix);
            mLongLegViewWidth = displayWidth;
            // The preview may show up to 1.1 times the fitted height.
            mMaxShowHeight = Math.round(scaledHeight * MAX_SCALE);
            mImageHeight = scaledHeight;
            mTopSpaceHeight = topSpace;
        }
        // This runs after both branches, so mTopSpaceHeight matches where the image is drawn, less
        // the border and top line.
        calculateTopSpaceHeight();
    }

    private void resetLongLegMenuLayout() {
        // The controller sends seek bar changes over the full 0..100 range to update and
        // stopUpdate.
        new SnapSeekBarController(mMenuLayout.verticalBar, this, 0, 100, false);
        mMenuLayout.verticalBar.getSeekBar().setProgress(
                getOriginalProgress(0));
        mMenuLayout.setAlphaText(0);
        mMenuLayout.getCompareBtn().setOnTouchListener(this);
        reportShow("compare");
        mMenuLayout.setOnLongLegSelectionConfirmListener(this);
        // Both sliders get the span from mTopSpaceHeight to mTopSpaceHeight + mImageHeight. The
        // last arguments are half the image height below its top for the top slider, and a further
        // third for the bottom one: with top space 100 and height 900, these are 550 and 850.
        int mMaxValue = mTopSpaceHeight
                + mImageHeight;
        int sliderSpanValue = mImageHeight / 2;
        mMenuLayout.topSlider.setBoundary(0,
                mTopSpaceHeight, mMaxValue, mTopSpaceHeight + sliderSpanValue);
        mMenuLayout.bottomSlider.setBoundary(0,
                mTopSpaceHeight, mMaxValue, mTopSpaceHeight + sliderSpanValue
                        + mImageHeight / 3);
    }

    private void showGuideActivity() {
        Intent intent = new Intent(getLayoutController().getActivity(),
                LongLegGuideActivity.class);
        getLayoutController().getActivity().startActivity(intent);
    }

    private void updateLongLegView(int realValue) {
        // Too-tall bitmaps get a toast and no change to the preview.
        if (getGroundImage().getBitmap().getHeight() < MAX_HEIGHT) {
            if (mMenuLayout.hasVisibleSlider()) {
                mMenuLayout.setSliderShown(false);
                mLongLegView.setVisibility(View.VISIBLE);
                getGroundImage().getImageView().setVisibility(View.GONE);
            }
            // The preview gets the magnitude and, separately, whether the value is positive.
            mLongLegView.adjustHeight(Math.abs(realValue), realValue > 0);
            mLongLegView.invalidate();
        } else {
            Toast.makeText(getActivity(), R.string.imageTooLarge,
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void calculateTopSpaceHeight() {
        // Subtracts the border size and the 2dp top line, the line only when it converts to more
        // than 2 pixels.
        mTopSpaceHeight -= getGroundImage().getBorderSize();
        int topLine = DisplayUtil.dpToPx(2);
        mTopSpaceHeight -= topLine > 2 ? topLine : 0;
    }
}
