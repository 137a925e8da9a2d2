/*
 * Base class for retouch effects that offer an automatic mode, driven by one degree slider, and a
 * manual brush mode with undo/redo. perform() runs a background face check when needDetectFace()
 * is true; the check shows a loading dialog, stores the eye and mouth centres from the makeup
 * library, then switches the menu to manual and marks the effect initialised. clickAuto and
 * clickManual flip the shared mode flags, the zoom view and undo/redo visibility. Releasing the
 * auto slider calls the subclass hooks setAutoProgress and then updateAutoEffect. onOk and
 * onCancel are refused until the face check has set the init flag.
 */
package cn.fenlavo.motu.effectlib;

import com.selfie.beautycam.camera.makeup.R;
import android.app.Dialog;
import android.view.View;

import cn.garrilix.lib.makeup;
import cn.fenlavo.motu.layout.DegreeBarLayout;
import cn.fenlavo.motu.layout.IntelligentBeautyMenuLayout;
import cn.fenlavo.motu.layout.MosaicUndoRedoLayout;
import cn.fenlavo.motu.layout.SeekBarLayout;
import cn.fenlavo.motu.photowonder.MotuToastDialog;

import app.editor.AppContext;
import app.editor.FloatPoint;
import app.editor.LayoutController2;
import app.editor.SnapSeekBarController;

import android.os.AsyncTask;

/**
 * 美化基类
 */
