package app.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * A watermark picture from the app's assets, decoded on first use. It is empty when the asset
 * cannot be decoded.
 */
public class ImageSource {
    private final Context context;
    private final String fileName;
    private final String assetPath;
    private Bitmap bitmap;

    public ImageSource(Context context, String fileName, String assetPath) {
        this.context = context;
        this.fileName = fileName;
        this.assetPath = assetPath;
    }

    public String getFileName() {
        return fileName;
    }

    public Bitmap getBitmap() {
        if (bitmap == null) {
            try (InputStream in = context.getAssets().open(assetPath)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    public boolean isEmpty() {
        return getBitmap() == null;
    }

    /**
     * Watermarks come with the app, so none is a VIP one.
     */
    public boolean isVip() {
        return false;
    }
}
