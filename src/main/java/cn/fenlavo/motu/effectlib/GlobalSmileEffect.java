/*
 * Applies a smile warp to a detected face. perform displays a mutable ARGB_8888 copy of the image
 * as mNewBitmap and starts a background check for a face. When a face is found, that task warps
 * mOriginBitmap into mNewBitmap at the default degree and shows the guide once; otherwise it shows
 * no-face tips. Each seek-bar stop re-warps mOriginBitmap at the new degree on a bolts background
 * executor and re-displays mNewBitmap on the UI thread. A compare button shows the original while
 * held, and a guide button opens the guide screen.
 */
package cn.fenlavo.motu.effectlib;

import com.selfie.beautycam.camera.makeup.R;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;

import cn.garrilix.lib.makeup;
import cn.fenlavo.motu.layout.BeautifySeekLayout;
import cn.fenlavo.motu.photowonder.BeautifyGuideActivity;

import java.util.concurrent.Callable;

import app.editor.AppContext;
import app.editor.AppSettings;
import app.editor.LayoutController2;
import app.editor.SnapSeekBarController;
import app.editor.StatsReporter;


import org.json.JSONException;
import org.json.JSONObject;
import android.os.AsyncTask;
import bolts.Task;
import bolts.Continuation;

public class GlobalSmileEffect extends GlobalEffect implements View.OnTouchListener, View.OnClickListener {

    private View mBtnOriginal;
    private Bitmap mPerformedBitmap;
    private Bitmap mNewBitmap;
    private BeautifySeekLayout mSeekLayout;
    /**
     * Sets both the seek bar's starting position and the degree of the first warp.
     */
    private int defautDegree = 25;

    public GlobalSmileEffect(LayoutController2 layoutController) {
        super(layoutController);
        mShouldDetectFace = false;
        mReportType = "smile";
    }

    @Override
    public void enterEditMode() {

        super.enterEditMode();
        getLayoutController().setTitleRes(R.string.smile);
    }

    @Override
    public void setNewStateBack() {
    }

    @Override
    public boolean onCancel() {
        // Restores the pre-edit snapshot before super.onCancel recycles mOriginBitmap.
        getGroundImage().setBitmap(mPreStateBitmap);
        if (mSeekLayout != null) {
            mSeekLayout.getBottomLayout().setPadding(0, 0, 0, 0);
            removeMenuLayout(mSeekLayout);
        }
        return super.onCancel();
    }

    @Override
    public void onClick(View view) {
        // Reads mSeekLayout, so clicks are expected only after perform has created it.
        if (view.getId() == mSeekLayout.getGuideBtn().getId()) {
            showGuide();
        }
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
            // Only single-pointer touches act; action 0 (ACTION_DOWN) shows the original and 1
            // (ACTION_UP) returns to edit mode.
            if ((pointerCnt = mEvent.getPointerCount()) == 1) {
                if (action == 0) {
                    getScreenControl().prepareShowOriginal();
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
        return false;
    }

    public class FaceDetectAsyncTask extends AsyncTask<Void, Void, Boolean> {

        private Dialog mDialog;

        private FaceDetectAsyncTask() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            mDialog = AppContext.getInstance().createLoadingDialog(getLayoutController().getActivity());
            mDialog.show();
        }

        @Override
        public Boolean doInBackground(Void... voids) {
            // Runs on a worker thread. On success it writes the warped pixels into mNewBitmap,
            // which perform already set as the displayed bitmap.
            boolean result = getScreenControl().getGestureListener().ensureBeauty();
            if (result) {
                updateSmileWithDegree(defautDegree);
            }
            return result;
        }

        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            if (result) {
                // Show the guide only once
                if (!AppSettings.getFunctionNewFlag(""
                        + R.string.smile_guide_key)) {
                    AppSettings.setFunctionNewFlag(""
                            + R.string.smile_guide_key, true);
                    showGuide();
                }
            } else {
                // Taken when ensureBeauty returns false.
                getScreenControl().showTips(R.array.no_face_tips);
            }
        }
    }

