/*
 * Loads an image from a Uri through Glide, or takes a given Bitmap, on a background thread. It
 * rejects images that are too small and returns a stack-blurred copy. The context and view are
 * held only weakly, so the task does not keep them alive. onPostExecute then hands the result to
 * the callback or, without one, sets it on the view.
 */
package app.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

public class BitmapLoadTask extends AsyncTask<Object, Void, Bitmap> {

    public static interface LoadCallback {

        public void onSuccess(Bitmap bitmap);

        public void onFailure();

    }

    public WeakReference<Context> contextRef;
    public WeakReference<ImageView> viewRef;
    public LoadCallback callback;

    public BitmapLoadTask(Context context, ImageView view) {
        this(context, view, null);
    }

    public BitmapLoadTask(Context context, ImageView view, LoadCallback callback) {
        contextRef = new WeakReference<Context>(context);
        viewRef = new WeakReference<ImageView>(view);
        this.callback = callback;
    }

    @Override
    public Bitmap doInBackground(Object... params) {

        // params must hold at least one element. A target that is neither a Uri nor a Bitmap ends
        // with a null result.
        Object target = params[0];

        float radius = 50;
        if (params.length >= 2) {
            // The radius is read through toString, so both a Number and a numeric String work.
            // Without this parameter it stays 50.
            radius = Float.valueOf(params[1].toString());
        }

        // the third parameter is parsed but not used
        if (params.length >= 3) {
            Float.valueOf(params[2].toString());
        }

        if (target == null) {
            return null;
        }

        Context context = deref(contextRef);
        if (context == null) {
            return null;
        }

        Bitmap bg = null;
        if (target instanceof android.net.Uri) {
            try {
                Uri uri = (Uri) target;
                final int[] size = AppSettings.getImageSize();
                RequestBuilder<Bitmap> u = Glide.with(context.getApplicationContext()).asBitmap();
                u.load(uri);
                // Blocks this background thread until Glide decodes the image at the size from
                // AppSettings. Any failure is printed and leaves bg null.
                bg = u.submit(size[0], size[1]).get();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else if (target instanceof Bitmap) {
            bg = (Bitmap) target;
        }

        if (bg == null || bg.isRecycled()) {
            return null;
        }

        // Width must reach both 300 and 30% of the screen width, and height must reach 300. On a
        // 1080-wide screen the width bound is 324, so a 320-pixel-wide image is rejected.
        if (bg.getWidth() < ScreenSize.getScreenWidth() * 0.3 || bg.getWidth() < 300
                || bg.getHeight() < 300) {
            return null;
        }

        try {

            int rgb = 255;

            // The float radius is truncated here, so 12.7 blurs with 12.
            bg = StackBlur.blur(bg, rgb, (int) radius);

            return bg;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    public final <T> T deref(WeakReference<T> ref) {
        if (ref != null && ref.get() != null) {
            return ref.get();
        }
        return null;
    }

    @Override
    public void onPostExecute(Bitmap result) {
        ImageView view = deref(viewRef);
        // Once the view has been collected, the callback is not called either, whatever the
        // result.
        if (view == null) {
            return;
        }

        if (result == null) {
            if (this.callback != null) {
                this.callback.onFailure();
            }
        } else {
            if (this.callback != null) {
                this.callback.onSuccess(result);
            } else {
                view.setImageBitmap(result);
            }
        }
    }

}
