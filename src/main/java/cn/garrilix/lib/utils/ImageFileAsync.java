/*
 * Runs image loading and saving on AsyncTask background threads and reports results once through
 * listeners on the UI thread. Each instance reuses one LoadTask and one SaveTask, replacing a task
 * only after it finishes, and returns -6 while it still runs. Load requests are recorded as
 * ThreadNote entries in a set. A request starts at once only when the set holds at most
 * MAX_CONCURRENT_THREAD_NUM entries, and each finishing LoadTask removes a note and starts one
 * pending task. Saving goes through ImageFileUtilsCompat.saveImage and then writes EXIF fields.
 */
package cn.garrilix.lib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import cn.garrilix.lib.exception.OtherException;

import java.io.FileNotFoundException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import cn.garrilix.lib.ImageFile;

/**
 * 提供图片加载和保存为文件异步处理。
 */
public class ImageFileAsync {

    /**
     * Holds load requests that are waiting or running, guarded by synchronizing on the set itself.
     * ThreadNote keeps Object equality, so entries are matched by identity.
     */
    private Set<ThreadNote> sImageTaskQueue = new HashSet<ThreadNote>();

    /**
     * With a limit of 1, a new request starts immediately only when its note is the sole entry.
     */
    private final int MAX_CONCURRENT_THREAD_NUM = 1;

    /**
     * Replaced on every saveImageAsync call, even one that returns -6, and cleared after one
     * callback.
     */
    private OnFileSavedListener mOnFileSavedListener;

    private OnFileLoadedListener mOnFileLoadedListener;

    /**
     * Holds the note for the most recent load request; LoadTask.onPostExecute removes this note
     * from the set.
     */
    private ThreadNote mThreadNote;

    private LoadTask mLoadTask;

    private SaveTask mSaveTask;

    /**
     * 图片异步加载。当图片读入内存以后，由{@link OnFileLoadedListener}接口返回Bitmap对象。
     *
     * @param context  一般传入应用所在Activity即可
     * @param iUri     要读入图片的Uri
     * @param iLishner 图片读入完成监听
     * @return 0: 读入开始， -6：读入已经开始；开始读入后，所有的结果错误码见{@link OnFileLoadedListener} 以及 {@link BitmapUtils}
     */
    public int loadImageAsync(Context context, Uri iUri, int degree, int quality,
                              OnFileLoadedListener iLishner) {
        // Passes a null tag, which still travels as the fifth task parameter.
        return loadImageAsync(context, iUri, degree, quality, null, iLishner);
    }

