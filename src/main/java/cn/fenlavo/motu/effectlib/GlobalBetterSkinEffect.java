/*
 * Applies a skin-brightening effect whose strength a seek bar controls. When perform runs, it
 * shows a copy of the current image and starts a background task. That task smooths the untouched
 * mOriginBitmap through LiveSmoothManager, brightens the result and adjusts it, storing the output
 * as mPerformedBitmap. Each seek-bar stop then blends mOriginBitmap with mPerformedBitmap by
 * degree/100 into a fresh bitmap and displays it. Pressing the compare button shows the original
 * image and releasing it returns to edit mode. onOk and onCancel remove the seek layout before the
 * base class recycles mOriginBitmap, and cancel first restores mPreStateBitmap.
 */
package cn.fenlavo.motu.effectlib;

import com.selfie.beautycam.camera.makeup.R;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;

import cn.garrilix.lib.filters.CMTProcessor;
import cn.fenlavo.motu.layout.BeautifySeekLayout;

import app.editor.AppContext;
import app.editor.BitmapFilters;
import app.editor.BitmapUtils2;
import app.editor.LayoutController2;
import app.editor.SnapSeekBarController;
import app.editor.StatsReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalBetterSkinEffect extends GlobalEffect implements View.OnTouchListener {

    /**
     * Multiplies the seek ratio before blending; at 1.0 the degree/100 ratio reaches blendPixels
     * unchanged.
     */
    private static final double RATIO_ADJUST = 1.0;
    /**
     * Passed as the last argument of CMTProcessor.brightEffect in getPerformBitmap.
     */
    private static final int WHITE_DEGREE = 55;

    private View mBtnOriginal;
    /**
     * Holds the fully processed image; it stays null until PerformTask finishes without error.
     */
    private Bitmap mPerformedBitmap;
    private Bitmap mNewBitmap;
    private boolean mIsReturnOrinigal = false;
    private BeautifySeekLayout mSeekLayout;

    public GlobalBetterSkinEffect(LayoutController2 layoutController) {
        super(layoutController);
        mReportType = "fair_skin";
    }

    /**
     * Copies every pixel into one ARGB int array of width*height (a 1000x800 image needs 800,000
     * ints). It runs the bright pass and then the -5 adjustment in place on that array. The result
     * is a new bitmap with the source's config, so orgBm itself is never written.
     */
    private Bitmap getPerformBitmap(Bitmap orgBm) {
        int width = orgBm.getWidth();
        int height = orgBm.getHeight();
        int[] pixels = new int[width * height];
        orgBm.getPixels(pixels, 0, width, 0, 0, width, height);
        CMTProcessor.brightEffect(pixels, width, height, WHITE_DEGREE);
        BitmapFilters.applyAdjustmentToPixels(pixels, width, height, -5);
        return Bitmap.createBitmap(pixels, width, height, orgBm.getConfig());
    }

    @Override
    public void enterEditMode() {
        if (!mIsReturnOrinigal) {
            super.enterEditMode();
        }
        getLayoutController().setTitleRes(R.string.better_skin);
    }

    @Override
    public boolean onCancel() {
        // Puts back the snapshot taken in GlobalEffect.perform; this must happen before
        // super.onCancel recycles mOriginBitmap.
        setGroundImageBitmap(mPreStateBitmap);
        if (mSeekLayout != null) {
            // Clears the left padding that perform added to the bottom layout.
            mSeekLayout.getBottomLayout().setPadding(0, 0, 0, 0);
            removeMenuLayout(mSeekLayout);
        }
        return super.onCancel();
    }

    @Override
    public boolean onOk() {
        if (mSeekLayout != null) {
            if (mSeekLayout.getBottomLayout() != null) {
                mSeekLayout.getBottomLayout().setPadding(0, 0, 0, 0);
            }
            removeMenuLayout(mSeekLayout);
        }
        return super.onOk();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.btn_original) {
            mEvent.setEvent(event);
            final int action = mEvent.getAction();
            // Only single-pointer touches act. Action 0 and 1 match MotionEvent.ACTION_DOWN and
            // ACTION_UP: the press shows the original and the release re-enters edit mode.
            if ((pointerCnt = mEvent.getPointerCount()) == 1) {
                if (action == 0) {
                    getScreenControl().prepareShowOriginal();
                    // Keeps the currently displayed blended bitmap in mNewBitmap while the
                    // original is shown.
                    mNewBitmap = getGroundImageBitmap();
                    showOriginMode();
                    getLayoutController().setTitleRes(R.string.original);
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("action", "click");
                        obj.put("from", mReportType);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    StatsReporter.reportEvent(getActivity()
                            .getApplicationContext(), "compare", obj);
                } else if (action == 1) {
                    enterEditMode();
                }
            }
        }
        // Returning false leaves the touch unconsumed.
        return false;
    }

    @Override
    public void perform() {
        // The base perform takes the snapshots and turns panning and zooming off, so they are
        // turned back on here.
        super.perform();
        getGroundImage().setTranslatable(true);
        getGroundImage().setScalable(true);
		mSeekLayout = new BeautifySeekLayout(getLayoutController().getActivity(), null);
		addMenuLayout(mSeekLayout);
		mSeekLayout.setSeekbarType(true);
		mSeekLayout.setVisibility(View.VISIBLE);
		mSeekLayout.hideArrows();
		mSeekLayout.getButton().setVisibility(View.GONE);
		// Adds left padding to the bottom layout; onOk and onCancel reset it to zero.
		mSeekLayout.getBottomLayout().setPadding(getLayoutController().getActivity().getResources()
				.getDimensionPixelSize(R.dimen.seek_layout_padding_left), 0, 0, 0);
		// Starts the seek bar at 56 and sends its changes to this object's stopUpdate and update;
		// the first preview in onPostExecute uses the same 56.
		SnapSeekBarController controler = new SnapSeekBarController(mSeekLayout, this, 56);

		mBtnOriginal = mSeekLayout.findViewById(R.id.btn_original);
		mBtnOriginal.setVisibility(View.VISIBLE);
		mBtnOriginal.setOnTouchListener(this);

        reportShow("compare");
        try {
            // Displays a separate copy of the current image. Any failure, including
            // OutOfMemoryError, is only logged and the current image stays shown.
            mNewBitmap = Bitmap.createBitmap(getGroundImageBitmap());
            setGroundImageBitmap(mNewBitmap);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Processes mOriginBitmap on the thread pool, so every later blend starts from unprocessed
        // pixels.
        new PerformTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mOriginBitmap);
        addPreView();

    }

    @Override
    public void stopUpdate(int degree, boolean isInProgress) {
        // For example, a degree of 56 gives a ratio of 0.56, which weights the blend of the
        // original and processed pixels.
        double ratio = ((double) degree) / 100;
        try {
            // Builds a new bitmap on each call, so the displayed bitmap is replaced rather than
            // edited in place.
            Bitmap temp = Bitmap.createBitmap(mOriginBitmap.getWidth(), mOriginBitmap.getHeight(),
                    mOriginBitmap.getConfig());
            temp.setPixels(
                    BitmapUtils2.blendPixels(mOriginBitmap, mPerformedBitmap, ratio * RATIO_ADJUST),
                    0, mOriginBitmap.getWidth(), 0, 0, mOriginBitmap.getWidth(),
                    mOriginBitmap.getHeight());

            setGroundImageBitmap(temp);
            getGroundImage().invalidateView();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    @Override
    public void update(int degree) {
    }

    /**
     * Shows a loading dialog, produces the processed bitmap off the UI thread, then dismisses the
     * dialog and displays the first blend.
     */
    public class PerformTask extends AsyncTask<Bitmap, Void, Bitmap> {

        private Dialog mDialog;

        private PerformTask() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            mDialog = AppContext.getInstance().createLoadingDialog(getLayoutController().getActivity());
            mDialog.show();
        }

        @Override
        public Bitmap doInBackground(Bitmap... params) {

            try {
                // Smoothing runs first and brightening second. Any error makes this return null,
                // and onPostExecute then leaves the display unchanged.
                Bitmap soften = LiveSmoothManager.getInstance()
                        .applyCatchSmoothBitmap(
                                getLayoutController().getActivity(), params[0]);

                return getPerformBitmap(soften);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Bitmap result) {
            if (mDialog != null) {
                mDialog.dismiss();
            }
            if (result != null) {
                try {
                    mPerformedBitmap = result;
                    // The first preview after processing uses the seek bar's starting value of 56.
                    stopUpdate(56, false);
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