    @Override
    public void perform() {
        super.perform();
        getGroundImage().setTranslatable(true);
        getGroundImage().setScalable(true);
    	mSeekLayout = new BeautifySeekLayout(getLayoutController().getActivity(), null);
    	addMenuLayout(mSeekLayout);
        mSeekLayout.setSeekbarType(true);
        mSeekLayout.setVisibility(View.VISIBLE);
        mSeekLayout.hideArrows();
        mSeekLayout.getButton().setVisibility(View.GONE);
        mSeekLayout.getGuideBtn().setVisibility(View.VISIBLE);
        mSeekLayout.getGuideBtn().setOnClickListener(this);
        mSeekLayout.getBottomLayout().setPadding(getLayoutController().getActivity().getResources()
                .getDimensionPixelSize(R.dimen.seek_layout_padding_left), 0, 0, 0);
        SnapSeekBarController controler = new SnapSeekBarController(mSeekLayout, this, defautDegree);

        mBtnOriginal = mSeekLayout.findViewById(R.id.btn_original);
        mBtnOriginal.setVisibility(View.VISIBLE);
        mBtnOriginal.setOnTouchListener(this);

        reportShow("compare");
        try {
            // The copy must be mutable, because setPixels in updateSmileWithDegree throws
            // IllegalStateException on an immutable bitmap.
            mNewBitmap = getGroundImageBitmap().copy(Bitmap.Config.ARGB_8888, true);
            setGroundImageBitmap(mNewBitmap);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        FaceDetectAsyncTask task = new FaceDetectAsyncTask();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void showGuide() {
        // Opens the guide screen with two images and one text, and with the common tips turned
        // off.
        Intent intent = new Intent(getLayoutController().getActivity(), BeautifyGuideActivity.class);
        intent.putExtra("image_id", R.drawable.smile_guide_image);
        intent.putExtra("image_id_2", R.drawable.smile_guide_image_2);
        intent.putExtra("text_id", R.string.smile_guide_tips);
        intent.putExtra("show_common_tips", false);
        getLayoutController().getActivity().startActivity(intent);
    }

    @Override
    public void stopUpdate(int degree, boolean isInProgress) {

        updateSmileWithDegreeInbackgound(degree);
    }

    @Override
    public void update(int degree) {
    }

    private void updateSmileWithDegree(int degree) {
        // For example, a degree of 25 gives a warp ratio of 0.25.
        float ratio = ((float) degree / 100);
        try {
            int w = mOriginBitmap.getWidth();
            int h = mOriginBitmap.getHeight();
            int[] iBuffer = new int[w * h];
            // Each warp reads from the untouched mOriginBitmap, so warps do not stack. Moving from
            // 25 to 50 gives a 0.5 warp of the original, not 0.25 applied on top of 0.25.
            mOriginBitmap.getPixels(iBuffer, 0, w, 0, 0, w, h);
            // The same buffer serves as both input and output.
            makeup.warpSmile(iBuffer, iBuffer, w, h, ratio);
            mNewBitmap.setPixels(iBuffer, 0, w, 0, 0, w, h);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    private void updateSmileWithDegreeInbackgound(final int degree) {
        final Dialog dialog = AppContext.getInstance().createLoadingDialog(getLayoutController().getActivity());

        // Task.call without an executor runs on the calling thread, so the dialog is shown there
        // before the warp starts.
        Task.call(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                dialog.show();
                return null;
            }
        }).onSuccess(new Continuation<Void, Object>() {
            @Override
            public Object then(Task<Void> task) throws Exception {
                updateSmileWithDegree(degree);
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Object, Object>() {
            @Override
            public Object then(Task<Object> task) throws Exception {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                setGroundImageBitmap(mNewBitmap);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }
}
