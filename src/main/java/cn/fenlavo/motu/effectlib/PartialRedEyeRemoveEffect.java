/*
 * Red-eye brush: each touch update copies a square of pixels centred on the finger from the ground
 * image bitmap, runs the native red-eye filter on it, writes it back and refreshes the view. The
 * brush size range comes from integer resources, and the slider level is read from AppSettings in
 * perform and saved back in onOk.
 */
package cn.fenlavo.motu.effectlib;

import com.selfie.beautycam.camera.makeup.R;
import android.graphics.Bitmap;

import cn.garrilix.lib.filters.CMTProcessor;

import app.editor.AppSettings;
import app.editor.ErrorHandler;
import app.editor.FloatPoint;
import app.editor.LayoutController2;

/**
 * 消除红眼特效
 */
public class PartialRedEyeRemoveEffect extends PartialEffect {
    public String TAG = "PartialRedEyeRemoveEffect_OK";
    private int mRadius;

    public PartialRedEyeRemoveEffect(LayoutController2 controller) {
        super(controller);
        mToastId = R.string.red_eye_toast;

        mTouchType = 1;
        mEffectRoundFactor = 1f;
        MAX_FINGER_ROUND = controller.getActivity().getResources()
                .getInteger(R.integer.red_eye_max_finger_round);
        MIN_FINGER_ROUND = controller.getActivity().getResources()
                .getInteger(R.integer.red_eye_min_finger_round);
        // Integer midpoint, for example 10 and 31 give 20.
        MID_FINGER_ROUND = (MAX_FINGER_ROUND + MIN_FINGER_ROUND) / 2;
        mLableResource = R.string.red_eye_label;
        mTitleResource = R.string.red_eye_title;
        isShowGuide = false;
        mReportType = "red_eye";
    }

    @Override
    public void perform() {
        DEFAULT_POSITION = AppSettings.getRedEyeRemoveLevel();
        super.perform();
        setEnableZoomView(true);
        reportShow("compare");
    }

    @Override
    public void update(FloatPoint lastFingerPoint) {

        Bitmap bitmap = getGroundImageBitmap();
        float[] values = new float[9];
        getGroundImage().getMatrix().getValues(values);

        // The X scale is taken from the first row of the view matrix as sqrt(a²+b²), which holds
        // even if the image is rotated. For example, with a scale of 2 and an mEffectRound of 40,
        // the radius is 20 bitmap pixels.
        double scale = Math.sqrt(values[0] * values[0] + values[1] * values[1]);
        final int scaledWidth = bitmap.getWidth();
        final int scaledHeight = bitmap.getHeight();

        mRadius = (int) (mEffectRound / scale);

        int x1 = (int) lastFingerPoint.x - mRadius;
        int y1 = (int) lastFingerPoint.y - mRadius;
        int x2 = (int) lastFingerPoint.x + mRadius;
        int y2 = (int) lastFingerPoint.y + mRadius;
        // Any square that crosses a bitmap edge is dropped, so taps near the border do nothing.
        // For example, x=15 with radius 20 gives x1=-5, so the method returns.
        if (x1 < 0)
            return;
        if (y1 < 0)
            return;
        if (x2 >= scaledWidth)
            return;
        if (y2 >= scaledHeight)
            return;

        // The centre in patch coordinates always equals mRadius.
        int currentX = (int) lastFingerPoint.x - x1;
        int currentY = (int) lastFingerPoint.y - y1;

        // The patch is 2·mRadius on each side, so radius 20 gives a 40×40 array.
        int w = x2 - x1;
        int h = y2 - y1;

        try {
            int[] target = new int[w * h];

            bitmap.getPixels(target, 0, w, x1, y1, w, h);

            CMTProcessor.redeyeEffect(target, w,
                    h, currentX, currentY, mRadius);

            bitmap.setPixels(target, 0, w, x1, y1, w, h);
            refreshGroundImage();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            ErrorHandler.handleOutOfMemory(getScreenControl());
        }
    }

    @Override
    public boolean onOk() {
        // The chosen level is saved only on confirm, and perform reads it back as DEFAULT_POSITION
        // the next time.
        AppSettings.setRedEyeRemoveLevel(DEFAULT_POSITION);
        return super.onOk();
    }
}
