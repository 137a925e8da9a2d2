/*
 * Runs a one-shot image effect on the ground image in the background and passes the result to
 * subclasses. perform adds a ProcessTask to the static pendingTasks queue. runNext starts that
 * task only when the static running flag is clear, so tasks from all instances run one at a time,
 * in order; onPostExecute clears the flag and starts the next. The background step reuses a cached
 * result of matching size, or else copies the source and calls applyEffect. It saves a copy to
 * TempImageCache on a separate thread and gives onResult its own copy. onCancel and onOk clear the
 * overlays and the temp caches.
 */
package cn.garrilix.motu.effectlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.WindowManager;

import cn.garrilix.lib.filters.SmoothSkinProcessor;
import cn.garrilix.motu.photowonder.MotuProgressDialog;
import cn.garrilix.motu.view.TopBarLayout;

import app.editor.FaceFrame;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import app.editor.Logger;
import app.editor.ErrorHandler;
import app.editor.EffectTool;
import app.editor.LayoutController;
import app.editor.TempImageCache;

public abstract class OneKeyEffect extends EffectTool {

    public FaceFrame groundImage = null;
    /**
     * Field initializers run after super(layoutController) returns, so the layout controller is
     * available here.
     */
    public TopBarLayout topBar = getLayoutController().getTopBarLayout();

    public OneKeyEffect(LayoutController layoutController) {
        super(layoutController);
        // With this flag set, onOk turns face detection back on.
        mShouldDetectFace = true;
    }

    @Override
    public boolean onCancel() {
        // Both exits release the skin-smoothing cache and the saved temp images, clear the
        // overlays and show the ground image view again.
        SmoothSkinProcessor.closeCache();
        TempImageCache.clearSaved();
        getScreenControl().getOverlayContainer().removeAllViews();
        getScreenControl().showImageView(getGroundImage().getImageView());
        return true;
    }

    @Override
    public boolean onOk() {
        SmoothSkinProcessor.closeCache();
        TempImageCache.clearSaved();
        getScreenControl().getOverlayContainer().removeAllViews();
        getScreenControl().showImageView(getGroundImage().getImageView());
        if (mShouldDetectFace) {
            getScreenControl().getFaceDetector().setShouldDetectFace(true);
        }
        return true;
    }

    public void onProcessFinished() {
    }

    public abstract boolean applyEffect(Context context, Bitmap src);

    public abstract void onResult(Bitmap result);

    @Override
    public void perform() {
        // The ground image is captured once and reused by later runs of this instance.
        if (groundImage == null) {
            groundImage = getGroundImage();
        }
        pendingTasks.add(new ProcessTask());
        runNext();
    }

    public void runNext() {
        // Called from perform and after each finished task. It returns while a task is running, so
        // a perform call during a run only queues its task.
        if (running || pendingTasks.isEmpty()) {
            return;
        }
        setRunning(true);
        ProcessTask task = pendingTasks.poll();
        // The source bitmap is read when the task starts, not when it was queued.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, task.sourceBitmap());
    }

    public String getEffectName() {
        String className = this.toString();
        // With the Object.toString form name@hash, this keeps the simple class name:
        // "a.b.FooEffect@1f2e" gives "FooEffect".
        return className.substring(className.lastIndexOf('.') + 1, className.lastIndexOf('@'));
    }

    public final String makeCacheKey(Context context, String key) {
        // Without a context the bare key is used. Otherwise the context hash is appended, so
        // "FooEffect" with hash 1234 gives "FooEffect_1234", and each context has its own entries.
        if (context == null) {
            return key;
        }
        return key.concat("_").concat(String.valueOf(context.hashCode()));
    }

    public static String cacheKeyFor(OneKeyEffect effect, Context ctx, String key) {
        return effect.makeCacheKey(ctx, key);
    }

    public void clearCache() {
        // Marks this effect's key for the current activity through TempImageCache.markPending;
        // ProcessTask saves results with saveIfPending under the same kind of key.
        TempImageCache.markPending(makeCacheKey(getActivity(), getEffectName()));
    }

    public class ProcessTask extends AsyncTask<Bitmap, String, Boolean> {

        public MotuProgressDialog progressDialog;

        private Bitmap sourceBitmap() {
            return groundImage.getBitmap();
        }

