/*
 * Holds one sticker picture read from a JSON object: its asset path, its rectangle and whether a
 * colour filter applies. The first load scales the picture once and caches the result.
 */
package app.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import cn.garrilix.lib.ImageFile;

public class StickerItem3 {
    public boolean isColorFilterEnabled() {
        return colorFilterEnabled;
    }

    public String picPath;
    public Rect rect;
    public boolean colorFilterEnabled = true;

    public Bitmap scaledBitmap;

    /**
     * The first call loads the asset, scales it by ratio and caches it. For example, 200x100 at
     * ratio 0.5 becomes 100x50. Later calls return the cached bitmap and ignore context and ratio.
     * A failed load returns null and caches nothing.
     */
    public Bitmap loadScaledBitmap(Context context, float ratio) {
        if (scaledBitmap != null) {
            return scaledBitmap;
        }

        Bitmap bitmap = ImageFile.getBitmapFromAssets(context, picPath);
        if (bitmap == null)
            return null;
        scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * ratio),
                (int) (bitmap.getHeight() * ratio), true);
        // createScaledBitmap can return its input when the size does not change. The source is
        // recycled only when a new bitmap was made.
        if (scaledBitmap != bitmap) {
            bitmap.recycle();
        }
        return scaledBitmap;
    }

    public Rect getRect() {
        return rect;
    }

    public StickerItem3() {

    }

    public StickerItem3(JSONObject object, String path) {
        try {

            // The picture path is the given directory joined with the "pic" value. Keys read after
            // a missing key keep their defaults, such as a null rect.
            picPath = path + "/" + object.getString("pic");
            object.getDouble("rotate");
            // Defaults to true when the key is absent.
            colorFilterEnabled = object.optBoolean("color_filter_enabled", true);

            JSONArray array = object.getJSONArray("rect");
            // The array is read as left, top, right, bottom.
            rect = new Rect(array.getInt(0), array.getInt(1), array.getInt(2), array.getInt(3));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