public abstract class PartialIntelligentEffect extends PartialEffect implements
        IntelligentBeautyMenuLayout.AutoManualCallback {
    public DegreeBarLayout mAutoBar;
    /**
     * The eye and mouth centres are filled only by a face check that finds a face, and stay null
     * otherwise.
     */
    public FloatPoint mLeftEyeCenter;
    public FloatPoint mRightEyeCenter;
    public FloatPoint mMouthCenter;
    // 是否为自动，默认为true
    private boolean mIsAutoEffect = true;
    // 各个功能默认的自动进度条
    public int defaultAutoDegree = 50;  // default 50
    // 是否有未保存的操作
    public boolean mIsHasUnsavedOperation = false;
    public int mToastDrawable = 0;
    private boolean isHasFace = false;
    public boolean mIsManualToastShowed = false;
    // 是否重置自动美化进度
    public boolean mIsResetAutoProgress = false;

    /**
     * Cleared the first time clickAuto applies the default auto effect, so later auto clicks keep
     * the current result.
     */
    private boolean mIsFirstAuto = true;

    public PartialIntelligentEffect(LayoutController2 controller) {
        super(controller);
        mShowToast = false;
    }

    @Override
    public void initMenuLayout() {
        mMenuLayout = new IntelligentBeautyMenuLayout(getLayoutController()
                .getActivity(), null);
        mBtnOriginal = ((IntelligentBeautyMenuLayout) mMenuLayout)
                .getmCompareView();
        mBtnOriginal.setOnTouchListener(this);

        mUndoRedoLayout = new MosaicUndoRedoLayout(
                getLayoutController().getActivity(), null);
        getLayoutController().addUndoRedoLayout(mUndoRedoLayout);
        mUndoRedoLayout.setOnUndoRedoListener(this);
        mUndoRedoLayout.setVisibility(View.VISIBLE);
        mUndoRedoLayout.updateUndoRedo(false, false);

        getGroundImage().getImageView().setOnTouchListener(this);

        mRoundView = getScreenControl().showFaceLayer(mIsShowPathView);
        addMenuLayout(mMenuLayout);

        ((IntelligentBeautyMenuLayout) mMenuLayout).setmCallback(this);
        mAutoBar = ((IntelligentBeautyMenuLayout) mMenuLayout)
                .getmAutoDegreeBar();
        mManualBar = ((IntelligentBeautyMenuLayout) mMenuLayout)
                .getmManualDegreeBar();
        // Dragging is ignored; only a release flagged as coming from the user pushes the value
        // into the subclass and re-renders the auto effect.
        new SnapSeekBarController(mAutoBar,
                new SnapSeekBarController.ProgressListener() {
                    @Override
                    public void update(int progress) {

                    }

                    @Override
                    public void stopUpdate(int progress, boolean fromUser) {
                        if (fromUser) {
                            setAutoProgress(progress);
                            updateAutoEffect();
                        }
                    }
                }, defaultAutoDegree);
        // The manual slider reports to this effect itself and starts at DEFAULT_POSITION.
        new SnapSeekBarController(mManualBar, this, DEFAULT_POSITION, true);

        // 默认状态是自动
        setAutoProgress(defaultAutoDegree);
    }

    @Override
    public boolean clickAuto() {
        // If a face is required but none was found, a two-second toast is shown and false is
        // returned, with the mode flags left unchanged.
        if (!isHasFace && needDetectFace()) {
            MotuToastDialog.showToast(getActivity(), R.string.no_face_detected,
                    R.drawable.no_face_icon, 2000);
            return false;
        }

        setmIsAutoEffect(true);
        setEnableZoomView(false);
        setmIsPerformEffect(false);
        hideRoundView();
        hideZoomView();
        mUndoRedoLayout.setVisibility(View.GONE);

        // Example: if needDetectFace() is true and mLeftEyeCenter is still null, the default is
        // skipped and mIsFirstAuto stays true, so a later auto click tries again.
        if (mIsFirstAuto && !(needDetectFace() && (mLeftEyeCenter == null || mRightEyeCenter == null))) {//首次点击自动时应用默认效果
            mIsFirstAuto = false;
            setmIsInit(false);
            doAutoEffect();
        }
        return true;
    }

    @Override
    public boolean clickManual() {
        setmIsAutoEffect(false);
        setEnableZoomView(true);
        setmIsPerformEffect(true);
        hideRoundView();
        hideZoomView();
        mUndoRedoLayout.setVisibility(View.VISIBLE);

        // Undo is offered on return to manual only when auto work has not been saved yet.
        if (mIsHasUnsavedOperation) {
            mUndoRedoLayout.updateUndoRedo(true, false);
        }

        // The manual hint appears once per effect instance, and only when a subclass has set
        // mToastId.
        if (!mIsManualToastShowed && mToastId != 0) {
            MotuToastDialog.showToast(getActivity(), mToastId, mToastDrawable,
                    1500);
            mIsManualToastShowed = true;
        }
        return true;
    }

    /**
     * 自动美化时调用，将自动进度条设为默认值。
     */
    public void doAutoEffect() {
        mAutoBar.getSeekBar().setProgress(defaultAutoDegree);
    }

    public boolean needDetectFace() {
        return true;
    }

    @Override
    public void perform() {
        super.perform();
        prepare();
        if (needDetectFace()) {
            // Runs on the thread pool so the check does not wait behind other AsyncTasks on the
            // default serial executor.
            new FaceDetectAsyncTask().executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public void release() {
    }

    /**
     * 准备函数，子类可重写
     */
    public void prepare() {

    }

    public class FaceDetectAsyncTask extends AsyncTask<Void, Void, Boolean> {
        private Dialog mDialog;

        private FaceDetectAsyncTask() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            mDialog = AppContext.getInstance()
                    .createLoadingDialog(getLayoutController().getActivity());
            mDialog.show();
        }

        @Override
        public Boolean doInBackground(Void... params) {
            // Runs off the UI thread, and its result becomes isHasFace in onPostExecute.
            return getScreenControl().getGestureListener().ensureBeauty();
        }

        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            isHasFace = result;

            if (isHasFace) {
                // The one array is reused: it first holds left x, left y, right x, right y, then
                // the mouth call overwrites its first two entries.
                int[] data = new int[4];
                makeup.GetEyeCenterPoints(data);
                mLeftEyeCenter = new FloatPoint(data[0], data[1]);
                mRightEyeCenter = new FloatPoint(data[2], data[3]);

                makeup.GetMouthCenterPoints(data);
                mMouthCenter = new FloatPoint(data[0], data[1]);
            }

            // 人脸检测完毕之后，自动切到手动
            ((IntelligentBeautyMenuLayout) mMenuLayout).getmManualView()
                    .callOnClick();
            setmIsAutoEffect(false);
            setmIsInit(true);
        }
    }

    public void addForUndoRedo() {
        moveUp();
    }

    @Override
    public boolean onCancel() {
        // While the face check is still running, confirming or cancelling is refused.
        if (!ismIsInit()) {
            return false;
        }
        release();
        return super.onCancel();
    }

    @Override
    public boolean onOk() {
        if (!ismIsInit()) {
            return false;
        }
        release();
        return super.onOk();
    }

    @Override
    public void undo() {
        // Pending auto work is pushed through addForUndoRedo first, so the undo has something to
        // revert. The auto slider is then reset.
        if (mIsHasUnsavedOperation) {
            addForUndoRedo();
        }
        resetAutoProgress();
        super.undo();
    }

    @Override
    public void redo() {
        super.redo();
        resetAutoProgress();
    }

    /**
     * The null checks cover calls made before initMenuLayout has created the bar. The unsaved flag
     * is cleared because the auto result is now part of the history.
     */
    public void resetAutoProgress() {
        SeekBarLayout autoBar = mAutoBar;
        if (autoBar != null && autoBar.getSeekBar() != null) {
            mAutoBar.getSeekBar().setProgress(0);
        }

        mIsHasUnsavedOperation = false;
    }

    /**
     * 实现自动美化的算法。
     */
    public abstract void updateAutoEffect();

    public abstract void setAutoProgress(int progress);

    public boolean ismIsAutoEffect() {
        return mIsAutoEffect;
    }

    public void setmIsAutoEffect(boolean mIsAutoEffect) {
        this.mIsAutoEffect = mIsAutoEffect;
    }


}
