package app.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A watermark picture from the app's assets, decoded on first use. It is empty when the asset
 * cannot be decoded. Collage templates use it for their picture slots too (see the JSON
 * constructor).
 */
public class ImageSource {
    private final Context context;
    private final String fileName;
    private final String assetPath;
    private Bitmap bitmap;
    public Rect rect;

    public ImageSource(Context context, String fileName, String assetPath) {
        this.context = context;
        this.fileName = fileName;
        this.assetPath = assetPath;
    }

    /**
     * A picture slot of a collage template: entry index of the ImageLayer's ImageArray, read as
     * [left, top, right, bottom] in template pixels. Such a source holds no picture of its own.
     */
    public ImageSource(JSONObject layer, int index, String dataPath) {
        this.context = null;
        this.fileName = null;
        this.assetPath = null;
        try {
            JSONArray array = layer.getJSONArray("ImageArray").getJSONArray(index);
            rect = new Rect(array.getInt(0), array.getInt(1), array.getInt(2), array.getInt(3));
        } catch (JSONException e) {
            e.printStackTrace();
        }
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