    /**
     * 保存图片为文件，路径iSavePath，保存后写入EXIF信息。
     *
     * @param context 一般传入应用所在Activity即可
     * @param bitmap  要保存的图片的Bitmap对象
     * @param sLisner 文件保存完成的监听
     * @return 0: success； -6： 保存已经开始。
     */
    public int saveImageAsync(Context context, Bitmap bitmap, String iSavePath,
                              int degree, OnFileSavedListener sLisner) {
        mOnFileSavedListener = sLisner;
        // An AsyncTask can execute only once, so a finished task is replaced, while a PENDING one
        // is reused.
        if (mSaveTask == null || mSaveTask.getStatus() == AsyncTask.Status.FINISHED) {
            mSaveTask = new SaveTask();
        }

        if (mSaveTask.getStatus() == AsyncTask.Status.RUNNING) {
            return -6;
        }
        // From Honeycomb on, plain execute() runs tasks serially, so the thread pool executor is
        // named explicitly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mSaveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    context, bitmap, iSavePath, degree);
        } else {
            mSaveTask.execute(context, bitmap, iSavePath, degree);
        }
        // 0 means only that the task started; the save outcome arrives through onFileSaved.
        return 0;
    }

    /**
     * 将读入请求加入队列，队列中任务数不超过MAX_CONCURRENT_THREAD_NUM时立即开始读入。
     *
     * @param context  一般传入应用所在Activity即可
     * @param iUri     要读入图片的Uri
     * @param tag      读入完成时随结果一并返回
     * @param iLishner 读入完成，回调函数。
     * @return 0: 读入开始， -6：读入已经开始
     */
    private int loadImageAsync(Context context, Uri iUri, int degree,
                               int quality, Object tag, OnFileLoadedListener iLishner) {
        // As on the save path, the listener is replaced even when -6 is returned.
        mOnFileLoadedListener = iLishner;
        if (mLoadTask == null || mLoadTask.getStatus() == AsyncTask.Status.FINISHED) {
            mLoadTask = new LoadTask();
        }
        if (mLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
            return -6;
        }

        synchronized (sImageTaskQueue) {
            // Parameters go in the order doInBackground reads them: context, uri, degree, quality,
            // tag.
            mThreadNote = new ThreadNote(mLoadTask, context, iUri, degree, quality, tag);
            sImageTaskQueue.add(mThreadNote);
            // Otherwise the task stays PENDING until a finishing LoadTask picks it from the set.
            if (sImageTaskQueue.size() <= MAX_CONCURRENT_THREAD_NUM) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    ((LoadTask) mThreadNote.task).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            mThreadNote.params);
                } else {
                    ((LoadTask) mThreadNote.task).execute(mThreadNote.params);
                }
            }
        }
        return 0;
    }

    /**
     * 图片保存完毕回调函数定义
     */
    public static interface OnFileSavedListener {
        void onFileSaved(int errorcode, Uri mUri);
    }

    /**
     * 图片读入完毕回调函数定义
     */
    public static interface OnFileLoadedListener {
        void onFileLoaded(int errorcode, Bitmap mBitmap, Object tag);
    }

    /**
     * 后台执行图片保存的类
     */
    public class SaveTask extends AsyncTask<Object, Void, Integer> {

        private Uri miUri;

        private SaveTask() {
        }

        @Override
        public Integer doInBackground(Object... params) {
            int mReturn = 0;
            Context context = (Context) params[0];
            Bitmap bitmap = (Bitmap) params[1];
            String iSavePath = (String) params[2];
            Integer degree = (Integer) params[3];
            try {
                // Saves at quality 80, then reopens the file at iSavePath to set EXIF model, make
                // and time; any exception is only printed.
                miUri = ImageFileUtilsCompat.saveImage(context, bitmap, iSavePath, degree, 80);
                ExifInterface exifInterface = new ExifInterface(iSavePath);
                exifInterface.setAttribute(ExifInterface.TAG_MODEL, Build.MODEL);
                exifInterface.setAttribute(ExifInterface.TAG_MAKE, Build.MANUFACTURER);
                exifInterface.setAttribute(ExifInterface.TAG_DATETIME,
                        System.currentTimeMillis() + "");
                exifInterface.saveAttributes();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mReturn;
        }

        @Override
        public void onPostExecute(Integer result) {
            if (mOnFileSavedListener != null) {
                mOnFileSavedListener.onFileSaved(result, miUri);
                mOnFileSavedListener = null;
            }
        }

    }

    /**
     * 后台执行图片读取的类
     */
    public class LoadTask extends AsyncTask<Object, Void, Integer> {
        private Bitmap miBitmap;
        private Object tag;

        private LoadTask() {
        }

        @Override
        public Integer doInBackground(Object... params) {
            // Result codes are 0 for success, -1 for OtherException or a null bitmap, -2 for file
            // not found and -5 for out of memory; they reach onFileLoaded unchanged.
            try {
                Context context = (Context) params[0];
                Uri iUri = (Uri) params[1];
                int degree = (Integer) params[2];
                int quality = (Integer) params[3];
                // Five params mean a tag slot was passed, and the tag (possibly null) is echoed to
                // the listener.
                if (params.length == 5) {
                    tag = params[4];
                }

                miBitmap = ImageFile.openImage(context, iUri, degree, quality);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                return -5;
            } catch (OtherException e) {
                e.printStackTrace();
                return -1;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return -2;
            }
            if (miBitmap == null) {
                return -1;
            }
            return 0;
        }

        @Override
        public void onPostExecute(Integer result) {
            // 检查读入队列中是否已完成并删除本线程运行记录
            synchronized (sImageTaskQueue) {
                // Removes the note held in mThreadNote, which is the most recent request's note.
                sImageTaskQueue.remove(mThreadNote);
                // 查一下有没有未排程的请求，如果有，挑一个出来进行。
                if (sImageTaskQueue.size() > 0) {
                    Iterator<ThreadNote> it = sImageTaskQueue.iterator();
                    while (it.hasNext()) {
                        ThreadNote mNote = it.next();
                        // Starts at most one PENDING task per completion; HashSet iteration order
                        // decides which one, not request order.
                        if (mNote.task.getStatus() == AsyncTask.Status.PENDING) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                ((LoadTask) mNote.task).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                        mNote.params);
                            } else {
                                ((LoadTask) mNote.task).execute(mNote.params);
                            }
                            break;
                        }
                    }
                }
            }

            // The listener is cleared after its one call, so a later completion does not report to
            // it again.
            if (mOnFileLoadedListener != null) {
                mOnFileLoadedListener.onFileLoaded(result, miBitmap, tag);
                mOnFileLoadedListener = null;
            }
        }
    }

    /**
     * Pairs a task with the arguments to pass when it is started later from the queue.
     */
    public class ThreadNote {
        public AsyncTask task;
        public Object[] params;

        public ThreadNote(AsyncTask iTask, Object... iParams) {
            task = iTask;
            params = iParams;
        }
    }
}
