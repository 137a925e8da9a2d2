/*
 * Applies a one-tap beautify to the whole image at one of six strengths chosen on a snapping seek
 * bar, with a press-and-hold button that shows the original for comparison. perform copies the
 * ground bitmap into a mutable mNewBitmap, restores the saved level and starts PerformTask.
 * PerformTask detects eye and mouth points once, then runs applyBeautify from mOriginBitmap into
 * mNewBitmap off the UI thread and shows the result when done. stopUpdate turns seek bar releases
 * into level changes and new tasks. onOk saves the level, while onCancel puts back the pre-edit
 * bitmap and frees the copy.
 */
package cn.fenlavo.motu.effectlib;

import com.selfie.beautycam.camera.makeup.R;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.garrilix.lib.filters.CMTProcessor;
import cn.garrilix.lib.makeup;
import cn.fenlavo.motu.layout.AutoBeautyLayout;
import cn.fenlavo.motu.layout.SixDegreeBarLayout;

import app.editor.AppContext;
import app.editor.AppSettings;
import app.editor.BitmapFilters;
import app.editor.ErrorHandler;
import app.editor.ImageWarpHelper;
import app.editor.LayoutController2;
import app.editor.SnapSeekBarController;
import app.editor.StatsReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalAutoBeautyEffect extends GlobalEffect implements SnapSeekBarController.ProgressListener, View.OnTouchListener {
    private static boolean mSmoothInited = false;
    public TextView mBtnOriginal;
    /**
     * Rows are indexed by mLevel 0..5, and each row is passed whole to applyBeautify. There,
     * entries 0 and 1 drive the face warp and entry 3 the brightening, so row 0 only copies the
     * pixels unchanged.
     */
    public int[][] BEAUTIFY_DEGREE = new int[][]{new int[]{0, 0, 0, 0}, new int[]{20, 20, 50, 13}, new int[]{25, 25, 60, 25}, new int[]{35, 35, 80, 33}, new int[]{50, 50, 90, 55}, new int[]{70, 70, 100, 70}};
    /**
     * Snapped seek bar position 0..100 in steps of 20, equal to mLevel*20.
     */
    private int DEFAULT_POSITION;
    private final int FIFTH = 80;
    private final int FIRST = 0;
    private final int FORTH = 60;
    /**
     * Last applied seek position, not a level index. A value of 0 means no beautify is applied,
     * and onTouch then skips switching modes.
     */
    private int LAST_LEVEL = 40;
    private final int LEVEL_INTERVAL = 20;
    private int mLevel = 2;
    private Point mLeft = new Point();
    private AutoBeautyLayout mMenuLayout = null;
    private Bitmap mNewBitmap;
    private Point mMouth = new Point();
    private SixDegreeBarLayout mManualDegreeBar;
    private boolean isHaseFace = false;
    /**
     * True until the first PerformTask run has tried face detection; later runs reuse the stored
     * mLeft, mRight and mMouth.
     */
    private boolean isFistTime = true;
    private Point mRight = new Point();
    private final int SECOND = 20;
    private final int THIRD = 40;
    private final int SIXTH = 100;

    /**
     * Runs applyBeautify on a pool thread behind a progress dialog. It always returns null: the
     * result is written into mNewBitmap, which onPostExecute installs and redraws.
     */
    public class PerformTask extends AsyncTask<Bitmap, Void, Bitmap> {
        private Dialog mDialog = null;

        private PerformTask() {
        }

        public void onPreExecute() {
            super.onPreExecute();
            this.mDialog = AppContext.getInstance().createProgressDialog(GlobalAutoBeautyEffect.this.getLayoutController().getActivity());
            this.mDialog.show();
        }

        public Bitmap doInBackground(Bitmap... params) {
            try {
                if (GlobalAutoBeautyEffect.this.isFistTime) {
                    if (GlobalAutoBeautyEffect.this.getScreenControl().getGestureListener().ensureBeauty()) {
                        int[] eyePoints = new int[4];
                        makeup.GetEyeCenterPoints(eyePoints);
                        GlobalAutoBeautyEffect.this.mLeft.x = eyePoints[0];
                        GlobalAutoBeautyEffect.this.mLeft.y = eyePoints[1];
                        GlobalAutoBeautyEffect.this.mRight.x = eyePoints[2];
                        GlobalAutoBeautyEffect.this.mRight.y = eyePoints[3];
                        // The same array is reused for the mouth, and only its first two entries
                        // are read back.
                        makeup.GetMouthCenterPoints(eyePoints);
                        GlobalAutoBeautyEffect.this.mMouth.x = eyePoints[0];
                        GlobalAutoBeautyEffect.this.mMouth.y = eyePoints[1];
                        GlobalAutoBeautyEffect.this.isHaseFace = true;
                    } else {
                        GlobalAutoBeautyEffect.this.isHaseFace = false;
                    }
                    GlobalAutoBeautyEffect.this.isFistTime = false;
                }
                // Errors, including a missing native library or running out of memory, are logged
                // here so the dialog is still dismissed in onPostExecute.
                GlobalAutoBeautyEffect.this.applyBeautify(GlobalAutoBeautyEffect.this.getLayoutController().getActivity(), GlobalAutoBeautyEffect.this.mOriginBitmap, GlobalAutoBeautyEffect.this.mNewBitmap, GlobalAutoBeautyEffect.this.BEAUTIFY_DEGREE[GlobalAutoBeautyEffect.this.mLevel], GlobalAutoBeautyEffect.this.mLeft, GlobalAutoBeautyEffect.this.mRight, GlobalAutoBeautyEffect.this.mMouth, GlobalAutoBeautyEffect.this.isHaseFace);
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e2) {
                e2.printStackTrace();
                ErrorHandler.handleOutOfMemory(GlobalAutoBeautyEffect.this.getScreenControl());
            } catch (Exception e3) {
                e3.printStackTrace();
            } catch (ExceptionInInitializerError e4) {
                e4.printStackTrace();
            }
            return null;
        }

        public void onPostExecute(Bitmap result) {
            if (this.mDialog != null) {
                this.mDialog.dismiss();
            }
            try {
                GlobalAutoBeautyEffect.this.setGroundImageBitmap(GlobalAutoBeautyEffect.this.mNewBitmap);
                GlobalAutoBeautyEffect.this.getGroundImage().invalidateView();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e2) {
                e2.printStackTrace();
            }
        }
    }

    private void releaseMenuLayout() {
        if (this.mMenuLayout != null) {
            removeMenuLayout(this.mMenuLayout);
            this.mMenuLayout.resetState();
            this.mMenuLayout = null;
        }
    }

    /**
     * Returns true only when the face warp ran. in and out must have the same size and out must be
     * mutable, since all pixels are read into one width*height array and written back with
     * setPixels.
     */
    public boolean applyBeautify(Context context, Bitmap in, Bitmap out, int[] degrees, Point left, Point right, Point mouth, boolean isHasFace) {
        boolean applied = false;
        // A negative first degree selects a random warp with a preset direction
        if (degrees[0] < 0) {
            boolean xFlipped;
            boolean yFlipped;
            switch (degrees[0]) {
                case -4:
                    xFlipped = true;
                    yFlipped = true;
                    break;
                case -3:
                    xFlipped = true;
                    yFlipped = false;
                    break;
                case -2:
                    xFlipped = false;
                    yFlipped = true;
                    break;
                case -1:
                    xFlipped = false;
                    yFlipped = false;
                    break;
                default:
                    xFlipped = true;
                    yFlipped = false;
                    break;
            }
            // Each random strength falls in 120..169 and is positive when its axis is flipped. For
            // example, -2 gives a negative first value and a positive second value, with
            // brightening entry 2.
            degrees = new int[]{(xFlipped ? 1 : -1) * ((int) ((Math.random() * 50.0d) + 120.0d)), (yFlipped ? 1 : -1) * ((int) ((Math.random() * 50.0d) + 120.0d)), 40, 2};
        }
        int width = in.getWidth();
        int height = in.getHeight();
        int[] pixels = new int[(width * height)];
        in.getPixels(pixels, 0, width, 0, 0, width, height);
        if (degrees[3] != 0) {
            // Maps entry 3 to a brightness strength with integer division. For example, level 2
            // gives 25*30/100+40 = 47, and level 5 gives 61.
            CMTProcessor.brightEffect(pixels, width, height, degrees[3] * 30 / 100 + 40);
            BitmapFilters.applyAdjustmentToPixels(pixels, width, height, -10);
        }
        // Without a face, or with both warp strengths zero, only the brightened pixels are copied
        // to out.
        if (!isHasFace || (degrees[1] == 0 && degrees[0] == 0)) {
            out.setPixels(pixels, 0, width, 0, 0, width, height);
        } else {
            ImageWarpHelper.warpCurve(pixels, width, height, left, right, mouth, degrees[1], degrees[0]);
            out.setPixels(pixels, 0, width, 0, 0, width, height);
            applied = true;
        }
        return applied;
    }

    public boolean onCancel() {
        mSmoothInited = false;
        // The pre-edit bitmap goes back on screen before the working copy is recycled, so the view
        // never holds a recycled bitmap.
        setGroundImageBitmap(this.mPreStateBitmap);
        if (this.mNewBitmap != null) {
            this.mNewBitmap.recycle();
            this.mNewBitmap = null;
        }
        releaseMenuLayout();
        return super.onCancel();
    }

    public boolean onOk() {
        // At level 0 the pre-edit bitmap is restored instead of keeping mNewBitmap, which may
        // still hold an earlier beautified result.
        if (this.mLevel == 0) {
            setGroundImageBitmap(this.mPreStateBitmap);
        }
        mSmoothInited = false;
        AppSettings.setAutoBeautyLevel(this.mLevel);
        releaseMenuLayout();
        return super.onOk();
    }

    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.ORIGINAL_BUTTON) {
            this.mEvent.setEvent(event);
            int action = this.mEvent.getAction();
            // Only single-finger touches count. Action 0 is treated as a press and 1 as a release,
            // so the original shows while the button is held and edit mode returns on release.
            if ((this.pointerCnt = this.mEvent.getPointerCount()) == 1) {
                if (action == 0) {
                    if (this.LAST_LEVEL != 0) {
                        showOriginMode();
                    }
                    getLayoutController().setTitleRes(R.string.COMPARE);
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("action", "click");
                        obj.put("from", this.mReportType);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    StatsReporter.reportEvent(getActivity().getApplicationContext(), "compare", obj);
                } else if (action == 1) {
                    if (this.LAST_LEVEL != 0) {
                        enterEditMode();
                    }
                    getLayoutController().setTitleRes(R.string.EDIT);
                }
            }
        }
        // Returning false does not consume the event.
        return false;
    }

    public void perform() {
        super.perform();
        getGroundImage().setTranslatable(Boolean.valueOf(true));
        getGroundImage().setScalable(Boolean.valueOf(true));
        try {
            // A mutable ARGB_8888 copy is needed because applyBeautify writes into it with
            // setPixels.
            this.mNewBitmap = getGroundImageBitmap().copy(Bitmap.Config.ARGB_8888, true);
            setGroundImageBitmap(this.mNewBitmap);
            this.mLevel = AppSettings.getAutoBeautyLevel();
            this.mMenuLayout = new AutoBeautyLayout(getLayoutController().getActivity(), null);
            addMenuLayout(this.mMenuLayout);
            this.mBtnOriginal = (TextView) this.mMenuLayout.findViewById(R.id.ORIGINAL_BUTTON);
            this.mBtnOriginal.setVisibility(View.VISIBLE);
            this.mBtnOriginal.setOnTouchListener(this);
            reportShow("compare");
            this.mManualDegreeBar = (SixDegreeBarLayout) this.mMenuLayout.findViewById(R.id.SIX_DEGREE_BAR);
            // Maps the saved level to a seek position, for example level 2 to 40, and records it
            // as already applied.
            this.DEFAULT_POSITION = this.mLevel * 20;
            this.LAST_LEVEL = this.DEFAULT_POSITION;
            new SnapSeekBarController(this.mManualDegreeBar, this, this.DEFAULT_POSITION, false);
            addPreView();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            ErrorHandler.handleOutOfMemory(getScreenControl());
            // A failure during setup returns before any task starts.
            return;
        } catch (Exception e2) {
            e2.printStackTrace();
            return;
        }
        // A saved level of 0 runs no task, and LAST_LEVEL 0 lets the first nonzero seek start one.
        if (this.mLevel != 0) {
            new PerformTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Bitmap[]{this.mOriginBitmap});
        } else {
            this.LAST_LEVEL = 0;
        }
    }

    public void showOriginanBitmap() {
        getScreenControl().setMainBitmap(getBitmapController().getOriginBitmap());
    }

    public void stopUpdate(int progressPercent, boolean fromUser) {
        boolean inRange = true;
        this.DEFAULT_POSITION = progressPercent;
        // Snap the progress to the nearest level step
        if (progressPercent < 10) {
            this.DEFAULT_POSITION = 0;
        } else if (progressPercent >= 10 && progressPercent < 30) {
            this.DEFAULT_POSITION = 20;
        } else if ((progressPercent >= 30) & (progressPercent < 50)) {
            this.DEFAULT_POSITION = 40;
        } else if (progressPercent >= 50 && progressPercent < 70) {
            this.DEFAULT_POSITION = 60;
        } else if (progressPercent >= 70 && progressPercent < 90) {
            this.DEFAULT_POSITION = 80;
        } else {
            this.DEFAULT_POSITION = 100;
        }
        if (progressPercent != this.DEFAULT_POSITION) {
            this.mManualDegreeBar.getSeekBar().setProgress(this.DEFAULT_POSITION);
        }
        int lastLevel = this.LAST_LEVEL;
        if (lastLevel != this.DEFAULT_POSITION) {
            this.LAST_LEVEL = this.DEFAULT_POSITION;
            // Leaving 0 starts a task that may still run face detection, since isFistTime is
            // untouched here.
            if (lastLevel == 0) {
                // Keeps mLevel a valid row of BEAUTIFY_DEGREE; snapped positions 0..100 always
                // pass.
                if (this.DEFAULT_POSITION / 20 < 0 || this.DEFAULT_POSITION / 20 > 5) {
                    inRange = false;
                }
                if (inRange) {
                    this.mLevel = this.DEFAULT_POSITION / 20;
                    new PerformTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Bitmap[]{this.mOriginBitmap});
                    return;
                }
                return;
            } else if (this.DEFAULT_POSITION == 0) {
                this.mLevel = this.DEFAULT_POSITION / 20;
                showOriginMode();
                return;
            } else {
                if (this.DEFAULT_POSITION / 20 < 0 || this.DEFAULT_POSITION / 20 > 5) {
                    inRange = false;
                }
                if (inRange) {
                    this.mLevel = this.DEFAULT_POSITION / 20;
                    // Between two nonzero levels, the task skips detection and reuses the stored
                    // face points.
                    this.isFistTime = false;
                    new PerformTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Bitmap[]{this.mOriginBitmap});
                    return;
                }
                return;
            }
        }
    }

    /**
     * Intermediate drags are ignored; only the release handled in stopUpdate changes the level.
     */
    public void update(int progressPercent) {
    }

    public GlobalAutoBeautyEffect(LayoutController2 layoutController) {
        super(layoutController);
        // mReportType tags the compare statistics sent from onTouch.
        this.mReportType = "one_click";
    }
}
