/*
 * Two static bitmap helpers: one reduces a bitmap's pixel contents to an int hash, and the other
 * loads an image from a url through Glide and passes the decoded Bitmap, or a failure, to a
 * callback.
 */
package app.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.util.Arrays;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class BitmapUtils3 {

    public static int hashBitmap(Bitmap bitmap) {
        // Every pixel is read row by row with a stride equal to the width, so two bitmaps with the
        // same size and pixels give the same hash; width*height ints are allocated at once.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return Arrays.hashCode(pixels);
    }

    public static void loadBitmap(Context context, final String url, final ResultCallback2<Bitmap> callback) {
        // With no callback, the load is never started.
        if (callback == null) {
            return;
        }
        RequestBuilder<Bitmap> imgReq = Glide.with(context).asBitmap();
        imgReq.load(url);
        imgReq.into(new SimpleTarget<Bitmap>() {
            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                callback.onError(new RuntimeException("Failed to load: "+url));
            }

            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                callback.onResult(resource);
            }
        });
    }
}
