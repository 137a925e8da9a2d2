/*
 * Loads bitmaps from file paths into ImageView widgets off the UI thread, and getInstance keeps
 * one shared loader with its own DiskCache. loadImage checks the cache under path plus timestamp.
 * On a miss it puts an AsyncDrawable holding a new BitmapLoadTask into the view, so the view
 * records which task owns it, and runs the task on the pool or, before Honeycomb, through
 * AsyncTask.execute. The task decodes a downsampled, rotated bitmap and caches it. On the UI
 * thread it shows the bitmap only if the view still points to that task. The listener fires on the
 * first image shown after setListener resets the loading flag.
 */
package app.editor;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.ImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageLoader2 {

    // 是否支持线程池
    public static final boolean SUPPORTS_THREAD_POOL = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    /**
     * Created lazily by getInstance under INSTANCE_LOCK and built from the application context, so
     * it does not hold an activity.
     */
    public static ImageLoader2 instance;
    public DiskCache diskCache;
    public DiskCache.DiskCacheParams cacheParams;
    public Context context;
    // 线程池
    public Executor executor;
    // 任务序列
    public BlockingQueue<Runnable> taskQueue;
    public static Object INSTANCE_LOCK = new Object();
    public final Object executorLock = new Object();
    public final Object queueLock = new Object();

    public ImageLoadListener listener;
    /**
     * Set once the listener has been called, so onImageLoaded fires at most once until setListener
     * or clearCache clears it.
     */
    public boolean loading;

    public interface ImageLoadListener {
        void onImageLoaded();
    }

    public void setListener(ImageLoadListener listener) {
        this.loading = false;
        this.listener = listener;
    }

    /**
     * Only the first call builds the loader; later calls return it and ignore their context
     * argument.
     */
    public static ImageLoader2 getInstance(final Context context) {
        synchronized (INSTANCE_LOCK) {
            if (instance == null) {
                instance = new ImageLoader2(context.getApplicationContext());
            }
            return instance;
        }
    }

    public ImageLoader2(final Context context) {
        this.context = context;
        if (SUPPORTS_THREAD_POOL && executor == null) {
            synchronized (executorLock) {
                if (executor == null) {
                    // 核心线程数为CPU数量-1
                    int processors = Runtime.getRuntime().availableProcessors();
                    // One thread fewer than the CPU count, with a floor of one: 4 cores give 3
                    // threads, 1 core gives 1.
                    int threads = processors > 1 ? processors - 1 : 1;
                    taskQueue = new LinkedBlockingQueue<>();
                    // Core and maximum sizes are equal and the queue is unbounded, so extra tasks
                    // wait in taskQueue, where cancelTask can remove them before they start.
                    executor = new ThreadPoolExecutor(threads, threads, 1, TimeUnit.SECONDS, taskQueue);
                }
            }
        }
        if (diskCache == null) {
            synchronized (queueLock) {
                if (diskCache == null) {
                    cacheParams = new DiskCache.DiskCacheParams(context, "");
                    // Cache init is handed to a background thread so the constructor returns
                    // without waiting for disk work.
                    diskCache = DiskCache.create(null, cacheParams);

                    if (SUPPORTS_THREAD_POOL) {
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                diskCache.init();
                            }
                        });
                    } else {
                        new AsyncTask<String, Void, String>() {
                            @Override
                            protected String doInBackground(String... params) {
                                diskCache.init();
                                return "";
                            }
                        }.execute("");
                    }
                }
            }
        }
    }

    // 从缓存中取图片
    public final BitmapDrawable getCachedBitmap(String key) {
        return diskCache.getDrawable(key);
    }

    // 为ImageView加载图片
    public void loadImage(String url, int width, long timestamp, ImageView imageView, int limitWidth, int limitHeight) {
        // The key is the path followed by the decimal timestamp, so "/a.jpg" and 1700 give
        // "/a.jpg1700"; doInBackground builds the same key.
        final BitmapDrawable value = getCachedBitmap(url + String.valueOf(timestamp));
        if (value != null) {
            imageView.setImageDrawable(value);
        } else {
            // The task currently attached to this view through its AsyncDrawable, or null.
            final BitmapLoadTask task = findTask(imageView);
            // 如果有任务已经在加载中，判断是否是相同的
            if (isSameTask(url, task)) {
                return;
            } else {
                final BitmapLoadTask newTask = new BitmapLoadTask(imageView, limitWidth, limitHeight);
                final AsyncDrawable asyncDrawable = new AsyncDrawable(context.getResources(), newTask);
                // Setting the placeholder before starting the task makes the view point at
                // newTask, which is what onPostExecute checks before showing a result.
                imageView.setImageDrawable(asyncDrawable);
                String widthStr = String.valueOf(width);
                String timestampStr = String.valueOf(timestamp);
                if (SUPPORTS_THREAD_POOL) {
                    try {
                        newTask.executeOnExecutor(executor, url, widthStr, timestampStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        newTask.execute(url, widthStr, timestampStr);
                    } catch (RejectedExecutionException e) {}
                }
                // The previous task is cancelled only after the new one is attached, so a late
                // result from it fails the attachment check and is dropped.
                cancelTask(task);
            }
        }
    }

    /**
     * Writes only when nothing is cached under key, so an existing entry is never replaced.
     */
    public final void cacheBitmap(String key, BitmapDrawable value) {
        final BitmapDrawable old = getCachedBitmap(key);
        if (old == null) {
            diskCache.put(key, value);
        }
    }

    // 取消任务（若任务仍在队列中则先将其移除）
    public final void cancelTask(BitmapLoadTask task) {
        if (task != null) {
            if (SUPPORTS_THREAD_POOL) {
                // Removing a task that is still queued stops it from ever starting; a task that is
                // already running relies on cancel2 instead.
                if (taskQueue.contains(task)) {
                    // 任务尚在队列中则将任务删除，并取消其执行。
                    taskQueue.remove(task);
                }
            }
            task.cancel2();
        }
    }

    // 当前ImageView是否挂接了一个任务，挂接了返回关联的任务对象。
    public static BitmapLoadTask getAttachedTask(ImageView imageView) {
        return findTask(imageView);
    }

    /**
     * Returns null for a null view, for a view without an AsyncDrawable, or for one whose drawable
     * had its task cleared.
     */
    public static BitmapLoadTask findTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getTask();
            }
        }
        return null;
    }

    // 当前任务是否与要求的任务相同（同一个资源）
    public static boolean isSameTask(String url, BitmapLoadTask task) {
        if (task != null) {
            String taskUrl = task.url;
            if ((taskUrl == null) || (taskUrl != url)) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    // 任务
    public class BitmapLoadTask extends AsyncTask<String, Void, BitmapDrawable> {

        /**
         * A weak reference lets a discarded view be collected while its task is pending;
         * onPostExecute handles a cleared reference.
         */
        public final WeakReference<ImageView> imageRef;
        public String url;
        public volatile boolean cancelled = false;
        public int reqWidth;
        public int reqHeight;
        /**
         * Held while decoding so that cancel2 on another thread can call requestCancelDecode; it
         * is set to null after the full decode.
         */
        public BitmapFactory.Options options;

        public BitmapLoadTask(ImageView imageView, int limitWidth, int limitHeight) {
            imageRef = new WeakReference<>(imageView);
            reqWidth = limitWidth;
            reqHeight = limitHeight;
        }

        /**
         * Sets the volatile flag checked between decode steps, interrupts any BitmapFactory decode
         * in progress, then cancels the AsyncTask with interruption.
         */
        public void cancel2() {
            cancelled = true;
            final BitmapFactory.Options current = options;
            if (current != null) {
                current.requestCancelDecode();
            }
            cancel(true);
        }

        @Override
        public BitmapDrawable doInBackground(String... params) {
            try {
                url = params[0];
                // The width is parsed but not used; a non-numeric value throws, and the catch
                // turns that into a null result.
                Integer.parseInt(params[1]);
                final String timestamp = params[2];
                final String key = url + timestamp;
                // 从缓存中获取解码后的图像
                Bitmap bitmap = diskCache.getBitmap(key);
                if (bitmap != null) {
                    return new BitmapDrawable(context.getResources(), bitmap);
                }

                // 从文件中加载并解码
                bitmap = decodeSampledBitmap(url, reqWidth, reqHeight);
                if (bitmap != null) {
                    final BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                    // Stored under path plus timestamp and flushed at once so that a later lookup
                    // with the same key finds it.
                    diskCache.putEntry(key, drawable);
                    diskCache.flush();
                    return drawable;
                }

            } catch (Exception e) {
            } catch (OutOfMemoryError e) {
            }
            // 解码失败返回的图片对象为null
            return null;
        }

        // 根据标准宽高解码并缩放
        public final Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
            // 先获取图片原始宽高，计算采样率后再加载图片
            options = new BitmapFactory.Options();
            // The first pass reads only the dimensions: decodeFile returns null and fills outWidth
            // and outHeight.
            options.inJustDecodeBounds = true;
            Bitmap bitmap = null;
            try {
                if (cancelled) {
                    return null;
                }
                bitmap = BitmapFactory.decodeFile(path, options);
                options.inJustDecodeBounds = false;
                final int imageWidth = options.outWidth;
                final int imageHeight = options.outHeight;
                int inSampleSize = 1;
                // The smaller of the two integer ratios: a 4000x3000 image with 1000x1000 limits
                // gives min(4, 3) = 3, which BitmapFactory rounds down to a power of two, 2. A
                // zero limit throws ArithmeticException, which is caught, and null is returned.
                inSampleSize = Math.min(imageWidth / reqWidth, imageHeight / reqHeight);
                // An image smaller than the limits gives 0, which is raised to 1 so the image
                // decodes at full size.
                if (inSampleSize <= 0) {
                    inSampleSize = 1;
                }
                options.inSampleSize = inSampleSize;
                if (cancelled) {
                    return null;
                }
                bitmap = BitmapFactory.decodeFile(path, options);
                // Cleared so that cancel2 no longer reaches this options object once decoding is
                // done.
                options = null;
                if (cancelled) {
                    return null;
                }
                // The rotation is looked up from the file's URI; a cancel just before this returns
                // null and drops the decoded bitmap.
                Uri uri = Uri.fromFile(new File(path));
                bitmap = rotateBitmap(bitmap, uri);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        public final Bitmap rotateBitmap(Bitmap bitmap, Uri uri) {
            if (bitmap == null || uri == null) {
                return bitmap;
            }

            // A degree of zero returns the bitmap unchanged without allocating a rotated copy.
            int degree = MediaImageUtils.getRotation(getContext(ImageLoader2.this), uri);
            if (degree == 0) {
                return bitmap;
            }

            Matrix matrix = new Matrix();
            matrix.setRotate(degree);
            if (cancelled) {
                return null;
            }

            try {
                // When memory runs out, the unrotated bitmap is kept rather than failing the load.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        // 此时的加载操作执行在UI线程
        @Override
        public void onPostExecute(BitmapDrawable bitmap) {
            // A cancelled task detaches itself only if the view still holds its own placeholder,
            // so a newer task's AsyncDrawable is left alone.
            if (cancelled) {
                final ImageView imageView = imageRef.get();
                if (imageView != null) {
                    final Drawable drawable = imageView.getDrawable();
                    if (drawable instanceof AsyncDrawable) {
                        AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                        final BitmapLoadTask task = asyncDrawable.getTask();
                        if (this == task) {
                            asyncDrawable.clearTask(); // 解除关联
                        }
                    }
                }
            } else if (imageRef != null && bitmap != null) {
                final ImageView imageView = imageRef.get();
                // Shown only if this task is still attached; a view reused for another load has
                // moved on to a different task.
                if (this == getAttachedTask(imageView)) {
                    if (imageView != null) {
                        imageView.setImageDrawable(bitmap);
                        // This entry's key is the url alone, without the timestamp.
                        addBitmapToCache(ImageLoader2.this, url, bitmap);

                        // The first image shown raises loading and notifies the listener; later
                        // images skip this until loading is cleared.
                        if (!isLoading() && getListener() != null) {
                            setLoading(ImageLoader2.this, true);
                            getListener().onImageLoaded();
                        }
                    }
                }
            }
        }
    }

    /**
     * A placeholder without a bitmap whose role is to carry the owning task inside the ImageView.
     */
    public static class AsyncDrawable extends BitmapDrawable {

        public BitmapLoadTask taskRef;

        public AsyncDrawable(Resources res, BitmapLoadTask task) {
            super(res, (Bitmap) null);
            taskRef = task;
        }

        public void clearTask() {
            taskRef = null;
        }

        public BitmapLoadTask getTask() {
            return taskRef;
        }
    }

    boolean isLoading() {
        return loading;
    }

    private static void addBitmapToCache(ImageLoader2 imageLoader, String url, BitmapDrawable bitmapDrawable) {
        imageLoader.cacheBitmap(url, bitmapDrawable);
    }

    private static boolean setLoading(ImageLoader2 imageLoader, boolean loading) {
        imageLoader.loading = loading;
        return loading;
    }

    private static Context getContext(ImageLoader2 imageLoader) {
        return imageLoader.context;
    }

    private ImageLoadListener getListener() {
        return listener;
    }

    /**
     * Also drops the listener and resets loading, so the next listener set can be notified again.
     */
    public void clearCache() {
        diskCache.clear();
        loading = false;
        listener = null;
    }
}
