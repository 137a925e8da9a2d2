/*
 * Holds an original bitmap and an optional beauty bitmap, and produces the final image from them.
 * It passes the beauty bitmap, or the original when no beauty bitmap is set, to MakeupController
 * and returns that controller's performed bitmap. The async variant does this work on a dedicated
 * handler thread while a loading dialog is shown, then hands the result to a callback on the main
 * thread. release stops the worker thread and clears the layout controller, after which
 * getFinalBitmapAsync returns early.
 */
package cn.fenlavo.motu.effectlib;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import app.editor.AppContext;
import app.editor.LayoutController2;

public class GlobalBitmapController {

    private Bitmap mBeautyBitmap;

    private Bitmap mOriginBitmap;

    private Handler mWorkHandler;

    private HandlerThread mHandlerThread;

    private Handler mMainHandler;

    private LayoutController2 mLayoutController;

    public GlobalBitmapController(LayoutController2 layoutController) {
        mLayoutController = layoutController;
        // The worker thread starts with the controller, and its single looper runs posted requests
        // one at a time in order.
        mHandlerThread = new HandlerThread("makeup");
        mHandlerThread.start();
        mWorkHandler = new Handler(mHandlerThread.getLooper());
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    public Bitmap getBeautyBitmap() {
        if (mBeautyBitmap == null) {
            return mOriginBitmap;
        }
        return mBeautyBitmap;
    }

    public void getFinalBitmapAsync(final BitmapCallback callback) {
        // Returns without calling the callback when there is no activity or it is finishing.
        if (mLayoutController == null || mLayoutController.getActivity() == null
                || mLayoutController.getActivity().isFinishing()) {
            return;
        }

        final Dialog loadingDialog = AppContext.getInstance().createLoadingDialog(mLayoutController.getActivity());

        if (loadingDialog != null) {
            loadingDialog.show();
        }

        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                final Bitmap bmp = getFinalBitmapSync();

                mMainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // The callback runs on the main thread before the dialog is dismissed.
                        callback.onFinish(bmp);

                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                });
            }
        });
    }

    /**
     * Does the work on whatever thread calls it and blocks until MakeupController returns.
     */
    public Bitmap getFinalBitmapSync() {
        MakeupController.getInstance().updateOriginalBitmap(getBeautyBitmap());
        return MakeupController.getInstance().getPerformedBitmap();
    }

    public Bitmap getOriginBitmap() {
        return mOriginBitmap;
    }

    public void release() {
        if (mHandlerThread != null) {
            // quitSafely lets messages that are already due finish before the looper stops.
            mHandlerThread.quitSafely();
            mHandlerThread = null;
        }

        mLayoutController = null;
    }

    public void setBeautyBitmap(Bitmap bitmap) {
        mBeautyBitmap = bitmap;
    }

    public void setOriginBitmap(Bitmap originBitmap) {
        mOriginBitmap = originBitmap;
    }

    public interface BitmapCallback {

        void onFinish(Bitmap bitmap);
    }
}
