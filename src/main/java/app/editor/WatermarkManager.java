/*
 * Lazily created singleton that lists the image files in the "watermark" assets folder as
 * ImageSources and tracks which one is selected. It defaults to "watermark01.png" when present and
 * index 0 otherwise. saveBitmap draws a watermark into a copy of an image and saves that copy
 * through ImageLoadController.
 */
package app.editor;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class WatermarkManager {

    public static WatermarkManager instance;

    public Context context;

    public List<ImageSource> watermarks;

    /**
     * Index into watermarks, left at 0 unless watermark01.png is listed.
     */
    public int selectedIndex;

    public WatermarkManager(Context context) {
        this.context = context.getApplicationContext();
        watermarks = new ArrayList<>(10);
        loadWatermarks();
    }

    public ImageSource getCurrentWatermark() {
        if (watermarks.isEmpty())
            return null;
        return watermarks.get(selectedIndex);
    }

    /**
     * Synchronized so concurrent first calls build a single instance. Only the first caller's
     * context is used.
     */
    public static synchronized WatermarkManager getInstance(Context context) {
        if (instance == null)
            instance = new WatermarkManager(context);
        return instance;
    }

    public final void loadWatermarks() {
        AssetManager assetManager = context.getAssets();
        String[] filenames;
        try {
            // If listing throws, the error is printed and the list stays empty, so
            // getCurrentWatermark returns null.
            filenames = assetManager.list("watermark");
            for (int i = 0; i < filenames.length; i++) {
                String filename = filenames[i];
                ImageSource fs = new ImageSource(context, filename, "watermark" + File.separator + filename);
                watermarks.add(fs);
                // i matches the list position because each file is appended in list order.
                if (fs.getFileName().equals("watermark01.png"))
                    selectedIndex = i;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves a copy of the bitmap with the watermark in its bottom-right corner.
     */
    public void saveBitmap(Bitmap bitmap, ImageSource watermark) {
        // A mutable ARGB_8888 copy is drawn on, so the caller's bitmap is left unchanged.
        Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap mark = watermark.getBitmap();
        if (mark != null) {
            // Offsets put the mark flush with the right and bottom edges. For example, a 200x80
            // mark on a 1080x1920 image lands at (880, 1840).
            new Canvas(copy).drawBitmap(mark, copy.getWidth() - mark.getWidth(), copy.getHeight() - mark.getHeight(), null);
        }
        try {
            // Save failures are logged and not rethrown.
            ImageLoadController.saveBitmap(context, copy);
        } catch (Exception e) {
            Logger.logError("WatermarkManager", "save error", e);
        }
    }
}
