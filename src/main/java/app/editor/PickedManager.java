/*
 * Keeps a single shared selection of up to nine image URIs and loads a reduced,
 * orientation-corrected bitmap for each on a background thread pool. addImage inserts the URI into
 * uris and a matching ImageItem at the same end of items, then starts that item's LoadTask.
 * removeImage drops both entries and cancels the load. A finished task stores its bitmap on its
 * item.
 */
package app.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;

import com.selfie.beautycam.camera.makeup.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PickedManager {
    public static PickedManager instance;

    public List<Uri> uris = new ArrayList<>();
    public int targetWidth = 0;

    public ArrayList<ImageItem> items = new ArrayList<>();

    public static Executor executor;
    public static BlockingQueue<Runnable> queue ;

    public PickedManager () {
        // The pool uses every core but one, with at least one thread: 8 cores give 7 threads, and
        // 1 core gives 1.
        int processors = Runtime.getRuntime().availableProcessors();
        if (processors > 1) {
            --processors;
        }
        queue = new LinkedBlockingQueue<>();
        // Core and maximum sizes are equal and the queue is unbounded, so the pool stays fixed in
        // size and extra loads wait their turn.
        executor = new ThreadPoolExecutor(processors, processors, 1, TimeUnit.SECONDS, queue);
    }

    /**
     * Synchronized so that concurrent first calls cannot create two managers.
     */
    public static synchronized PickedManager getInstance () {
        if (instance == null) {
            instance = new PickedManager();
        }

        return instance;
    }

    public boolean addImage(Context context, Uri uri, boolean addToTop) {

        int count = getSelectedCount(context);
        // The cap of nine counts URIs, and a refused image leaves both lists unchanged.
        if( count >= 9) {
            return false;
        } else {
            if (addToTop) {
                uris.add(0, uri);
            } else {
                uris.add(uri);
            }

            // Computed once, from the first context seen, as half the display width: a display
            // 1080 pixels wide gives 540.
            if (targetWidth == 0) {
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                targetWidth = dm.widthPixels / 2;
            }

            ImageItem imageItem = new ImageItem();
            imageItem.uri = uri;
            imageItem.task = new LoadTask(context, targetWidth);
            // The item itself is the task's single argument, so the task writes its bitmap back to
            // the same object held in items.
            imageItem.task.executeOnExecutor(executor, imageItem);

            if (addToTop) {
                items.add(0, imageItem);
            } else {
                items.add(imageItem);
            }

            return true;
        }
    }

    public void reset(Context context) {
        clear(context);
    }

    /**
     * Returns the number of selected images.
     */
    public int getSelectedCount(Context context) {
        return uris.size();
    }

    /**
     * Returns the uri at the given position, or null if the position is out of range.
     */
    public Uri getImageUri(Context context, int position) {
        if (position >= 0 && position < uris.size()) {
            return uris.get(position);
        }

        return null;
    }

    /**
     * Returns the selected uris.
     */
    public List<Uri> getUris() {
        // Returns the live list, so any change the caller makes changes the selection.
        return uris;
    }

    /**
     * Returns the number of selected images.
     */
    public int getSelectedNum() {
        return uris.size();
    }

    /**
     * Returns the image selection summary text.
     */
    public Spanned getSelectedText(Context context) {

        // With nothing selected the initial prompt is shown; otherwise the count fills the format
        // string. Either way the result is parsed as HTML.
        return Html.fromHtml(getSelectedNum() == 0 ? context.getResources().getString(R.string.collage_most_mode_init_text) :
                context.getResources().getString(R.string.collage_most_mode_text, getSelectedNum()));
    }

    /**
     * Clears the selected images.
     */
    public void clear(Context context) {
        uris.clear();
        items.clear();
    }

    public void removeImage(Context context, Uri uri) {
        // Nothing happens when the URI was not selected. Otherwise, the first item whose URI
        // matches by reference or by equals has its load cancelled and is removed.
        if(uris.remove(uri)) {
            ImageItem imageItem = null;
            for(ImageItem v : items) {
                if(v.uri == uri || (v.uri != null && v.uri.equals(uri))) {
                    imageItem = v;
                    break;
                }
            }

            if(imageItem != null) {
                imageItem.task.cancelLoad();
                items.remove(imageItem);
            }
        }
    }


    public class ImageItem {
        public Uri uri;
        public Bitmap bitmap;
        public LoadTask task;
    }

    /**
     * Decodes one item's URI on the pool. The cancelled flag is volatile because cancelLoad sets
     * it from another thread while the decode checks it between stages.
     */
    public class LoadTask extends AsyncTask<ImageItem, Void, Bitmap> {
        public Context context;
        public BitmapFactory.Options options;
        public int targetWidth;
        public ImageItem item;
        public volatile boolean cancelled = false;


        public LoadTask(Context context, int targetWidth) {
            this.context = context;
            this.targetWidth = targetWidth;
        }

        public void cancelLoad() {
            cancelled = true;
            BitmapFactory.Options opts = options;
            if(opts != null) {
                // Aborts a decode already in progress on these options. options becomes null once
                // the full decode returns.
                opts.requestCancelDecode();
            }

            cancel(true);
        }

        @Override
        public Bitmap doInBackground(ImageItem... imageItems) {
            Bitmap bitmap = null;

            try{
                // Any exception or out-of-memory error leaves the result null, so the item keeps
                // no bitmap.
                item = imageItems[0];
                bitmap = decodeUri(item.uri);
            } catch (Exception e) {
            } catch (OutOfMemoryError oom) {
            }

            return bitmap;
        }

        public final Bitmap decodeUri(Uri uri) {

            // get image size
            options = new BitmapFactory.Options();
            // Bounds-only decoding fills outWidth and outHeight without returning a bitmap, which
            // is why the first stream is closed straight after.
            options.inJustDecodeBounds = true;
            InputStream inputStream = null;
            Bitmap bitmap = null;

            if(cancelled) {
                return null;
            }

            try {
                inputStream = context.getContentResolver().openInputStream(uri);
                BitmapFactory.decodeStream(inputStream, null, options);
                inputStream.close();

                // load image with enough size
                options.inJustDecodeBounds = false;
                int imageHeight = options.outHeight;
                // The sample size is the integer ratio of image width to target width, with a
                // minimum of 1. BitmapFactory rounds it down to a power of two, so a 4000 pixel
                // image with a target of 540 gives 7, is decoded at 4, and ends up about 1000
                // pixels wide.
                int sample = options.outWidth / targetWidth;
                options.inSampleSize = sample > 0 ? sample : 1;

                if(cancelled) {
                    return null;
                }

                // The first stream has been consumed, so the image is opened again for the full
                // decode. The finally block closes this second stream.
                inputStream = context.getContentResolver().openInputStream(uri);
                bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                options = null;

                if(cancelled) {
                    return null;
                }

                bitmap = applyRotation(bitmap, uri);

            } catch (OutOfMemoryError oom) {
                oom.printStackTrace();

            } catch (IOException ioe) {
                ioe.printStackTrace();

            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            return bitmap;
        }

        public final Bitmap applyRotation(Bitmap bitmap, Uri uri) {
            if(bitmap != null && uri != null) {
                // A nonzero angle from MediaImageUtils.getRotation is applied. If the rotated copy
                // runs out of memory, the unrotated bitmap is returned.
                int toggle = MediaImageUtils.getRotation(context, uri);
                if(toggle != 0) {
                    Matrix matrix = new Matrix();
                    matrix.setRotate(toggle);

                    if(cancelled) {
                        return null;
                    }

                    try {
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    } catch (OutOfMemoryError oom) {
                        oom.printStackTrace();
                    }
                }
            }

            return bitmap;
        }

        @Override
        public void onPostExecute(final Bitmap result) {
            // Runs on the main thread. When the cancelled flag is set, the decoded bitmap is
            // recycled instead of stored, and a null result leaves item.bitmap untouched.
            if(cancelled) {
                Logger.debug("ImageSelectionManager", "Bitmap load canceled: " + item.uri);

                if(result != null) {
                    result.recycle();
                }

            } else if(result != null) {
                Logger.debug("ImageSelectionManager", "Bitmap loaded: " + item.uri);
                item.bitmap = result;
            }
        }
    }
}
