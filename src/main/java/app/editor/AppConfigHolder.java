package app.editor;

import android.graphics.Bitmap;

import com.light.body.LightConfig;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Holds the image library's settings for the whole process and saves bitmaps with them.
 */
public class AppConfigHolder {
    private static AppConfigHolder instance;

    private final LightConfig config = new LightConfig();

    public static synchronized AppConfigHolder getInstance() {
        if (instance == null) {
            instance = new AppConfigHolder();
        }
        return instance;
    }

    public LightConfig getConfig() {
        return config;
    }

    /**
     * Writes the bitmap to path as a JPEG. The options' sample size is the quality; one outside
     * 1..100 takes the config's.
     */
    public boolean saveBitmap(Bitmap bitmap, SaveParams options, String path) throws IOException {
        int quality = options.getSampleSize();
        if (quality <= 0 || quality > 100) {
            quality = config.getQuality();
        }
        FileOutputStream out = new FileOutputStream(path);
        try {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } finally {
            out.close();
        }
    }
}