        @Override
        public Boolean doInBackground(Bitmap... params) {

            // An empty, null or recycled source fails the task without touching the cache.
            if (params == null || params.length <= 0 || params[0] == null || params[0].isRecycled()) {
                return false;
            }

            final Context context = getActivity();

            final String noduplication = getEffectName();

            Bitmap result = TempImageCache.getCachedBitmap(context,makeCacheKey(context, noduplication));

            boolean resultOK = result != null && !result.isRecycled();

            // A cached result of another size is not reused: an 800×600 cache entry is ignored for
            // a 600×800 source.
            if (resultOK && (result.getWidth() != params[0].getWidth() || result.getHeight() != params[0].getHeight())) {
                resultOK = false;
            }

            if (!resultOK) {
                // 没有缓存或者缓存不可用要用效果计算
                try {

                    // The effect runs on a mutable copy, so the source bitmap stays unchanged.
                    result = params[0].copy(params[0].getConfig(), true);

                    // A false return discards the copy and fails the task.
                    if (!applyEffect(getLayoutController().getActivity(), result)) {
                        result.recycle();
                        return false;
                    }

                } catch (OutOfMemoryError e) {
                    ErrorHandler.handleOutOfMemory(getScreenControl());
                    return false;
                } catch (Exception e) {
                    return false;
                }
                try {

                    // The cache gets its own copy because result is recycled in the finally block
                    // below, possibly before the saving thread runs. If this copy cannot be made,
                    // only the caching is skipped.
                    final Bitmap cacheCopy = result.copy(result.getConfig(), true);

                    new Thread() {

                        @Override
                        public void run() {
                            if (cacheCopy != null && !cacheCopy.isRecycled()) {
                                TempImageCache.saveIfPending(context,makeCacheKey(context, noduplication), cacheCopy);
                                cacheCopy.recycle();
                            }
                        }
                    }.start();
                } catch (OutOfMemoryError e) {
                    //ignore copy bitmap failed
                } catch (Exception r) {

                }
            }

            if (result == null || result.isRecycled()) {
                return false;
            }

            try {
                int curWidth = result.getWidth();
                int curHeight = result.getHeight();
                int orgWidth = params[0].getWidth();
                int orgHeight = params[0].getHeight();
                if (curWidth == orgWidth && curHeight == orgHeight) {
                    // onResult gets a new copy to keep, since result itself is recycled in
                    // finally.
                    onResult(result.copy(result.getConfig(), true));
                } else {
                    return false;
                }
            } catch (OutOfMemoryError e) {
                return false;
            } catch (Exception r) {
                return false;
            } finally {
                result.recycle();
                result = null;
            }
            return true;
        }

        @Override
        public void onPostExecute(Boolean result) {
            // Only a successful run refreshes the ground image. The rest runs in every case, so
            // the top bar is re-enabled and the queue moves on.
            if (result) {
                // 更新界面
                groundImage.refresh();
            }
            onProcessFinished();
            topBar.getLeftView().setEnabled(true);
            topBar.getLeftView().setClickable(true);
            if (progressDialog != null) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {

                }
            }
            setRunning(false);
            runNext();
        }

        @Override
        public void onPreExecute() {
            topBar.getLeftView().setEnabled(false);
            topBar.getLeftView().setClickable(false);
            // The original effect skips both the confirm reset and the loading dialog.
            if (!getEffectName().equals("OneKeyOriginalEffect")) {
                // If confirm is enabled, it is disabled and a top bar reset is posted to the root
                // view, with no dialog. Otherwise a loading dialog is shown, and a
                // BadTokenException is only logged.
                if (getLayoutController().isConfirmEnabled()) {
                    getLayoutController().setConfirmEnabled(false);
                    getLayoutController().getRootView().post(new Runnable() {

                        @Override
                        public void run() {
                            getLayoutController().resetTopBar();
                        }
                    });
                } else {
                    try {
                        progressDialog = MotuProgressDialog.showLoading(getActivity());
                    } catch (WindowManager.BadTokenException e) {
                        Logger.debug("OneKeyEffect", e.getMessage());
                    }
                }
            }
            super.onPreExecute();
        }
    }

    /**
     * These fields are static, so the queue and the running flag are shared by every OneKeyEffect
     * instance and subclass.
     */
    public static Queue<ProcessTask> pendingTasks = new LinkedBlockingQueue<ProcessTask>();
    public static boolean running = false;

    public static boolean setRunning(boolean newState) {
        running = newState;
        return running;
    }
}
